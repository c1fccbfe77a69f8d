/*
 * BGE variant whose sole change from BGE is reporting FOUR_CYCLE as its instruction type.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BGE;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BGE_lightning extends BGE {

    public BGE_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    /**
     * Because execute is inherited, this value matters only where getInstructionType is queried.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.FOUR_CYCLE;
    }

}
