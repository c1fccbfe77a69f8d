package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULU extends Instruction30xxxx {

    public MULU(SimulatorDataStore DS) {
        super(DS);
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction) {
    	
    	// Unsigned twin of MULSU, using the U load variants so neither operand is sign extended.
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
		pr.UnLoadAluD(this);			    // GetZ detection for all other
		
		// Two destination addresses are recorded because the product spans two consecutive words.
		pr.SetDstEADirect(GetDestRegLoc());
		pr.AddDstEADirect(GetDestRegLoc() + 2);
    }

}
