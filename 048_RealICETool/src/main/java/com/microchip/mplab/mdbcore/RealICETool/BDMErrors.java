/*
 * Maps numeric BDM status codes to message text fetched from a messages interface. The constructor
 * fills one map per instance, pairing each error constant declared at the bottom of the class with
 * the result of Msgs.GetString on a key formed from the constant's name plus a _STR suffix.
 * GetError then looks a code up in that map. The codes are grouped by their upper nibble, so
 * related failures share a range from 0x10 through 0x9F, with 0xF0 on its own. A caller builds the
 * object once and reuses it, as EnhancedMidrange_Family does lazily.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import java.util.HashMap;
import java.util.Map;

public class BDMErrors {
	/**
	 * Keyed by the boxed int code and filled only in the constructor, so its contents are fixed
	 * once construction returns. Every code put here is distinct, so no later put overwrites an
	 * earlier one.
	 */
	Map<Integer, String> Errors = new HashMap<Integer, String>();

	/**
	 * Msgs must be non-null, since every GetString call happens here. The text is fetched once, so
	 * anything that changes later in Msgs is not seen by this object.
	 */
	public BDMErrors(RIMessagesInterface Msgs) {
		// Codes 0x10 to 0x14: SPI transport events.
		Errors.put(BDM_SPI_EVENT_TIMEOUT, Msgs.GetString("BDM_SPI_EVENT_TIMEOUT_STR"));
		Errors.put(BDM_SPI_TX_BUFFER_FULL, Msgs.GetString("BDM_SPI_TX_BUFFER_FULL_STR"));
		Errors.put(BDM_SPI_RX_BUFFER_EMPTY, Msgs.GetString("BDM_SPI_RX_BUFFER_EMPTY_STR"));
		Errors.put(BDM_SPI_RX_BUFFER_OVERFLOW, Msgs.GetString("BDM_SPI_RX_BUFFER_OVERFLOW_STR"));
		Errors.put(BDM_SPI_MODULE_NOT_INITIALIZED, Msgs.GetString("BDM_SPI_MODULE_NOT_INITIALIZED_STR"));

		// Codes 0x20 to 0x23: busy and debounce errors, split into read phase and write phase.
		Errors.put(BDM_BUSY_ERROR_DURING_RD_PHASE, Msgs.GetString("BDM_BUSY_ERROR_DURING_RD_PHASE_STR"));
		Errors.put(BDM_BUSY_ERROR_DURING_WR_PHASE, Msgs.GetString("BDM_BUSY_ERROR_DURING_WR_PHASE_STR"));
		Errors.put(BDM_BUSY_DEBOUNCE_ERROR_RD_PHASE, Msgs.GetString("BDM_BUSY_DEBOUNCE_ERROR_RD_PHASE_STR"));
		Errors.put(BDM_BUSY_DEBOUNCE_ERROR_WR_PHASE, Msgs.GetString("BDM_BUSY_DEBOUNCE_ERROR_WR_PHASE_STR"));

		// Codes 0x30 and 0x31: a rejected command or repeat code.
		Errors.put(BDM_ILLEGAL_COMMAND, Msgs.GetString("BDM_ILLEGAL_COMMAND_STR"));
		Errors.put(BDM_ILLEGAL_REPEAT_CODE, Msgs.GetString("BDM_ILLEGAL_REPEAT_CODE_STR"));

		// Codes 0x40 and 0x41: a register address refused for reading or for writing.
		Errors.put(BDM_ILLEGAL_RD_REG_ADDRESS, Msgs.GetString("BDM_ILLEGAL_RD_REG_ADDRESS_STR"));
		Errors.put(BDM_ILLEGAL_WR_REG_ADDRESS, Msgs.GetString("BDM_ILLEGAL_WR_REG_ADDRESS_STR"));

		// Codes 0x50 to 0x55: register and runtime request arguments that are zero or too large.
		Errors.put(BDM_ZERO_VAL_ARG_RD_REG, Msgs.GetString("BDM_ZERO_VAL_ARG_RD_REG_STR"));
		Errors.put(BDM_ZERO_VAL_ARG_WR_REG, Msgs.GetString("BDM_ZERO_VAL_ARG_WR_REG_STR"));
		Errors.put(BDM_ZERO_VAL_RUNTIME_RD_REQUEST, Msgs.GetString("BDM_ZERO_VAL_RUNTIME_RD_REQUEST_STR"));
		Errors.put(BDM_RUNTIME_RD_REQUEST_TOO_LARGE, Msgs.GetString("BDM_RUNTIME_RD_REQUEST_TOO_LARGE_STR"));
		Errors.put(BDM_ZERO_VAL_RUNTIME_WR_REQUEST, Msgs.GetString("BDM_ZERO_VAL_RUNTIME_WR_REQUEST_STR"));
		Errors.put(BDM_RUNTIME_WR_REQUEST_TOO_LARGE, Msgs.GetString("BDM_RUNTIME_WR_REQUEST_TOO_LARGE_STR"));

		// Codes 0x60 to 0x63: debug execution arguments and echo errors.
		Errors.put(BDM_ZERO_VAL_ARG_RD_DEBUG_EXEC, Msgs.GetString("BDM_ZERO_VAL_ARG_RD_DEBUG_EXEC_STR"));
		Errors.put(BDM_ZERO_VAL_ARG_WR_DEBUG_EXEC, Msgs.GetString("BDM_ZERO_VAL_ARG_WR_DEBUG_EXEC_STR"));
		Errors.put(BDM_DEBUG_EXEC_CMD_ECHO_ERROR, Msgs.GetString("BDM_DEBUG_EXEC_CMD_ECHO_ERROR_STR"));
		Errors.put(BDM_DEBUG_EXEC_INVALID_CMD, Msgs.GetString("BDM_DEBUG_EXEC_INVALID_CMD_STR"));

		// Codes 0x70 to 0x73: stack read errors.
		Errors.put(BDM_ZERO_VAL_ARG_STACK_RD, Msgs.GetString("BDM_ZERO_VAL_ARG_STACK_RD_STR"));
		Errors.put(BDM_ILLEGAL_STACK_RD_ARGUMENT, Msgs.GetString("BDM_ILLEGAL_STACK_RD_ARGUMENT_STR"));
		Errors.put(BDM_ILLEGAL_STACK_ENTRY_INDEX, Msgs.GetString("BDM_ILLEGAL_STACK_ENTRY_INDEX_STR"));
		Errors.put(BDM_STACK_DATA_NOT_TRUSTWORTHY, Msgs.GetString("BDM_STACK_DATA_NOT_TRUSTWORTHY_STR"));

		// Codes 0x80 and 0x81.
		Errors.put(BDM_INBUG_TRUE_REQUIRED_FOR_CMD, Msgs.GetString("BDM_INBUG_TRUE_REQUIRED_FOR_CMD_STR"));
		Errors.put(BDM_DEVICE_NOT_PRESENT, Msgs.GetString("BDM_DEVICE_NOT_PRESENT_STR"));

		// Codes 0x90 to 0x9F: flash erase and write failures, followed by odd, too large or zero
		// arguments for flash, EEPROM, test and generic reads, and an unsupported memory request.
		Errors.put(BDM_FLASH_ERASE_FAILURE, Msgs.GetString("BDM_FLASH_ERASE_FAILURE_STR"));
		Errors.put(BDM_FLASH_WRITE_FAILURE, Msgs.GetString("BDM_FLASH_WRITE_FAILURE_STR"));

		Errors.put(BDM_ODD_VAL_ARG_RD_FLASH, Msgs.GetString("BDM_ODD_VAL_ARG_RD_FLASH_STR"));
		Errors.put(BDM_ODD_VAL_ARG_RD_TEST, Msgs.GetString("BDM_ODD_VAL_ARG_RD_TEST_STR"));

		Errors.put(BDM_VAL_TOO_LARGE_ARG_RD_GENERIC, Msgs.GetString("BDM_VAL_TOO_LARGE_ARG_RD_GENERIC_STR"));
		Errors.put(BDM_VAL_TOO_LARGE_ARG_RD_FLASH, Msgs.GetString("BDM_VAL_TOO_LARGE_ARG_RD_FLASH_STR"));
		Errors.put(BDM_VAL_TOO_LARGE_ARG_RD_EEPROM, Msgs.GetString("BDM_VAL_TOO_LARGE_ARG_RD_EEPROM_STR"));
		Errors.put(BDM_VAL_TOO_LARGE_ARG_WR_EEPROM, Msgs.GetString("BDM_VAL_TOO_LARGE_ARG_WR_EEPROM_STR"));
		Errors.put(BDM_VAL_TOO_LARGE_ARG_RD_TEST, Msgs.GetString("BDM_VAL_TOO_LARGE_ARG_RD_TEST_STR_STR"));

		Errors.put(BDM_ZERO_VAL_ARG_RD_GENERIC, Msgs.GetString("BDM_ZERO_VAL_ARG_RD_GENERIC_STR"));
		Errors.put(BDM_ZERO_VAL_ARG_RD_FLASH, Msgs.GetString("BDM_ZERO_VAL_ARG_RD_FLASH_STR"));
		Errors.put(BDM_ZERO_VAL_ARG_WR_FLASH, Msgs.GetString("BDM_ZERO_VAL_ARG_WR_FLASH_STR"));
		Errors.put(BDM_ZERO_VAL_ARG_RD_EEPROM, Msgs.GetString("BDM_ZERO_VAL_ARG_RD_EEPROM_STR"));
		Errors.put(BDM_ZERO_VAL_ARG_WR_EEPROM, Msgs.GetString("BDM_ZERO_VAL_ARG_WR_EEPROM_STR"));
		Errors.put(BDM_ZERO_VAL_ARG_RD_TEST, Msgs.GetString("BDM_ZERO_VAL_ARG_RD_TEST_STR"));
		Errors.put(BDM_UNSUPPORTED_MEMORY_REQUEST, Msgs.GetString("BDM_UNSUPPORTED_MEMORY_REQUEST_STR"));

		// Code 0xF0 sits apart from all the other groups.
		Errors.put(BDM_NULL_POINTER_ARGUMENT, Msgs.GetString("BDM_NULL_POINTER_ARGUMENT_STR"));
	}

	/**
	 * Returns null for any code the constructor did not put, which includes BDM_SUCCESS (0).
	 * Callers can therefore treat null as "no message to show". The int is autoboxed to match the
	 * Integer keys.
	 */
	public String GetError(int ErrorCode) {
		return Errors.get(ErrorCode);
	}

	/**
	 * Zero means success and has no entry in the map, so callers test for it before asking for
	 * text, as ProcessOneTimeDMARead does with its nonzero check.
	 */
	protected static final int 	BDM_SUCCESS 					= 0x0000;

	/**
	 * Each of these is a compile-time constant, which is why the constructor above can use them
	 * before their declarations. Protected access makes them visible within this package and to
	 * subclasses.
	 */
	protected static final int	BDM_SPI_EVENT_TIMEOUT			= 0x0010;
	protected static final int	BDM_SPI_TX_BUFFER_FULL			= 0x0011;
	protected static final int	BDM_SPI_RX_BUFFER_EMPTY			= 0x0012;
	protected static final int	BDM_SPI_RX_BUFFER_OVERFLOW		= 0x0013;
	protected static final int	BDM_SPI_MODULE_NOT_INITIALIZED	= 0x0014;

	protected static final int	BDM_BUSY_ERROR_DURING_RD_PHASE			= 0x0020;
	protected static final int	BDM_BUSY_ERROR_DURING_WR_PHASE			= 0x0021;
	protected static final int	BDM_BUSY_DEBOUNCE_ERROR_RD_PHASE		= 0x0022;
	protected static final int	BDM_BUSY_DEBOUNCE_ERROR_WR_PHASE		= 0x0023;

	protected static final int	BDM_ILLEGAL_COMMAND  					= 0x0030;
	protected static final int	BDM_ILLEGAL_REPEAT_CODE  				= 0x0031;

	protected static final int	BDM_ILLEGAL_RD_REG_ADDRESS	 			= 0x0040;
	protected static final int	BDM_ILLEGAL_WR_REG_ADDRESS	 			= 0x0041;

	protected static final int	BDM_ZERO_VAL_ARG_RD_REG  				= 0x0050;
	protected static final int	BDM_ZERO_VAL_ARG_WR_REG  				= 0x0051;
	protected static final int	BDM_ZERO_VAL_RUNTIME_RD_REQUEST			= 0x0052;
	protected static final int	BDM_RUNTIME_RD_REQUEST_TOO_LARGE		= 0x0053;
	protected static final int	BDM_ZERO_VAL_RUNTIME_WR_REQUEST			= 0x0054;
	protected static final int	BDM_RUNTIME_WR_REQUEST_TOO_LARGE		= 0x0055;

	protected static final int	BDM_ZERO_VAL_ARG_RD_DEBUG_EXEC  		= 0x0060;
	protected static final int	BDM_ZERO_VAL_ARG_WR_DEBUG_EXEC  		= 0x0061;
	protected static final int	BDM_DEBUG_EXEC_CMD_ECHO_ERROR  			= 0x0062;
	protected static final int	BDM_DEBUG_EXEC_INVALID_CMD	  			= 0x0063;

	protected static final int	BDM_ZERO_VAL_ARG_STACK_RD  				= 0x0070;
	protected static final int	BDM_ILLEGAL_STACK_RD_ARGUMENT  			= 0x0071;
	protected static final int	BDM_ILLEGAL_STACK_ENTRY_INDEX  			= 0x0072;
	protected static final int	BDM_STACK_DATA_NOT_TRUSTWORTHY  		= 0x0073;

	protected static final int	BDM_INBUG_TRUE_REQUIRED_FOR_CMD			= 0x0080;
	protected static final int	BDM_DEVICE_NOT_PRESENT					= 0x0081;

	protected static final int	BDM_FLASH_ERASE_FAILURE					= 0x0090;
	protected static final int	BDM_FLASH_WRITE_FAILURE					= 0x0091;

	protected static final int	BDM_ODD_VAL_ARG_RD_FLASH				= 0x0092;
	protected static final int	BDM_ODD_VAL_ARG_RD_TEST					= 0x0093;

	protected static final int	BDM_VAL_TOO_LARGE_ARG_RD_GENERIC		= 0x0094;
	protected static final int	BDM_VAL_TOO_LARGE_ARG_RD_FLASH			= 0x0095;
	protected static final int	BDM_VAL_TOO_LARGE_ARG_RD_EEPROM			= 0x0096;
	protected static final int	BDM_VAL_TOO_LARGE_ARG_WR_EEPROM			= 0x0097;
	protected static final int	BDM_VAL_TOO_LARGE_ARG_RD_TEST			= 0x0098;

	protected static final int	BDM_ZERO_VAL_ARG_RD_GENERIC				= 0x0099;
	protected static final int	BDM_ZERO_VAL_ARG_RD_FLASH				= 0x009A;
	protected static final int	BDM_ZERO_VAL_ARG_WR_FLASH				= 0x009B;
	protected static final int	BDM_ZERO_VAL_ARG_RD_EEPROM				= 0x009C;
	protected static final int	BDM_ZERO_VAL_ARG_WR_EEPROM				= 0x009D;
	protected static final int	BDM_ZERO_VAL_ARG_RD_TEST				= 0x009E;
	protected static final int	BDM_UNSUPPORTED_MEMORY_REQUEST			= 0x009F;

	protected static final int	BDM_NULL_POINTER_ARGUMENT  				= 0x00F0;
}
