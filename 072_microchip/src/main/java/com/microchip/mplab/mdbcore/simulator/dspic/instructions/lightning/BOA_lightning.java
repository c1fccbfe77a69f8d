/*
 * BOA variant that keeps the inherited branch behaviour and reports FOUR_CYCLE as its instruction
 * type.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BOA;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BOA_lightning extends BOA {

    public BOA_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    /**
     * Only the reported type differs from BOA, since execute is not overridden.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.FOUR_CYCLE;
    }
}
