package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * ICE3 Xmega erase modes. <br>
 */
public final class AvroneXmegaEraseModes {
  /** ChipErase de-activates locks and fuse bits. <br> */
  public final static int XMEGA_ERASE_CHIP = 0x00;
  /** Resets application flash memory to 0xFF. <br> */
  public final static int XMEGA_ERASE_APP = 0x01;
  /** Resets boot flash memory to 0xFF. <br> */
  public final static int XMEGA_ERASE_BOOT = 0x02;
  /** Resets EEPROM to 0xFF. <br> */
  public final static int XMEGA_ERASE_EEPROM = 0x03;
  /** Erases a single application flash page. <br> */
  public final static int XMEGA_ERASE_APP_PAGE = 0x04;
  /** Erases a single boot flash page. <br> */
  public final static int XMEGA_ERASE_BOOT_PAGE = 0x05;
  /** Erases a single EEPROM page. <br> */
  public final static int XMEGA_ERASE_EEPROM_PAGE = 0x06;
  /** Erases user signature memory. <br> */
  public final static int XMEGA_ERASE_USERSIG = 0x07;
}
