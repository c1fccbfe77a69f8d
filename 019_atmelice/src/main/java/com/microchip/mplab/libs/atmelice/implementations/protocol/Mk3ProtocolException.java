package com.microchip.mplab.libs.atmelice.implementations.protocol;

import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.interfaces.Mk3Exception;

/**
 * Failure reported by a Mk3 protocol handler in a FAILED response (0xA0), carrying the tool's
 * failure code and the id of the handler that reported it. Handlers with their own failure codes
 * subclass it; the codes here are the ones shared by every handler's SET/GET commands.
 */
public class Mk3ProtocolException extends Mk3Exception {

    // SETGET Handler Errors
    public static final int SETGET_FAILURE_OK = 0x00;
    public static final int SETGET_FAILURE_NOT_IMPLEMENTED = 0x10;
    public static final int SETGET_FAILURE_NOT_SUPPORTED = 0x11;
    public static final int SETGET_FAILURE_INVALID_CLOCK_SPEED = 0x20;
    public static final int SETGET_FAILURE_ILLEGAL_STATE = 0x21;
    public static final int SETGET_FAILURE_JTAGM_INIT_ERROR = 0x22;
    public static final int SETGET_FAILURE_INVALID_VALUE = 0x23;

    protected final int failureCode;
    protected final int handlerId;

    /**
     * Static, so subclasses cannot override it; they pass their own text through the
     * three-argument constructor. Code 0 has no case and gets the unknown text.
     */
    protected static String statusToString(int failureCode) {
        switch (failureCode) {
            case SETGET_FAILURE_NOT_IMPLEMENTED:
                return Bundle.EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_NOT_IMPLEMENTED(failureCode);
            case SETGET_FAILURE_NOT_SUPPORTED:
                return Bundle.EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_NOT_SUPPORTED(failureCode);
            case SETGET_FAILURE_INVALID_CLOCK_SPEED:
                return Bundle.EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_INVALID_CLOCK_SPEED(failureCode);
            case SETGET_FAILURE_ILLEGAL_STATE:
                return Bundle.EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_ILLEGAL_STATE(failureCode);
            case SETGET_FAILURE_JTAGM_INIT_ERROR:
                return Bundle.EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_JTAGM_INIT_ERROR(failureCode);
            case SETGET_FAILURE_INVALID_VALUE:
                return Bundle.EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_INVALID_VALUE(failureCode);
            default:
                return Bundle.EXC_Jtagice3SetGetFailureCodes_UNKNOWN(failureCode);
        }
    }

    /**
     * Records handler id 0.
     */
    public Mk3ProtocolException(int failureCode) {
        this(failureCode, 0x00);
    }

    public Mk3ProtocolException(int failureCode, int handlerId) {
        this(failureCode, handlerId, statusToString(failureCode));
    }

    protected Mk3ProtocolException(int failureCode, int handlerId, String message) {
        super(RI4EnumExceptions.ProtocolError, message);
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

    /**
     * Text for a failure code that the handler's own list does not name.
     */
    static String unknownError(int failureCode, int handlerId) {
        // Package-private so that handler-specific subclasses can use it for codes outside their
        // own list. The text includes both the code and the handler id.
        return Bundle.EXC_Mk3FailureCodes_UNKNOWN(failureCode, handlerId);
    }
}
