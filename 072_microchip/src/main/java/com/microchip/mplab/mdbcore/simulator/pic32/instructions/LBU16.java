package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * This class is used to emulate instruction LBU16
 * 
 *
 */
public class LBU16 extends LoadMem {
	/**
	 * Contructs LBU16 with the basic instruction info
	 *
	 * @param instDesc
	 */
	public LBU16(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
		
		addressMask = 0;
	}
	
	/**
	 * Fetch operands for LBU16; an encoded offset above 14 means -1
	 * 
	 */
	@Override
	protected void FetchInit(long instWord) {
		long base 	  =	getOperand( InstrutionField.base );
        long rt   	  =	getOperand( InstrutionField.rt );
        long offset   =	getOperand( InstrutionField.offset );
        
        // Encoded offsets from 0 to 14 are used as they are. An encoding of 15 stands for -1.
        long immediate =	(  offset > 14)? -1 : offset;
        
        // The compressed register fields are translated to core register indices.
        base = XlatM0_16( base );
        rt   = XlatM0_16( rt );
        
        Set16bitLiteralSE( immediate );
        
        SetSrcRSIdx( base );
        SetDestRDIdx( rt );
	}

	/**
	 * Returns the value of loaded unsigned byte
	 * 
	 *
	 */
	@Override
	protected long loadMem(long address) {
		long memValue;
		memValue = m_processor.loadRamByte(address);
		return(memValue);
	}
}
