package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * Hardware breakpoint identifiers for Mega devices: two program breakpoints
 * (PBS0, PBS1) and the PDSB and PDMSB data breakpoints.
 */
public final class Avr8GenericMegaBreakpointConstants {
        
    /** PBS0. */
    public static final int AVR8_HWBP_PBS0 = 0x00;

    /** PBS1. */
    public static final int AVR8_HWBP_PBS1 = 0x01;

    /** PDMSB. */
    public static final int AVR8_HWBP_PDMSB = 0x03;

    /** PDSB. */
    public static final int AVR8_HWBP_PDSB = 0x02;

 } // end Avr8GenericMegaBreakpointConstants class
