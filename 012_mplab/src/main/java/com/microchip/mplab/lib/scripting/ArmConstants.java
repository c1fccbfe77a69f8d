/*
 * Holds fixed ARM debug register addresses, core register indices and SWD register codes, plus one
 * instance method that turns a DHCSR value into readable text.
 */
package com.microchip.mplab.lib.scripting;

public class ArmConstants {

	// ARM Register Definitions
	public final static long DHCSR = 0xE000EDF0L;
	public final static long DEMCR = 0xE000EDFCL;
	public final static long AIRCR = 0xE000ED0CL;
	public final static int PC	 = 0xF;
	public final static int SP	 = 0xD;

	/**
	 * Starts with the value as eight hex digits between spaces, then appends a dot-ended tag for
	 * each listed bit that is set, checked from high to low; unlisted bits are ignored. For
	 * example, 0x00030003 gives " 0x00030003 S_HALT.S_REGRDY.C_HALT.C_DEBUGEN", with no dot after
	 * the last tag.
	 */
	public String getDHCSRString(long dhcsr) {
		String strDHCSR = String.format(" 0x%08X ",dhcsr);
		if (0 != (dhcsr & 0x2000000)) {
			strDHCSR += "S_RESET_ST.";
		}
		if (0 != (dhcsr & 0x1000000)) {
			strDHCSR += "S_RETIRE.";
		}
		if (0 != (dhcsr & 0x100000)) {
			strDHCSR += "S_SDE.";
		}
		if (0 != (dhcsr & 0x80000)) {
			strDHCSR += "S_LOCKUP.";
		}
		if (0 != (dhcsr & 0x40000)) {
			strDHCSR += "S_SLEEP.";
		}
		if (0 != (dhcsr & 0x20000)) {
			strDHCSR += "S_HALT.";
		}
		if (0 != (dhcsr & 0x10000)) {
			strDHCSR += "S_REGRDY.";
		}
		if (0 != (dhcsr & 0x20)) {
			strDHCSR += "C_SNAPSTALL.";
		}
		if (0 != (dhcsr & 0x8)) {
			strDHCSR += "C_MASKINTS.";
		}
		if (0 != (dhcsr & 0x4)) {
			strDHCSR += "C_STEP.";
		}
		if (0 != (dhcsr & 0x2)) {
			strDHCSR += "C_HALT.";
		}
		if (0 != (dhcsr & 0x1)) {
			strDHCSR += "C_DEBUGEN";
		}
		return strDHCSR;
	}

	// Cortex ARM - SWD Registers
	public static final int AP_0 = 0x80;
	public static final int AP_1 = 0x81;
	public static final int AP_2 = 0x82;
	public static final int AP_3 = 0x83;
	public static final int AP_LAST = 0xC0;
	public static final int DP_0 = 0xC0;
	public static final int DP_1 = 0xC1;
	public static final int DP_2 = 0xC2;
	public static final int DP_3 = 0xC3;
	public static final int DP_LAST = 0xC4;

}
