/*
 * BNN variant that keeps the inherited branch behaviour and reports FOUR_CYCLE as its instruction
 * type.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BNN;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BNN_lightning extends BNN {

    public BNN_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    /**
     * Only the reported type differs from BNN, since execute is not overridden.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.FOUR_CYCLE;
    }
}
