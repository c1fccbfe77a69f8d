/*
 * Defines response status codes as int constants in a final class, each value distinct.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.tpiprogrammingprotocol;

public final class TpiProgrammingProtocolResponses {
    public static final int XPRG_ERR_OK = 0x00;
    public static final int XPRG_ERR_FAILED = 0x01;
    public static final int XPRG_ERR_COLLISION = 0x02;
    public static final int XPRG_ERR_TIMEOUT = 0x03;
    public static final int XPRG_ERR_ILLEGAL_PARAM = 0x04;
    /**
     * Sits apart at 0x10, after the 0x00 to 0x04 run.
     */
    public static final int XPRG_ERR_UNKNOWN_COMMAND = 0x10;
}
