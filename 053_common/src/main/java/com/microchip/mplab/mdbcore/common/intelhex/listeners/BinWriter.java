package com.microchip.mplab.mdbcore.common.intelhex.listeners;

import com.microchip.mplab.mdbcore.common.intelhex.DataListener;
import com.microchip.mplab.mdbcore.common.intelhex.Region;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * Writes the data of an Intel HEX file that falls inside a region as a flat binary image of the
 * region, with unwritten bytes as 0xFF. With minimize set, the image ends at the last byte
 * written instead of at the region's end.
 */
public class BinWriter implements DataListener {

    private final Region region;
    private final OutputStream output;
    private final boolean minimize;
    private final byte[] buffer;
    private long maxWritten = -1;

    public BinWriter(Region region, OutputStream output, boolean minimize) {
        this.region = region;
        this.output = output;
        this.minimize = minimize;
        // A negative region length gives an empty image instead of a failed allocation.
        this.buffer = new byte[(int) Math.max(0, region.getLength())];
        Arrays.fill(buffer, (byte) 0xFF);
    }

    @Override
    public void data(long address, byte[] data) {
        long start = region.getAddressStart();
        for (int i = 0; i < data.length; i++) {
            long pos = address + i - start;
            // Bytes before or after the region are dropped without notice.
            if (pos >= 0 && pos < buffer.length) {
                buffer[(int) pos] = data[i];
                // maxWritten is an offset into the region, not an address.
                maxWritten = Math.max(maxWritten, pos);
            }
        }
    }

    @Override
    public void eof() {
        // With minimize set and no byte inside the region, maxWritten is still -1, so nothing is
        // written.
        int length = minimize ? (int) (maxWritten + 1) : buffer.length;
        try {
            output.write(buffer, 0, length);
            output.flush();
        } catch (IOException ex) {
            // eof() throws nothing checked, so write failures surface unchecked through
            // Parser.parse.
            throw new UncheckedIOException(ex);
        }
    }
}
