/*
 * Holds emulator mode codes from 0x00 to 0x06 plus 0x0A and 0x0B; EMULATOR_MODE_UNKNOWN is 0x02,
 * not zero, so a zeroed value reads as EMULATOR_MODE_DEBUGWIRE.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagicemkiiprotocol;

public final class JtagicemkiiEmulatorModes {

	public static final int EMULATOR_MODE_UNKNOWN = 0x02;
	public static final int EMULATOR_MODE_DEBUGWIRE = 0x00;
	public static final int EMULATOR_MODE_JTAG = 0x01;
	public static final int EMULATOR_MODE_SPI = 0x03;
	public static final int EMULATOR_MODE_JTAG_AVR2 = 0x04;
	public static final int EMULATOR_MODE_XOCD_JTAG = 0x05;
	public static final int EMULATOR_MODE_XOCD_D2W = 0x06;
	public static final int EMULATOR_MODE_AWIRE = 0x0A;
	public static final int EMULATOR_MODE_JTAG_GENERIC = 0x0B;
}
