/*
 * Field table for Output Compare modules that have one OCxCON control register and no timer
 * register, covering modules 1 to 8. Each field has a name regex, an owner regex, a width and an
 * optional flag. The nested register enum groups the fields per register and tests module numbers
 * against its own pattern.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This class will hold fields of SFRs of each OCx module that has a single
 * OCxCON control register.
 */
public enum OutputCompareField {

    /**
     * Unlike in the dual-control tables, BLANK here is marked optional.
     */
    BLANK("", "^(1|2|3|4|5|6|7|8)$", 0, true),
    OCSIDL("OCSIDL", "^(1|2|3|4|5|6|7|8)$", 1, true),
    /**
     * Timer select: 0 picks Timer2, 1 picks Timer3.
     */
    OCTSEL("OCTSEL", "^(1|2|3|4|5|6|7|8)$", 1, true),
    /**
     * OCFLT[12345]? accepts the bare name OCFLT or OCFLT1 through OCFLT5, so one constant covers
     * both naming forms.
     */
    OCFLT("OCFLT[12345]?", "^(1|2|3|4|5|6|7|8)$", 1, true),
    OCM("OCM", "^(1|2|3|4|5|6|7|8)$", 3, true),
    OCxRfield("OC[12345]R", "^(1|2|3|4|5|6|7|8)$", 16, true),
    OCxRSfield("OC[12345]RS", "^(1|2|3|4|5|6|7|8)$", 16, true),
    OCxIE("OC[12345]IE", "^(1|2|3|4|5|6|7|8)$", 1, true),
    OCxIF("OC[12345]IF", "^(1|2|3|4|5|6|7|8)$", 1, true);

    OutputCompareField(String field, String owner, int fieldWidth, boolean optional) {
        this.field = field;
        this.owner = owner;
        this.key = name();
        this.fieldWidth = fieldWidth;
        this.optional = optional;
    }

    public String field() {
        return field;
    }

    public String owner() {
        return owner;
    }

    public String key() {
        return key;
    }

    public int fieldWidth() {
        return fieldWidth;
    }

    public boolean optional() {
        return optional;
    }
    private String field;
    private String owner;
    private String key;
    private int fieldWidth;
    private boolean optional;

    public enum OutputCompareSFR {

        /**
         * OCFLT is passed before OCTSEL, so getBits returns OCSIDL, OCFLT, OCTSEL, OCM.
         * getFieldSet iterates in declaration order instead: OCSIDL, OCTSEL, OCFLT, OCM. The
         * widths total 1+1+1+3 = 6 bits.
         */
        OCxCON("^(1|2|3|4|5|6|7|8)$",
                OCSIDL, OCFLT, OCTSEL, OCM),
        OCxR("^(1|2|3|4|5|6|7|8)$",
                BLANK),
        OCxRS("^(1|2|3|4|5|6|7|8)$",
                BLANK),
        IECx("^(1|2|3|4|5|6|7|8)$",
                OCxIE),
        IFSx("^(1|2|3|4|5|6|7|8)$",
                OCxIF);

        /**
         * At least one field is required, since EnumSet.copyOf throws on an empty list.
         */
        private OutputCompareSFR(String ownerExpression, OutputCompareField... bits) {
            this.ownerExpression = ownerExpression;
            this.ownerPattern = Pattern.compile(ownerExpression);
            this.bits = Arrays.copyOf(bits, bits.length);
            this.fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        public String key() {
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

        /**
         * Whole-string match against modules 1 to 8: "8" passes and "9" fails.
         */
        public boolean ownerMatches(String checkMatch) {
            return ownerPattern.matcher(checkMatch).matches();
        }
        private final OutputCompareField[] bits;
        private final String registerKey = this.name();
        private final String ownerExpression;
        private final Pattern ownerPattern;
        private final Set<OutputCompareField> fieldSet;
    }
}
