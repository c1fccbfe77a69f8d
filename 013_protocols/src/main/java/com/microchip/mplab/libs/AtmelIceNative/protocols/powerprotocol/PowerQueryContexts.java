package com.microchip.mplab.libs.AtmelIceNative.protocols.powerprotocol;

/**
 * Query context IDs. Command and event names are told apart by their fixed seven-character prefix.
 */
public final class PowerQueryContexts {
	/**
	 ** Optional parameter (1 byte): 0x80 - service commands,
	 ** 0x81 - service events
	 ** Name (8 bytes): ASCII name, null terminated
	 ** Commands must be named "PWRCMD-"
	 ** Events must be named "PWREVT-"
	 **/
	public final static int POWER_QUERY_COMMANDS = 0x00;
}
