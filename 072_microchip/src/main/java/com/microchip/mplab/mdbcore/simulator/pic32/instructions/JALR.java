/*
 * Emulates a register-indirect jump and link, picking a decoding by ISA mode: MIPS32, else
 * microMIPS when supported, else MIPS16. Each path reads the target register, saves the current PC
 * as the branch delay slot PC, stores a return address and jumps with bit 0 cleared.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

/**
 * This class is used to emulate instruction JALR
 * 
 *
 */
public class JALR extends InstructionTypeJLink {
	/**
	 * Contructs JALR with the basic instruction info
	 *
	 * @param instDesc
	 */
	public JALR(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
	}

	/**
	 * Emulates JALR 
	 *  
	 */
	@Override
	public void execute(long instWord) {
	    if ( m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32)
	    {
	    	execute_mips32(instWord);
	    }
	    else if (m_processor.micromips_supported())
	    {
	    	execute_micromips(instWord);
	    }
	    else
	    {
	    	execute_mips16(instWord);
	    }
	}
	
	/**
	 * Emulates JALR on mips16 
	 *         
	 */
	 void execute_mips16(long instWord)
	 {
		long rx = getOperand(InstrutionField.rx);
		long rs = Xlat(rx);
		long newPC = m_processor.readCoreReg(rs);

		setRA_mips16(false);

		// An even target leaves MIPS16 after the delay slot; an odd one such as 0x9D001001 keeps
		// the mode and jumps to 0x9D001000.
		if ( (newPC & 1) == 0)
		{
			m_processor.setISAModeAfterBranchDelay(PIC32Processor.ISAMode.MIPS32);
		}
		m_processor.setBranchDelayslotPC(m_processor.getPC());
		m_processor.setPC(newPC & ~1);
		
		setCompleted(true);
	}
	/**
	 * Emulates JALR on micromips 
	 * 
	 */
	void execute_micromips(long instWord)
	{
		long rt = getOperand(InstrutionField.rt);
		long rs = getOperand(InstrutionField.rs);
		long newPC = m_processor.readCoreReg(rs);
		setRA_micromips(rt, true);
		m_processor.setBranchDelayslotPC(m_processor.getPC());
		// The microMIPS path never changes ISA mode; bit 0 is only dropped from the address.
		m_processor.setPC(newPC & ~1);
		
		setCompleted(true);
	}
	
	/**
	 * Emulates JALR on mips32 
	 * 
	 */
	void execute_mips32(long instWord) {
		
		DecodeJumpReg32(instWord);
		
		// Read before rd is written below, so when rd equals rs the jump uses the old register
		// value.
		long newPC = m_processor.readCoreReg(GetSrcRSIdx());
		
		if ( (newPC & 1) != 0)
		{
			m_processor.setISAModeAfterBranchDelay(PIC32Processor.ISAMode.MIPS16);
		}
		m_processor.setBranchDelayslotPC(m_processor.getPC());
		m_processor.writeCoreReg(GetDestRDIdx(), m_processor.getPC() + 4);
		m_processor.setPC(newPC & ~1);
		
		setCompleted(true);
	}
}
