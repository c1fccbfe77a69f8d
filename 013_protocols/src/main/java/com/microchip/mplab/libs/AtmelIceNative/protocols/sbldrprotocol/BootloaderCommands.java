package com.microchip.mplab.libs.AtmelIceNative.protocols.sbldrprotocol;

/**
 * Serial bootloader command bytes. Reads use 0x3x, leaving programming mode is 0x51, key and
 * programming commands use 0x57 and 0x6x, and 0x81 is a no-op.
 */
public final class BootloaderCommands {
	/**
	 ** Get Sign-on
	 **/
	public final static int Cmnd_BLDR_GET_SIGN_ON =           0x31;
	/**
	 ** Get SW Version
	 **/
	public final static int Cmnd_BLDR_GET_SW_VER =            0x32;
	/**
	 ** Get buffer sizes
	 **/
	public final static int Cmnd_BLDR_GET_BUF_SIZES =         0x34 ;
	/**
	 ** Get ID
	 **/
	public final static int Cmnd_BLDR_GET_ID =                0x35;
	/**
	 ** Get User Configuration
	 **/
	public final static int Cmnd_BLDR_GET_USER_CONFIG =       0x36;
	/**
	 ** Get Custom Configuration
	 **/
	public final static int Cmnd_BLDR_GET_CUSTOM_CONFIG =     0x37;
	/**
	 ** Leave Programming Mode
	 **/
	public final static int Cmnd_BLDR_LEAVE_PROGMODE =       0x51;
	/**
	 ** Load FW encryption key
	 **/
	public final static int Cmnd_BLDR_LOAD_FW_KEY =           0x57;
	/**
	 ** Encrypted Program
	 **/
	public final static int Cmnd_BLDR_ENC_PROG =              0x65;
	/**
	 ** Encrypted Checksum
	 **/
	public final static int Cmnd_BLDR_ENC_CHK =               0x66;
	/**
	 ** Program User Configuration
	 **/
	public final static int Cmnd_BLDR_PROG_USER_CONFIG =     0x67;
	/**
	 ** Program Custom Configuration
	 **/
	public final static int Cmnd_BLDR_PROG_CUSTOM_CONFIG =     0x68;
	/**
	 ** No operation
	 **/
	public final static int Cmnd_NOP =             0x81;
	
}
