package com.microchip.mplab.libs.AtmelIceNative.protocols.edbgprotocol;

/**
 * EDBG Configuration Data Types Values and Definitions
 *
 */
public final class EdbgConfigTypes {

    /**
     * Byte Data Type
     */
    public static final int EDBG_CONFIGTYPE_CHAR = 0x00;
    /**
     * 2-Byte Short Data Type
     */
    public static final int EDBG_CONFIGTYPE_SHORT = 0x01;
    /**
     * 4-Byte Word Data Type
     */
    public static final int EDBG_CONFIGTYPE_WORD = 0x02;
    /**
     * Bit Data Type
     */
    public static final int EDBG_CONFIGTYPE_BIT = 0x03;
    /**
     * String Data Type
     */
    public static final int EDBG_CONFIGTYPE_STRING = 0x10;
    /**
     * Array Map Data Type
     */
    public static final int EDBG_CONFIGTYPE_ARRAY = 0x20;
    /**
     * Binary Data Type
     */
    public static final int EDBG_CONFIGTYPE_BINARY = 0x40;
}
