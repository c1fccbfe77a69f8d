/*
 * Two TAP selector codes, declared in one statement: IR is 0x00 and DR is 0x01.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.avr32genericprotocol;

public final class Avr32TapCommands {
    public static final int AVR32_TAP_IR = 0x00, AVR32_TAP_DR = 0x01;
}
