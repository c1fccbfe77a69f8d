/*
 * Keeps the inherited INCF2 execution unchanged and only reports a two-cycle instruction type for
 * timing.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.INCF2;

public class INCF2_lightning extends INCF2 {

    public INCF2_lightning(SimulatorDataStore DS) { super(DS); }

    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
