package com.microchip.mplab.libs.AtmelIceNative.protocols.amprotocol;

/**
 * AVR Prog short commands
 */
public final class AmCommands {

    /**
     * Command ids stay below 0x80, so they never collide with response ids, which all start at
     * 0x80 in AmResponses.
     */
    public static final int CMD_AM_QUERY = 0x00;                // Reads out a property's value.
    public static final int CMD_AM_SET = 0x01;                  // Sets a property's value.
    public static final int CMD_AM_GET = 0x02;                  // Gets a property's value.
    /**
     * The TWI commands form a separate block from 0x70 up; activate before write or read and
     * deactivate afterwards.
     */
    public static final int CMD_AM_TWI_ACTIVATE = 0x70;         // Activate the TWI interface for SWI access.
    public static final int CMD_AM_TWI_DEACTIVATE = 0x71;       // Deactivate the TWI interface for SWI access.
    public static final int CMD_AM_TWI_WRITE = 0x72;            // Write data bytes to the SWI.
    public static final int CMD_AM_TWI_READ = 0x73;             // Read requested number of bytes from the SWI.
}
