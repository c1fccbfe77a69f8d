package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

/**
 * Absolute jump within the region of the current PC, with no link register write.
 */
public class J extends InstructionTypeJLink   {
	public J(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
	}

	public void execute( long instWord) {
		long newPC;
//		characteristic of instruction field:
//		 1. instruction field is instr_index;
//		 2. the new target address accessible via J depends on the current ISA mode, and is limited to the same 256MB aligned region as the current PC:1111 0000
// 3 the target address is the instr_index field<<2 and combines the high order 4 bits of the current delay slot's PC

		// Perform new instruction after J. 
		if( m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32) {
			// The 26-bit index becomes a word offset, e.g. 0x0100000 << 2 = 0x0400000, merged
			// under the top 4 PC bits.
			long InstrIndex_shiftedLeft2=getOperand(InstrutionField.instr_index) << 2;
			newPC=(m_processor.getPC()&0xF0000000L) | InstrIndex_shiftedLeft2;
		}else{
			// In the other ISA modes the index counts halfwords, so it is shifted by 1 and merged
			// under the top 5 PC bits (0xF8000000).
			long InstrIndex_shiftedLeft2=getOperand(InstrutionField.instr_index) << 1;
			newPC=(m_processor.getPC()&0xF8000000L) | InstrIndex_shiftedLeft2;
		}
		// Simulate branch delayslot .
		m_processor.setBranchDelayslotPC(m_processor.getPC());
		// Bit 0 is cleared so PC stays even; unlike JAL, J never changes ISA mode.
		m_processor.setPC(newPC &0xFFFFFFFE);
		setCompleted(true);
	}
	
}
