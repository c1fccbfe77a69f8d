/*
 * Accepts a comma-separated list of C-syntax numbers, stopping at the first bad item and recording
 * its message in why, which validate returns alongside the flag.
 */
package com.microchip.mplab.nbide.toolchainhitech.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.OptSupport.OptionValidatorBase;

/**
 *
 *  Series of C syntax numbers separated by ,
 *
 */
public class SequenceValidator extends OptionValidatorBase {
    String usage = "Usage: n1, n2,... where n1 use C syntax";
    boolean valid = false;


    public boolean isValid(String s) {
        boolean res = true;
        // String.split drops trailing empty items, so "1,2," passes while "1,,2" and ",1" fail;
        // spaces around items are trimmed by the number parser.
        String [] split = s.split(",");
        valid = true;
        for (String str : split) {
            // An empty input yields one empty item and so is rejected with the usage text.
            if (str.length() == 0) {
                res = false;
                why = usage;
                valid = false;
                break;
            }
            NumberValidationInfo basicIsNumberValid = CSyntaxNumberValidator.basicIsNumberValid(str);
            if (!basicIsNumberValid.isValid()) {
                res = false;
                why = basicIsNumberValid.getWhy() + ". " + usage;
                valid = false;
                break;
            }
        }

        return res;
    }

    
    public Pair<Boolean, String> validate(String s) {
        isValid(s);
        return new Pair(valid, why);
    }
}
