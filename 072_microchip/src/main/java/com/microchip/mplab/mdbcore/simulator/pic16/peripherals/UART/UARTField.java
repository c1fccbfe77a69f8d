package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Each constant carries an owner regex that decides which UART instance labels it applies to, plus
 * a flag saying whether a device may lack the bit.
 */
public enum UARTField implements PeripheralField {

    /**
     * WHOLE stands for the full register value; its empty pattern matches only an empty owner
     * string, so it never passes an owner check for labels like "1" or "2E".
     */
    WHOLE ("", false),

    /**
     * "[12]E?" matches exactly "1", "2", "1E" or "2E" because matches() must consume the whole
     * label.
     */
    SYNC    ("[12]E?",  false),
    SPEN    ("[12]E?",  false),
    WUE     ("[12]E?",  false),
    ABDEN   ("[12]E?",  false),

    /**
     * Optional fields may be absent on a device, so callers check availability before reading
     * them.
     */
    SENDB   ("[12]E?",  true),     // optional
    TXEN    ("[12]E?",  false),
    RCIDL   ("[12]E?",  false),
    CREN    ("[12]E?",  false),
    ADDEN   ("[12]E?",  true),     // optional
    FERR    ("[12]E?",  false),
    OERR    ("[12]E?",  false),
    RX9D    ("[12]E?",  false),

    RX9     ("[12]E?",  false),
    TX9D    ("[12]E?",  false),
    TX9     ("[12]E?",  false),
    BRGH    ("[12]E?",  false),
    BRG16   ("[12]E?",  true),    // optional

    TRMT    ("[12]E?",  false),
    TXIF    ("[12]E?",  false),
    TXIE    ("[12]E?",  false),
    RCIF    ("[12]E?",  false),
    RCIE    ("[12]E?",  false);

    public enum UARTSFR implements PeripheralSFR<UARTField> {
        /**
         * Each SFR lists the fields it holds; fieldSet keeps them in enum declaration order, not
         * the order written here.
         */
        RCSTA   ("[12]E?",  SPEN, RX9, CREN, ADDEN, FERR, OERR, RX9D),
        TXSTA   ("[12]E?",  TX9, TXEN, SYNC, SENDB, BRGH, TRMT, TX9D),
        /**
         * BAUDCON and SPBRGH use "[12]E" with no '?', so they match only enhanced owners such as
         * "1E" and never plain "1".
         */
        BAUDCON ("[12]E",   RCIDL, BRG16, WUE, ABDEN),
        /**
         * The data registers expose no named bits, only WHOLE.
         */
        TXREG   ("[12]E?",  WHOLE),
        RXREG   ("[12]E?",  WHOLE),
        SPBRG   ("[12]E?",  WHOLE),

        SPBRGH  ("[12]E",   WHOLE),

        // UART controls/displays interrupt conditions in PIR
        PIR     ("[12]E?",  TXIF, RCIF),
        // UART controls/displays interrupt conditions in PIE
        PIE     ("[12]E?",  TXIE, RCIE);

        /**
         * Creates an SFR type.
         * @param ownerExpression the owner address label expression
         * @param bits an array of UARTField fields
         */
        UARTSFR(String ownerExpression, UARTField... bits) {
            // The regex is compiled once per constant, so ownerMatches does no compilation per
            // call.
            ownerPattern = Pattern.compile(ownerExpression);
            // EnumSet.copyOf on a list throws IllegalArgumentException if the list is empty, so
            // every SFR must name at least one field.
            fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        /**
         * Gets SFR key.
         * For debug and diagnostic purposes. Keys reflect the names/labels of
         * the UARTSFR type.
         * @return the SFR key
         */
        public String key() {
            // Equals name(), because registerKey is initialized from name().
            return registerKey;
        }

        /**
         * Checks to see if an owner string matches the SFR's expression.
         * @param ownerExpression SFR label expression
         * @return true if expression matches the SFR
         */
        public boolean ownerMatches(String ownerExpression) {
            // Full-string match: "1E" does not match the pattern "[12]", and "12E" matches neither
            // pattern.
            return ownerPattern.matcher(ownerExpression).matches();
        }

        /**
         * Gets field object set.
         * Implementers refine the method to return the appropriate field set.
         * @return the list of fields in the SFR that are actually supported in
         * the device
         */
        public Set<UARTField> fieldSet() {
            return fieldSet;
        }

        /**
         * Prints members of this type and their relationships.
         * @param ownerExpression owner label used to select the matching SFRs and fields
         */
        public void printMembers(String ownerExpression) {
            // Iterates every SFR regardless of which constant this is called on, printing every
            // SFR name and listing fields only for SFRs whose pattern matches.
            for(UARTField.UARTSFR s: UARTSFR.values()) {
                System.out.println("" + ownerExpression + " " + "SFR: " + s);
                if (s.ownerMatches(ownerExpression)) {
                    for(UARTField f: s.fieldSet()) {
                        // A field prints only if both its SFR and the field itself accept the
                        // label, so WHOLE is never printed for a label such as "1".
                        if(f.ownerMatches(ownerExpression)) {
                            System.out.println("" + ownerExpression + " " + "Field: " + f);
                        }
                    }
                }
            }
        }
        /**
         * Initialized during construction, after name() is set, so it holds the constant name.
         */
        private final String registerKey = name();
        private final Pattern ownerPattern;
        private final Set<UARTField> fieldSet;
    }



    /**
     * The pattern is compiled when the enum class loads, so a malformed expression fails the class
     * initialization.
     */
    UARTField(String ownerExp, boolean optional) {
        owner = Pattern.compile(ownerExp);
        key = name();
        this.optional = optional;
    }

    /**
     * An absolute key used to identify the type.
     * For debug and diagnostic purposes. Keys reflect the names/labels of
     * the UARTField type.
     * @return the field key
     */
    public String key() {
        return key;
    }

    /**
     * Reports whether optional, or absolute.
     * @return  true if optional, false if is always available
     */
    public boolean optional(){
        return optional;
    }

    /**
     * Checks to see if an owner string matches the field's expression.
     * @param exp field label expression
     * @return true if expression matches the field
     */
    public boolean ownerMatches(String exp) {
        // Same full-match rule as UARTSFR.ownerMatches.
        return owner.matcher(exp).matches();
    }
    private Pattern owner;
    private String key;
    private boolean optional;
}
