package com.microchip.mplab.libs.AtmelIceNative.protocols.edbgprotocol;

/**
 * EDBG Events Values and Definitions
 *
 */
public final class EdbgEvents {

    /**
     * Test
     */
    public static final int EVT_EDBG_TEST = 0x10;
}
