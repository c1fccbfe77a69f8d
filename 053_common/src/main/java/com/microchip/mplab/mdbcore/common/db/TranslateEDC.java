package com.microchip.mplab.mdbcore.common.db;

import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.Option;

import java.util.Locale;

import org.w3c.dom.Node;

/**
 * comment: this class provides EDC-related utilities
 *
 */
public class TranslateEDC {

    // enumerate most common EDC options at well known keys for the purpose of
    // typesafe enum translation to allow for language independent options.
    public enum FIELD_OPTION {
        /**
         * The uppercase name is compared against option names that have been uppercased, so "on",
         * "On" and "ON" all match this constant.
         */
        ON("ON"),
        OFF("OFF");
        private final String optName;

        FIELD_OPTION(String optName) {
            this.optName = optName;
        }

        public String optName() {
            return optName;
        }
    };

    /**
     * Falls back to 1 when the Bitfield has no option named ON in any letter case.
     */
    public static int getBitfieldOnValue(Bitfield bitfield) {
        Option option = TranslateEDC.getBitfieldOption(TranslateEDC.FIELD_OPTION.ON, bitfield);
        if (option != null) {
            return option.getValue().intValue();
        } else {
            return 1;
        }
    }

    /**
     * Get one of the options from the list of Bitfield options, looking for one
     * with matching optName (see enum FIELD_OPTION). If not found, return null.
     *
     * @param optName - the option name of interest.
     * @param bitfield - the Bitfield to look in
     * @return the EDC Option (or null)
     */
    public static com.microchip.crownking.edc.Option getBitfieldOption(FIELD_OPTION optName, Bitfield bitfield) {

        // Returns the first option whose name matches, so any later options with the same name are
        // never returned.
        for (com.microchip.crownking.edc.Option option : bitfield.getOptions()) {
            // A fixed locale keeps the case conversion, and therefore the match, independent of
            // the JVM default locale.
            String uv = option.getName().toUpperCase(Locale.ENGLISH);
            if (optName.optName().equals(uv))
                return option;
        }
        // Callers must handle null; getBitfieldOnValue substitutes 1 for it.
        return null;
    }

    /**
     * Get the value of the "ON" option from the list of Field options.
     *
     * @param f - the PIC Field to look in
     * @return int the raw (unmasked, unshifted) value of the ON option. 1 if
     * not found.
     */
    @Deprecated
    public static int getFieldOnValue(Field f) {
        // An absent ON option yields 1, the same fallback getBitfieldOnValue uses.
        Option o = getFieldOption(FIELD_OPTION.ON, f);
        int onValue = 1;
        if (o != null) {
            onValue = o.getValue().intValue();
        }
        return onValue;
    }

    /**
     * Get one of the options from the list of Field options, looking for one
     * with matching optName (see enum FIELD_OPTION). If not found, return null.
     *
     * @param opt - the option name of interest.
     * @param f - the PIC Field to look in
     * @return the EDC Option (or null)
     */
    @Deprecated
    public static Option getFieldOption(FIELD_OPTION opt, Field f) {

        for (Node n : f.getOptions()) {
            // Each DOM node is wrapped in a new Option on every call, so the result is not the
            // same object across calls.
            Option o = new Option(n);
            String uv = o.getName().toUpperCase(Locale.ENGLISH);
            if (opt.optName().equals(uv)) {
                return o;
            }
        }
        return null;
    }

}
