/*
 * Declares the core timer's NMMRs and their bit fields for PeripheralNMMRData. Every register and
 * field carries a regex owner pattern that a peripheral argument must match in full before it
 * applies. COUNT and COMPARE each hold only WHOLE, and CAUSE holds TI and DC.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.CoreTimer;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralNMMR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum CoreTimerNMMRField implements PeripheralField {

    /**
     * The empty pattern matches only an empty argument, so for the argument "0" WHOLE is never
     * listed while TI and DC are. No field is optional.
     */
    WHOLE("", false),
    TI("0", false),
    DC("0", false);
    ;

    private CoreTimerNMMRField(String owner, boolean optional) {
        this.owner = Pattern.compile(owner);
        this.optional = optional;
    }
    private final Pattern owner;
    private final boolean optional;

    public String key() {
        return this.name();
    }

    /**
     * Uses matches(), so the whole target must fit the pattern and a partial match is not enough.
     */
    public boolean ownerMatches(String target) {
        return owner.matcher(target).matches();
    }

    public boolean optional() {
        return optional;
    }

    static public enum CoreTimerNMMR implements PeripheralNMMR<CoreTimerNMMRField> {

        COUNT("0", WHOLE),
        COMPARE("0", WHOLE),
        CAUSE("0", TI, DC),;

        private CoreTimerNMMR(String ownerExp, CoreTimerNMMRField... bits) {
            // EnumSet.copyOf rejects an empty list, so every register needs at least one field.
            fields = EnumSet.copyOf(Arrays.asList(bits));
            owner = Pattern.compile(ownerExp);
        }
        private final Set<CoreTimerNMMRField> fields;
        private final Pattern owner;

        public Set<CoreTimerNMMRField> fieldSet() {
            return fields;
        }

        public String key() {
            return this.name();
        }

        public boolean ownerMatches(String target) {
            return owner.matcher(target).matches();
        }

        /**
         * When the argument matches, prints the register name and then each field whose own
         * pattern also matches it.
         */
        public void printMembers(String arg) {
            if (ownerMatches(arg)) {
                System.out.println("NMMR: " + this.name());
                for (CoreTimerNMMRField f : fieldSet()) {
                    if (f.ownerMatches(arg)) {
                        System.out.println("--- field: " + f.name());
                    }
                }
            }
        }
    }
}
