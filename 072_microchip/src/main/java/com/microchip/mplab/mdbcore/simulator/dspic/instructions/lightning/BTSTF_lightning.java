/*
 * Runs the inherited BTSTF execution unchanged, then adds read-modify-write cycle timing for the
 * destination register, using the TWO_CYCLE type that this class returns.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSTF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BTSTF_lightning extends BTSTF {
    public BTSTF_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(final DisAsm.Instruction instruction) {
        super.execute(instruction);
        // This runs after the inherited step, so GetDestRegLoc reflects whatever that step set.
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    }


    
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }

}
