/*
 * Describes the timer peripheral's bit fields and the registers that hold them. Each one carries a
 * regular expression naming the timer owners it applies to, such as "0", "12" or "3GC". TimerField
 * constants are the bits, and the nested TimerSFR groups them into registers. A caller runs
 * ownerMatches on a register and then on each of its fields to find what a given owner has;
 * printMembers does that same walk to standard output.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum TimerField implements PeripheralField {
    /**
     * WHOLE's empty pattern matches only the empty owner string, because a match must cover the
     * whole input.
     */
    WHOLE("", false),
    
    TMRXIE("(^[01234568]$)|(^1[02]$)|(^[1357]GC$)", false),
    TMRXIF("(^[01234568]$)|(^1[02]$)|(^[1357]GC$)", false),
    TMRXON("(^[01234568]$)|(^1[02]$)|(^[1357]GC$)", false),
    TX8BIT("[0]", false),
    TXCS("(^[0135]$)|(^[1357]GC$)", false),
    TXSE("[0]", false),
    PSA("[0]", false),
    RD16("(^[13]$)|(^[1357]GC$)", false),
    TXSYNC("(^[135]$)|(^[1357]GC$)", false),
    TXCKPS("(^[01234568]$)|(^1[02]$)|(^[1357]GC$)", false),
    TOUTPS("(^[2468]$)|(^1[02]$)", false),
    TXMOD("[5]", false),
    TXSEN("[5]", false),
    TMRXGE("[1357](GC)?", true),                                        //gate control bit
    TXGSS("[1357](GC)?", true),                                         //gate source selection
    TXGPOL("[1357](GC)?", false),                                       //gate polarity
    TXGTM("[1357](GC)?", false),                                        //toggle mode gate
    TXGSPM("[1357](GC)?", false),                                       //single-pulse mode
    TXGGO("[1357](GC)?", false),                                        //single-pulse acquisition status
    TXGVAL("[1357](GC)?", false),
    TMRXGIE("[1357](GC)?", false),
    TMRXGIF("[1357](GC)?", false),
    TXGSEL("[1357](GC)?", true);
    
    /**
     * Set from the constructor's second argument; it is true only for TMRXGE, TXGSS and TXGSEL.
     */
    private boolean optional;
    
    @Override
    public boolean optional() {
        return optional;
    }
    
    @Override
    public boolean ownerMatches(String owner) {
        // matches() needs the whole owner to fit, so TX8BIT's "[0]" accepts "0" but not "10", and
        // TMRXGE's "[1357](GC)?" accepts both "3" and "3GC".
        return ownerPattern.matcher(owner).matches();
    }
    
    public static enum TimerSFR implements PeripheralSFR<TimerField> {
        TMRXL("(^[01234568]$)|(^1[02]$)|(^[1357]GC$)", TimerField.WHOLE),
        TMRXH("[0135]|(^[1357]GC$)", TimerField.WHOLE),
        /**
         * Owner "0" finds its interrupt enable and flag here, while the PIE and PIR patterns below
         * leave out 0, so no owner matches both INTCON and PIE or PIR.
         */
        INTCON("[0]", TimerField.TMRXIE, TimerField.TMRXIF),
        PIE("(^[1234568]$)|(^1[02]$)|(^[1357]GC$)", TimerField.TMRXIE),
        PIR("(^[1234568]$)|(^1[02]$)|(^[1357]GC$)", TimerField.TMRXIF),
        PRL("(^[24568]$)|(^1[02]$)", TimerField.WHOLE),
        PRH("[5]", TimerField.WHOLE),
        
        TXCON("(^[01234568]$)|(^1[02]$)|(^[1357]GC$)", TimerField.RD16,
          TimerField.TMRXON, TimerField.TX8BIT, TimerField.TXSYNC, TimerField.TXCS,
          TimerField.TXSE, TimerField.PSA, TimerField.TXCKPS, TimerField.TOUTPS,
          TimerField.TXMOD, TimerField.TXSEN),
        TXGCON("[1357]GC", TimerField.TMRXGE, TimerField.TXGPOL, TimerField.TXGTM,
          TimerField.TXGSPM, TimerField.TXGGO, TimerField.TXGVAL, TimerField.TXGSS);
        
        private final Pattern ownerPattern;
        private final Set<TimerField> fieldSet;

        /**
         * EnumSet.copyOf throws IllegalArgumentException on an empty list, so each constant must
         * name at least one field; a field given twice becomes one entry.
         */
        private TimerSFR(String ownerExpression, TimerField... bits) {
            ownerPattern = Pattern.compile(ownerExpression);
            fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        @Override
        public String key() {
            return this.name();
        }

        @Override
        public boolean ownerMatches(String owner) {
            return ownerPattern.matcher(owner).matches();
        }

        @Override
        public Set<TimerField> fieldSet() {
            // Returns the set built in the constructor itself, not a copy.
            return fieldSet;
        }

        @Override
        public void printMembers(String arg) {
            // Prints nothing unless the register fits the owner, then one line for each field
            // whose own pattern also fits. Fields come out in TimerField declaration order, not
            // the order given: for TXCON with "1", TMRXON prints before RD16, and TX8BIT is
            // skipped because "[0]" rejects "1".
            if (ownerMatches(arg)) {
                System.out.println("SFR: " + name());
                for (TimerField f: fieldSet()) {
                    if(f.ownerMatches(arg)){
                        System.out.println("Field: " + f.name());
                    }
                }
            }
        }
    }

    private Pattern ownerPattern;

    private TimerField(String owner, boolean optional) {
        ownerPattern = Pattern.compile(owner);
        this.optional = optional;
    }
    
    @Override
    public String key() {
        return this.name();
    }
}
