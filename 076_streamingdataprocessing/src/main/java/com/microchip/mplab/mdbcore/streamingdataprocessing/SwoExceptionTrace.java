/*
 * Describes an exception trace record as an exception number plus a Function. Function.get maps a
 * raw code from 0 to 3 onto its constant by linear search, and any other code, such as 7, falls
 * back to INVALID.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

public interface SwoExceptionTrace {
    public int number();

    public Function function();

    public enum Function {
        INVALID (0),
        ENTRY_TO_EXCEPTION(1),
        EXIT_FROM_EXCEPTION(2),
        RETURN_TO_EXCEPTION(3);

        private final int value;

        private Function(int value) { this.value = value; }

        private int value() { return value; }

        public static Function get(int value) {
            for (Function function : values()) {
                if (function.value() == value) {
                    return(function);
                }
            }
            
            return(INVALID);
        }
    };
}
