/*
 * Executes a literal subtraction: DecodeLiteral, LoadAluWL, SubtractNB, UnLoadAlu, then records
 * the destination as a direct effective address. It differs from SUBBLW only in using SubtractNB.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SUBLW extends Instruction30xxxx {

    public SUBLW(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
		
        
        this.DecodeLiteral(this.encoding[0]);

        this.pr.LoadAluWL(this);
        this.pr.GetAluPtr().SubtractNB();
        this.pr.UnLoadAlu(this);
        this.pr.SetDstEADirect(this.GetDestRegLoc());
    }
}
