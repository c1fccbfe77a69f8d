package com.microchip.mplab.comm;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A DNS message as used by mDNS (RFC 1035 layout, RFC 6762): builds a PTR query for a service
 * name and parses a reply into its resource records. Records of the answer, authority and
 * additional sections are kept in one list, in packet order, and are addressed by their index
 * in it.
 */
public class MPLABCommEthernetMDNSpacket {

    private static final int TYPE_A = 1;
    private static final int TYPE_PTR = 12;
    private static final int TYPE_SRV = 33;
    private static final int CLASS_IN = 1;
    private static final int HEADER_LENGTH = 12;

    /** One resource record of a parsed reply. */
    private static class Record {
        String name;
        int type;
        /** Readable data: the address of an A record, the target name of a PTR or SRV record. */
        String data;
        /** The port of an SRV record, else 0. */
        int port;
    }

    /**
     * Filled by parse and cleared at its start, so record indexes from an earlier parse do not
     * hold after the next one.
     */
    private final List<Record> records = new ArrayList<>();

    /**
     * Builds a standard query (one question, type PTR, class IN) for a name such as
     * "_gen4._tcp.local".
     *
     * @param name the service name
     * @return the query packet, or empty if the name cannot be encoded
     */
    public Optional<byte[]> generateQuery(String name) {
        if (name == null || name.isEmpty()) {
            return Optional.empty();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // header: id 0, flags 0 (standard query), 1 question, no records
        out.write(new byte[]{0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, 0, HEADER_LENGTH);
        // Each label is written as a length byte and its bytes; "_gen4._tcp.local" becomes 5 _gen4
        // 4 _tcp 5 local 0.
        for (String label : name.split("\\.")) {
            byte[] b = label.getBytes(StandardCharsets.UTF_8);
            // A doubled or leading dot gives an empty label. DNS limits a label to 63 bytes,
            // because the top two bits of a length byte mark a pointer.
            if (b.length == 0 || b.length > 63) {
                return Optional.empty();
            }
            out.write(b.length);
            out.write(b, 0, b.length);
        }
        // The zero-length root label ends the name, followed by type and class as big-endian
        // 16-bit values.
        out.write(0);
        out.write(0);
        out.write(TYPE_PTR);
        out.write(0);
        out.write(CLASS_IN);
        return Optional.of(out.toByteArray());
    }

    /**
     * Parses a reply.
     *
     * @param buf the packet
     * @param len its length
     * @return 0 on success, -1 if the packet is not a well-formed DNS response
     */
    public int parse(byte[] buf, int len) {
        records.clear();
        if (buf == null || len < HEADER_LENGTH || len > buf.length) {
            return -1;
        }
        try {
            // Byte 2 is the high flags byte; 0x80 there is the QR bit.
            if ((buf[2] & 0x80) == 0) {          // QR bit: not a response
                return -1;
            }
            // Counts at offsets 4, 6, 8 and 10: questions, then answer, authority and additional
            // records, which are read as one run.
            int questions = u16(buf, 4, len);
            int total = u16(buf, 6, len) + u16(buf, 8, len) + u16(buf, 10, len);
            int[] pos = {HEADER_LENGTH};
            for (int i = 0; i < questions; i++) {
                readName(buf, len, pos);
                // Question fields are not checked here; the next readName or u16 throws if they
                // run past len.
                pos[0] += 4;                     // type, class
            }
            for (int i = 0; i < total; i++) {
                Record r = new Record();
                r.name = readName(buf, len, pos);
                r.type = u16(buf, pos[0], len);
                // After the name come type(2), class(2), TTL(4) and rdlength(2), so rdlength sits
                // at +8 and the data at +10.
                int rdLength = u16(buf, pos[0] + 8, len);
                int rd = pos[0] + 10;
                // Data running past the packet rejects the whole packet, not just this record.
                if (rd + rdLength > len) {
                    return -1;
                }
                switch (r.type) {
                    case TYPE_A:
                        // An A record with data of any other length keeps data null.
                        if (rdLength == 4) {
                            r.data = (buf[rd] & 0xFF) + "." + (buf[rd + 1] & 0xFF) + "." + (buf[rd + 2] & 0xFF) + "." + (buf[rd + 3] & 0xFF);
                        }
                        break;
                    case TYPE_PTR:
                        // Read with its own position, so the next record always starts at rd +
                        // rdLength, whatever length the name takes.
                        r.data = readName(buf, len, new int[]{rd});
                        break;
                    case TYPE_SRV:
                        // priority, weight, port, target
                        r.port = u16(buf, rd + 4, len);
                        r.data = readName(buf, len, new int[]{rd + 6});
                        break;
                    // Other types are kept, with null data and port 0, so indexes match packet
                    // order.
                    default:
                        break;
                }
                records.add(r);
                pos[0] = rd + rdLength;
            }
        } catch (IndexOutOfBoundsException ex) {
            // Every read past len lands here; clearing makes sure a failed parse leaves no
            // records.
            records.clear();
            return -1;
        }
        return 0;
    }

    /**
     * @param type a record type (1 A, 12 PTR, 33 SRV)
     * @return the index of the first record of that type, or -1
     */
    public int findIndexByType(int type) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).type == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param type a record type
     * @return the indexes of all records of that type, or null if there is none
     */
    public List<Integer> findAllIndexesByType(int type) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).type == type) {
                result.add(i);
            }
        }
        // No match gives null, not an empty list, so callers must test for null.
        return result.isEmpty() ? null : result;
    }

    /** @return the owner name of a record, or null for a bad index */
    public String getRname(int index) {
        return (index >= 0 && index < records.size()) ? records.get(index).name : null;
    }

    /** @return the readable data of a record (see {@link Record#data}), or null */
    public String getRdata(int index) {
        return (index >= 0 && index < records.size()) ? records.get(index).data : null;
    }

    /** @return the port of an SRV record, 0 for other records, -1 for a bad index */
    public int getPort(int index) {
        return (index >= 0 && index < records.size()) ? records.get(index).port : -1;
    }

    private static int u16(byte[] buf, int at, int len) {
        // at + 1 must lie below len: with len 12, offset 10 reads bytes 10 and 11, while offset 11
        // throws.
        if (at + 1 >= len) {
            throw new IndexOutOfBoundsException("DNS packet too short");
        }
        return ((buf[at] & 0xFF) << 8) | (buf[at + 1] & 0xFF);
    }

    /**
     * Reads a possibly compressed name at pos[0] and moves pos[0] past it.
     */
    private static String readName(byte[] buf, int len, int[] pos) {
        StringBuilder sb = new StringBuilder();
        int p = pos[0];
        // After a pointer, the name ends in the packet two bytes past the first pointer, not where
        // the followed name ends.
        int end = -1;                            // where the name ends in the packet
        int jumps = 0;
        while (true) {
            if (p >= len) {
                throw new IndexOutOfBoundsException("DNS name outside packet");
            }
            int n = buf[p] & 0xFF;
            if (n == 0) {
                p++;
                break;
            }
            if ((n & 0xC0) == 0xC0) {            // pointer
                // At most 32 jumps, so a pointer loop, such as a pointer to itself, cannot run
                // forever.
                if (p + 1 >= len || ++jumps > 32) {
                    throw new IndexOutOfBoundsException("bad DNS name pointer");
                }
                if (end < 0) {
                    // Only the first pointer counts; later jumps lead to other parts of the
                    // packet.
                    end = p + 2;
                }
                // A 14-bit offset from the message start, from the low 6 bits of n and the next
                // byte: 0xC0 0x0C points to offset 12, the first question's name.
                p = ((n & 0x3F) << 8) | (buf[p + 1] & 0xFF);
                continue;
            }
            if (p + 1 + n > len) {
                throw new IndexOutOfBoundsException("DNS label outside packet");
            }
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(new String(buf, p + 1, n, StandardCharsets.UTF_8));
            p += 1 + n;
        }
        pos[0] = (end < 0) ? p : end;
        return sb.toString();
    }
}
