/*
 * Holds up to four firmware file prefixes taken by position from a string array (App, RS, FPGA,
 * FW), in the same order as FilePos.
 */
package com.microchip.mplab.mdbcore.RealICETool;

public class RIFWFileExtensions {
	public String AppPrefix;
	public String RSPrefix;
	public String FPGAPrefix;
	public String FWPrefix;

	public enum FilePos {
		App, RS, FPGA, FW
	}

	static final int MAX_STRINGS = 4;

	RIFWFileExtensions() {

	}

	RIFWFileExtensions(String[] Extensions) {
		int i;
		// The loop stops at the shorter of the array and four entries. With two strings,
		// FPGAPrefix and FWPrefix stay null, and strings past the fourth are ignored.
		for (i = 0; (i < Extensions.length) && (i != MAX_STRINGS); i += 1) {
			switch (i) {
			case 0: {
				AppPrefix = Extensions[i];
				break;
			}
			case 1: {
				RSPrefix = Extensions[i];
				break;
			}
			case 2: {
				FPGAPrefix = Extensions[i];
				break;
			}
			case 3: {
				FWPrefix = Extensions[i];
				break;
			}
			}
		}
	}
}
