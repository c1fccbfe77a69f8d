/*
 * Keeps the inherited LDW execution unchanged and only reports a two-cycle instruction type for
 * timing.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LDW;

public class LDW_lightning extends LDW {

    public LDW_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
