/*
 * Declares the core timer's interrupt SFRs for PeripheralSFRData. IEC holds TXIE and IFS holds
 * TXIF, and both are owned by "0". CoreTimer maps IFS and takes the TXIF mask from it for its
 * delayed interrupt.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.CoreTimer;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum CoreTimerSFRField implements PeripheralField {

    /**
     * WHOLE has an empty pattern, which matches only an empty argument, and neither SFR here lists
     * it.
     */
    WHOLE("", false),
    TXIF("0", false),
    TXIE("0", false);

    private CoreTimerSFRField(String owner, boolean optional) {
        this.owner = Pattern.compile(owner);
        this.optional = optional;
    }
    private final Pattern owner;
    private final boolean optional;

    public String key() {
        return this.name();
    }

    public boolean ownerMatches(String target) {
        return owner.matcher(target).matches();
    }

    public boolean optional() {
        return optional;
    }

    static public enum CoreTimerSFR implements PeripheralSFR<CoreTimerSFRField> {

        IEC("0", TXIE),
        IFS("0", TXIF),;

        /**
         * EnumSet.copyOf throws on an empty list, so each SFR must name at least one field.
         */
        private CoreTimerSFR(String ownerExp, CoreTimerSFRField... bits) {
            fields = EnumSet.copyOf(Arrays.asList(bits));
            owner = Pattern.compile(ownerExp);
        }
        private final Set<CoreTimerSFRField> fields;
        private final Pattern owner;

        public Set<CoreTimerSFRField> fieldSet() {
            return fields;
        }

        public String key() {
            return this.name();
        }

        public boolean ownerMatches(String target) {
            return owner.matcher(target).matches();
        }

        /**
         * Prints the SFR, then the fields whose own pattern also matches the argument, and prints
         * nothing if the SFR's pattern fails.
         */
        public void printMembers(String arg) {
            if (ownerMatches(arg)) {
                System.out.println("SFR: " + this.name());
                for (CoreTimerSFRField f : fieldSet()) {
                    if (f.ownerMatches(arg)) {
                        System.out.println("--- field: " + f.name());
                    }
                }
            }
        }
    }
}
