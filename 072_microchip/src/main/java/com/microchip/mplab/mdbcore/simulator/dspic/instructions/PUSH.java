package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class PUSH extends Instruction30xxxx {

	public PUSH(SimulatorDataStore DS) {
		super(DS);
	}
    
    @Override
    public void execute(DisAsm.Instruction instruction) {
		  // Bit 0 is masked off so the pushed register address is word aligned.
		  SetRamRegLoc(encoding[0]&0xfffe);		// Get register number
		  
		  SetDestRegLoc(30);
		  // W15 is postincremented by 2 after the write, so the stack grows upward.
		  SetDestMode(AMODE.AM_POSTINC);	// For access check and loading the ALU
		  SetDestModify((short)2);			// Unbounded PUSH
		  
		  pr.GenerateWDataAddress(this);   // Uses DstMode, DstModify, WRegLoc and RegLoc
		  pr.LoadAluR1(this);				 // Register number only
		  pr.UnLoadAlu(this);				 // DstAddress already loaded for fetching register
		  pr.ProcessPostDecInc(this);		 // Back to instruction loop processor for post inc/dec
    }

}
