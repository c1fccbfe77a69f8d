package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * This class is used to emulate instruction LBUX
 * 
 *
 */
public class LBUX extends LoadMem {
	/**
	 * Contructs LBUX with the basic instruction info
	 *
	 * @param instDesc
	 */
	public LBUX(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
		addressMask = 0;
		instType= InstructionType.DSP;
		instructionCyclesNeeded = 1;
	}
	
	/**
	 * Fetch operands for LBUX
	 *
	 */
	@Override
	protected void FetchInit(long instWord) {
		long base   = getOperand( InstrutionField.base );
        long rt   = getOperand( InstrutionField.rt );
        int  index   = getOperand( InstrutionField.index );
        
        // The index register is read at decode time. Its value is then used as the literal offset
        // added to base.
        long  offset = m_processor.readCoreReg(index);
        
        SetSrcRSIdx( base );
        SetDestRDIdx( rt );
        SetbitLiteral(offset);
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
