package com.microchip.mplab.mdbcore.ICD3Tool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

/**
 * The Validator class for Preserved Program Memory End Value option value.
 */
public class PreserveProgramMemoryEndOptionValidator extends NumberOptionValidator {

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
                String startPreservedProgramMemory = optionValueMap.getOptionValueAsString("programoptions.preserveprogramrange.start");
                long sppm = toLong(startPreservedProgramMemory);
                // value is the candidate end and must be strictly greater than the current
                // preserve start.
                if (sppm >= value) {
                    throw new NumberOptionValidator.InternalNumberException("End value must be greater than start value");
                }
                long end = info.getPic().getInstRange().second - 1;
                long wordBoundary = info.getProgramChunkSize();
                // end is the last program memory address, so the candidate may not
                // exceed it.
                if (value > end) {
                    throw new NumberOptionValidator.InternalNumberException("end value must be less or equal to the Program Memory End value (which is) 0x" + Long.toHexString(end));
                }
                Pair<Long, Long> p = info.getPic().getInstRange();
                long lastAddress = (p.second-1);                        // account for end being exclusive

                if (value < p.first || value > lastAddress) {
                    throw new NumberOptionValidator.InternalNumberException("Value not in range [0x" + Integer.toHexString((int) (long) p.first) + ", 0x" + Integer.toHexString((int) lastAddress) + "]");
                }
                // The end must be the last address of a chunk, or the device's last address, e.g.
                // 0x7ff with a 0x800 chunk.
                if (value != lastAddress && value % wordBoundary != (wordBoundary - 1)) {
                    throw new NumberOptionValidator.InternalNumberException("Value must have a value n*" + Integer.toHexString((int) wordBoundary) + " - 1. Example: 0x" + Integer.toHexString((int) (wordBoundary - 1)));
                }
                // The range length must be a whole number of chunks, e.g. start 0x800 and end
                // 0xfff gives 0x800.
                if ((value - sppm +1) % wordBoundary != 0) {
                    throw new NumberOptionValidator.InternalNumberException("start - end must equal 0x" + Long.toHexString(wordBoundary) + "*n - 1");
                }
            } catch (NumberOptionValidator.InternalNumberException ex) {
                res = false;
                why = ex.getMessage();
            }
        }
        return res;
    }
}
