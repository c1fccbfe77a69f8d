/*
 * Checks the end address of the preserved program range after the text parses as a number. It
 * reads the preserve start and the program memory start and end from the option map. The end must
 * be above the start and inside the program memory bounds, and it must end a chunk so that the
 * preserved span is a whole number of chunks; the program memory end itself is exempt from the
 * chunk rules. Rejections raised as InternalNumberException put their message in why, while any
 * other failure only returns false.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class PreserveProgramMemoryEndOptionValidator extends NumberOptionValidator {
    public boolean isValid(String s) {
        boolean res = isNumberValid(s);

        if (res) {
            try {                
                String startPreservedProgramMemory = optionValueMap.getOptionValueAsString("programoptions.preserveprogramrange.start");
                long sppm = toLong(startPreservedProgramMemory);
                // An end equal to the start is rejected, so the end must be strictly greater.
                if(sppm >= value)
                {
                    throw new InternalNumberException("End value must be greater than start value");                    
                }

                long pgmEnd = toLong(optionValueMap.getOptionValueAsString("memories.programmemory.end"));
                long pgmStart = toLong(optionValueMap.getOptionValueAsString("memories.programmemory.start"));
                
                // With a chunk size of 0x400, start 0x400 and end 0x7FF pass both alignment tests:
                // 0x7FF % 0x400 is 0x3FF, and 0x7FF - 0x400 + 1 is 0x400.
                long wordBoundary = info.getProgramChunkSize();
                Pair<Long, Long> p = info.getPic().getInstRange();
                xMemoryPartition xmp = info.getPic().getMainPartition();
                if (xmp != null) {
                    if (xmp.hasSPIFlashMemory())
                        p = xmp.getSPIFlashRange();
                }
                if((value < pgmStart) || (value > pgmEnd)) {
                    throw new InternalNumberException("Value not in range [0x" + Integer.toHexString((int) pgmStart) + ", 0x" + Integer.toHexString((int) pgmEnd) + "]");
                }
				if(value != pgmEnd) {
	                if(value % wordBoundary != wordBoundary - 1) {
	                    throw new InternalNumberException("Value must have a value n*" + Integer.toHexString((int)wordBoundary) + " - 1. Example: 0x" + Integer.toHexString((int)wordBoundary - 1));
	                }
				}
                // Requires the span length, end - start + 1, to be a multiple of the chunk size.
                if(((value - sppm + 1) % wordBoundary != 0) && (value != pgmEnd))
                {
                    throw new InternalNumberException("start - end must equal 0x" + Long.toHexString(wordBoundary)+"*n - 1");
                }
            } catch (InternalNumberException ex) {
                res = false;
                why = ex.getMessage();
            } catch (Exception Ex) {
                res = false;
            }
        }
        return res;
    }
}
