/*
 * Defines the checked exception that the symbol view layer throws, carrying an error code from the
 * nested enum along with the usual message and cause. Each enum constant holds a numeric code, and
 * a static map gives the reverse lookup from code to constant. The exception starts with E_FAILED,
 * and only the two constructors that take an explicit code replace it.
 */
package com.microchip.mplab.mdbcore.symbolview.exceptions;

import com.microchip.mplab.mdbcore.common.debug.CommonErrorTypes;

import java.util.HashMap;

public class SymbolViewException extends java.lang.Exception {

    public enum eSymbolViewException {

        E_NO_ERROR(0x0),
        E_FAILED(0x1),

        /**
         * The expression contains invalid syntax
         */
        E_EXPRESSION_ERROR(0x2),

        /**
         * The symbol is out of scope.
         */
        E_OUTOFSCOPE(CommonErrorTypes.E_OUTOFSCOPE()),

        /**
         * This symbol represents type that is not supported
         */
        E_INVALID_STRUCTURE(CommonErrorTypes.E_INVALID_STRUCTURE()),
        E_NOT_FOUND(CommonErrorTypes.E_NOTFOUND());
        /**
         * Numeric error code; three constants use literal values, and the other three take theirs
         * from CommonErrorTypes.
         */
        private final long m_value;

        /**
         * Constructs an eSymbolViewException with a value.
         * @param value the numeric error code
         */
        eSymbolViewException(long value) {
            m_value = value;
        }

        /**
         * Reverse lookup table; if two constants share a code, put keeps the one declared later.
         */
        private static final HashMap<Long, eSymbolViewException> hashmap = new HashMap<Long, eSymbolViewException>();

        static {
            // Runs after every constant has been built, because enum constants are initialised
            // before the other static members, so values() is complete here.
            for (eSymbolViewException elem : eSymbolViewException.values()) {
                hashmap.put(elem.value(), elem);
            }
        }

        /**
         * Returns null for a code with no constant; for example get(0x2) yields
         * E_EXPRESSION_ERROR.
         */
        public static eSymbolViewException get(long val) {
            return hashmap.get(val);
        }

        /**
         * Access the value of this eSymbolViewException
         */
        public long value() {
            return m_value;
        }
    }
    /**
     * Default used by the constructors that take no error code, so getInternalErrValue reports a
     * generic failure.
     */
    private eSymbolViewException InternalErr = SymbolViewException.eSymbolViewException.E_FAILED;

    public SymbolViewException() {
        super();
    }

    public SymbolViewException(java.lang.Throwable Cause) {
        super(Cause);
    }
    //cause is wrapped inside Throwable
    public SymbolViewException(java.lang.String Message, java.lang.Throwable Cause) {
        super(Message, Cause);
    }

    public SymbolViewException(java.lang.String Message, SymbolViewException.eSymbolViewException error) {
        super(Message);
        InternalErr=error;
    }

    public SymbolViewException(java.lang.String Message, java.lang.Throwable Cause, SymbolViewException.eSymbolViewException error) {
        super(Message, Cause);
        InternalErr=error;
    }

    public SymbolViewException(java.lang.String Message) {
        super(Message);
    }

    public eSymbolViewException getInternalErrValue() {
        return InternalErr;
    }
}
