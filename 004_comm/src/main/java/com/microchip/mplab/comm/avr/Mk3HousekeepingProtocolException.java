/*
 * Defines the failure codes a housekeeping handler can report and turns a code into a localized
 * exception message. The static statusToString looks the code up in a switch over generated Bundle
 * accessors. Codes without an entry fall through to the shared unknownError formatter of
 * Mk3ProtocolException. The constructor computes that text first and passes it, with the raw code
 * and a fixed handler id of 0x01, to the message-taking superclass constructor. As a result,
 * getFailureCode and getHandlerId on the exception return that code and 0x01.
 */
package com.microchip.mplab.comm.avr;

import org.openide.util.NbBundle;

/**
 * Exception for failures from the housekeeping handler; its handler id is always 0x01, set in the
 * constructor rather than taken from the caller.
 */
public class Mk3HousekeepingProtocolException extends Mk3ProtocolException {

	// Housekeeping Handler

	public static final int HOUSEKEEPING_FAILED_OK = 0x00;
	/**
	 * Codes are compared as plain ints against the value passed in. When that value comes from a
	 * response byte masked with 0xFF, as Mk3Protocol does, it lies in 0 to 255, which covers every
	 * constant here.
	 */
	public static final int HOUSEKEEPING_FAILED_NOT_SUPPORTED = 0x10;
	public static final int HOUSEKEEPING_FAILED_INVALID_KEY = 0x11;
	public static final int HOUSEKEEPING_FAILED_INVALID_PARAMETER = 0x12;
	public static final int HOUSEKEEPING_FAILED_INVALID_PARAMETER_VALUE = 0x13;
	public static final int HOUSEKEEPING_FAILED_STATEMENT_TABLE_CONFIG = 0x20;
	public static final int HOUSEKEEPING_FAILED_STATEMENT_TABLE_WRITE = 0x21;
	public static final int HOUSEKEEPING_FAILED_STATEMENT_READ_ERROR = 0x22;
	public static final int HOUSEKEEPING_FAILED_JTAG_DETECT_NO_DEVICES = 0x30;
	public static final int HOUSEKEEPING_FAILED_JTAG_DETECT_TOO_MANY_DEVICES = 0x31;
	public static final int HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_INIT_ERROR = 0x32;
	public static final int HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_ERROR = 0x33;
	public static final int HOUSEKEEPING_FAILED_NO_TARGET_POWER = 0x38;
	public static final int HOUSEKEEPING_FAILED_OSCCAL_INVALID_MODE = 0x40;
	public static final int HOUSEKEEPING_FAILED_OSCCAL_INVALID_PHYSICAL = 0x41;
	public static final int HOUSEKEEPING_FAILED_OSCCAL_FW_ERROR = 0x42;
	public static final int HOUSEKEEPING_FAILED_OSCCAL_FAILED = 0x43;
	/**
	 * From here on no constant has a case in statusToString, so a code such as 0x50 (80) is
	 * reported through unknownError as an unknown error rather than with its own text.
	 */
	public static final int HOUSEKEEPING_FAILED_REVID_MISMATCH = 0x50;
	public static final int HOUSEKEEPING_FAILED_SECURITY_BIT_NOT_SET = 0x51;
	public static final int HOUSEKEEPING_FAILED_BOOT_PROT_NOT_SET = 0x52;
	public static final int HOUSEKEEPING_FAILED_BAD_HOST = 0x53;
	public static final int HOUSEKEEPING_FAILED_BAD_JTAGM = 0x54;
	public static final int HOUSEKEEPING_FAILED_NO_EXT_VOLTAGE = 0x55;
	public static final int HOUSEKEEPING_FAILED_INACCURATE_EXT_VOLTAGE = 0x56;
	public static final int HOUSEKEEPING_FAILED_BAD_AT88_MNFRID = 0x57;
	public static final int HOUSEKEEPING_FAILED_BAD_AT88_STATUS = 0x58;
	public static final int HOUSEKEEPING_FAILED_AT88_MAC_ERROR = 0x59;
	public static final int HOUSEKEEPING_FAILED_BAD_AT88_MAC = 0x5A;
	public static final int HOUSEKEEPING_FAILED_PINTEST = 0x5B;
	public static final int HOUSEKEEPING_FAILED_PULLUPS = 0x5C;
	public static final int HOUSEKEEPING_FAILED_NODES = 0x5D;
	public static final int HOUSEKEEPING_FAILED_AT88_FIXTURE_ERROR = 0x5E;
	public static final int HOUSEKEEPING_FAILED_AT88_FIXTURE_MISMATCH = 0x5F;
	public static final int HOUSEKEEPING_FAILED_SIZED_ACCESS_MISMATCH = 0x60;
	public static final int HOUSEKEEPING_FAILED_AWM_ERROR = 0x61;
	public static final int HOUSEKEEPING_FAILED_AWM_CHECK_ERROR = 0x62;
	public static final int HOUSEKEEPING_FAILED_AWM_ID_ERROR = 0x63;
	public static final int HOUSEKEEPING_FAILED_LOOPBACK_SPEED = 0x64;
	public static final int HOUSEKEEPING_FAILED_INVALID_STATE = 0x65;
	public static final int HOUSEKEEPING_FAILED_DW_PHY_ERROR = 0x66;
	public static final int HOUSEKEEPING_FAILED_LINE_BUSY = 0x67;
	public static final int HOUSEKEEPING_FAILED_DENIED = 0x68;
	public static final int HOUSEKEEPING_FAILED_EDBG_PATTERN_ERROR = 0x80;
	public static final int HOUSEKEEPING_FAILED_EDBG_ID_LINE_ERROR = 0x81;
	/**
	 * The AT_SPEED codes run consecutively from 0x90 to 0x9B; like every code above 0x43 they
	 * share the unknown-error message.
	 */
	public static final int HOUSEKEEPING_FAILED_AT_SPEED_15k = 0x90;
	public static final int HOUSEKEEPING_FAILED_AT_SPEED_31K = 0x91;
	public static final int HOUSEKEEPING_FAILED_AT_SPEED_62K = 0x92;
	public static final int HOUSEKEEPING_FAILED_AT_SPEED_125K = 0x93;
	public static final int HOUSEKEEPING_FAILED_AT_SPEED_250K = 0x94;
	public static final int HOUSEKEEPING_FAILED_AT_SPEED_500K = 0x95;
	public static final int HOUSEKEEPING_FAILED_AT_SPEED_1M = 0x96;
	public static final int HOUSEKEEPING_FAILED_AT_SPEED_2M = 0x97;
	public static final int HOUSEKEEPING_FAILED_AT_SPEED_4M = 0x98;
	public static final int HOUSEKEEPING_FAILED_AT_SPEED_8M = 0x99;
	public static final int HOUSEKEEPING_FAILED_AT_SPEED_16M = 0x9A;
	public static final int HOUSEKEEPING_FAILED_AT_SPEED_JEEZ = 0x9B;
	public static final int HOUSEKEEPING_FAILED_SDRAM_LOCATION = 0xA0;
	public static final int HOUSEKEEPING_FAILED_SDRAM_ADDRESS_LINE = 0xA1;
	public static final int HOUSEKEEPING_FAILED_SDRAM_DATA_LINE = 0xA2;
	public static final int HOUSEKEEPING_FAILED_COPROCESSOR_ERROR = 0xA3;
	/**
	 * 0xFF is the largest value an unsigned response byte can hold; it equals
	 * Mk3Protocol.FAILURE_UNKNOWN numerically but has no message of its own here.
	 */
	public static final int HOUSEKEEPING_FAILED_LOOPBACK_VTREF = 0xFF;

	/**
	 * Each key in this annotation becomes a static method of the package's generated Bundle class,
	 * taking the code as argument {0}; the "# {0} - error code" entries only document that
	 * argument for translators. A key added here is only used once a matching case below calls it.
	 */
	@NbBundle.Messages({ "# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OK=Housekeeping failed OK ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_NOT_SUPPORTED=Housekeeping failed: not supported ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_KEY=Housekeeping failed: invalid key ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_PARAMETER=Housekeeping failed: invalid parameter ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_PARAMETER_VALUE=Housekeeping failed: invalid parameter value ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_TABLE_CONFIG=Housekeeping failed: statement table configuration ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_TABLE_WRITE=Housekeeping failed: statement table write ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_READ_ERROR=Housekeeping failed: statement read error ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_NO_DEVICES=Housekeeping failed: no JTAG devices found ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_TOO_MANY_DEVICES=Housekeeping failed: too many JTAG devices found ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_INIT_ERROR=Housekeeping failed: JTAG initialization error ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_ERROR=Housekeeping failed: JTAG error ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_NO_TARGET_POWER=Housekeeping failed: no target power ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_INVALID_MODE=Housekeeping failed: invalid OSCCAL mode ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_INVALID_PHYSICAL=Housekeeping failed: invalid OSCCAL physical ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_FW_ERROR=Housekeeping failed: OSCCAL firmware error ({0})",
		"# {0} - error code", "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_FAILED=Housekeeping failed: OSCCAL failed ({0})" })
	public static String statusToString(int error) {
		// Maps the seventeen codes from 0x00 to 0x43 that have bundle keys. The argument is passed
		// through unchanged, so 0x11 yields the invalid-key text with 17 filled in as {0}.
		switch (error) {
			// Code 0x00 also gets a message, so an exception built with it still carries readable
			// text.
			case HOUSEKEEPING_FAILED_OK:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OK(error);
			case HOUSEKEEPING_FAILED_NOT_SUPPORTED:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_NOT_SUPPORTED(error);
			case HOUSEKEEPING_FAILED_INVALID_KEY:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_KEY(error);
			case HOUSEKEEPING_FAILED_INVALID_PARAMETER:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_PARAMETER(error);
			case HOUSEKEEPING_FAILED_INVALID_PARAMETER_VALUE:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_PARAMETER_VALUE(error);
			case HOUSEKEEPING_FAILED_STATEMENT_TABLE_CONFIG:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_TABLE_CONFIG(error);
			case HOUSEKEEPING_FAILED_STATEMENT_TABLE_WRITE:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_TABLE_WRITE(error);
			case HOUSEKEEPING_FAILED_STATEMENT_READ_ERROR:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_READ_ERROR(error);
			case HOUSEKEEPING_FAILED_JTAG_DETECT_NO_DEVICES:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_NO_DEVICES(error);
			case HOUSEKEEPING_FAILED_JTAG_DETECT_TOO_MANY_DEVICES:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_TOO_MANY_DEVICES(error);
			case HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_INIT_ERROR:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_INIT_ERROR(error);
			case HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_ERROR:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_ERROR(error);
			case HOUSEKEEPING_FAILED_NO_TARGET_POWER:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_NO_TARGET_POWER(error);
			case HOUSEKEEPING_FAILED_OSCCAL_INVALID_MODE:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_INVALID_MODE(error);
			case HOUSEKEEPING_FAILED_OSCCAL_INVALID_PHYSICAL:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_INVALID_PHYSICAL(error);
			case HOUSEKEEPING_FAILED_OSCCAL_FW_ERROR:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_FW_ERROR(error);
			case HOUSEKEEPING_FAILED_OSCCAL_FAILED:
				return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_FAILED(error);
			default:
				break;
		}
		// Fallback for every other value, including the defined codes from 0x50 up and values not
		// listed at all. 0x01 is passed as the handler so the message shows the same handler id
		// the constructor records.
		return unknownError(error, 0x01);
	}

	/**
	 * The message has to be ready before the superclass constructor runs, since it can only be
	 * handed over through the constructor chain.
	 */
	public Mk3HousekeepingProtocolException(int failureCode) {
		// The unqualified statusToString here resolves to this class's static method, which hides
		// the protected one in Mk3ProtocolException, so the housekeeping table is used. The
		// two-argument superclass constructor would instead format the code with the set/get
		// table.
		super(failureCode, 0x01, statusToString(failureCode));
	}

	}
