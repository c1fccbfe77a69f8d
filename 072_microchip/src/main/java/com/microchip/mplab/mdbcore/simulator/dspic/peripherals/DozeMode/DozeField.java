/*
 * Describes three bit fields and the one register that holds them, for a peripheral framework's
 * field and register interfaces. Each field and register keeps a regex that is tested against an
 * owner string to decide whether it applies. Every constant here uses "1", so only the owner "1"
 * matches. The nested register enum groups its fields in an EnumSet and prints the ones matching a
 * given owner.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DozeMode;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum DozeField implements PeripheralField
{
    ROI("1", false),
    DOZE("1", false),
    DOZEN("1", false),;
    
    private final Pattern ownerPattern;
    private final boolean optional;
    private final String key;
    
    private DozeField(String owner, boolean optional)
    {
        this.ownerPattern = Pattern.compile(owner);
        this.optional = optional;
        // The key is the constant's own name, so DOZEN.key() returns "DOZEN".
        key = this.name();
    }
    
    public String key()
    {
        return key;
    }
    
    public boolean ownerMatches(String owner)
    {
        // matches() needs the whole string to match, so owners such as "11" or "x1" fail.
        return ownerPattern.matcher(owner).matches();
    }

    
    public boolean optional() 
    {
        return optional;
    }
    
    public static enum DozeSFR implements PeripheralSFR<DozeField>
    {
        CLKDIV("1", DozeField.ROI, DozeField.DOZE, DozeField.DOZEN),;
        
        private final Pattern ownerPattern;
        private final Set<DozeField> fieldSet;
        private final String registerKey;
        
        private DozeSFR(String owner, DozeField... bits)
        {
            this.registerKey = name();
            this.ownerPattern = Pattern.compile(owner);
            // EnumSet.copyOf on an empty list throws IllegalArgumentException, so each register
            // constant must name at least one field.
            this.fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }
        
        @Override
        public Set<DozeField> fieldSet()
        {
            return fieldSet;
        }

        @Override
        public String key()
        {
            return registerKey;
        }
        
        @Override
        public boolean ownerMatches(String owner)
        {
            return ownerPattern.matcher(owner).matches();
        }
        
        @Override
        public void printMembers(String owner)
        {
            // Fields print only when the register itself matches. EnumSet iterates in declaration
            // order, giving ROI, DOZE, then DOZEN.
            if (ownerMatches(owner))
            {
                System.out.println("SFR: " + name());
                for (DozeField f : this.fieldSet())
                {
                    if (f.ownerMatches(owner))
                    {
                        System.out.println("Field: " + f.name());
                    }
                }
            }
        }
    }   
}
