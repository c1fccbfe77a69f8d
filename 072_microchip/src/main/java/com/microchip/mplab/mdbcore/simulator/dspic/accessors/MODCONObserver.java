package com.microchip.mplab.mdbcore.simulator.dspic.accessors;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CMsgHandler;

/**
 * Checks modulo and bit-reverse settings each time MODCON changes and reports bad combinations as
 * core errors or warnings.
 */
public class MODCONObserver extends SFRObserver {
	private long curValue;
	private static final long XBREV_MOD_MASK =  0x7FFF;
	private static final long BREN_MASK =       0x8000;		// bit reverse addressing enable
	private static final long XWM_MASK =        0x000f;			// X modulo W-register select
	private static final long YWM_MASK =        0x00f0;			// Y modulo W-register select
	private static final long BWM_MASK =        0x0f00;			// bit reverse W-register select
	private static final long XMODEN_MASK =     0x8000;			// modulo addressing enabled
	private static final long YMODEN_MASK =     0x4000;			// modulo addressing enabled
	private final SFR sfrXMODSRT;									// start address of X buffer
	private final SFR sfrXMODEND;									// end address of X buffer
	private final SFR sfrYMODSRT;									// start address of Y buffer
	private final SFR sfrYMODEND;									// end address of Y buffer
	private final SFR sfrXBREV;									// XBREV contains bit reverse modifier
	
	public MODCONObserver(SimulatorDataStore DS) {
		super(DS);
		this.initSFR("MODCON");
		sfr.porReset();
		curValue = this.GetWord();
		SFRSet sfrSet = processor.getSFRSet();
		sfrXMODSRT = sfrSet.getSFR("XMODSRT");
		sfrXMODEND = sfrSet.getSFR("XMODEND");
		sfrYMODSRT = sfrSet.getSFR("YMODSRT");
		sfrYMODEND = sfrSet.getSFR("YMODEND");
		sfrXBREV =  sfrSet.getSFR("XBREV");
	}
	
	private long GetXModsrt() {
		return(sfrXMODSRT.read());
	}

	private long GetXModend() {
		return(sfrXMODEND.read());
	}

	private long GetXBrev() {
		return(sfrXBREV.read());
	}

	private long GetYModsrt() {
		return(sfrYMODSRT.read());
	}

	private long GetYModend() {
		return(sfrYMODEND.read());
	}

	/**
	 * The checks only report; MODCON and the buffer registers are never changed here.
	 */
	private void TestConfig() {
		// A select value of 0xF means W15, which is exempt from modulo checks.
		if ((this.GetWord() & XMODEN_MASK) != 0 &&	// x-indirect modulo enabled
				(this.GetWord() & XWM_MASK) != XWM_MASK)	// and not using W15
		{
			// An end address equal to the start also counts as an error, since the buffer would be
			// empty.
			if (GetXModend() <= GetXModsrt())
				processor.GetMsgHandler().SetCOREError (CMsgHandler.MESSAGE_CODES.CORE_ERR_XMODEND_LESS_XMODSRT,  processor.GetTracePC());	// XMODEND is less than XMODSRT

			// Warns when XBREV enables bit reversal on a register other than W15 while X modulo is
			// on.
			if ((GetXBrev() & BREN_MASK) != 0 &&
					(this.GetWord() & BWM_MASK) != BWM_MASK	)			// not modulo
				processor.GetMsgHandler().SetCOREWarning (CMsgHandler.MESSAGE_CODES.CORE_WARN_BITREV_MODULO_EN,  processor.GetTracePC());	// bit reverse and modulo enabled
		}

		// Y register select is bits 7..4; 0xF0 means W15.
		if ((this.GetWord() & YMODEN_MASK) != 0 &&	// y-indirect modulo enabled
				(this.GetWord() & YWM_MASK) != YWM_MASK &&	// and not using W15
				(GetYModend() <= GetYModsrt()) )			// YMODEND <= YMODSRT - would cause modulo to fail to trigger
			processor.GetMsgHandler().SetCOREError (CMsgHandler.MESSAGE_CODES.CORE_ERR_YMODEND_LESS_YMODSRT,  processor.GetTracePC());
	}

	@Override
	public void update(SFR gen, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
		if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
			long newValue = this.GetWord();
			if (newValue != curValue) {
				curValue = newValue;
				TestConfig();
			}
		}
	}
	
}
