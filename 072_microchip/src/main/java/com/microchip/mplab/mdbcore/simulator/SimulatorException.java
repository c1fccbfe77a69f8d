/*
 * Unchecked simulator error whose message is looked up by FailType name in the package resource
 * bundle, with an optional suffix.
 */
package com.microchip.mplab.mdbcore.simulator;

import java.util.ResourceBundle;

/**
 *
 * Simulator exception carrying a FailType whose message comes from the resource bundle
 */
public class SimulatorException extends RuntimeException {

    private FailType type;

    public static enum FailType {
        NO_FAIL, INIT_FAIL, SIM001_FAILED_TO_DISASSEMBLE_INSTRUCTION, SIM002_INVALID_PC, 
        SIM003_INVALID_INSTRUCTION, SIM004_FAILED_TO_PARSE_SCL, SIM005_NO_VALUE_AVAILABLE, 
        SIM006_FAILED_TO_INIT_PERIPHERAL, SIM007_ATTEMPT_TO_SET_PIN, SIM008_IC_EMPTY_CAPTURE_BUFFER,
        SIM009_SFR_UPDATE_EXCEPTION, SIM010_FAILED_OPERATION;
        /**
         * Loads the bundle on each call and uses the constant's name, such as SIM002_INVALID_PC,
         * as the key; a key missing from the bundle makes getString throw
         * MissingResourceException.
         */
        public String getMessage() {
            return ResourceBundle.getBundle("com/microchip/mplab/mdbcore/simulator/Bundle").getString(this.toString());
        }       
    }
    
    public SimulatorException(FailType type) {
        super(type.getMessage());
        this.type = type;
    }
    
    public SimulatorException(FailType type, String chainMsg) {
        // The bundle text and chainMsg are joined by one space.
        super(type.getMessage() + " " + chainMsg);
        this.type = type;
    }
    
    public FailType getType() {
        return type;
    }
    
}
