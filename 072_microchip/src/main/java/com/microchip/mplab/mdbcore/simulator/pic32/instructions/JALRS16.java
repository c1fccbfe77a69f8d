package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * This class is used to emulate instruction JALRS16
 * 
 *
 */
public class JALRS16 extends InstructionTypeJLink {
	/**
	 * Constructs JALRS16 with the basic instruction info
	 * @param instDesc
	 */
	public JALRS16(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
	}

	/**
	 * Emulates JALRS16 
	 *
	 */
	@Override
	public void execute(long instWord) {
		long rs = getOperand(InstrutionField.rs);
		long newPC = m_processor.readCoreReg(rs);
		// JALRS16 passes true to setRA_micromips, whereas JALR16 passes false.
		setRA_micromips(true);
		m_processor.setBranchDelayslotPC(m_processor.getPC());	
		m_processor.setPC(newPC & ~1);
		setCompleted(true);
	}
}
