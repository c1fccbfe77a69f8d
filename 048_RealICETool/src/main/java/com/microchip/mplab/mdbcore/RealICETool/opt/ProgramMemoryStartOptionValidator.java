/*
 * Checks the program memory start option against the same instruction range the end validator
 * uses. That range is the partition keyed first in dual-boot mode, otherwise the only partition or
 * the whole device, with the SPI flash range taking over when the main partition has one. The
 * value must fall between the range start and its last address and must be a multiple of the
 * program chunk size. Unlike the end validator, it is not compared with the other end option.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

public class ProgramMemoryStartOptionValidator extends NumberOptionValidator {
    /**
     * When set, the range is taken from the partition keyed first.
     */
    boolean InDualBootMode=false;
    
    public boolean isValid(String s) {
        boolean res = isNumberValid(s);
        long wordBoundary = info.getProgramChunkSize();
        if (res) {
            ProgramMemory program = info.getSession().getLookup().lookup(ProgramMemory.class);
            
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
            // The range end is exclusive, so the last valid start is p.second - 1.
            long lastAddress = p.second - 1;
            if((value < p.first) || (value > lastAddress)) {
                res = false;
                why = "Value not in range [0x" + Integer.toHexString(p.first.intValue()) + ", 0x" + Integer.toHexString(
                        (int) lastAddress) + "]";
            } else {
                // Zero always passes the alignment test; with a chunk of 0x400, 0xC00 passes and
                // 0xC02 fails.
                if(value % wordBoundary == 0) {
                    res = true;
                } else {
                    res = false;
                    why = "value must be = 0x" + Integer.toHexString((int)wordBoundary) + "*n . Example: 0x" + Integer.toHexString((int)wordBoundary);
                }
            }
        }
        return res;
    }
}
