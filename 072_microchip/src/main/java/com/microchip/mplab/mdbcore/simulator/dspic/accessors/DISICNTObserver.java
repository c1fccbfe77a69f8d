/*
 * Watches DISICNT and, when a change leaves its word at zero, calls DisiDisable on the processor's
 * interrupt object.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.accessors;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CInterrupt;

public class DISICNTObserver extends SFRObserver {
	private String name = "DISICNT";
	private long curValue;
	private CInterrupt m_pInterrupt;
	
	public DISICNTObserver(SimulatorDataStore DS) {
		super(DS);
		this.initSFR(name);
		sfr.porReset();
		curValue = this.GetWord();
		// Fetched once here, so update always calls the interrupt object that existed at
		// construction.
		m_pInterrupt = processor.GetInterrupt();
	}

	@Override
	public void update(SFR gen, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
		if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
			long newValue = this.GetWord();
			if (newValue != curValue) {
				curValue = newValue;
				
				// Only a change to zero acts; because equal writes are filtered above, a repeated
				// zero triggers DisiDisable once.
				if (curValue == 0)		// DISI count reached zero
					m_pInterrupt.DisiDisable();
			}
		}
	}
}
