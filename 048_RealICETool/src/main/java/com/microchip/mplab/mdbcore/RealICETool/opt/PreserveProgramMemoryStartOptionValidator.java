/*
 * Checks the start address of the preserved program range once the text parses as a number. The
 * start must not exceed the preserve end from the option map, must lie within
 * memories.programmemory.start..end, and must be a multiple of the program chunk size. Rejections
 * thrown as InternalNumberException set why, while other failures, such as an option that does not
 * convert, just return false.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class PreserveProgramMemoryStartOptionValidator extends NumberOptionValidator {


    public boolean isValid(String s) {
        boolean res = isNumberValid(s);

        if (res) {
            try {                
                String endPreservedProgramMemory = optionValueMap.getOptionValueAsString("programoptions.preserveprogramrange.end");
                long eppm = toLong(endPreservedProgramMemory);
                // A start equal to the end passes; only a start above the end fails.
                if(eppm < value)
                {
                	throw new InternalNumberException("start value must be less than end value");               	
                }

                long pgmEnd = toLong(optionValueMap.getOptionValueAsString("memories.programmemory.end"));
                long pgmStart = toLong(optionValueMap.getOptionValueAsString("memories.programmemory.start"));

                long wordBoundary = info.getProgramChunkSize();

                if((value < pgmStart) || (value > pgmEnd)) 
                {
                	throw new InternalNumberException("Value not in range [0x" + Integer.toHexString((int) pgmStart) + ", 0x" + Integer.toHexString((int) pgmEnd) + "]");
                }
                
                // With a chunk size of 0x400, 0x800 passes and 0x810 fails.
                if(value % wordBoundary != 0) 
                {
                	throw new InternalNumberException("Value must have a value 0x" + Integer.toHexString((int)wordBoundary) + "*n . Example: 0x" + Integer.toHexString((int)wordBoundary));
                }
            }
            catch (InternalNumberException ex) {
                res = false;
                why = ex.getMessage();
            } 
            catch (Exception Ex) {
                res = false;
            }
        }
        return res;
    }	
}
