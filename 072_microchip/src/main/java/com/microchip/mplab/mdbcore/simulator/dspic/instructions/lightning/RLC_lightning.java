/*
 * Lightning variant of RLC: it runs the parent's execute, then requests extra processor cycles for
 * the TWO_CYCLE type returned by its own override.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RLC;

public class RLC_lightning extends RLC {
    



    public RLC_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction inst) {
        super.execute(inst);
        // This comes after the parent finishes. Only the instruction type is passed, with no
        // operand location, unlike the SUB and XORWF variants.
        pr.requestExtraCycles(getInstructionType());
    }

    /**
     * The override replaces RLC's type everywhere getInstructionType() is called on this instance,
     * inherited code included.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
    return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }


    
    
}
