/*
 * Lightning variant of SL: it reuses the parent's execution and then requests extra processor
 * cycles keyed by the TWO_CYCLE type it reports.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SL;

public class SL_lightning extends SL {
    

    public SL_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction inst) {
        super.execute(inst);
        // This runs after super.execute. Only the type is passed, so the destination location
        // plays no part in this request.
        pr.requestExtraCycles(getInstructionType());
    }

    /**
     * The override also applies when inherited SL code calls getInstructionType() on this object.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
    return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }


    

    
}
