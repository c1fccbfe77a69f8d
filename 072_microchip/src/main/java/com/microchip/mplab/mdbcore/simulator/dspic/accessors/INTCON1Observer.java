package com.microchip.mplab.mdbcore.simulator.dspic.accessors;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CInterrupt;

public class INTCON1Observer extends SFRObserver {
	private String name = "INTCON1";
	private long curValue;
	private SFR sfrSR;
	private SFR sfrDMACS0;
	
	public INTCON1Observer(SimulatorDataStore DS) {
		super(DS);
		this.initSFR(name);
		sfr.porReset();
		curValue = this.GetWord();
		SFRSet sfrSet = processor.getSFRSet();
		sfrSR = sfrSet.getSFR("SR");
		sfrDMACS0 = sfrSet.getSFR("DMACS0");
	}
	
	/**
	 * Holds bit 4 set while SR bits 15..14 are set; once bit 4 reads clear, the bits in 0x78c0 are
	 * cleared too.
	 */
	private long TestMathErrorClear(long val)
	{
		if (((curValue ^ val) & 0x10) != 0 &&		// there has been a change in this bit
				((curValue & 0x10) != 0)&&			// the bit is being turned off
				(sfrSR.readWithNotify() & 0xc000) != 0)			// and one of the error bits is set
		{
			val |= 0x10;		// force this bit to stay on
		}
				
		// bit cleared: clear the math error bits as well
		if ((~val & 0x10) != 0)
			val = GetWord()  & ~0x78c0;
		
		return(val);
	}
	
	// clears the DMA controller flags
	private void ClearDMAFlags() {
		if (sfrDMACS0 != null) {
			sfrDMACS0.writeWithoutNotify(0x00);
		}
	}

	@Override
	public void update(SFR gen, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
		// Only internal changes are acted on; other event sources are ignored.
		if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && source == SFR.SFRObserver.SFREventSource.INTERNAL) {
			long newVal = this.GetWord();
			if (newVal != curValue) {
				curValue = newVal;
				
				if ((~newVal & 0x0010) != 0) {		// bit 4 cleared
					// Clearing bit 4 also clears the bits in 0x78c0 of this register.
					SetWord(newVal & ~0x78c0);		// clear the related bits too
				}
				
				// bit 5 cleared: clear the DMA flags
				if ((~newVal & 0x0020) != 0) {
					ClearDMAFlags();
				}
				
				CInterrupt interrupt = processor.GetInterrupt();
				if (interrupt != null) {
					// Exceptions are polled after every accepted change, even when neither bit was
					// cleared.
					interrupt.PollExceptions();
				}
			}
		}
	}
}
