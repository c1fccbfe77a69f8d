/*
 * Keeps the inherited LDDW execution and only reports it as a three-cycle instruction to code that
 * queries getInstructionType.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LDDW;

public class LDDW_lightning extends LDDW {

    public LDDW_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    public InstructionType getInstructionType() {
        return InstructionType.THREE_CYCLE;
    }
}
