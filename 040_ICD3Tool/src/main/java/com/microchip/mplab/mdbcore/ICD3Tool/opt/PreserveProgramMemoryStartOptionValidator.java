package com.microchip.mplab.mdbcore.ICD3Tool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

/**
 * The Validator class for Preserved Program Memory Start Value option value.
 */
public class PreserveProgramMemoryStartOptionValidator extends NumberOptionValidator {

    /**
     * Method to validate a String value.
     * @param s The value to be validated.
     * @return <code>true</code> if the String is a valid value, else <code>false</code>.
     */
    @Override
    public boolean isValid(String s) {
        boolean res = isNumberValid(s);
        if (res) {
            try {
                String endPreservedProgramMemory = optionValueMap.getOptionValueAsString("programoptions.preserveprogramrange.end");
                long eppm = toLong(endPreservedProgramMemory);
                // Equal start and end pass this check; the chunk-length check further down then
                // rejects them whenever the chunk size is larger than 1.
                if (eppm < value) {
                    throw new NumberOptionValidator.InternalNumberException("start value must be less than end value");
                }
                long start = info.getPic().getInstRange().first;
                // start is the program memory start, so the candidate may not go
                // below it.
                if (value < start) {
                    throw new NumberOptionValidator.InternalNumberException("start preserve value must be greater or equal to the Program Memory Start value (which is) 0x" + Long.toHexString(start));
                }
                String ppms = optionValueMap.getOptionValueAsString("programoptions.preserveprogramrange.end");
                long end = toLong(ppms);
                long wordBoundary = info.getProgramChunkSize();
                Pair<Long, Long> p = info.getPic().getInstRange();
                long lastAddress = (p.second-1);                        // account for end being exclusive


                if (value < p.first || value > lastAddress) {
                    throw new NumberOptionValidator.InternalNumberException("Value not in range [0x" + Integer.toHexString((int) (long) p.first) + ", 0x" + Integer.toHexString((int) lastAddress) + "]");
                }
                // The start must lie on a chunk boundary, e.g. 0x800 or 0x1000 with a 0x800 chunk.
                if (value % wordBoundary != 0) {
                    throw new NumberOptionValidator.InternalNumberException("Value must have a value 0x" + Integer.toHexString((int) wordBoundary) + "*n . Example: 0x" + Integer.toHexString((int) wordBoundary));
                }
                if ((eppm - value + 1) % wordBoundary != 0) {
                    throw new NumberOptionValidator.InternalNumberException("start - end must equal 0x" + Long.toHexString(wordBoundary) + "*n - 1");
                }
            } catch (NumberOptionValidator.InternalNumberException ex) {
                res = false;
                why =  ex.getMessage();
            }
        }
        return res;
    }
}
