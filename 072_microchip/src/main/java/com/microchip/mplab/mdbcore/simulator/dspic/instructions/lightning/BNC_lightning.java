/*
 * BNC variant that keeps the inherited branch behaviour and reports FOUR_CYCLE as its instruction
 * type.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BNC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BNC_lightning extends BNC {

    public BNC_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    /**
     * Only the reported type differs from BNC, since execute is not overridden.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.FOUR_CYCLE;
    }
}
