package com.microchip.mplab.nbide.simdisplays.analyzer;

import java.util.ResourceBundle;

/**
 * @brief Exception handler for analyzer components.
 */
@SuppressWarnings("serial")
public class AnalyzerException extends RuntimeException {
    // enum of all error types
    public enum FailType{
        NO_FAIL,
        INIT_FAIL,
        STIM001_FILE_NOT_STIMULUS,
        STIM002_INCOMPATIBLE_STIMULUS_FORMAT,
        STIM003_STIMULUS_DEVICE_MISMATCH,
        STIM004_STIMULUS_FILE_IO_ERROR,
        STIM005_STIMULUS_FILE_EXPECTED_EOF,
        STIM006_OLD_VERION_STIMULUS_NOT_SUPPORTED;

        /**
         * The message is looked up under the constant's own name, so renaming a constant also
         * needs its key renamed in the bundle, or getString throws MissingResourceException.
         */
        public String getMessage() {
            ResourceBundle messages = ResourceBundle.getBundle("com/microchip/mplab/nbide/simdisplays/stimulus/Bundle");
            return messages.getString(toString());  
        }
    }
    
    private FailType type; ///< Type of thrown exception.
    
    /**
     * @brief Analyzer exception class constructor.
     * @param failType  Type of thrown exception.
     */
    public AnalyzerException(FailType failType) {
        super(failType.getMessage());
        type = failType;
    }
    
    /**
     * @brief Analyzer exception class constructor.
     * @param failType  Type of thrown exception.
     * @param chainMsg  Additional message.
     */
    public AnalyzerException(FailType failType, String chainMsg) {
        // The extra text is appended directly, with no separator, so the caller supplies any
        // spacing it wants.
        super(failType.getMessage() + chainMsg);
        type = failType;
    }
    
    /**
     * @brief   Return exception type
     */
    public FailType getType( ) {
        return type;
    }
}
