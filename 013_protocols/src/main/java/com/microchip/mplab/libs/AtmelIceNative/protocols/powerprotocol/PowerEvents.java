package com.microchip.mplab.libs.AtmelIceNative.protocols.powerprotocol;

/**
 * Event IDs for the power service. They start at 0x10, so they are kept apart from the command IDs
 * 0x00 to 0x02.
 */
public final class PowerEvents {

	/**
	 ** Event carrying power measurement test data
	 **/
	public final static int EVT_POWER_TEST = 0x10;
}
