/*
 * Parses integer option text written in C literal style: a 0x prefix selects hexadecimal, a
 * leading zero selects octal, and anything else is decimal. basicIsNumberValid does the parsing
 * and returns the outcome as a NumberValidationInfo. isNumberValid and isValid copy that outcome
 * into the inherited isValid, why and value fields. toLong applies the same prefix rules but
 * returns only the number.
 */
package com.microchip.mplab.nbide.toolchainXC8.opt;

import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

/**
 * Numeric, not necessarily decimal, values.
 */
public class CSyntaxNumberValidator extends NumberOptionValidator {

    @Override
    public boolean isValid(String input) {
        return isNumberValid(input);
    }

    public boolean isNumberValid(String s) {
        NumberValidationInfo res = basicIsNumberValid(s);
        isValid = res.isValid();
        why = res.getWhy();
        value = res.getValue();
        return isValid;
    }

    public static NumberValidationInfo basicIsNumberValid(String s) {
        boolean localIsValid = false;
        long localValue = 0;
        String localWhy = "";
        int radix = 10;
        s = s.trim().toLowerCase(); // always process case insensitive
        try {
            // Blank or whitespace-only text counts as valid, with value 0.
            if (s.length() == 0) {
                localIsValid = true;
                localValue = 0;
            } else {
                // Lowercasing above lets "0X1F" match too; "0x" alone leaves an empty string,
                // which parseLong rejects.
                if (s.startsWith("0x")) {
                    radix = 16;
                    s = s.substring(2);
                } else if (s.startsWith("0")) {
                    radix = 8;
                    if (s.length()>1) {
                        s = s.substring(1);
                    }
                }
                localValue = Long.parseLong(s, radix);
                localIsValid = true;
            }
        } catch (NumberFormatException ex) {
            localIsValid = false;
            localWhy = "Incorrect number format";
            if (localWhy != null) {
                localWhy += " for radix " + Integer.toString(radix);
            }
        }
        return new NumberValidationInfo(localWhy, localIsValid, localValue);
    }

    /**
     * Uses the same prefix rules as basicIsNumberValid, but unparsable text returns 0, so a bad
     * value cannot be told apart from zero here.
     */
    public long toLong(String s){
        long v=0;
        int radix = 10;
        s = s.trim().toLowerCase(); // always process case insensitive
        try {
            if (s.length() == 0) {
                v = 0;
            } 
            else {
                if (s.startsWith("0x")) {
                    radix = 16;
                    s = s.substring(2);
                } else if (s.startsWith("0")) {
                    radix = 8;
                    if (s.length()>1) {
                        s = s.substring(1);
                    }
                }
                v = Long.parseLong(s, radix);
            }
        } catch (NumberFormatException ex) {
            v=0;
         }
        return v;
    }
    
}
