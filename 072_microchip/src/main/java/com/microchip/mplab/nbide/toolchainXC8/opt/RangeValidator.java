/*
 * Validates an address range typed as two C-syntax numbers joined by one colon, such as
 * "0x100:0x1FF". setRuntimeProperties must run first to load the device's instruction range.
 * isValid splits the text with parseRange, parses both halves with basicIsNumberValid and checks
 * their order and upper bound. It records the result in valid and why, which validate returns as a
 * pair.
 */
package com.microchip.mplab.nbide.toolchainXC8.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.OptSupport.OptionValidatorBase;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.util.Properties;

public class RangeValidator extends OptionValidatorBase {

    /**
     * Set from the device's instruction range; they stay 0 until setRuntimeProperties runs with
     * info present.
     */
    long startProgramAddress;
    long endProgramAddress;
    boolean valid = false;
    String usage = " Usage: N1:N2 where N1, N2 use C syntax.";

    @Override
    public void setRuntimeProperties(Properties props) {
        super.setRuntimeProperties(props);
        // set address range
        if (info != null){
            ProgramMemory program = info.getSession().getLookup().lookup(ProgramMemory.class);
            Pair<Long, Long> p = info.getPic().getInstRange();
            startProgramAddress = p.first;
            // The pair's second value is taken as one past the last address, so a range of (0,
            // 0x10000) gives a last valid address of 0xFFFF.
            endProgramAddress = p.second-1;
        }
    }

    /**
     * Returns null with why set when the text has a second colon, nothing before the colon, or a
     * character other than a hex digit or lowercase x, so spaces fail. Text after the colon may be
     * empty.
     */
    protected Pair<String,String> parseRange(String range){
        Pair<String,String> res = null;
        // Input without ':' is rejected here.
        if (!range.contains(":")){
            why="Missing separator :."+usage;
            valid=false;
            return res;
        }
        boolean separatorFound=false;
        StringBuilder n1 = new StringBuilder();
        StringBuilder n2 = new StringBuilder();
        for (int i=0; i<range.length(); i++){
            char c=range.charAt(i);
            if (c==':'){
                if (separatorFound){
                    why="Too many separators :."+usage;
                    return res;
                }
                separatorFound=true;
                if (n1.length()==0){
                    why="Invalid range beginning."+usage;
                    return res;
                }
            }
            else {
                if (isCharHexOrDec(c)|| c=='x'){
                    if (separatorFound){
                        n2.append(c);
                    }
                    else {
                        n1.append(c);
                    }
                }
                else {
                    why="Invalid char ["+c+"]."+usage;
                    return res;
                }
            }
        }
        res = new Pair<String,String>(n1.toString(), n2.toString());
        return res;
    }

    @Override
    public boolean isValid(String input) {
        why="";
        Pair<String, String> rangeStrings = parseRange(input);
        valid=true;
        // parseRange has already set why for every null return.
        if (rangeStrings == null){
            valid=false;
            return false;
        }
        NumberValidationInfo n1 = CSyntaxNumberValidator.basicIsNumberValid(rangeStrings.first);
        if (!n1.isValid()) {
            valid=false;
            why="Invalid start of range."+usage;
            return false;
        }
        NumberValidationInfo n2 = CSyntaxNumberValidator.basicIsNumberValid(rangeStrings.second);
        if (!n2.isValid()) {
            valid=false;
            why="Invalid end of range."+usage;
            return false;
        }
        // Compares parsed values, so "0x10:16" passes because both ends are 16.
        if (n1.getValue()>n2.getValue()){
            valid=false;
            why="End larger than star."+usage;
            return false;
        }
        // With start no greater than end already checked, this keeps the whole range at or below
        // the last instruction address.
        if (n2.getValue()>endProgramAddress){
            valid=false;
            why="End address too large."+usage;
            return false;
        }
        valid=true;
        return true;
    }

    @Override
    public Pair<Boolean, String> validate(String input) {
        // Runs isValid only for its effect on the valid and why fields.
        isValid(input);
        return new Pair<Boolean, String>(valid, why);
    }

    private boolean isCharHexOrDec(char c) {
        return c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f' || c >= '0' && c <= '9';
    }
}
