/*
 * Splits outgoing byte arrays into AVR command fragments sized to the link's packet, and
 * reassembles AVR response fragments into one byte array. write slices the data and hands each
 * slice to avrCmd. read polls avrRsp until a fragment marked last arrives. Both go through
 * execDapCommand, which sends one packet and receives one packet while holding the lock on the
 * shared Communication object, so each request stays paired with its reply when callers share the
 * link. Every request is a full zero-padded packet that starts with a four-byte header.
 */
package com.microchip.mplab.comm.avr;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class AvrDapTransport {
    public final static int AVR_CMD = 0x80; // AVR Command ID
    public final static int AVR_RSP = 0x81; // AVR Respond ID
    public final static int AVR_EVT = 0x82; // AVR Event ID

    /**
     * Supplies the packet size and carries every request; it also serves as the monitor in
     * execDapCommand.
     */
    private final Communication communication;

/* AVR Commands */
    protected static final int DAP_AVR_CMD_GIVE_ME_MORE = 0;
    protected static final int DAP_AVR_CMD_EXECUTING = 1;

/* AVR Max response size in DAP */
    protected static final int DAP_AVR_RSP_MAX_RESPONSE_SIZE = 64 * 1024;

/* Number of empty packet before giving up. */
    protected static final int DAP_EMPTY_PACKET_RETRY = 200;

/* Number of *in a row* empty packet for a RSP packet def as failed reading. */
    protected static final int DAP_AVR_RSP_EMPTY_READ_MAX = 15;

/* Number of *in a row* empty packet for a CMD packet def as failed writing. */
    protected static final int DAP_AVR_RSP_BLOCKED_WRITES_MAX = 100;

    /* DAP Header Size */
    protected static final int DAP_PACKET_HEADER_SIZE = 4;

    /* DAP MAX Fragments */
    protected static final int DAP_MAX_FRAGMENTS = 15;

    /**
     * A command reply must hold at least the echoed ID byte and the status byte.
     */
    private final int AVR_CMD_RESPONSE_HEADER_LENGTH = 2;
    /**
     * Response header: ID byte, fragment-info byte, then a two-byte big-endian payload length.
     */
    private final int AVR_RSP_HEADER_SIZE = 4;
    /**
     * A fragment-info byte of zero means the device had nothing to return.
     */
    private final int FRAGMENT_0_OF_0 = 0;
    private final int AVR_EVT_HEADER_SIZE = 4;

// ---------------- [ Public Methods] --------------------------

    public AvrDapTransport(Communication communication) {
        this.communication = communication;
    }

    public void write(byte[] data) {
        // Payload room per packet is the packet size minus the header; a 64-byte packet leaves 60
        // bytes.
        int maxFragmentSize = this.communication.packetSize() - DAP_PACKET_HEADER_SIZE;

        if (maxFragmentSize <= 0)
            throw new RuntimeException(Bundle.NoSpaceInPacketForData());

        int bytesLeft = data.length;
        // For example, 130 bytes at 60 per fragment gives ceil(2.17) = 3 fragments; an empty array
        // gives 0 fragments, and no packet is sent.
        int numFragments = (int) Math.ceil((double) bytesLeft / maxFragmentSize);

        // avrCmd packs the index and the count into 4-bit fields of one byte, so the count must
        // stay under 15; on a 64-byte link, 14 fragments of 60 bytes cap a write at 840 bytes.
        if (numFragments >= DAP_MAX_FRAGMENTS)// (15)
            throw new RuntimeException(Bundle.DataTooLargeToSendOverDAP());

        int bytesSent = 0;
        // Fragment indices start at 1, so the last fragment's index equals the fragment count.
        int fragmentIndex = 1;
        int dataRefusedCount = 0;

        // The counters advance only when a fragment is accepted, so a refused fragment is resent
        // with the same index and offset after a pause.
        while (fragmentIndex <= numFragments) {
            int fragmentSize = Math.min(bytesLeft, maxFragmentSize);
            byte[] fragment = new byte[fragmentSize];
            System.arraycopy(data, bytesSent, fragment, 0, fragmentSize);
            if (avrCmd(fragment, fragmentIndex, numFragments)) {
                bytesLeft -= fragmentSize;
                bytesSent += fragmentSize;
                fragmentIndex += 1;
                dataRefusedCount = 0;
            } else {
                dataRefusedCount = 1;
                if (dataRefusedCount >= DAP_AVR_RSP_BLOCKED_WRITES_MAX)// (100)
                    throw new RuntimeException(Bundle.CmdDoesNotAcceptData());
                else {
                    try {
                        // The pause grows by 20 ms per step of the refusal counter.
                        Thread.sleep(20L * dataRefusedCount);
                    } catch (InterruptedException e) {
                        // Restore interrupted state...
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    public byte[] read() {
        // Fixed 64 KiB accumulation buffer; the clamp below drops any bytes beyond it.
        byte[] response = new byte[DAP_AVR_RSP_MAX_RESPONSE_SIZE]; // 64kb

        int bytesReceived = 0;
        int emptyReads = 0;

        // The loop ends when the buffer is full, when a last fragment arrives, or by an exception
        // after consecutive empty replies.
        while (bytesReceived < DAP_AVR_RSP_MAX_RESPONSE_SIZE && emptyReads < DAP_EMPTY_PACKET_RETRY) {
            int bytesRemaining = DAP_AVR_RSP_MAX_RESPONSE_SIZE - bytesReceived;
            AvrRspResult result = avrRsp();
            if (result == null) {
                emptyReads += 1;
                // emptyReads resets on every non-empty reply, so only 15 empty replies in a row
                // cause the throw.
                if (emptyReads >= DAP_AVR_RSP_EMPTY_READ_MAX) // (15)
                    // too many empty reads in a row, give up
                    throw new RuntimeException(Bundle.RspReturnsNoData());
                else {
                    try {
                        // The backoff grows linearly: 30 ms after the first empty reply, 50 ms
                        // after the second, and 290 ms after the fourteenth.
                        Thread.sleep(10 + 20L * emptyReads);
                    } catch (InterruptedException e) {
                        // Restore interrupted state...
                        Thread.currentThread().interrupt();
                    }
                }
            } else {
                // Clamps the copy to the space left in the buffer.
                int bytesToCopy = Math.min(bytesRemaining, result.size());
                result.copyTo(response, bytesReceived, bytesToCopy);
                bytesReceived += bytesToCopy;
                emptyReads = 0;

                // A fragment whose index equals its count, such as 2 of 2, ends the read.
                if (result.isLastFragment())
                    break;
            }
        }

        // Trims the result to the bytes actually received.
        byte[] data = new byte[bytesReceived];
        System.arraycopy(response, 0, data, 0, bytesReceived);
        return data;
    }

// ---------------- [ Protected/Private Methods ] ---------------------------

    protected boolean avrCmd(byte[] data, int fragmentIndex, int numFragments) {
        // Index in the high nibble, count in the low nibble: fragment 2 of 3 gives 0x23.
        int fragmentInfo = (fragmentIndex << 4) + numFragments;

        byte[] request = new byte[this.communication.packetSize()];
        Arrays.fill(request, (byte) 0);
        request[0] = (byte) AVR_CMD;
        request[1] = (byte) fragmentInfo;
        // The payload length goes big-endian into bytes 2 and 3.
        request[2] = (byte) (data.length >>> 8);
        request[3] = (byte) (data.length & 0xff);
        // Requires data.length to be at most packet size minus 4, or arraycopy throws; write keeps
        // fragments within that limit.
        System.arraycopy(data, 0, request, DAP_PACKET_HEADER_SIZE, data.length);

        byte[] response = execDapCommand(request);

        if (response.length < AVR_CMD_RESPONSE_HEADER_LENGTH)
            throw new RuntimeException(Bundle.CmdResponseHasUnexpectedLength());

        if (response[0] != (byte) AVR_CMD)
            throw new RuntimeException(Bundle.CmdResponseHasUnexpectedId());

        // The status byte is read signed; only 0 or 1 gets past the check below.
        int status = ((int) response[1]);
        if (status != DAP_AVR_CMD_EXECUTING && status != DAP_AVR_CMD_GIVE_ME_MORE)
            throw new RuntimeException(Bundle.CmdResponseIntegrityError());

        return status == DAP_AVR_CMD_EXECUTING || status == DAP_AVR_CMD_GIVE_ME_MORE;
    }

    private AvrRspResult avrRsp() {
        // Poll request: only the ID byte is set and the rest stays zero.
        byte[] request = new byte[this.communication.packetSize()];
        Arrays.fill(request, (byte) 0);
        request[0] = (byte) AVR_RSP;

        byte[] response = execDapCommand(request);

        if (response.length < AVR_RSP_HEADER_SIZE)
            throw new RuntimeException(Bundle.RspHasUnexpectedLength());

        if (response[0] != (byte) AVR_RSP)
            throw new RuntimeException(Bundle.RspHasUnexpectedId());

        byte fragmentInfo = response[1];
        // read treats this null as an empty reply, then backs off and retries.
        if (fragmentInfo == FRAGMENT_0_OF_0)
            return null;
           else {
            // getShort reads big-endian and signed, so lengths above 32767 turn negative and are
            // rejected; the length must also fit in the packet after the header.
            int size = ByteBuffer.wrap(response).getShort(2);
            if (size < 0 || size > (response.length - AVR_RSP_HEADER_SIZE))
                throw new RuntimeException(Bundle.RspHasUnexpectedFragmentLength());
            byte[] data = new byte[size];
            System.arraycopy(response, AVR_RSP_HEADER_SIZE, data, 0, size);
            // The byte is sign-extended before the shift, so the mask is needed: 0xF2 gives
            // (0xFFFFFFF2 >>> 4) & 0x0f = 0x0F.
            int fragmentIndex = (fragmentInfo >>> 4) & 0x0f;
            int numFragments = fragmentInfo & 0x0f;
            return new AvrRspResult(data, fragmentIndex, numFragments);
        }
    }

    protected byte[] execDapCommand(byte[] command) {
        // Holding the lock across send and receive keeps another thread's packet from slipping
        // between a request and its reply.
        synchronized (this.communication) {
            int ok = this.communication.send(command, command.length);
            // A negative result or a short write both fail the command.
            if (ok < command.length)
                throw new RuntimeException(Bundle.ExecErrorSendingCommand(ok));

            // The reply buffer is always one packet long, and numRead is checked only for being
            // negative.
            byte[] response = new byte[this.communication.packetSize()];
            int numRead = this.communication.receive(response, response.length);
            if (numRead < 0)
                throw new RuntimeException(Bundle.ExecErrorReceivingResponse(numRead));

            return response;
        }
    }

    /**
     * Raw pass-through: the caller builds the whole packet, header included, and gets back the raw
     * reply.
     */
    public byte[] sendPacket(byte[] data) {
        return execDapCommand(data);
    }
}
