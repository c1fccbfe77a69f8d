/*
 * Checks a run-time speed entered in KIPS against a per-family ceiling, using the inherited value
 * field filled by isNumberValid. The value is scaled by 1000 for the comparisons and divided back
 * before returning, so the field keeps the entered units; a failed limit sets why to a message.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

import java.util.logging.Level;

public class RunTimeKIPSOptionValidator extends NumberOptionValidator {
	
	public boolean isValid(String s){
		boolean res = false;
		
		res = isNumberValid(s);
		
		//Convert to value in hertz
		value *= 1000;
		
		String name = info.getPic().getName();
		
		// Family codes 32, 128 and 160, and any unlisted code, are always rejected and logged. For
		// example, 30000 on a DSPIC30 device becomes 30,000,000 and passes, while 30001 fails.
		if(res) {
			switch(info.getPic().getFamilyCode()){
			case 32:
			case 128:
			case 160:
				logger.log(Level.SEVERE, "Should not be validating KIPS for this device " + name);
				res = false;
				break;
			case 0:
				//Check for dsPIC33
				if(name.startsWith("DSPIC33")) {
					 res = value <= 40000000l;
					 if(!res) why = "value must be less or equal to 40000";
				}
				//Check for dsPIC30
				else if(name.startsWith("DSPIC30")) {
					res = value <= 30000000l;
					if(!res) why = "value must be less or equal to 30000";
				}
				//Check for PIC24H
				else if(name.startsWith("PIC24H")) {
					res = value <= 40000000l;
					if(!res) why = "value must be less or equal to 40000";
				}
				//Check for PIC24F
				else if(name.startsWith("PIC24F")) {
					res = value <= 16000000l;
					if(!res) why = "value must be less or equal to 16000";	
				}
				else {
					res = false;
					logger.log(Level.SEVERE, "Unknown 16 bit sub-family for device " + name);
				}			
				break;
			case 176:
				res = value <= 12000000l;
				if(!res) why = "value must be less or equal to 12000";
				break;
			default:
				res = false;
				logger.log(Level.SEVERE, "Unknown family for device " + name);
				break;
			}
		} else {
			value = 4000000l; //If the number is invalid, assume 4 Mhz
		}
		
		//restore value 
		value /= 1000;
		return res;
	}
}
