/*
 * Parses C-style integer literals by prefix: 0x means hex, a leading 0 means octal, anything else
 * decimal. The static parser returns a result object; isNumberValid copies it into the inherited
 * isValid, why and value fields, and toLong repeats the same parse but yields 0 on failure.
 */
package com.microchip.mplab.nbide.toolchainhitech.opt;

import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

/**
 * Validator to verify if a string encoded number is a valid C integer.
 * Supported formats are: decimal, octal and hexa.
 *
 */
public class CSyntaxNumberValidator extends NumberOptionValidator {
    public boolean isValid(String s) {
        return isNumberValid(s);
    }

    @Override
    public boolean isNumberValid(String s){
        // Keeps the inherited fields in step with the last string checked.
        NumberValidationInfo res = basicIsNumberValid(s);
        isValid = res.isValid();
        why = res.getWhy();
        value = res.getValue();
        return isValid;
    }

    public static NumberValidationInfo basicIsNumberValid(String s){
        boolean localIsValid = false;
        long localValue = 0;
        String localWhy = "";

        int radix = 10;
        s = s.trim().toLowerCase();
        
        try {
            // Blank input counts as a valid zero.
            if (s.length() == 0) {
                localIsValid = true;
                localValue = 0;
            } else {
                if (s.startsWith("0x")) {
                    radix = 16;
                    s = s.substring(2);
                } else if (s.startsWith("0")) {
                    radix = 8;
                    if (s.length() > 1) {
                        s = s.substring(1);
                    }
                }
                localValue = Long.parseLong(s, radix);
                localIsValid = true;
            }
        } catch (NumberFormatException ex) {
            // E.g. "08" fails in radix 8, and "0x" leaves an empty string that fails in radix 16.
            localIsValid = false;
            localWhy = "Incorrect number format";
            if (localWhy != null) {
                localWhy += " for radix " + Integer.toString(radix);
            }
        }

        return new NumberValidationInfo(localWhy, localIsValid, localValue);
    }

    public long toLong(String s) {
        long v = 0;
        int radix = 10;
        s = s.trim().toLowerCase();
        try {
            if (s.length() == 0) {
                v = 0;
            } else {
                if (s.startsWith("0x")) {
                    radix = 16;
                    s = s.substring(2);
                } else if (s.startsWith("0")) {
                    radix = 8;
                    if (s.length() > 1) {
                        s = s.substring(1);
                    }
                }
                v = Long.parseLong(s, radix);
            }
        } catch (NumberFormatException ex) {
            // Text that fails to parse gives 0, the same result as "0" or blank input.
            v = 0;
        }
        return v;
    }
}
