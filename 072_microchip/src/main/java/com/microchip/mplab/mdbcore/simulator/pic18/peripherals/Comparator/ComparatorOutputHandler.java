package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;
import java.util.Observer;
import java.util.regex.Pattern;

/**
 * An ComparatorOutputHandler object is responsible for routing output signals for an instance of an
 * ComparatorPeripheral.  There is one ComparatorOutputHandler per instance of the comparator - 1 per COMPx.
 * This handler routes Comparator output changes to its observers and to the CxOUT pin according to the
 * configured output policy.
 */
public class ComparatorOutputHandler implements ComparatorIntermoduleInterface {
	//Data store for peripheral
	protected SimulatorDataStore cDataStore;
	protected SimulatorDataStore.PeriphDesc cPeriphDesc;
	protected PeripheralDefault cPeriphDefault;
	//Handler's comparator component configuration
	ComparatorConfiguration cCompConfig;
	//SFR helper
	protected COMPCONObserver cCOMPxCONObserver;
	protected boolean cCanAccessCOMPCON;
	protected SFR cSfrCMCON;
	protected boolean cUseMode;
	protected COMPCON1Observer cCOMPxCON1Observer;
	protected boolean cCanAccessCOMPCON1;
	protected boolean cUseCon1;
	protected SFR cSfrCMCON1;
	protected COMPCON2Observer cCOMPxCON2Observer;
	protected boolean cCanAccessCOMPCON2;
	protected boolean cUseCon2;
	protected SFR cSfrCMCON2;
	//Pin Routing helper
	protected Pin cPinCxOUT;
	protected boolean cPinOwned;
	protected long cBitNumCxOE;
	protected long cBitMaskCxOE;
	protected long cBitNumCxSYNC;
	protected long cBitMaskCxSYNC;
	protected long cBitNumCxOE2;
	protected long cBitMaskCxOE2;
	protected long cBitNumCMode;
	protected long cBitMaskCMode;
	protected ComparatorUpdateEvent cCompUpdateEvent;
	//Signal Routing helpers
	protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
	protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;
	/// List of Observers of the synchronized Comparator output signal.
	protected ArrayList<Observer> cSyncoutObserverList;
	protected boolean cSyncoutNotify;
	protected boolean cSRLatch;
	/// Indicates if the output signal of the Comparator is synchronized with Timer1.
	protected boolean cSYNCCxOUTSet;
	protected boolean cCOUTEnabled;
	protected boolean cCOUT2Enabled;
	protected Pin.PinState cCurrentCOUTState;
	protected String cPinCxOUTName;
	//the Timer1 Peripheral (may not be used)
	protected Peripheral cTimer1Peripheral;
	/// Observer of the Timer1 module used to synchronize the Comparator output.
	protected Timer1EventObserver cTimer1EventObserver;
	
	/**
	 * Names are matched as full regular expressions against peripheral names, so TMR1 matches only
	 * a peripheral named exactly TMR1.
	 */
	public enum PeripheralConnect {
		TIMER1("TMR1");
		
		private String periphExpression;
		private Pattern pattern;
		PeripheralConnect(String periphExpression) {
			this.periphExpression = periphExpression;
			pattern = Pattern.compile(periphExpression);
		}
		public String periphName() {
			return this.periphExpression;
		}
		boolean matches(String periphName) {
			return pattern.matcher(periphName).matches();
		}
	}
	
	/** Constructor for ComparatorOutputHandler objects. An ComparatorOutputHandler is responsible for routing output
	 * signals for an instance of an ComparatorPeripheral.  There is one ComparatorOutputHandler
	 * per instance of the comparator - 1 per COMPx.
	 */
	public ComparatorOutputHandler(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc, PeripheralDefault pDef) {		
		cDataStore = dStore;
		cPeriphDesc = pDesc;
		cPeriphDefault = pDef;		
        cCOMPxCONObserver = null;
        cCOMPxCON1Observer = null;
        cSYNCCxOUTSet = false;
        cCOUTEnabled = false;
        cCOUT2Enabled = false;
        this.cSfrCMCON = null;
        this.cSfrCMCON1 = null;
        this.cCanAccessCOMPCON = true;
        this.cCanAccessCOMPCON1 = true;
        this.cUseCon1 = false;
        this.cPinCxOUT = null;
        this.cPinOwned = false;
        this.cSyncoutObserverList = new ArrayList<Observer>();
        this.cSyncoutNotify = false;
        this.cSRLatch = false;
        this.cCurrentCOUTState = Pin.PinState.LOW;
		// The default mode field is the low three bits of COMPXCON, starting at bit 0.
		this.cBitNumCMode = 0x00;
		this.cBitMaskCMode = 0x07;
	}
	
	/** The Timer1EventObserver class implements the Peripheral.PeripheralObserver interface for notification of
	 * Timer1 PERIPH_EVENT events.
	 */
	protected class Timer1EventObserver implements Peripheral.PeripheralObserver {
		private boolean cCanAccessTimerClockEdge = true;
		public Timer1EventObserver() {}
		public void notify(Peripheral generator, PeripheralEvent event, Object eventObject) {
			// The flag is never cleared here, so Timer1 edges are never suppressed by it.
			if (cCanAccessTimerClockEdge) {
				try {
					if (event == PeripheralEvent.PERIPH_EVENT) {
						// Timer1 clock edge
						cCompUpdateEvent.cEventType = 8;
						updateComparatorComponent(cCompUpdateEvent, false);
					}
				}
				finally {
					cCanAccessTimerClockEdge = true;
				}
			}
			return;
		}
		
	}
	
	/** The COMPCONObserver class implements the SFR.SFRObserver interface for notification of
	 * SFR SFR_CHANGED events.
	 */
	protected class COMPCONObserver implements SFR.SFRObserver {
		public void update(SFR generator, SFREvent event, SFREventSource source) {
			if (cCanAccessCOMPCON) {
				try {
					// The flag is cleared during handling so that a write to COMPXCON made while
					// it is being handled does not re-enter this observer; the finally block sets
					// it again even if the update throws.
					cCanAccessCOMPCON = false;
					switch (event) {
					case SFR_CHANGED:
						updateComparatorComponent(new ComparatorUpdateEvent(cCompConfig.cCompNumber, 0, cSfrCMCON.read()), false);
						break;
					default:
						break;
					}
				}
				finally {
					cCanAccessCOMPCON = true;
				}
			}
			return;
		}
		
	}

	/** The COMPCON1Observer class implements the SFR.SFRObserver interface for notification of
	 * SFR SFR_CHANGED events.
	 */
	protected class COMPCON1Observer implements SFR.SFRObserver {
		public void update(SFR generator, SFREvent event, SFREventSource source) {
			if (cCanAccessCOMPCON1) {
				try {
					cCanAccessCOMPCON1 = false;
					switch (event) {
					case SFR_CHANGED:
						updateComparatorComponent(new ComparatorUpdateEvent(cCompConfig.cCompNumber, 1, cSfrCMCON1.read()), false);
						break;
					default:
						break;
					}
				}
				finally {
					cCanAccessCOMPCON1 = true;
				}
			}
			return;
		}
		
	}

	/** The COMPCON2Observer class implements the SFR.SFRObserver interface for notification of
	 * SFR SFR_CHANGED events.
	 */
	protected class COMPCON2Observer implements SFR.SFRObserver {
		public void update(SFR generator, SFREvent event, SFREventSource source) {
			if (cCanAccessCOMPCON2) {
				try {
					cCanAccessCOMPCON2 = false;
					switch (event) {
					case SFR_CHANGED:
						updateComparatorComponent(new ComparatorUpdateEvent(cCompConfig.cCompNumber, 11, cSfrCMCON2.read()), false);
						break;
					default:
						break;
					}
				}
				finally {
					cCanAccessCOMPCON2 = true;
				}
			}
			return;
		}
		
	}

	@Override
	public void initializeComparatorComponent(ComparatorConfiguration compConfig, ArrayList<ComparatorIntermoduleInterface> feedFrom,
			ArrayList<ComparatorIntermoduleInterface> feedTo, boolean internalUpdate) {
		boolean CAsyncPolicy=false;
		cCompConfig = compConfig;
		//ignore the configuration for no output as there is no registration for this handler to receive events
		if (cCompConfig.cCompOutput == 5) {
			return;
		}
		cFeedFrom = feedFrom;
		cFeedTo = feedTo;
		String CXOE = null;
		String CXOE2 = null;
		String CXSYNC = null;
		cBitNumCxOE = 0x00;
		cBitMaskCxOE = 0x00;
		cBitNumCxSYNC = 0x00;
		cBitMaskCxSYNC = 0x00;
        cBitNumCxOE2 = 0x00;
        cBitMaskCxOE2 = 0x00;
		cPinCxOUT = null;
		cUseCon1 = false;
		cUseCon2 = false;
		cUseMode = false;
        cSyncoutNotify = false;
        cSRLatch = false;
		// Outputs 0 and 2 take the sync bit from COMPXCON1, output 1 uses only the OE bit, outputs
		// 3 and 4 use the mode field, and output 2 on comparator 1 also watches C2OE in COMPXCON2.
		switch (cCompConfig.cCompOutput) {
		case 0:
			CXOE = "C" + String.valueOf(cCompConfig.cCompNumber) + "OE";
			CXSYNC = "C" + String.valueOf(cCompConfig.cCompNumber) + "SYNC";
	        cSyncoutNotify = true;
			cUseCon1 = true;
			break;
		case 1:
			CXOE = "C" + String.valueOf(cCompConfig.cCompNumber) + "OE";
			break;
		case 2:
			CXOE = "C" + String.valueOf(cCompConfig.cCompNumber) + "OE";
			CXSYNC = "C" + String.valueOf(cCompConfig.cCompNumber) + "SYNC";
	        cSyncoutNotify = true;
			cUseCon1 = true;
			if (cCompConfig.cCompNumber == 0x01) {
				CXOE2 = "C2OE";
				cUseCon2 = true;
			}
			break;
		case 3:
		case 4:
	        cUseMode = true;
	        break;
		default:
			break;
		}
		if (cSRLatch == false) {
			//get the pin object for this instance - may be null
			String pinKey="CXOUT";
			this.cPinCxOUT = cCompConfig.getPinFromKey(pinKey);
			this.cPinCxOUTName = cCompConfig.getPinNameFromKeyValue(pinKey);
		}
		if (CXOE != null) {
			// The field is first looked up by its numbered name (for example C1OE) and, if that
			// lookup throws, once more by the generic name COE; if both fail the mask stays 0 and
			// the output is never enabled.
			int f = 0;
			while (f < 2) {
				try {
					cBitNumCxOE = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXOE);
					cBitMaskCxOE = cCompConfig.getFieldBitMaskFromKeys("COMPXCON", CXOE);
					f = 5;
				} catch (Exception e) {
					if (f == 0) {
						f = 1;
						// try default name
						CXOE = "COE";
					} else {
						f = 5;
					}
				}
			}
			this.cSfrCMCON = cCompConfig.getSFRFromKey("COMPXCON");
			cCOMPxCONObserver = new COMPCONObserver();
			cSfrCMCON.addObserver(cCOMPxCONObserver);
			cCanAccessCOMPCON = true;
		} else {
			cBitNumCxOE = 0x00;
			// With no OE field, the mask is set to the low three bits so the mode field can be
			// decoded from COMPXCON.
			cBitMaskCxOE = 0x07;
			this.cSfrCMCON = cCompConfig.getSFRFromKey("COMPXCON");
			cCOMPxCONObserver = new COMPCONObserver();
			cSfrCMCON.addObserver(cCOMPxCONObserver);
			cCanAccessCOMPCON = true;
		}
		if (CXOE2 != null) {
			cBitNumCxOE2 = cCompConfig.getFieldBitNumberFromKeys("COMPXCON2", CXOE2);
			cBitMaskCxOE2 = cCompConfig.getFieldBitMaskFromKeys("COMPXCON2", CXOE2);
			this.cSfrCMCON2 = cCompConfig.getSFRFromKey("COMPXCON2");
			cCOMPxCON2Observer = new COMPCON2Observer();
			cSfrCMCON2.addObserver(cCOMPxCON2Observer);
			cCanAccessCOMPCON2 = true;
		}
		//register for the synchronization
		if (CXSYNC != null) {
			if (cUseCon1) {
				cBitNumCxSYNC = cCompConfig.getFieldBitNumberFromKeys("COMPXCON1", CXSYNC);
				cBitMaskCxSYNC = cCompConfig.getFieldBitMaskFromKeys("COMPXCON1", CXSYNC);
				this.cSfrCMCON1 = cCompConfig.getSFRFromKey("COMPXCON1");
				cCOMPxCON1Observer = new COMPCON1Observer();
				cSfrCMCON1.addObserver(cCOMPxCON1Observer);
				cCanAccessCOMPCON1 = true;
			} else {
				cBitNumCxSYNC = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXSYNC);
				cBitMaskCxSYNC = cCompConfig.getFieldBitMaskFromKeys("COMPXCON", CXSYNC);
				if (this.cSfrCMCON == null) {
					this.cSfrCMCON = cCompConfig.getSFRFromKey("COMPXCON");
					cCOMPxCONObserver = new COMPCONObserver();
					cSfrCMCON.addObserver(cCOMPxCONObserver);
					cCanAccessCOMPCON = true;
				}
			}
			cTimer1Peripheral = null;
			cTimer1EventObserver = null;
			Processor processor =  cCompConfig.cDataStore.getProcessor();
			PeripheralSet perSet = processor.getPeripheralSet();
			// Only the first peripheral whose name is exactly TMR1 is used; Timer1 is only looked
			// up, and the observer is attached later when sync is turned on.
			for (int i = 0; i < perSet.getNumPeripherals(); i++) {
				if (PeripheralConnect.TIMER1.matches(perSet.getPeripheral(i).getName())) {
					cTimer1Peripheral = perSet.getPeripheral(i);
					break;
				}
			}
		}
		// One reusable event object serves all Timer1 edges, and it must exist before the first
		// Timer1 notification reaches the observer.
		cCompUpdateEvent = new ComparatorUpdateEvent(cCompConfig.cCompNumber);
	}

	@Override
	public void removeComparatorComponent(ComparatorConfiguration compConfig) {
	}

	@Override
	public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent, boolean internalUpdate) {
		// Drop any updates while the gate reference is in state 1
		if (this.cCompConfig.getGateReference().getState() == 1) {
			return;
		}
		// Start from the current sync state so that event types that do not carry the sync bit
		// leave it unchanged.
		boolean coutSync = cSYNCCxOUTSet;
		boolean mTimer1Edge = false;
		boolean mEnabled = false;
		switch (compUpdateEvent.cEventType) {
		case 0:
			//Determine if the comparator natural output is enabled to the pin
			if (cUseMode) {
				cCOUTEnabled = false;
				// In mode layouts (outputs 3 and 4) the low three bits of COMPXCON select the
				// mode; for example a mode of 0x05 drives the pin for comparators 1 and 2, but
				// 0x01 drives it only for comparator 1.
				long mode = compUpdateEvent.cSfrValue & cBitMaskCMode;
				if (this.cCompConfig.cCompNumber == 1) {
					if ((mode == 0x01) || (mode == 0x03) || (mode == 0x05)) {
						cCOUTEnabled = true;
					}
				}
				if (this.cCompConfig.cCompNumber == 2) {
					if ((mode == 0x03) || (mode == 0x05)) {
						cCOUTEnabled = true;
					}
				}
			} else {
				// For example, with the OE mask 0x40 and bit number 6, a value of 0xC0 gives (0xC0
				// & 0x40) >>> 6 = 1, so the output is enabled.
				cCOUTEnabled = (((compUpdateEvent.cSfrValue & cBitMaskCxOE) >>> cBitNumCxOE) != 0x00);
			}
			// When sync lives in COMPXCON1, a COMPXCON write must not change it, so the sync bit
			// is read here only in the single-register layout.
			if (!cUseCon1 && cBitMaskCxSYNC != 0x00) {
				coutSync = (((compUpdateEvent.cSfrValue & cBitMaskCxSYNC) >>> cBitNumCxSYNC) != 0x00);
			}
			break;
		case 1:
			if (cUseCon1 && cBitMaskCxSYNC != 0x00) {
				coutSync = (((compUpdateEvent.cSfrValue & cBitMaskCxSYNC) >>> cBitNumCxSYNC) != 0x00);
			}
			break;
		case 11:
			//Determine if the second output enable overrides the pin
			if (cUseCon2) {
				cCOUT2Enabled = (((compUpdateEvent.cSfrValue & cBitMaskCxOE2) >>> cBitNumCxOE2) != 0x00);
			}
			break;
		case 8:
			mTimer1Edge = true;
			break;
		case 10:
			// Event type 10 carries the new comparator output level; it is stored and driven by
			// the pin step below when allowed.
			cCurrentCOUTState = compUpdateEvent.cPinValue;
			break;
		default:
			break;
		}
		// The pin is driven only when the primary output enable is set and the second output
		// enable is clear; a set second enable always takes the pin away.
		mEnabled = (cCOUTEnabled && !cCOUT2Enabled) ? true: false;
		// manage the register(s) for synchronization
		if (coutSync != cSYNCCxOUTSet) {
			cSYNCCxOUTSet = coutSync;
			//Manage if this Comparator will observe the Timer1 clock edge
			if (cSYNCCxOUTSet) {
				//If so, then add the Timer1 clock observer if not already registered and T1 is available
				if (cTimer1EventObserver == null && cTimer1Peripheral != null) {
					cTimer1EventObserver = new Timer1EventObserver();
					cTimer1Peripheral.addObserver(cTimer1EventObserver);
				}
			} else {
				//If not, then remove the Timer1 clock observer if registered and T1 is available
				if (cTimer1EventObserver != null && cTimer1Peripheral != null) {
					cTimer1Peripheral.removeObserver(cTimer1EventObserver);
					cTimer1EventObserver = null;
				}
			}
		}
		// update the appropriate claimant pin
		if ((cSYNCCxOUTSet && mTimer1Edge) || (!cSYNCCxOUTSet)) {
			// Comparator 1 announces its output with event type 10 and the others with event type
			// 6; observers are notified before the pin is set.
			int event = 6;
			if (this.cCompConfig.cCompNumber == 1) {
				event = 10;				
			}
			cPeriphDefault.notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, new ComparatorUpdateEvent(this.cCompConfig.cCompNumber, event, cCurrentCOUTState));
			if (cSRLatch == false) {
				//update its pin
				if (mEnabled && cPinCxOUT != null) {
					// Ownership is taken once and tracked in cPinOwned so that acquire and release
					// stay paired across many updates.
					if (!cPinOwned) {
						cPinCxOUT.acquireOwnership(cPinCxOUTName);
						cPinOwned = true;
					}
					cPinCxOUT.set(cCurrentCOUTState);
				} else {
					if (cPinOwned) {
						cPinCxOUT.releaseOwnership(cPinCxOUTName);
						cPinOwned = false;
					}
				}
			}
		}
	}
}
