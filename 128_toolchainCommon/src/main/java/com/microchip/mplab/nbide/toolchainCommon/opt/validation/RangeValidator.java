/*
 * Validates an address range option written "N1:N2" in C number syntax. parseRange splits the text
 * into its two halves, and isValid checks each half with
 * CSyntaxNumberValidator.basicIsNumberValid. It then requires the start not to exceed the end, and
 * the end to lie within the device's instruction range. validate returns the outcome and message
 * as a pair. The end bound is set only by setRuntimeProperties, so that call must come before
 * validation; until then the bound is 0.
 */
package com.microchip.mplab.nbide.toolchainCommon.opt.validation;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.OptSupport.OptionValidatorBase;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.util.Properties;

public class RangeValidator extends OptionValidatorBase {

    long startProgramAddress;
    long endProgramAddress;

    @Override
    public void setRuntimeProperties(Properties props) {
        super.setRuntimeProperties(props);
        if (info != null) {
            ProgramMemory program = info.getSession().getLookup().lookup(ProgramMemory.class);
            Pair<Long, Long> p = info.getPic().getInstRange();
            startProgramAddress = p.first;
            // The device's instruction range end is treated as exclusive: for a range of (0,
            // 0x8000) the last accepted end address is 0x7FFF.
            endProgramAddress = p.second - 1;

        }
    }

    /**
     * Returns null, with why set, when the text has no ':' or more than one, has an empty start,
     * or holds any character other than a hex digit or lowercase 'x', so spaces are refused. For
     * "0x100:0x1ff" it returns ("0x100", "0x1ff").
     */
    protected Pair<String,String> parseRange(String range) {
        Pair<String,String> res = null;
        // Input without ':' is rejected here.
        if (!range.contains(":")){
            why = "Missing separator :." + usage;
            valid = false;
            return res;
        }
        boolean separatorFound = false;
        StringBuilder n1 = new StringBuilder();
        StringBuilder n2 = new StringBuilder();
        char c;
        for (int i = 0; i < range.length(); i++) {
            c = range.charAt(i);
            if (c == ':') {
                if (separatorFound){
                    why = "Too many separators :." + usage;
                    return res;
                }
                separatorFound = true;
                if (n1.length() == 0){
                    why = "Invalid range beginning." + usage;
                    return res;
                }
            } else if ( isCharHexOrDec(c) || c == 'x' ){
                if(separatorFound){
                    n2.append(c);
                }else{
                    n1.append(c);
                }
            }else{
                why = "Invalid char [" + c + "]." + usage;
                return res;
            }
        }
        // An empty end half such as "10:" still yields a pair; the empty string later parses as
        // zero, so the range is then refused because the start exceeds the end.
        res = new Pair(n1.toString(),n2.toString());
        return res;
    }

    String usage = " Usage: N1:N2 where N1, N2 use C syntax.";
    boolean valid = false;
    @Override
    public boolean isValid(String range) {
        why = "";
        Pair<String,String> rangeStrings = parseRange(range);
        valid = true;
        if (rangeStrings == null) {
            valid = false;
            return false;
        }
        NumberValidationInfo n1 = CSyntaxNumberValidator.basicIsNumberValid(rangeStrings.first);
        if (!n1.isValid()) {
            valid = false;
            why = "Invalid start of range." + usage;
            return false;
        }
        NumberValidationInfo n2 = CSyntaxNumberValidator.basicIsNumberValid(rangeStrings.second);
        if (!n2.isValid()) {
            valid = false;
            why = "Invalid end of range." + usage;
            return false;
        }

        // Values follow C syntax, so "010:017" is read as octal and is the range 8 to 15.
        if (n1.getValue() > n2.getValue()) {
            valid = false;
            why = "End larger than star." + usage;
            return false;
        }
        if (n2.getValue() > endProgramAddress) {
            // checked against the end of the device's instruction range
            valid = false;
            why = "End address too large." + usage;
            return false;
        }

        valid = true;
        return true;
    }

    @Override
    public Pair<Boolean, String> validate(String range) {
        // isValid first resets why to empty, so an accepted range reports an empty message.
        isValid(range);
        return (new Pair(valid,why));
    }
    private boolean isCharHexOrDec(char c) {

        return ((c >= 'A' && c <= 'F') ||(c >= 'a' && c <= 'f')  || (c >= '0'  && c <= '9'));
    }

}
