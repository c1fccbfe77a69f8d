/*
 * Validates a comma-separated list of C-syntax numbers, stopping at the first bad element and
 * leaving the flag and message in valid and why for validate to return as a pair.
 */
package com.microchip.mplab.nbide.toolchainCommon.opt.validation;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.OptSupport.OptionValidatorBase;

public class SequenceValidator extends OptionValidatorBase {

    String usage = "Usage: n1, n2,... where n1 use C syntax";
    boolean valid = false;
    
    @Override
    public boolean isValid(String sequence) {
        boolean res = true;
        // String.split drops trailing empty pieces, so "1,2," passes, while "1,,2" and "" yield an
        // empty element and fail. A blank piece such as " " is trimmed by basicIsNumberValid and
        // accepted as zero.
        String[] split = sequence.split(",");
        
        int i = 0;
        valid = true;
        for (String s : split) {
        
            if (s.length() == 0) {
                res = false;
                why = usage;
                valid = false;
                break;
            }
            NumberValidationInfo basicIsNumberValid = CSyntaxNumberValidator.basicIsNumberValid(s);
            if (!basicIsNumberValid.isValid()) {
                res = false;
                why = basicIsNumberValid.getWhy() + ". " + usage;
                valid = false;
                break;
            }
            
        }
        
        return res;
    }


    @Override
    public Pair<Boolean, String> validate(String text) {
        this.isValid(text);
        return(new Pair(valid, why));
    }

    

}
