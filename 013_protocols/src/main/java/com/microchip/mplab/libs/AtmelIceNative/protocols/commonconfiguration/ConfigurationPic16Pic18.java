package com.microchip.mplab.libs.AtmelIceNative.protocols.commonconfiguration;

// PIC16/PIC18 - common
public final class ConfigurationPic16Pic18 {
	/**
	 * Byte offsets into the PIC configuration block; base fields are 4 bytes apart.
	 */
	public final static int PIC_FLASH_BASE_W = 0;
	public final static int PIC_EEPROM_BASE_W = 4;
	public final static int PIC_USER_ID_BASE_W = 8;
	public final static int PIC_CONFIG_BASE_W = 12;
	public final static int PIC_FLASH_SIZE_W = 16; //16bit value
	public final static int PIC_EEPROM_SIZE_B = 20; //16bit value
	public final static int PIC_USER_ID_SIZE_W = 22; //8bit value
	public final static int PIC_CONFIG_SIZE_W = 24; //8bit value
	/**
	 * The block-size fields at 26 and 28 are two bytes apart although marked 8-bit; 27 and 29 are
	 * unused.
	 */
	public final static int PIC_FLASH_WRITE_BLOCK_B = 26;//8bit value
	public final static int PIC_EEPROM_WRITE_BLOCK_B = 28;//8bit value
	public final static int PIC_USER_ROW_WRITE_BLOCK_B = 30;//8bit value
	public final static int PIC_CONFIG_WRITE_BLOCK_B = 31;//8bit value
	public final static int PIC_CONFIG_DEVICE_ID = 32; //16bit value
}
