/*
 * Emulates an unsigned-by-unsigned multiply of a file register with W4, loading both operands
 * after the decode and the register location setup, then storing the product.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULWF extends Instruction30xxxx {

    public MULWF(SimulatorDataStore DS) {
        super(DS);
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction) {
    	DecodeFileOps(encoding[0]);
        
    	SetDestRegLoc(4); // W4 is Source
    	
    	pr.LoadAluWRU(this);
		pr.GetAluPtr().MultiplyIntUU();
		// B set gives a single-word unload; B clear gives a two-word unload that records both
		// destination words (location and location+2).
		if(IsBSet()){
			pr.UnLoadAluW(this);
			pr.SetDstEADirect(GetDestRegLoc()); // W4 is Dest
		}else{
			pr.UnLoadAluD(this);			    // GetZ detection for all other
			
			pr.SetDstEADirect(GetDestRegLoc());
			pr.AddDstEADirect(GetDestRegLoc() + 2);
		}
    }

}
