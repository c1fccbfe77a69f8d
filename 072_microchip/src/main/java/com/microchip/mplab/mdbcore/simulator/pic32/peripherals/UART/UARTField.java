/*
 * Describes the UART peripheral's bit fields and the registers that hold them, each tagged with a
 * regular expression of owner names; every entry except WHOLE accepts only the single digits "1"
 * to "6". UARTField constants are the bits, each with a key and an optional flag, and the nested
 * UARTSFR groups them into registers. Callers run ownerMatches on a register and then on its
 * fields, and printMembers performs that walk to standard output.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.UART;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum UARTField implements PeripheralField {

    WHOLE("", false),
    UARTEN("[123456]", false),
    UFRZ("[123456]", true),
    USIDL("[123456]", false), 
    IREN("[123456]", true), 
    RTSMD("[123456]", true), 
    ALTIO("[123456]", true), 
    WAKE("[123456]", false),
    LPBACK("[123456]", false),
    ABAUD("[123456]", false), 
    RXINV("[123456]", true), 
    PDSEL("[123456]", false), 
    STSEL("[123456]", false),
    UTXISEL("[123456]", false),
    UTXINV("[123456]", true), 
    UTXBRK("[123456]", false),
    UTXEN("[123456]", false), 
    UTXBF("[123456]", false),
    URXISEL("[123456]", false), 
    RIDLE("[123456]", false),
    PERR("[123456]", false),
    URXDA("[123456]", false),
    RX9("[123456]", false),
    SREN("[123456]", false),
    CREN("[123456]", false),
    ADDEN("[123456]", false),
    FERR("[123456]", false),
    OERR("[123456]", false),
    RX9D("[123456]", false),
    CSRC("[123456]", false),
    UTX8("[123456]", false),
    URX8("[123456]", false),
    TX9("[123456]", false),
    BRGH("[123456]", true),
    TRMT("[123456]", false),
    UEN("[123456]", true),
    UXTXIF("[123456]", false),
    UXTXIE("[123456]", false),
    UXRXIF("[123456]", false),
    UXRXIE("[123456]", false),
    URXEN("[123456]", false);
    
    
    private String field;
    private String owner;
    /**
     * Field initializers run after the Enum superclass constructor has stored the name, so name()
     * already returns the constant's name here.
     */
    private String key = name();
    /**
     * Set in the constructor; it is true for UFRZ, IREN, RTSMD, ALTIO, RXINV, UTXINV, BRGH and
     * UEN.
     */
    private boolean optional;
    
    public static enum UARTSFR implements PeripheralSFR<UARTField> {
        /**
         * EnumSet.copyOf needs at least one field for each register or it throws
         * IllegalArgumentException; each constant here passes one or more.
         */
        UXMODE("[123456]",  UARTField.UARTEN, UARTField.USIDL, UARTField.RTSMD, UARTField.UEN,
                            UARTField.WAKE,UARTField.LPBACK, UARTField.ABAUD, UARTField.RXINV,
                            UARTField.BRGH, UARTField.PDSEL, UARTField.STSEL),
        
        UXSTA("[123456]",   UARTField.UTXISEL, UARTField.URXEN, UARTField.UTXBRK, UARTField.UTXEN,
                            UARTField.UTXBF, UARTField.TRMT, UARTField.URXISEL, UARTField.ADDEN,
                            UARTField.RIDLE, UARTField.PERR, UARTField.FERR, UARTField.OERR,
                            UARTField.URXDA),
        
        /**
         * WHOLE's empty pattern matches only the empty owner, so printMembers on TXREG, RXREG or
         * UXBRG with an owner such as "1" prints the SFR line but no Field line.
         */
        TXREG("[123456]", UARTField.WHOLE), 
        RXREG("[123456]", UARTField.WHOLE),
        UXBRG("[123456]", UARTField.WHOLE),
        
        IFS("[123456]", UARTField.UXTXIF, UARTField.UXRXIF),
        IEC("[123456]", UARTField.UXTXIE, UARTField.UXRXIE);        
        
        /**
         * Prepending an empty string leaves the value equal to name().
         */
        private final String registerKey = "" + name();
        private final Pattern ownerPattern;
        private final Set<UARTField> fieldSet;

        private UARTSFR(String ownerExpression, UARTField... bits) {
            ownerPattern = Pattern.compile(ownerExpression);
            fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        @Override
        public String key() {
            return registerKey;
        }

        @Override
        public boolean ownerMatches(String checkMatch) {
            // The whole string must match, so "6" passes but "7", "10" and "" do not.
            return ownerPattern.matcher(checkMatch).matches();
        }

        @Override
        public Set<UARTField> fieldSet() {
            return fieldSet;
        }

        @Override
        public void printMembers(String arg) {
            if (ownerMatches(arg)) {
                System.out.println("SFR: " + name());
                // Fields print in UARTField declaration order rather than the listed order: for
                // UXMODE, UEN is listed fourth but printed last, after BRGH.
                for (UARTField f: fieldSet()) {
                    if(f.ownerMatches(arg)){
                        System.out.println("Field: " + f.name());
                    }
                }
            }
        }
    }
    
    private Pattern ownerPattern;
    
    private UARTField(String owner, boolean optional) {
        this.optional = optional;
        ownerPattern = Pattern.compile(owner);
    }
    
    @Override
    public String key() {
        return key;
    }
    
    @Override
    public boolean optional() {
        return optional;
    }
    
    @Override
    public boolean ownerMatches(String owner) {
        return ownerPattern.matcher(owner).matches();
    }
}
