package com.microchip.mplab.libs.AtmelIceNative.protocols.coprocessorprotocol;

/**
 * Co-Processor Query Context Values and Definitions
 *
 */
public final class CoprocessorQueryContexts {

    /**
     * Get Command List
     */
    public static final int COPROCESSOR_QUERY_COMMANDS = 0x00;
}
