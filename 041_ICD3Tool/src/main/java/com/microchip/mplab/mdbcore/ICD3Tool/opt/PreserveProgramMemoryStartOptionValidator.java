/*
 * Validates the start address of the preserved program memory range. After the base numeric check,
 * the inherited value must not exceed the stored preserved end, must lie within program memory,
 * and must be a multiple of the program chunk size. The first failed rule's message goes to why
 * and the result is false.
 */
package com.microchip.mplab.mdbcore.ICD3Tool.opt;

import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class PreserveProgramMemoryStartOptionValidator extends NumberOptionValidator {
    public PreserveProgramMemoryStartOptionValidator() {
    }    
    @Override
    public boolean isValid(String s) {
        boolean res = isNumberValid(s);
        if (res) {
            // check the preserved program memory end isn't less than the
            // preserved program memory start.
            try {
                String endPreservedProgramMemory = optionValueMap.getOptionValueAsString("programoptions.preserveprogramrange.end");
                long eppm = toLong(endPreservedProgramMemory);
                // Unlike the end validator, a start equal to the end passes this check.
                if (eppm < value) throw new InternalNumberException("start value must be less than end value");
                
                long pgmEnd = toLong(optionValueMap.getOptionValueAsString("memories.programmemory.end"));
                long pgmStart = toLong(optionValueMap.getOptionValueAsString("memories.programmemory.start"));
                long wordBoundary = info.getProgramChunkSize();
                if (value < pgmStart || value > pgmEnd) {
                    throw new InternalNumberException("Value not in range [0x"+Integer.toHexString((int)pgmStart)+", 0x"+Integer.toHexString((int)pgmEnd)+"]");
                }
                
                // With a chunk size of 0x800, 0x1000 passes and 0x1001 fails.
                if ((value % wordBoundary) != 0) {
                    throw new InternalNumberException("Value must have a value 0x"+Integer.toHexString((int)wordBoundary)+"*n . Example: 0x"+Integer.toHexString((int)wordBoundary));
                }

            } catch (InternalNumberException ex) {
                res = false;
                why = ex.getMessage();
            }
        }
        return res;
    }
}
