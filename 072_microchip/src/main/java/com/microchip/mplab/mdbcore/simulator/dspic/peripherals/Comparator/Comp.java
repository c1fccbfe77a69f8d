/*
 * Simulates an analog comparator for the dsPIC simulator, with a digital filter, blanking and
 * event logic, built on the register and pin state cached by CompCommon. Most register and pin
 * observers recompute the output through updateComp. updateComp reads the selected inputs,
 * compares them and applies polarity; the filter may then hold the previous output, blanking may
 * force a fixed level, and events are raised against the previous output before COUT, CXOUT and
 * the output pin are written. The filter samples the raw result on a clock chosen through CMFLTR:
 * either the update() path, enabled by putting this peripheral on the active peripheral list, or
 * notifications from the PWM or TMR2 peripheral. A shared updating flag keeps observer callbacks
 * from nesting, and init resolves the PWM, TMR2 and processor hookups that deInit later removes.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class Comp extends CompCommon {

	// specifics for combinability
    protected static final int DISABLED = 0;
    /**
     * Compared against cached enable and option fields such as compCON, compCPOL, compCREF and
     * compCOE.
     */
    protected static final int ENABLED = 1;
    protected static final double VBG = 1.2;
    /**
     * Number of samples kept; a filtered output passes only after this many equal consecutive
     * samples.
     */
    protected static final int FILTER_SIZE = 3;

	//
    // generic string keys
    //
    protected static final String KEY_PERIPH_PWM = "PWM";
    protected static final String KEY_PERIPH_TMR2 = "TMR2";
    //
    // CMCON bit masks -- consts
    //
    protected static final int CCH_CINB = 0;
    protected static final int CCH_CINC = 1;
    protected static final int CCH_CIND = 2;
    protected static final int CCH_CVREFN = 3;
    /**
     * Values of EVPOL selecting which output edge sets CEVT, CXEVT and the interrupt flag in
     * checkEvents.
     */
    protected static final int EVPOL_DISABLED = 0;
    protected static final int EVPOL_LOW_TO_HI = 1;
    protected static final int EVPOL_HI_TO_LOW = 2;
    protected static final int EVPOL_ANY = 3;
    //
    // CMFLTR bit masks--consts
    //
    protected static final int CFSEL_FCY = 0;
    protected static final int CFSEL_PWM = 1;
    protected static final int CFSEL_TMR2 = 2;
    //
    // CMMSKSRC bit masks -- consts
    //
    protected static final int SELSRC_PWM1L1 = 0;
    protected static final int SELSRC_PWM1H1 = 1;
    protected static final int SELSRC_PWM1L2 = 2;
    protected static final int SELSRC_PWM1H2 = 3;
    protected static final int SELSRC_PWM1L3 = 4;
    protected static final int SELSRC_PWM1H3 = 5;
    
    //
    // member variables
    //
    
    // inputs
    protected double valP;
    /**
     * valN, like valP, keeps its last value when its source is missing, for example CREF set with
     * no VREF peripheral, or a CCH value outside 0..3.
     */
    protected double valN;
    protected boolean vrefPresent;
    protected Pin pinN;
    protected Pin pinP;
    // output
    protected int valComp;
    
    // filter variables
    protected int[] filterComp = new int[FILTER_SIZE];
    // raw comparison after polarity, before filter and blanking
    protected int rawComp;
    
    /**
     * Filter ticks since the last reset, saturating at FILTER_SIZE; checkFilter holds the output
     * until it reaches that size.
     */
    protected int filterCount;
    /**
     * Counts updateFilter calls; a sample is taken each time it wraps to 0, which happens every
     * 2^CFDIV calls.
     */
    protected int filterDivider;
    /**
     * Set on entering Idle and cleared on wakeup by ObserverProcessor; with CMIDL set it keeps
     * checkEvents from setting the interrupt flag.
     */
    protected boolean inIdle;
    
    // observer variables
    protected ObserverPeripheral observerPeripheral = new ObserverPeripheral();
    protected ObserverProcessor observerProcessor = new ObserverProcessor();
    
    // support peripherals
    protected Peripheral periphPWM;
    protected Peripheral periphTMR2;
    /**
     * Reference to this object used for adding it to and removing it from the active peripheral
     * list.
     */
    protected Peripheral thisPeriph;
    
	public Comp(String name){
		super(name);
	}

	@Override
	public void init(SimulatorDataStore simulatorDataStore,SimulatorDataStore.PeriphDesc periphDesc) {
		super.init(simulatorDataStore,periphDesc);
		
        thisPeriph = this;
        
        // vrefPresent gates the internal reference fallback for CCH_CVREFN in updateInputVals; it
        // needs a VREF peripheral and either a BGSEL or a CVREFM field in CVRCON.
        vrefPresent = (periphVREF != null) && 
        		((retrieveSFRField("CVRCON","BGSEL") != null ) || 
        				(retrieveSFRField("CVRCON","CVREFM") != null));
        		
        // Either may be null on a device without that peripheral; every later use checks for null
        // first.
        periphPWM = periphSet.getPeripheral(KEY_PERIPH_PWM);
        periphTMR2 = periphSet.getPeripheral(KEY_PERIPH_TMR2);
        
        // The processor observer tracks Idle mode for checkEvents and is removed again in deInit.
        processor.addObserver(observerProcessor);

	}
	
	@Override
	public void deInit() {
        // Undoes every registration that the filter clock setup may have made, whatever CFSEL was,
        // before the base teardown.
        periphSet.removeFromActivePeripheralList(thisPeriph);
        if (periphPWM != null) {
            periphPWM.removeObserver(observerPeripheral);
        }
        if (periphTMR2 != null) {
            periphTMR2.removeObserver(observerPeripheral);
        }
        processor.removeObserver(observerProcessor);
		super.deInit();
	}

	@Override
	protected void createObservers() {
		super.createObservers(); // from commonbase
		
        // Each observer is created only when its register or pin exists on this device, so a
        // missing one stays null.
        if (sfrCMCON != null) {
            observerCMCON = new ObserverCMCON();
        }
        if (sfrCMMSKCON != null) {
            observerCMMSKCON = new ObserverCMMSKCON();
        }
        if (sfrCMMSKSRC != null) {
            observerCMMSKSRC = new ObserverCMMSKSRC();
        }
        if (sfrCMFLTR != null) {
            observerCMFLTR = new ObserverCMFLTR();
        }
        if (pinC4INN != null) {
            observerPinC4INN = new ObserverPinC4INN();
        }
        if (pinCINA != null) {
            observerPinCINA = new ObserverPinCINA();
        }
        if (pinCINB != null) {
            observerPinCINB = new ObserverPinCINB();
        }
        if (pinCINC != null) {
            observerPinCINC = new ObserverPinCINC();
        }
        if (pinCIND != null) {
            observerPinCIND = new ObserverPinCIND();
        }
        if (pinPWM1L1 != null) {
            observerPinPWM1L1 = new ObserverPinPWM1L1();
        }
        if (pinPWM1H1 != null) {
            observerPinPWM1H1 = new ObserverPinPWM1H1();
        }
        if (pinPWM1L2 != null) {
            observerPinPWM1L2 = new ObserverPinPWM1L2();
        }
        if (pinPWM1H2 != null) {
            observerPinPWM1H2 = new ObserverPinPWM1H2();
        }
        if (pinPWM1L3 != null) {
            observerPinPWM1L3 = new ObserverPinPWM1L3();
        }
        if (pinPWM1H3 != null) {
            observerPinPWM1H3 = new ObserverPinPWM1H3();
        }
	}



	// update from common base
	@Override
	public void update(){
		// The filter is shifted before updateComp. This means checkFilter reads samples that were
		// taken from the raw comparisons of earlier calls, not the current one.
		updateFilter();
		updateComp();
		// event update done in updateComp
	}
	
	/**
	 * The order is fixed: the filter may hold the old COUT, blanking may then override with HLMS,
	 * and checkEvents runs before updateOutputVals writes COUT, so it still compares against the
	 * previous output.
	 */
	protected void updateComp(){

		if(compCON == ENABLED){
			updateInputVals();
			// Ties count as high: valP 1.0 and valN 1.0 give 1, or 0 after CPOL inversion.
			valComp = valP >= valN ? 1 : 0; // TODO hysteresis
			if(compCPOL==ENABLED){
				valComp = 1 - valComp;
			}
			// Stored before the filter and blanking are applied, so the next updateFilter tick
			// samples the unfiltered result.
			rawComp = valComp;
			
 			checkFilter();	// filter has been updated previously
 			checkBlanking();
			checkEvents();
			
			updateOutputVals();



		} else {
			// A disabled comparator writes 0 to COUT and CXOUT and skips filter, blanking and
			// events; the pin changes only if COE is still set.
			valComp = 0;							
 			updateOutputVals();
		}

	}

	protected void updateInputVals(){
		// positive input
		if(compCREF == ENABLED){
			// With no VREF peripheral, valP keeps its previous value.
			if(periphVREF != null){
				valP = periphVREF.getVREF();
			}
		} else {
			valP = pinvalCINA;
		}
		
		switch (compCCH){
		case CCH_CINB:
			valN = pinvalCINB;
			break;
		case CCH_CINC:
			valN = pinvalCINC;
			break;
		case CCH_CIND:
			valN = pinvalCIND;
			break;
		case CCH_CVREFN:

			// For CCH_CVREFN the C4INN pin wins if the device has one, then the VREF peripheral's
			// internal reference, then the fixed value 0.6.
			if(pinC4INN != null){
				valN = pinvalC4INN;
			} else if (vrefPresent){
				valN = periphVREF.getINTREFN();
			} else {
				valN = 0.6;
			}

			break;
		default: break; // nothing to update
		}

	}

	
	protected void updateOutputVals(){
		
		// COUT and CXOUT always get the same value; the output pin is driven only when COE is set
		// and the pin exists.
		sfrCMCON.privilegedSetFieldValue(fieldCOUT, valComp);
		sfrCMSTAT.privilegedSetFieldValue(fieldCXOUT, valComp);
		if(compCOE == ENABLED && pinCOUT != null){
			pinCOUT.set(valComp == 1 ? Pin.PinState.HIGH : Pin.PinState.LOW);
		}

	}


	/**
	 * Releasing every input and output pin first means that a CCH change or a disable drops the
	 * pin taken before; only the pins in use are then reacquired.
	 */
	protected void updatePins(){
		// release all
		if(pinCINA != null) pinCINA.releaseOwnership(pinNameCINA);
		if(pinCINB != null) pinCINB.releaseOwnership(pinNameCINB);
		if(pinCINC != null) pinCINC.releaseOwnership(pinNameCINC);
		if(pinCIND != null) pinCIND.releaseOwnership(pinNameCIND);
		if(pinCOUT != null) pinCOUT.releaseOwnership(pinNameCOUT);
		
		// When enabled, COUT is acquired even with COE clear, while updateOutputVals drives it
		// only with COE set.
		if(compCON == ENABLED){
			// acquire output
			if(pinCOUT != null) pinCOUT.acquireOwnership(pinNameCOUT);
			if(pinCINA != null) pinCINA.acquireOwnership(pinNameCINA);
			// acquire correct pin, if any
			switch (compCCH){
			case CCH_CINB:
				if(pinCINB != null) pinCINB.acquireOwnership(pinNameCINB);
				break;
			case CCH_CINC:
				if(pinCINC != null) pinCINC.acquireOwnership(pinNameCINC);
				break;
			case CCH_CIND:
				if(pinCIND != null) pinCIND.acquireOwnership(pinNameCIND);
				break;
			// CCH_CVREFN lands here and acquires no input pin, C4INN included.
			default: // nothing to do
				break;
			}
		}
	}
	
	// boolean variables for checkBlanking
	boolean andVal, orVal, selSrcA, selSrcB, selSrcC, selsrcRet;
				
	/**
	 * Two-level mask gate: the AND stage combines every enabled source, true or inverted, and the
	 * OR stage combines its enabled sources plus the AND result or its inverse. A true OR result
	 * forces valComp to HLMS. Example: with AAEN=1, ABNEN=1, PAGS=1, source A high and source B
	 * low, andVal is true & true & !false = true, so orVal is true and the output becomes HLMS.
	 */
	protected void checkBlanking(){
		
		selSrcA = selectSource(compSELSRCA);
		selSrcB = selectSource(compSELSRCB);
		selSrcC = selectSource(compSELSRCC);
		// andVal starts true only if some AND input is enabled; with none enabled it stays false,
		// so NAGS alone makes orVal true and blanks on every pass.
		andVal = (compAAEN == 1) || (compAANEN == 1) || (compABEN == 1)
						|| (compABNEN == 1) || (compACEN == 1) || (compACNEN == 1);
		
		if(andVal){
			if(compAAEN == 1){
				andVal &= selSrcA;
			}
			if(compAANEN == 1){
				andVal &= !selSrcA;
			}
			if(compABEN == 1){
				andVal &= selSrcB;
			}
			if(compABNEN == 1){
				andVal &= !selSrcB;
			}
			if(compACEN == 1){
				andVal &= selSrcC;
			}
			if(compACNEN == 1){
				andVal &= !selSrcC;
			}
		}

		// or settings
		orVal = false;
		
		if(compOAEN == 1){
			orVal |= selSrcA;
		}
		if(compOANEN == 1){
			orVal |= !selSrcA;
		}		
		if(compOBEN == 1){
			orVal |= selSrcB;
		}
		if(compOBNEN == 1){
			orVal |= !selSrcB;
		}		
		if(compOCEN == 1){
			orVal |= selSrcC;
		}
		if(compOCNEN == 1){
			orVal |= !selSrcC;
		}
		
		if(compPAGS == 1){
			orVal |= andVal;
		}		
		if(compNAGS == 1){
			orVal |= !andVal;
		}
		
		
		// With no OR input enabled, orVal stays false and the output passes unchanged.
		if(orVal){
			valComp = compHLMS;
		}
	}

	/**
	 * Reports whether the PWM pin picked by a SELSRC value is HIGH, using the cached pin states;
	 * values above 5 give false.
	 */
	protected boolean selectSource(int selsrc){
		
		selsrcRet = false;
		
		switch (selsrc){
		case SELSRC_PWM1L1: selsrcRet = pinvalPWM1L1 == Pin.PinState.HIGH; break;
		case SELSRC_PWM1H1: selsrcRet = pinvalPWM1H1 == Pin.PinState.HIGH; break;
		case SELSRC_PWM1L2: selsrcRet = pinvalPWM1L2 == Pin.PinState.HIGH; break;
		case SELSRC_PWM1H2: selsrcRet = pinvalPWM1H2 == Pin.PinState.HIGH; break;
		case SELSRC_PWM1L3: selsrcRet = pinvalPWM1L3 == Pin.PinState.HIGH; break;
		case SELSRC_PWM1H3: selsrcRet = pinvalPWM1H3 == Pin.PinState.HIGH; break;
		default: break;
		}
		
		return selsrcRet;
	}
	
	/**
	 * Clears the samples, tick count and divider, so afterwards checkFilter holds the output until
	 * FILTER_SIZE new ticks arrive.
	 */
	protected void resetFilter(){
		filterCount = 0;
		filterDivider = 0;
		for(int f = 0; f < FILTER_SIZE; f++){
			filterComp[f] = 0;
		}
	}
	
	/**
	 * Takes one sample every 2^CFDIV calls. With CFDIV 2 the divider runs 1, 2, 3, 0 and samples
	 * on every fourth call; with CFDIV 0 it wraps at once and samples on every call.
	 */
	protected void updateFilter(){
		// update divider
		filterDivider++;
		if(filterDivider >= Math.pow(2,compCFDIV)){
			filterDivider = 0;
		}
		
		if(filterDivider == 0){ // tick
			// update filter count
			if(filterCount < FILTER_SIZE){
				filterCount++;
			}
			// update filter compare
			for(int f = FILTER_SIZE - 1; f > 0; f--)
			{
				// Shifts older samples toward the end so that index 0 always holds the newest raw
				// comparison.
				filterComp[f] = filterComp[f-1];
			}
			filterComp[0] = rawComp;
		}

	}
	
	boolean filterNeeded;
	/**
	 * While filtering, the output is held at the current COUT until FILTER_SIZE ticks are stored
	 * and all of them are equal. For example, samples 1,1,0 hold COUT, while samples 1,1,1 let
	 * rawComp through and reset the filter, so the passes that follow hold again until three new
	 * ticks are stored.
	 */
	protected void checkFilter(){
		filterNeeded = false;
		// filter enabled
		if(compCFLTREN == 1){
			filterNeeded = true;
			
			if(filterCount >= FILTER_SIZE){ // need to check if different
				
				filterNeeded = false;
				for(int f = 0; f < FILTER_SIZE - 1; f++){
					filterNeeded |= (filterComp[f] != filterComp[f + 1]);
				}
				if(!filterNeeded){ // just as a reset
					resetFilter();
				}
			}
		}
		
		if(filterNeeded){
			valComp = compCOUT;
		}

	}
	
	boolean eventOccurred;
	/**
	 * Raises an event only when the new output differs from COUT and CEVT is not already set;
	 * EVPOL then picks the edge, e.g. LOW_TO_HI accepts only COUT 0 going to valComp 1.
	 */
	protected void checkEvents(){

		eventOccurred = false;
		
		if(valComp != compCOUT && compCEVT == 0){	// otherwise, nothing changed
			
			switch (compEVPOL){
			case EVPOL_DISABLED:
				break;
				
			case EVPOL_LOW_TO_HI:
				eventOccurred = (compCOUT == 0) && (valComp == 1); 
				break;
				
			case EVPOL_HI_TO_LOW:
				eventOccurred = (compCOUT == 1) && (valComp == 0);
				break;
				
			case EVPOL_ANY:
				eventOccurred = true;
				break;		
				
				
			}
		}
		
		if(eventOccurred){
			sfrCMCON.setFieldValue(fieldCEVT, 1L);
			sfrCMSTAT.setFieldValue(fieldCXEVT, 1L);
			
			// The interrupt flag is set unless the core is in Idle with CMIDL set; CEVT and CXEVT
			// are set either way.
			if(!inIdle || compCMIDL == 0){
				sfrIFS.setFieldValue(fieldIFS, 1L);
			}
		}
	}
	
	/**
	 * Copies CEVT into CMSTAT's CXEVT whenever it changes, so a write to CEVT, such as clearing
	 * it, shows in both registers, then reacquires pins and recomputes the output. If register
	 * writes made inside updateComp notify this observer again, the updating flag limits that call
	 * to the base update.
	 */
	protected class ObserverCMCON extends ObserverCMCONCommon {
	
		public void update(SFR sfr, SFR.SFRObserver.SFREvent event,
				SFR.SFRObserver.SFREventSource eventSource) {
			super.update(sfr, event, eventSource);
			
			// additional steps if CEVT changes
			if(compCEVT != prevCEVT){
				sfrCMSTAT.privilegedSetFieldValue(fieldCXEVT, compCEVT);
			}
			
			// general update of everything else
			if(!updating){
				updating = true;
				updatePins();
				updateComp();
				updating = false;
			}
		}
	}
	
	/**
	 * Handles a write the same way as ObserverCMCON, on the same base observer type.
	 */
	protected class ObserverCMSTAT extends ObserverCMCONCommon {
		
		public void update(SFR sfr, SFR.SFRObserver.SFREvent event,
				SFR.SFRObserver.SFREventSource eventSource) {
			super.update(sfr, event, eventSource);
			
			// additional steps if CEVT changes
			if(compCEVT != prevCEVT){
				sfrCMSTAT.privilegedSetFieldValue(fieldCXEVT, compCEVT);
			}
			
			// general update of everything else
			if(!updating){
				updating = true;
				updatePins();
				updateComp();
				updating = false;
			}
		}

	}

	/**
	 * Moves the filter clock registration only when CFLTREN changes. FCY puts this peripheral on
	 * the active list so that update() samples, PWM or TMR2 hooks observerPeripheral into that
	 * peripheral, and disabling removes all three. A CFSEL change while CFLTREN stays set keeps
	 * the earlier registration.
	 */
	protected class ObserverCMFLTR extends ObserverCMFLTRCommon {
		public void update(SFR sfr, SFR.SFRObserver.SFREvent event,
				SFR.SFRObserver.SFREventSource eventSource) {
			super.update(sfr, event, eventSource);
			if(!updating){
				updating = true;
				// update if CFLTREN changes
				if(compCFLTREN != prevCFLTREN){
					if(compCFLTREN == 1){
						
						switch (compCFSEL){
						case CFSEL_FCY: periphSet.addToActivePeripheralList(thisPeriph);
										break;
						case CFSEL_PWM: if(periphPWM != null){
													periphPWM.addObserver(observerPeripheral);
												}
										break;
						case CFSEL_TMR2: if(periphTMR2 != null){
													periphTMR2.addObserver(observerPeripheral);
												}
										break;
						}
										
					} else { // filter disabled, need to remove all possible observers from peripherals
						periphSet.removeFromActivePeripheralList(thisPeriph);
						if(periphPWM != null){
							periphPWM.removeObserver(observerPeripheral);
						}					
						if(periphTMR2 != null){
							periphTMR2.removeObserver(observerPeripheral);
						}
					}
				}
				
				// Any CMFLTR write handled here, including a new CFDIV, restarts sampling from an
				// empty filter.
				resetFilter();
				
				updating = false;
			}
		}
	} 
	
	/**
	 * Blanking settings changed, so the output is recomputed at once under the nesting guard.
	 */
	protected class ObserverCMMSKCON extends ObserverCMMSKCONCommon{
        public void update(SFR sfr, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource eventSource) {
            super.update(sfr, event, eventSource);
            if (!updating) {
                updating = true;
                updateComp();
                updating = false;
            }
        }
	}

	protected class ObserverCMMSKSRC extends ObserverCMMSKSRCCommon{
        public void update(SFR sfr, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource eventSource) {
            super.update(sfr, event, eventSource);
            if (!updating) {
                updating = true;
                updateComp();
                updating = false;
            }
        }
	}
	
	// Pin observers
	
	protected class ObserverPinC4INN extends ObserverPinC4INNCommon {
        /**
         * The base update refreshes the cached input value; the output is then recomputed at once
         * under the nesting guard.
         */
        public void update(Pin pin, Pin.PinObserver.PinEvent event) {
            super.update(pin, event);
            if (!updating) {
                updating = true;
                updateComp();
                updating = false;
            }
        }

	}
	protected class ObserverPinCINA extends ObserverPinCINACommon {
        public void update(Pin pin, Pin.PinObserver.PinEvent event) {
            super.update(pin, event);
            if (!updating) {
                updating = true;
                updateComp();
                updating = false;
            }
        }

	}
	
	protected class ObserverPinCINB extends ObserverPinCINBCommon {
        public void update(Pin pin, Pin.PinObserver.PinEvent event) {
            super.update(pin, event);
            if (!updating) {
                updating = true;
                updateComp();
                updating = false;
            }
        }

	}
	
	protected class ObserverPinCINC extends ObserverPinCINCCommon {
        public void update(Pin pin, Pin.PinObserver.PinEvent event) {
            super.update(pin, event);
            if (!updating) {
                updating = true;
                updateComp();
                updating = false;
            }
        }

	}
	
	protected class ObserverPinCIND extends ObserverPinCINDCommon {
        public void update(Pin pin, Pin.PinObserver.PinEvent event) {
            super.update(pin, event);
            if (!updating) {
                updating = true;
                updateComp();
                updating = false;
            }
        }

	}
	
	/**
	 * PWM pin states feed selectSource, so a PWM edge can start or end blanking on the same
	 * notification.
	 */
	protected class ObserverPinPWM1L1  extends ObserverPinPWM1L1Common {
        public void update(Pin pin, Pin.PinObserver.PinEvent event) {
            super.update(pin, event);
            if (!updating) {
                updating = true;
                updateComp();
                updating = false;
            }
        }

	}
	
	protected class ObserverPinPWM1H1  extends ObserverPinPWM1H1Common {
        public void update(Pin pin, Pin.PinObserver.PinEvent event) {
            super.update(pin, event);
            if (!updating) {
                updating = true;
                updateComp();
                updating = false;
            }
        }

	}
		
	protected class ObserverPinPWM1L2  extends ObserverPinPWM1L2Common {
        public void update(Pin pin, Pin.PinObserver.PinEvent event) {
            super.update(pin, event);
            if (!updating) {
                updating = true;
                updateComp();
                updating = false;
            }
        }

	}
	
	protected class ObserverPinPWM1H2  extends ObserverPinPWM1H2Common {
        public void update(Pin pin, Pin.PinObserver.PinEvent event) {
            super.update(pin, event);
            if (!updating) {
                updating = true;
                updateComp();
                updating = false;
            }
        }

	}
	
	protected class ObserverPinPWM1L3  extends ObserverPinPWM1L3Common {
        public void update(Pin pin, Pin.PinObserver.PinEvent event) {
            super.update(pin, event);
            if (!updating) {
                updating = true;
                updateComp();
                updating = false;
            }
        }

	}
	
	protected class ObserverPinPWM1H3  extends ObserverPinPWM1H3Common {
        public void update(Pin pin, Pin.PinObserver.PinEvent event) {
            super.update(pin, event);
            if (!updating) {
                updating = true;
                updateComp();
                updating = false;
            }
        }

	}
	
	
	// peripheral observers	
	protected class ObserverPeripheral implements
	Peripheral.PeripheralObserver {
		/**
		 * Filter tick driven by PWM or TMR2 notifications; it only samples rawComp, and the held
		 * output changes at the next updateComp.
		 */
		public void notify(Peripheral peripheral, 
				Peripheral.PeripheralObserver.PeripheralEvent event, Object eventData) {
			// update filter
			updateFilter();
		}
	}
	
	// processor observer
	protected class ObserverProcessor implements Processor.ProcessorObserver {
        /**
         * Only a power-save entry into Idle sets inIdle, other modes leave it unchanged, and a
         * WAKEUP event clears it.
         */
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventData) {
            if (event == Processor.ProcessorObserver.ProcessorEvent.POWER_SAVE_ENTERED) {
                if (eventData instanceof OperatingMode) {
                    if (((OperatingMode)eventData) == OperatingMode.IDLE) {
                        inIdle = true;
                    }
                }
            }
            if (inIdle) {
                if (event == Processor.ProcessorObserver.ProcessorEvent.WAKEUP) {
                    inIdle = false;
                }
            }
        }
    }

	
}
