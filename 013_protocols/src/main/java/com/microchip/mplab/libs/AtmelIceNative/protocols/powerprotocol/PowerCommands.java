package com.microchip.mplab.libs.AtmelIceNative.protocols.powerprotocol;

/**
 * Command IDs for the power service. Each command names the response code it expects in its note.
 */
public final class PowerCommands {
	/**
	 ** Response: RSP_POWER_LIST when Parameter ID = 0,
	 ** Parameter ID when arg value is <> 0,
	 ** RSP_POWER_FAILED
	 **/
	public final static int CMD_POWER_QUERY = 0x00;
	/**
	 ** Response: RSP_POWER_OK
	 **/
	public final static int CMD_POWER_SET = 0x01;
	/**
	 ** Response: RSP_POWER_DATA
	 **/
	public final static int CMD_POWER_GET = 0x02;
}
