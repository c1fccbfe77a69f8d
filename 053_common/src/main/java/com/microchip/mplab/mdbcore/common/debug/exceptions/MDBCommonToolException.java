/*
 * Checked exception for debug tool failures, carrying one of eighteen eCommonToolExceptionErrors
 * codes, with FAILED as the default. The values run consecutively from 0 to 0x11 in declaration
 * order, so each constant's value equals its ordinal. The ordinal that
 * MDBCommonExceptionTrapLogger logs therefore matches value() for this enum. get maps a value back
 * through a map filled once at class load, and it returns null for anything outside 0 to 0x11.
 */
package com.microchip.mplab.mdbcore.common.debug.exceptions;

import java.util.HashMap;

// Common Tool Exception

public class MDBCommonToolException extends Exception {
	private static final long serialVersionUID = -3299236050109259388L;
	public static enum eCommonToolExceptionErrors {
    	/**
    	 * The trailing l makes each literal a long, matching the map's Long keys when value() is
    	 * boxed.
    	 */
    	NO_ERROR(0x00000000l),
    	FAILED(0x00000001l),
    	NO_TOOL_FOUND(0x00000002l),
    	BAD_CHECKSUM(0x00000003l),
    	INCOMPATIBLE_FIRMWARE(0x00000004l),
    	FAILED_PROGRAMING_DEBUG_EXEC(0x00000005l),
    	FAILED_PROGRAMING_PGM_EXEC(0x00000006l),
    	FAILED_BULK_ERASE(0x00000007l),
        SELF_TEST_FAILED(0x00000008l),
        NO_TOOL_COMMUNICATION(0x00000009l),
        TOOL_BUSY(0x0000000Al),
        INVALID_RESPONSE(0x0000000Bl),
        NO_DEVICE_ID(0x0000000Cl),
        WRONG_DEVICE_ID(0x0000000Dl),
        TARGET_NOT_IN_DEBUG_MODE(0x0000000El),
        WRONG_DAUGHTER_BOARD(0x0000000Fl),
        ERROR_CONNECTING_TO_TARGET_DEVICE(0x00000010l),
        INVALID_TARGET_VOLTAGE(0x00000011l), 
    	;
    	private static final HashMap<Long, eCommonToolExceptionErrors> hashmap = new HashMap<Long, eCommonToolExceptionErrors>();
    	
    	static {
    		for (eCommonToolExceptionErrors elem : eCommonToolExceptionErrors.values()) {
    			hashmap.put(elem.value(), elem);
    		}
    	}
    	private final long m_value;
        private eCommonToolExceptionErrors(long value) {
        	m_value = value;
        }
        public static eCommonToolExceptionErrors  get(long val) {
        	return hashmap.get(val);
        }
        public long value() {
        	return m_value;
        }
     }
    /**
     * Only the message-and-code constructor replaces this; the others keep FAILED.
     */
    private eCommonToolExceptionErrors InternalErr = eCommonToolExceptionErrors.FAILED;
    public eCommonToolExceptionErrors eErrors;

    public eCommonToolExceptionErrors getInternalErrValue() {
        return InternalErr;
    }

    public MDBCommonToolException() {
        super();
    }

    public MDBCommonToolException(Throwable cause) {
        super(cause);
    }

    public MDBCommonToolException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public MDBCommonToolException(String message) {
        super(message);
    }
    
    public MDBCommonToolException(String message,
            eCommonToolExceptionErrors InternalErr) {
        super(message);
        this.InternalErr = InternalErr;

    }

}
