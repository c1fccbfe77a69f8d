/*
 * Describes the timer's internal registers (NMMR) and their fields, and decides by regex which
 * timer owner strings have each one. A consumer checks a register with `TimerNMMR.ownerMatches`,
 * reads its fields through `fieldSet`, and filters those fields with `TimerNMMRField.ownerMatches`
 * against the same owner, as `printMembers` does. The patterns are compiled once per constant when
 * the enum loads and are never changed after that.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralNMMR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum TimerNMMRField implements PeripheralField {
    WHOLE("", false);

    private Pattern ownerPattern;
    private boolean optional;

    @Override
    public String key() {
        return name();
    }
    
    @Override
    public boolean ownerMatches(String owner){
        return ownerPattern.matcher(owner).matches();
    }

    @Override
    public boolean optional() {
        return optional;
    }
    
    private TimerNMMRField(String owner, boolean optional){
        ownerPattern = Pattern.compile(owner);
        this.optional = optional;
    }
    
    public enum TimerNMMR implements PeripheralNMMR<TimerNMMRField> {

        /**
         * Matches a single 0, 1, 3, 5 or 7, with or without a trailing GC; for example "5" and
         * "5GC" match, "2" does not.
         */
        INTERNAL("[01357](GC)?", 
                TimerNMMRField.WHOLE), 
        /**
         * The trailing (GC)? applies to every alternative, so 0–8, 10 and 12 match with or without
         * GC; for example "12GC" matches, "11" does not.
         */
        PRESCALE("(([0-8])|(1[02]))(GC)?", 
                TimerNMMRField.WHOLE),;

        private final Pattern ownerPattern;
        private final Set<TimerNMMRField> fieldSet;

        private TimerNMMR(String ownerExpression, TimerNMMRField... bits){
            ownerPattern = Pattern.compile(ownerExpression);
            // EnumSet.copyOf on a collection throws IllegalArgumentException when the collection
            // is empty, so every constant must name at least one field.
            fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        @Override
        public String key() {
            return name();
        }

        @Override
        public boolean ownerMatches(String owner) {
            return ownerPattern.matcher(owner).matches();
        }

        @Override
        public Set<TimerNMMRField> fieldSet() {
            return fieldSet;
        }

        @Override
        public void printMembers(String owner) {
            // Nothing prints unless the register itself matches the owner; after that, each field
            // is checked again against the owner on its own.
            if (ownerMatches(owner)) {
                System.out.println("NMMR: " + name());
                for (TimerNMMRField f : fieldSet()) {
                    if (f.ownerMatches(owner)) {
                        System.out.println("Field: " + f.name());
                    }
                }
            }
        }
    }
}
