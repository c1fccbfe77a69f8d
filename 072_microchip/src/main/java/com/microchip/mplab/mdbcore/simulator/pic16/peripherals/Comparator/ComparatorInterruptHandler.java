package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

public class ComparatorInterruptHandler implements ComparatorIntermoduleInterface {

	// Reference to the SimulatorDataStore
	protected SimulatorDataStore cDataStore = null;
	protected SimulatorDataStore.PeriphDesc cPeriphDesc = null;
	protected PeripheralDefault cPeriphDefault = null;
	
	// Reference to the ComparatorConfiguration
	ComparatorConfiguration cCompConfig = null;
	
	// Flag to keep from unending recursive calls to the Observer
	protected COMPCON1Observer cCOMPxCON1Observer = null;
	protected boolean cCanAccessCOMPCON1;
	protected SFR cSfrCMCON1 = null;
	
	// Edge interrupt enable flags
	protected long cBitNumCxPosEdge;
	protected long cBitMaskCxPosEdge;
	protected long cBitNumCxNegEdge;
	protected long cBitMaskCxNegEdge;

	// Wake up flags
	protected long cBitNumCxWU;
	protected long cBitMaskCxWU;
	
	// Reference to the IF interrupt register
	// Bit position within that register for this device
	protected SFR cSfrPIR = null;
	protected long cBitNumCxIF;
	protected long cBitMaskCxIF;

	// Use wake-up flag
	protected boolean cUseCxWU;
	protected boolean cCxWUEnabled;
	
	// Update event for this comparator
	protected ComparatorUpdateEvent cCompUpdateEvent;
	
	// Connected comparator modules
	protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
	protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;
	
	// See if we even have to look for edge events
	// Leave out some code for devices that don't use this feature in the cmcon register
	protected boolean cLookAtEdge;

	// Values of edge enable and IF interrupt flags
	protected boolean cPosEdge;
	protected boolean cNegEdge;
	protected int cCurrentCIFState;
	protected Pin.PinState cCurrentCOUTState;
	
	public ComparatorInterruptHandler(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc, PeripheralDefault pDef) {
		super();
		
		// Initialize member variables
		cDataStore = dStore;
		cPeriphDesc = pDesc;
		cPeriphDefault = pDef;
		
		cCOMPxCON1Observer = null;
		cSfrCMCON1 = null;
		cCanAccessCOMPCON1 = true;
		cSfrPIR = null;
		
		cLookAtEdge = false;
		
		cPosEdge = false;
		cNegEdge = false;
		
		cCurrentCIFState = 0;
		cCurrentCOUTState = Pin.PinState.LOW;

		cUseCxWU = false;
		cCxWUEnabled = false;
	}

	// Observer for updating COMPxCON1 SFR
	protected class COMPCON1Observer implements SFR.SFRObserver {
		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			// Don't access SFR if we're already in it
			if (cCanAccessCOMPCON1) {
				// A write made while handling this change can notify the observer again. The flag
				// stops that nested call, and finally reopens access even if the update throws.
				try {
					// Don't reenter this later
					cCanAccessCOMPCON1 = false;

					// Update interrupt flags
					switch (event) {
						case SFR_CHANGED:
							// Event type 1 carries the raw register value, which
							// updateComparatorComponent decodes into the edge and wake-up enables.
							updateComparatorComponent(new ComparatorUpdateEvent(cCompConfig.cCompNumber, 1, cSfrCMCON1.read()), false);
							break;
						default:
							break;
					}
				} finally {
					// Allow access once more
					cCanAccessCOMPCON1 = true;
				}
			}
		}
	}
	
	// Initialize comparator settings
	@Override
	public void initializeComparatorComponent(ComparatorConfiguration compConfig, ArrayList<ComparatorIntermoduleInterface> feedFrom, ArrayList<ComparatorIntermoduleInterface> feedTo, boolean internalUpdate) {
		String CXPE = null;
		String CXNE = null;
		String CXIF = null;
		
		cCompConfig = compConfig;
		cFeedFrom = feedFrom;
		cFeedTo = feedTo;
		
		// Reset bit positions and masks
		cBitNumCxPosEdge = 0;
		cBitMaskCxPosEdge = 0;
		cBitNumCxNegEdge = 0;
		cBitMaskCxNegEdge = 0;
		cBitNumCxIF = 0;
		cBitMaskCxIF = 0;
		cLookAtEdge = false;
		cBitNumCxWU = 0;
		cBitMaskCxWU = 0;
		
		// Set up special non-shared interrupt flags
		switch (cCompConfig.cCompInterrupt) {
			case 0:
			case 2:
			case 3:
				cBitNumCxPosEdge = cCompConfig.getFieldBitNumberFromKeys("COMPXCON1", "C" + cCompConfig.cCompNumber + "INTP");
				cBitMaskCxPosEdge = cCompConfig.getFieldBitMaskFromKeys("COMPXCON1", "C" + cCompConfig.cCompNumber + "INTP");
				cBitNumCxNegEdge = cCompConfig.getFieldBitNumberFromKeys("COMPXCON1", "C" + cCompConfig.cCompNumber + "INTN");
				cBitMaskCxNegEdge = cCompConfig.getFieldBitMaskFromKeys("COMPXCON1", "C" + cCompConfig.cCompNumber + "INTN");
				cSfrCMCON1 = cCompConfig.getSFRFromKey("COMPXCON1");
				cCOMPxCON1Observer = new COMPCON1Observer();
				cSfrCMCON1.addObserver(cCOMPxCON1Observer);
				cCanAccessCOMPCON1 = true;
				CXIF = "C" + cCompConfig.cCompNumber + "IF";
				cLookAtEdge = true;
				break;
			case 4:
			case 5:
			case 11:
			case 16:
			case 19:
				CXIF = "CMIF";
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 14:
			case 15:
			case 17:
			case 18:
			case 20:
			case 21:
				CXIF = "C" + cCompConfig.cCompNumber + "IF";
				break;
			case 12:
			case 13:
				CXIF = "C" + cCompConfig.cCompNumber + "IF";
				break;
			// Setting no CXIF means the PIR search below starts with no name and relies on the
			// fallback names.
			case 23:
				cSfrCMCON1 = cCompConfig.getSFRFromKey("COMPXCON");
				cCOMPxCON1Observer = new COMPCON1Observer();
				cSfrCMCON1.addObserver(cCOMPxCON1Observer);
				cCanAccessCOMPCON1 = true;
				break;
			default:
				break;
		}

		// Get COMPxIF register, and find flag bit number within that register
		cSfrPIR = cCompConfig.getSFRFromKey("PIR");
		
		// x selects the next name to try; it is set explicitly on each pass
		for (int x = 0; x < 4; ) {
			try {
				cBitNumCxIF = cCompConfig.getFieldBitNumberFromKeys("PIR", CXIF);
				cBitMaskCxIF = cCompConfig.getFieldBitMaskFromKeys("PIR", CXIF);
				
				// If on last try then this must contain the WUE bit for this comparator
				if (x == 3) {
					cUseCxWU = true;
					try {
						cBitNumCxWU = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", "nC" + cCompConfig.cCompNumber + "WU");
						cBitMaskCxWU = cCompConfig.getFieldBitMaskFromKeys("COMPXCON", "nC" + cCompConfig.cCompNumber + "WU");
					} catch (Exception ex) {}
				}
				
				// Exit if found
				x = 5;
				
			} catch (Exception ex) {
				if (x == 0) {
					CXIF = "CMIF";
					x = 1;
				} else if (x == 1 && cCompConfig.cCompInterrupt == 4) {
					CXIF = "C1IF";
					x = 2;
				} else if (x == 1 && cCompConfig.cCompInterrupt == 23) {
					CXIF = "CWIF";
					x = 3;
				} else {
					x = 5;
				}
			}
		}
		
		// Hang on to the updates
		cCompUpdateEvent = new ComparatorUpdateEvent(cCompConfig.cCompNumber);
	}
	
	@Override
	public void removeComparatorComponent(ComparatorConfiguration compConfig) {
		// Do nothing
	}


	// Interrupt is received upon change in state of source comparator
	@Override
	public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent, boolean internalUpdate) {
		// Don't touch it if the gate is closed
		if (cCompConfig.getGateReference().getState() == 1)
			return;
		
		// Switch on event type
		Pin.PinState coutPinState = cCurrentCOUTState;
		switch (compUpdateEvent.cEventType) {
			// A register update only refreshes the cached enables and never raises the flag, even
			// if COUT differs.
			case 1:
				// Set private member variables
				if (cBitMaskCxPosEdge != 0)
					cPosEdge = ((compUpdateEvent.cSfrValue & cBitMaskCxPosEdge) >>> cBitNumCxPosEdge) != 0;
				if (cBitMaskCxNegEdge != 0)
					cNegEdge = ((compUpdateEvent.cSfrValue & cBitMaskCxNegEdge) >>> cBitNumCxNegEdge) != 0;
				if (cUseCxWU && cBitMaskCxWU != 0)
					cCxWUEnabled = ((compUpdateEvent.cSfrValue & cBitMaskCxWU) >>> cBitNumCxWU) == 0;
				
				// Done
				return;
			case 10:
				coutPinState = compUpdateEvent.cPinValue;
				break;
			default:
				break;
		}
		
		// Check for COUT event
		if (coutPinState != cCurrentCOUTState) {
			// Check for wake up enabled
			if (!cUseCxWU || (cUseCxWU && cCxWUEnabled)) {
				// Check for edge findings
				if (cLookAtEdge) {
					// Something interesting came from COUT
					boolean falling = (coutPinState == Pin.PinState.LOW && cCurrentCOUTState == Pin.PinState.HIGH);
					
					// Interrupt only on an enabled edge
					if ((falling && cNegEdge) || (!falling && cPosEdge)) {
						// Set the bit to update interrupt system
						setCxIFBit();
					}
				} else {
					// Set the bit to update interrupt system
					setCxIFBit();
				}
			}
			// COUT is recorded on every change. A change seen while wake-up is
			// disabled still updates the state used by the next event.
			cCurrentCOUTState = coutPinState;
		}
	}
	
	// Change state of PIR register
	protected void setCxIFBit() {
		// Without a PIR register, COUT changes are tracked but no flag is ever set.
		if (cSfrPIR != null) {
			// Closing the gate around the PIR write makes any update reached through that write
			// return early, so setting the flag cannot re-enter this handler.
			cCompConfig.getGateReference().setState(1);
			cSfrPIR.setBit(cBitNumCxIF);
			cCompConfig.getGateReference().setState(0);
		}
	}
}
