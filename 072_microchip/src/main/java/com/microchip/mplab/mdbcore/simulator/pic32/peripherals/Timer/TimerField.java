/*
 * Describes the timer registers and their bit fields for the simulator, giving each constant a
 * regular expression for the timer instance numbers that own it. TimerField constants carry that
 * owner pattern, an optional flag and a key equal to the constant name. TimerSFR groups fields
 * into registers and keeps them both as an array in the order given and as an EnumSet.
 * printMembers uses the same owner string to filter first the register and then each of its
 * fields.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum TimerField implements PeripheralField{
    /**
     * WHOLE stands for the entire register; its empty pattern fully matches only an empty owner
     * string, so ownerMatches returns false for any timer number.
     */
    WHOLE         ("",           true),
    /**
     * The bracketed patterns are one-digit character classes: [2468] accepts only timers 2, 4, 6
     * and 8, [1-9] any timer from 1 to 9, and "1" only timer 1.
     */
    TMRYIF        ("[2468]",     false),         //IFS
    TMRXIF        ("[1-9]",      false),
    TMRXON        ("[1-9]",      false),         //TXCON
    TXCKPS        ("[1-9]",      false),
    TXOSCEN       ("[1-9]",      false),
    TXSYNC        ("1",          false),
    TCS           ("[1-9]",      true),
    TMRXIP        ("1",          false),
    CCP1IF        ("1",          false),
    TGATE         ("[1-9]",      false),         //TXCON
    TXSIDL        ("[1-9]",      false),
    T32           ("[2468]",     true);

    private String field;
    private String key;
    private Pattern ownerPattern;
    private boolean optional;

    TimerField(String owner, boolean optional)
    {
        this.ownerPattern = Pattern.compile(owner);
        this.key = name();
        this.optional = optional;
    }

    /**
     * Uses matches(), so the whole owner string must fit the pattern: "3" matches [1-9], but "13"
     * does not.
     */
    public boolean ownerMatches(String o)
    {
        return this.ownerPattern.matcher(o).matches();
    }
    public boolean optional()
    {
        return optional;
    }
    public String key()
    {
        return key;
    }

    public static enum TimerSFR implements PeripheralSFR<TimerField>
    {
        TMRX    ("[1-9]",               WHOLE),
        TMRY    ("[2468]",              WHOLE),
        TXCON    ("[1-9]",              TMRXON, TXSIDL, TGATE, TXCKPS, TXSYNC, TCS, T32),
        PRX     ("[1-9]",               WHOLE),
        PRY     ("[2468]",              WHOLE),
        IFS     ("[1-9]",               TMRXIF, TMRYIF);

        private final TimerField[] bits;
        private final String ownerExpression;
        private final String registerKey = name();
        private final Pattern ownerPattern;
        private final Set<TimerField> fieldSet;

        /**
         * EnumSet.copyOf throws IllegalArgumentException for an empty list, so each constant must
         * name at least one field; bits keeps the order given here, while fieldSet iterates in
         * TimerField declaration order.
         */
        private TimerSFR(String ownerExpression, TimerField... bits)
        {
            this.ownerExpression = ownerExpression;
            this.ownerPattern = Pattern.compile(ownerExpression);
            this.bits = Arrays.copyOf(bits, bits.length);
            this.fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        public String key()
        {
            return registerKey;
        }

        public TimerField[] getBits()
        {
            return bits;
        }

        public boolean ownerMatches(String checkMatch)
        {
            return this.ownerPattern.matcher(checkMatch).matches();
        }

        public Set<TimerField> fieldSet()
        {
            return fieldSet;
        }

        /**
         * Example: printMembers("2") on TXCON prints the register, then TMRXON, TXCKPS, TCS,
         * TGATE, TXSIDL and T32 in declaration order, and leaves out TXSYNC, whose pattern accepts
         * only 1.
         */
        public void printMembers(String arg)
        {
            if(ownerMatches(arg))
            {
                System.out.println("SFR: " + name());
                for (TimerField f : this.fieldSet())
                {
                    if (f.ownerMatches(arg))
                    {
                        System.out.println("Field: " + f.name());
                    }
                }
            }
        }

    }
}
