/*
 * Adds one to a working-register operand. Read-modify-write cycles are requested, then the ALU is
 * loaded, incremented and unloaded, and then any post-increment or post-decrement of the address
 * register is applied.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class INC extends Instruction30xxxx {

    public INC(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        Decode2Operand(encoding[0]);
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());

        pr.LoadAluW1Gen(this);
        pr.GetAluPtr().Increment();
        pr.UnLoadAlu(this);
        pr.ProcessPostDecInc(this);
    }
}
