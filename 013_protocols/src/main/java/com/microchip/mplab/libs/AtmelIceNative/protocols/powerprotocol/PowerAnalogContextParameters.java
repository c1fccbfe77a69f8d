package com.microchip.mplab.libs.AtmelIceNative.protocols.powerprotocol;

/**
 * Parameter IDs inside POWER_CONTEXT_ANALOG. The byte width noted for each one decides how many
 * reply bytes to read.
 */
public final class PowerAnalogContextParameters {
	/**
	 ** Zener output (1 byte)
	 ** 0 = Regulator A, 1 = Regulator B
	 **/
	public final static int POWER_ANALOG_VOUT = 0x00;
	/**
	 ** Channel A current (4 bytes)
	 **/
	public final static int POWER_ANALOG_A_I = 0x01;
	/**
	 ** Channel A voltage (2 bytes)
	 **/
	public final static int POWER_ANALOG_A_V = 0x02;
	/**
	 ** Channel B current (4 bytes)
	 **/
	public final static int POWER_ANALOG_B_I = 0x03;
	/**
	 ** Channel B voltage (2 bytes)
	 **/
	public final static int POWER_ANALOG_B_V = 0x04;
}
