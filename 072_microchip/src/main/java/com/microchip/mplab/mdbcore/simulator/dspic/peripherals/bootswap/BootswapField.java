/*
 * Names the one register, NVMCON, that the boot-swap peripheral maps through its data store, and
 * the P2ACTIV and SFTSWP fields it masks and sets when a swap completes. Each constant's key is
 * its enum name, and owner checks accept any string, so every field always matches.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.bootswap;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public enum BootswapField implements PeripheralField {
    WHOLE(false),
    P2ACTIV(false),
    SFTSWP(false);

    /**
     * Marks whether the field may be absent from the device description; every constant here
     * passes false.
     */
    private final boolean optional;

    private BootswapField(boolean optional) {
        this.optional = optional;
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
    public boolean optional() {
        return optional;
    }
    
    public enum BootswapSFR implements PeripheralSFR<BootswapField> {
        /**
         * NVMCON lists only P2ACTIV and SFTSWP; WHOLE is not in its field set, so printMembers and
         * fieldSet never report it for this register.
         */
        NVMCON(P2ACTIV, SFTSWP);

        private final String registerKey = this.name();
        private final Set<BootswapField> fieldSet;

        @SuppressWarnings("varargs")
        private BootswapSFR(BootswapField... bits) {
            // EnumSet.copyOf throws IllegalArgumentException on an empty collection, so each
            // register constant must name at least one field.
            fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        @Override
        public String key() {
            return registerKey;
        }

        @Override
        public boolean ownerMatches(String checkMatch) {
            return true;
        }

        @Override
        public Set<BootswapField> fieldSet() {
            // The stored set itself is returned, so callers must not modify it.
            return this.fieldSet;
        }

        @Override
        public void printMembers(String arg) {
            if (ownerMatches(arg)) {
                System.out.println("SFR: " + this.name());
                for (BootswapField f : this.fieldSet()) {
                    if (f.ownerMatches(arg)) {
                        System.out.println("Field: " + f.name());
                    }
                }
            }
        }
    }
}
