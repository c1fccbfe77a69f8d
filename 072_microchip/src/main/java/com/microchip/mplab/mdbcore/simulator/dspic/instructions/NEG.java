package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class NEG extends Instruction30xxxx {

    public NEG(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
    	
		// Decoding first sets the addressing modes the load and post inc/dec steps depend on.
		Decode2Operand(encoding[0]);		// Needed to set addressing modes
		
		pr.LoadAluW1Gen(this);				// Fill AluA with source
		pr.GetAluPtr().Negate(true);		// Signed negate of AluA with GetZ detection
		pr.UnLoadAlu(this);
		
		// Post increment or decrement runs last so the load and store used the unmodified address.
		pr.ProcessPostDecInc(this);			// Update mode
    }

}
