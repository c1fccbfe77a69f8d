/*
 * Exception that records a failure code and the id of the handler that reported it, with a message
 * looked up from the set/get failure table. Subclasses that need their own wording call the
 * protected three-argument constructor. They may use unknownError for codes they do not map.
 */
package com.microchip.mplab.comm.avr;

import org.openide.util.NbBundle;

public class Mk3ProtocolException extends Mk3Exception {

	// SETGET Handler Errors
	public static final int SETGET_FAILURE_OK = 0x00;
	public static final int SETGET_FAILURE_NOT_IMPLEMENTED = 0x10;
	public static final int SETGET_FAILURE_NOT_SUPPORTED = 0x11;
	public static final int SETGET_FAILURE_INVALID_CLOCK_SPEED = 0x20;
	public static final int SETGET_FAILURE_ILLEGAL_STATE = 0x21;
	public static final int SETGET_FAILURE_JTAGM_INIT_ERROR = 0x22;
	public static final int SETGET_FAILURE_INVALID_VALUE = 0x23;
	public static final int SETGET_FAILURE_HANDLER_ERROR = 0x30;
	public static final int SETGET_FAILURE_SERIAL_EEPROM_READ_ERROR = 0x40;
	public static final int SETGET_FAILURE_SERIAL_EEPROM_WRITE_ERROR = 0x41;

	/**
	 * Kept as an int so unsigned byte values above 0x7F stay positive.
	 */
	protected final int failureCode;
	protected final int handlerId;

	/**
	 * Codes defined above but without a key here, such as 0x00, 0x30, 0x40 and 0x41, reach the
	 * UNKNOWN message, with 0x30 filled in as 48.
	 */
	@NbBundle.Messages({ "# {0} - error code", "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_NOT_IMPLEMENTED=SETGET failed: not implemented ({0})",
		"# {0} - error code", "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_NOT_SUPPORTED=SETGET failed: not supported ({0})",
		"# {0} - error code", "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_INVALID_CLOCK_SPEED=SETGET failed: invalid clock speed ({0})",
		"# {0} - error code", "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_ILLEGAL_STATE=SETGET failed: illegal state ({0})",
		"# {0} - error code", "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_JTAGM_INIT_ERROR=SETGET failed: JTAG init error ({0})",
		"# {0} - error code", "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_INVALID_VALUE=SETGET failed: invalid value ({0})",
		"# {0} - error code", "EXC_Jtagice3SetGetFailureCodes_UNKNOWN=SETGET failed: Unknown Error ({0})" })
	protected static String statusToString(int error) {
		switch (error) {
			case SETGET_FAILURE_NOT_IMPLEMENTED:
				return Bundle.EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_NOT_IMPLEMENTED(error);
			case SETGET_FAILURE_NOT_SUPPORTED:
				return Bundle.EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_NOT_SUPPORTED(error);
			case SETGET_FAILURE_INVALID_CLOCK_SPEED:
				return Bundle.EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_INVALID_CLOCK_SPEED(error);
			case SETGET_FAILURE_ILLEGAL_STATE:
				return Bundle.EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_ILLEGAL_STATE(error);
			case SETGET_FAILURE_JTAGM_INIT_ERROR:
				return Bundle.EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_JTAGM_INIT_ERROR(error);
			case SETGET_FAILURE_INVALID_VALUE:
				return Bundle.EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_INVALID_VALUE(error);
			default:
				break;
		}
		return Bundle.EXC_Jtagice3SetGetFailureCodes_UNKNOWN(error);
	}

	/**
	 * The handler id defaults to 0x00 when the caller does not say which handler failed;
	 * Mk3Protocol.getException uses this form.
	 */
	public Mk3ProtocolException(int failureCode) {
		super(statusToString(failureCode));
		this.failureCode = failureCode;
		handlerId = 0x00;
	}

	/**
	 * Used by Mk3Protocol.assertTrailingStatus, which passes its own handler id while the message
	 * still comes from the set/get table.
	 */
	public Mk3ProtocolException(int failureCode, int handlerId) {
		super(statusToString(failureCode));
		this.failureCode = failureCode;
		this.handlerId = handlerId;
	}

	/**
	 * Protected, so only subclasses and the package can skip the set/get lookup and supply the
	 * message directly.
	 */
	protected Mk3ProtocolException(int failureCode, int handlerId, String message) {
		super(message);
		this.failureCode = failureCode;
		this.handlerId = handlerId;
	}

	@Override
	public int getFailureCode() {
		return failureCode;
	}

	@Override
	public int getHandlerId() {
		return handlerId;
	}

	@NbBundle.Messages({ "# {0} - error code", "# {1} - handler ID", "EXC_Mk3FailureCodes_UNKNOWN=Unknown Error ({0}, Handler 0x{1})" })
	static String unknownError(int error, int handler) {
		return Bundle.EXC_Mk3FailureCodes_UNKNOWN(error, handler);
	}

}
