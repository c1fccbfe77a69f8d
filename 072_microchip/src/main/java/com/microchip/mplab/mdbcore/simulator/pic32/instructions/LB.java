package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.SignExtended;

/**
 * This class is used to emulate instruction LB
 * 
 *
 */
public class LB extends LoadMem {
	/**
	 * Contructs LB with the basic instruction info
	 *
	 * @param instDesc
	 */
	public LB(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
		// A mask of 0 means byte loads need no alignment.
		addressMask = 0;
		
	}
	
	/**
	 * Fetch operands for LB
	 *
	 */
	@Override
	protected void FetchInit(long instWord) {
		// The argument 0 matches the byte size of the access.
		FetchInit_BASE_RT_OFFSET_Rxy(0);
	}

	/**
	 * Returns the value of loaded byte
	 * 
	 *
	 */
	@Override
	protected long loadMem(long address) {
		long memValue;
		memValue = m_processor.loadRamByte(address);
		// The byte is sign extended, so 0x80 loads as -128.
		memValue = SignExtended.byteValue(memValue);
		return(memValue);
	}
}
