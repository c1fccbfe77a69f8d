/*
 * Adds only a constructor; all behaviour is inherited from ED.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SQRAC extends ED {

	public SQRAC(SimulatorDataStore DS) {
		super(DS);
	}

}
