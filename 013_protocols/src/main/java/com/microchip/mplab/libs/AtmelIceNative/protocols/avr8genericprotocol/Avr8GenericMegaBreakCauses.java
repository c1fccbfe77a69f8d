package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * Possible causes for higher-level debug systems to break the Atmega microcontroller.
 */
public final class Avr8GenericMegaBreakCauses {

    /** Unknown cause of the break. */
    public static final int AVR8_BREAK_CAUSE_UNKNOWN = 0x00;


    /** Break caused by a program break point. */
    public static final int AVR8_BREAK_CAUSE_PROGRAM = 0x01;


    /** Data break caused by a PDSB OCDR signal. */
    public static final int AVR8_BREAK_CAUSE_PDSB = 0x02;


    /** Data break caused by a PDMSB OCDR signal. */
    public static final int AVR8_BREAK_CAUSE_PDMSB = 0x03;

} // end Avr8GenericMegaBreakCauses class
