/*
 * Lightning variant of SLF: it overrides only the instruction type, so execution is entirely
 * inherited from SLF.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SLF;

/**
 * With no execute override here, no extra cycle request is added; only calls to
 * getInstructionType() see a different result.
 */
public class SLF_lightning extends SLF {
    

    public SLF_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    /**
     * Any inherited code on this instance that calls this method gets TWO_CYCLE instead of SLF's
     * value.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }

    
}
