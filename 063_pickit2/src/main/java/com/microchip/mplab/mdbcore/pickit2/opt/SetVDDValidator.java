/*
 * Accepts a proposed VDD voltage only if it lies within the selected device's programmable VDD
 * range, storing a message in why when it does not.
 */
package com.microchip.mplab.mdbcore.pickit2.opt;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class SetVDDValidator extends NumberOptionValidator {
    public boolean isValid(String value) {
        boolean res = false;
        try {
            xPIC pic = info.getPic();
            float min = pic.getVddMinVoltage();
            float max = pic.getVddMaxVoltage();

            String vddStr = optionValueMap.getOptionValueAsString("pk2settings.setvddvoltage");
            // With no stored set-VDD option value, the result stays false and the argument is
            // never parsed.
            if (vddStr != null) {
                float vdd = Float.valueOf(value).floatValue();
                if ((vdd < min) || (vdd > max)) {
                    res = false;
                    // For example, a range of 2 to 5.5 reads "(2.00V-5.50V)".
                    String message = String.format("Voltage is outside the programmable range of the device (%3.2fV-%3.2fV)", min, max);
                    why = message;
                } else {
                    res = true;
                }
            }
        } catch (Exception e) {
            // A non-numeric value or failed lookup ends here, returning false without setting why.
            res = false;
        }

        return res;
    }
}
