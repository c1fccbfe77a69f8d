/*
 * Checks the program memory end option against the device's instruction range. In dual-boot mode
 * the range comes from the partition keyed first; otherwise it comes from the partition keyed only
 * or from the whole device, and the SPI flash range replaces it when the main partition has one.
 * The value must lie in that range, must end a chunk unless it is the last address, and must not
 * be below memories.programmemory.start; each failure sets why.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class ProgramMemoryEndOptionValidator extends NumberOptionValidator {
    /**
     * When set, the range is taken from the partition keyed first instead of only.
     */
    boolean InDualBootMode=false;
    public boolean isValid(String s) {
        boolean res = isNumberValid(s);
        long wordBoundary = info.getProgramChunkSize();
        if (res) {
            Pair<Long, Long> p;
            info.getPic();
            if(InDualBootMode) {
                xMemoryPartition XMP = (xMemoryPartition) info.getPic().getIDOntoPartition().get("first");
                p = XMP.getInstRange();
            } else {
                xMemoryPartition XMP = (xMemoryPartition) info.getPic().getIDOntoPartition().get("only");
                if (XMP != null)
                    p = XMP.getInstRange();
                else
                    p = info.getPic().getInstRange();
                xMemoryPartition xmp = info.getPic().getMainPartition();
                if (xmp != null) {
                    if (xmp.hasSPIFlashMemory())
                        p = xmp.getSPIFlashRange();
                }
            }
            // The range end is one past the last address, so an end of 0x2000 gives a last usable
            // address of 0x1FFF.
            long lastAddress = p.second - 1;
            if((value < p.first) || (value > lastAddress)) {
                res = false;
                why = "Value not in range [0x" + Integer.toHexString(p.first.intValue()) + ", 0x" + Integer.toHexString(
                        (int) lastAddress) + "]";
            } else {
		// With a chunk of 0x400, 0x7FF passes, and the last address passes even when it is not
		// aligned.
		if(value == lastAddress || (value % wordBoundary == wordBoundary - 1)) {
	                res = true;
        	    } else {
                	res = false;
                	why = "Value must have a value 0x" + Integer.toHexString((int)wordBoundary) + "*n - 1. Example: 0x" + Integer.toHexString((int)wordBoundary - 1);
		}
            }
            // The start comparison runs only after the range and alignment checks succeed, and a
            // start equal to the end is accepted.
            if (res) {
                long start = toLong(optionValueMap.getOptionValueAsString("memories.programmemory.start"));
                if(value < start) {
                    res = false;
                    why =  "End value must be larger than start value";
                }
            }
        }
        return res;
    }
}
