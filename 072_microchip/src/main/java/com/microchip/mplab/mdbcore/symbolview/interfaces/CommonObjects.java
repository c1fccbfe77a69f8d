package com.microchip.mplab.mdbcore.symbolview.interfaces;

import java.util.HashMap;

/**
 * Defines some common objects used through out the other interfaces for SymbolView
 *
 */
public final class CommonObjects {

    /**
     * Error categories that can be logged for a symbol.
     * This enum is used internally only.
     */
    public enum eErrorLogTypes
    {
        /**
         * Values start at 1; NoError is 3, not 0, so a zero from elsewhere maps to nothing.
         */
        OutOfScope(1), // the symbol is out of scope and therefore has no value
	NotRecognized(2), // the symbol is not found in the current db
	NoError(3), // no error just return a message
	Unknown(4), // we don't know anything about this error should probably display the message

	ExpressionError(5); // need this for expression errors

	/**
	 * Key for the lookup table built below.
	 */
	private final int value;
	eErrorLogTypes(int value) {
            this.value = value;
	}
	private static final HashMap<Integer, eErrorLogTypes> hashmap = new HashMap<Integer, eErrorLogTypes>();
        static{
            // Built once when the enum class loads; get() returns null for any value outside 1 to
            // 5.
            for (eErrorLogTypes elem : eErrorLogTypes.values()) {
		hashmap.put(elem.value(), elem);
            }
        }

        /**
         * Get the error from the value specifier
         * @param val    The integer value of the error you’re interested in
         * @return       The symbolview error enum’s look-up.
         */
        public static eErrorLogTypes get(int val) { return hashmap.get(val); }
        /**
         * Returns the value of the error
         * @return The value of the symbolview error
         */
	public int value() { return value; }
    }
}
