/*
 * Validates a program memory start address: once isNumberValid accepts the text, the value must
 * lie in the chosen partition's instruction range and be a multiple of the program chunk size;
 * otherwise why holds the reason and false is returned.
 */
package com.microchip.mplab.mdbcore.pkobskde.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

public class ProgramMemoryStartOptionValidator extends NumberOptionValidator {

    public boolean isValid(String startStr) {
        boolean res = isNumberValid(startStr);
        long wordBoundary = info.getProgramChunkSize();
        if (res) {
            ProgramMemory program = info.getSession().getLookup().lookup(ProgramMemory.class);

            Pair<Long, Long> p;
            // Range choice matches ProgramMemoryEndOptionValidator: the "first" partition in
            // dual-boot mode, else "only", else the whole device.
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
            }  else if (value % wordBoundary == 0) {
                res = true;
            } else {
                res = false;
                why = "value must be = 0x" + Integer.toHexString((int) wordBoundary) + "*n . Example: 0x" + Integer.toHexString((int) wordBoundary);
            }
        }
        return res;
    }
    /**
     * Defaults to false; when set, the dual-boot "first" partition bounds the start.
     */
    boolean InDualBootMode = false;
}
