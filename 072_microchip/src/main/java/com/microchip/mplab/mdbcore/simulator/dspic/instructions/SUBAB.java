/*
 * Subtracts between the two DSP accumulators. Operand A of the disassembled instruction picks one
 * of two helpers. They differ only in which accumulator is loaded into the ALU and which one is
 * passed to SubAccum.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

public class SUBAB extends Instruction30xxxx {

    public SUBAB(SimulatorDataStore DS) {
        super(DS);
    }

    /**
     * Used when A is 0: loads ACCB into the ALU, calls SubAccum with ACCA, then runs ClearRAW
     * after the arithmetic.
     */
    void SUBABAexe() {
        this.pr.GetDscAluPtr().SetAluU(this.pr.GetDscAluPtr().GetAccum(Processor16Bits.ID_ACC.ID_ACCB));         // load ACCB to X
        this.pr.GetDscAluPtr().SubAccum(Processor16Bits.ID_ACC.ID_ACCA);
        this.pr.ClearRAW();
    }

    /**
     * Mirror of SUBABAexe that loads ACCA and passes ACCB. It is used for any nonzero A.
     */
    void SUBABBexe() {
        this.pr.GetDscAluPtr().SetAluU(this.pr.GetDscAluPtr().GetAccum(Processor16Bits.ID_ACC.ID_ACCA));         // load ACCA to X
        this.pr.GetDscAluPtr().SubAccum(Processor16Bits.ID_ACC.ID_ACCB);
        this.pr.ClearRAW();
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
		
		// Decode the args
        int AType = instruction.operands.get("A");		
		
		// Is source accum A?
        if (AType == 0)
            this.SUBABAexe();
        else
            this.SUBABBexe();
    }
}
