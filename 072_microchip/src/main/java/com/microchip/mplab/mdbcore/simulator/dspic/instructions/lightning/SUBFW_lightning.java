/*
 * Lightning variant of SUBFW: only the reported instruction type changes, and the whole execution
 * is inherited from SUBFW.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBFW;

/**
 * No execute override exists here, so no extra cycle request is added. The difference shows only
 * through getInstructionType().
 */
public class SUBFW_lightning extends SUBFW {
    

    public SUBFW_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    /**
     * Returns TWO_CYCLE for every caller, including SUBFW's own methods on this instance.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
    return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }

    
    
}
