/*
 * Holds erase mode codes 0x00 to 0x07 with no gaps; each page mode is its whole-area mode plus 3,
 * e.g. XMEGA_ERASE_APP 0x01 and XMEGA_ERASE_APP_PAGE 0x04.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagicemkiiprotocol;

public final class JtagicemkiiEraseModes {
public static final int XMEGA_ERASE_CHIP = 0x00;
public static final int XMEGA_ERASE_APP = 0x01;
public static final int XMEGA_ERASE_BOOT = 0x02;
public static final int XMEGA_ERASE_EEPROM = 0x03;
public static final int XMEGA_ERASE_APP_PAGE = 0x04;
public static final int XMEGA_ERASE_BOOT_PAGE = 0x05;
public static final int XMEGA_ERASE_EEPROM_PAGE = 0x06;
public static final int XMEGA_ERASE_USERSIG = 0x07;
}
