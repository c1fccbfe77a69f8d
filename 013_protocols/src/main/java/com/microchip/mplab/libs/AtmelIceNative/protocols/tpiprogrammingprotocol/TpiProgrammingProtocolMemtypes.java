/*
 * Numbers memory types 0x01 through 0x07 as int constants, each distinct; the set has no zero
 * value, so 0 matches none of them.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.tpiprogrammingprotocol;

public final class TpiProgrammingProtocolMemtypes {
    public static final int XPRG_MEM_TYPE_APPL = 0x01;
    public static final int XPRG_MEM_TYPE_BOOT = 0x02;
    public static final int XPRG_MEM_TYPE_EEPROM = 0x03;
    public static final int XPRG_MEM_TYPE_FUSE = 0x04;
    public static final int XPRG_MEM_TYPE_LOCKBITS = 0x05;
    public static final int XPRG_MEM_TYPE_USERSIG = 0x06;
    public static final int XPRG_MEM_TYPE_FACTORY_CALIBRATION = 0x07;
}
