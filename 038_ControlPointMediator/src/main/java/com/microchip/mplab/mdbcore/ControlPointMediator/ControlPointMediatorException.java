/*
 * Unchecked exception for control-point failures, each carrying one FailType. Every constructor
 * builds its message from the FailType's bundle text, appending any extra detail directly with no
 * separator, stores the type for getType, and logs the same text at FINE level through
 * MPLABLogger; the two constructors taking an Exception pass it on as the cause.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.ResourceBundle;
import java.util.logging.Level;

public class ControlPointMediatorException extends RuntimeException {
	/**
	 * Assigned in every constructor and nowhere else in this class; getType returns it so callers
	 * can branch on the failure kind instead of parsing the message.
	 */
	private FailType type;
    
    public enum FailType {
        NO_FAIL,
        ACCESS_TYPE_NOT_SUPPORTED,
        AND_FULL,
        COMPLEX_BP_CANT_BE_SW_BP,
        CP_MUST_HAVE_ACCESS_TYPE,
        DATA_BPS_NOT_SUPPORTED,
        DUPLICATE_DATA_CAPTURE_ID,
        FAILED_TO_ADD_CP,
        INIT_FAIL,
        INVALID_ADDRESS,
        INVALID_AND_ID,
        INVALID_DATA_CAPTURE_ID,
        INVALID_SANDBOX,
        INVALID_SEQUENCE_ID,
        INVALID_SEQUENCE_POSITION,
        MATCH_BPS_NOT_SUPPORTED,
        NEGATIVE_PASSCOUNT,
        NO_SANDBOX,
        PASSCOUNT_TOO_LARGE,
        SEQUENCE_FULL,
        SOFTWARE_BPS_NOT_ALLOWED,
        STOPWATCH_NOT_SUPPORTED,
        STOPWATCH_TOGGLE_EXISTS,
        TBLXXBP_NOT_SUPPORTED,
        TRACE_TOGGLE_NOT_SUPPORTED,
        UNABLE_TO_FIT_SEQUENCE,
        CP_ALREADY_IN_STORE,
        OUT_OF_CPS,
        CP_IN_AND_AND_SEQ,
        DELAY_COUNT_TOO_LARGE,

        WRITE_ACCESS_NOT_ALLOWED_ON_Y_BUS,
        Y_BUS_SPECIFIC_BYTE_READ_NOT_SUPPORTED,
        NO_Y_BUS,

        CP_CONTROLLED_STOPWATCH_NOT_SUPPORTED,
        STOPWATCH_HALF_TOGGLED,
        STOPWATCH_CP_CANNOT_BE_SEQUENCE_OR_AND,
        STOPWATCH_CP_MUST_BE_INSTRUCTION,

        CLOCKSWITCH_BPS_NOT_ALLOWED,
        OTHER_BREAK_TYPES_NOT_ALLOWED,
        CLOCKSWITCH_ALREADY_ENABLED, 
        CP_BREAKTYPE_MUST_BE_OTHER,
        RESET_BPS_NOT_ALLOWED, 
        RESET_ALREADY_ENABLED, 
        SLEEP_BPS_NOT_ALLOWED, 
        SLEEP_ALREADY_ENABLED,
        STACK_BPS_NOT_ALLOWED,
        STACK_ALREADY_ENABLED,
        WAKEUP_BPS_NOT_ALLOWED,
        WAKEUP_ALREADY_ENABLED, 
        WATCHDOG_BPS_NOT_ALLOWED, 
        WATCHDOG_ALREADY_ENABLED,

        DATA_CAPTURE_NOT_SUPPORTED,
        DATA_BP_REQUIRED,

        CANT_DELETE_NON_EXISTING_BP,
        NO_TRANSLATOR, 
        TRANSLATOR_FAILED,
        INVALID_FILE_AND_LINE, 
        NO_EMU_FILE, 
        SOFTWARE_BPS_NOT_ENABLED, 
        SIMPLE_BP_SHOULD_BE_SW_BP, 
        LINE_CP_CANNOT_BE_IN_AND,
        CP_MUST_BE_IN_STORE, 
        STOPWATCH_NO_PASS_COUNT,
        NO_EMU_INDEX_RECORD, 
        STOPWATCH_CP_MUST_BE_SIMPLE, 
        COULDNT_CONVERT_RUNTIME_SW_BP, 

        BREAK_ON_RANGE_NOT_SUPPORTED, 
        INTERRUPT_MATCH_NOT_SUPPORTED,

        TRIGGER_OUT_NOT_SUPPORTED,
        TRIGGER_ON_WATCHDOG_NOT_SUPPORTED,
        TRIGGER_ON_RESET_NOT_SUPPORTED, 
        TRIGGER_ON_WAKEUP_NOT_SUPPORTED,
        TRIGGER_ON_STACK_NOT_SUPPORTED,
        TRIGGER_ON_SLEEP_NOT_SUPPORTED,
        STOPWATCH_INTERRUPT_MATCH_NOT_SUPPORTED,
        COMBINERS_NOT_SUPPORTED
;
        /**
         * Loads the bundle on each call and uses the constant's name as the key, so
         * ACCESS_TYPE_NOT_SUPPORTED looks up the key ACCESS_TYPE_NOT_SUPPORTED and every constant
         * needs a matching Bundle entry; ResourceBundle.getString throws MissingResourceException
         * for an absent key, and that would escape from the exception's constructor.
         * Package-private, so only code in this package calls it.
         */
        String getMessage( ) {
            ResourceBundle rb = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/ControlPointMediator/Bundle");
            return rb.getString( toString() );
        }
    };
    
    public ControlPointMediatorException(final FailType failType) {
        super(failType.getMessage());
        this.type = failType;
        MPLABLogger.mplog.log(Level.FINE, "Exception: " + failType.getMessage());
    }

    /**
     * moreMsg is concatenated straight after the bundle text, so any space or punctuation between
     * them must come from moreMsg itself; a null moreMsg appends the text null.
     */
    public ControlPointMediatorException(final FailType failType, String moreMsg) {
        super(failType.getMessage() + moreMsg);
        this.type = failType;
        MPLABLogger.mplog.log(Level.FINE, "Exception: " + failType.getMessage() + moreMsg);
    }

    /**
     * The cause goes to RuntimeException, so getCause returns e; the cause's own message is added
     * neither to this message nor to the log line.
     */
    public ControlPointMediatorException(final FailType failType, final Exception e) {
        super(failType.getMessage(), e);
        this.type = failType;
        MPLABLogger.mplog.log(Level.FINE, "Exception: " + failType.getMessage());
    }

    public ControlPointMediatorException(final FailType failType, String moreMsg, final Exception e) {
        super(failType.getMessage()+moreMsg, e);
        this.type = failType;
        MPLABLogger.mplog.log(Level.FINE, "Exception: " + failType.getMessage()+moreMsg);
    }    
    
    public FailType getType(){
    	return type;
    }
}
