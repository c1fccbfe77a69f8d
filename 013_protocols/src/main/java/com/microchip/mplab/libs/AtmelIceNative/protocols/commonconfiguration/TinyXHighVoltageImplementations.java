package com.microchip.mplab.libs.AtmelIceNative.protocols.commonconfiguration;

/**
 * TinyX HighVoltage Implementation Options
 */
public final class TinyXHighVoltageImplementations {
	
	/* HVUPDI programming, UPDI pin is multiplexed */
	public static final int TINYX_HIGH_VOLTAGE_IMPL_SHARED_PIN = 0x00;
	/* No high voltage programming method (UPDI programming) */
	public static final int TINYX_HIGH_VOLTAGE_IMPL_NONE = 0x01;
	/* UPDI is a dedicated pin */
	public static final int TINYX_HIGH_VOLTAGE_IMPL_RESET = 0x02;
	
}
