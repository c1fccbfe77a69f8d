/*
 * Models a PIC18 oscillator block. It tracks the FOSC configuration, the optional T1DIG
 * configuration, the OSCCON clock-select field and T1CON's oscillator-enable bit, and from them
 * decides whether the CLKIN and CLKOUT pins are claimed and whether OSTS is set. init must run
 * before configure, which looks up the registers and pins and registers four observers. Each
 * observer passes its new value to updateOscillator with a select code; that method stores the
 * value, falls back to the primary clock when needed, then refreshes pin ownership and OSTS.
 * releaseAll removes the observers and returns any pins still held.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCHandlerInterface;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

import java.util.ArrayList;

public class OSC18_Scheme_I extends PeripheralDefault implements OSCHandlerInterface {
	// Values for CONFIG_FOSC
	public static final long OSCI_FOSC_INTOSCIO = 0;
	public static final long OSCI_FOSC_INTOSCCLKOUT = 1;
	public static final long OSCI_FOSC_INTOSCPLLIO = 2;
	public static final long OSCI_FOSC_INTOSCPLLCLKOUT = 3;
	public static final long OSCI_FOSC_HS = 4;
	public static final long OSCI_FOSC_HSPLL = 5;
	public static final long OSCI_FOSC_ECCLKOUT = 6;
	public static final long OSCI_FOSC_ECPLLCLKOUT = 7;
	// Values for CONFIG_T1DIG
	public static final long OSCI_T1DIG_SECONDARY_OSC_QUALIFIED = 0;
	public static final long OSCI_T1DIG_SECONDARY_OSC_FORCED = 1;
	// Values for OSCCON
	public static final long OSCI_OSC_SCS_MASK = 3;
	public static final long OSCI_OSC_SCS_PRIMARY = 0;
	public static final long OSCI_OSC_SCS_SECONDARY_TIMER1 = 1;
	public static final long OSCI_OSC_SCS_RESERVED = 2;
	public static final long OSCI_OSC_SCS_INTERNAL_CLOCK = 3;
	public static final long OSCI_OSC_OSTS_MASK = 8;
	public static final long OSCI_OSC_OSTS_PRIMARY_RUNNING = 8;
	protected SimulatorDataStore cDataStore;
	protected SimulatorDataStore.PeriphDesc cPeriphDesc;
	protected OSCUtilities cOSCUtilities;
	// ** SFR OSCCON
	protected SFR cSfrOSCCON;
	protected long cBitNumSCS, cBitMaskSCS;
	protected long cBitNumOSTS, cBitMaskOSTS;
	protected OSCCONObserver cOSCCONObserver;
	/**
	 * Each cCanAccess flag is cleared while its observer runs, so a change made during that
	 * handling is not handled again by the same observer.
	 */
	protected boolean cCanAccessOSCCON;
	// True while this peripheral writes OSCCON itself
	protected boolean cInternalOSCCONWrite;
	// ** SFR T1CON
	protected SFR cSfrTimer1Con;
	protected long cBitNumT1On, cBitMaskT1On;	
	protected Timer1Observer cTimer1Observer;
	protected boolean cCanAccessTimer1;
	// ** Config CONFIG_FOSC
	protected Config cCfgCONFIG_FOSC;
	protected CONFIG_FOSCObserver cCONFIG_FOSCObserver;
	protected boolean cCanAccessCONFIG_FOSC;
	// ** Config CONFIG_T1DIG
	protected Config cCfgCONFIG_T1DIG;
	protected CONFIG_T1DIGObserver cCONFIG_T1DIGObserver;
	protected boolean cCanAccessCONFIG_T1DIG;
	// ** OSC1
	protected Pin cPinCLKIN_OSC1;
	protected String cPinCLKINName;
	protected boolean cPinCLKINAcquired;
	// ** OSC2
	protected Pin cPinCLKOUT_OSC2;
	protected String cPinCLKOUTName;
	protected boolean cPinCLKOUTAcquired;
	// ** State values
	protected int cCfgOscillatorSelect;
	protected boolean cCfgT1OSCForced;
	protected int cSystemClockSelect;
	protected boolean cClkOutEnabled;
	protected boolean cClkInEnabled;
	protected boolean cTimer1OSCEnabled;
	// ** Selected detail string
	protected String cDetailSelect;

	public OSC18_Scheme_I(String name) {
		super(name);
	}

	@Override
	public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
		super.init(dStore, pDesc);
		cDataStore = dStore;
		cPeriphDesc = pDesc;
	}

	@Override
	public void configure(String detail) {
		cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);
		// Throws NullPointerException if detail is null.
		cDetailSelect = detail.substring(0);
		cOSCCONObserver = new OSCCONObserver();
		cCanAccessOSCCON = true;
		cInternalOSCCONWrite = false;
		cSfrOSCCON = getSFR("OSCCON");
		cSfrOSCCON.addObserver(cOSCCONObserver);
		ArrayList<String> fieldNames = new ArrayList<String>();
		fieldNames.add("SCS");
		fieldNames.add("SCS0");
		cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
		// The SCS mask is fixed here, while the OSTS and T1OSCEN masks come from the field
		// descriptions.
		cBitMaskSCS = OSCI_OSC_SCS_MASK;
		// The same list is reused for each field lookup, so it is cleared before the next names
		// are added.
		fieldNames.clear();
		fieldNames.add("OSTS");
		cBitNumOSTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
		cBitMaskOSTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 1);
		cTimer1Observer = new Timer1Observer();
		cCanAccessTimer1 = true;
		cSfrTimer1Con = getSFR("T1CON");
		cSfrTimer1Con.addObserver(cTimer1Observer);
		fieldNames.clear();
		fieldNames.add("T1OSCEN");
		cBitNumT1On = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T1CON", fieldNames);
		cBitMaskT1On = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("T1CON", fieldNames, true, 1);
		cCONFIG_FOSCObserver = new CONFIG_FOSCObserver();
		cCanAccessCONFIG_FOSC = true;
		cCfgCONFIG_FOSC = getConfig("CONFIG_FOSC");
		cCfgCONFIG_FOSC.addObserver(cCONFIG_FOSCObserver);
		// CONFIG_T1DIG is optional: a null result or any exception leaves the field null, so it
		// gets no observer and releaseAll skips it.
		try {
			cCONFIG_T1DIGObserver = new CONFIG_T1DIGObserver();
			cCanAccessCONFIG_T1DIG = true;
			cCfgCONFIG_T1DIG = getConfig("CONFIG_T1DIG");
			if(cCfgCONFIG_T1DIG != null) {
				cCfgCONFIG_T1DIG.addObserver(cCONFIG_T1DIGObserver);
			}
		} catch(Exception e) {
			cCfgCONFIG_T1DIG = null;
		}
		cPinCLKIN_OSC1 = getPin("CLKIN");
		cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
		cPinCLKINAcquired = false;
		cPinCLKOUT_OSC2 = getPin("CLKOUT");
		cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
		cPinCLKOUTAcquired = false;
		// Defaults that hold until the first observer event: FOSC is taken as ECPLLCLKOUT and SCS
		// as primary, and no pin is acquired until updateOscillator first runs.
		cCfgOscillatorSelect = (int) (OSCI_FOSC_ECPLLCLKOUT);
		// On a device with CONFIG_T1DIG the secondary oscillator starts as forced; without it, SCS
		// = 1 survives only while T1OSCEN is set.
		if(cCfgCONFIG_T1DIG != null) {
			cCfgT1OSCForced = true;
		} else {
			cCfgT1OSCForced = false;
		} 
		cSystemClockSelect = (int) (OSCI_OSC_SCS_PRIMARY);
		cClkOutEnabled = false;
		cTimer1OSCEnabled = false;
	}
	
	public void releaseAll() {
		if (cSfrOSCCON != null) {
			cSfrOSCCON.removeObserver(cOSCCONObserver);
		}
		if (cCfgCONFIG_FOSC != null) {
			cCfgCONFIG_FOSC.removeObserver(cCONFIG_FOSCObserver);
		}		
		if (cCfgCONFIG_T1DIG != null) {
			cCfgCONFIG_T1DIG.removeObserver(cCONFIG_T1DIGObserver);
		}		
		if (cSfrTimer1Con != null) {
			cSfrTimer1Con.removeObserver(cTimer1Observer);
		}		
		// Pins are released only if this peripheral acquired them, as recorded by the acquired
		// flags.
		if(cPinCLKOUTAcquired && (cPinCLKOUT_OSC2 != null)) {
			cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
		}
		if(cPinCLKINAcquired && (cPinCLKIN_OSC1 != null)) {
			cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
		}
	}

	// Observer of config bits CONFIG_FOSC
	protected class CONFIG_FOSCObserver implements Config.ConfigObserver {
		public void update(ConfigEvent event) {
			long v;
			if (cCanAccessCONFIG_FOSC) {
				try {
					cCanAccessCONFIG_FOSC = false;
					switch (event) {
					case CONFIG_CHANGED:
						v = cCfgCONFIG_FOSC.get();
						// The whole configuration value is stored as the oscillator select, with
						// no masking.
						updateOscillator(1, v);
						break;
					}
				} finally {
					cCanAccessCONFIG_FOSC = true;
				}
			}
		}
	}

	// Observer of config bits CONFIG_T1DIG
	protected class CONFIG_T1DIGObserver implements Config.ConfigObserver {
		public void update(ConfigEvent event) {
			long v;
			if (cCanAccessCONFIG_T1DIG) {
				try {
					cCanAccessCONFIG_T1DIG = false;
					switch (event) {
					case CONFIG_CHANGED:
						v = cCfgCONFIG_T1DIG.get();
						updateOscillator(15, v);
						break;
					}
				} finally {
					cCanAccessCONFIG_T1DIG = true;
				}
			}
		}
	}

	// Observer of SFR OSCCON
	protected class OSCCONObserver implements SFR.SFRObserver {
		public void update(SFR generator, SFREvent event, SFREventSource source) {
			// Writes made by this class to OSCCON, for SCS in updateOscillator and for OSTS in
			// updateStatusBits, raise cInternalOSCCONWrite and are ignored here; otherwise each
			// such write would re-enter updateOscillator.
			if((cCanAccessOSCCON) && !(cInternalOSCCONWrite)) {
				try {
					cCanAccessOSCCON = false;
					switch (event) {
					case SFR_CHANGED:
						// The whole register is passed in; updateOscillator extracts SCS itself.
						updateOscillator(0, cSfrOSCCON.read());
						break;
					}
				} finally {
					cCanAccessOSCCON = true;
				}
			}
		}
	}

	// Observer of SFR T1CON
	protected class Timer1Observer implements SFR.SFRObserver {
		public void update(SFR generator, SFREvent event, SFREventSource source) {
			if (cCanAccessTimer1) {
				try {
					cCanAccessTimer1 = false;
					switch (event) {
					case SFR_CHANGED:
						updateOscillator(14, cSfrTimer1Con.read());
						break;
					}
				} finally {
					cCanAccessTimer1 = true;
				}
			}
		}
	}

	// select: 0 = OSCCON, 1 = CONFIG_FOSC, 14 = T1CON, 15 = CONFIG_T1DIG
	protected void updateOscillator(int select, long value) {
		long field, regValue;
		// Go update the configuration
		switch(select) {
		case 1:
			cCfgOscillatorSelect = (int) (value);
			break;
		case 0:
			// Example: with cBitNumSCS = 0 and OSCCON reading 0x0B, (0x0B >> 0) & 3 = 3, which
			// selects the internal clock.
			cSystemClockSelect = (int) ( (value >> (int)cBitNumSCS) & cBitMaskSCS);
			break;
		case 14:
			field = (value >> (int)cBitNumT1On) & cBitMaskT1On;
			// The masked T1OSCEN field is compared with 1, so a set bit means the secondary
			// oscillator is enabled.
			cTimer1OSCEnabled = (field == OSCI_T1DIG_SECONDARY_OSC_FORCED);
			break;
		case 15:
			cCfgT1OSCForced = (value == OSCI_T1DIG_SECONDARY_OSC_FORCED);
			break;
		}
		// If SCS is selecting Secondary Oscillator but it's not enabled, force primary predominant clock to operate
		if (cSystemClockSelect == OSCI_OSC_SCS_SECONDARY_TIMER1) {
			if(!cTimer1OSCEnabled && !cCfgT1OSCForced) {
				cSystemClockSelect = (int) OSCI_OSC_SCS_PRIMARY;
				// The flag is raised around the write so that OSCCONObserver ignores the change it
				// causes.
				cInternalOSCCONWrite = true;
				regValue = cSfrOSCCON.read();
				regValue &= ~(OSCI_OSC_SCS_MASK);
				cSfrOSCCON.write(regValue);
				cInternalOSCCONWrite = false;
			}
		}
		// Both calls read the corrected cSystemClockSelect, so they must come after the fallback
		// above.
		updatePinOwnership();
		updateStatusBits();
	}
	
	protected void updateStatusBits() {
		// OSTS is rebuilt on every update and set only when SCS is primary. Example: with
		// cBitNumOSTS = 3, OSCCON = 0x00 and SCS = 0, status becomes 0x08; with SCS = 3 and OSCCON
		// = 0x0B, bit 3 is cleared, giving 0x03.
		long status = cSfrOSCCON.read()&(~(1<<((int)cBitNumOSTS)));
		if (cSystemClockSelect == OSCI_OSC_SCS_PRIMARY) {
			status |= (1<<((int)cBitNumOSTS));
		}
		cInternalOSCCONWrite = true;
		cSfrOSCCON.write(status);			
		cInternalOSCCONWrite = false;
	}

	protected void updatePinOwnership() {
		cClkOutEnabled = getOSC2IOState();
		cClkInEnabled = getOSC1IOState();
		// Ownership changes only on a transition, tracked by the acquired flags, so repeated
		// updates never acquire or release a pin twice.
		if (cClkOutEnabled) {
			if(!cPinCLKOUTAcquired) {
				cPinCLKOUTAcquired = true;
				cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
				// CLKOUT is driven as an output, while CLKIN below is set as an input.
				cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
			}
		} else {
			if (cPinCLKOUTAcquired) {
				cPinCLKOUTAcquired =  false;
				cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
			}
		}
		if (cClkInEnabled) {
			if(!cPinCLKINAcquired) {
				cPinCLKINAcquired = true;
				cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
				cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
			}
		} else {
			if (cPinCLKINAcquired) {
				cPinCLKINAcquired =  false;
				cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
			}
		}
	}

	/**
	 * Returns true when CLKOUT should be claimed. It is false for SCS 1 or 3, and for primary with
	 * FOSC INTOSCIO or INTOSCPLLIO; SCS 2 leaves it true. Example: FOSC = HS (4) and SCS = 0 give
	 * true.
	 */
	protected boolean getOSC2IOState() {
		boolean state = true;
		if ((cSystemClockSelect == OSCI_OSC_SCS_SECONDARY_TIMER1) || (cSystemClockSelect == OSCI_OSC_SCS_INTERNAL_CLOCK)) {
			state = false;
		} else {
			if (cSystemClockSelect == OSCI_OSC_SCS_PRIMARY) {
				if ((cCfgOscillatorSelect == OSCI_FOSC_INTOSCIO) || (cCfgOscillatorSelect == OSCI_FOSC_INTOSCPLLIO)) {
					state = false;
				}
			}
		}
		return state;
	}

	/**
	 * Returns true when CLKIN should be claimed. It is false for SCS 1 or 3, and for primary with
	 * any internal-oscillator FOSC value from 0 to 3. It stays true for HS, HSPLL, ECCLKOUT and
	 * ECPLLCLKOUT, or when SCS is 2.
	 */
	protected boolean getOSC1IOState() {
		boolean state = true;
		if ((cSystemClockSelect == OSCI_OSC_SCS_SECONDARY_TIMER1) || (cSystemClockSelect == OSCI_OSC_SCS_INTERNAL_CLOCK)) {
			state = false;
		} else {
			if (cSystemClockSelect == OSCI_OSC_SCS_PRIMARY) {
				if (
					 (cCfgOscillatorSelect == OSCI_FOSC_INTOSCPLLIO)
					|| (cCfgOscillatorSelect == OSCI_FOSC_INTOSCCLKOUT)
					|| (cCfgOscillatorSelect == OSCI_FOSC_INTOSCPLLCLKOUT)
					|| (cCfgOscillatorSelect == OSCI_FOSC_INTOSCIO)) {
					state = false;
				}
			}
		}
		return state;
	}

}
