/*
 * Unchecked exception whose message is read by fail type from the package resource bundle,
 * optionally with extra text and a cause. Every constructor logs a warning, so creating one logs
 * even if it is never thrown.
 */
package com.microchip.mplab.mdbcore.ToolExecMediator;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.ResourceBundle;
import java.util.logging.Level;

@SuppressWarnings("serial")
public class TEMException extends RuntimeException {
	public enum FailType {
		NO_FAIL,
		NOT_INITIALIZED,
		INVALID_EXECDESC,
		FAILED_TO_OPEN_FILE,
		INVALID_MEMORY_TYPE,
		FAILED_TO_READ_EXEC,
		INVALID_HEX_LINE,
		NO_USER_DIR,
		NO_TOOL_DIR,
		FAILED_TOOL_DIR_OPEN,
		FAILED_FILE_FIND,
		INIT_FAIL,
		INVALID_PARAM;
                
                String getMessage(){
                    String type = this.toString();
                    // Uses the constant's name as the key, so each constant needs an entry or
                    // getString throws MissingResourceException.
                    ResourceBundle reb = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/ToolExecMediator/Bundle");
                    return reb.getString(type);
                }
	}
	
	private FailType type;

        public TEMException(FailType failType){
            super(failType.getMessage());
            type = failType;
            MPLABLogger.mplog.log(Level.WARNING, "TEMException thrown:  " + failType.getMessage());
        }
        
	public TEMException(FailType failType, String extmsg){
            // The extra text is joined with no separator, so callers must supply their own
            // spacing.
            super(failType.getMessage()+extmsg);
            type = failType;
            MPLABLogger.mplog.log(Level.WARNING, "TEMException thrown:  "  + failType.getMessage() + extmsg);
	}
        
        public TEMException(FailType failType, Exception cause){
            super(failType.getMessage(), cause);
            type = failType;
            // The cause appears only in the exception chain, not in the logged text.
            MPLABLogger.mplog.log(Level.WARNING, "TEMException thrown:  "  + failType.getMessage());
        }
        
	public TEMException(FailType failType, String extmsg, Exception t){
            super(failType.getMessage()+ extmsg, t);
            type = failType;
            MPLABLogger.mplog.log(Level.WARNING, "TEMException thrown:  "  + failType.getMessage() + extmsg);
	}
	
	/**
	 * Lets callers branch on the failure kind without parsing the message.
	 */
	public FailType getType() {
		return type;
	}

}
