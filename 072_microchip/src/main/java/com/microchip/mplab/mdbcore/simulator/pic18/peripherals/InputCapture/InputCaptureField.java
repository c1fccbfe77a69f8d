package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.InputCapture;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This enum contains the name linkages between field keys used in simulator
 * templates, SFR names and SFR bit field names.
 * <p>
 * Each field carries the pattern of peripheral numbers that own it, its width
 * in bits and whether it is optional on a device. The nested
 * {@link InputCaptureSFR} enum lists the SFRs and the fields each one holds.
 * </p>
 */
public enum InputCaptureField {

    /**
     * BLANK marks registers with no named fields; it is skipped when fields are mapped.
     */
    BLANK("", "", 0, false),
    /**
     * Every field is owned by peripheral numbers 1 to 3, so each one is mapped for every instance.
     */
    CAPxM("CAPXM", "(1|2|3)", 4, false),
    CAPxREN("CAPXREN", "(1|2|3)", 1, false),
    ICXIF("ICXIF", "(1|2|3)", 1, false),
    
;
    public enum InputCaptureSFR {


        /**
         * The constant names are used as the SFR keys in the simulator data, so renaming a
         * constant changes which register is looked up.
         */
        CAPxCON(   "(1|2|3)", CAPxM, CAPxREN),
        
        TMRXL( "(1|2|3)", BLANK), 
        TMRXH( "(1|2|3)", BLANK), 
        
        PIR( "(1|2|3)", ICXIF), 
        CAPxBUFL(  "(1|2|3)", BLANK), 
        CAPxBUFH(  "(1|2|3)", BLANK), 

        ;
        private final InputCaptureField[] bits;  // bit fields that are used by the register
        private final String registerKey;       // a key for the register's name
        private final String ownerExpression;
        private final Pattern ownerPattern;
        private final Set<InputCaptureField> fieldSet;

        /** Enum instance constructor; the register key is the constant's name.
         *
         * @param ownerExpression regular expression of the peripheral numbers owning the SFR
         * @param bits field enums that are present in the SFR
         */
        InputCaptureSFR(String ownerExpression, InputCaptureField... bits) {
            this.ownerExpression = ownerExpression;
            this.ownerPattern = Pattern.compile(ownerExpression);
            this.registerKey = name();
            this.bits = Arrays.copyOf(bits, bits.length);
            // Works only because every constant passes at least one field; EnumSet.copyOf rejects
            // an empty collection.
            this.fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        public String key() {
            return registerKey;
        }

        public String ownerExpression() {
            return ownerExpression;
        }
        
        public boolean ownerMatches(String owner) {
            // This is a full match, so an owner of "12" does not match "(1|2|3)".
            return ownerPattern.matcher(owner).matches();
        }
        
        public InputCaptureField[] bits() {
            return bits;
        } // returns array of bit field enum objects in this SFR

        public Set<InputCaptureField> fieldSet() {
            return fieldSet;
        }
    }

    private final String field;
    private final String owner;
    private final int width;
    private final boolean optional;
    private final Pattern ownerPattern;

    /** Enum instance constructor with the singleFieldKey, a string from the simulator data xml template
     * Other values are added for fast field format initialization and smart field parsing.
     *
     * @param field is the string name of the fields, with brackets removed
     * @param owner is the regular expression of the peripheral numbers owning the field
     * @param numBits is the number of bits in the field
     * @param optional is whether the field may be missing on a device
     */
    InputCaptureField(String field, String owner, int numBits, boolean optional) {
        this.field = field;
        this.owner = owner;
        this.width = numBits;
        this.optional = optional;
        this.ownerPattern = Pattern.compile(owner);
    }
 
    public String field() {
        return field;
    } 

    public boolean ownerMatches(String candidate) {
        return ownerPattern.matcher(candidate).matches();
    } // returns whether the field is owned by the given peripheral number

    public String owner() {
        return owner;
    } // returns the owner pattern of the field

    public int width() {
        return width;
    } // returns number of bits in the field

    public boolean optional() {
        return optional;
    } // returns if an optional device field
}
