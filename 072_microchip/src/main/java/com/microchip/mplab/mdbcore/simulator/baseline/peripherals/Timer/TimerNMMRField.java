/*
 * Describes the fields of a timer control register that is not memory-mapped, each with an owner
 * pattern and an optional flag. The nested TimerNMMR groups the four fields other than WHOLE into
 * the single TXCON register, which carries its own owner pattern.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralNMMR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum  TimerNMMRField implements PeripheralField {

    /**
     * Its empty pattern matches only the empty owner string.
     */
    WHOLE("", false),
    /**
     * Owner checks use full-string matching, so this pattern accepts exactly "0", "0A", "0I" and
     * "0AI".
     */
    TXCS("0A?I?", false),
    TXSE("0A?I?", false),
    PSA("0A?I?", false),
    TXPS("0A?I?", false);

    private final boolean optional;
    private final Pattern owner;

    @Override
    public boolean ownerMatches(String o) {
        return owner.matcher(o).matches();
    }

    @Override
    public boolean optional() {
        return optional;
    }

    private TimerNMMRField(String ownerExpression, boolean o) {
        owner = Pattern.compile(ownerExpression);
        optional = o;
    }

    @Override
    public String key() {
        return name();
    }

    public enum TimerNMMR implements  PeripheralNMMR<TimerNMMRField> {
        TXCON("0A?I?", TimerNMMRField.TXCS, TimerNMMRField.TXSE, TimerNMMRField.PSA, TimerNMMRField.TXPS);

        private final String registerKey;
        private final Pattern ownerPattern;
        private final Set<TimerNMMRField> fieldSet;



        private TimerNMMR (String ownerExpression, TimerNMMRField ...bits) {
            this.registerKey = name();
            ownerPattern = Pattern.compile(ownerExpression);
            // EnumSet.copyOf on a plain list throws when the list is empty, so each register
            // constant must name at least one field.
            fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

         @Override
        public String key() {
            return registerKey;
        }


        @Override
        public boolean ownerMatches(String checkMatch) {
           return ownerPattern.matcher(checkMatch).matches();

        }

        @Override
        public Set<TimerNMMRField> fieldSet() {
           return fieldSet;
        }

        @Override
        public void printMembers(String arg) {
        }
    }
}
