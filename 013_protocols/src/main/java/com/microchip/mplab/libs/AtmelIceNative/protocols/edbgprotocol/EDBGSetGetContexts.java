package com.microchip.mplab.libs.AtmelIceNative.protocols.edbgprotocol;

/**
 * EDBG Set/Get Context Values and Definitions
 *
 */
public final class EDBGSetGetContexts {

    /**
     * EDBG Device Control
     */
    public static final int EDBG_CONTEXT_CONTROL = 0x00;
    /**
     * EDBG Device Configuration (To/From EEPROM)
     */
    public static final int EDBG_CONTEXT_CONFIG = 0x01;
    /**
     * EDBG Device Configuration (To/From Volatile)
     */
    public static final int EDBG_CONTEXT_CONFIG0 = 0x10;
    /**
     * EDBG Device Configuration 1 (From Volatile)
     */
    public static final int EDBG_CONTEXT_CONFIG1 = 0x11;
    /**
     * EDBG Device mbed Context
     */
    public static final int EDBG_CONTEXT_MBED = 0x20;
}
