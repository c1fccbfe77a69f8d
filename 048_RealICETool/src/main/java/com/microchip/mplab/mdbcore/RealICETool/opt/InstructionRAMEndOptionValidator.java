/*
 * Validates an end address for instruction RAM. It must parse as a number, lie within the main
 * partition's instruction range and not be below the current memories.instruction.ram.start
 * option, and why is set to explain the first test that fails.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class InstructionRAMEndOptionValidator extends NumberOptionValidator {
	
	public boolean isValid(String s) {
		boolean res = isNumberValid(s);
		long wordBoundary = 1; 

		if (res) {
			xMemoryPartition xmp = info.getPic().getMainPartition();
			Pair<Long, Long> p = xmp.getInstRange();
			long lastAddress = p.second - 1;

			if (value >= p.first && value <= lastAddress) {
				
				// With wordBoundary 1, value % 1 is 0, which equals wordBoundary - 1, so any
				// in-range value passes this test.
				if ((value == lastAddress) || ((value % wordBoundary) == (wordBoundary-1))) {
					res = true;
				} else {
					res = false;
					why = "Value must have a value 0x" + Integer.toHexString((int)wordBoundary) + "*n - 1. Example: 0x"+Integer.toHexString((int)(wordBoundary-1));
				}
			} else {
				res = false;
				why = "Value not in range [0x" + Integer.toHexString(p.first.intValue()) + ", 0x"
						+ Integer.toHexString((int)lastAddress) + "]";
			}
			
			if (res) {
				long start = toLong(optionValueMap.getOptionValueAsString("memories.instruction.ram.start")); 
				if (value < start) {
					res = false;
					why = "End value must be larger than start value";
				}
			}
		}

		return res;
	}

}
