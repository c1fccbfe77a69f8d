/*
 * Validates a program memory end address. The allowed range comes from the "first" partition in
 * dual-boot mode, else the "only" partition, else the whole device. The value must lie inside that
 * range, sit on the last byte of a program chunk or on the last address, and be strictly greater
 * than the saved memories.programmemory.start.
 */
package com.microchip.mplab.mdbcore.pkobskde.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class ProgramMemoryEndOptionValidator extends NumberOptionValidator {


    public boolean isValid(String s) {
        boolean res = isNumberValid(s);
        long wordBoundary = info.getProgramChunkSize();
        if (res) {

            Pair<Long, Long> p;
            if (InDualBootMode) {
                xMemoryPartition XMP = (xMemoryPartition) (info.getPic().getIDOntoPartition().get("first"));
                p = XMP.getInstRange();
            } else {
                xMemoryPartition XMP = (xMemoryPartition) (info.getPic().getIDOntoPartition().get("only"));
                if (XMP != null) {
                    p = XMP.getInstRange();
                } else {
                    p = info.getPic().getInstRange();
                }
            }
            long lastAddress = (p.second - 1);
            if (value < p.first || value > lastAddress) {
                res = false;
                why = "Value not in range [0x" + Integer.toHexString(p.first.intValue()) + ", 0x" + Integer.toHexString((int) lastAddress) + "]";
            } else if (
                    (value == lastAddress) ||
                    (value % wordBoundary) == (wordBoundary - 1)) {
                res = true;
            } else {
                res = false;
                why = "Value must have a value 0x" + Integer.toHexString((int) wordBoundary) + "*n - 1. Example: 0x"
                        + Integer.toHexString((int) (wordBoundary - 1));
            }

            if (res) {
                String startLongStr = optionValueMap.getOptionValueAsString("memories.programmemory.start");
                long start = toLong(startLongStr);

                if (value <= start) {
                    res = false;
                    why = "End value must be larger than start value";
                }
            }
        }
        return res;
    }
    /**
     * Defaults to false, so the single-partition or whole-device range is used unless this is set.
     */
    boolean InDualBootMode = false;
}
