package com.microchip.mplab.libs.AtmelIceNative.protocols.bootloaderprotocol;

/**
 * Command opcodes for the bootloader protocol, sent as int constants; each must match the byte the
 * bootloader expects.
 */
public final class BootloaderCommands {
	public static final int Cmnd_BLDR_GET_SYNC 			 = 0x30;
    public static final int Cmnd_BLDR_GET_SIGN_ON 		 = 0x31;
    public static final int Cmnd_BLDR_GET_SW_VER         = 0x32;
    public static final int Cmnd_BLDR_GET_BUF_SIZES      = 0x34;
    public static final int Cmnd_BLDR_LEAVE_PROGMODE     = 0x51;
    public static final int Cmnd_BLDR_FLASH_ERASE        = 0x52; // erases flash
    public static final int Cmnd_BLDR_EEPROM_ERASE       = 0x53;
    public static final int Cmnd_BLDR_LOAD_ADDRESS       = 0x55;
    public static final int Cmnd_BLDR_PROG_BLOCK         = 0x61; // program data to flash
    public static final int Cmnd_BLDR_PROG_LOCK          = 0x63; // program lock bits or flash
    public static final int Cmnd_BLDR_READ_FUSE_LOCK     = 0x72; // read lock bit byte of lock bits and fuses
    public static final int Cmnd_BLDR_READ_BLOCK         = 0x73; // read flash block
    public static final int Cmnd_BLDR_READ_SIGN          = 0x75; // read signature bytes of flash and fuses
    public static final int Cmnd_BLDR_SET_UART_SPEED     = 0x80; // set uart speed
    /**
     * NOP, universal command and decryption disable sit directly after SET_UART_SPEED, at 0x81 to
     * 0x83.
     */
    public static final int Cmnd_NOP  				 	 = 0x81;
    public static final int Cmnd_BLDR_UNIV_CMND			 = 0x82;
    public static final int Cmnd_DISABLE_DECRYPTION		 = 0x83;
}
