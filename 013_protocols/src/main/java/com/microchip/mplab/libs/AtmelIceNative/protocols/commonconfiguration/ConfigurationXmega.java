package com.microchip.mplab.libs.AtmelIceNative.protocols.commonconfiguration;

/**
 * Xmega Common Configuration Parameters
 */
// XMEGA
public final class ConfigurationXmega {
	
	//32-bit
	/* Xmega has 3 physical memory spaces; application, boot, and data.
	These 3 memories are in fact one big flat address space, where the
	individual memories start at fixed addresses. All these memory base
	address are constant for all devices. */
	public final static int XMEGA_APPL_BASE = 0;
	/**
	 * Base addresses are 32-bit, so each offset is 4 more than the one before.
	 */
	public final static int XMEGA_BOOT_BASE = 4;
	public final static int XMEGA_EEPROM_BASE = 8;
	public final static int XMEGA_FUSE_BASE = 12;
	public final static int XMEGA_LOCKBIT_BASE = 16;
	public final static int XMEGA_USER_SIGN_BASE = 20;
	public final static int XMEGA_PROD_SIGN_BASE = 24;
	public final static int XMEGA_DATA_BASE = 28;

	//32-bit
	public final static int XMEGA_APPL_BYTES = 32;
	/**
	 * 32-bit field spanning 36 to 39, so the 16-bit page size starts at 38 and overlaps it.
	 */
	public final static int XMEGA_BOOT_BYTES = 36;
	//16bit
	public final static int XMEGA_FLASH_PAGE_BYTES = 38;
	/**
	 * Offsets 40 and 42 are both marked 16-bit but 41 is shared, and NVM_OFFSET at 43 is 8-bit.
	 */
	public final static int XMEGA_EEPROM_SIZE = 40;
	public final static int XMEGA_EEPROM_PAGE_SIZE = 42;
	//8bit NVM module property register
	public final static int XMEGA_NVM_OFFSET = 43;
	//16bit
	public final static int XMEGA_SIGN_OFFSET = 45;
	

}
