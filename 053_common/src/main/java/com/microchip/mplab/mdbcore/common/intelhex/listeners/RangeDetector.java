package com.microchip.mplab.mdbcore.common.intelhex.listeners;

import com.microchip.mplab.mdbcore.common.intelhex.DataListener;
import com.microchip.mplab.mdbcore.common.intelhex.Region;

/**
 * Finds the address range covered by the data of an Intel HEX file.
 */
public class RangeDetector implements DataListener {

    private long lowest = Long.MAX_VALUE;
    private long highest = Long.MIN_VALUE;

    @Override
    public void data(long address, byte[] data) {
        // Empty records are skipped, so they do not widen the range.
        if (data.length == 0) {
            return;
        }
        lowest = Math.min(lowest, address);
        // highest is inclusive: 4 bytes at 0x100 give 0x103.
        highest = Math.max(highest, address + data.length - 1);
    }

    @Override
    public void eof() {
    }

    /**
     * One region from the lowest to the highest address written; empty (length 0 at address 0)
     * when the file holds no data.
     */
    public Region getFullRangeRegion() {
        // The bounds keep their start values only when no non-empty data arrived.
        if (lowest > highest) {
            return new Region(0, 0);
        }
        // Example: data from 0x100 to 0x103 gives Region(0x100, 4).
        return new Region(lowest, highest - lowest + 1);
    }
}
