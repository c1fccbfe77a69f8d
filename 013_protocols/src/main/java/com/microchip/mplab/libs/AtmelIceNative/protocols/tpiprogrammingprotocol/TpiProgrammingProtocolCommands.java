/*
 * Assigns command codes 0x01 through 0x07 as int constants; the numbers overlap the other tables,
 * so a code only has meaning alongside its table.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.tpiprogrammingprotocol;

public final class TpiProgrammingProtocolCommands {
    public static final int XPRG_CMD_ENTER_PROGMODE = 0x01;
    public static final int XPRG_CMD_LEAVE_PROGMODE = 0x02;
    public static final int XPRG_CMD_ERASE = 0x03;
    public static final int XPRG_CMD_WRITE_MEM = 0x04;
    public static final int XPRG_CMD_READ_MEM = 0x05;
    public static final int XPRG_CMD_CRC = 0x06;
    public static final int XPRG_CMD_SET_PARAM = 0x07;
}
