package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

/**
 * This class is used to emulate instruction JRC
 * 
 *
 */
public class JRC extends InstructionTypeJ {
	/**
	 * Contructs JRC with the basic instruction info
	 * @param instDesc
	 */
	public JRC(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
	}

	/**
	 * Fetch operands for JRC
	 *
	 */
	@Override
	protected void FetchInit(long instWord) {
		// Micromips encodes the source register directly. The other path uses the ra flag or
		// translates rx.
		if( m_processor.micromips_supported() ) {
	        long rs = getOperand(InstrutionField.rs); 
	        SetSrcRSIdx(rs);
		} else {
	        int ra = getOperand(InstrutionField.ra);
			long rs;
	    	if( ra == 1 ) {
	        	rs = 31; // return address register
	        } else {
	            int rx = getOperand(InstrutionField.rx);
	            rs = Xlat( rx );
	        }
	        SetSrcRSIdx(rs);
		}
	}

	/**
	 * Emulates JRC
	 *
	 */
	@Override
	public	void execute(long instWord) {
		if( !decoded ) {
			FetchInit(instWord);
			decoded=true;
		}
		long newPC = m_processor.readCoreReg(GetSrcRSIdx()); 
		// The mode changes at once from bit 0 of the target, since JRC has no delay slot.
		if ( (newPC & 1) != 0) {
			m_processor.setISAMode(PIC32Processor.ISAMode.MIPS16);
		} else {
			m_processor.setISAMode(PIC32Processor.ISAMode.MIPS32);
		}
		m_processor.setPC(newPC & ~1);
		setCompleted(true);
	}
}
