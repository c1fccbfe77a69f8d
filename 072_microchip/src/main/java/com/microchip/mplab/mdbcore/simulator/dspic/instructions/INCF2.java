/*
 * Runs a file register operand through the ALU's Increment2, then records the destination register
 * as the direct effective address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class INCF2 extends Instruction30xxxx {

    public INCF2(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        DecodeFileOps(encoding[0]);

        // Cycles are requested from the destination location before the ALU touches the register.
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());

        pr.LoadALUR(this);
        pr.GetAluPtr().Increment2();
        pr.UnLoadAlu(this);
        pr.SetDstEADirect(GetDestRegLoc());
    }
}
