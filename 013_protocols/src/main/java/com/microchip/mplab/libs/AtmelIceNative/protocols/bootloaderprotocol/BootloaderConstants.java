package com.microchip.mplab.libs.AtmelIceNative.protocols.bootloaderprotocol;

/**
 * Terminator byte for bootloader frames, distinct from the EOP value used by the avrone protocol.
 */
public final class BootloaderConstants {
	///Delimiter that is used to mark the end of a message	
	public static final int Sync_CRC_EOP				 = 0x20;
}
