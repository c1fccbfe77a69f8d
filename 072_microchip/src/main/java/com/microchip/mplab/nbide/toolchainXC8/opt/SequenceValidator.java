/*
 * Validates a comma-separated list of C-syntax numbers. It stops at the first bad element and
 * records the reason in why and the outcome in valid, which validate returns as a pair.
 */
package com.microchip.mplab.nbide.toolchainXC8.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.OptSupport.OptionValidatorBase;

public class SequenceValidator extends OptionValidatorBase{
    String usage="Usage: n1, n2,... where n1 use C syntax";
    boolean valid=false;

    @Override
    public boolean isValid(String input) {
        boolean res=true;
        // String.split drops trailing empty pieces, so "1,2," passes while "1,,2" and an empty
        // input fail; the number parser trims spaces around items.
        String[] split=input.split(",");
        int i = 0;
        valid = true;
        for (String s: split){
            if (s.length()==0){
                res=false;
                why=usage;
                valid=false;
                break;
            }
            NumberValidationInfo basicIsNumberValid = CSyntaxNumberValidator.basicIsNumberValid(s);
            if (!basicIsNumberValid.isValid()) {
                res = false;
                why = basicIsNumberValid.getWhy() + ". " + usage;
                valid=false;
                break;
            }
        }
        return res;
    }

    @Override
    public Pair<Boolean, String> validate(String input) {
        isValid(input);
        return new Pair<Boolean, String>(valid, why);
    }
    
}
