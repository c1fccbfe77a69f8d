/*
 * Validates a start address for instruction RAM by parsing it and requiring it to lie in the main
 * partition's instruction range, from first through second - 1, setting why when it fails.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class InstructionRAMStartOptionValidator extends NumberOptionValidator {
	
	public boolean isValid(String s) {
		boolean res = isNumberValid(s);
		long wordBoundary = 1; 

		if (res) {
			xMemoryPartition xmp = info.getPic().getMainPartition();
			Pair<Long, Long> p = xmp.getInstRange();
			long lastAddress = p.second - 1;

			if (value >= p.first && value <= lastAddress) {
				
				// With wordBoundary 1 every value is a multiple, so this test never rejects.
				if ((value % wordBoundary) == 0) {
					res = true;
				} else {
					res = false;
					why = "value must be = 0x" + Integer.toHexString((int)wordBoundary) + "*n . Example: 0x"+Integer.toHexString((int)wordBoundary);
				}
			} else {
				res = false;
				why = "Value not in range [0x" + Integer.toHexString(p.first.intValue()) + ", 0x"
						+ Integer.toHexString((int)lastAddress) + "]";
			}
			
		}

		return res;
	}

}
