/*
 * Runtime exception that carries a FailType code. Its message is looked up in the package's
 * resource bundle under the constant's name, and an optional detail string is added after it.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus;

import java.util.ResourceBundle;

public class StimulusException extends RuntimeException {

    private FailType type;

    public enum FailType {

        NO_FAIL,
        INIT_FAIL,
        STIM001_FILE_NOT_STIMULUS,
        STIM002_INCOMPATIBLE_STIMULUS_FORMAT,
        STIM003_STIMULUS_DEVICE_MISMATCH,
        STIM004_STIMULUS_FILE_IO_ERROR,
        STIM005_STIMULUS_FILE_EXPECTED_EOF,
        STIM006_OLD_VERION_STIMULUS_NOT_SUPPORTED;

        /**
         * The bundle key is the constant's name, for example "INIT_FAIL". A missing key throws
         * MissingResourceException.
         */
        public String getMessage() {
            return ResourceBundle.getBundle("com/microchip/mplab/nbide/simdisplays/stimulus/Bundle").
                    getString(this.toString());
        }
    }

    public StimulusException(FailType failType) {
        super(failType.getMessage());
        type = failType;
    }

    /**
     * chainMsg is appended directly after the bundle text, with no separator.
     */
    public StimulusException(FailType failType, String chainMsg) {
        super(failType.getMessage() + chainMsg);
        type = failType;
    }

    public FailType getType() {
        return type;
    }
}
