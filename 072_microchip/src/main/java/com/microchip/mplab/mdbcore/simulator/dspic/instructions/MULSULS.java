package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULSULS extends Instruction30xxxx {

    public MULSULS(SimulatorDataStore DS) {
        super(DS);
    }
    
	@Override
    public void execute(DisAsm.Instruction instruction) {
		// Same body as MULSU: source signed, operand loaded with 'u' extension, product spread
		// over two words.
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
		
		// The low word goes to DestRegLoc and the high word to DestRegLoc+2.
		pr.SetDstEADirect(GetDestRegLoc());
		pr.AddDstEADirect(GetDestRegLoc() + 2);
	}


}
