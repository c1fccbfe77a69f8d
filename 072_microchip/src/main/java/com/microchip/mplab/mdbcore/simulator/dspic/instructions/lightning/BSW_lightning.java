/*
 * Runs BSW behaviour unchanged and differs only in the timing class it reports.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BSW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BSW_lightning extends BSW {
    public BSW_lightning(SimulatorDataStore DS) {
        super(DS);
    }


    
    /**
     * Inherited code that calls getInstructionType reaches this override through dynamic dispatch
     * and receives TWO_CYCLE.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }


}
