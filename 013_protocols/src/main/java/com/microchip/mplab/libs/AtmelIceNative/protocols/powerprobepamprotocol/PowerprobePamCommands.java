package com.microchip.mplab.libs.AtmelIceNative.protocols.powerprobepamprotocol;

/**
 * Command IDs for the PAM service. QUERY, SET and GET are 0x00 to 0x02, and the TWI bridge
 * commands form a separate block from 0x70 to 0x73.
 */
public final class PowerprobePamCommands {
    /**
     ** Response: RSP_PAM_LIST when Parameter ID = 0,
     ** Parameter ID when arg value is <> 0,
     ** RSP_PAM_FAILED
     **/
    public final static int CMD_PAM_QUERY = 0x00;
    /**
     ** Response: RSP_PAM_OK
     **/
    public final static int CMD_PAM_SET = 0x01;
    /**
     ** Response: RSP_PAM_DATA
     **/
    public final static int CMD_PAM_GET = 0x02;

    //TWI bridge activation commands
    public final static int CMD_PAM_TWI_ACTIVATE = 0x70;
    //TWI bridge activation commands
    public final static int CMD_PAM_TWI_DEACTIVATE = 0x71;
    //TWI bridge commands
    public final static int CMD_PAM_TWI_WRITE = 0x72;
    //TWI bridge commands
    public final static int CMD_PAM_TWI_READ = 0x73;
}
