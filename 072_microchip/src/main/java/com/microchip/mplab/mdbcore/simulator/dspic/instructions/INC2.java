/*
 * Adds two to a working-register operand. Read-modify-write cycles are requested, then the ALU is
 * loaded, run through Increment2 and unloaded, and then any pre or post address update of the
 * register is applied.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class INC2 extends Instruction30xxxx {

    public INC2(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        Decode2Operand(encoding[0]);
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());

        pr.LoadAluW1Gen(this);
        pr.GetAluPtr().Increment2();
        pr.UnLoadAlu(this);
        pr.ProcessPostDecInc(this);
    }
}
