package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCHandlerInterface;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

import java.util.ArrayList;

/**
 * PIC18 OSC Entity - Peripheral
 */

public class OSC18_Scheme_M
    extends PeripheralDefault
    implements OSCHandlerInterface {
  /// The various Config Fuse Settings ///////////////////////////////////////

  public static final long OSCM_FOSC_LP = 0;
  public static final long OSCM_FOSC_XT = 1;
  public static final long OSCM_FOSC_HS = 2;
  public static final long OSCM_FOSC_RC = 3;
  public static final long OSCM_FOSC_EC = 4;
  public static final long OSCM_FOSC_ECIO = 5;
  public static final long OSCM_FOSC_HS_HWPLL = 6;
  public static final long OSCM_FOSC_RCIO = 7;
  public static final long OSCM_FOSC_RESERVED_A = 8;
  public static final long OSCM_FOSC_RESERVED_B = 9;
  public static final long OSCM_FOSC_RESERVED_C = 10;
  public static final long OSCM_FOSC_RESERVED_D = 11;
  public static final long OSCM_FOSC_ECIO_HWPLL = 12;
  public static final long OSCM_FOSC_ECIO_SWPLL = 13;
  public static final long OSCM_FOSC_HS_SWPLL = 14;
  public static final long OSCM_FOSC_RCIO_ = 15;
  public static final long OSCA_OSC_SWITCH_DISABLED = 0x0020;
  /// The various OSCCON Register SFR Field Settings ///////////////////////
	// The following are to look at SCS0 and SCS1
	public static final long OSCM_OSC_SCS0_MASK = 0x01;
	public static final long OSCM_OSC_SCS1_MASK = 0x02;
	// The following are to look at the entire SCS field
	public static final long OSCM_OSC_SCS_PRIMARY = 0;
	public static final long OSCM_OSC_SCS_SECONDARY_TIMER1 = 1;
	public static final long OSCM_OSC_SCS_PLL_OUTPUT = 2;
	// The following are to look at PLLEN
	public static final long OSCM_OSC_PLLEN_MASK = 0x04;
	public static final long OSCM_OSC_PLLEN = 0x04;
	// The following are to look at LOCK
	public static final long OSCM_OSC_LOCK_MASK = 0x08;
	public static final long OSCM_OSC_LOCK_STABLE = 0x08;
	/// The SimulatorDataStore Object and its PeriphDesc //////////////////////////////////

	protected SimulatorDataStore cDataStore; ///< Gives access to the peripheral framework.
	protected SimulatorDataStore.PeriphDesc cPeriphDesc; ///< The peripheral description that the simulator collected about this peripheral.
	protected OSCUtilities cOSCUtilities;

	/// SFR related Object members ////////////////////////////////////////////////////

	/// The OSCCON instance information

	protected SFR cSfrOSCCON; ///< The SFR Object for the OSCCON Register

	protected long cBitNumSCS; ///< The Bit Number for the SCS field
	protected long cBitMaskSCS; ///< The Bit Mask for the SCS field
	protected long cBitNumPLLEN; ///< The Bit Number for the PLLEN field
	protected long cBitMaskPLLEN; ///< The Bit Mask for the PLLEN field
	protected long cBitNumLOCK; ///< The Bit Number for the LOCK field
	protected long cBitMaskLOCK; ///< The Bit Mask for the LOCK field

	/// The observer to detect changes to OSCCON
	protected OSCCONObserver cOSCCONObserver;

	/// The flag to prevent OSCCONObserver's 'update' method from being re-entered.
	protected boolean cCanAccessOSCCON;

	/// The Timer 1 SCS is sensitive to OSCCON writes.  As they happen internally
	/// we use the following to prevent cycles.
	protected boolean cInternalOSCCONWrite;

	/// The T1CON instance information

	protected SFR cSfrTimer1Con; ///< The SFR Object for the T1CON Register

	protected long cBitNumT1On; ///< The Bit Number for the T1OSCEN field
	protected long cBitMaskT1On; ///< The Bit Mask for the T1OSCEN field

	/// The observer to detect changes to Timer1
	protected Timer1Observer cTimer1Observer;

	/// The flag to prevent Timer1 'update' method from being re-entered.
	protected boolean cCanAccessTimer1;

	/// The instance information of the Config
	protected Config cCfgCONFIG_FOSC; ///< The Config CONFIG_FOSC Object

	/// The observer to detect changes in CONFIG_FOSC
	protected CONFIG_FOSCObserver cCONFIG_FOSCObserver;

	/// The flag to prevent 'update' method from being re-entered.
	protected boolean cCanAccessCONFIG_FOSC;

	/// The instance information of the Config
	protected Config cCfgCONFIG_OSCSEN; ///< The Config CONFIG_OSCSEN Object

	/// The observer to detect changes in CONFIG_OSCSEN
	protected CONFIG_OSCSENObserver cCONFIG_OSCSENObserver;

	/// The flag to prevent 'update' method from being re-entered.
	protected boolean cCanAccessCONFIG_OSCSEN;

	/// Specific Pin Object Members
	protected Pin cPinCLKIN_OSC1; ///< The Pin Object
	protected String cPinCLKINName; ///< The name with which the Pin is acquired
	protected boolean cPinCLKINAcquired; ///< The acquired status of the Pin Object
	protected Pin cPinCLKOUT_OSC2; ///< The Pin Object
	protected String cPinCLKOUTName; ///< The name with which the Pin is acquired
	protected boolean cPinCLKOUTAcquired; ///< The acquired status of the Pin Object

	/// Other configuration values
	protected int cCfgOscillatorSelect; ///< The current CONFIG_FOSC value
	protected boolean cCfgOSCSEN;
	protected boolean cSystemClockSelect_Bit0;
	protected boolean cSystemClockSelect_Bit1;
	protected boolean cPLLEnabled;
	protected boolean cClkOutEnabled;
	protected boolean cClkInEnabled;
	protected boolean cTimer1OSCEnabled;

	protected String cDetailSelect; // The detail select string supplied to configure

	public OSC18_Scheme_M(String name) {
		super(name);
	}

	/**@name SimulatorExport Interface Implementation
	 *
	 * @{
	 */

	@Override
	public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc) {
		super.init(dataStore, periphDesc);
		// Store away the important pieces of information.
		cDataStore = dataStore;
		cPeriphDesc = periphDesc;
	}

	@Override
	public void configure(String detail) {
		// configure must run after init: OSCUtilities and the pin lookups rely on cDataStore and
		// cPeriphDesc that init stores.
		cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);
		cDetailSelect = detail.substring(0);;

		/// Instantiate and attach the OSCCON Observers
		cOSCCONObserver = new OSCCONObserver();
		cCanAccessOSCCON = true;
		cInternalOSCCONWrite = false;

		cSfrOSCCON = getSFR("OSCCON"); // An interface to the OSCCON instance.
		cSfrOSCCON.addObserver(cOSCCONObserver);

		ArrayList<String> fieldList = new ArrayList<>();
		// The field may be named SCS or SCS0 depending on the device description, so both keys are
		// tried to find the bit number.
		fieldList.add("SCS");
		fieldList.add("SCS0");
		cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldList);
		// The mask is fixed at two bits because SCS0 and SCS1 are decoded together from this one
		// shift.
		cBitMaskSCS = 0x3;

		fieldList.clear();
		fieldList.add("PLLEN");
		cBitNumPLLEN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldList);
		cBitMaskPLLEN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldList, true, 0x1);

		fieldList.clear();
		fieldList.add("LOCK");
		cBitNumLOCK = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldList);
		cBitMaskLOCK = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldList, true, 0x1);

		// Instantiate and attach the Timer1 Observers
		cTimer1Observer = new Timer1Observer();
		cCanAccessTimer1 = true;

		cSfrTimer1Con = getSFR("T1CON"); // An interface to the T1CON instance.
		cSfrTimer1Con.addObserver(cTimer1Observer);

		fieldList.clear();
		fieldList.add("T1OSCEN");
		cBitNumT1On = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T1CON", fieldList);
		cBitMaskT1On = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("T1CON", fieldList, true, 0x1);

		/// Instantiate and attach the CONFIG_FOSC Observer

		cCONFIG_FOSCObserver = new CONFIG_FOSCObserver();
		cCanAccessCONFIG_FOSC = true;

		cCfgCONFIG_FOSC = getConfig("CONFIG_FOSC");
		cCfgCONFIG_FOSC.addObserver(cCONFIG_FOSCObserver);

		/// Instantiate and attach the CONFIG_OSCSEN Observer

		cCONFIG_OSCSENObserver = new CONFIG_OSCSENObserver();
		cCanAccessCONFIG_OSCSEN = true;

		cCfgCONFIG_OSCSEN = getConfig("CONFIG_OSCSEN");
		cCfgCONFIG_OSCSEN.addObserver(cCONFIG_OSCSENObserver);

		/// Instantiate the specific Pin Objects
		cPinCLKIN_OSC1 = getPin("CLKIN");
		cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
		cPinCLKINAcquired = false;
		cPinCLKOUT_OSC2 = getPin("CLKOUT");
		cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
		cPinCLKOUTAcquired = false;

		// Until the config observers report, the oscillator starts as RCIO (15) with OSCSEN on, so
		// OSC2 is treated as a port pin.
		cCfgOscillatorSelect = (int) OSCM_FOSC_RCIO_; // Defaults used until the
		cCfgOSCSEN = true;                // config values are reported
		cSystemClockSelect_Bit0 = false;
		cSystemClockSelect_Bit1 = false;
		cPLLEnabled = false;
		cClkOutEnabled = false;
		cTimer1OSCEnabled = false;
	}
	/** @}
	 *
	 */

	/// Implementation

	public void releaseAll() {
		if (cSfrOSCCON != null) {
			cSfrOSCCON.removeObserver(cOSCCONObserver);
		}
		if (cCfgCONFIG_FOSC != null) {
			cCfgCONFIG_FOSC.removeObserver(cCONFIG_FOSCObserver);
		}
		if (cCfgCONFIG_OSCSEN != null) {
			cCfgCONFIG_OSCSEN.removeObserver(cCONFIG_OSCSENObserver);
		}
		if (cSfrTimer1Con != null) {
			cSfrTimer1Con.removeObserver(cTimer1Observer);
		}

		// Then make sure the specific Pin is released.
		if (cPinCLKOUTAcquired && cPinCLKOUT_OSC2 != null) {
			cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
		}
		if (cPinCLKINAcquired && cPinCLKIN_OSC1 != null) {
			cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
		}
	}

	/**@name CONFIGObserver Interface Implementation
	 *
	 * @{
	 */

	protected class CONFIG_FOSCObserver
			implements Config.ConfigObserver {

		//
		// Description:
		//     Handle the changing configuration
		// Inputs:
		//     aEvent: The event that occurred
		// Outputs:
		//     none
		// =============================================================================

		@Override
		public void update(ConfigEvent aEvent) {
			// A potential infinite recursion loop is avoided because
			// this method is guarded against re-entry.
			if (cCanAccessCONFIG_FOSC) {
				try {
					cCanAccessCONFIG_FOSC = false;
					long v;
					switch (aEvent) {
						case CONFIG_CHANGED:
							v = cCfgCONFIG_FOSC.get();
							updateOscillator(1, v); // 1 is the code for the Config "CONFIG_FOSC"
							break;
					}
				} finally {
					// Re-enable the events.
					cCanAccessCONFIG_FOSC = true;
				}
			}
		}
	}

	protected class CONFIG_OSCSENObserver
			implements Config.ConfigObserver {

		//
		// Description:
		//     Handle the changing configuration
		// Inputs:
		//     aEvent: The event that occurred
		// Outputs:
		//     none
		// =============================================================================

		@Override
		public void update(ConfigEvent aEvent) {
			// A potential infinite recursion loop is avoided because
			// this method is guarded against re-entry.
			if (cCanAccessCONFIG_OSCSEN) {
				try {
					cCanAccessCONFIG_OSCSEN = false;
					long v;
					switch (aEvent) {
						case CONFIG_CHANGED:
							v = cCfgCONFIG_OSCSEN.get();
							updateOscillator(22, v); // 22 is the code for the Config CONFIG_OSCSEN
							break;
					}
				} finally {
					// Re-enable the events.
					cCanAccessCONFIG_OSCSEN = true;
				}
			}
		}
	}

	/** @}
	 *
	 */

	/**@name SFRObserver Interface Implementation
	 *
	 * @{
	 */

	protected class OSCCONObserver
			implements SFR.SFRObserver {

		//
		// Description:
		//     Handle the changing sfr changes
		// Inputs:
		//     aSFR: The SFR that has changed.
		//     aEvent: The observer type that generated the change.
		//     aSampleSource: The source of the last sample of the SFR value.
		// Outputs:
		//     none
		// =============================================================================

		@Override
		public void update(SFR aSFR, SFR.SFRObserver.SFREvent aEvent, SFR.SFRObserver.SFREventSource aSampleSource) {
			// A potential infinite recursion loop is avoided because
			// this method is guarded against re-entry.
			if (cCanAccessOSCCON) {
				// Changes caused by updateOscillator's own OSCCON writes are dropped here; only
				// external writes are decoded.
				if (!cInternalOSCCONWrite) {
					try {
						cCanAccessOSCCON = false;

						switch (aEvent) {
							case SFR_CHANGED:
								// OSCCON is read again here rather than taken from aSFR, so the
								// value decoded is the register's current contents.
								updateOscillator(0, cSfrOSCCON.read()); // 0 is the code for OSCCON
								break;
						}
					} finally {
						// Re-enable the events.
						cCanAccessOSCCON = true;
					}
				}
			}
		}
	}

	/** @}
	 *
	 */


	protected class Timer1Observer
			implements SFR.SFRObserver {

		@Override
		public void update(SFR aSFR, SFR.SFRObserver.SFREvent aEvent, SFR.SFRObserver.SFREventSource aSampleSource) {
			// A potential infinite recursion loop is avoided because
			// this method is guarded against re-entry.
			if (cCanAccessTimer1) {
				try {
					cCanAccessTimer1 = false;

					switch (aEvent) {
						case SFR_CHANGED:
							// Writes to T1CON can change whether SCS0 is allowed to stay set, so
							// the whole oscillator state is re-evaluated.
							updateOscillator(14, cSfrTimer1Con.read()); // 14 is the code for T1CON
							break;
					}
				} finally {
					// Re-enable the events.
					cCanAccessTimer1 = true;
				}
			}
		}
	}

	/**
	 * Central state machine called by every observer. name picks which source changed: 0 OSCCON, 1
	 * CONFIG_FOSC, 14 T1CON, 22 CONFIG_OSCSEN; any other code skips the decode but still
	 * re-applies all the rules below. The rules run in a fixed order: SCS0, then PLLEN, then LOCK,
	 * then SCS1, then pin ownership, because each step reads the flags left by the one before.
	 */
	protected void updateOscillator(int name, long value) {
		int v;
		long field;
		boolean flag;
		long mask;
		long oscconReg;

		switch (name) {
			case 0:
				// Example: with SCS at bit 0 and OSCCON = 0x06, v = 2, so SCS1 is set and SCS0 is
				// clear.
				v = (int) ((value >> (int) cBitNumSCS) & cBitMaskSCS);
				cSystemClockSelect_Bit0 = (v & OSCM_OSC_SCS0_MASK) != 0;
				cSystemClockSelect_Bit1 = (v & OSCM_OSC_SCS1_MASK) != 0;

				v = (int) ((value >> (int) cBitNumPLLEN) & cBitMaskPLLEN);
				cPLLEnabled = (v == 1);
				break;
			case 1:
				cCfgOscillatorSelect = (int) value;
				break;
			case 14:
				field = (value >> (int) cBitNumT1On) & cBitMaskT1On;
				cTimer1OSCEnabled = (field == 1);
				break;
			case 22:
				// Only the exact value 1 enables OSCSEN; any other config value disables it.
				cCfgOSCSEN = (value == 1);
				break;
		}

		// First check the oscilator switch fuse
		if (cSystemClockSelect_Bit0 &&
				(!cTimer1OSCEnabled || cCfgOSCSEN)) {
			// Clear SCS0, because SCS1 does not need to be set, it is already set if it
			// can be set.
			cSystemClockSelect_Bit0 = false;

			// Internal writes raise cInternalOSCCONWrite so OSCCONObserver ignores the change
			// events they fire; each write must clear it again or later user writes to OSCCON
			// would be ignored too.
			cInternalOSCCONWrite = true;
			oscconReg = cSfrOSCCON.read();
			oscconReg &= (~OSCM_OSC_SCS0_MASK);
			cSfrOSCCON.write(oscconReg);
			cInternalOSCCONWrite = false;
		}

		// Now see if we need to either clear or set the PLLEN flag based on
		//     the config bits and the SCS value.
		flag = false;
		// At most one of flag and set ends up true. flag clears PLLEN, set forces it on, and
		// neither leaves PLLEN as the program wrote it.
		boolean set = false;
		// With SCS0 still set the PLL is always cleared, whatever FOSC selects.
		if (cSystemClockSelect_Bit0) {
			flag = true;
		} else if ((cCfgOscillatorSelect == OSCM_FOSC_ECIO_HWPLL)
				|| (cCfgOscillatorSelect == OSCM_FOSC_HS_HWPLL)) {
			// FOSC 0xC (ECIO_HWPLL) and 0x6 (HS_HWPLL) force PLLEN on regardless of what was
			// written to OSCCON.
			set = true;
		} else if ((cCfgOscillatorSelect == OSCM_FOSC_ECIO_SWPLL)
				|| (cCfgOscillatorSelect == OSCM_FOSC_HS_SWPLL)) {
			// Software PLL modes: PLLEN is left as written
		} else {
			// All other FOSC values, including the reserved codes, keep PLLEN cleared.
			flag = true;
		}

		// Clear this flag if it was decided to do so above
		if (flag) {
			cInternalOSCCONWrite = true;
			oscconReg = cSfrOSCCON.read();
			mask = 0x1 << (int) cBitNumPLLEN;
			oscconReg &= (~mask);
			cSfrOSCCON.write(oscconReg);
			cInternalOSCCONWrite = false;
			cPLLEnabled = false;
		}
		// Set this flag is it was decided to do so above
		if (set) {
			cInternalOSCCONWrite = true;
			oscconReg = cSfrOSCCON.read();
			mask = 0x1 << (int) cBitNumPLLEN;
			oscconReg |= mask;
			cSfrOSCCON.write(oscconReg);
			cInternalOSCCONWrite = false;
			cPLLEnabled = true;
		}

		// Now see we can set LOCK
		if (cPLLEnabled) {
			cInternalOSCCONWrite = true;
			oscconReg = cSfrOSCCON.read();
			mask = 0x1 << (int) cBitNumLOCK;
			oscconReg |= mask;
			cSfrOSCCON.write(oscconReg);
			cInternalOSCCONWrite = false;
		} else {
			cInternalOSCCONWrite = true;
			oscconReg = cSfrOSCCON.read();
			mask = 0x1 << (int) cBitNumLOCK;
			oscconReg &= (~mask);
			cSfrOSCCON.write(oscconReg);
			cInternalOSCCONWrite = false;
		}

		// Next determine if we need to clear SCS1 becuase of a PLL disable
		if (!cPLLEnabled) {
			cSystemClockSelect_Bit1 = false;

			cInternalOSCCONWrite = true;
			oscconReg = cSfrOSCCON.read();
			oscconReg &= (~OSCM_OSC_SCS1_MASK);
			cSfrOSCCON.write(oscconReg);
			cInternalOSCCONWrite = false;
		}

		// Now it is time to update the OSC IO properly (i.e. set it to a proper value)
		updatePinOwnership();
	}

	/**
	 * Pins are acquired or released only when the wanted state differs from the tracked flag, so
	 * repeated updates never acquire the same pin twice or release a pin that is not held.
	 */
	protected void updatePinOwnership() {
		cClkOutEnabled = getOSC2IOState();
		cClkInEnabled = getOSC1IOState();

		if (cClkOutEnabled) {
			if (!cPinCLKOUTAcquired) {
				// The oscillator takes the pin
				cPinCLKOUTAcquired = true;
				cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
				cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
			}
		} else {
			if (cPinCLKOUTAcquired) {
				// The oscillator releases the pin
				cPinCLKOUTAcquired = false;
				cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
			}
		}

		if (cClkInEnabled) {
			if (!cPinCLKINAcquired) {
				// The oscillator takes the pin
				cPinCLKINAcquired = true;
				cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
				cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
			}
		} else {
			if (cPinCLKINAcquired) {
				// The oscillator releases the pin
				cPinCLKINAcquired = false;
				cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
			}
		}
	}

	/**
	 * Returns true when the oscillator should own OSC2 as its clock output. The RCIO, ECIO and
	 * both ECIO PLL modes free OSC2 for port use.
	 */
	protected boolean getOSC2IOState() {
		// OSC2 belongs to the oscillator unless SCS0 is set or FOSC selects
		// a mode in which OSC2 is a port pin.
		if (!cSystemClockSelect_Bit0
				&& !(cCfgOscillatorSelect == OSCM_FOSC_RCIO
				|| cCfgOscillatorSelect == OSCM_FOSC_ECIO
				|| cCfgOscillatorSelect == OSCM_FOSC_ECIO_SWPLL
				|| cCfgOscillatorSelect == OSCM_FOSC_ECIO_HWPLL
				|| cCfgOscillatorSelect == OSCM_FOSC_RCIO_)
			) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * OSC1 is owned as the clock input except when SCS0 selects the Timer1 clock.
	 */
	protected boolean getOSC1IOState() {
		if (cSystemClockSelect_Bit0) {
			return false;
		} else return true;
	}
}
