/*
 * Accepts stack sizes only as plain decimal digits or the word auto and converts them as decimal.
 * This overrides the C-syntax prefix handling inherited from CSyntaxNumberValidator.
 */
package com.microchip.mplab.nbide.toolchainXC8.opt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StackSizeNumberValidator extends CSyntaxNumberValidator {

    /**
     * A leading zero is not octal here: "010" gives 10, while "auto" and any other non-digit text
     * give 0.
     */
    @Override
    public long toLong(String s) {
        long v = 0;
        final int radix = 10;
        s = s.trim().toLowerCase(); // always process case insensitive
        try {
            if (s.length() == 0) {
                v = 0;
            } else {
                v = Long.parseLong(s, radix);
            }
        } catch (NumberFormatException ex) {
            v = 0;
        }
        return v;
    }

    // decimal notation data
    @Override
    public boolean isValid(String input){
        boolean res = true;
        // The regex must match the exact untrimmed text; unlike the parent, this leaves why and
        // value untouched.
        if (!input.equals("auto")){
            Pattern p = Pattern.compile("\\d+"); 
            Matcher m = p.matcher(input); 
            res = m.matches();
        }
        return res;
    }
}
