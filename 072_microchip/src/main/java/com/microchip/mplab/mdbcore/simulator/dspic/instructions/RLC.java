package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RLC extends Instruction30xxxx {


	public RLC(SimulatorDataStore DS) {
		super(DS);
	}
    @Override
    public void execute(DisAsm.Instruction instruction) {
		Decode2Operand(encoding[0]);              // Needed to set addressing modes
		pr.LoadAluW1Gen(this);					  // Fill AluA with source
		// Passing true rotates through carry and sets the flags from the result.
		pr.GetAluPtr().RotateLeft(true);          // to be rotate left through carry with GetZ
		pr.UnLoadAlu(this);						  // detection
		pr.ProcessPostDecInc(this);               // Update mode

    }

}
