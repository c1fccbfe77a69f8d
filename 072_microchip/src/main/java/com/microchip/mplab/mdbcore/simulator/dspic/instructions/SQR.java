/*
 * Adds only a constructor; all behaviour is inherited from ED.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SQR extends ED {

	public SQR(SimulatorDataStore DS) {
		super(DS);
	}

}
