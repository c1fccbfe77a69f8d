package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reference select block.  Handles current reference select, what the reference value is.
 * Handles CVR and VR reference values, pins.
 */
public class ComparatorReferenceSelect implements ComparatorIntermoduleInterface {
	protected SimulatorDataStore cDataStore;
	protected SimulatorDataStore.PeriphDesc cPeriphDesc;
	protected PeripheralDefault cPeriphDefault;
	
	protected ComparatorConfiguration cCompConfig;
	protected int cCompNumber;
	
	
	
	// Cx ref select  
	protected Pin cPinCxINp;
	protected Pin cPinCxIN0p;
	protected Pin cPinCxIN1p;
	protected Pin cPinCxIN2p;
	protected Pin cPinCxIN3p;
	protected Map<Integer, Pin> cPinCxINRefMap;
	protected CxINpObserver cCxINpObserver;
	protected boolean cCanAccessCxINp;
	protected long cBitNumCREF;
	protected long cBitMaskCREF;
	
	// Common CVRCON registers and pins for all vref types
	protected SFR cSfrCVRCON;
	protected CVRCONObserver cCVRCONObserver;
	protected boolean cCanAccessCVRCON;
	protected long cBitNumCVREN;
	protected long cBitMaskCVREN;
	protected long cBitNumCVROE;
	protected long cBitMaskCVROE;
	protected long cBitNumCVRR;
	protected long cBitMaskCVRR;
	protected long cBitNumCVRSS;
	protected long cBitMaskCVRSS;
	protected long cBitNumCVR;
	protected long cBitMaskCVR;
	
	
	
	// Differing CVRCON bits for R3, R5
	protected long cBitNumVREFSEL;
	protected long cBitMaskVREFSEL;
	protected long cBitNumCVROE2;
	protected long cBitMaskCVROE2;
	
	
	// R1 bits, info
	protected long cBitNumRANGE;
	protected long cBitMaskRANGE;
	protected long cBitNumEXTREF;
	protected long cBitMaskEXTREF;
	
	
	protected ComparatorUpdateEvent cCompUpdateEvent;
	protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
	protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;
	
	protected double cCVRefCalculatedValue;
	protected boolean cCVREnabled;
	protected boolean cCVROutputEnabled;
	protected boolean cCVROutputEnabled2; 
	protected boolean cCVRRangeSelect;
	protected boolean cCVRSourceSelect;
	protected long cCVRSelect;
	
	
	protected Pin cPinVRefPlus;
	protected VRefPlusObserver cVRefPlusObserver;
	protected boolean cCanAccessVRefPlus;
	
	protected Pin cPinVRefMinus;
	protected VRefMinusObserver cVRefMinusObserver;
	protected boolean cCanAccessVRefMinus;
	
	protected Pin cPinAVdd;
	protected AVddObserver cAVddObserver;
	protected boolean cCanAccessAVdd;
	
	protected Pin cPinAVss;
	protected AVssObserver cAVssObserver;
	protected boolean cCanAccessAVss;
	
	protected Pin cPinCVRef;
	protected String cPinCVRefName;
	protected boolean cPinCVRefAcquired;
	
	protected Pin cPinCVRef2;
	protected String cPinCVRef2Name;
	protected boolean cPinCVRef2Acquired;
	
	protected boolean cSpecialR4;	//Only used by R4, set when CVRCON has no CVRR field
	
	// Cache of the previous values for reference select and last analog value calculated for refsel block
	protected long cLastRefSelect;
	protected double cCxINpPinRefValue;
	protected double cVRefPlusValue;
	protected double cVRefMinusValue;
	protected double cAVddValue;
	protected double cAVssValue;
	
	
	// Caches for certain fields used in R1
	protected boolean cExtRefEnabled;
	protected boolean cRangeSelect;
	
	
	
	public ComparatorReferenceSelect(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc,
			                         PeripheralDefault pDef) {
		cDataStore = dStore;
		cPeriphDesc = pDesc;
		cPeriphDefault = pDef;
		
		cCxINpObserver = null;
		cCxINpPinRefValue = 0.0;		//Cx IN+ pin
		cLastRefSelect = -1;
		cPinCxINp = null;
		cCanAccessCxINp = true;
		
		cPinCVRef = null;
		cPinCVRefAcquired = false;
		
		cPinCVRef2 = null;
		cPinCVRef2Acquired = false;
		
		cSfrCVRCON = null;
		cCanAccessCVRCON = true;
		cCVRefCalculatedValue = 0.0;
		cCVREnabled = false;
		cCVROutputEnabled = false;
		cCVROutputEnabled2 = false;		//R3 / R5 only
		cCVRRangeSelect = false;
		cCVRSourceSelect = false;
		cCVRSelect = 0;
		
		cPinVRefPlus = null;
		cCanAccessVRefPlus = true;
		
		cPinVRefMinus = null;
		cCanAccessVRefMinus = true;
		
		cPinAVdd = null;
		cCanAccessAVdd = true;
		
		cPinAVss = null;
		cCanAccessAVss = true;
		
		cVRefPlusValue = 0.0;
		cVRefMinusValue = 0.0;
		cAVddValue = 0.0;
		cAVssValue = 0.0;
		
		cExtRefEnabled = false;
		cRangeSelect = false;
		
		cSpecialR4 = false;
	}
	
	
	

	
	/**
	 * Class to handle changes to cVRCON SFR
	 */
	protected class CVRCONObserver implements SFR.SFRObserver {
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			// Reentrancy guard: the flag is cleared before dispatching, so a CVRCON change raised
			// while this update runs is ignored. The finally block restores the flag even if the
			// update throws.
			if (cCanAccessCVRCON) {
				try {
					cCanAccessCVRCON = false;
					
					switch (event) {
					case SFR_CHANGED:
						// Event type 14 marks a CVRCON change. The single shared cCompUpdateEvent
						// instance is reused and overwritten for every observer event.
						cCompUpdateEvent.cEventType = 14;
						cCompUpdateEvent.cSfrValue = cSfrCVRCON.read();
						updateComparatorComponent(cCompUpdateEvent, false);
						break;
					}
				} finally {
					cCanAccessCVRCON = true;
				}
			}
		}
	}
	
	
	/**
	 * Class to handle changes to CxINp pin
	 */
	protected class CxINpObserver implements Pin.PinObserver {
		public void update(Pin generator, Pin.PinObserver.PinEvent event) {
			// Same reentrancy guard as the CVRCON observer, so a Cx IN+ change triggered during
			// its own update is not handled twice.
			if (cCanAccessCxINp) {
				try {
					cCanAccessCxINp = false;
					
					switch (event) {
					case PIN_CHANGED:
						cCompUpdateEvent.cEventType = 3;
						cCompUpdateEvent.cPinAnalogValue = cPinCxINp.getAnalogValue();
						updateComparatorComponent(cCompUpdateEvent, false);
						break;
					}
				} finally {
					cCanAccessCxINp = true;
				}
			}
		}
	}
	
	
	
	/**
	 * Class to handle changes to VRefPlus pin
	 */
	protected class VRefPlusObserver implements Pin.PinObserver {
		public void update(Pin generator, Pin.PinObserver.PinEvent event) {
			if (cCanAccessVRefPlus) {
				try {
					cCanAccessVRefPlus = false;
					
					switch (event) {
					case PIN_CHANGED:
						cCompUpdateEvent.cEventType = 15;
						cCompUpdateEvent.cPinAnalogValue = cPinVRefPlus.getAnalogValue();
						updateComparatorComponent(cCompUpdateEvent, false);
						break;
					}
				} finally {
					cCanAccessVRefPlus = true;
				}
			}
		}
	}
	
	
	
	/**
	 * Class to handle changes to VRefMinus pin
	 */
	protected class VRefMinusObserver implements Pin.PinObserver {
		public void update(Pin generator, Pin.PinObserver.PinEvent event) {
			if (cCanAccessVRefMinus) {
				try {
					cCanAccessVRefMinus = false;
					
					switch (event) {
					case PIN_CHANGED:
						cCompUpdateEvent.cEventType = 16;
						cCompUpdateEvent.cPinAnalogValue = cPinVRefMinus.getAnalogValue();
						updateComparatorComponent(cCompUpdateEvent, false);
						break;
					}
				} finally {
					cCanAccessVRefMinus = true;
				}
			}
		}
	}
	
	
	/**
	 * Class to handle changes to AVdd pin
	 */
	protected class AVddObserver implements Pin.PinObserver {
		public void update(Pin generator, Pin.PinObserver.PinEvent event) {
			if (cCanAccessAVdd) {
				try {
					cCanAccessAVdd = false;
					
					switch (event) {
					case PIN_CHANGED:
						cCompUpdateEvent.cEventType = 17;
						cCompUpdateEvent.cPinAnalogValue = cPinAVdd.getAnalogValue();
						updateComparatorComponent(cCompUpdateEvent, false);
						break;
					}
				} finally {
					cCanAccessAVdd = true;
				}
			}
		}
	}
	
	
	/**
	 * Class to handle changes to AVss pin
	 */
	protected class AVssObserver implements Pin.PinObserver {
		public void update(Pin generator, Pin.PinObserver.PinEvent event) {
			if (cCanAccessAVss) {
				try {
					cCanAccessAVss = false;
					
					switch (event) {
					case PIN_CHANGED:
						cCompUpdateEvent.cEventType = 18;
						cCompUpdateEvent.cPinAnalogValue = cPinAVss.getAnalogValue();
						updateComparatorComponent(cCompUpdateEvent, false);
						break;
					}
				} finally {
					cCanAccessAVss = true;
				}
			}
		}
	}
	
	
	
	

	/**
	 * Handle inialization of the reference select block, handle certain tasks
	 * depending on reference select type.
	 * 
	 * @param compConfig comparator configuration
	 * @param feedFrom ArrayList of components whose changes alter this component's feedFrom.
	 * @param feedTo ArrayList of components whose changes alter this component's feedTo
	 * @param internalUpdate if the component is part of comparator module initialization
	 */
	@Override
	public void initializeComparatorComponent(ComparatorConfiguration compConfig, 
			                                  ArrayList<ComparatorIntermoduleInterface> feedFrom, 
			                                  ArrayList<ComparatorIntermoduleInterface> feedTo,
			                                  boolean internalUpdate) {
		Processor processor;
		PinSet pinSet;
		
		cCompConfig = compConfig;
		cFeedFrom = feedFrom;
		cFeedTo = feedTo;
		
		
		processor = cDataStore.getProcessor();
		pinSet = processor.getPinSet();
		
		String sCmxcon = "KEY_SFR_CMXCON";
		String sCvrcon = "KEY_SFR_CVRCON";
		
		// Every field starts at -1 so fields that a ref type does not look up read as absent in
		// the -1 checks.
		cBitNumCREF = -1;
		cBitMaskCREF = -1;
		cBitNumCVREN = -1;
		cBitMaskCVREN = -1;
		cBitNumCVROE = -1;
		cBitMaskCVROE = -1;
		cBitNumCVRR = -1;
		cBitMaskCVRR = -1;
		cBitNumCVRSS = -1;
		cBitMaskCVRSS = -1;
		cBitNumCVR = -1;
		cBitMaskCVR = -1;
		cBitNumCVROE2 = -1;
		cBitMaskCVROE2 = -1;
		cBitNumVREFSEL = -1;
		cBitMaskVREFSEL = -1;
		String field;
		
		switch (cCompConfig.cCompRefInput) {
		case 0:		// R1
			field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_CVRRNG");
			cBitNumRANGE = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, field);
			cBitMaskRANGE = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, field);
			
			field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_CVREXT");
			cBitNumEXTREF = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, field);
			cBitMaskEXTREF = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, field);
			
			cSfrCVRCON = cCompConfig.getSFRFromKey("KEY_SFR_CVRCON");
			if (cSfrCVRCON != null) {
				field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_CVR");
				cBitNumCVR = cCompConfig.getFieldBitNumberFromKeys(sCvrcon, field);
				cBitMaskCVR = cCompConfig.getFieldBitMaskFromKeys(sCvrcon, field);
				// A CVR mask of 1 is replaced by 1023 so the full 10-bit field is extracted,
				// matching the division by 1024 in handleSelectionChangesR1.
				if (cBitMaskCVR == 1){
				    // a one-bit mask is widened to the full 10-bit CVR field
				    cBitMaskCVR = 1023;
				}
				cCVRCONObserver = new CVRCONObserver();
				cSfrCVRCON.addObserver(cCVRCONObserver);
				cCanAccessCVRCON = true;
				
				cPinVRefPlus = cCompConfig.getPinFromKey("KEY_PIN_EXTREF");
				if (cPinVRefPlus != null) {
					cVRefPlusObserver = new VRefPlusObserver();
					cPinVRefPlus.addObserver(cVRefPlusObserver);
					cCanAccessVRefPlus = true;
				}
				// If no AVDD pin exists, VDD is used instead. If neither exists, the AVdd value
				// stays at its initial 0.0.
				cPinAVdd = pinSet.getPin("AVDD");
				if (cPinAVdd == null)
					cPinAVdd = pinSet.getPin("VDD");
				if (cPinAVdd != null) {
					cAVddObserver = new AVddObserver();
					cPinAVdd.addObserver(cAVddObserver);
					cCanAccessAVdd = true;
				}
				// If no AVSS pin exists, VSS is used instead. If neither exists, the AVss value
				// stays at its initial 0.0.
				cPinAVss = pinSet.getPin("AVSS");
				if (cPinAVss == null)
					cPinAVss = pinSet.getPin("VSS");
				if (cPinAVss != null) {
					cAVssObserver = new AVssObserver();
					cPinAVss.addObserver(cAVssObserver);
					cCanAccessAVss = true;
				}
			}
			
			break;
		case 1:		// R2
			// CMxCON CREF, CVRCON register
			field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CMXCON_CREF");
			cBitNumCREF = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, field);
			cBitMaskCREF = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, field);
			
			cSfrCVRCON = cCompConfig.getSFRFromKey("KEY_SFR_CVRCON");
			if (cSfrCVRCON != null) {
				field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_CVREN");
				cBitNumCVREN = cCompConfig.getFieldBitNumberFromKeys(sCvrcon, field);
				cBitMaskCVREN = cCompConfig.getFieldBitMaskFromKeys(sCvrcon, field);			
				
				field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_CVROE");
				cBitNumCVROE = cCompConfig.getFieldBitNumberFromKeys(sCvrcon, field);
				cBitMaskCVROE = cCompConfig.getFieldBitMaskFromKeys(sCvrcon, field);	
				
				field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_CVRR");
				cBitNumCVRR = cCompConfig.getFieldBitNumberFromKeys(sCvrcon, field);
				cBitMaskCVRR = cCompConfig.getFieldBitMaskFromKeys(sCvrcon, field);
				
				field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_CVRSS");
				cBitNumCVRSS = cCompConfig.getFieldBitNumberFromKeys(sCvrcon, field);
				cBitMaskCVRSS = cCompConfig.getFieldBitMaskFromKeys(sCvrcon, field);	
				
				field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_CVR");
				cBitNumCVR = cCompConfig.getFieldBitNumberFromKeys(sCvrcon, field);
				cBitMaskCVR = cCompConfig.getFieldBitMaskFromKeys(sCvrcon, field);
				
				cCVRCONObserver = new CVRCONObserver();
				cSfrCVRCON.addObserver(cCVRCONObserver);
				cCanAccessCVRCON = true;
				
				cPinVRefPlus = cCompConfig.getPinFromKey("KEY_PIN_VREFPLUS");
				if (cPinVRefPlus != null) {
					cVRefPlusObserver = new VRefPlusObserver();
					cPinVRefPlus.addObserver(cVRefPlusObserver);
					cCanAccessVRefPlus = true;
				}
				
				cPinVRefMinus = cCompConfig.getPinFromKey("KEY_PIN_VREFMINUS");
				if (cPinVRefMinus != null) {
					cVRefMinusObserver = new VRefMinusObserver();
					cPinVRefMinus.addObserver(cVRefMinusObserver);
					cCanAccessVRefMinus = true;
				}
				
				cPinAVdd = pinSet.getPin("AVDD");
				if (cPinAVdd == null)
					cPinAVdd = pinSet.getPin("VDD");
				if (cPinAVdd != null) {
					cAVddObserver = new AVddObserver();
					cPinAVdd.addObserver(cAVddObserver);
					cCanAccessAVdd = true;
				}
				
				cPinAVss = pinSet.getPin("AVSS");
				if (cPinAVss == null)
					cPinAVss = pinSet.getPin("VSS");
				if (cPinAVss != null) {
					cAVssObserver = new AVssObserver();
					cPinAVss.addObserver(cAVssObserver);
					cCanAccessAVss = true;
				}
				
				cPinCVRef = cCompConfig.getPinFromKey("KEY_PIN_CVREF");
				cPinCVRefName = cCompConfig.getPinNameFromKeyValue("KEY_PIN_CVREF");
			}
			break;
		case 2:		// R3
		case 3:		// R4
		case 4:		// R5
			// CMxCON: CREF, CVRCON: CVREN, VREFSEL, CVROE, CVROE2, CVRR, CVRSS, CVR
			
			field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CMXCON_CREF");
			cBitNumCREF = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, field);
			cBitMaskCREF = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, field);
			

			cSfrCVRCON = cCompConfig.getSFRFromKey("KEY_SFR_CVRCON");
			if (cSfrCVRCON != null) {
				// VREFSEL may be absent on some parts. A failed lookup leaves -1, and updateR3_R5
				// then skips that field.
				try {
					field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_VREFSEL");
					cBitNumVREFSEL =  cCompConfig.getFieldBitNumberFromKeys(sCvrcon, field);
					cBitMaskVREFSEL = cCompConfig.getFieldBitMaskFromKeys(sCvrcon, field);	
				} catch (Exception e) {
					cBitNumVREFSEL = -1;
					cBitMaskVREFSEL = -1;
				}
				
				field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_CVREN");
				cBitNumCVREN = cCompConfig.getFieldBitNumberFromKeys(sCvrcon, field);
				cBitMaskCVREN = cCompConfig.getFieldBitMaskFromKeys(sCvrcon, field);	
				
				field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_CVROE");
				cBitNumCVROE = cCompConfig.getFieldBitNumberFromKeys(sCvrcon, field);
				cBitMaskCVROE = cCompConfig.getFieldBitMaskFromKeys(sCvrcon, field);	
				
				// CVROE2 is optional. With -1, handleCVRef2Pin never drives the second output pin.
				try {
					field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_CVROE2");
					cBitNumCVROE2 = cCompConfig.getFieldBitNumberFromKeys(sCvrcon, field);
					cBitMaskCVROE2 = cCompConfig.getFieldBitMaskFromKeys(sCvrcon, field);
				} catch (Exception e) {
					cBitNumCVROE2 = -1;
					cBitMaskCVROE2 = -1;
				}
				
				try {
					field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_CVRR");
					cBitNumCVRR = cCompConfig.getFieldBitNumberFromKeys(sCvrcon, field);
					cBitMaskCVRR = cCompConfig.getFieldBitMaskFromKeys(sCvrcon, field);
				} catch (Exception e) {
					cBitNumCVRR = -1;
					cBitMaskCVRR = -1;
					
					// Only ref type 3 (R4) marks the missing CVRR field as the special case. R3
					// and R5 just keep -1.
					if (cCompConfig.cCompRefInput == 3) {
						// R4 without a CVRR field is handled as a special case
						cSpecialR4 = true;
					}
				}
				
				try {
					field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_CVRSS");
					cBitNumCVRSS = cCompConfig.getFieldBitNumberFromKeys(sCvrcon, field);
					cBitMaskCVRSS = cCompConfig.getFieldBitMaskFromKeys(sCvrcon, field);	
				} catch (Exception e) {
					cBitNumCVRSS = -1;
					cBitMaskCVRSS = -1;
				}
				
				field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_CVR");
				cBitNumCVR = cCompConfig.getFieldBitNumberFromKeys(sCvrcon, field);
				cBitMaskCVR = cCompConfig.getFieldBitMaskFromKeys(sCvrcon, field);
				
				
				cCVRCONObserver = new CVRCONObserver();
				cSfrCVRCON.addObserver(cCVRCONObserver);
				cCanAccessCVRCON = true;

				
				cPinVRefPlus = cCompConfig.getPinFromKey("KEY_PIN_VREFPLUS");
				if (cPinVRefPlus != null) {
					cVRefPlusObserver = new VRefPlusObserver();
					cPinVRefPlus.addObserver(cVRefPlusObserver);
					cCanAccessVRefPlus = true;
				}
				
				cPinVRefMinus = cCompConfig.getPinFromKey("KEY_PIN_VREFMINUS");
				if (cPinVRefMinus != null) {
					cVRefMinusObserver = new VRefMinusObserver();
					cPinVRefMinus.addObserver(cVRefMinusObserver);
					cCanAccessVRefMinus = true;
				}
				
				cPinAVdd = pinSet.getPin("AVDD");
				if (cPinAVdd == null)
					cPinAVdd = pinSet.getPin("VDD");
				if (cPinAVdd != null) {
					cAVddObserver = new AVddObserver();
					cPinAVdd.addObserver(cAVddObserver);
					cCanAccessAVdd = true;
				}
				
				cPinAVss = pinSet.getPin("AVSS");
				if (cPinAVss == null)
					cPinAVss = pinSet.getPin("VSS");
				if (cPinAVss != null) {
					cAVssObserver = new AVssObserver();
					cPinAVss.addObserver(cAVssObserver);
					cCanAccessAVss = true;
				}
				
				cPinCVRef = cCompConfig.getPinFromKey("KEY_PIN_CVREF");
				cPinCVRefName = cCompConfig.getPinNameFromKeyValue("KEY_PIN_CVREF");
				cPinCVRef2 = cCompConfig.getPinFromKey("KEY_PIN_CVREF2");
				cPinCVRef2Name = cCompConfig.getPinNameFromKeyValue("KEY_PIN_CVREF2");
			}
			break;
		default:
			break;
		}
		
		
		// Get IN+ pins for all reference types; missing pins are left null
		try {
			cPinCxIN0p = cCompConfig.getPinFromKey("KEY_PIN_VIN0REF+");
		} catch (Exception e) {
			cPinCxIN0p = null;
		}
		
		try {
			cPinCxIN1p = cCompConfig.getPinFromKey("KEY_PIN_VIN1REF+");
		} catch (Exception e) {
			cPinCxIN1p = null;
		}
		
		try {
			cPinCxIN2p = cCompConfig.getPinFromKey("KEY_PIN_VIN2REF+");
		} catch (Exception e) {
			cPinCxIN2p = null;
		}
		
		try {
			cPinCxIN3p = cCompConfig.getPinFromKey("KEY_PIN_VIN3REF+");
		} catch (Exception e) {
			cPinCxIN3p = null;
		}
		
		// The IN+ selection starts on the first pin. No observer is attached until a
		// handleSelectionChanges method runs.
		cPinCxINp = cPinCxIN0p;
		
		// Keys 0–3 map to the four IN+ pins, and any of them may be null. The selection handlers
		// only use key 0.
		cPinCxINRefMap = new HashMap<Integer, Pin>();
		cPinCxINRefMap.put(0, cPinCxIN0p);
		cPinCxINRefMap.put(1, cPinCxIN1p);
		cPinCxINRefMap.put(2, cPinCxIN2p);
		cPinCxINRefMap.put(3, cPinCxIN3p);
		
		// The shared event object is created after all observers are registered, and the observers
		// then fill it in.
		cCompUpdateEvent = new ComparatorUpdateEvent();
	}

	
	/**
	 * Handle cleanup of reference select block on close
	 * 
	 * @param compConfig  comparator configuration
	 */
	@Override
	public void removeComparatorComponent(ComparatorConfiguration compConfig) {
		
		// Each observer is removed only if it was created, and the references are then cleared so
		// a later init starts empty.
		if (cPinCxINp != null) {
			if (cCxINpObserver != null)
				cPinCxINp.removeObserver(cCxINpObserver);
			cCxINpObserver = null;
			cPinCxINp = null;
		}
		
		if (cSfrCVRCON != null) {
			if (cCVRCONObserver != null)
				cSfrCVRCON.removeObserver(cCVRCONObserver);
			cCVRCONObserver = null;
			cSfrCVRCON = null;
		}
		
		if (cPinVRefPlus != null) {
			if (cVRefPlusObserver != null)
				cPinVRefPlus.removeObserver(cVRefPlusObserver);
			cVRefPlusObserver = null;
			cPinVRefPlus = null;
		}
		
		if (cPinVRefMinus != null) {
			if (cVRefMinusObserver != null)
				cPinVRefMinus.removeObserver(cVRefMinusObserver);
			cVRefMinusObserver = null;
			cPinVRefMinus = null;
		}
		
		if (cPinAVdd != null) {
			if (cAVddObserver != null)
				cPinAVdd.removeObserver(cAVddObserver);
			cAVddObserver = null;
			cPinAVdd = null;
		}
		
		if (cPinAVss != null) {
			if (cAVssObserver != null)
				cPinAVss.removeObserver(cAVssObserver);
			cAVssObserver = null;
			cPinAVss = null;
		}
		
		if (cPinCVRef != null) {
			if (cPinCVRefAcquired)
				cPinCVRef.releaseOwnership(cPinCVRefName);
			cPinCVRefAcquired = false;
			cPinCVRef = null;
		}
		
		if (cPinCVRef2 != null) {
			if (cPinCVRef2Acquired)
				cPinCVRef2.releaseOwnership(cPinCVRef2Name);
			cPinCVRef2Acquired = false;
			cPinCVRef2 = null;
		}
	}

	
	/**
	 * Handle update routing for events to correct handler based on reference 
	 * select type, check that reference select is enabled.
	 * 
	 * @param compUpdateEvent incoming update event
	 * @param internalUpdate if the update is from the comparator module
	 */
	@Override
	public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent, boolean internalUpdate) {
		
		// Check if the select is enabled.
		if (cCompConfig.getGateReference().getState() == 1) {
			return;	// select is not enabled, so never let events in....
		}
		
		
		// Ref type 0 is R1 and 1 is R2. Every other value, including values outside 2–4, goes to
		// the R3–R5 handler.
		switch (cCompConfig.cCompRefInput) {
		case 0:		// R1
			updateR1(compUpdateEvent, internalUpdate);
			break;
		case 1:		// R2
			updateR2(compUpdateEvent, internalUpdate);
			break;
		default:	// R3, R4, R5
			updateR3_R5(compUpdateEvent, internalUpdate);
			break;
		}
	}

	
	
	/**
	 * Handle updates and reference select for R1 type
	 * Fields used for R1: CMxCON(range, external reference), CVRCON(CVR)
	 * Pins: external reference, AVdd, AVss
	 * 
	 * @param compUpdateEvent incoming update event
	 * @param internalUpdate if the update is from the comparator module
	 */
	public void updateR1(ComparatorUpdateEvent compUpdateEvent, boolean internalUpdate) {
		double newValue;
		
		
		newValue = cCxINpPinRefValue;
		switch (compUpdateEvent.cEventType) {
		case 15:	// VREF+ pin
			cVRefPlusValue = compUpdateEvent.cPinAnalogValue;
			break;
			
		case 17:	// AVdd pin
			cAVddValue = compUpdateEvent.cPinAnalogValue;
			break;
		case 18:	// AVss pin
			cAVssValue = compUpdateEvent.cPinAnalogValue;
			break;
			
		case 0:		// CMxCON
			// In R1, the range and external reference bits are read from CMxCON, not from CVRCON.
			cExtRefEnabled = ((compUpdateEvent.cSfrValue & cBitMaskEXTREF) >>> cBitNumEXTREF) == 1;
			cRangeSelect = ((compUpdateEvent.cSfrValue & cBitMaskRANGE) >>> cBitNumRANGE) == 1;
			break;
			
		case 14:	// CVRCON
			// In R1, cLastRefSelect holds the CVR field value, which is used as the multiplier in
			// handleSelectionChangesR1, not as a pin select.
			cLastRefSelect = (compUpdateEvent.cSfrValue & cBitMaskCVR) >>> cBitNumCVR;
			break;
			
		default:
			break;
		}
		
		// Recalculate the reference from the cached fields and pin values
		newValue = handleSelectionChangesR1();
		

		if (newValue != cCxINpPinRefValue) {
			cCxINpPinRefValue = newValue;

			// Forward new value on to appropriate module
			for (ComparatorIntermoduleInterface f : cFeedTo) {
				// Each downstream module receives a new event of type 3 (the Cx IN+ value) that
				// carries this comparator's number.
				f.updateComparatorComponent(new ComparatorUpdateEvent(cCompConfig.cCompNumber, 3, cCxINpPinRefValue),
											internalUpdate);
			}
		}
	}
	
	
	

	/**
	 * Calculates the analog value needed for Cx IN+ in R1 ref type.
	 * 
	 * @return the calculated analog value used by the CXIN+
	 */
	protected double handleSelectionChangesR1() {
		
		double newValue = 0.0;
		
		
		if (cExtRefEnabled) {
			// External reference example: CVR = 512 and VREF+ = 3.3 V give 512 * 3.3 / 1024 = 1.65
			// V.
			newValue = (cLastRefSelect * cVRefPlusValue) / 1024.0;
		} else {
			if (cRangeSelect) {
				// Range select example: CVR = 512 and AVdd = 3.3 V give 512 * 1.65 / 1024 = 0.825
				// V.
				newValue = (cLastRefSelect * (cAVddValue/2.0)) / 1024.0;
			} else {
				// Fixed 1.2 V scale example: CVR = 512 gives 512 * 1.2 / 1024 = 0.6 V.
				newValue = (cLastRefSelect * 1.2) / 1024.0;
			}
		}
				
		return newValue;
	}
	
	
	

	/**
	 * Handle updates and reference select for R2 type
	 * Fields used for R2: CMxCON(CREF), CVRCON(CVREN, CVROE, CVRR, CVRSS, CVR)
	 * Pins: Cx-IN+, CVRef, VREFPlus, VREFMinus, AVdd, AVss
	 * 
	 * @param compUpdateEvent incoming update event
	 * @param internalUpdate if the update is from the comparator module
	 */
	public void updateR2(ComparatorUpdateEvent compUpdateEvent, boolean internalUpdate) {
		long newRefSelect;
		double newCVRefCalcValue;
		double newValue;
		
		
		// Cache values and compare
		newValue = cCxINpPinRefValue;
		
		
		newRefSelect = cLastRefSelect;
		newCVRefCalcValue = cCVRefCalculatedValue;
		switch (compUpdateEvent.cEventType) {
		case 3:		// Cx IN+ pin
			newValue =  compUpdateEvent.cPinAnalogValue;
			break;
		
		case 15:	// VREF+ pin
			cVRefPlusValue = compUpdateEvent.cPinAnalogValue;
			break;
			
		case 16:	// VREF- pin
			cVRefMinusValue = compUpdateEvent.cPinAnalogValue;
			break;
			
		case 17:	// AVdd pin
			cAVddValue = compUpdateEvent.cPinAnalogValue;
			break;
			
		case 18:	// AVss pin
			cAVssValue = compUpdateEvent.cPinAnalogValue;
			break;
			
		case 0:		// CMxCON
			newRefSelect = (compUpdateEvent.cSfrValue & cBitMaskCREF) >>> cBitNumCREF;
			break;
		
		case 14:	// CVRCON
			cCVREnabled = (((compUpdateEvent.cSfrValue & cBitMaskCVREN) >>> cBitNumCVREN) == 1);
			// CVROE and CVRSS are optional. When their bit number is -1, the previous cached value
			// is kept.
			if (cBitNumCVROE != -1)
				cCVROutputEnabled = (((compUpdateEvent.cSfrValue & cBitMaskCVROE) >>> cBitNumCVROE) == 1);
			cCVRRangeSelect = (((compUpdateEvent.cSfrValue & cBitMaskCVRR) >>> cBitNumCVRR) == 1);
			
			if (cBitNumCVRSS != -1)
				cCVRSourceSelect = (((compUpdateEvent.cSfrValue & cBitMaskCVRSS) >>> cBitNumCVRSS) == 1);
			
			cCVRSelect = (compUpdateEvent.cSfrValue & cBitMaskCVR) >>> cBitNumCVR;
			break;
			
		default:
			break;
		}
		
		newCVRefCalcValue = handleVRefChangesR2();
		
		// Only handle Cx IN+ block changes if settings or vref block values change
		if ((newRefSelect != cLastRefSelect) || (newCVRefCalcValue != cCVRefCalculatedValue)) {
			newValue = handleSelectionChangesR2(newRefSelect, newCVRefCalcValue);
			
			cLastRefSelect = newRefSelect;
			cCVRefCalculatedValue = newCVRefCalcValue;
		}
		
		
		// Downstream modules and the CVRef pin are touched only when the resulting value differs,
		// which avoids update loops between linked components.
		if (newValue != cCxINpPinRefValue) {
			cCxINpPinRefValue = newValue;
			
			handleCVRefPin();	// Handle CVRef output pin
 
			// Forward new value on to appropriate modules
			for (ComparatorIntermoduleInterface f : cFeedTo) {
				f.updateComparatorComponent(new ComparatorUpdateEvent(cCompConfig.cCompNumber, 3, cCxINpPinRefValue),
											internalUpdate);
			}
		}
	}
	
	
	
	
	/**
	 * Calculates the CVRef voltage from the CVRCON settings and the selected source.
	 * 
	 * @return the CVRef voltage, 0 if CVRef is disabled
	 */
	protected double handleVRefChangesR2() {
		double updatedValue = 0.0;
		
		// When CVRef is disabled, the value is 0.0, which still counts as a change if the previous
		// value was nonzero.
		if (cCVREnabled) {
			double cvrsrc;
			
			// CVRSS picks the ladder source: VREF+ minus VREF- when set, otherwise AVdd minus
			// AVss.
			if (cCVRSourceSelect) {
				//VREF+ - VREF-
				cvrsrc = cVRefPlusValue - cVRefMinusValue;
			} else {
				//AVdd - AVss
				cvrsrc = cAVddValue - cAVssValue;	
			}
			
			
			if (cCVRRangeSelect) {
				//LOW-RANGE
				updatedValue = ((double) cCVRSelect / 24.0) * cvrsrc;
			} else {
				//HIGH-RANGE
				updatedValue = (cvrsrc / 4.0) + (((double) cCVRSelect / 32.0) * cvrsrc);
			}
		}
		
		return updatedValue;
	}

	
	
	
	/**
	 * Handle switching of Cx IN+ pin event observers. It unobserves current pin,
	 * observes new pin, and then reads that pins value and returns it.
	 * 
	 * @param newRefSelect the reference select value; 1 selects the Cx IN+ pin
	 * @param newCVRef the CVRef value used when the pin is not selected
	 * @return the calculated analog voltage needed for Cx IN+
	 */
	protected double handleSelectionChangesR2(long newRefSelect, double newCVRef) {
		
		boolean getValue = false;
		double newValue = 0.0;
		
		
		// Move the observer to the newly selected pin
		if (cCxINpObserver != null) {
			if (cPinCxINp != null)
				cPinCxINp.removeObserver(cCxINpObserver);
		} else {
			cCxINpObserver = new CxINpObserver();
		}
		
		// For R2, only a CREF value of 1 selects the Cx IN+ pin (the first entry of the IN+ map).
		// Any other value feeds the CVRef value instead.
		if (newRefSelect == 1) {
			cPinCxINp = cPinCxINRefMap.get(0);
			getValue = true;
		} else {
			cPinCxINp = null;
			newValue = newCVRef;
		}
			
		// Only a selected, existing pin is observed and read. If the IN+ pin lookup gave null, the
		// value stays 0.0.
		if ((cPinCxINp != null) && (getValue)) { //update its state only if a pin was selected
			cPinCxINp.addObserver(cCxINpObserver);
			newValue = cPinCxINp.getAnalogValue();
		}
		
		return newValue;
	}
	
	
	
	
	/**
	 * Handle updates and reference select for R3, R4 and R5 types.
	 *            
	 * Fields: CMxCON(CREF), CVRCON(VREFSEL, CVREN, CVROE, CVROE2, CVRR, CVRSS, CVR)
	 * Pins: VRefPlus, VRefMinus, CVREF, Cx IN+, AVdd, AVss
	 *                                                                                                                                                                                  
	 * @param compUpdateEvent incoming update event
	 * @param internalUpdate if the update is from the comparator module
	 */
	public void updateR3_R5(ComparatorUpdateEvent compUpdateEvent, boolean internalUpdate) {
		double newValue;
		
		newValue = cCxINpPinRefValue;
		switch (compUpdateEvent.cEventType) {
		case 3:		// Cx IN+ pin
			newValue =  compUpdateEvent.cPinAnalogValue;
			break;
		
		case 15:	// VREF+ pin
			cVRefPlusValue = compUpdateEvent.cPinAnalogValue;
			break;
			
		case 16:	// VREF- pin
			cVRefMinusValue = compUpdateEvent.cPinAnalogValue;
			break;
			
		case 17:	// AVdd pin
			cAVddValue = compUpdateEvent.cPinAnalogValue;
			break;
			
		case 18:	// AVss pin
			cAVssValue = compUpdateEvent.cPinAnalogValue;
			break;
			
		case 0:		// CMxCON
			cLastRefSelect = ((compUpdateEvent.cSfrValue & cBitMaskCREF) >>> cBitNumCREF);
			break;
		
		case 14:	// CVRCON
			cCVREnabled = (((compUpdateEvent.cSfrValue & cBitMaskCVREN) >>> cBitNumCVREN) == 1);
			cCVRRangeSelect = (((compUpdateEvent.cSfrValue & cBitMaskCVRR) >>> cBitNumCVRR) == 1);
			cCVRSourceSelect = (((compUpdateEvent.cSfrValue & cBitMaskCVRSS) >>> cBitNumCVRSS) == 1);
			
			cCVRSelect = (compUpdateEvent.cSfrValue & cBitMaskCVR) >>> cBitNumCVR;
			
			// VREFSEL, CVROE and CVROE2 are updated only when their field exists. Otherwise the
			// previous cached value remains.
			if (cBitNumVREFSEL != -1)
				cExtRefEnabled = (((compUpdateEvent.cSfrValue & cBitMaskVREFSEL) >>> cBitNumVREFSEL) == 1);
			
			if (cBitNumCVROE != -1)
				cCVROutputEnabled = (((compUpdateEvent.cSfrValue & cBitMaskCVROE) >>> cBitNumCVROE) == 1);
			
			if (cBitNumCVROE2 != -1)
				cCVROutputEnabled2 = (((compUpdateEvent.cSfrValue & cBitMaskCVROE2) >>> cBitNumCVROE2) == 1);
			
			break;
			
		default:
			break;
		}
		
		newValue = handleSelectionChangesR3_R5(newValue);
		
		
		if (newValue != cCxINpPinRefValue) {
			cCxINpPinRefValue = newValue;
			
			handleCVRefPin();	// Handle CVRef output pin
			handleCVRef2Pin();

 
			// Forward new value on to appropriate modules
			for (ComparatorIntermoduleInterface f : cFeedTo) {
				f.updateComparatorComponent(new ComparatorUpdateEvent(cCompConfig.cCompNumber, 3, cCxINpPinRefValue),
											internalUpdate);
			}
		}
	}
	
	
	
	
	/**
	 * Handle switching of Cx IN+ pin event observers, and vref source of VREFSEL
	 * bit in CVRCON. It unobserves current pin, and observes new pin if needed.
	 */
	protected double handleSelectionChangesR3_R5(double newValue) {
		
		boolean getValue = false;
		
		
		// Move the observer to the newly selected pin
		if (cCxINpObserver != null) {
			if (cPinCxINp != null)
				cPinCxINp.removeObserver(cCxINpObserver);
		} else {
			cCxINpObserver = new CxINpObserver();
		}
		
		
		// For R3–R5, a reference select of 1 chooses an internal source (VREF+ or CVRef). Any
		// other value chooses the Cx IN+ pin. This is the opposite of the R2 check in
		// handleSelectionChangesR2.
		if (cLastRefSelect == 0x0001) {
						
			cPinCxINp = null;	// Cx IN+
			
			
			// VREFSEL (cached in cExtRefEnabled) takes priority: when set, VREF+ is passed through
			// directly and the CVR ladder is ignored.
			if (cExtRefEnabled) {
				//VREF+
				newValue = cVRefPlusValue;
			} else {
				if (cCVREnabled) {
					double cvrsrc;
					
					if (cCVRSourceSelect) {
						// VREF+ - VREF-
						cvrsrc = cVRefPlusValue - cVRefMinusValue;
					} else {
						// AVdd -AVss
						cvrsrc = cAVddValue - cAVssValue;
					}
					
					// When CVRCON has no CVRR field, R4 takes this branch instead of the low/high
					// range formulas, and newValue is the ladder step above the low source.
					if (cSpecialR4) {
						double v = ((double) cCVRSelect * cvrsrc) / 32.0;
						
						if (cCVRSourceSelect) {
							v += cVRefMinusValue;
						} else {
							v += cAVssValue;
						}
						newValue = v;
					
					} else {
						if (cCVRRangeSelect) {
							//LOW-RANGE
							newValue = ((double) cCVRSelect * cvrsrc) / 24.0;
						} else {
							//HIGH-RANGE
							newValue = (cvrsrc / 4.0) + (((double) cCVRSelect * cvrsrc) / 32.0);
						}
					}
				} else {
					newValue = 0.0; // CVRef disabled
				}
			}
			
		} else {
			cPinCxINp = cPinCxINRefMap.get(0);	// Cx IN+
			getValue = true ;
		}
		
		// The pin is read right after registering, so the returned value reflects the pin's
		// current state rather than the last cached event.
		if ((cPinCxINp != null) && (getValue)) {
			cPinCxINp.addObserver(cCxINpObserver);		//register on the pin
			newValue = cPinCxINp.getAnalogValue();		//read pins value
		}
		
		return newValue;
	}
	
	
	
	/**
	 * Handles the CVRef output pin: drives it with the reference value when the
	 * output enable field exists and is set, otherwise releases it.
	 */
	protected void handleCVRefPin() {

		// The pin is driven only when the CVROE field exists and the pin was found. Ownership is
		// taken once and released once, tracked by cPinCVRefAcquired so acquire and release stay
		// paired.
		if ((cBitNumCVROE != -1) && (cPinCVRef != null)) {
			if (cCVROutputEnabled) {
				if (!cPinCVRefAcquired) {
					cPinCVRef.acquireOwnership(cPinCVRefName);
					cPinCVRefAcquired = true;
				}
				// The CVRef pin carries the same value that is fed to Cx IN+, so it is rewritten
				// every time that value changes while output is enabled.
				cPinCVRef.setAnalogValue(cCxINpPinRefValue);	// mirror the Cx IN+ reference value
			} else {
				if (cPinCVRefAcquired) {
					cPinCVRef.releaseOwnership(cPinCVRefName);
					cPinCVRefAcquired = false;
				}
			}
		}
	}
	
	
	/**
	 * Drives the second CVRef output with half of AVdd minus AVss while CVROE2 is set, and
	 * releases ownership when it clears.
	 */
	protected void handleCVRef2Pin() {
		if ((cBitNumCVROE2 != -1) && (cPinCVRef2 != null)) {
			if (cCVROutputEnabled2) {
				if (!cPinCVRef2Acquired) {
					cPinCVRef2.acquireOwnership(cPinCVRef2Name);
					cPinCVRef2Acquired = true;
				}
				
				// Example: AVdd = 3.3 V and AVss = 0 V give 1.65 V. This value does not depend on
				// CVR or on the Cx IN+ value.
				cPinCVRef2.setAnalogValue( (cAVddValue - cAVssValue) / 2.0);	// half of AVdd - AVss
			} else {
				if (cPinCVRef2Acquired) {
					cPinCVRef2.releaseOwnership(cPinCVRef2Name);
					cPinCVRef2Acquired = false;
				}
			}
		}
	}
}
