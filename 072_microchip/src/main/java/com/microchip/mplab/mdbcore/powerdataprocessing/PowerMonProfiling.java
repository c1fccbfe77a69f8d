/*
 * Holds only a nested enum naming two power monitor sample kinds.
 */
package com.microchip.mplab.mdbcore.powerdataprocessing;

public class PowerMonProfiling {

	public enum PowerMonSampleType { POWERMON_ASYNC, POWERMON_SYNC	}
}
