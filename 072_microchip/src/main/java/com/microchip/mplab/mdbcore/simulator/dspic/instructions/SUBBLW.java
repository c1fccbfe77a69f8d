/*
 * Executes a literal subtraction. DecodeLiteral decodes the word, LoadAluWL loads the ALU,
 * SubtractB computes, UnLoadAlu stores the result, and the destination is recorded as a direct
 * effective address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SUBBLW extends Instruction30xxxx {

    public SUBBLW(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
		
        this.DecodeLiteral(this.encoding[0]);

        this.pr.LoadAluWL(this);
        this.pr.GetAluPtr().SubtractB();
        this.pr.UnLoadAlu(this);
        this.pr.SetDstEADirect(this.GetDestRegLoc());
    }
}
