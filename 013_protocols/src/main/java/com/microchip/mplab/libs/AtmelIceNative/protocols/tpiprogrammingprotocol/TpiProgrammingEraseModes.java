/*
 * Lists erase-mode codes as int constants numbered 0x01 through 0x09 without gaps, each distinct;
 * the same numbers also appear in the command, memory-type and parameter tables.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.tpiprogrammingprotocol;

public final class TpiProgrammingEraseModes {
    public static final int XPRG_ERASE_CHIP = 0x01;
    public static final int XPRG_ERASE_APP = 0x02;
    public static final int XPRG_ERASE_BOOT = 0x03;
    public static final int XPRG_ERASE_EEPROM = 0x04;
    public static final int XPRG_ERASE_APP_PAGE = 0x05;
    public static final int XPRG_ERASE_BOOT_PAGE = 0x06;
    public static final int XPRG_ERASE_EEPROM_PAGE = 0x07;
    public static final int XPRG_ERASE_USERSIG = 0x08;
    public static final int XPRG_ERASE_CONFIG = 0x09;
}
