/*
 * Runs exactly as ADD, using its constructor and execute unchanged.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Alias of ADD
 */
public class ADDLS extends ADD {

    public ADDLS(SimulatorDataStore DS) {
        super(DS);
    }
}
