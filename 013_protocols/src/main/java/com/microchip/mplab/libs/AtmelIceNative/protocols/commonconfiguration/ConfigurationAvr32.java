package com.microchip.mplab.libs.AtmelIceNative.protocols.commonconfiguration;

//AVR32 - common
public final class ConfigurationAvr32 {
	/**
	 * Values are byte offsets into the AVR32 configuration block; multi-byte fields occupy the
	 * following bytes.
	 */
	public final static int AVR32_DISABLE_NEXUS_ERROR_BIT = 1; //0 = hardware doesn't support disabling of the error messages, 1 = support
	public final static int AVR32_FLASH_CONTROLLER_BASE = 2; //16bit value
	public final static int AVR32_FLASH_PAGE_BYTES = 6; //8bit value
	public final static int AVR32_BUGGY_AWIRE_BLOCK_READ = 8; //0 = supports SABT branches, chip errata states that it is not always supported
	public final static int AVR32_BUGGY_AWIRE_BLOCK_WRITE = 9; //0 = supports SABT branches, chip errata states that it is not always supported
	public final static int AVR32_NUM_RESET_DOMAINS  = 10; //Number of reset domains the device implements. 0 = device does not implement AWIRE (JTAG part)
	/**
	 * Occupies offsets 11 and 12, so the erase timeout follows at 13.
	 */
	public final static int AVR32_FLASH_PAGES  = 11; //16bit value
	public final static int AVR32_ERASE_TIMEOUT = 13; //8bit value
	/**
	 * Offsets 14 and 15 are unassigned; this 16-bit field uses 16 and 17.
	 */
	public final static int AVR32_AWIRE_BASE = 16; //16bit value
}
