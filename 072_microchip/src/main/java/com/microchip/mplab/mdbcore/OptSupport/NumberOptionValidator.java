/*
 * Parses option strings written in decimal or as 0x-prefixed hexadecimal into a long.
 * isNumberValid leaves its result in the shared fields value, isValid and the inherited why text.
 * toLong does the same parse without touching that state and gives 0 when the text is not a
 * number. validate pairs a subclass's isValid answer with the current why text.
 */
package com.microchip.mplab.mdbcore.OptSupport;

import com.microchip.crownking.Pair;

abstract public class NumberOptionValidator extends OptionValidatorBase {
    
    // values can be from 0x0000.0000 to 0xffff.ffff; use Long to accomodate this range
    protected long value=-1;
    protected boolean isValid = false;
    
    
    
    public boolean isNumberValid(String val)
    {
        int radix=10;
        // Trimming and lowercasing let " 0X1F " take the hex path.
        val=val.trim().toLowerCase();
        try {
            // Empty input counts as a valid zero.
            if (val.length()==0)
            {
                value=0;
                isValid=true;
            }
            else            
            {
                if (val.startsWith("0x"))
                {
                    radix=16;
                    // For example "0x1f" becomes "1f", which is parsed in radix 16 to 31.
                    val=val.substring(2);
                }
                value=Long.parseLong(val,radix);
                isValid=true;
            }
        }
        catch(NumberFormatException e)
        {
            isValid=false;
            // why is only written here, so after a successful parse it keeps whatever text it held
            // before; a hex failure reads "Incorrect number format for radix 16".
            why="Incorrect number format";
            if (why!=null)
                why+=" for radix "+Integer.toString(radix);
        }
 
        return isValid;
    }
    
    /**
     * @return the value
     */
    public long getValue() {
        return value;
    }    
    
    /**
     * 
     * @param val
     * @return value of val as long, 0 if invalid number
     */
    public long toLong(String val)
    {
        // This local shadows the field, so toLong never changes the validator's value or isValid.
        long value=0;
        int radix=10;
        val=val.trim().toLowerCase();
        try {
            if (val.length()==0)
            {
                value=0;
            }
            else            
            {
                if (val.startsWith("0x"))
                {
                    radix=16;
                    val=val.substring(2);
                }
                value=Long.parseLong(val,radix);
            }
        }
        catch(NumberFormatException e)
        {
            value=0;
        }        
        
        return value;
    }
    
    protected class InternalNumberException extends Exception
    {
        public InternalNumberException(String msg)
        {
            super(msg);
        }

        /** Form used by validators that name themselves as the source of the failure. */
        public InternalNumberException(NumberOptionValidator source, String msg)
        {
            super(msg);
        }
    }
    
    @Override
    public Pair<Boolean, String> validate(String value)
    {
        // Arguments are evaluated left to right, so isValid runs before why is read and the pair
        // carries the message from this call.
        return new Pair<Boolean,String>(isValid(value),why);
    }    
    
}
