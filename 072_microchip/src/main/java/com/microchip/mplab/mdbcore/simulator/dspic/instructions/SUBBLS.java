/*
 * Adds nothing to SUBB; it is a separate class that reuses SUBB's execute unchanged.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SUBBLS extends SUBB {

    public SUBBLS(SimulatorDataStore DS) {
        super(DS);
    }
}
