package com.microchip.mplab.libs.AtmelIceNative.protocols.commonprotocol;

/**
 * Common Protocol Tool Functions Values and Definitions
 *
 */
public final class ToolFunctions {

    /**
     * Programming
     */
    public static final int FUNCTION_PROGRAMMING = 0x01;
    /**
     * Debugging
     */
    public static final int FUNCTION_DEBUGGING = 0x02;
    /**
     * Bit-Banging
     */
    public static final int FUNCTION_BITBANGING = 0x03;

}
