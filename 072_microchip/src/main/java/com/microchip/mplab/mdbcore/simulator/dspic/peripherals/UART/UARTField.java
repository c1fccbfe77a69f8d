/*
 * Describes the UART register fields and the registers that hold them, so that simulator code can
 * tell which fields and registers apply to a given owner string. Each UARTField constant carries
 * an owner regular expression and an optional flag. The nested UARTSFR enum groups those constants
 * into registers, each with its own owner expression. An owner string must fully match a
 * register's pattern and then each field's pattern before printMembers lists that field. The
 * patterns are compiled once, when each constant is built, and are only read afterwards.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.UART;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Each constant is built from an owner regular expression and an optional flag, and both are fixed
 * for the life of the constant.
 */
public enum UARTField implements PeripheralField {

    // stands for the whole register rather than a named bit
    WHOLE( 													"", 			false),
    /**
     * The owner expression "^(1|2)$" accepts exactly "1" or "2", so "12" or "3" fail to match; the
     * second argument becomes optional().
     */
    UARTEN(                                                 "^(1|2)$",		false),
    UFRZ(                                                   "^(1|2)$",               true),
    USIDL(                                                  "^(1|2)$",               false),
    RTSMD(                                                  "^(1|2)$",             true),
    WAKE(                                                   "^(1|2)$",               false),
    LPBACK(                                                 "^(1|2)$",               false),
    ABAUD(                                                  "^(1|2)$",               false),
    RXINV(                                                  "^(1|2)$",               true),
    PDSEL(                                                  "^(1|2)$",               false),
    STSEL(                                                  "^(1|2)$",               false),
    UTXISEL(                                                "^(1|2)$",               false),
    UTXBRK(                                                 "^(1|2)$",               false),
    UTXEN(                                                  "^(1|2)$",               false),
    UTXBF(                                                  "^(1|2)$",               false),
    URXISEL(                                                "^(1|2)$",               false),
    RIDLE(                                                  "^(1|2)$",               false),
    PERR(                                                   "^(1|2)$",               false),
    URXDA(                                                  "^(1|2)$",               false),
    RX9(                                                    "^(1|2)$",               false),
    SREN(                                                   "^(1|2)$",               false),
    CREN(                                                   "^(1|2)$",               false),
    ADDEN(                                                  "^(1|2)$",               false),
    FERR(                                                   "^(1|2)$",               false),
    OERR(                                                   "^(1|2)$",               false),
    RX9D(                                                   "^(1|2)$",               false),
    CSRC(                                                   "^(1|2)$",               false),
    UTX8(                                                   "^(1|2)$",               false),
    URX8(                                                   "^(1|2)$",               false),
    TX9(                                                    "^(1|2)$",               false),
    BRGH(                                                   "^(1|2)$",               true),
    TRMT(                                                   "^(1|2)$",               false),
    UEN(                                                    "^(1|2)$",               true),
    UXTXIF(                                                 "^(1|2)$",               false),
    UXTXIE(                                                 "^(1|2)$",               false),
    UXRXIF(                                                 "^(1|2)$",               false),
    UXRXIE(                                                 "^(1|2)$",               false),
    ;

    /**
     * The key is the constant's own name; for example, UARTEN gives "UARTEN".
     */
    private String key = name();
    private boolean optional;
    /**
     * Compiled in the constructor, so ownerMatches reuses the pattern and never compiles it again.
     */
    private Pattern ownerPattern;

    /**
     * A malformed owner expression would make Pattern.compile throw a PatternSyntaxException while
     * the enum initialises.
     */
    UARTField( String owner, boolean optional ) {
        this.optional = optional;
        ownerPattern = Pattern.compile( owner );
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
    public boolean ownerMatches( String checkMatch ) {
        // matches() requires the whole string to match, not just a prefix or substring.
        return ownerPattern.matcher( checkMatch ).matches();
    }

    /*
     * Registers of the UART, each with the set of fields it holds
     */
    static public enum UARTSFR implements PeripheralSFR<UARTField> {

        /*
         * Enum sfrName, owner expression, fields of that SFR
         */
        UXMODE("^(1|2)$", UARTEN, USIDL, RTSMD, UEN, WAKE, LPBACK, ABAUD, 
				RXINV, BRGH, PDSEL, STSEL ),
		/**
		 * The fields passed here are stored as an EnumSet, so the order they are written in is not
		 * kept.
		 */
		UXSTA( "^(1|2)$", UTXISEL, UTXBRK, UTXEN, UTXBF, 
				TRMT, URXISEL, ADDEN, RIDLE, PERR, FERR, OERR, URXDA ), 
		/**
		 * TXREG, RXREG and UXBRG expose only WHOLE, so the register is handled as one value with
		 * no named bits.
		 */
		TXREG( "^(1|2)$", WHOLE),
		RXREG( "^(1|2)$", WHOLE),
		UXBRG( "^(1|2)$", WHOLE), 
				IFS( "^(1|2)$", UXTXIF, UXRXIF ), 
				IEC( "^(1|2)$", UXTXIE, UXRXIE );
        private final String registerKey = name();
        private final Pattern ownerPattern;

        @Override
        public String key() {
            return registerKey;
        }
        // the fields of this register
        private final Set<UARTField> fieldSet;

        @Override
        public Set<UARTField> fieldSet() {
            return fieldSet;
        }

        // tells whether this register applies to the given owner
        @Override
        public boolean ownerMatches( final String checkMatch ) {
            return ownerPattern.matcher( checkMatch ).matches();
        }

        /**
         * EnumSet.copyOf on a plain list throws IllegalArgumentException if the list is empty, so
         * each register must name at least one field. Duplicate fields collapse into one entry,
         * and the set iterates in UARTField declaration order. For example, UXMODE yields UEN last
         * even though it is listed fourth.
         */
        private UARTSFR( String ownerExpression, UARTField... bits ) {

            ownerPattern = Pattern.compile( ownerExpression );

            List<UARTField> fieldBits = Arrays.asList( bits );
            fieldSet = EnumSet.copyOf( fieldBits );

        }

        /**
         * Prints the register name and the names of its fields that match
         * the given input, if the register itself matches it.
         */
        @Override
        public void printMembers( String input ) {

            // The register test comes first, and each field is then tested against the same input.
            // For example, TXREG with "1" prints only "SFR: TXREG", because WHOLE's empty pattern
            // matches only an empty input.
            if ( this.ownerMatches( input ) ) {
                System.out.println( "SFR: " + name() );
                for ( UARTField f : this.fieldSet() ) {
                    if ( f.ownerMatches( input ) ) {
                        System.out.println( "Field: " + f.name() );
                    }
                }
            }
        }
    }

}
