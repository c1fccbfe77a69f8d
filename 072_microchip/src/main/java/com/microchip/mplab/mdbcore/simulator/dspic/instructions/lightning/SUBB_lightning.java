/*
 * Lightning variant of SUBB: it keeps the parent's execution and then requests cycles keyed by the
 * destination location as well as the TWO_CYCLE type.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBB;

public class SUBB_lightning extends SUBB {

    public SUBB_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction inst) {
        super.execute(inst);
        // This runs after super.execute. Unlike the rotate variants, it goes through
        // requestCyclesForReadWriteModify with the destination location instead of
        // requestExtraCycles with the type alone.
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    }

    /**
     * Inherited code that calls getInstructionType() on this object also receives TWO_CYCLE.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }
}
