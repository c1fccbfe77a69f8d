package com.microchip.mplab.libs.AtmelIceNative.protocols.edbgprotocol;

/**
 * EDBG Control Context Values and Definitions
 *
 */
public final class EDBGControlContextParameters {

    /**
     * Control parameters start at 0x00. Nothing is defined from 0x02 to 0x0F, and target power
     * sits at 0x10.
     */
    public static final int EDBG_CONTROL_LED_USAGE = 0x00;
    public static final int EDBG_CONTROL_EXT_PROG = 0x01;

    /**
     * EDBG Control Target Power
     */
    public static final int EDBG_CONTROL_TARGET_POWER = 0x10;
}
