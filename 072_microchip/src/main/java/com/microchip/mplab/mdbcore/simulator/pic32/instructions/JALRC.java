package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

/**
 * This class is used to emulate instruction JALRC
 * 
 *
 */
public class JALRC extends InstructionTypeJLink {
	/**
	 * Contructs JALRC with the basic instruction info
	 * 
	 * @param instDesc
	 */
	public JALRC(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
	}

	/**
	 * Emulates JALRC 
	 * 
	 */
	@Override
	public void execute(long instWord) {
		long rx = getOperand(InstrutionField.rx);
		long rs = Xlat(rx);
		long newPC = m_processor.readCoreReg(rs);

		setRA_mips16(false);
		
		// JALRC is compact: an even target switches to MIPS32 at once, and no delay slot PC is
		// recorded. An odd target leaves the current mode unchanged.
		if ( (newPC & 1) == 0)
		{
			m_processor.setISAMode(PIC32Processor.ISAMode.MIPS32);
		}
		m_processor.setPC(newPC & ~1);
		
		setCompleted(true);
	}
}
