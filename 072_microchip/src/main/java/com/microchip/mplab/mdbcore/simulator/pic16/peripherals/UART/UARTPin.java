package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART;

/**
 * Enumerated list of UART Input/Output pins.
 * The enum types are used to create standard names for the displays.
 */
public enum UARTPin {
    /**
     * The key is the pin label passed to getPin when the wrapper builds its pin map.
     */
    TX("TX"),
    RX("RX");
    private String key;
    private UARTPin(String key) { this.key = key;}
    public String key() { return key;}
}
