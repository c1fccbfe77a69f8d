/*
 * Rotates a file register left through carry with Z detection, writes it back and records the
 * destination address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RLCF extends Instruction30xxxx {

	public RLCF(SimulatorDataStore DS) {
		super(DS);
	}

    @Override
    public void execute(DisAsm.Instruction instruction) {
		DecodeFileOps(encoding[0]);
		pr.LoadALUR(this);
		// Passing true selects rotation through carry; RLNC passes false.
		pr.GetAluPtr().RotateLeft(true);
		pr.UnLoadAlu(this);
		pr.SetDstEADirect(GetDestRegLoc());
    }

}
