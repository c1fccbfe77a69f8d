package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class POP extends Instruction30xxxx {
	
	public POP(SimulatorDataStore DS) {
	    super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		 	// Bit 0 is masked off so the register address stays word aligned.
		 	SetDestRegLoc((short)(encoding[0]&0xfffe));    // Get register number
		  	SetWRegLoc(30);
		  	// W15 is predecremented by 2 before the read, giving a stack pop from the top word.
		  	SetSrcMode(AMODE.AM_PREDEC);	// For access check and loading the ALU
		  	SetSrcModify((short)2);
		  	pr.GenerateWDataAddress(this);  // Uses SrcMode, SrcModify, WRegLoc and RegLoc
		  	pr.LoadAluW1(this);				// SrcLoc used for fetching register
		  	pr.UnLoadAlu(this);				// DstLoc used for writing back to register
		  	pr.ProcessPostDecInc(this);		// Back to instruction loop processor for post inc/dec
	}

}
