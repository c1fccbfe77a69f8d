/*
 * Checked exception for debugger core errors, carrying an eCommonDbgException code that defaults
 * to E_FAILED. Three constants have literal values 0 to 2, and the rest take their values from
 * CommonErrorTypes. The static block puts each constant into the lookup map in declaration order,
 * so if a later constant had the same value as an earlier one, get would return the later one.
 */
package com.microchip.mplab.mdbcore.common.debug.exceptions;

import com.microchip.mplab.mdbcore.common.debug.CommonErrorTypes;

import java.util.HashMap;

public class MDBCommonDebugException extends Exception {
	private static final long serialVersionUID = -3299236050109259388L;
	public static enum eCommonDbgException {
    	E_NO_ERROR((long) 0x00000000),
    	E_FAILED((long) 0x00000001),
    	E_NULL_MEM_PARAM((long) 0x00000002),
    	E_OUTOFSCOPE(CommonErrorTypes.E_OUTOFSCOPE()),
    	E_INVALID_STRUCTURE(CommonErrorTypes.E_INVALID_STRUCTURE()),
    	E_NOT_FOUND(CommonErrorTypes.E_NOTFOUND()),
        E_BAD_CHECKSUM(CommonErrorTypes.MP_E_BADCHECKSUM()),
        E_INVALID_FILE_STRUCTURE(CommonErrorTypes.MP_E_INVALIDFILESTRUCTURE()),
        E_MULTIPLE_PATHS_FOR_FILE_LINE(CommonErrorTypes.MP_E_MULTIPLE_PATHS_FOR_FILE_LINE()),
    	;
    	private static final HashMap<Long, eCommonDbgException> hashmap = new HashMap<Long, MDBCommonDebugException.eCommonDbgException>();
    	
    	static {
    		for (eCommonDbgException elem : eCommonDbgException.values()) {
    			hashmap.put(elem.value(), elem);
    		}
    	}
    	private final long m_value;
        private eCommonDbgException(long value) {
        	m_value = value;
        }
        public static eCommonDbgException  get(long val) {
        	return hashmap.get(val);
        }
        public long value() {
        	return m_value;
        }
     }
    /**
     * MDBCommonExceptionTrapLogger logs ordinal() of this constant, not value(). The two agree
     * only for the first three constants: E_NO_ERROR 0, E_FAILED 1 and E_NULL_MEM_PARAM 2.
     * E_OUTOFSCOPE logs 3 whatever CommonErrorTypes returns for it.
     */
    private eCommonDbgException InternalErr = eCommonDbgException.E_FAILED;
    public eCommonDbgException eErrors;

    public eCommonDbgException getInternalErrValue() {
        return InternalErr;
    }

    public MDBCommonDebugException() {
        super();
    }

    public MDBCommonDebugException(Throwable cause) {
        super(cause);
    }

    public MDBCommonDebugException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public MDBCommonDebugException(String message) {
        super(message);
    }
    
    public MDBCommonDebugException(String message,
            eCommonDbgException InternalErr) {
        // Only this constructor sets a code; the others keep E_FAILED.
        super(message);
        this.InternalErr = InternalErr;

    }
}
