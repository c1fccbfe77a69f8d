/*
 * Keeps ACCBU narrowed to a byte: on each change event, the field is cast to a byte and written
 * back if it differs from the cached value.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.accessors;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ACCBUObserver extends SFRObserver {
	private String name = "ACCBU";
	private byte curValue;
	
	public ACCBUObserver(SimulatorDataStore DS) {
		super(DS);
		this.initSFR(name);
		sfr.porReset();
		// Cached so that update writes back only when the truncated value changes; e.g. a field of
		// 0x1FF casts to (byte) -1.
		curValue = (byte) (int) sfr.getFieldValue(name);
	}

	@Override
	public void update(SFR gen, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
		if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
			byte newValue = (byte) (int) sfr.getFieldValue(name);
			if (newValue != curValue) {
				curValue = newValue;
				sfr.privilegedWriteWithoutNotify(curValue);
			}
		}
	}
}
