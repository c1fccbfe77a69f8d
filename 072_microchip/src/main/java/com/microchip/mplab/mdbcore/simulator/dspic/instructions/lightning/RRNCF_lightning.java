/*
 * Lightning variant of RRNCF: it executes the parent's behavior as is and then requests extra
 * cycles for the TWO_CYCLE type returned below.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RRNCF;

public class RRNCF_lightning extends RRNCF {


    public RRNCF_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction inst) {
        super.execute(inst);
        // The request follows the parent's execution and uses this class's overridden type rather
        // than RRNCF's.
        pr.requestExtraCycles(getInstructionType());
    }

    /**
     * Inherited code that asks this object for its type also receives TWO_CYCLE through dynamic
     * dispatch.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
    return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }

    
    
}
