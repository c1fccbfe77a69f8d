/*
 * Executes a file-register subtraction using LoadAluWR and SubtractNB, then records the
 * destination as a direct effective address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SUBFW extends Instruction30xxxx {

    public SUBFW(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
		
        this.DecodeFileOps(this.encoding[0]);

        // Requests read-modify-write cycles for the destination before the ALU work; SUBWF and
        // SUBBFW do not make this call.
        this.requestCyclesForReadWriteModify(this.GetDestRegLoc(), this.getInstructionType());

        this.pr.LoadAluWR(this);
        this.pr.GetAluPtr().SubtractNB();
        this.pr.UnLoadAlu(this);
        this.pr.SetDstEADirect(this.GetDestRegLoc());
    }
}
