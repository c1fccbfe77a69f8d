/*
 * Lists the UART's two pins, transmit and receive, each with a matching string key.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.UART;

public enum UARTPin {
    TX("TX"),
    RX("RX");
    
    private String key;

    private UARTPin(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
    
}
