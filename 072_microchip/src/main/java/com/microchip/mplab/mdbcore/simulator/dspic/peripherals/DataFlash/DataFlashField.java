/*
 * Lists the data flash register fields and the SFRs that hold them, so PeripheralSFRData can look
 * them up by key. DFCON groups the control fields, IFS holds the three interrupt flags, and DFKEY,
 * DFADDR and DFDATA are whole registers. Each field and register carries a compiled owner pattern
 * that decides whether it belongs to a given owner string. None of the fields is declared
 * optional.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DataFlash;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum DataFlashField implements PeripheralField  {
 
    WHOLE("", false),
    DFEN("0", false),
    DFRDY("0", false),
    DFIDL("0", false),
    DFST("0", false),
    DFWREN("0", false),
    DFERR("0", false),
    DFIPE("0", false),
    DFCMD("0", false),
    DFWRIF("0", false),
    DFRDIF("0", false),
    DFERRIF("0", false);
    
    
    private final boolean optional;
    private final Pattern ownerPattern;
    
    private DataFlashField(String ownerRegExp,boolean optional)
    {
        this.optional = optional;
        ownerPattern = Pattern.compile(ownerRegExp);
    }
    
    @Override
    public String key()
    {
        return this.name();
    }
    
    @Override
    public boolean ownerMatches(String owner)
    {
        // matches requires the whole owner string to fit the pattern, not just a part of it.
        return ownerPattern.matcher(owner).matches();
    }
    
    @Override
    public boolean optional()
    {
        return this.optional;
    }
    
    /**
     * Each constant names its fields, and its key is the constant's own name.
     */
    public enum DataFlashSFR implements PeripheralSFR<DataFlashField>
    {
        
        DFCON("0", 
                DFEN, DFRDY, DFIDL, DFST, DFWREN, DFERR, DFIPE, DFCMD),
        DFKEY("0", WHOLE),
        DFADDR("0", WHOLE),
        DFDATA("0", WHOLE),
        IFS("0", DFRDIF, DFWRIF, DFERRIF);
        
        private final String registerKey;
        private final Pattern ownerPattern;
        private final Set<DataFlashField> fieldSet;
        
        
        private DataFlashSFR(String ownerRegExp, DataFlashField... bits)
        {
            ownerPattern = Pattern.compile(ownerRegExp);
            registerKey = this.name();
            // EnumSet.copyOf on a collection needs at least one element, so each register must
            // list a field; WHOLE fills that role for plain registers.
            fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }
        
        @Override
        public Set<DataFlashField> fieldSet()
        {
            return fieldSet;
        }
        
        @Override
        public String key()
        {
            return registerKey;
        }
        
        @Override
        public boolean ownerMatches(String s)
        {
            return ownerPattern.matcher(s).matches();
        }
        
        /**
         * Prints the register name and then each of its fields whose own pattern also matches the
         * argument; nothing is printed when the register does not match.
         */
        @Override
        public void printMembers(String arg)
        {
            if(ownerMatches(arg))
            {
                System.out.println("SFR: " + name());
                
                for(DataFlashField f : fieldSet())
                {
                    if(f.ownerMatches(arg))
                    {
                        System.out.println("Field: " + f.name());
                    }
                }
            }
        }
        
    }
    
}
