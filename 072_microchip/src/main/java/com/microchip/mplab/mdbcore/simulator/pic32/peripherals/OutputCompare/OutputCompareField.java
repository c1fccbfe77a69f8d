/*
 * Describes output compare register fields and the registers that hold them. Each field has a name
 * pattern, an owner regex matching instance numbers 1 through 9, a bit width and an optional flag.
 * The nested OutputCompareSFR groups fields per register and compiles its owner regex once, so
 * ownerMatches can test an instance string. BLANK, with an empty name and width 0, is the only
 * field listed for OCxR and OCxRS.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.OutputCompare;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Output Compare Fields
 */
public enum OutputCompareField {
    BLANK("", "^(1|2|3|4|5|6|7|8|9)$", 0, false),
    ON("ON","^(1|2|3|4|5|6|7|8|9)$",1,true),
    FRZ("FRZ", "^(1|2|3|4|5|6|7|8|9)$",1,true),
    SIDL("SIDL", "^(1|2|3|4|5|6|7|8|9)$",1,true),
    OC32("OC32", "^(1|2|3|4|5|6|7|8|9)$",1,true),
    OCFLT("OCFLT","^(1|2|3|4|5|6|7|8|9)$",1,true),
    OCTSEL("OCTSEL","^(1|2|3|4|5|6|7|8|9)$",1,true),
    /**
     * Three bits hold the values 0 through 7, which covers mode numbers 1 to 7.
     */
    OCM("OCM", "^(1|2|3|4|5|6|7|8|9)$",3,true),    
    /**
     * The field name is itself a regex: OC[123456789]R matches OC1R through OC9R, and width 32
     * spans the whole register.
     */
    OCxR("OC[123456789]R", "^(1|2|3|4|5|6|7|8|9)$",32,true),
    OCxRS("OC[123456789]RS","^(1|2|3|4|5|6|7|8|9)$",32,true),
    OCxIE("OC[123456789]IE","^(1|2|3|4|5|6|7|8|9)$",1,true),
    OCxIF("OC[123456789]IF","^(1|2|3|4|5|6|7|8|9)$",1,true);
    
    
    /**
     * Output Compare SFRs grouped by peripheral / feature, each with the
     * bit fields it contains and the owner pattern it applies to.
     */
    public enum OutputCompareSFR {
        OCxCON("^(1|2|3|4|5|6|7|8|9)$",ON, FRZ, SIDL, OC32, OCFLT, OCTSEL,OCM),
        OCxR("^(1|2|3|4|5|6|7|8|9)$", OutputCompareField.BLANK),
        OCxRS("^(1|2|3|4|5|6|7|8|9)$", OutputCompareField.BLANK),
        IECx("^(1|2|3|4|5|6|7|8|9)$", OCxIE),
        IFSx("^(1|2|3|4|5|6|7|8|9)$", OCxIF);
        
        private final OutputCompareField[] bits;
        /**
         * Enum names are set before field initializers run, so each key equals its constant name,
         * for example "OCxCON".
         */
        private final String registerKey = this.name();
        private final String ownerExpression;
        private final Pattern ownerPattern;
        private final Set<OutputCompareField> fieldSet;
       
       
        OutputCompareSFR(String ownerExpression, OutputCompareField... bits) {
            this.ownerExpression = ownerExpression;
            this.ownerPattern = Pattern.compile(ownerExpression);
            // EnumSet.copyOf rejects an empty list, so every register constant must name at least
            // one field, which is why OCxR and OCxRS list BLANK.
            this.bits = Arrays.copyOf(bits, bits.length);
            this.fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        public String key(){
            return registerKey;
        }
        
        public Set<OutputCompareField> getFieldSet() {
            return fieldSet;
        }
       
        public OutputCompareField[] getBits() {
            return bits;
        }

        public String getOwnerExpression() {
            return ownerExpression;
        }

        public boolean ownerMatches(String checkMatch) {
            // matches() needs the whole input to fit, so "1" passes while "10" or "" fail.
            return ownerPattern.matcher(checkMatch).matches();
        }

    }
        
    private String field;
    private String owner;
    private String key;
    private int fieldWidth;
    private boolean optional;
           
    OutputCompareField(String field, String owner, int fieldWidth, boolean optional) {
        this.field = field;
        this.owner = owner;
        this.key = this.name();
        this.fieldWidth = fieldWidth;
        this.optional = optional;
    }
    
    public String field(){
        return this.field;
    }
    
    public String owner(){
        return this.owner;
    }

      
    public String key(){
        return this.key;
    }
    
    public int fieldWidth(){
        return this.fieldWidth;
    }
    
    public boolean optional(){
        return this.optional;
    }
}
