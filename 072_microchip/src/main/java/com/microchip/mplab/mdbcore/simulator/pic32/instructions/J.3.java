package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class J extends InstructionTypeJLink {

    public J (SimulatorDataStore.InstDesc instDesc) {
	super(instDesc);
    }

    @Override
    public void execute(long enc) {
//	    31      26 25			    0
//	    ---------- -----------------------
//	    |    J    |	   target	    |
//	    ---------- -----------------------
//		6		      26

	long jumpOffset = ((enc) & 0x03FFFFFF) << 2;  // shift by 2 because lowest 2 bits are always 0
	// Keeps the top 4 PC bits; for example, PC 0x9D001000 with target 0x40 gives 0x9D000100.
	long newPC = (m_processor.getPC() & 0xf0000000L) | jumpOffset;

	m_processor.setBranchDelayslotPC(m_processor.getPC());
	m_processor.setPC(newPC & ~1);
	setCompleted(true);
    }
}
