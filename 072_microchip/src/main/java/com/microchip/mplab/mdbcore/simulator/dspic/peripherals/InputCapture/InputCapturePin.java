package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.InputCapture;

/**
 *Pin IO Port Substitutions used for the Input Capture Peripheral.<BR>
 * <BR>
 *Substitutions for pin-specific Input Capture IO ports are denoted by (ICX).
 * X is a generic placeholder for the given register's instance number.<BR>
 * <BR>
 */
public enum InputCapturePin {
    ICX("ICX");

    private String key;

    InputCapturePin(String key) {
        this.key = key;
    }

    public String key() {
        return this.key;
    }
}
