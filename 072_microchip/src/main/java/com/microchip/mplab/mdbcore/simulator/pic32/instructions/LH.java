package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.SignExtended;

/**
 * This class is used to emulate instruction LH
 * 
 *
 */
public class LH extends LoadMem {
	/**
	 * Contructs LH with the basic instruction info
	 *
	 * @param instDesc
	 */
	public LH(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
		// A mask of 1 requires halfword alignment, so bit 0 of the address must be clear.
		addressMask = 1;
		
	}
	
	/**
	 * Fetch operands for LH
	 *  
	 */
	@Override
	protected void FetchInit(long instWord) {
		FetchInit_BASE_RT_OFFSET_Rxy(1);
	}

	/**
	 * Returns the value of loaded half word
	 * 
	 *
	 */
	@Override
	protected long loadMem(long address) {
		long memValue;
		memValue = m_processor.loadRamHalfWord(address);
		// The halfword is sign extended, so 0x8000 loads as -32768.
		memValue = SignExtended.halfWord(memValue);
		return(memValue);
	}
}
