// Stands in for the native USB library (libUSBAccessLink) and a PICkit 4 on the bus. It lists one
// tool (vendor 04D8; product id from the system property pk4standin.pid, default 9012 = PICkit 4;
// serial pk4standin.serial) and answers the RI4 driver's bulk-pipe traffic as ICD4CommsUsb frames
// it (side channel OUT 0x02 / IN 0x81, data channel OUT 0x04 / IN 0x83, 16-byte header: type, job,
// bcount, ocount). It runs the scripts it is sent, in the instruction set of its own script file
// (the tool pack's scripts.xml: 4 bytes an instruction, operation, memory, width, argument),
// against a target memory kept between runs in the file pk4standin.memory (default
// ~/.pk4standin/target.mem). Fixed are only what it is given: the firmware info
// (pk4standin.fwversion) and the device id (pk4standin.deviceid, default 0x0E20, a PIC16F877A).
package com.microchip.mplab.comm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PK4StandInAccess extends MPLABCommUSBAccess {
    // Only the calls below are answered here: with no native session open, every other call of
    // the base class returns its no-session error without reaching native code.

    private static final int ACK = 13, SCRDONE = 259, SCRIPT_NO_DATA = 0x100;
    private static final int SCRIPT_WITH_DOWNLOAD = 0xC0000101, SCRIPT_WITH_UPLOAD = 0x80000102;
    private static final int GET_STATUS_FROM_KEY = 0x105;
    /** status of a memory access outside test mode */
    private static final int NOT_IN_TEST_MODE = 0x0F;

    private final String pid = System.getProperty("pk4standin.pid", "9012");
    private final String serial = System.getProperty("pk4standin.serial", "SIM000000001");
    private final ArrayDeque<byte[]> sideIn = new ArrayDeque<>();
    private final ArrayDeque<byte[]> dataIn = new ArrayDeque<>();
    private byte[] pending;            // script frame waiting for its data phase and SCRDONE
    private int pendingType;
    private int pendingStatus;         // status of an upload script, reported at SCRDONE
    private byte[] download = new byte[0];
    private int transferCount;
    private byte[] result = new byte[0];
    private boolean testMode;
    private final int[] settings = new int[8];
    private Map<Integer, byte[]> memory;

    @Override
    public int USB_CreateDeviceList2(int sessionID, int[] VidList) {
        return 0;
    }

    @Override
    public String[] USB_GetDeviceList(int listHandle) {
        // connected:=VID:=PID:=rev:=manufacturer:=product:=serial:=driver:=transport:=family status:=interface
        return new String[]{"1:=04D8:=" + pid + ":=0100:=Microchip Technology Incorporated:=MPLAB PICkit 4:="
            + serial + ":=x:=USB:=0:=0"};
    }

    @Override
    public synchronized int USB_OpenDevice(int listHandle, int deviceIndex) {
        sideIn.clear();
        dataIn.clear();
        pending = null;
        testMode = false;
        return 0;
    }

    @Override
    public int USB_CloseDevice(int listHandle, int deviceIndex) {
        return 0;
    }

    @Override
    public String USB_GetSerialNumberString(int listHandle, int deviceIndex) {
        return serial;
    }

    @Override
    public synchronized int USB_WriteBulkPipe(int listHandle, int deviceIndex, int endPointNum, int nBytes, int timeout, byte[] buffer) {
        byte[] b = Arrays.copyOf(buffer, nBytes);
        if ((endPointNum & 0x7F) == 4) {
            download = concat(download, b);
            transferCount += nBytes;
        } else {
            side(b);
        }
        return nBytes;
    }

    @Override
    public synchronized int USB_ReadBulkPipe(int listHandle, int deviceIndex, int endPointNum, int nBytes, int timeout, byte[] buffer) {
        ArrayDeque<byte[]> q = (endPointNum & 0x7F) == 3 ? dataIn : sideIn;
        byte[] b = q.poll();
        if (b == null) {
            return -1;
        }
        int n = Math.min(nBytes, b.length);
        System.arraycopy(b, 0, buffer, 0, n);
        if (n < b.length) {
            q.addFirst(Arrays.copyOfRange(b, n, b.length));
        }
        if (q == dataIn) {
            transferCount += n;
        }
        return n;
    }

    /** One frame on the side channel: a one-byte command or a framed request. */
    private void side(byte[] b) {
        if (b.length == 1) {
            int cmd = b[0] & 0xFF;
            if (cmd == 0xE1) {
                sideIn.add(firmwareInfo());
            } else if (cmd == 0x84) {
                sideIn.add(frame(ACK, 16, transferCount, null));
            }
            return;
        }
        ByteBuffer h = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        int type = h.getInt(0);
        if (type == SCRIPT_NO_DATA) {
            int status = run(b, null);
            sideIn.add(result(status));
        } else if (type == SCRIPT_WITH_DOWNLOAD || type == SCRIPT_WITH_UPLOAD) {
            pending = b;
            pendingType = type;
            download = new byte[0];
            transferCount = 0;
            if (type == SCRIPT_WITH_UPLOAD) {
                byte[] out = new byte[h.getInt(12)];
                Arrays.fill(out, (byte) 0xFF);
                pendingStatus = run(b, out);
                dataIn.add(out);
            }
            sideIn.add(frame(ACK, 16, 0, null));
        } else if (type == SCRDONE) {
            int status = pending == null ? 0
                    : pendingType == SCRIPT_WITH_DOWNLOAD ? run(pending, download) : pendingStatus;
            pending = null;
            sideIn.add(result(status));
        } else if (type == GET_STATUS_FROM_KEY) {
            String key = new String(b, 16, b.length - 17);
            String v = key.equals("ERROR_STATUS_KEY") ? "NONE" : key.equals("Transfer Count") ? "" + transferCount : "0";
            sideIn.add(frame(GET_STATUS_FROM_KEY, 0, 0, (v + "\0").getBytes()));
        } else {
            // abort script engine, flush data: done, nothing pending
            pending = null;
            dataIn.clear();
            sideIn.add(frame(ACK, 16, 0, null));
        }
    }

    /**
     * Runs a script frame (header, parameter size, script size, parameters, script) with the data
     * of its data phase: the data downloaded, or the buffer to upload. Returns the script status.
     */
    private int run(byte[] frame, byte[] data) {
        ByteBuffer f = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        int paramSize = f.getInt(16), scriptSize = f.getInt(20);
        int p0 = paramSize >= 4 ? f.getInt(24) : 0;
        int p1 = paramSize >= 8 ? f.getInt(28) : 0;
        result = new byte[0];
        for (int i = 24 + paramSize; i + 3 < 24 + paramSize + scriptSize; i += 4) {
            int op = frame[i], mem = frame[i + 1], width = frame[i + 2], arg = frame[i + 3] & 0xFF;
            int at = p0 * width;
            if (op >= 1 && op <= 3 && !testMode) {
                return NOT_IN_TEST_MODE;
            }
            switch (op) {
                case 1: // read p1 bytes at p0 into the upload
                    System.arraycopy(mask(read(mem, at, data.length), width, arg), 0, data, 0, data.length);
                    break;
                case 2: // write the download at p0
                    write(mem, at, mask(data, width, arg));
                    break;
                case 3: // erase the memory, or p1 bytes of it at p0
                    if (paramSize >= 8) {
                        byte[] blank = new byte[p1];
                        Arrays.fill(blank, (byte) 0xFF);
                        write(mem, at, mask(blank, width, arg));
                    } else {
                        memory().remove(mem);
                        save();
                    }
                    break;
                case 4: // the device id
                    result = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                            .putInt(Integer.decode(System.getProperty("pk4standin.deviceid", "0x0E20"))).array();
                    break;
                case 5: // test mode on (argument 1) or off
                    testMode = arg == 1;
                    break;
                case 6: // setting (speed, voltage, ...) = p0
                    settings[mem] = p0;
                    break;
                case 7: // read back a setting
                    result = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(settings[mem]).array();
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    /** Words of two bytes keep only the bits of their high byte that the argument gives (0: all). */
    private static byte[] mask(byte[] b, int width, int arg) {
        byte[] m = b.clone();
        for (int i = 1; width == 2 && arg != 0 && i < m.length; i += 2) {
            m[i] &= arg;
        }
        return m;
    }

    private byte[] read(int mem, int at, int n) {
        byte[] m = memory().getOrDefault(mem, new byte[0]);
        byte[] out = new byte[n];
        Arrays.fill(out, (byte) 0xFF);
        if (at < m.length) {
            System.arraycopy(m, at, out, 0, Math.min(n, m.length - at));
        }
        return out;
    }

    private void write(int mem, int at, byte[] data) {
        byte[] m = memory().getOrDefault(mem, new byte[0]);
        if (m.length < at + data.length) {
            int old = m.length;
            m = Arrays.copyOf(m, at + data.length);
            Arrays.fill(m, old, m.length, (byte) 0xFF);
        }
        System.arraycopy(data, 0, m, at, data.length);
        memory().put(mem, m);
        save();
    }

    private static File memoryFile() {
        return new File(System.getProperty("pk4standin.memory",
                System.getProperty("user.home") + File.separator + ".pk4standin" + File.separator + "target.mem"));
    }

    /** The target memory, one hex line a memory number, read from its file on first use. */
    private Map<Integer, byte[]> memory() {
        if (memory == null) {
            memory = new HashMap<>();
            Properties p = new Properties();
            File file = memoryFile();
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    p.load(in);
                } catch (IOException ex) {
                    // an unreadable memory file reads as erased memory
                }
            }
            for (String k : p.stringPropertyNames()) {
                String hex = p.getProperty(k);
                byte[] m = new byte[hex.length() / 2];
                for (int i = 0; i < m.length; i++) {
                    m[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                memory.put(Integer.valueOf(k), m);
            }
        }
        return memory;
    }

    private void save() {
        Properties p = new Properties();
        for (Map.Entry<Integer, byte[]> e : memory().entrySet()) {
            StringBuilder sb = new StringBuilder();
            for (byte x : e.getValue()) {
                sb.append(String.format("%02X", x & 0xFF));
            }
            p.setProperty(e.getKey().toString(), sb.toString());
        }
        File file = memoryFile();
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, "stand-in tool target memory");
        } catch (IOException ex) {
            throw new IllegalStateException("cannot write " + file, ex);
        }
    }

    private byte[] result(int status) {
        byte[] body = ByteBuffer.allocate(8 + result.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(status).putInt(result.length).put(result).array();
        return frame(ACK, 0, 0, body);
    }

    /** A reply: header (type, job 0, bcount, ocount) and body; bcount 0 means header plus body. */
    private static byte[] frame(int type, int bcount, int ocount, byte[] body) {
        int n = body == null ? 0 : body.length;
        ByteBuffer b = ByteBuffer.allocate(16 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(type).putInt(0).putInt(bcount == 0 ? 16 + n : bcount).putInt(ocount);
        if (body != null) {
            b.put(body);
        }
        return b.array();
    }

    /**
     * Firmware info: application mode (0xAF), compatibility version 1, and the one version given
     * by pk4standin.fwversion (default 127.127.127, the version the driver selects when no update
     * is chosen) for the application, boot, FPGA (marked valid) and FX3 firmware.
     */
    private static byte[] firmwareInfo() {
        byte[] r = new byte[0x200];
        r[1] = (byte) 0xAF;
        r[175] = 1;
        r[183] = 0x55;
        String[] v = System.getProperty("pk4standin.fwversion", "127.127.127").split("\\.");
        for (int i = 0; i < 3; i++) {
            for (int at : new int[]{3, 164, 180, 224}) {
                r[at + i] = (byte) Integer.parseInt(v[i]);
            }
        }
        return r;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
