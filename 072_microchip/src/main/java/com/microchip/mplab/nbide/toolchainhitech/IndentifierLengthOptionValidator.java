/*
 * Accepts an identifier length only when it parses as a number from 31 to 255 inclusive; a parse
 * failure resets value to 31 and returns false.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class IndentifierLengthOptionValidator extends NumberOptionValidator {
    @Override
    public boolean isValid(String s) {
        boolean res = false;
        res = isNumberValid(s);
        if (res) {
            if (value < 31 || value > 255 ) {
                res = false;
                why = "Lenght out of range";
            }
        } else {
            value = 31L;
        }
        return res;
    }
}
