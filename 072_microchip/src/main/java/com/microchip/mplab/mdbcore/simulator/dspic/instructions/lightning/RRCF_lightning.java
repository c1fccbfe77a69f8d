/*
 * Lightning variant of RRCF: it runs the parent's execute unchanged, then asks the processor for
 * extra cycles according to the TWO_CYCLE type it reports.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RRCF;

public class RRCF_lightning extends RRCF {

    public RRCF_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction inst) {
        super.execute(inst);
        // This is issued after the parent's work. The type comes from this class's override, not
        // from RRCF.
        pr.requestExtraCycles(getInstructionType());
    }

    /**
     * Java dispatches to this override for calls made from inherited code as well, so RRCF's own
     * type is never used for this instance.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }
}
