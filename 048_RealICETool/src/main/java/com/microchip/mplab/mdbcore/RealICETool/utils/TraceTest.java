package com.microchip.mplab.mdbcore.RealICETool.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test aid for the trace streaming path. With type None (the default) it does nothing; with
 * dspicITrace1TraceStatement the streaming data is replaced by generated buffers of instrumented
 * trace statements; with ToFiledspicITrace1TraceStatement the received streaming data is saved to a
 * binary file.
 */
public class TraceTest {

    public enum traceTestType {
        None,
        dspicITrace1TraceStatement,
        ToFiledspicITrace1TraceStatement
    }

    /**
     * Size of one generated streaming buffer.
     */
    public static final int TRACE_BUFFER_SIZE = 32768;

    private traceTestType type = traceTestType.None;
    private int transferCount = 0;
    private FileOutputStream binaryFile = null;

    public traceTestType getTraceTestType() {
        return type;
    }

    public void setTraceTestType(traceTestType type) {
        this.type = type;
    }

    /**
     * Returns the present transfer count and counts one more transfer.
     */
    public synchronized int getTransferCountWithIncrement() {
        // Synchronized, so concurrent transfers each get a distinct number. The first call returns
        // 0.
        return transferCount++;
    }

    /**
     * A streaming buffer filled with one 16-bit instrumented trace statement repeated: the low
     * 16 bits of the transfer count, little-endian, so each transfer can be told apart.
     */
    public byte[] getNextSingleTraceStatementBuffer(int transferCount) {
        byte[] buf = new byte[TRACE_BUFFER_SIZE];
        // i + 1 < length keeps each pair inside the buffer. With an even size every byte is
        // filled.
        for (int i = 0; i + 1 < buf.length; i += 2) {
            // Example: count 0x1234 fills the buffer with bytes 34 12. Counts above 0xFFFF repeat,
            // since only the low 16 bits are used.
            buf[i] = (byte) (transferCount & 0xFF);
            buf[i + 1] = (byte) ((transferCount >> 8) & 0xFF);
        }
        return buf;
    }

    /**
     * Opens (and empties) the file that saveBinaryTraceDataToFile appends to.
     */
    public synchronized void openBinaryFile(String fileName) throws IOException {
        // Any stream still open is closed first, so only one file is held at a time.
        closeBinaryTraceDataFile();
        binaryFile = new FileOutputStream(new File(fileName), false);
    }

    /**
     * Appends data to the open file, opening fileName first when no file is open.
     */
    public synchronized void saveBinaryTraceDataToFile(String fileName, byte[] data) throws IOException {
        if (binaryFile == null) {
            // Opened for appending, unlike openBinaryFile, so earlier file content is kept.
            // fileName is ignored while a file is already open.
            binaryFile = new FileOutputStream(new File(fileName), true);
        }
        binaryFile.write(data);
    }

    /**
     * Closes the file; returns "" on success or the error text.
     */
    public synchronized String closeBinaryTraceDataFile() throws IOException {
        String err = "";
        if (binaryFile != null) {
            try {
                binaryFile.close();
            } catch (IOException ex) {
                // Some IOExceptions carry no message, so the exception's own text is returned
                // instead.
                err = ex.getMessage() == null ? ex.toString() : ex.getMessage();
            }
            // Cleared even when close failed, so the next save opens a new stream.
            binaryFile = null;
        }
        return err;
    }
}
