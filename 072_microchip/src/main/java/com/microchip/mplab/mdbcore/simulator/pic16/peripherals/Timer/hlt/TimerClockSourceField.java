/*
 * Declares the fields and the single register that the timer clock source maps through its
 * peripheral data: the TXCLK register carries the TXCS field. Both enums match any owner string
 * and use their constant names as keys.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer.hlt;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public enum TimerClockSourceField implements PeripheralField {

    /**
     * WHOLE is not part of any register's field set here.
     */
    WHOLE(false),
    TXCS(false),
    ;

    @Override
    public boolean ownerMatches(String o) {
        return true;
    }

    private final boolean optional;

    @Override
    public boolean optional() {
        return optional;
    }

    private TimerClockSourceField(boolean optional) {
        this.optional = optional;
    }

    @Override
    public String key() {
        return this.name();
    }

    public enum TimerClockSourceSFR implements PeripheralSFR<TimerClockSourceField> {
        TXCLK(TXCS),
        ;
        private final Set<TimerClockSourceField> fieldSet;

        private TimerClockSourceSFR(TimerClockSourceField... bits) {
            // EnumSet.copyOf throws IllegalArgumentException when given an empty list, so each
            // register constant must name at least one field.
            fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        @Override
        public String key() {
            return this.name();
        }

        @Override
        public boolean ownerMatches(String o) {
            return true;
        }

        @Override
        public Set<TimerClockSourceField> fieldSet() {
            return fieldSet;
        }

        @Override
        public void printMembers(String arg) {
            // Prints the register name and then each field prefixed with a plus sign; because
            // every owner matches, the argument filters nothing.
            if (ownerMatches(arg)) {
                System.out.println(this.name());
                for (TimerClockSourceField f : fieldSet()) {
                    if (f.ownerMatches(arg)) {
                        System.out.println(" + " + f.name());
                    }
                }
            }
        }

    }
}
