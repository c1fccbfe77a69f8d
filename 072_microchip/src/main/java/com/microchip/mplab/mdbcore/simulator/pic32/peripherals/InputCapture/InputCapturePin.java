/*
 * Names the single input capture pin, ICX, and returns the key string it was built with from
 * key().
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.InputCapture;

/**
 * Input Capture Pin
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
