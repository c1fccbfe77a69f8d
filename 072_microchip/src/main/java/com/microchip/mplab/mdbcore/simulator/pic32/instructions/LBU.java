package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * This class is used to emulate instruction LBU
 * 
 *
 */
public class LBU extends LoadMem {
	/**
	 * Contructs LBU with the basic instruction info
	 *
	 * @param instDesc
	 */
	public LBU(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
		
		addressMask = 0;
	}
	
	/**
	 * Fetch operands for LBU
	 *  
	 */
	@Override
	protected void FetchInit(long instWord) {
		FetchInit_BASE_RT_OFFSET_Rxy(0);
	}

	/**
	 * Returns the value of loaded unsigned byte
	 * 
	 *
	 */
	@Override
	protected long loadMem(long address) {
		long memValue;
		// The byte is not sign extended, so 0x80 loads as 128.
		memValue = m_processor.loadRamByte(address);
		return(memValue);
	}
}
