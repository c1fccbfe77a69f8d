/*
 * Declares only a constructor that forwards the data store, so execution is exactly XOR's.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class XORLS extends XOR {
    
    public XORLS(SimulatorDataStore DS) {
        super(DS);
    }
}
