/*
 * Inherits all execution behaviour from BSB unchanged and overrides only the timing class it
 * reports.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BSB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BSB_lightning extends BSB {

    public BSB_lightning( SimulatorDataStore DS) {
        super(DS);
    }


    
    /**
     * Any BSB code that asks for the instruction type gets FOUR_CYCLE from this override, through
     * dynamic dispatch.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.FOUR_CYCLE;
    }


}
