/*
 * Names the four UART signal pins, each with a string key equal to its constant name.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART;

public enum UARTPin {

    TX("TX"),
    RX("RX"),
    CTS("CTS"),
    RTS("RTS");

    private String key;

    private UARTPin(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
