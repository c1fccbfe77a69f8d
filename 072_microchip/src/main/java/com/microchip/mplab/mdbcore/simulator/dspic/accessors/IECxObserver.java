/*
 * Reacts to a changed IECn word by rebuilding the interrupt dispatch array, then raises a
 * processor interrupt if any enabled bit also has its flag set in the IFSn register of the same
 * index.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.accessors;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class IECxObserver extends SFRObserver {
	private String name = "IEC";
	private long curValue;
	private SFR m_IFSx;
	
	public IECxObserver(SimulatorDataStore DS, int idIEC) {
		super(DS);
		this.initSFR(name + idIEC);
		sfr.porReset();
		curValue = this.GetWord();
		SFRSet sfrSet = processor.getSFRSet();
		// Null when no IFS register of this index exists; GetIFSx then returns 0, so no interrupt
		// is raised.
		m_IFSx = sfrSet.getSFR("IFS"+idIEC);
	}
	
	private long GetIFSx() {
		if (m_IFSx != null)
			return(m_IFSx.readWithNotify());
		return(0x00);
	}

	@Override
	public void update(SFR gen, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
		if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
			long newValue = this.GetWord();
			if (newValue != curValue) {
				curValue = newValue;
				processor.GetInterrupt().RebuildIRQDispatchArray();
				// E.g. IEC 0x0004 with IFS 0x0006 gives 0x0004, which is non-zero, so SetInterrupt
				// is called.
				long testVal = GetIFSx() & curValue;
				if ((testVal) != 0)
					processor.SetInterrupt();
			}
		}
	}
}
