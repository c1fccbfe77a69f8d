/*
 * Executes a one-operand swap. Decode1Operand decodes the word, LoadAluR1 loads the operand, the
 * ALU's Swap transforms it, UnLoadAlu stores it, and the destination is recorded as a direct
 * effective address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SWAP extends Instruction30xxxx {

    public SWAP(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

		
        this.Decode1Operand(this.encoding[0]);

        this.pr.LoadAluR1(this);
        this.pr.GetAluPtr().Swap();
        this.pr.UnLoadAlu(this);
        this.pr.SetDstEADirect(this.GetDestRegLoc());
    }
}
