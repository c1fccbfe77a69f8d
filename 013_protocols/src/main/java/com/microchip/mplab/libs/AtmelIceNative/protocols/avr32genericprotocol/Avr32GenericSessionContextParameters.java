/*
 * Holds the single session-context parameter code, the run LED, as zero.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.avr32genericprotocol;

public final class Avr32GenericSessionContextParameters {

    public static final int AVR32_SESSION_RUN_LED = 0x00;
}
