/*
 * Checked exception raised while processing a program file. Along with the usual message and
 * cause, it carries a numeric-coded reason from the nested enum. Constructors without an explicit
 * reason leave it at E_FAILED; one constructor takes the reason directly, and another derives it
 * from a parsing exception. An inner unchecked variant wraps a cause.
 */
package com.microchip.mplab.mdbcore.program.exceptions;

import com.microchip.mplab.mdbcore.common.debug.CommonErrorTypes;
import com.microchip.mplab.mdbcore.objectfileparsing.exception.ProgramFileParsingException;

import java.util.HashMap;

public class ProgramFileProcessingException extends Exception
{

	/**
	 * Some codes are fixed numbers and the rest come from CommonErrorTypes, so the full set of
	 * values is only known once the class initialises.
	 */
	static public enum ePFPException
	{
		E_NO_ERROR(0),
		E_FAILED(1),
		E_FILE_NOT_FOUND(2),
		E_FILE_IO_ERROR(3),
		E_FILE_UNRECOGNIZED_FORMAT(3),
		E_OUTOFSCOPE(CommonErrorTypes.E_OUTOFSCOPE()),
		E_INVALID_STRUCTURE(CommonErrorTypes.E_INVALID_STRUCTURE()),
		E_NOT_FOUND(CommonErrorTypes.E_NOTFOUND()),
		E_BAD_CHECKSUM(CommonErrorTypes.MP_E_BADCHECKSUM()),
		E_INVALID_FILE_STRUCTURE(CommonErrorTypes.MP_E_INVALIDFILESTRUCTURE()),
		E_MULTIPLE_PATHS_FOR_FILE_LINE(CommonErrorTypes.MP_E_MULTIPLE_PATHS_FOR_FILE_LINE()),
		E_ELF_FILE_MISSING_DEBUG_ARANGES_SECTION(CommonErrorTypes.E_ELF_FILE_MISSING_DEBUG_ARANGES_SECTION());

		private final long m_value;
		private static final HashMap<Long, ePFPException> hashmap = new HashMap<Long, ePFPException>();	
		/**
		 * This block runs after every constant has been constructed, and fills the reverse lookup
		 * from numeric code to constant.
		 */
		static
		{
			for (ePFPException elem : ePFPException.values())
				hashmap.put(elem.value(), elem);
		}

		private ePFPException(long value)
		{
			m_value = value;
		}

		/**
		 * Returns null for a code that no constant carries.
		 */
		public static ePFPException get(long val)
		{
			return hashmap.get(val);
		}

		public long value()
		{
			return m_value;
		}
	};
	
	private static final long serialVersionUID = -3299236050109259388L;
	private ePFPException internalErr = ePFPException.E_FAILED;

	public ePFPException getInternalErrValue()
	{
		return internalErr;
	}

	public ProgramFileProcessingException()
	{
	}

	public ProgramFileProcessingException(Throwable cause)
	{
		super(cause);
	}

	public ProgramFileProcessingException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ProgramFileProcessingException(String message)
	{
		super(message);
	}
	
	public ProgramFileProcessingException(String message, ePFPException InternalError)
	{
		super(message);
		internalErr = InternalError;
	}
	
	public ProgramFileProcessingException(String message, ProgramFileParsingException cause)
	{
		super(message, cause);
		// Only the three file-related parsing errors map to matching reasons; every other value
		// becomes E_FAILED.
		switch (cause.getInternalErrValue())
		{
			case E_FILE_NOT_FOUND:
				internalErr = ePFPException.E_FILE_NOT_FOUND;
				break;
			case E_FILE_IO_ERROR:
				internalErr = ePFPException.E_FILE_IO_ERROR;
				break;
			case E_FILE_UNRECOGNIZED_FORMAT:
				internalErr = ePFPException.E_FILE_UNRECOGNIZED_FORMAT;
				break;
			default:
				internalErr = ePFPException.E_FAILED;
				break;
		}
	}

	/**
	 * Because this is a non-static inner class, it can only be created through an existing
	 * ProgramFileProcessingException instance.
	 */
	public class ProgramFileProcessingRuntimeException extends RuntimeException
	{
		public ProgramFileProcessingRuntimeException(Throwable cause)
		{
			super(cause);
		}
	}	
}
