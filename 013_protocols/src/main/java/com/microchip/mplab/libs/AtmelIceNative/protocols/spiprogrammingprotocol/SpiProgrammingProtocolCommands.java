package com.microchip.mplab.libs.AtmelIceNative.protocols.spiprogrammingprotocol;

/**
 * Command bytes for the SPI programming protocol. Most memory reads and writes act on the address
 * set last by SPI_CMD_LOAD_ADDRESS, so that command must come first.
 */
public final class SpiProgrammingProtocolCommands {
	/**
	 ** Read Signon information.
	 **/
	public final static int SPI_CMD_SIGN_ON =	 0x01;
	/**
	 ** This is used to specify the address of flash, EEPROM,
	 ** lock and fuses in the device.
	 ** The lower 16-bits contain the address and the upper
	 ** byte contains the memory to which the address has to
	 ** be applied.
	 **/
	public final static int SPI_CMD_LOAD_ADDRESS = 0x06;
	/**
	 ** Enters the Programming Mode of the device.
	 **/
	public final static int SPI_CMD_ENTER_PROGMODE = 0x10;
	/**
	 ** Leaves the Programming Mode of the device.
	 **/
	public final static int SPI_CMD_LEAVE_PROGMODE = 0x11;
	/**
	 ** Erases the Flash, resets the address counter and erases
	 ** the LOCK bits.
	 **/
	public final static int SPI_CMD_CHIP_ERASE = 0x12;

	// Read/Program FLASH and EEPROM Commands
	/**
	 ** Program the memory location pointed to by the LOAD_ADDR
	 ** command with the data specified. The page must be auto
	 ** erased before a new memory page can be written.
	 ** There is a page load delay imposed when
	 ** pages change.
	 **/
	public final static int SPI_CMD_PROGRAM_FLASH =	 0x13;
	/**
	 ** Read the memory location pointed to by a previous
	 ** LOAD_ADDR command.
	 **/
	public final static int SPI_CMD_READ_FLASH =	 0x14 ;
	/**
	 ** Program the EEPROM page pointed to
	 ** by the LOAD_ADDR Cmnd with the data specified.
	 ** The EEPROM page must be auto
	 ** erased before a new EEPROM page can be written.
	 **/
	public final static int SPI_CMD_PROGRAM_EEPROM =	 0x15;
	/**
	 ** Read the EEPROM address pointed to by the LOAD_ADDR
	 ** Cmnd. The EEPROM address must have been previously
	 ** programmed before it can be verified.
	 **/
	public final static int SPI_CMD_READ_EEPROM =	 0x16;

	// Read/Program Fuse, Lock and Read Signature Commands
	/**
	 ** This Cmnd programs the fuse bits of the
	 ** device.
	 **/
	public final static int SPI_CMD_PROGRAM_FUSE =	 0x17;
	/**
	 ** Read a fuse byte(s) from the UC3 device.
	 **/
	public final static int SPI_CMD_READ_FUSE =	 0x18;
	/**
	 ** This Cmnd programs the LOCK bits of the
	 ** device.
	 **/
	public final static int SPI_CMD_PROGRAM_LOCK =	 0x19;
	/**
	 ** Read the lock bits of the UC3 device.
	 **/
	public final static int SPI_CMD_READ_LOCK =	 0x1a;
	/**
	 ** Read Signature bytes of the UC3
	 ** device.
	 **/
	public final static int SPI_CMD_READ_SIGNATURE =	 0x1b;
	/**
	 ** Read the OSCCAL value.
	 **/
	public final static int SPI_CMD_READ_OSCCAL =	 0x1c;

	// SPI CMDS
	/**
	 ** Set the SPI baudrate.
	 **/
	public final static int SPI_CMD_SET_BAUD =	 0x1d;
	/**
	 ** Get the SPI baudrate.
	 **/
	public final static int SPI_CMD_GET_BAUD =	 0x1e;
	
}
