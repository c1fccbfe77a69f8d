/*
 * Enums that map debugger setting values (numeric display formats, program memory partitions, a
 * slave partition ID default and reset operations) to and from their string, int or long codes.
 * Each enum fills a private static reverse map from its constants' codes in a static block. Its
 * get method looks a code up in that map and returns a designated fallback constant, never null,
 * when the code is absent.
 */
package com.microchip.mplab.mdbcore.common.debug;

import java.util.HashMap;

public class CommonEnumerations {
    public enum eNumericFormat {

        eFmtNone("none"),
        eFmtAscii("ascii"),
        eFmtHex("hexidecimal"),
        eFmtDec("decimal"),
        eFmtBin("binary"),
        eFmtOct("octal"),
        eFmtOEM("oem"),
        eFmtIEEE("ieee"),//32bit float
        eFmtDsPicInt("dspicint"),
        eFmtDsPicFrac("dspicfrac"),
        eFmtDsPicDouble("dspicdouble"),
        eFmtSingleBit("singlebit"),
        eFmtIQ("iq"),
        eFmtDouble("double"),
        eFmtIEEE24bit("ieee24bit"),//24bit float
        eFmtMCHP32bitFloat("mchp32bitFloat"),
        eFmtDefault("userselordefault"); // typesafe enum pattern

        /**
         * Must stay above the static block that fills it, since static initializers run in textual
         * order; the enum constants are built before either runs, so values() is complete there.
         */
        private static final HashMap<String, eNumericFormat> hashmap = new HashMap<>();

        static { // set up reverse map
            for (eNumericFormat elem : values()) {
                // Codes are unique, so each constant gets its own entry; a repeated code would
                // silently replace the earlier constant in the map.
                hashmap.put(elem.value(), elem);
            }
        }
        /*
         * Each format carries a string "value"; get() looks the value up in the
         * reverse map and falls back to eFmtDefault for unknown values.
         */

        private String value;

        eNumericFormat(String value) {
            this.value = value;
        }

        // getter method
        public static eNumericFormat get(String val) {
            // HashMap accepts a null key, so get(null) finds nothing and falls through to
            // eFmtDefault, as does any unknown string such as "hex"; get("userselordefault") also
            // yields eFmtDefault, but through the map.
            eNumericFormat temp = hashmap.get(val);
            if(temp == null) {
                return eFmtDefault;
            }
            return temp;
        }

        public String value() {
            return value;
        }

    }

    public enum eProgramMemoryPartition implements Comparable<eProgramMemoryPartition> {

        eDefaultPartition(0),
        ePartitionOne(1),
        ePartitionTwo(2),
        ePartitionThree(3),
        ePartitionFour(4),
        eAllPartitions(5); // typesafe enum pattern

        private static final HashMap<Integer, eProgramMemoryPartition> hashmap = new HashMap<>();

        static { // set up reverse map
            for (eProgramMemoryPartition elem : values()) {
                hashmap.put(elem.value(), elem);
            }
        }
        
        private final int m_value;

        eProgramMemoryPartition(int val) {
            m_value = val;
        }

        // getter method
        public static eProgramMemoryPartition get(int val) {
            eProgramMemoryPartition e = hashmap.get(val);
            // Only 0 to 5 are mapped: get(5) gives eAllPartitions, while get(-1) or get(6) fall
            // back to eDefaultPartition, the same constant that get(0) returns.
            return (e == null) ? eDefaultPartition : e;
        }
        public int value() {
            return m_value;
        }

    }
    public enum eProgramMemorySlavePartitionIDDefault implements Comparable<eProgramMemorySlavePartitionIDDefault> {

        eDefaultSlaveID(0x8000000000000000l);

        private static final HashMap<Long, eProgramMemorySlavePartitionIDDefault> hashmap = new HashMap<>();

        static { // set up reverse map
            for (eProgramMemorySlavePartitionIDDefault elem : values()) {
                hashmap.put(elem.value(), elem);
            }
        }
        
        private final long m_value;

        eProgramMemorySlavePartitionIDDefault(long val) {
            m_value = val;
        }

        // getter method
        public static eProgramMemorySlavePartitionIDDefault get(int val) {
            eProgramMemorySlavePartitionIDDefault e = hashmap.get(val);
            return (e == null) ? eDefaultSlaveID : e;
        }
        public long value() {
            return m_value;
        }

    }
        public enum coordinatedResetOperation {
		eNormalReset (0),
		eProgramAlwaysInitializeEntryAddressOnReset(1),
		eProgramOnceInitializeEntryAddressBypassReset(2);

            private static final HashMap<Integer, coordinatedResetOperation> hashmap;
            static {
                hashmap = new HashMap<>();
                for (coordinatedResetOperation elem : values()) {
                    hashmap.put(elem.value(), elem);
                }
            }

            private final int value;

            private coordinatedResetOperation(int type) {
                    value = type;
            }

            /**
             * Not static, so it is reached through any constant; for example eNormalReset.get(2)
             * returns eProgramOnceInitializeEntryAddressBypassReset, and eNormalReset.get(9) falls
             * back to eNormalReset.
             */
            public coordinatedResetOperation get(int type) {
                coordinatedResetOperation op = hashmap.get(type);
                return (op == null) ? eNormalReset : op;
            }
            public int value() {
                return value;
            }
	};
}
