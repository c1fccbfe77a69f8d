/*
 * Uses the same lookup scheme as the dual-control field table, for devices whose first control
 * register has one-bit ENFLT0 and OCFLT0 fields and whose second has no DCB field. Each field
 * carries a name regex, a module-number regex, a bit width and an optional flag. The nested
 * register enum lists the fields each register holds and checks module numbers against its own
 * pattern. Both tables are fixed when the enum loads.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This class will hold fields of SFRs of each OCx module for devices whose
 * SFR fields differ from OutputCompareDTField (single-bit ENFLT0/OCFLT0,
 * no DCB field).
 */
public enum OutputCompareDTField_LessField {

    BLANK("", "^(1|2|3|4|5|6|7|8|9)$", 0, false),
    OCSIDL("OCSIDL", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    OCTSEL("OCTSEL", "^(1|2|3|4|5|6|7|8|9)$", 3, true),
    /**
     * These two fields are one bit each, so OCxCON1 totals 1+3+1+1+1+3 = 10 bits instead of the 14
     * in the dual-control table.
     */
    ENFLT0("ENFLT0", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    OCFLT0("OCFLT0", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    TRIGMODE("TRIGMODE", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    OCM("OCM", "^(1|2|3|4|5|6|7|8|9)$", 3, true),
    FLTMD("FLTMD", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    FLTOUT("FLTOUT", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    FLTTRIEN("FLTTRIEN", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    OCINV("OCINV", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    /**
     * No DCB field sits between OCINV and OC32 in this table.
     */
    OC32("OC32", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    OCTRIG("OCTRIG", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    TRIGSTAT("TRIGSTAT", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    OCTRIS("OCTRIS", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    SYNCSEL("SYNCSEL", "^(1|2|3|4|5|6|7|8|9)$", 5, true),
    OCxRfield("OC[12345]R", "^(1|2|3|4|5|6|7|8|9)$", 16, true),
    OCxRSfield("OC[12345]RS", "^(1|2|3|4|5|6|7|8|9)$", 16, true),
    /**
     * This name pattern matches OC1TMR through OC5TMR, although owners go up to 9.
     */
    OCxTMRfield("OC[12345]TMR", "^(1|2|3|4|5|6|7|8|9)$", 16, true),
    /**
     * Interrupt-bit owners allow modules 1 to 8, while the IECx and IFSx registers below accept 9.
     */
    OCxIE("OC[12345]IE", "^(1|2|3|4|5|6|7|8)$", 1, true),
    OCxIF("OC[12345]IF", "^(1|2|3|4|5|6|7|8)$", 1, true);

    OutputCompareDTField_LessField(String field, String owner, int fieldWidth, boolean optional) {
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

    public enum OutputCompareDT_LessFieldSFR {

        OCxCON1("^(1|2|3|4|5|6|7|8|9)$",
                OCSIDL, OCTSEL, ENFLT0, OCFLT0, TRIGMODE, OCM),
        /**
         * OCxCON2 sums to 13 bits: eight one-bit fields plus the five-bit SYNCSEL.
         */
        OCxCON2("^(1|2|3|4|5|6|7|8|9)$",
                FLTMD, FLTOUT, FLTTRIEN, OCINV, OC32, OCTRIG, TRIGSTAT, OCTRIS, SYNCSEL),
        OCxR("^(1|2|3|4|5|6|7|8|9)$",
                BLANK),
        OCxRS("^(1|2|3|4|5|6|7|8|9)$",
                BLANK),
        OCxTMR("^(1|2|3|4|5|6|7|8|9)$",
                BLANK),
        IECx("^(1|2|3|4|5|6|7|8|9)$",
                OCxIE),
        IFSx("^(1|2|3|4|5|6|7|8|9)$",
                OCxIF);

        /**
         * Each register must pass at least one field, because EnumSet.copyOf rejects an empty list
         * and would break class initialization.
         */
        private OutputCompareDT_LessFieldSFR(String ownerExpression, OutputCompareDTField_LessField... bits) {
            this.ownerExpression = ownerExpression;
            this.ownerPattern = Pattern.compile(ownerExpression);
            this.bits = Arrays.copyOf(bits, bits.length);
            // fieldSet iterates in declaration order, while bits keeps the order the fields were
            // passed in. The two orders agree for every register listed here.
            this.fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        public String key() {
            return registerKey;
        }

        public Set<OutputCompareDTField_LessField> getFieldSet() {
            return fieldSet;
        }

        public OutputCompareDTField_LessField[] getBits() {
            return bits;
        }

        public String getOwnerExpression() {
            return ownerExpression;
        }

        /**
         * Whole-string match against the compiled owner pattern: "9" passes and "10" fails.
         */
        public boolean ownerMatches(String checkMatch) {
            return ownerPattern.matcher(checkMatch).matches();
        }
        private final OutputCompareDTField_LessField[] bits;
        private final String registerKey = this.name();
        private final String ownerExpression;
        private final Pattern ownerPattern;
        private final Set<OutputCompareDTField_LessField> fieldSet;
    }
}
