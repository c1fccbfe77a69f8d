package com.microchip.mplab.libs.AtmelIceNative.protocols.edbgprotocol;

/**
 * EDBG mBed Context Values and Definitions
 *
 */
public final class EDBGmbedContextParameters {

    /**
     * mBed ID - Zeroed & North Bridge Version
     */
    public static final int EDBG_MBED_MBED_ID0A = 0x00;
    /**
     * mBed ID - One & mBed South Bridge Version
     */
    public static final int EDBG_MBED_MBED_ID1M = 0x01;
    /**
     * mBed Mode Map
     */
    public static final int EDBG_MBED_MODE = 0x10;
    /**
     * mBed Persistent Mode Map
     */
    public static final int EDBG_MBED_MODE_PERSISTENT = 0x11;
}
