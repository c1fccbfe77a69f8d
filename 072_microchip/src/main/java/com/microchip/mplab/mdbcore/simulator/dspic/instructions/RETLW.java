/*
 * Returns from a call while loading the decoded literal as the result: the popped stack value
 * becomes the next PC, and the ALU result is written back.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RETLW extends Instruction30xxxx {

	public RETLW(SimulatorDataStore DS) {
		super(DS);	
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
	    DecodeLiteral(encoding[0]);  

	    //extract data from shadow
	    pr.GetBRAPC();
	  
	    pr.LoadALUL1(this);  
	    pr.branchWithoutDelay(pr.PopStack());   // For next PC
	    pr.UnLoadAlu(this);
	    // The extra cycles follow the three-cycle type reported below.
	    pr.requestExtraCycles(getInstructionType());
	  }
	  
	@Override
	public InstructionType getInstructionType() {
		return InstructionType.THREE_CYCLE;
	}

}
