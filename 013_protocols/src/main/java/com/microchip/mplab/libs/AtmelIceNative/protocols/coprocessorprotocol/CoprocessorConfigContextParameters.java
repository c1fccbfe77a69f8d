package com.microchip.mplab.libs.AtmelIceNative.protocols.coprocessorprotocol;

/**
 * Co-Processor Configuration Context Values and Definitions
 *
 */
public final class CoprocessorConfigContextParameters {

    /**
     * Co-Processor Support Map
     */
    public static final int COPROCESSOR_SUPPORT_MAP = 0x00;
}
