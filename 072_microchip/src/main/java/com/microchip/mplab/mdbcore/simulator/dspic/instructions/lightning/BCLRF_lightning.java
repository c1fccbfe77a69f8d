/*
 * BCLRF variant that keeps the inherited execute and only reports TWO_CYCLE as its instruction
 * type.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BCLRF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BCLRF_lightning extends BCLRF {
    
    public BCLRF_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    /**
     * No execute override exists here, so this value reaches only code that calls
     * getInstructionType.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }
}
