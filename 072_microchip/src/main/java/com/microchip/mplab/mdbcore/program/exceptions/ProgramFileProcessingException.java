package com.microchip.mplab.mdbcore.program.exceptions;

import com.microchip.mplab.mdbcore.common.debug.CommonErrorTypes;

import java.util.HashMap;

/**
 * Root class for all exceptions that happen during file processing.
 */
public class ProgramFileProcessingException extends Exception {

	private static final long serialVersionUID = -3299236050109259388L;
	/**
	 * Defaults to E_FAILED, so an exception built by any constructor except the one taking an
	 * ePFPException reports E_FAILED, never E_NO_ERROR.
	 */
	private ePFPException InternalErr = ePFPException.E_FAILED; 

	/** Defines extra exceptions thrown on file processing */
	public static enum ePFPException  {
		/** No error -- no exception */
		E_NO_ERROR                  (0L),
        /** Generic error */
        E_FAILED                    (1L),
        /** Symbol is out of scope */
        E_OUTOFSCOPE                (CommonErrorTypes.E_OUTOFSCOPE()),
        /** Symbol has invalid structure */
        E_INVALID_STRUCTURE         (CommonErrorTypes.E_INVALID_STRUCTURE()),
        /** Symbol not found */
        E_NOT_FOUND                 (CommonErrorTypes.E_NOTFOUND()),
        /** Checksum does not match */
        E_BAD_CHECKSUM              (CommonErrorTypes.MP_E_BADCHECKSUM()),
        
        /** file structure is invalid */
        E_INVALID_FILE_STRUCTURE    (CommonErrorTypes.MP_E_INVALIDFILESTRUCTURE()),
        /** There are multiple paths to same file */
        E_MULTIPLE_PATHS_FOR_FILE_LINE  (CommonErrorTypes.MP_E_MULTIPLE_PATHS_FOR_FILE_LINE()),
		;

        public static ePFPException get(long val) 
        {
                // Returns null for a code no constant carries; if two constants share a code, the
                // one declared later is returned.
                return hashmap.get(val);
        }

        private static final HashMap<Long, ePFPException> hashmap = new HashMap<Long, ePFPException>();

        /**
         * Must stay below the hashmap declaration: enum static initializers run in source order
         * after all constants exist, so this block placed above it would find the map still null.
         */
        static
        {
                for (ePFPException elem : ePFPException.values())
                {
                        hashmap.put(elem.value(), elem);
                }
        }


        ePFPException(long value) {m_value = value;}

        public long value() {return m_value;}

        private final long m_value;
    }

	/**
	 * Returns value of the internal exception
	 */
	public ePFPException getInternalErrValue() {
		return InternalErr;
	}
    
	public ProgramFileProcessingException() {}    
	public ProgramFileProcessingException(Throwable cause) {
		super(cause);
	}
	public ProgramFileProcessingException(String message, Throwable cause) {
		super(message, cause);
	}
	public ProgramFileProcessingException(String message) {
		super(message);
	}
	public ProgramFileProcessingException(String message, ePFPException InternalErr) {
		super(message);
		// A null argument is stored as is, and getInternalErrValue then returns null.
		this.InternalErr = InternalErr;
	}
}
