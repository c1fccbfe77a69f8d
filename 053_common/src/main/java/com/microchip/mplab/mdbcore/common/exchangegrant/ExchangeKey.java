package com.microchip.mplab.mdbcore.common.exchangegrant;

import java.util.HashMap;
import java.util.Map;

/**
 * The ExchangeKey class is for Exchange (or transference) of permissions between interface and platform.
 */

public class ExchangeKey {
    /*
     * The ExchangeKey has a decode vector that has to be specially packaged
     */
    public int cDecodeA;
    public int cDecodeB;
    public Map<Integer, Integer> cKey;

    /**
     * Identifies the key scheme; each constant carries the integer used for it in exchanges.
     */
    public enum eGKScheme {
        GK_SCHEME_UNRECOGNIZED(-1),
        GK_SCHEME_GENERAL(0);
        private final int eValue;

        eGKScheme(int value) {
            this.eValue = value;
        }

        /**
         * lookup table from integer value to enumeration
         */
        private final static HashMap<Integer, eGKScheme> eMap = new HashMap<>();

        static {
            for (eGKScheme eStr : eGKScheme.values()) {
                eMap.put(eStr.getValue(), eStr);
            }
        }

        /**
         * summary method for getting the value assicated with this enumaration.
         * @return The integer value associated with this enumeration
         */
        public final int getValue() {
            return eValue;
        }

        /**
         * summary method lookup the enumeration type base on the integer value.
         * @param val the integer value to lookup in enumeration
         * @return The enumeration associated with this value
         */
        public static eGKScheme getEnum(int val) {
            eGKScheme eMe = GK_SCHEME_UNRECOGNIZED;
            if (eMap.containsKey(val)) {
                eMe = eMap.get(val);
            }
            return eMe;
        }
    }
}
