/*
 * Lists memory type codes in loose groups: 0x20 to 0x30, 0x60 and 0x61, 0x90, 0xA0, 0xB0 to 0xB8,
 * and 0xC0 to 0xC6. All values are distinct and fit in one byte.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagicemkiiprotocol;

public final class JtagicemkiiMemtypes {
public static final int	MemType_SRAM	= 0x20;
public static final int	MemType_EEPROM	= 0x22;
public static final int	MemType_EVENT   = 0x60;
/**
 * Derived by OR-ing bit 0 into MemType_EVENT, giving 0x61; changing MemType_EVENT moves this code
 * too.
 */
public static final int MemType_EVENT_compressed = (MemType_EVENT|0x01);
public static final int MemType_SPM             = 0xA0;
public static final int MemType_BreakReg        = 0x90;
public static final int MemType_IOShadow        = 0x30;

public static final int MemType_FLASH_PAGE				= 0xB0;
public static final int MemType_EEPROM_PAGE		= 0xB1;
public static final int MemType_FUSE_BITS		= 0xB2;
public static final int	MemType_LOCK_BITS		= 0xB3;
public static final int	MemType_SIGN_JTAG		= 0xB4;
public static final int	MemType_OSCCAL_BYTE		= 0xB5;
public static final int	MemType_CAN				= 0xB6;
public static final int MemType_TBUS			= 0xB7;
public static final int MemType_REGFILE			= 0xB8;

public static final int MemType_APPL_FLASH				= 0xC0;
public static final int MemType_BOOT_FLASH				= 0xC1;
/**
 * Each atomic flash code is its plain flash code plus 2, e.g. 0xC0 becomes 0xC2;
 * MemType_EEPROM_ATOMIC 0xC4 has no such link to MemType_EEPROM 0x22.
 */
public static final int MemType_APPL_FLASH_ATOMIC		= 0xC2;
public static final int MemType_BOOT_FLASH_ATOMIC		= 0xC3;
public static final int MemType_EEPROM_ATOMIC			= 0xC4;
public static final int MemType_USER_SIGNATURE          = 0xC5;
public static final int MemType_CALIBRATION_SIGNATURE   = 0xC6;

}
