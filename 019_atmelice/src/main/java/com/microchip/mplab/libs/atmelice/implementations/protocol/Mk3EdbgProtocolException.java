/*
 * Builds the exception for failures reported by the EDBG handler, id 32, with a localized message
 * chosen from the code.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

public class Mk3EdbgProtocolException extends Mk3ProtocolException {
    
    /**
     * Codes 1, 16 to 25 and 255 have messages. Code 0 has no case of its own and falls to
     * unknownError with handler 32, just like a code such as 2 or 26.
     */
    public static String statusToString(int failureCode) {
        switch(failureCode) {                
            case 1:
                return Bundle.EXC_EdbgFailureCodes_EDBG_FAILED_NOT_SUPPORTED(failureCode);
            case 16:
                return Bundle.EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_GPIO_PIN(failureCode);
            case 17:
                return Bundle.EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_GPIO_MODE(failureCode);
            case 18:
                return Bundle.EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_VOLTAGE_RANGE(failureCode);
            case 19:
                return Bundle.EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_INTERVAL(failureCode);
            case 20:
                return Bundle.EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_MAX_THRESHOLD(failureCode);
            case 21:
                return Bundle.EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_MIN_THRESHOLD(failureCode);
            case 22:
                return Bundle.EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_ACTION(failureCode);
            case 23:
                return Bundle.EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_FREQUENCY(failureCode);
            case 24:
                return Bundle.EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_MODE(failureCode);
            case 25:
                return Bundle.EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_FLAGS(failureCode);
            case 255:
                return Bundle.EXC_EdbgFailureCodes_EDBG_FAILED_UNKNOWN(failureCode);
            default:
                // 32 is the EDBG protocol handler
                return unknownError(failureCode, 32);
        }
    }
    
    public Mk3EdbgProtocolException(int failureCode) {
        // The handler id 32 matches the one used in the default branch of statusToString.
        super(failureCode, 32, statusToString(failureCode));
    }

}
