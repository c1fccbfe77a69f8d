/*
 * Tracks a changed IFSn word: it first requests DMA for each flag that rose from 0 to 1, then
 * raises a processor interrupt if any set flag is enabled in the same-index IECn.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.accessors;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class IFSxObserver extends SFRObserver {
	private static final int INTID_OFFSET = 16;			// interrupt ids per IFS register
	private static final String name = "IFS";
	private long curValue;
	private final int m_IntIdOffset;					// interrupt id of bit 0 of this register
	private final SFR m_IECx;
	
	public IFSxObserver(SimulatorDataStore DS, int idIFS) {
		super(DS);
		this.initSFR(name + idIFS);
		sfr.porReset();
		curValue = this.GetWord();
		// Register n covers ids n*16 to n*16+15; e.g. bit 3 of IFS2 is id 35.
		m_IntIdOffset = idIFS * INTID_OFFSET;
		SFRSet sfrSet = processor.getSFRSet();
		m_IECx = sfrSet.getSFR("IEC"+idIFS);
	}
	
	// raise a DMA request for each flag that went from 0 to 1
	private void SetDMAReqs() {
		// Rising edges: old 0x0005 and new 0x0006 give 0x0003 & 0x0006 = 0x0002, bit 1 only.
		long req = (curValue ^ GetWord()) & GetWord();
		long flag = 1;
		for (int id = 0; id < INTID_OFFSET; id++) {
			if (((req & flag) != 0)) {
				processor.SetIFSDMACInterrupt(id + m_IntIdOffset);
			}
			flag <<= 1;
		}
	}
	
	private long GetIECx() {
		if (m_IECx != null)
			return(m_IECx.readWithNotify());
		return(0x00);
	}

	@Override
	public void update(SFR gen, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
		if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
			long newValue = this.GetWord();
			if (newValue != curValue) {
				// Must run before curValue is updated, because SetDMAReqs compares against the old
				// value.
				SetDMAReqs();
				curValue = newValue;
				long testVal = GetIECx() & curValue;
				if ((testVal) != 0)
					processor.SetInterrupt();
			}
		}
	}
}
