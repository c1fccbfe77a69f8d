package com.microchip.mplab.libs.AtmelIceNative.protocols.edbgprotocol;

/**
 * EDBG Configuration Context Values and Definitions
 *
 */
public final class EDBGConfigContextParameters {

    /**
     * EDBG USB Mode Map
     */
    public static final int EDBG_CONFIG_USB_MODE = 0x00;
    /**
     * EDBG I2C Address Map
     */
    public static final int EDBG_CONFIG_I2C_ADDRESS = 0x01;

}
