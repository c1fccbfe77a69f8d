package com.microchip.mplab.libs.AtmelIceNative.protocols.spiprogrammingprotocol;

/**
 * Memory type values for the upper byte of the SPI_CMD_LOAD_ADDRESS argument. For example, 0xb0
 * with address 0x0100 selects flash page address 0x0100.
 */
public final class SpiProgrammingProtocolMemtypes {
	/**
	 ** MemType used for program memory pages.
	 **/
	public final static int MEMTYPE_FLASH_PAGE = 0xb0;
	/**
	 ** MemType used for EEPROM memory pages.
	 **/
	public final static int  MEMTYPE_EEPROM_PAGE = 0xb1;
}
