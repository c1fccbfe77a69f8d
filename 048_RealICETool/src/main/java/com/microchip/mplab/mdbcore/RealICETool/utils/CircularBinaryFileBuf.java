package com.microchip.mplab.mdbcore.RealICETool.utils;

import com.microchip.mplab.open.util.circularfilebuffer.CircularFileBuffer;
import java.io.FileNotFoundException;

/**
 * A binary file of at most MaxSize bytes, opened (emptied) for writing on construction; writes
 * past the end wrap around to the start of the file.
 */
public class CircularBinaryFileBuf {

    private final CircularFileBuffer Buffer;

    public CircularBinaryFileBuf(String FileName, long MaxSize) throws FileNotFoundException {
        // A MaxSize below 1 is raised to 1 byte.
        Buffer = new CircularFileBuffer(FileName, Math.max(MaxSize, 1));
        // Any open error is reported as FileNotFoundException naming the file.
        if (Buffer.open(CircularFileBuffer.CFB_WRITE, true, 0) != CircularFileBuffer.CFB_NO_ERROR) {
            throw new FileNotFoundException(FileName);
        }
    }

    /**
     * Writes the first NumBytes bytes of Buf; returns the count written or a negative error code.
     */
    public int WriteFile(byte[] Buf, int NumBytes) {
        // A zero or negative count writes nothing and returns 0 without calling the buffer.
        if (NumBytes <= 0) {
            return 0;
        }
        return Buffer.write(Buf, 0, NumBytes);
    }

    public void CloseFile() {
        Buffer.close();
    }
}
