/*
 * Names the UART's two pins, each with the string key used to look up its Pin.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART;

public enum UARTPin {

    TX("TX"), RX("RX");
    private String key;

    private UARTPin(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
