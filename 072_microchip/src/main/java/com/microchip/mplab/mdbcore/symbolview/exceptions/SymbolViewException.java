package com.microchip.mplab.mdbcore.symbolview.exceptions;

import com.microchip.mplab.mdbcore.common.debug.CommonErrorTypes;

import java.util.HashMap;

/**
 * This forms the base SymbolView exception thrown by any the dll methods 
 * 
 * 
 */
public class SymbolViewException extends Exception
{
    /**
     * Error codes for SymbolView failures; get() maps a numeric code back to its constant and
     * returns null for a code with no constant.
     */
    public enum eSymbolViewException{
        E_NO_ERROR(0),
        // we don't use the MCMD specific error codes right now, we just use unique internal representation
        // Unique codes...
        E_FAILED(0x1),
        E_EXPRESSION_ERROR(0x2),

        // Common Codes from MCMData Class, repeat here
        E_OUTOFSCOPE(CommonErrorTypes.E_OUTOFSCOPE()),
        E_INVALID_STRUCTURE(CommonErrorTypes.E_INVALID_STRUCTURE()),
        E_NOT_FOUND(CommonErrorTypes.E_NOTFOUND());

        /**
         * Fixed per constant at construction; the lookup table below is keyed on this value.
         */
        private final long m_value;

        eSymbolViewException(long value) { m_value = value; }
        /**
         * Filled once when the enum class loads; if two constants share a value, the later one in
         * declaration order replaces the earlier in the table.
         */
        private static final HashMap<Long, eSymbolViewException> hashmap = new HashMap<Long, eSymbolViewException>();
        static{
            for (eSymbolViewException elem : eSymbolViewException.values()) {
                hashmap.put(elem.value(), elem);
            }
        }
        /**
         * Returns null for any value not held by a constant, so callers must check before use.
         */
        public static eSymbolViewException get(long val) { return hashmap.get(val); }
        public long value() { return m_value;}
    }

    // hold the error value
    private eSymbolViewException InternalErr = eSymbolViewException.E_FAILED;
    // i think a good use is to be able to allow a plugin to attach something
    // when they throw the exception that they can query later
    private Object InternalData = null;
    
    /**
     * Leaves the error as E_FAILED and no message.
     */
    public SymbolViewException() {
    }

    /**
     * The error stays E_FAILED; only the cause is recorded.
     */
    public SymbolViewException(Throwable cause) {
        super(cause);
    }

    public SymbolViewException(java.lang.String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Sets the error code; the cause stays null.
     */
    public SymbolViewException(java.lang.String message,eSymbolViewException error)
    {
        super(message);
        this.InternalErr = error;
    }

    public SymbolViewException(java.lang.String message, Throwable cause,eSymbolViewException error)
    {
        super(message, cause);
        this.InternalErr = error;
    }

    // unique to Symbolview
    public SymbolViewException(String message, Throwable cause, eSymbolViewException error,Object InternalData)
    {
        // The attached data is kept as given and handed back by getInternalData().
        super(message, cause);
        this.InternalErr = error;
        this.InternalData = InternalData;
    }
    public SymbolViewException(java.lang.String message) {
        super(message);
    }
    /**
     * Returns E_FAILED unless a constructor taking an error code set another value; that value can
     * be null if null was passed.
     */
    public eSymbolViewException getInternalErrValue(){
        return InternalErr;
    }
    // unique to Symbolview
    public boolean hasInternalData(){
        // False both when no data was passed and when null was passed explicitly.
        return this.InternalData != null;
    }
    // unique to Symbolview
    public Object getInternalData() { return InternalData;}
}
