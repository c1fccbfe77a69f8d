package com.microchip.mplab.libs.AtmelIceNative.protocols.powerprotocol;

/**
 * Set and get context IDs for the power service; 0x00 selects the analog values.
 */
public final class PowerSetGetContexts {
	/**
	 ** The context is the current values of the analog parameters
	 ** of the power measurements
	 **/
	public final static int POWER_CONTEXT_ANALOG = 0x00;
}
