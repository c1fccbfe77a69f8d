package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * This class is used to emulate instruction JALR.HB. 
 * 
 *
 */
public class JALR_HB extends JALR {
	/**
	 * Contructs JALR_HB with the basic instruction info
	 *
	 * @param instDesc
	 */
	public JALR_HB(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
	}

	/**
	 * execute the nop instruction
	 */
	@Override
	public void execute(long instWord) {
		// The jump itself is not performed here. The instruction only marks itself completed.
		executionCompleted = true;
	}
	@Override
	protected boolean LoadAluOrMDU() {
		return true;
	}
}
