/*
 * Describes each bit field of the dual-control Output Compare registers by a name regex, a
 * module-number regex, a bit width and an optional flag. The nested register enum then groups
 * these fields by register. A caller picks a register, checks a module number with ownerMatches,
 * and walks getBits or getFieldSet to get the field names to look up. Both tables are built once
 * when the enum loads.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This class will hold fields of SFRs of each OCx module (OCxCON1, OCxCON2,
 * OCxR, OCxRS, OCxTMR and the interrupt enable/flag bits).
 */
public enum OutputCompareDTField {

    /**
     * BLANK has width 0 and an empty name. It stands in for registers such as OCxR that carry no
     * subfields, and it is the only field marked not optional.
     */
    BLANK("", "^(1|2|3|4|5|6|7|8|9)$", 0, false),
    OCSIDL("OCSIDL", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    OCTSEL("OCTSEL", "^(1|2|3|4|5|6|7|8|9)$", 3, true),
    ENFLT("ENFLT", "^(1|2|3|4|5|6|7|8|9)$", 3, true),
    OCFLT("OCFLT", "^(1|2|3|4|5|6|7|8|9)$", 3, true),
    TRIGMODE("TRIGMODE", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    OCM("OCM", "^(1|2|3|4|5|6|7|8|9)$", 3, true),
    FLTMD("FLTMD", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    FLTOUT("FLTOUT", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    FLTTRIEN("FLTTRIEN", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    OCINV("OCINV", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    DCB("DCB", "^(1|2|3|4|5|6|7|8|9)$", 2, true),
    OC32("OC32", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    OCTRIG("OCTRIG", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    TRIGSTAT("TRIGSTAT", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    OCTRIS("OCTRIS", "^(1|2|3|4|5|6|7|8|9)$", 1, true),
    SYNCSEL("SYNCSEL", "^(1|2|3|4|5|6|7|8|9)$", 5, true),
    /**
     * The field name is a regex. OC[12345]R matches OC1R through OC5R only, while the owner
     * pattern accepts modules 1 to 9.
     */
    OCxRfield("OC[12345]R", "^(1|2|3|4|5|6|7|8|9)$", 16, true),
    OCxRSfield("OC[12345]RS", "^(1|2|3|4|5|6|7|8|9)$", 16, true),
    /**
     * The name pattern reads "TMR", so it matches the OCxTMR timer register names.
     */
    OCxTMRfield("OC[12345]TMR", "^(1|2|3|4|5|6|7|8|9)$", 16, true),
    /**
     * The owner patterns of the interrupt bits stop at 8, whereas the IECx and IFSx registers
     * accept 9.
     */
    OCxIE("OC[12345]IE", "^(1|2|3|4|5|6|7|8)$", 1, true),
    OCxIF("OC[12345]IF", "^(1|2|3|4|5|6|7|8)$", 1, true);

    OutputCompareDTField(String field, String owner, int fieldWidth, boolean optional) {
        this.field = field;
        this.owner = owner;
        // key is the constant's own name, so OCxRfield's key is "OCxRfield", not its name pattern.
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

    public enum OutputCompareDTSFR {

        /**
         * OCxCON1 widths sum to 1+3+3+3+1+3 = 14 bits. OCxCON2 sums to 15 bits. Both fit in 16.
         */
        OCxCON1("^(1|2|3|4|5|6|7|8|9)$",
                OCSIDL, OCTSEL, ENFLT, OCFLT, TRIGMODE, OCM),
        OCxCON2("^(1|2|3|4|5|6|7|8|9)$",
                FLTMD, FLTOUT, FLTTRIEN, OCINV, DCB, OC32, OCTRIG, TRIGSTAT, OCTRIS, SYNCSEL),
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
         * Every register must list at least one field: EnumSet.copyOf on an empty list throws
         * IllegalArgumentException, which would fail class initialization. The pattern is compiled
         * once here so that ownerMatches does not recompile it on each call.
         */
        private OutputCompareDTSFR(String ownerExpression, OutputCompareDTField... bits) {
            this.ownerExpression = ownerExpression;
            this.ownerPattern = Pattern.compile(ownerExpression);
            this.bits = Arrays.copyOf(bits, bits.length);
            this.fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        public String key() {
            return registerKey;
        }

        public Set<OutputCompareDTField> getFieldSet() {
            return fieldSet;
        }

        public OutputCompareDTField[] getBits() {
            return bits;
        }

        public String getOwnerExpression() {
            return ownerExpression;
        }

        /**
         * matches() requires the whole string to match, so "3" is accepted and "10" is rejected. A
         * null argument throws from matcher.
         */
        public boolean ownerMatches(String checkMatch) {
            return ownerPattern.matcher(checkMatch).matches();
        }
        private final OutputCompareDTField[] bits;
        /**
         * The register key is the constant's name, for example "OCxCON1".
         */
        private final String registerKey = this.name();
        private final String ownerExpression;
        private final Pattern ownerPattern;
        private final Set<OutputCompareDTField> fieldSet;
    }
}
