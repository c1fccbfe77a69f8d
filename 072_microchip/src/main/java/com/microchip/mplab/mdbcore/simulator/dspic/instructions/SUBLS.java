/*
 * Adds nothing to SUB; it is a separate class that reuses SUB's execute unchanged.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SUBLS extends SUB {

    public SUBLS(SimulatorDataStore DS) {
        super(DS);
    }
}
