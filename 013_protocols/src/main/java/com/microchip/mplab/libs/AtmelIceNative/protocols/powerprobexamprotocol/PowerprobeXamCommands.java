package com.microchip.mplab.libs.AtmelIceNative.protocols.powerprobexamprotocol;

/**
 * Command IDs for the XAM service. They match the PAM set, plus one extra bulk read at 0x74 after
 * the TWI read.
 */
public final class PowerprobeXamCommands {
	/**
	 ** Response: RSP_XAM_LIST when Parameter ID = 0,
	 ** Parameter ID when arg value is <> 0,
	 ** RSP_XAM_FAILED
	 **/
	public final static int CMD_XAM_QUERY = 0x00;
	/**
	 ** Response: RSP_XAM_OK
	 **/
	public final static int CMD_XAM_SET = 0x01;
	/**
	 ** Response: RSP_XAM_DATA
	 **/
	public final static int CMD_XAM_GET = 0x02;
	//TWI bridge activation commands
	public final static int CMD_XAM_TWI_ACTIVATE = 0x70;
	//TWI bridge activation commands
	public final static int CMD_XAM_TWI_DEACTIVATE = 0x71;
	//TWI bridge commands
	public final static int CMD_XAM_TWI_WRITE = 0x72;
	//TWI bridge commands
	public final static int CMD_XAM_TWI_READ = 0x73;
	//TWI bridge commands
	public final static int CMD_XAM_TWI_SPI_BULK_READ = 0x74;
}
