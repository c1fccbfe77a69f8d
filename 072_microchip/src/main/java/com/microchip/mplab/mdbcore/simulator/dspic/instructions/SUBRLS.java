/*
 * Adds nothing to SUBR; it is a separate class that reuses SUBR's execute unchanged.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SUBRLS extends SUBR {

    public SUBRLS(SimulatorDataStore DS) {
        super(DS);
    }
}
