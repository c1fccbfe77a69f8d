package com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART;

/**
 * Declared from 3 down, so ordinal() is the reverse of the mode number: MODE_3 is 0.
 */
public enum EnableMode {

    MODE_3, // UxTX, UxRX and UxCTS   enabled, UxRTS/BCLK driven high
    MODE_2, // UxTX and UxRX enabled, UxCTS and UxRTS/BCLK controlled by port latches
    MODE_1, // UxTX, UxRX and BCLK    enabled, UxCTS and UxRTS controlled with port latches
    MODE_0  // UxTX and UxRX enabled, UxCTS and UxRTS controlled with port latches
}
