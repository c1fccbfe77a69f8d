package com.microchip.mplab.libs.AtmelIceNative.protocols.edbgprotocol;

/**
 * EDBG Query Context Values and Definitions
 *
 */
public final class EDBGQueryContexts {

    /**
     * Get Command List
     */
    public static final int EDBG_QUERY_COMMANDS = 0x00;
}
