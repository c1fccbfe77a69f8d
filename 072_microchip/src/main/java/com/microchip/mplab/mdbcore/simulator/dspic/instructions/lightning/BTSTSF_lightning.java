/*
 * Runs the inherited BTSTSF execution, then requests extra cycles for the TWO_CYCLE type. The
 * neighbouring test variants instead request read-modify-write timing for a destination register.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSTSF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BTSTSF_lightning extends BTSTSF {
    public BTSTSF_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(final DisAsm.Instruction instruction) {
        super.execute(instruction);
        // getInstructionType is overridden below, so this call always passes TWO_CYCLE.
        pr.requestExtraCycles(getInstructionType());
    }


    
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }

}
