/*
 * Runs a file register operand through the ALU's ShiftRightL, unloads it, and records the
 * destination register as the direct effective address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LSRF extends Instruction30xxxx {

    public LSRF(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        DecodeFileOps(encoding[0]);

        pr.LoadALUR(this);
        pr.GetAluPtr().ShiftRightL();
        pr.UnLoadAlu(this);
        pr.SetDstEADirect(GetDestRegLoc());
    }
}
