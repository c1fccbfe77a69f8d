/*
 * Adds nothing to SUBBR; it is a separate class that reuses SUBBR's execute unchanged.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SUBBRLS extends SUBBR {

    public SUBBRLS(SimulatorDataStore DS) {
        super(DS);
    }
}
