/*
 * Declares the single NVMKEY register and its single WHOLE field for the interlock's data store,
 * so key writes are handled as one full-register value. Keys are the enum names and owner checks
 * accept any string.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.bootswap;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public enum NVMInterlockField implements PeripheralField {
    // All bits at all addresses are accessed via this id
    WHOLE(false);
    /**
     * WHOLE passes false, so the field is required in the device description.
     */
    private final boolean optional;

    private NVMInterlockField(boolean optional) {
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

    public enum NVMInterlockSFR implements PeripheralSFR<NVMInterlockField> {
        NVMKEY(WHOLE);

        /**
         * name() is already set by the Enum constructor before field initializers run, so
         * registerKey is "NVMKEY" here.
         */
        private final String registerKey = this.name();
        private final Set<NVMInterlockField> fieldSet;

        @SuppressWarnings("varargs")
        private NVMInterlockSFR(NVMInterlockField... bits) {
            // EnumSet.copyOf rejects an empty list, so every register constant must pass at least
            // one field.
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
        public Set<NVMInterlockField> fieldSet() {
            return this.fieldSet;
        }

        /**
         * Since both owner checks return true, any argument prints "SFR: NVMKEY" followed by
         * "Field: WHOLE".
         */
        @Override
        public void printMembers(String arg) {
            if (ownerMatches(arg)) {
                System.out.println("SFR: " + this.name());
                for (NVMInterlockField f : this.fieldSet()) {
                    if (f.ownerMatches(arg)) {
                        System.out.println("Field: " + f.name());
                    }
                }
            }
        }
    }
}
