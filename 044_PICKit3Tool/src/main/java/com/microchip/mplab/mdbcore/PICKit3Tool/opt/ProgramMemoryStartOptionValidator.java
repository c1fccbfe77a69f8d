/*
 * Validates the program memory start option. After isNumberValid accepts the text, the value must
 * lie within the device's instruction range and be a whole multiple of the program chunk size; the
 * failing rule's message goes into why.
 */
package com.microchip.mplab.mdbcore.PICKit3Tool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

public class ProgramMemoryStartOptionValidator extends NumberOptionValidator {

    @Override
    public boolean isValid(String s) {
        boolean res = isNumberValid(s);

        long wordBoundary = info.getProgramChunkSize();

        if (res == true) {
            ProgramMemory program = info.getSession().getLookup().lookup(ProgramMemory.class);

            Pair<Long, Long> p = info.getPic().getInstRange();
            long lastAddress = p.second - 1;
            if ((value < p.first) || (value > lastAddress)) {
                res = false;
                why = "Value not in range [0x" + Integer.toHexString((int) p.first.longValue()) + ", 0x" + Integer.toHexString((int) lastAddress) + "]";
            } else if ((value % wordBoundary) == 0) {
                res = true;
            } else {
                res = false;
                why = "value must be = 0x" + Integer.toHexString((int) wordBoundary) + "*n . Example: 0x" + Integer.toHexString((int) wordBoundary);
            }
        }
        return res;
    }
}
