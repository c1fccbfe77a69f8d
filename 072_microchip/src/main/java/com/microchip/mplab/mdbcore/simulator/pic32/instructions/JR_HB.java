package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * This class is used to emulate instruction JR_HB
 * 
 *
 */
public class JR_HB extends InstructionMIPS32 {
	/**
	 * Contructs JR_HB with the basic instruction info
	 * 
	 * @param instDesc
	 */
	public JR_HB(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);		
	}

	/**
	 * Emulates JR.HB 
	 * 
	 * hazard barrier
	 * 
	 */
	@Override
	public void execute(long instWord) {
		// Only completion is signalled here; no jump is performed in this class.
		executionCompleted = true;
	}
	
	@Override
	protected boolean LoadAluOrMDU() {
		return(true);
	}
	
}
