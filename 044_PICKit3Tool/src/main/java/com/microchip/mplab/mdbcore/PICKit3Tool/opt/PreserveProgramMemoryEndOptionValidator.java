/*
 * Validates the end address of the preserved program memory range against the current start of
 * that range and the device's instruction range. After isNumberValid accepts the text, each rule
 * that fails throws InternalNumberException. That exception is caught at the end and turned into a
 * false result with its message in why, so only the first failed rule is reported.
 */
package com.microchip.mplab.mdbcore.PICKit3Tool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class PreserveProgramMemoryEndOptionValidator extends NumberOptionValidator {

    @Override
    public boolean isValid(String s) {
        boolean res = isNumberValid(s);

        if (res == true) {
            try {
                String startPreservedProgramMemory = optionValueMap.getOptionValueAsString("programoptions.preserveprogramrange.start");
                long sppm = toLong(startPreservedProgramMemory);
                // The end must be strictly above the preserve-range start; equal values are
                // rejected.
                if (sppm >= value) {
                    throw new InternalNumberException("End value must be greater than start value");
                }

                long end = info.getPic().getInstRange().second - 1;

                long wordBoundary = info.getProgramChunkSize();

                //check if within upper limit
                if (value > end) {
                    throw new InternalNumberException("end value must be less or equal to the Program Memory End value (which is) 0x" + Long.toHexString(end));
                }

                //check if within range and one below a multiple of wordBoundary.
                Pair<Long, Long> p = info.getPic().getInstRange();
                long lastAddress = p.second - 1;
                if ((value < p.first) || (value > lastAddress)) {
                    throw new InternalNumberException("Value not in range [0x" + Integer.toHexString((int) p.first.longValue()) + ", 0x" + Integer.toHexString((int) lastAddress) + "]");
                }
                // The device's last address skips the alignment test, but the span check below
                // still applies to it.
                if (value != lastAddress) {
                    if ((value % wordBoundary) != (wordBoundary - 1)) {
                        throw new InternalNumberException("Value must have a value n*"
                                + Integer.toHexString((int) wordBoundary) + " - 1. Example: 0x" + Integer.toHexString((int) (wordBoundary - 1)));
                    }
                }

                // The range must cover whole chunks: with boundary 0x400, start 0x800 and end
                // 0xbff span 0x400 addresses and pass, while start 0x900 with end 0xbff spans
                // 0x300 and fails.
                if ((((value - sppm) + 1) % wordBoundary) != 0) {
                    throw new InternalNumberException("start - end must equal 0x"
                            + Long.toHexString(wordBoundary) + "*n - 1");
                }
            } catch (InternalNumberException ex) {
                res = false;
                why = ex.getMessage();
            }

        }

        return res;
    }
}
