/*
 * Executes a file-register subtraction. DecodeFileOps decodes the word, LoadAluWR loads the ALU,
 * SubtractB computes, UnLoadAlu stores the result, and the destination is recorded as a direct
 * effective address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SUBBFW extends Instruction30xxxx {

    public SUBBFW(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
		
        this.DecodeFileOps(this.encoding[0]);

        this.pr.LoadAluWR(this);
        this.pr.GetAluPtr().SubtractB();
        this.pr.UnLoadAlu(this);
        this.pr.SetDstEADirect(this.GetDestRegLoc());
    }
}
