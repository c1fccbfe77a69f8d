package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * memtypes: <br>
 * The AVR memtypes are used when reading from and writing to memory. <br>
 * kihuAvrOneMemtypes <br>
 */
public final class AvroneMemtypes {

  // Memtypes common to all AVR

  public final static int MemType_SRAM = 0x20;
  /**
   * Memtypes are one byte and are sent with the read and write memory commands.
   */
  public final static int MemType_EEPROM = 0x22;
  public final static int MemType_IOShadow = 0x30;

  // Memtypes used for event compression

  /** Event compression memtype <br> */
  public final static int MemType_EVENT_compressed = 0x61; // ('a')

  // Memtypes relevant for XMEGA devices

  public final static int MemType_SPM = 0xA0;
  /**
   * Page memtypes begin at 0xB0; 0xB6 is unused between the OSCCAL and TBUS types.
   */
  public final static int MemType_FLASH_PAGE = 0xB0;
  public final static int MemType_EEPROM_PAGE = 0xB1;
  public final static int MemType_FUSE_BITS = 0xB2;
  public final static int MemType_LOCK_BITS = 0xB3;
  public final static int MemType_SIGN_JTAG = 0xB4;
  public final static int MemType_OSCCAL_BYTE = 0xB5;

  /**
   * Code 0xB6 is skipped before this one.
   */
  public final static int MemType_TBUS = 0xB7;
  public final static int MemType_REGFILE = 0xB8;

  /** Xmega application memory <br> */
  public final static int MemType_APPL_FLASH = 0xC0;
  /** Xmega boot memory <br> */
  public final static int MemType_BOOT_FLASH = 0xC1;
  /** Memtype used for erase-write-programming <br> */
  public final static int MemType_APPL_FLASH_ATOMIC = 0xC2;
  /**
   * The atomic memtypes follow their non-atomic forms, offset by 2: APPL 0xC0 to 0xC2, BOOT 0xC1
   * to 0xC3.
   */
  public final static int MemType_BOOT_FLASH_ATOMIC = 0xC3;
  /**
   * EEPROM_ATOMIC sits at 0xC4 after the two flash atomic types.
   */
  public final static int MemType_EEPROM_ATOMIC = 0xC4;

  /**
   * Signature rows follow the atomic types at 0xC5 and 0xC6.
   */
  public final static int MemType_USER_SIGNATURE = 0xC5;
  public final static int MemType_CALIBRATION_SIGNATURE = 0xC6;

  /**
   * Memtype used for cs operations <br>
   * Refer..JTAGICE3 FW spec doc
   */
  public final static int MemType_CS = 0xD0;

}
