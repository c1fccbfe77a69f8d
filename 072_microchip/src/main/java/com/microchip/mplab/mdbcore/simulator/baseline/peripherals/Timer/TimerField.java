package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Timer registers may believe their fields are needed by multiple
 * peripherals. Only one will actually effect the simulation and the
 * other peripherals really wish to the field to show "optional"
 * functionality is included or to show peripheral status (e.g., the
 * UART will write the RX interrupt bit). Certain fields will
 * therefore be defined as needed by multiple peripherals but marked
 * as optional for the peripherals that are not really intended to
 * implement them. If the register must have the field it is marked as
 * not optional and ownership is the best way to be sure the field is
 * acquired.
 */
public enum TimerField implements PeripheralField {

    /**
     * Indicates ownership for the entire register
     */
    WHOLE ("", false),

    //Field specific ownership
    CXTXCS ("0I?", false),
    /**
     * CXTXCS and CXOUT share one owner pattern: "0" with an optional "I", so both "0" and "0I"
     * match.
     */
    CXOUT ("0I?", false),
    /**
     * TXIF has no optional part, so only the exact owner string "0I" matches.
     */
    TXIF ("0I", false);


    private final Pattern owner;
    private final boolean optional;

    private TimerField(String ownerExp, boolean optional) {
        owner = Pattern.compile(ownerExp);
        this.optional = optional;
    }

    @Override
    public String key() {
        return name();
    }

    @Override
    public boolean ownerMatches(String o) {
        // matches() needs the whole string to fit, so an owner string with extra characters before
        // or after is refused.
        return owner.matcher(o).matches();
    }

    @Override
    public boolean optional() {
        return optional;
    }

    /*
     A nested class to help construct the organized SFR with fields
    */

    public enum TimerSFR implements PeripheralSFR<TimerField> {
        /**
         * TMRX accepts "0", "0A", "0I" and "0AI" as owner, and whole-register ownership is claimed
         * with WHOLE.
         */
        TMRX ("0A?I?", TimerField.WHOLE),
        CMCON ("0I?", TimerField.CXTXCS, TimerField.CXOUT),
        /**
         * INTCON carries only TXIF, with the strict "0I" owner like the field itself.
         */
        INTCON ("0I", TimerField.TXIF);

        private final String registerKey;
        private final Pattern ownerPattern;
        private final Set<TimerField> fieldSet;



        private TimerSFR (String ownerExpression, TimerField ...bits) {
            this.registerKey = name();
            ownerPattern = Pattern.compile(ownerExpression);
            // EnumSet.copyOf on a list throws when the list is empty, so every register constant
            // must name at least one field.
            fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

         @Override
        public String key() {
            return registerKey;
        }

        public Set<TimerField> getFieldSet() {
            return fieldSet;
        }

        @Override
        public boolean ownerMatches(String checkMatch) {
           return ownerPattern.matcher(checkMatch).matches();

        }

        @Override
        public Set<TimerField> fieldSet() {
           return fieldSet;
        }

        @Override
        public void printMembers(String arg) {
        }
    }
}
