package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

/**
 * This class is used to emulate instruction JALX
 * 
 *
 */
public class JALX extends JAL {
	/**
	 * Contructs JALX with the basic instruction info
	 * @param instDesc
	 */
	public JALX(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
		// The processor is cached as a PIC32Processor so that getISAMode is available without
		// casting at every use.
		processor = (PIC32Processor) instDesc.getDataStore().getProcessor();
	}

	/**
	 * Emulates JALX, switching between mips32 and mips16 after the branch delay slot
	 * 
	 */
	@Override
	public void execute(long instWord) {
		long jumpOffset = 0;

		PIC32Processor.ISAMode nextMode = processor.getISAMode();
		// nextNextMode keeps the mode held before the switch; line 534 restores it right away.
		PIC32Processor.ISAMode nextNextMode = processor.getISAMode();
		long ra = 0;
		
		switch (processor.getISAMode())
		{
		case  MIPS16:
			jumpOffset = (getOperand(InstrutionField.target) << 2);
			nextMode = PIC32Processor.ISAMode.MIPS32;
			// The link value is InstrPC plus 6, with bit 0 set, so a return goes back into MIPS16
			// code. For example, 0x1000 gives 0x1007.
			ra = InstrPC() + 6;
			ra = ra | 1;
			break;
		case  MIPS32:
			jumpOffset = (getOperand(InstrutionField.instr_index) << 2);
			nextMode = PIC32Processor.ISAMode.MIPS16;
			// The link value is InstrPC plus 8, past the delay slot, with bit 0 clear, so a return
			// stays in MIPS32.
			ra = InstrPC() + 8;
			break;
		// In any other mode the jump offset and link value both stay 0.
		default:
			break;
		}

		long newPC = (m_processor.getPC() & 0xf0000000L) | jumpOffset;
		// The switch to the other ISA is deferred until after the delay slot.
		m_processor.setISAModeAfterBranchDelay(nextMode);
		m_processor.setISAMode(nextNextMode);
		m_processor.setBranchDelayslotPC(m_processor.getPC());
		m_processor.SetRA(ra);
		m_processor.setPC(newPC & ~1);
		
		setCompleted(true);
	}

	protected PIC32Processor processor;
}
