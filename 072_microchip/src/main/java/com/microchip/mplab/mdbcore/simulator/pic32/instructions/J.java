package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

/**
 * This class is used to emulate instruction J.
 * 
 *
 */
public class J extends InstructionTypeJLink {
	/**
	 * Contructs J with the basic instruction info
	 *
	 * @param instDesc
	 */
	public J(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
	}

	/**
	 * Emulates J
	 * 
	 */
	@Override
	public	void execute(long instWord) {
		long jumpOffset;

		if ( m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32)
		{
			// MIPS32 targets are word aligned, so the index is scaled by 4; for example, 0x100
			// becomes 0x400.
			jumpOffset = getOperand(InstrutionField.instr_index) << 2;
		}
		else
		{
			// In the other ISA modes the index is scaled by 2 instead. This matches the halfword
			// alignment of compressed code.
			jumpOffset = getOperand(InstrutionField.instr_index) << 1;
		}
		// The top four bits of the current PC are kept, so the jump stays inside the current 256
		// MB region.
		long newPC = ((m_processor.getPC()) & 0xf0000000L) | jumpOffset;
		// The delay slot PC is saved before setPC overwrites the current PC.
		m_processor.setBranchDelayslotPC(m_processor.getPC());
		// Bit 0 is cleared so the PC is always even. In this method it never changes the ISA mode.
		m_processor.setPC(newPC & ~1);
		
		setCompleted(true);
	}
}
