/*
 * Reports SCL messages, warnings and errors through the simulator's MessageHandler. Each warning
 * and error gets the current line number from the SCL data store appended. Errors also throw a
 * SimulatorException, so parsing stops at the first error. Warnings are printed through
 * outputError but do not throw. Message text comes from a resource bundle keyed by each enum
 * constant's name.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

import java.util.ResourceBundle;

public class SCLMessageHandler {

	// Error Messages
	public enum SCLErrorType {

		SCL001_UNSUPPORTED_FEATURE,
		SCL002_UNDEFINED_ID,
		SCL003_REDEFINED_ID,
		SCL004_UNDEFINED_LVAL,
		SCL005_LVAL_NOT_RECORD,
		SCL006_DUPLICATE_ENUM_LITERAL,
		SCL007_ID_ISNT_UNIT,
		SCL008_BAD_PHYSICAL_LITERAL,
		SCL009_UNKNOWN_UNITS,
		SCL010_BAD_TIMEOUT,
		SCL011_EXPECTED_A_PROCEDURE,
		SCL012_INVALID_PARAM_COUNT,
		SCL013_PARAM_NOT_SIGNAL,
		SCL014_PARAM_NOT_VARIABLE,
		SCL015_PARAM_NOT_FILE,
		SCL016_INVALID_PARAM,
		SCL017_SHOULD_NOT_HAPPEN,
		SCL018_LOCATION_OUT_OF_BOUNDS,
		SCL019_INVALID_ASSIGNMENT_TYPE,
		SCL020_ASSIGNMENT_NEEDS_SIGNAL,
		SCL021_WAIT_AND_SENSITIVITY,
		SCL022_WAIT_NOR_SENSITIVITY,
		SCL023_NOT_ELEMENT,
		SCL024_CONDITION_TYPE,
		SCL025_SENSITIVITY_NOT_SIGNAL,
		SCL026_BAD_OPCODE,
		SCL027_BAD_OPERAND,
		SCL028_PC_NOT_IN_RELATION,
		SCL029_EXIT_NOT_IN_LOOP,
		SCL030_BAD_SUBTYPE_INDICATION,
		SCL031_BAD_FUNCTION_EXPRESSION,
		SCL032_BAD_ADD_TYPE,
		SCL033_DIVIDE_BY_ZERO,
		SCL034_BAD_MULT_TYPE,
		SCL035_FILE_NOT_FOUND,
		SCL036_FAILED_TO_READ_FILE,
		SCL037_FAILED_TO_INJECT_VALUE,
		SCL038_OUT_OF_INJECTION_DATA,
		SCL039_INVALID_NUMBER_FORMAT,
		SCL040_NOT_OPERATOR_TYPE_ERROR,
		SCL041_NO_TRANSLATOR,
		SCL042_UNRECOGNIZED_LABEL,
		SCL043_FILE_IO_ERROR,
		SCL044_EOF,
		SCL045_NOT_A_SENSITIVITY,
		SCL046_SENSITIVITY_IS_PC,
		SCL047_TOO_MANY_INS_WO_WAIT,
		SCL048_UNRECOGNIZED_VAR;


		public String getMessage() {
			// Looks up the bundle on every call and uses the constant name, e.g.
			// "SCL035_FILE_NOT_FOUND", as the key; a missing key throws MissingResourceException.
			return ResourceBundle.getBundle("com.microchip.mplab.mdbcore.simulator.scl.Bundle").getString(this.toString());
		}
	}

	protected MessageHandler messageHandler = null;
	protected SCLDataStore sclDataStore = null;
	
	/**
	 * The data store must already hold a SimulatorDataStore with a MessageHandler, since both are
	 * fetched once here and kept.
	 */
	public SCLMessageHandler(SCLDataStore sclDataStore) {
		this.sclDataStore = sclDataStore;
		SimulatorDataStore simulatorDataStore = sclDataStore.getSimulatorDataStore();
		messageHandler = simulatorDataStore.getMessageHandler();
	}	
	
	public void message(String m) {
		messageHandler.outputMessage(m);
	}
	
	public void error(SCLErrorType sclErrorType) {
		// Produces text such as "<message> line(12)", using the line number current at the time of
		// the call.
		String errorMessage = sclErrorType.getMessage() + String.format(" line(%d)", sclDataStore.getCurrentLineNumber());
		messageHandler.outputError(errorMessage);
		// Thrown with no throws clause, so SimulatorException is unchecked; control never returns
		// normally to the caller.
		throw new SimulatorException(SimulatorException.FailType.SIM004_FAILED_TO_PARSE_SCL, errorMessage);
	}
	
	public void error(SCLErrorType sclErrorType, String additionalMessage) {
		// Adds the detail text and a period before the line number, e.g. "<message> foo.
		// line(12)".
		String errorMessage = sclErrorType.getMessage() + " " + additionalMessage + "." + String.format(" line(%d)", sclDataStore.getCurrentLineNumber());
		messageHandler.outputError(errorMessage);
		throw new SimulatorException(SimulatorException.FailType.SIM004_FAILED_TO_PARSE_SCL, errorMessage);
	}
	
	/**
	 * Uses the same format as error but only prints, so the caller continues.
	 */
	public void warning(SCLErrorType sclErrorType) {
		String errorMessage = sclErrorType.getMessage() + String.format(" line(%d)", sclDataStore.getCurrentLineNumber());
		messageHandler.outputError(errorMessage);
	}
	
	public void warning(SCLErrorType sclErrorType, String additionalMessage) {
		String errorMessage = sclErrorType.getMessage() + " " + additionalMessage + "." + String.format(" line(%d)", sclDataStore.getCurrentLineNumber());
		messageHandler.outputError(errorMessage);
	}

}
