package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULUS extends Instruction30xxxx {

    public MULUS(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
    	// Mirror of MULSU: operand loaded with 's' and multiplied unsigned times signed.
    	DecodeMul(encoding[0]);
    	
        switch (GetSrcMode()) {
		  case AM_INDEXP:
		  case AM_INDEXN:
		    pr.LoadAluRL(this, 's');	      // Source is not multiply accessible
		    break;
		  default:
		    pr.GenerateWSrcAddress(this); // Uses SrcMode, SrcModify, WRegLoc and RegLoc
		    pr.LoadAluRW(this, 's');
		    break;
		}
		
		pr.GetAluPtr().MultiplyIntUS();	    // AluA and AluB set as byte unsigned*signed
		pr.UnLoadAluD(this);			    // Z detection for all other
		
		// Product written as two words, so both addresses are recorded.
		pr.SetDstEADirect(GetDestRegLoc());
		pr.AddDstEADirect(GetDestRegLoc() + 2);
    }

}
