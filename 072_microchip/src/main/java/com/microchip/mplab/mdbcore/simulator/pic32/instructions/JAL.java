package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

/**
 * This class is used to emulate instruction JAL
 * 
 *
 */
public class JAL extends InstructionTypeJLink {

	/**
	 * Contructs JAL with the basic instruction info
	 *
	 * @param instDesc
	 */
	public JAL(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
	}
	/**
	 * Emulates JAL
	 * 
	 */
	@Override
	public void execute(long instWord) {
		if ( m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32)
		{
			execute_mips32(instWord);
		}
		else
		{
			execute_mips16(instWord);
		}
	}

	/**
	 * Emulates JAL on mips16
	 * 
	 * @param instWord
	 */
	void  execute_mips16(long instWord)
	{
		// The jump target is taken from the decoded target operand rather than from the raw
		// instruction word.
		long jumpOffset = getOperand(InstrutionField.target) << 2 ;
		// Here the region bits come from m_InstrPC, the address of this instruction, and not from
		// the current PC.
		long newPC = (m_InstrPC & 0xf0000000L) | jumpOffset;

		setRA_mips16(true);

		m_processor.setBranchDelayslotPC(m_processor.getPC());
		m_processor.setPC(newPC & ~1);
		
		setCompleted(true);
	}

	/**
	 * Emulates JAL on mips32
	 * 
	 * @param instWord
	 */
	void execute_mips32(long instWord)
	{
		// The low 26 bits of the word give the index. Shifting left by 2 yields a 28-bit byte
		// offset, so 0x1 becomes 0x4.
		long jumpOffset = (instWord & (long) 0x03ffffff) << 2;
		
		long newPC = (m_processor.getPC() & 0xf0000000L) | jumpOffset;
		
		// An odd target requests MIPS16 mode, which takes effect only once the delay slot has run.
		if ( (newPC & 1) != 0)
		{
			m_processor.setISAModeAfterBranchDelay(PIC32Processor.ISAMode.MIPS16);
		}
		
		m_processor.setBranchDelayslotPC(m_processor.getPC());
		// The return address is the current PC plus 4. The setPC call below must come after this
		// line, or the new target would be used instead.
		m_processor.SetRA(m_processor.getPC() + 4);
		m_processor.setPC(newPC & ~1);
		
		setCompleted(true);
	}
}
