package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * This class is used to emulate instruction JALR16
 * 
 *
 */
public class JALR16 extends InstructionTypeJLink {
	/**
	 * Constructs JALR16 with the basic instruction info
	 *
	 */
	public JALR16(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
	}
	

	/**
	 * Emulates JALR16 
	 *
	 */
	@Override
	public void execute(long instWord) {
		long rs = getOperand(InstrutionField.rs);
		// The link register is set after the target has been read, so a source register equal to
		// the link register still yields its old value.
		long newPC = m_processor.readCoreReg(rs);
		setRA_micromips(false);
		m_processor.setBranchDelayslotPC(m_processor.getPC());
		m_processor.setPC(newPC & ~1);
		setCompleted(true);
	}
}
