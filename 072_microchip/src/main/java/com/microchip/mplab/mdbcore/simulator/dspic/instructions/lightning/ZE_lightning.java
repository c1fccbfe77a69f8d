/*
 * Extends the inherited `ZE` instruction with cycle accounting. `execute` first runs the parent's
 * behaviour. It then requests read-modify-write cycles on the destination register location, with
 * the type from `getInstructionType`.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ZE;

public class ZE_lightning extends ZE {

    public ZE_lightning(SimulatorDataStore ds) {
        super(ds);
    }

    @Override
    public void execute(DisAsm.Instruction i) {
        super.execute(i);
        requestCyclesForReadWriteModify( GetDestRegLoc(), getInstructionType() );
    }

     @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        // `execute` feeds this constant into the cycle request, so each execution here is timed as
        // `TWO_CYCLE`.
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }
}
