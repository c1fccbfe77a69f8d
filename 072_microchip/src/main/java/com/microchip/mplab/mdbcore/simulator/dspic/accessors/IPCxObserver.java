/*
 * Watches one IPCn register; each changed value rebuilds the interrupt dispatch array and raises a
 * processor interrupt if TestIRQs then reports one.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.accessors;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class IPCxObserver extends SFRObserver {
	private String name = "IPC";
	private long curValue;
	
	public IPCxObserver(SimulatorDataStore DS, int idIPC) {
		super(DS);
		this.initSFR(name + idIPC);
		sfr.porReset();
		curValue = this.GetWord();
	}

	@Override
	public void update(SFR gen, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
		if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
			long newValue = this.GetWord();
			if (newValue != curValue) {
				curValue = newValue;
				// Rebuilt first, so that TestIRQs runs against the array that reflects the new
				// register value.
				processor.GetInterrupt().RebuildIRQDispatchArray();
				if (processor.GetInterrupt().TestIRQs())
					processor.SetInterrupt();
			}
		}
	}
}
