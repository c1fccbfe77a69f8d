/*
 * Lists the UART register bit fields the simulator looks up by name and groups them into registers
 * through the nested UARTSFR enum, which TxUART passes to data.getFieldValue and setFieldValue.
 * Each field and register has a regex that ownerMatches tests: "[123456]" accepts exactly one
 * character from 1 to 6, and an optional flag. The key of each constant is its own enum name.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum UARTField implements PeripheralField {

    /**
     * Its empty pattern matches only the empty string; it stands for the whole value of
     * single-value registers such as TXREG.
     */
    WHOLE("", false),
    UARTEN("[123456]",false),
    UFRZ("[123456]",true),
    USIDL("[123456]",false),
    IREN("[123456]",true),
    RTSMD("[123456]",true),
    ALTIO("[123456]",true),
    WAKE("[123456]",false),
    LPBACK("[123456]",false),
    ABAUD("[123456]",false),
    RXINV("[123456]",true),
    PDSEL("[123456]",false),
    STSEL("[123456]",false),
    UTXISEL("[123456]",false),
    UTXINV("[123456]",true),
    UTXBRK("[123456]",false),
    UTXEN("[123456]",false),
    UTXBF("[123456]",false),
    URXISEL("[123456]",false),
    RIDLE("[123456]",false),
    PERR("[123456]",false),
    URXDA("[123456]",false),
    RX9("[123456]",false),
    SREN("[123456]",false),
    CREN("[123456]",false),
    ADDEN("[123456]",false),
    FERR("[123456]",false),
    OERR("[123456]",false),
    RX9D("[123456]",false),
    CSRC("[123456]",false),
    UTX8("[123456]",false),
    URX8("[123456]",false),
    TX9("[123456]",false),
    BRGH("[123456]",true),
    TRMT("[123456]",false),
    UEN("[123456]",true),
    UXTXIF("[123456]",false),
    UXTXIE("[123456]",false),
    UXRXIF("[123456]",false),
    UXRXIE("[123456]",false),
    URXEN("[123456]",true);    
    private String field;
    private String owner;
    /**
     * Captured from the constant name at construction, so key() always equals name().
     */
    private String key = this.name();
    private boolean optional;
    private Pattern ownerPattern;

    /**
     * Each register lists the fields it holds. For example, UXSTA contains TRMT, UTXBF and
     * UTXISEL, the bits TxUART reads and writes.
     */
    public enum UARTSFR implements PeripheralSFR<UARTField>{
        
        UXMODE("[123456]", 
                UARTEN, USIDL, UEN, WAKE, LPBACK, 
                ABAUD, RXINV, BRGH, PDSEL, STSEL),
        UXSTA("[123456]", 
                UTXISEL, URXEN, UTXBRK, UTXEN, UTXBF, 
                TRMT, URXISEL, ADDEN, RIDLE, PERR, 
                FERR, OERR, URXDA),
        TXREG("[123456]", WHOLE),
        RXREG("[123456]", WHOLE),
        UXBRG("[123456]", WHOLE),
        IFS("[123456]", UXTXIF, UXRXIF),
        IEC("[123456]", UXTXIE, UXRXIE);
        private final String registerKey = this.name();
        private final Pattern ownerPattern;
        private final Set<UARTField> fieldSet;

        private UARTSFR(String ownerExpression, UARTField... bits) {
                ownerPattern = Pattern.compile(ownerExpression);
                // EnumSet.copyOf on a plain list throws IllegalArgumentException when the list is
                // empty, so every register must name at least one field.
                fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        @Override
        public String key(){
            return registerKey;
        }

        @Override
        public boolean ownerMatches(String checkMatch){
            return ownerPattern.matcher(checkMatch).matches();
        }

        @Override
        public Set<UARTField> fieldSet(){
            return fieldSet;
        }

        /**
         * Prints the register name and then each of its fields whose own pattern also matches arg;
         * it prints nothing when the register's pattern does not match.
         */
        @Override
        public void printMembers(String arg) {
            if (this.ownerMatches(arg)) {
                System.out.println("SFR: " + this.name());
                for (UARTField f : this.fieldSet()) {
                    if (f.ownerMatches(arg)) {
                        System.out.println("Field: " + f.name());
                    }
                }
            }
        }
    }
    
        UARTField(String owner, boolean optional) {
            this.optional = optional;
            // The pattern is compiled once per constant and reused by every ownerMatches call.
            ownerPattern = Pattern.compile(owner);
        }
    
	@Override
	public String key(){
            return key;
	}

        @Override
        public boolean optional(){
            return optional;
        }

        @Override
        public boolean ownerMatches(String o){
            return ownerPattern.matcher(o).matches();
        }
}
