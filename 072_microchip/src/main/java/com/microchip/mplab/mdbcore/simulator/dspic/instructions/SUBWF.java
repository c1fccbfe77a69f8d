/*
 * Executes a file-register subtraction. DecodeFileOps decodes the word, LoadALUR loads the ALU,
 * SubtractNB computes, and UnLoadAlu stores the result as a direct effective address. It differs
 * from SUBBWF only in the subtract call.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SUBWF extends Instruction30xxxx {

    public SUBWF(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
		
		
        this.DecodeFileOps(this.encoding[0]);


        this.pr.LoadALUR(this);
        this.pr.GetAluPtr().SubtractNB();
        this.pr.UnLoadAlu(this);
        this.pr.SetDstEADirect(this.GetDestRegLoc());
    }
}
