/*
 * Checks that an option value is a non-negative decimal integer, storing the parsed number in
 * value and, on rejection, a reason in why; null, empty and all-blank input are accepted and set
 * value to zero.
 */
package com.microchip.mplab.nbide.toolchainCommon.opt.validation;

import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class DecimalNumberOptionValidator extends NumberOptionValidator {

    @Override
    public boolean isValid(String number) {

        if (number == null || number.isEmpty()) {
            value = 0;
            return true;
        } else {

            final String formatted = number.trim();

            if (formatted.isEmpty()) {
                // a blank value is accepted and evaluates to zero
                value = 0;
                return true;
            }

            // At this point we can test for a properly formatted decimal value
            try {
                // Long.parseLong takes only base-10 digits with an optional sign, so "0x10" or
                // "1.5" go to the catch and "+7" is accepted; "-3" parses but is then refused,
                // leaving value at -3.
                value = Long.parseLong(formatted);

                if (value < 0) {
                    isValid = false;
                    why = "Please provide a positive number.";
                } else {
                    isValid = true;
                }

            } catch (NumberFormatException ex) {
                value = 0;
                isValid = false;
                why = "Incorrect number format.";
            }
        }

        return isValid;
    }
}
