/*
 * Validates the program memory end option. The value must lie in the device's instruction range,
 * be either the last address or one below a chunk multiple, and exceed the current
 * memories.programmemory.start option. Each check sets res and why, and the start comparison runs
 * only while res is still true.
 */
package com.microchip.mplab.mdbcore.PICKit3Tool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class ProgramMemoryEndOptionValidator extends NumberOptionValidator {

    @Override
    public boolean isValid(String s) {
        boolean res = isNumberValid(s);

        long wordBoundary = info.getProgramChunkSize();

        if (res == true) {
            Pair<Long, Long> p = info.getPic().getInstRange();
            long lastAddress = p.second - 1;
            if ((value < p.first) || (value > lastAddress)) {
                res = false;
                why = "Value not in range [0x" + Integer.toHexString((int) p.first.longValue()) + ", 0x" + Integer.toHexString((int) lastAddress) + "]";
            } else if (value != lastAddress) {
                if ((value % wordBoundary) != (wordBoundary - 1)) {
                    res = false;
                    why = "Value must have a value 0x"
                            + Integer.toHexString((int) wordBoundary) + "*n - 1. Example: 0x" + Integer.toHexString((int) (wordBoundary - 1));
                } else {
                    res = true;
                }
            } else {
                res = true;
            }

            // if still good...
            if (res == true) {
                // The start option is read from the option map only after the address checks have
                // passed.
                long start = toLong(optionValueMap.getOptionValueAsString("memories.programmemory.start"));
                if (value <= start) {
                    res = false;
                    why = "End value must be larger than start value";
                }
            }
        }

        return res;
    }
}
