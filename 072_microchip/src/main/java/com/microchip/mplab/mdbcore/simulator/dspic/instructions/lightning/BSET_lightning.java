/*
 * Uses the BSET execution logic as inherited and supplies only its own timing class.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BSET;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BSET_lightning extends BSET {
    public BSET_lightning( SimulatorDataStore DS) {
        super(DS);
    }


    
    /**
     * TWO_CYCLE is returned here, and any BSET code that queries the instruction type receives it
     * by dynamic dispatch.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }


}
