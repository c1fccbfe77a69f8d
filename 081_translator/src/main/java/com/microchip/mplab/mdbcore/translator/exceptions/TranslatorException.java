/*
 * Signals translator failures and carries an eTranslatorException code alongside the usual message
 * and cause. The code defaults to E_FAILED. It changes only when a constructor receives a code
 * explicitly, copies one from a wrapped TranslatorException, or maps one from an
 * MDBCommonDebugException by numeric value. Callers read it through getInternalErrValue.
 */
package com.microchip.mplab.mdbcore.translator.exceptions;

import com.microchip.mplab.mdbcore.common.debug.CommonErrorTypes;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;

import java.util.HashMap;

@SuppressWarnings("serial")
public class TranslatorException extends Exception {

    /**
     * Error codes, each bound to a numeric value; the first three are fixed here and the rest
     * reuse the values defined by CommonErrorTypes, so codes from the common debug layer can be
     * matched by number.
     */
    public static enum eTranslatorException {

        E_NO_ERROR(0),
        E_FAILED(1),
        E_INITIALIZATION_ERROR(2),
        E_OUTOFSCOPE(CommonErrorTypes.E_OUTOFSCOPE()),
        E_INVALID_STRUCTURE(CommonErrorTypes.E_INVALID_STRUCTURE()),
        E_NOT_FOUND(CommonErrorTypes.E_NOTFOUND()),
        E_BAD_CHECKSUM(CommonErrorTypes.MP_E_BADCHECKSUM()),
        E_INVALID_FILE_STRUCTURE(CommonErrorTypes.MP_E_INVALIDFILESTRUCTURE());
        /**
         * Reverse index from numeric value to constant, filled once when the enum class
         * initializes; if two constants share a value, put keeps the one declared later.
         */
        private static final HashMap<Long, eTranslatorException> hashmap = new HashMap<>();

        static {
            for (eTranslatorException elem : eTranslatorException.values()) {
                hashmap.put(elem.value(), elem);
            }
        }

        private eTranslatorException(long value) {
            this.m_value = value;
        }

        /**
         * Returns null rather than E_FAILED for a value with no constant, e.g. get(0) gives
         * E_NO_ERROR but an unmapped value gives null.
         */
        public static eTranslatorException get(long val) {
            return hashmap.get(val);
        }

        public long value() {
            return m_value;
        }
        private final long m_value;
    }
    private eTranslatorException InternalErr = eTranslatorException.E_FAILED;

    public TranslatorException.eTranslatorException getInternalErrValue() {
        return this.InternalErr;
    }
    public eTranslatorException eErrors;

    public TranslatorException() {
        super();
    }

    /**
     * Only a TranslatorException cause passes its code on; any other cause leaves the default
     * E_FAILED.
     */
    public TranslatorException(Throwable cause) {
        super(cause);
        if (cause instanceof TranslatorException) {
            this.InternalErr = ((TranslatorException) cause).InternalErr;
        }
    }

    public TranslatorException(String message, Throwable cause) {
        super(message, cause);
    }

    public TranslatorException(String message) {
        super(message);
    }

    public TranslatorException(String message, eTranslatorException InternalErr) {
        super(message);
        this.InternalErr = InternalErr;
    }

    public TranslatorException(String message, Throwable cause, eTranslatorException InternalErr) {
        super(message, cause);
        this.InternalErr = InternalErr;
    }

    public TranslatorException(String message, MDBCommonDebugException ex) {
        super(message, ex.getCause());
        // Matches the common debug code by its numeric value; an unmatched value falls back to
        // E_FAILED, so the code set here is never null.
        eTranslatorException Err = eTranslatorException.get(ex.getInternalErrValue().value());
        if (Err != null) {
            this.InternalErr = Err;
        } else {
            this.InternalErr = eTranslatorException.E_FAILED;
        }
    }
}
