package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULULS extends Instruction30xxxx {

    public MULULS(SimulatorDataStore DS) {
        super(DS);
    }

	@Override
    public void execute(DisAsm.Instruction instruction) {
    	
    	// Same body as MULU: unsigned times unsigned, result in two consecutive words.
    	DecodeMul(encoding[0]);
    	
        switch (GetSrcMode()) {
		  case AM_INDEXP:
		  case AM_INDEXN:
		    pr.LoadAluRLU(this);	      // Source is not multiply accessible
		    break;
		  default:
		    pr.GenerateWSrcAddress(this); // Uses SrcMode, SrcModify, WRegLoc and RegLoc
		    pr.LoadAluRWU(this);
		    break;
		}
		
		pr.GetAluPtr().MultiplyIntUU();	    // AluA and AluB set as byte unsigned*unsigned
		pr.UnLoadAluD(this);			    // Z detection for all other
		
		// Low word at DestRegLoc, high word at DestRegLoc+2, both registered for checking.
		pr.SetDstEADirect(GetDestRegLoc());
		pr.AddDstEADirect(GetDestRegLoc() + 2);
    }

}
