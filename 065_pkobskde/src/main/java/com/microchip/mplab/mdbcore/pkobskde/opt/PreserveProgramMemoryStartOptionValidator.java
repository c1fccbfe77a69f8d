/*
 * Validates a new start address for the preserved program memory range. After isNumberValid
 * accepts the text, the parsed value is checked against the saved end address, the device
 * instruction range and the program chunk size. The first failing check throws
 * InternalNumberException, whose message becomes why and makes isValid return false; other
 * exceptions propagate.
 */
package com.microchip.mplab.mdbcore.pkobskde.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class PreserveProgramMemoryStartOptionValidator extends NumberOptionValidator {


    public boolean isValid(String s) {
        boolean res = isNumberValid(s);

        if (res) {
            try {
                String endPreservedProgramMemory = optionValueMap.getOptionValueAsString("programoptions.preserveprogramrange.end");
                long eppm = toLong(endPreservedProgramMemory);


                // Equal start and end pass; only a start above the end is rejected.
                if (eppm < value) {
                    throw new InternalNumberException("start value must be less than end value");
                }

                // The check compares the new value with the device Program Memory Start.
                long start = info.getPic().getInstRange().first;
                if (value < start) {
                    throw new InternalNumberException("start preserve value must be greater or equal to the Program Memory Start value (which is) 0x" + Long.toHexString(start));
                }
                
                String endLongStr = optionValueMap.getOptionValueAsString("programoptions.preserveprogramrange.end");
                toLong(endLongStr);

                long wordBoundary = info.getProgramChunkSize();
                Pair<Long, Long> p = info.getPic().getInstRange();
                long lastAddress = (p.second - 1);
                // With the start already at or above the range start, this mainly rejects values
                // past the last address, since the range end is exclusive.
                if (value < p.first || value > lastAddress) {
                    throw new InternalNumberException("Value not in range [0x" + Integer.toHexString(p.first.intValue()) + ", 0x" + Integer.toHexString((int) lastAddress) + "]");
                }
                // The start must fall on a chunk boundary: with a chunk of 0x40, 0x1040 passes and
                // 0x1050 is rejected.
                if (value % wordBoundary != 0) {
                    throw new InternalNumberException("Value must have a value 0x" + Integer.toHexString((int) wordBoundary) + "*n . Example: 0x" + Integer.toHexString((int) wordBoundary));
                }



            } catch (InternalNumberException ex) {
                res = false;
                why = ex.getMessage();
            }
        }

        return res;
    }
}
