package com.microchip.mplab.libs.AtmelIceNative.protocols.edbgprotocol;

/**
 * EDBG Responses Values and Definitions
 *
 */
public final class EdbgResponses {

    /**
     * EDBG OK Response
     */
    public static final int RSP_EDBG_OK = 0x80;
    /**
     * EDBG List Response
     */
    public static final int RSP_EDBG_LIST = 0x81;
    /**
     * EDBG Data Response
     */
    public static final int RSP_EDBG_DATA = 0x84;
    /**
     * EDBG Failed Response
     */
    public static final int RSP_EDBG_FAILED = 0xA0;
}
