/*
 * Keeps every execution step inherited from BSA and changes only the timing class this instruction
 * reports.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BSA;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BSA_lightning  extends BSA {

    public BSA_lightning( SimulatorDataStore DS) {
        super(DS);
    }

    
    /**
     * Because of dynamic dispatch, any inherited code that calls getInstructionType sees
     * FOUR_CYCLE as well.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.FOUR_CYCLE;
    }


}
