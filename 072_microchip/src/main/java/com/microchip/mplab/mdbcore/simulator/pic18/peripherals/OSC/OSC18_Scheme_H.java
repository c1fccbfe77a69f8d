/*
 * Simulates the PIC18 oscillator scheme H. Observers on OSCCON, T1CON, CONFIG_FOSC and
 * CONFIG_FOSC2 feed each change into updateOscillator, which stores the new input, drops an
 * unusable Timer1 clock selection, claims or frees the CLKIN/CLKOUT pins and rewrites the OSTS
 * status bit. configure uses the data store and descriptor saved by init, so init must run first.
 * Each observer has its own re-entry flag, and writes this class makes to OSCCON set
 * cInternalOSCCONWrite so they are not handled again. releaseAll detaches the observers and frees
 * any pins still held.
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

/** OSC18_Scheme_H class implements the OSC scheme H for PIC18. */
public class OSC18_Scheme_H extends PeripheralDefault implements OSCHandlerInterface
	{
	/**
	 * CONFIG_FOSC values. With the primary clock selected, HS and HSPLL keep CLKOUT unowned, while
	 * EC and ECPLL let it be driven as an output.
	 */
	public static final long OSCH_FOSC_HS = 0;
	public static final long OSCH_FOSC_HSPLL = 1;
	public static final long OSCH_FOSC_EC = 2;
	public static final long OSCH_FOSC_ECPLL = 3;
	/**
	 * A CONFIG_FOSC2 value equal to this makes SCS 0 count as the primary clock; any other value
	 * makes SCS 0 count as internal.
	 */
	public static final long OSCH_FOSC2_FOSC_SELECT = 1;
	public static final long OSCH_FCMEN_FSCM_ENABLED = 1;
	public static final long OSCH_IESO_ENABLED = 1;
	/**
	 * SCS codes after shifting and masking: 0 depends on CONFIG_FOSC2, 1 is the Timer1 oscillator,
	 * 2 is primary and 3 is internal.
	 */
	public static final long OSCH_OSC_SCS_MASK = 0x03;
	public static final long OSCH_OSC_SCS_PRIMARY_OR_INTERNAL = 0;
	public static final long OSCH_OSC_SCS_SECONDARY_TIMER1 = 1;
	public static final long OSCH_OSC_SCS_PRIMARY = 2;
	public static final long OSCH_OSC_SCS_INTERNAL = 3;
	public static final long OSCH_OSC_OSTS_MASK = 0x08;
	public static final long OSCH_OSC_OSTS_PRIMARY_RUNNING = 0x08;

	protected SimulatorDataStore cDataStore;
	protected SimulatorDataStore.PeriphDesc cPeriphDesc;
	protected OSCUtilities cOSCUtilities;
	protected SFR cSfrOSCCON;
	/**
	 * Bit position of the SCS field within OSCCON, looked up by field name in configure.
	 */
	protected long cBitNumSCS;
	protected long cBitMaskSCS;
	protected long cBitNumOSTS;
	protected long cBitMaskOSTS;
	protected OSCCONObserver cOSCCONObserver;
	/** When set, updates from SFR OSCCON can be processed. */
	protected boolean cCanAccessOSCCON;
	/** When set, SFR OSCCON is being updated internally.  Don't process
	 * 	any observer updates while this is set to TRUE. */
	protected boolean cInternalOSCCONWrite;
	protected SFR cSfrTimer1Con;
	protected long cBitNumT1On;
	protected long cBitMaskT1On;
	protected Timer1Observer cTimer1Observer;
	/** When set, updates from SFR Timer1 can be processed. */
	protected boolean cCanAccessTimer1;
	protected Config cCfgCONFIG_FOSC;
	protected CONFIG_FOSCObserver cCONFIG_FOSCObserver;
	/** When set, updates from Config CONFIG_FOSC can be processed. */
	protected boolean cCanAccessCONFIG_FOSC;
	protected Config cCfgCONFIG_FOSC2;
	protected CONFIG_FOSC2Observer cCONFIG_FOSC2Observer;
	/** When set, updates from Config CONFIG_FOSC2 can be processed. */
	protected boolean cCanAccessCONFIG_FOSC2;
	protected Pin cPinCLKIN_OSC1;
	protected String cPinCLKINName;
	protected boolean cPinCLKINAcquired;
	protected Pin cPinCLKOUT_OSC2;
	protected String cPinCLKOUTName;
	protected boolean cPinCLKOUTAcquired;
	/**
	 * Cached copies of the configuration and SFR inputs. updateOscillator changes them one at a
	 * time and then re-evaluates pins and status from all of them.
	 */
	protected int cCfgOscillatorSelect;
	protected boolean cCfgOscillatorSelect2;
	protected int cSystemClockSelect;
	protected boolean cClkOutEnabled;
	protected boolean cClkInEnabled;
	protected boolean cTimer1OSCEnabled;
	/** Detail string passed to configure. */
	protected String cDetailSelect;

	public OSC18_Scheme_H(String pKeyValue) {
		super(pKeyValue);
	}

	@Override
	public void init(SimulatorDataStore pDataStore, SimulatorDataStore.PeriphDesc pPeriphDesc) {
		super.init(pDataStore, pPeriphDesc);
		cDataStore = pDataStore;
		cPeriphDesc = pPeriphDesc;
	}

	@Override
	public void configure(String pDetail) {
		cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);
		// substring(0) yields a string equal to pDetail; a null detail throws NullPointerException
		// here, before any observer is attached.
		cDetailSelect = pDetail.substring(0);
		ArrayList<String> osccon;
		ArrayList<String> timer1con;
		// OSCCON Observer.
		cOSCCONObserver = new OSCCONObserver();
		cCanAccessOSCCON = true;
		cInternalOSCCONWrite = false;
		cSfrOSCCON = getSFR("OSCCON");
		cSfrOSCCON.addObserver(cOSCCONObserver);
		osccon = new ArrayList<String>();
		osccon.add("SCS");
		osccon.add("SCS0");
		// The SCS mask is the fixed 0x03 and is applied after shifting right by this bit number.
		cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", osccon);
		cBitMaskSCS = OSCH_OSC_SCS_MASK;
		osccon.clear();
		osccon.add("OSTS");
		cBitNumOSTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", osccon);
		cBitMaskOSTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", osccon, true, 1L);
		// Timer1 Observer.
		cTimer1Observer = new Timer1Observer();
		cCanAccessTimer1 = true;
		cSfrTimer1Con = getSFR("T1CON");
		cSfrTimer1Con.addObserver(cTimer1Observer);
		timer1con = new ArrayList<String>();
		timer1con.add("T1OSCEN");
		cBitNumT1On = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T1CON", timer1con);
		cBitMaskT1On = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("T1CON", timer1con, true, 1L);
		// CONFIG_FOSC Observer.
		cCONFIG_FOSCObserver = new CONFIG_FOSCObserver();
		cCanAccessCONFIG_FOSC = true;
		cCfgCONFIG_FOSC = getConfig("CONFIG_FOSC");
		cCfgCONFIG_FOSC.addObserver(cCONFIG_FOSCObserver);
		// CONFIG_FOSC2 Observer.
		cCONFIG_FOSC2Observer = new CONFIG_FOSC2Observer();
		cCanAccessCONFIG_FOSC2 = true;
		cCfgCONFIG_FOSC2 = getConfig("CONFIG_FOSC2");
		cCfgCONFIG_FOSC2.addObserver(cCONFIG_FOSC2Observer);
		// Setup Pins.
		cPinCLKIN_OSC1 = getPin("CLKIN");
		cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
		cPinCLKINAcquired = false;
		cPinCLKOUT_OSC2 = getPin("CLKOUT");
		cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
		cPinCLKOUTAcquired = false;
		// Initialize variables.
		cCfgOscillatorSelect = 0x03;
		cCfgOscillatorSelect2 = true;
		cSystemClockSelect = 0;
		cClkOutEnabled = false;
		cTimer1OSCEnabled = false;
		}

	/**
	 * The null checks let this run even if configure never completed. Pins are released only if
	 * the acquired flags show they are held.
	 */
	public void releaseAll() {
		if (cSfrOSCCON != null)
			cSfrOSCCON.removeObserver(cOSCCONObserver);
		if (cCfgCONFIG_FOSC != null)
			cCfgCONFIG_FOSC.removeObserver(cCONFIG_FOSCObserver);
		if (cCfgCONFIG_FOSC2 != null)
			cCfgCONFIG_FOSC2.removeObserver(cCONFIG_FOSC2Observer);
		if (cSfrTimer1Con != null)
			cSfrTimer1Con.removeObserver(cTimer1Observer);
		if (cPinCLKOUTAcquired && cPinCLKOUT_OSC2 != null)
			cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
		if (cPinCLKINAcquired && cPinCLKIN_OSC1 != null)
			cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
		}

	// ------------------------------------ //
	// Class CONFIG_FOSCObserver            //
	// ------------------------------------ //
	protected class CONFIG_FOSCObserver implements Config.ConfigObserver {

		@Override
		public void update(Config.ConfigObserver.ConfigEvent pEvent) {
			// The flag blocks nested notifications from this config while updateOscillator runs,
			// and finally restores it even if the update throws.
			if (cCanAccessCONFIG_FOSC) {
				try {
					cCanAccessCONFIG_FOSC = false;
					switch (pEvent) {
						case CONFIG_CHANGED:
							long value = cCfgCONFIG_FOSC.get();
							// Mode 1 stores the raw CONFIG_FOSC value as the oscillator select.
							updateOscillator(1, value); // CONFIG_FOSC change
							break;
					}

				} finally {
					cCanAccessCONFIG_FOSC = true;
				}
			}
		}
	}

	// ------------------------------------ //
	// Class CONFIG_FOSC2Observer           //
	// ------------------------------------ //
	protected class CONFIG_FOSC2Observer implements Config.ConfigObserver {

		@Override
		public void update(Config.ConfigObserver.ConfigEvent pEvent) {
			if (cCanAccessCONFIG_FOSC2) {
				try {
					cCanAccessCONFIG_FOSC2 = false;
					switch (pEvent) {
						case CONFIG_CHANGED:
							long value = cCfgCONFIG_FOSC2.get();
							// Mode 21 turns the value into the FOSC2 boolean.
							updateOscillator(21, value); // CONFIG_FOSC2 change
							break;
					}

				} finally {
					cCanAccessCONFIG_FOSC2 = true;
				}
			}
		}
	}

	// ------------------------------------ //
	// Class OSCCONObserver                  //
	// ------------------------------------ //
	protected class OSCCONObserver implements SFR.SFRObserver {

		@Override
		public void update(SFR pGenerator, SFR.SFRObserver.SFREvent pEvent, SFR.SFRObserver.SFREventSource pSource) {
			// Skips nested notifications and the writes made by updateOscillator and
			// updateStatusBits, which would otherwise re-enter this method.
			if (cCanAccessOSCCON && !cInternalOSCCONWrite) {
				try {
					cCanAccessOSCCON = false;
					switch (pEvent) {
						case SFR_CHANGED:
							updateOscillator(0, cSfrOSCCON.read()); // OSCCON write
							break;
					}

				} finally {
					cCanAccessOSCCON = true;
				}
			}
		}
	}

	// ------------------------------------ //
	// Class Timer1Observer                  //
	// ------------------------------------ //
	protected class Timer1Observer implements SFR.SFRObserver {

		@Override
		public void update(SFR pGenerator, SFR.SFRObserver.SFREvent pEvent, SFR.SFRObserver.SFREventSource pSource) {
			if (cCanAccessTimer1) {
				try {
					cCanAccessTimer1 = false;
					switch (pEvent) {
						case SFR_CHANGED:
							// Passes the whole T1CON value; mode 14 extracts the T1OSCEN bit.
							updateOscillator(14, cSfrTimer1Con.read()); // T1CON write
							break;
					}

				} finally {
					cCanAccessTimer1 = true;
				}
			}
		}
	}

	/**
	 * pMode picks which input pValue replaces (0 OSCCON, 1 CONFIG_FOSC, 21 CONFIG_FOSC2, 14
	 * T1CON). Any other code changes nothing but still re-evaluates the fallback, pins and status.
	 */
	protected void updateOscillator(int pMode, long pValue) {

		long field = 0;
		switch (pMode) {
			case 0: // OSCCON write
				// Shift binds tighter than &, so the value is shifted first and then masked. For
				// example, with SCS at bit 0, OSCCON 0x0A gives 0x0A & 3 = 2 (primary).
				cSystemClockSelect = (int) (pValue >> (int) cBitNumSCS & cBitMaskSCS);
				break;
			case 1: // CONFIG_FOSC change
				cCfgOscillatorSelect = (int) pValue;
				break;
			case 21: // CONFIG_FOSC2 change
				cCfgOscillatorSelect2 = (pValue == OSCH_FOSC2_FOSC_SELECT);
				break;
			case 14: // T1CON write
				// The field is 1 only when the T1OSCEN bit is set.
				field = pValue >> (int) cBitNumT1On & cBitMaskT1On;
				cTimer1OSCEnabled = (field == 1);
				break;
		}

		// A Timer1 clock selection is honoured only while the Timer1 oscillator is enabled.
		// Otherwise SCS falls back to 0 in both the cache and OSCCON.
		if (cSystemClockSelect == OSCH_OSC_SCS_SECONDARY_TIMER1) {
			if (!cTimer1OSCEnabled) {
				cSystemClockSelect = 0;
				// Marks the write as internal so OSCCONObserver ignores it.
				cInternalOSCCONWrite = true;
				long osccon = cSfrOSCCON.read();
				osccon &= ~OSCH_OSC_SCS_MASK;
				cSfrOSCCON.write(osccon);
				cInternalOSCCONWrite = false;
			}
		}

		// Pins and status are updated after the fallback, so both see the final SCS value.
		updatePinOwnership();
		updateStatusBits();
	}

	protected void updateStatusBits() {
		// Clears OSTS first. With OSTS at bit 3, OSCCON 0x0A becomes 0x02, and setting the bit
		// below restores it to 0x0A when the primary clock runs.
		long status = cSfrOSCCON.read() & (~(1 << (int) cBitNumOSTS));
		// OSTS is set when the primary clock is in use: SCS 2, or SCS 0 with the CONFIG_FOSC2
		// select.
		if (cSystemClockSelect == OSCH_OSC_SCS_PRIMARY ||
				((cSystemClockSelect == OSCH_OSC_SCS_PRIMARY_OR_INTERNAL) && cCfgOscillatorSelect2)) {
			status |= 1 << (int) cBitNumOSTS;
		}
		// Wrapped in the internal-write flag so the status write does not trigger OSCCONObserver.
		cInternalOSCCONWrite = true;
		cSfrOSCCON.write(status);
		cInternalOSCCONWrite = false;
	}

	/**
	 * The acquired flags make acquiring and releasing one-time transitions. Repeated calls in the
	 * same state do nothing, and CLKOUT is claimed as an output while CLKIN is claimed as an
	 * input.
	 */
	protected void updatePinOwnership() {
		cClkOutEnabled = getOSC2IOState();
		cClkInEnabled = getOSC1IOState();

		if (cClkOutEnabled) {
			if (!cPinCLKOUTAcquired) {
				cPinCLKOUTAcquired = true;
				cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
				cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
			}
		} else if (cPinCLKOUTAcquired) {
			cPinCLKOUTAcquired = false;
			cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
		}
		if (cClkInEnabled) {
			if (!cPinCLKINAcquired) {
				cPinCLKINAcquired = true;
				cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
				cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
			}
		} else if (cPinCLKINAcquired) {
			cPinCLKINAcquired = false;
			cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
		}
	}

	/**
	 * Returns true when CLKOUT should be owned. For SCS 2, FOSC EC (2) gives true and FOSC HS (0)
	 * gives false. Timer1, internal, or SCS 0 without the FOSC2 select also give false.
	 */
	protected boolean getOSC2IOState() {
		if (cSystemClockSelect == OSCH_OSC_SCS_SECONDARY_TIMER1 ||
				cSystemClockSelect == OSCH_OSC_SCS_INTERNAL ||
				(cSystemClockSelect == OSCH_OSC_SCS_PRIMARY_OR_INTERNAL && !cCfgOscillatorSelect2))
			return false;
		if ((cSystemClockSelect == OSCH_OSC_SCS_PRIMARY ||
				(cSystemClockSelect == OSCH_OSC_SCS_PRIMARY_OR_INTERNAL && cCfgOscillatorSelect2)) &&
				(cCfgOscillatorSelect == OSCH_FOSC_HS || cCfgOscillatorSelect == OSCH_FOSC_HSPLL))
			return false;
		return true;
	}

	/**
	 * CLKIN is owned whenever the primary clock is in effect, whatever the CONFIG_FOSC mode.
	 */
	protected boolean getOSC1IOState() {
		if (cSystemClockSelect == OSCH_OSC_SCS_SECONDARY_TIMER1 ||
				cSystemClockSelect == OSCH_OSC_SCS_INTERNAL ||
				(cSystemClockSelect == OSCH_OSC_SCS_PRIMARY_OR_INTERNAL && !cCfgOscillatorSelect2))
			return false;
		return true;
	}

}
