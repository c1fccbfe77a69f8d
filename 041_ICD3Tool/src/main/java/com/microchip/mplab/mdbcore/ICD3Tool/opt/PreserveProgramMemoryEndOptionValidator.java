/*
 * Validates the end address of the preserved program memory range. After the base numeric check,
 * the inherited value must be above the stored preserved start, lie within program memory, and sit
 * one address before a chunk boundary unless it equals the program memory end. The first failed
 * rule's message goes to why and the result is false.
 */
package com.microchip.mplab.mdbcore.ICD3Tool.opt;

import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class PreserveProgramMemoryEndOptionValidator extends NumberOptionValidator {
    public PreserveProgramMemoryEndOptionValidator() {
    }    
    @Override
    public boolean isValid(String s) {
        boolean res = isNumberValid(s);
        if (res) {
            // check the preserved program memory end isn't less than the
            // preserved program memory start.
            try {
                String startPreservedProgramMemory = optionValueMap.getOptionValueAsString("programoptions.preserveprogramrange.start");
                long sppm = toLong(startPreservedProgramMemory);
                // Equal start and end fail here, so the range always holds at least two addresses.
                if (sppm >= value) throw new InternalNumberException("End value must be greater than start value");
                
                long pgmEnd = toLong(optionValueMap.getOptionValueAsString("memories.programmemory.end"));
                long pgmStart = toLong(optionValueMap.getOptionValueAsString("memories.programmemory.start"));
                long wordBoundary = info.getProgramChunkSize();
                info.getPic().getInstRange();
                if (value < pgmStart || value > pgmEnd) {
                    throw new InternalNumberException("Value not in range [0x"+Integer.toHexString((int)pgmStart)+", 0x"+Integer.toHexString((int)pgmEnd)+"]");
                }
                
                // With a boundary of 0x800, 0x7ff and 0xfff pass while 0x800 fails; pgmEnd itself
                // is accepted.
                if (value != pgmEnd && ((value % wordBoundary) != (wordBoundary - 1))) {
                    throw new InternalNumberException("Value must have a value n*"+Integer.toHexString((int)wordBoundary)+" - 1. Example: 0x"+Integer.toHexString((int)(wordBoundary - 1)));
                }
                
                // Requires a whole number of chunks: start 0x800 and end 0xfff give 0x800, one
                // chunk.
                if (((value - sppm + 1) % wordBoundary) != 0 && (value != pgmEnd)) {
                    throw new InternalNumberException("start - end must equal 0x"+Long.toHexString(wordBoundary)+"*n - 1");
                }
                
            } catch (InternalNumberException ex) {
                res = false;
                why = ex.getMessage();
            }
        }
        return res;
    }
}
