/*
 * Lists response codes in bands: 0x80 to 0x89 plus 0x99 for OK, parameter, memory, PC and similar
 * results; 0xA0 to 0xAE for RSP_FAILED and the illegal or unsupported cases; 0xC0 for RSP_ACK; and
 * 0xD0 to 0xD3 for timeout, SOF, EOF and FIFO failures. All values are distinct, and the trailing
 * decimals mark the band starts, e.g. 0xA0 is 160.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagicemkiiprotocol;

public final class JtagicemkiiReponses {
	public static final int RSP_OK = 0x80; // 128
	public static final int RSP_PARAMETER = 0x81;
	public static final int RSP_MEMORY = 0x82;
	public static final int RSP_GET_BREAK = 0x83;
	public static final int RSP_PC = 0x84;
	public static final int RSP_SELFTEST = 0x85;
	public static final int RSP_SIGN_ON = 0x86;
	public static final int RSP_SCAN_CHAIN_READ = 0x87;
	public static final int RSP_SPI_DATA = 0x88;
	public static final int RSP_CRC = 0x89;
	/**
	 * 0x99 lies apart from the 0x80 to 0x89 run, which leaves 0x8A to 0x98 unused.
	 */
	public static final int RSP_GENERIC_AVR32_RESPONSE = 0x99;

	public static final int RSP_FAILED = 0xA0; // 160
	public static final int	RSP_ILLEGAL_PARAMETER 		= 0xA1;
	public static final int	RSP_ILLEGAL_MEMORY_TYPE 	= 0xA2;
	public static final int	RSP_ILLEGAL_MEMORY_RANGE	= 0xA3;

	public static final int	RSP_ILLEGAL_EMULATOR_MODE   = 0xA4;
	public static final int	RSP_ILLEGAL_MCU_STATE       = 0xA5;
	public static final int	RSP_ILLEGAL_VALUE			= 0xA6;

	/**
	 * RSP_SET_N_PARAMETERS 0xA7 falls inside the 0xA0 band with the failure codes, so a range test
	 * from 0xA0 upward would count it too.
	 */
	public static final int	RSP_SET_N_PARAMETERS		= 0xA7;
	public static final int	RSP_ILLEGAL_BREAKPOINT	= 0xA8;
	public static final int	RSP_ILLEGAL_JTAG_ID		= 0xA9;

	public static final int	RSP_ILLEGAL_COMMAND		 = 0xAA;
	public static final int	RSP_NO_TARGET_POWER   = 0xAB;    // Either powerup or power stabil error.

	public static final int RSP_DEBUGWIRE_SYNC_FAILED   = 0xAC;
	public static final int RSP_ILLEGAL_POWER_STATE     = 0xAD;
	public static final int	RSP_NOT_SUPPORTED = 0xAE;


	public static final int	RSP_ACK			= 0xC0; // 192
	public static final int	RSP_TIMEOUT		= 0xD0; // 208
	public static final int	RSP_SOF_FAILED	= 0xD1;
	public static final int	RSP_EOF_FAILED	= 0xD2;
	public static final int	RSP_FIFO_FAILED	= 0xD3;

}
