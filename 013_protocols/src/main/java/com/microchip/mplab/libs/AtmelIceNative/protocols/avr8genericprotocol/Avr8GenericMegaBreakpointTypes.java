package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * AvrGeneric hardware breakpoint type.
 */
public final class Avr8GenericMegaBreakpointTypes {
        
    /** Program breakpoint. */
    public static final int AVR8_HWBP_PROG_BP = 0x01;

    /** Data breakpoint. */
    public static final int AVR8_HWBP_DATA_BP = 0x02;

    /** Mask breakpoint. */
    public static final int AVR8_HWBP_MASK_BP = 0x03;

} // end Avr8GenericMegaBreakpointTypes class
