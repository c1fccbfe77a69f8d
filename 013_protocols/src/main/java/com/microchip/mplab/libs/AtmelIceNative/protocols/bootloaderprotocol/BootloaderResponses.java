/*
 * Status byte values a bootloader reply can carry, kept as int constants from 0x10 to 0x16; no
 * constant takes 0x13.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.bootloaderprotocol;

public final class BootloaderResponses {
	
	// === RESPONSE BYTES ==========================================================

    public static final int Resp_BLDR_OK 			    = 0x10; // command has been executed successfully
    public static final int Resp_BLDR_FAILED            = 0x11;
    public static final int Resp_BLDR_UNKNOWN           = 0x12; // unknown command
    /**
     * The in-sync and no-sync codes differ only in the lowest bit, 0x14 versus 0x15.
     */
    public static final int Resp_BLDR_INSYNC            = 0x14;
    public static final int Resp_BLDR_NOSYNC            = 0x15;
    public static final int Resp_BLDR_NOSLAVE           = 0x16; // no slave detected
	
}
