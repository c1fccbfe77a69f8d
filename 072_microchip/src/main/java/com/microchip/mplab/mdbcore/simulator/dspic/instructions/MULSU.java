package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULSU extends Instruction30xxxx {

	public MULSU(SimulatorDataStore DS) {
		super(DS);
	}
	
	@Override
    public void execute(DisAsm.Instruction instruction) {
		// The product is written as two words at DestRegLoc and DestRegLoc+2; indexed source modes
		// load the ALU by literal path instead of a generated W address.
		DecodeMul(encoding[0]);
		
		switch (GetSrcMode()) {
		  case AM_INDEXP:
		  case AM_INDEXN:
		    pr.LoadAluRL(this, 'u');	      // Source is not multiply accessible
		    break;
		  default:
		    pr.GenerateWSrcAddress(this); // Uses SrcMode, SrcModify, WRegLoc and RegLoc
		    pr.LoadAluRW(this, 'u');
		    break;
		}
		
		pr.GetAluPtr().MultiplyIntSU();	    // AluA and AluB set as byte signed*unsigned
		pr.UnLoadAluD(this);			    // GetZ detection for all other
		
		// Both halves of the product are recorded as destination addresses so each write can be
		// checked.
		pr.SetDstEADirect(GetDestRegLoc());
		pr.AddDstEADirect(GetDestRegLoc() + 2);
	}

}
