package com.microchip.mplab.mdbcore.pickit2.opt;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

//  
//  option needs to be checked vs. VDD limits
// 
public class SetVDDValidator extends NumberOptionValidator {

    @Override
    public boolean isValid(String s) {
        boolean res;
        try {
            xPIC pic = info.getPic();
            float min = pic.getVddMinVoltage();
            float max = pic.getVddMaxVoltage();
            // A missing stored value is invalid, but a blank one is accepted with a blank argument.
            // Only the argument s is range-checked.
            String vddStr = optionValueMap.getOptionValueAsString("pk2settings.setvddvoltage");
            if (vddStr == null) {
                return false;
            }
            vddStr = vddStr.trim();
            if (vddStr.length() == 0 && s.trim().length() == 0) {
                return true;
            }
            float vdd = Float.valueOf(s);
            if (vdd < min || vdd > max) {
                res = false;
 
                // For example, "Voltage is outside the programmable range of the device
                // (2.50V-5.00V)".
                String message = String.format("Voltage is outside the programmable range of the device (%3.2fV-%3.2fV)",min,max);
                why = message;
            } else {
                res = true;
            }
        } catch (Exception ex) {
            res = false;
        }
        return res;
    }

}
