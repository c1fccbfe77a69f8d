package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

/**
 * This class is used to emulate instruction JALS
 * 
 *
 */
public class JALS extends InstructionTypeJLink {
    /**
     * Contructs JALS with the basic instruction info
     *
     * @param instDesc
     */
    public JALS(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }


	/**
	 * Emulates JALS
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
	 * Emulates JALS on mips16
	 * 
	 * @param instWord
	 */
	void  execute_mips16(long instWord)
	{
		// As in JAL, the target is word-scaled and combined with the region bits of m_InstrPC.
		long jumpOffset = getOperand(InstrutionField.target) << 2;
		long newPC = (m_InstrPC & 0xf0000000L) | jumpOffset;

		// JALS uses setRA_micromips(true), whereas JAL uses setRA_mips16.
		setRA_micromips(true);

		m_processor.setBranchDelayslotPC(m_processor.getPC());
		m_processor.setPC(newPC & ~1);
		setCompleted(true);
	}
	
	/**
	 * Emulates JALS on mips32
	 * 
	 * @param instWord
	 */
	void execute_mips32(long instWord)
	{
		long jumpOffset = (instWord & (long) 0x03ffffff) << 2;
		long newPC = (m_processor.getPC() & 0xf0000000L) | jumpOffset;
		
		if ( (newPC & 1) != 0)
		{
			m_processor.setISAModeAfterBranchDelay(PIC32Processor.ISAMode.MIPS16);
		}
		
		m_processor.setBranchDelayslotPC(m_processor.getPC());
		// The return address is the current PC plus 4 and is written before the PC changes.
		m_processor.SetRA(m_processor.getPC() + 4);
		m_processor.setPC(newPC & ~1);
		setCompleted(true);
	}
}
