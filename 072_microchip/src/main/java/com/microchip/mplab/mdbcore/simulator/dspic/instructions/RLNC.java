/*
 * Rotates a W-addressed operand left without carry, writes it back and then applies any
 * post-increment or decrement of its addressing mode.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RLNC extends Instruction30xxxx {

	public RLNC(SimulatorDataStore DS) {
		super(DS);
	}

    @Override
    public void execute(DisAsm.Instruction instruction) {
		Decode2Operand(encoding[0]);
		pr.LoadAluW1Gen(this);
		// Passing false leaves carry out of the rotation, unlike RLCF, which passes true.
		pr.GetAluPtr().RotateLeft(false);
		pr.UnLoadAlu(this);
		pr.ProcessPostDecInc(this);                   // Update mode
    }

}
