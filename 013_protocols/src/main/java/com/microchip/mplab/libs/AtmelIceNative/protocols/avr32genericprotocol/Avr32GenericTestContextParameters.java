/*
 * Holds the one test-context parameter code, zero, for the AWIRE baud setting.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.avr32genericprotocol;

public final class Avr32GenericTestContextParameters {

    public static final int AVR32_TEST_AWIRE_BAUD = 0x00;
}
