package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

/**
 * This class is used to emulate instruction JRADDIUSP
 * 
 *
 */
public class JRADDIUSP extends InstructionTypeJ {
	/**
	 * Contructs JRADDIUSP	with the basic instruction info
	 *
	 * @param instDesc
	 */
	public JRADDIUSP(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
	}

	/**
	 * Fetch operands for JRADDIUSP 
	 *
	 */
	@Override
	protected void FetchInit(long instWord) {
		long immediate = getOperand(InstrutionField.immediate); 
		SetbitLiteral(immediate);
		// The source is always register 31, whatever the encoding.
		SetSrcRSIdx(31);
	}

	/**
	 * Emulates JRADDIUSP
	 * 
	 *
	 */	
	@Override
	public	void execute(long instWord) {
		// Decoding happens once per object, and later runs reuse the cached operands.
		if( !decoded )
		{
			FetchInit(instWord);
			decoded=true;
		}

		long newPC = m_processor.readCoreReg(GetSrcRSIdx()); 
		
		if ( (newPC & 1) != 0)
		{
			// The mode changes at once, with no delay slot, because this is a compact jump.
			m_processor.setISAMode(PIC32Processor.ISAMode.MIPS16);
		}
		else
		{
			m_processor.setISAMode(PIC32Processor.ISAMode.MIPS32);
		}
		
		m_processor.setPC(newPC & ~1);
		// register 29 is the stack pointer
		long sp = m_processor.readCoreReg(29); 

		// The immediate counts words: an immediate of 4 adds 16 bytes to the stack pointer.
		sp = sp + (m_ulLiteral << 2);

		// The stack pointer is written after the target has been read from register 31.
		m_processor.writeCoreReg(29, sp); 
		setCompleted(true);
	}
}
