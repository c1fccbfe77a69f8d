/*
 * Validates the start address of the preserved program memory range, reading the current
 * preserve-range end from the option map. Once isNumberValid accepts the text, the start must not
 * exceed that end and must lie in the device's instruction range. It must also be a multiple of
 * the program chunk size and make the span up to the end a whole number of chunks. Each failed
 * rule throws InternalNumberException, caught below to return false with the message in why.
 */
package com.microchip.mplab.mdbcore.PICKit3Tool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class PreserveProgramMemoryStartOptionValidator extends NumberOptionValidator {

    @Override
    public boolean isValid(String s) {
        boolean res = isNumberValid(s);

        if (res == true) {
            try {
                String endPreservedProgramMemory = optionValueMap.getOptionValueAsString("programoptions.preserveprogramrange.end");
                long eppm = toLong(endPreservedProgramMemory);
                // A start equal to the end passes this test. It then fails the span check unless
                // the chunk size is 1, since the span is a single address.
                if (eppm < value) {
                    throw new InternalNumberException("start value must be less than end value");
                }

                long start = info.getPic().getInstRange().first;

                if (value < start) {
                    throw new InternalNumberException("start preserve value must be greater or equal to the Program Memory Start value (which is) 0x" + Long.toHexString(start));
                }

                /*Just make sure that the end value is not out of scope*/
                toLong(optionValueMap.getOptionValueAsString("programoptions.preserveprogramrange.end"));

                long wordBoundary = info.getProgramChunkSize();

                //check if within limits.
                Pair<Long, Long> p = info.getPic().getInstRange();
                long lastAddress = p.second - 1;
                if ((value < p.first) || (value > lastAddress)) {
                    throw new InternalNumberException("Value not in range [0x" + Integer.toHexString((int) p.first.longValue()) + ", 0x" + Integer.toHexString((int) lastAddress) + "]");
                }

                // The start must sit on a chunk boundary, e.g. 0x800 with boundary 0x400, but not
                // 0x810.
                if ((value % wordBoundary) != 0) {
                    throw new InternalNumberException("Value must have a value 0x"
                            + Integer.toHexString((int) wordBoundary) + "*n . Example: 0x" + Integer.toHexString((int) wordBoundary));
                }

                // With start 0x800 and end 0xbff the span is 0x400, exactly one chunk of 0x400.
                if ((((eppm - value) + 1) % wordBoundary) != 0) {
                    throw new InternalNumberException("start - end must equal 0x" + Long.toHexString(wordBoundary) + "*n - 1");
                }
            } catch (InternalNumberException ex) {
                res = false;
                why = ex.getMessage();
            }
        }

        return res;
    }
}
