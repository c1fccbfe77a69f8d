package com.microchip.mplab.mdbcore.simulator.dspic.accessors;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CORCONObserver extends SFRObserver {
	private long curValue;
	
	public CORCONObserver(SimulatorDataStore DS) {
		super(DS);
		this.initSFR("CORCON");
		sfr.porReset();
		curValue = this.GetWord();
	}

	@Override
	public void update(SFR gen, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
		if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
			long newValue = this.GetWord();
			if (newValue != curValue) {
				curValue = newValue;
				
				// Bit 11 is a one-shot request: it is cleared right away and ends the current DO
				// loop early.
				if ((curValue & 0x0800) != 0) {
					// This write changes curValue's register again; the next update sees the
					// cleared bit.
					this.SetWord(curValue & ~0x0800);		// turn off bit in this register
					
					// terminate the DO loop early
					if (processor.IsLightning())
						processor.EarlyDoTerminationLightning();		// reset stuff set by early loop termination
					else processor.EarlyDoTermination();					// reset stuff set by early loop termination
				}
			}
		}
	}
}
