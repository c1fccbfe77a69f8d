package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

//UARTField implements PeripheralField (ownerMatches, key, optional)
public enum UARTField implements PeripheralField {

    //        name        (owner pattern, optional flag)
    //the whole register
    WHOLE("", false),
    /**
     * The owner pattern is a full-match regex over the instance parameter, such as "1", "2E" or
     * "1A"; "[12][EA]?" accepts either unit with or without a suffix.
     */
    SYNC("[12][EA]?", false),
    SPEN("[12][EA]?", false),
    /**
     * "[12]E?" excludes the "A" variants, so these fields exist only on plain or "E" instances.
     */
    WUE("[12]E?", true), /*indicates optional field*/
    ABDEN("[12]E?", true), /*indicates optional field*/
    SENDB("[12]E?", true), /*indicates optional field*/
    TXEN("[12][EA]?", false),
    RCIDL("[12]E?", true),
    SREN("[12][EA]?", false),
    CREN("[12][EA]?", false),
    ADDEN("[12]E?", false),
    FERR("[12][EA]?", false),
    OERR("[12][EA]?", false),
    CSRC("[12][EA]?", false),
    RX9D("[12][EA]?", false),
    RX9("[12][EA]?", false),
    TX9D("[12][EA]?", false),
    TX9("[12][EA]?", false),
    /**
     * Optional fields may be absent from a device without failing initialization.
     */
    BRGH("[12][EA]?", true), /*indicates optional field*/
    BRG16("[12][EA]?", true), /*indicates optional field*/
    TRMT("[12][EA]?", false),
    //interrupt bits
    TXIF("[12][EA]?", false),
    TXIE("[12][EA]?", false),
    RCIF("[12][EA]?", false),
    RCIE("[12][EA]?", false),;
    //-------------------------------------------------------------------------
    private boolean optional;
    private Pattern ownerPattern;

    private UARTField(String Owner, boolean optional) {
        this.ownerPattern = Pattern.compile(Owner);
        this.optional = optional;

    }

    /*Tells us whether the Enum uses the pattern of that particular architecture*/
    public boolean ownerMatches(String Owner) {
        return ownerPattern.matcher(Owner).matches();

    }

    public String key() {
        return name();
    }

    public boolean optional() {
        return optional;
    }

    static public enum UARTSFR implements PeripheralSFR<UARTField> {

        RCSTA("[12][EA]?", SPEN, RX9, CREN, SREN, ADDEN, FERR, OERR, RX9D),
        TXSTA("[12][EA]?", CSRC, TX9, TXEN, SYNC, SENDB, BRGH, TRMT, TX9D),
        /**
         * Only plain and "E" instances have BAUDCON.
         */
        BAUDCON("[12][E]?", RCIDL, BRG16, WUE, ABDEN),
        TXREG("[12][EA]?", WHOLE),
        RXREG("[12][EA]?", WHOLE),
        SPBRG("[12][EA]?", WHOLE),
        /**
         * SPBRGH needs the "E" suffix; its presence is what selects the 16-bit path in
         * UARTWrapper.
         */
        SPBRGH("[12]E", WHOLE),
        PIR("[12][EA]?", TXIF, RCIF),
        PIE("[12][EA]?", TXIE, RCIE);
        //Enum for "owner" pattern
        private final Pattern ownerPattern;
        private final Set<UARTField> fieldSet;

        private UARTSFR(String ownerExpression, UARTField... bits) {
            this.ownerPattern = Pattern.compile(ownerExpression);
            // EnumSet.copyOf throws on an empty list, so every SFR must list at least one field.
            this.fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        //pass this into the "owner" Enum to see if there is a match
        public boolean ownerMatches(String checkMatch) {
            return ownerPattern.matcher(checkMatch).matches();
        }

        public Set<UARTField> fieldSet() {
            return fieldSet;
        }

        public void printMembers(String arg) {
            if (this.ownerMatches(arg)) {
                System.out.println("SFR: " + name());

                for (UARTField f : fieldSet()) {
                    if (f.ownerMatches(arg)) {
                        System.out.println("Field: " + f.name());
                    }
                }
            }
        }

        //this function is needed since we are implementing PeripheralSFR:
        public String key() {
            return name();
        }
    }
}
