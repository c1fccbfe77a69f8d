package com.microchip.mplab.libs.AtmelIceNative.protocols.commonconfiguration;

/**
 * TinyX Common Configuration Parameters
 */

// TINYX
public final class ConfigurationTinyX {

	/**
	 * Byte offsets into the TinyX configuration block; width follows each field.
	 */
	public final static int TINYX_PROG_BASE = 0;//16-bits
	
	/* Devices that do not have a flash page as such, the page buffer size is
	used to move the program memory. */
	public final static int TINYX_FLASH_PAGE_BYTES = 2;
	
	/**
	 * Flash page bytes uses only offset 2; its high byte is at FLASH_PAGE_BYTES_MSB, 45.
	 */
	public final static int TINYX_EEPROM_PAGE_BYTES = 3;//8-bit value
	public final static int TINYX_NVMCTRL_MODULE_ADDRESS = 4;//16-bit value
	public final static int TINYX_OCD_MODULE_ADDRESS = 6;//16-bit value

	/**
	 * Four 16-bit minimum-voltage fields, one per PDI clock divider, at 8, 10, 12 and 14.
	 */
	public final static int TINYX_PDICLK_DIV1_VMIN = 8;//16-bits
	public final static int TINYX_PDICLK_DIV2_VMIN = 10;//16-bits
	public final static int TINYX_PDICLK_DIV4_VMIN = 12;//16-bits
	public final static int TINYX_PDICLK_DIV8_VMIN = 14;//16-bits

	/** Maximum PDI frequency (MHz)*/
	public final static int TINYX_PDI_PAD_FMAX = 16;//16-bits

	/**
	 * 32-bit, so it spans 18 to 21 and EEPROM bytes starts at 22.
	 */
	public final static int TINYX_FLASH_BYTES = 18;//32-bits
	public final static int TINYX_EEPROM_BYTES = 22;//16-bits

	/**
	 * Offset 25 is unassigned between these 8-bit fields.
	 */
	public final static int TINYX_USER_SIG_BYTES_BYTES = 24;//8-bits
	public final static int TINYX_FUSE_BYTES = 26;//8-bits
	
	/* On devices with lock bits in fuse bytes, the offset to the lock bits
	from the first fuse byte address (programming address). */
	public final static int TINYX_SYSCFG_OFFSET = 27;//8-bits

	/* For devices with lock bits in fuse bytes, and locks can only be erased
	by erasing the chip. */
	public final static int TINYX_SYSCFG_WRITE_MASK_AND = 28;//8-bits
	/**
	 * The AND and OR masks come in pairs for write and erase, at 28 to 31.
	 */
	public final static int TINYX_SYSCFG_WRITE_MASK_OR = 29;//8-bits
	public final static int TINYX_SYSCFG_ERASE_MASK_AND = 30;//8-bits
	public final static int TINYX_SYSCFG_ERASE_MASK_OR = 31;//8-bits

	/**
	 * 16-bit base addresses follow every two bytes from 32 to 42.
	 */
	public final static int TINYX_EEPROM_BASE = 32;//16-bits
	public final static int TINYX_USER_ROW_BASE = 34;//16-bits
	public final static int TINYX_SIGROW_BASE = 36;//16-bits

	//On devices that have no fuse and lock bytes, there are no fuse base address
	public final static int TINYX_FUSES_BASE = 38;//16-bits

	public final static int TINYX_LOCK_BASE = 40;//16-bits
	/**Read-Only ID part in Flash */
	public final static int TINYX_DEVICE_ID = 42;//16-bits

	/* The device requires more than 16-bits to address program memory
	On devices with 16-bit addressing, this must be 0 */
	public final static int TINYX_PROG_BASE_MSB = 44;//8-bits
	public final static int TINYX_FLASH_PAGE_BYTES_MSB = 45;//8-bits

	/**
	 * Holds a TinyXAddressSize value; HV_IMPLEMENTATION holds a TinyXHighVoltageImplementations
	 * value.
	 */
	public final static int TINYX_ADDRESS_SIZE = 46;//8-bits
	public final static int TINYX_HV_IMPLEMENTATION = 47;//8-bits
	public final static int TINYX_PDI_FORCE_CLKDIV = 48;//8-bits
	
}
