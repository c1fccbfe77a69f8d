/*
 * Checks a program-memory range written as N1:N2 in C number syntax. setRuntimeProperties takes
 * the device's instruction range as the upper bound; isValid splits the text with parseRange,
 * parses both halves with CSyntaxNumberValidator, then checks order and bound, leaving the outcome
 * in valid and why, which validate returns as a pair.
 */
package com.microchip.mplab.nbide.toolchainhitech.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.OptSupport.OptionValidatorBase;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.util.Properties;

/**
 *  C syntax: N1:N2
 * 
 */
public class RangeValidator extends OptionValidatorBase {
    /**
     * Both bounds stay 0 until setRuntimeProperties runs while info is set.
     */
    long startProgramAddress;
    long endProgramAddress;
    boolean valid = false;
    String usage = " Usage: N1:N2 where N1, N2 use C syntax.";

    @Override
    public void setRuntimeProperties(Properties props) {
        super.setRuntimeProperties(props);
        // get allowed program memory range from the device
        if(info != null) {

            ProgramMemory program = info.getSession().getLookup().lookup(ProgramMemory.class);
            Pair<Long, Long> p = info.getPic().getInstRange();
            startProgramAddress = p.first;
            // The second value of the instruction range is treated as exclusive, so one is
            // subtracted to get the last allowed address.
            endProgramAddress = p.second-1;
        }
    }

    /**
     * Returns null with why set on any error; otherwise returns the two digit strings, where the
     * end may be empty and then parses as 0.
     */
    protected Pair<String, String> parseRange(String range) {
        Pair<String, String> res = null;

        // Input without ':' is rejected here.
        if(!range.contains(":")){
            why = "Missing separator :." + usage;
            valid = false;
            return res;
        }
        boolean separatorFound = false;

        StringBuilder n1 = new StringBuilder();
        StringBuilder n2 = new StringBuilder();

        for(int i = 0; i< range.length(); i++) {
            char c = range.charAt(i);

            if(c==':') {
                if(separatorFound) {
                    why = "Too many separators :." + usage;
                    return res;
                }

                separatorFound = true;

                // check if we have some digits in n1
                if(n1.length()==0) {
                    why = "Invalid range beginning." + usage;
                    return res;
                }
            } else {
                // Only lowercase x passes this test, so the hex prefix must be written 0x; an x in
                // any other position is accepted here and then rejected by the number parser, as
                // in "1x2".
                if(isCharHexOrDec(c) || c == 'x') {
                    if(separatorFound)
                        n2.append(c);
                    else
                        n1.append(c);

                } else {
                    why = "Invalid char ["+c+"]." + usage;
                    return res;
                }
            }
        }

        res = new Pair(n1.toString(), n2.toString());

        return res;
    }

    public boolean isValid(String s) {
        why = "";

        Pair<String, String> rangeStrings = parseRange(s);
        valid = true;
        if(rangeStrings == null) {
            valid = false;
            // error in parsing
            return false;
        }

        // E.g. "0x100:0x1FF" yields start 256 and end 511.
        NumberValidationInfo n1 = CSyntaxNumberValidator.basicIsNumberValid(rangeStrings.first);
        if(!n1.isValid()) {
            valid = false;
            why = "Invalid start of range." + usage;
            return false;
        }

        NumberValidationInfo n2 = CSyntaxNumberValidator.basicIsNumberValid(rangeStrings.second);
        if(!n2.isValid()) {
            valid = false;
            why = "Invalid end of range." + usage;
            return false;
        }

        // Equal values pass, so a range of a single address is allowed.
        if (n1.getValue() > n2.getValue()) {
            valid = false;
            why = "End larger than star." + usage;
            return false;
        }

        // The end is compared with the last allowed address; with a bound of 0x7FFF, an end of
        // 0x8000 fails.
        if(n2.getValue() > endProgramAddress) {
            valid = false;
            why = "End address too large." + usage;
            return false;
        }


        valid = true;
        return true;
    }

    /**
     * Runs the full check and reports the flag and message it left behind; why is empty when the
     * range passes.
     */
    public Pair<Boolean, String> validate(String s) {
        isValid(s);

        return new Pair(valid, why);
    }

    private boolean isCharHexOrDec(char c) {
        return (c >= 'A' && c <= 'F') ||
                (c >= 'a' && c <= 'f') ||
                (c >= '0' && c <= '9');
    }
}
