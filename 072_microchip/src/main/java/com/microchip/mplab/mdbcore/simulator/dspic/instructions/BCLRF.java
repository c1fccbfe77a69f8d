/*
 * Simulates clearing one bit of a file register. DecodeFileBitOps returns the mask and
 * read-modify-write cycles are requested. The ALU then loads the register, clears the masked bit
 * and unloads it, and the destination is recorded as a direct effective address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BCLRF extends Instruction30xxxx {

	public BCLRF(SimulatorDataStore datasource) {
		super(datasource);
	}

	protected short m_bitMask;
	
	@Override
	public void execute(DisAsm.Instruction instruction) {
	    m_bitMask = DecodeFileBitOps(encoding[0]);
	    requestCyclesForReadWriteModify(GetDestRegLoc(), this.getInstructionType());    
	    pr.LoadALUR(this);
	    pr.GetAluPtr().BitClr(m_bitMask);
	    pr.UnLoadAlu(this);
	    // The direct effective address is set only after the result has been unloaded.
	    pr.SetDstEADirect(GetDestRegLoc());
	}
}
