package com.microchip.mplab.lib.scripting;

/**
 * PC here is index 9, the slot the Cortex-A and ARM9 maps give "PC".
 */
public class ArmMPUConstants {
	// ARM MPU Register Definitions
	public final static int PC	 = 0x9;
}
