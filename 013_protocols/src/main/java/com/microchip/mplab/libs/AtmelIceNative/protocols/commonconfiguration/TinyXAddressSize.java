package com.microchip.mplab.libs.AtmelIceNative.protocols.commonconfiguration;

/**
 * TinyX Address Size Options
 */
public final class TinyXAddressSize {
	
	/* 16-bit addressing */
	public static final int TINYX_16BIT_ADDRESSING = 0x00;
	/* 24-bit addressing */
	public static final int TINYX_24BIT_ADDRESSING = 0x01;
	
}
