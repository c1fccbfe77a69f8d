/*
 * Builds the exception for failures reported by the coprocessor handler, id 33, with a localized
 * message that is chosen from the failure code when the exception is constructed.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

public class Mk3CoprocessorProtocolException extends Mk3ProtocolException {

    /**
     * Codes 0 to 8 and 255 have their own messages. Any other int goes to unknownError, for
     * example 9, or -1 from a byte 0xFF that was sign-extended.
     */
    public static String statusToString(int aFailureCode) {
        switch (aFailureCode) {
            case 0:
                return Bundle.EXC_CoprocessorFailureCodes_Ok(aFailureCode);
            case 1:
                return Bundle.EXC_CoprocessorFailureCodes_NotSupported(aFailureCode);
            case 2:
                return Bundle.EXC_CoprocessorFailureCodes_InvalidId(aFailureCode);
            case 3:
                return Bundle.EXC_CoprocessorFailureCodes_NotDetected(aFailureCode);
            case 4:
                return Bundle.EXC_CoprocessorFailureCodes_TimedOut(aFailureCode);
            case 5:
                return Bundle.EXC_CoprocessorFailureCodes_OutOfRange(aFailureCode);
            case 6:
                return Bundle.EXC_CoprocessorFailureCodes_NotAligned(aFailureCode);
            case 7:
                return Bundle.EXC_CoprocessorFailureCodes_NotInitialized(aFailureCode);
            case 8:
                return Bundle.EXC_CoprocessorFailureCodes_NvmError(aFailureCode);
            case 255:
                return Bundle.EXC_CoprocessorFailureCodes_UnknownError(aFailureCode);
            default:
                // 33 is the coprocessor protocol handler
                return unknownError(aFailureCode, 33);
        }
    }

    public Mk3CoprocessorProtocolException(int failureCode) {
        // The message is computed from the code before the base constructor runs, so it cannot
        // change later.
        super(failureCode, 33, statusToString(failureCode));
    }

}
