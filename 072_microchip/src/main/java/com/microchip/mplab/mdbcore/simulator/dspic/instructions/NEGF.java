/*
 * Negates a file register through the ALU with a signed negate and Z detection, and writes the
 * result back.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class NEGF extends Instruction30xxxx {

    public NEGF(SimulatorDataStore DS) {
        super(DS);
    }

	@Override
    public void execute(DisAsm.Instruction instruction) {
		DecodeFileOps(encoding[0]);
		// Decoding must come first because it fills the operand fields that LoadALUR reads from
		// this object.
		pr.LoadALUR(this);
		pr.GetAluPtr().Negate(true);
		pr.UnLoadAlu(this);
		pr.SetDstEADirect(GetDestRegLoc());  // Load DstLoc for exception checking
    }

}
