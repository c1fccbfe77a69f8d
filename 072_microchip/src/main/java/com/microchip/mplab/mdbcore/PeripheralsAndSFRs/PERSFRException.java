/*
 * Unchecked failure for this package whose message comes from a resource bundle entry keyed by the
 * failure type's constant name.
 */
package com.microchip.mplab.mdbcore.PeripheralsAndSFRs;

import java.util.ResourceBundle;

public class PERSFRException extends java.lang.RuntimeException {

    public enum FailType {
        PAS0001_FAILED_ENGAGE;
        
        public String getMessage() {
            return ResourceBundle.getBundle("com/microchip/mplab/mdbcore/simulator/Bundle").getString(this.toString());
        }
    }

    private FailType type;

    public PERSFRException(FailType T) {
        super(T.getMessage());
        type = T;
    }

    public PERSFRException(FailType T, String chainMsg) {
        // chainMsg is appended with no separator, so bundle text "X" and chainMsg "Y" give "XY".
        super(T.getMessage() + chainMsg);
        type = T;
    }

    public FailType getType() {
        return type;
    }
}
