/*
 * Simulates an output compare module with a Fault A input and optional Fault B and C inputs. It
 * counts its own OCxTMR, compares it with cached OCxR and OCxRS values, drives the OCx pin and
 * raises the OCxIF interrupt flag. Writes to the module's SFRs reach OutputCompareSFRObserver,
 * which caches register values and reapplies mode, timer, sync or trigger source, inversion and
 * fault settings; update then advances the counter and the per-mode sequence once the module is in
 * the processor's active peripheral list. OutputComparePeripheralObserver reacts to timer resets,
 * trigger starts and carries from the odd module of a cascaded pair, and OutputComparePinObserver
 * latches fault pin changes in PWM modes. All of these share mutable fields, and init must run
 * first because it builds the SFR, field and pin maps everything else reads.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Timer.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class OutputCompare_FLTABC extends PeripheralDefault {
    
    /**
     * The single constant is sent as the event object when the odd module of a cascaded pair (OC1
     * or OC3) sees OCxTMR equal to its OCxR; the even module's observer tests for it by identity.
     */
    public enum OC32OddOCModuleEvent{OddOCModule_OCxTMRandOCxRMatch};
    
    /**
     * Broadcasts to every observer, but only an enabled even module in cascade mode acts on it:
     * OC2 when this is OC1, OC4 when this is OC3. Every other receiver fails the name-pair test
     * and ignores it.
     */
    private void notifyOC32OddOCModule(){
		notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, OC32OddOCModuleEvent.OddOCModule_OCxTMRandOCxRMatch);
	}
    
    /**
     * Return the OutputCompare peripheral name
     */
    private String thisPeripheralName(){
    	return getName();
    }
    
    /**
     * Checks if Fault A input on pin is Active low
     */
    private boolean isFaultADetectedOnPin() {
        // Any state other than HIGH counts as a fault, so the input is active low. OCFA is taken
        // from the pins map without a null check, unlike OCFB and OCFC, because init takes it for
        // granted.
        return pins.get(OutputComparePin_FLTABC.OCFA.key()).get() != Pin.PinState.HIGH;
    }
    
    /**
     * Checks if Fault B input on pin is Active low
     */
    private boolean isFaultBDetectedOnPin() {
        // OCFB is null when the processor's pin set has no pin of that name, and fault B is then
        // never detected from the pin.
        if (OCFB != null){
            return OCFB.get() != Pin.PinState.HIGH;
        }
        return false;
    }
    
    /**
     * Checks if Fault C input on pin is Active low
     */
    private boolean isFaultCDetectedOnPin() {
        if (OCFC != null){
            return OCFC.get() != Pin.PinState.HIGH;
        }
        return false;
    }
    
    /**
     * Check if OCxR value is zero
     */
    private boolean isOCxZero() {
        // Compares the cached valueOCxR rather than a live read; the cache changes only when the
        // SFR observer sees a write that alters OCxR.
        return valueOCxR == 0L;
    }
    
    /**
     * PWM output
     * <p> Drives OCx to its inactive level once OCxTMR has reached
     * the latched OCxR value
     */
    private void pwmOutput() {
    	// Compares against the OCxR copy latched at the last sync reset (or on entering mode 7),
    	// so writing OCxR mid-period does not change the current pulse. This only drives the
    	// inactive level; the caller applies the active level first. With a latched value of 40,
    	// OCxTMR 0 to 39 leaves the pin active, and from 40 onward the pin goes low, or high when
    	// inverted.
    	if (OCxTMR.read() >= valueOCxRPWMPrev) {
    		if (OCxOutputIsInverted == false) {
    			setOCxPinLow();
    		} else {
    			setOCxPinHigh();
    		}
    	}
    }
    
    /**
     * Fault state for pin A
     */
    private void setFaultStateA() {
    	// OCFLTA is a required field, so it is written without a check. OCFLTB and OCFLTC are
    	// optional and are guarded by hasField.
    	OCxCON1.privilegedSetFieldValue(OutputCompareField_FLTABC.OCFLTA.toString(), 1);
    }
    
    /**
     * Fault state for pin B
     */
    private void setFaultStateB() {
    	// On a device whose OCxCON1 has no OCFLTB field this does nothing, so fault B state is
    	// simply not reported there.
    	if (OCxCON1.hasField("OCFLTB")) {
    		OCxCON1.privilegedSetFieldValue("OCFLTB", 1);
    	}
    }
    
    /**
     * Fault state for pin C
     */
    private void setFaultStateC() {
    	if (OCxCON1.hasField("OCFLTC")) {
    		OCxCON1.privilegedSetFieldValue("OCFLTC", 1);
    	}
    }
    
    /**
     * Reset FLTA bit
     */
    private void clearFaultStateA() {
    	// The fault status bit is cleared only from the sync-reset path in the peripheral
    	// observer, never when the fault pin is released.
    	OCxCON1.privilegedSetFieldValue(OutputCompareField_FLTABC.OCFLTA.toString(), 0);
    }
    
    /**
     * Reset FLTB bit
     */
    private void clearFaultStateB() {
    	if (OCxCON1.hasField("OCFLTB")) {
    		OCxCON1.privilegedSetFieldValue("OCFLTB", 0);
    	}
    }
    
    /**
     * Reset FLTC bit
     */
    private void clearFaultStateC() {
    	if (OCxCON1.hasField("OCFLTC")) {
    		OCxCON1.privilegedSetFieldValue("OCFLTC", 0);
    	}
    }
    
    /**
     * Observes the timers and other modules used as synchronization,
     * trigger or cascade sources
     */
    public class OutputComparePeripheralObserver implements Peripheral.PeripheralObserver {

        /**
         * Handles three kinds of notice: PERIPH_DONE from a sync, trigger or cascade source; the
         * odd module's match event; and a timer start. All generators are matched by name,
         * ignoring case, because one observer instance is registered on many peripherals.
         */
        @Override
        public void notify(Peripheral generator, PeripheralEvent event, Object eventObject) {
        	if (event == PeripheralEvent.PERIPH_DONE){
        		// Outside cascade mode, PERIPH_DONE means the selected sync or trigger source
        		// completed a period. Which role applies depends on OCTRIG, held in TriggerOCxTMR.
        		if(OC32Mode == false){
            		if(TriggerOCxTMR == false){
            			// A null SYNCSFR means no sync source has been chosen, so notices from any
            			// generator are ignored.
            			if((SYNCSFR != null) && (generator.getName().equalsIgnoreCase(SYNCSource))){
            				afterSync = true;
            			}
            			// In PWM mode a reset of the sync source starts a new period. Latching
            			// OCxR and OCxRS here makes a duty value written mid-period take effect
            			// only from the next period.
            			if ((pwmMode == true) && ((SYNCSFR != null) && (generator.getName().equalsIgnoreCase(SYNCSource)))){
            				MPLABLogger.mplog.fine("The selected timer was reset in PWM mode.");
            				// update prev for OCxR and OCxRS if we are reseting on a pwm timer reset
							valueOCxRPWMPrev = valueOCxR;
							valueOCxRSPWMPrev = valueOCxRS;
							// Only edge-aligned PWM (OCM 6) raises the interrupt at the period
							// boundary. Center-aligned PWM raises it from its own sequence in
							// update.
							if (getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON1.key(), OutputCompareField_FLTABC.OCM.key()) == 6){
								// set IFx when the timer is reset
								setInterruptFlag();
							}
							// reset fault flags if FaultXenable is true and !faultSet
							if ((faultInputAEnable == true) && (faultASet == false)) {
							  faultAOccurred = false;
							  clearFaultStateA();
							}
							if ((faultInputBEnable == true) && (faultBSet == false)) {
							  faultBOccurred = false;
							  clearFaultStateB();
							}
							if ((faultInputCEnable == true) && (faultCSet == false)) {
							  faultCOccurred = false;
							  clearFaultStateC();
							}
            			}
            		}else{
            			// In trigger mode the source's PERIPH_DONE starts counting. It sets
            			// afterTrigger and TRIGSTAT to 1, which makes update advance OCxTMR
            			// instead of holding it at 0.
            			if((TriggerSFR != null) && (generator.getName().equalsIgnoreCase(TriggerSource))){
            				afterTrigger = true;
            				// Uses a notifying, non-privileged write, so this write also reaches
            				// the SFR observer of this module.
            				OCxCON2.setFieldValue(OutputCompareField_FLTABC.TRIGSTAT.toString(), 1L);
            			}
            		}
            	// in cascade mode check if PERIPH_DONE is from the odd module of the pair
            	} else if(OC32Mode == true){
					// Carry into the high half of a cascaded pair. The odd module sends
					// PERIPH_DONE from setInterruptFlag when its counter passes 65535, and the
					// even module adds one to its own count. For example, a count of 5 becomes 6
					// and is written to this module's OCxTMR without notifying observers.
					if((thisPeripheralName().equalsIgnoreCase("OC2") && generator.getName().equalsIgnoreCase("OC1")) || (thisPeripheralName().equalsIgnoreCase("OC4") && generator.getName().equalsIgnoreCase("OC3"))) {
						OCxTMREvenModuleValue += 1;
						OCxTMR.privilegedWriteWithoutNotify(OCxTMREvenModuleValue);
					}
				}
         // Observe OCxTMR and OCxR match of the odd module in cascade mode
        } else if ((isOCEnabled == true) && (event == PeripheralEvent.PERIPH_EVENT) && (eventObject == OC32OddOCModuleEvent.OddOCModule_OCxTMRandOCxRMatch)) {
        	// The even module acts only on its partner's low-half match. It toggles and flags only
        	// when its own OCxTMR also equals its OCxR, so both halves must match on the same
        	// event.
        	if((OC32Mode == true) && 
			 	((thisPeripheralName().equalsIgnoreCase("OC2") && generator.getName().equalsIgnoreCase("OC1")) ||
			 		(thisPeripheralName().equalsIgnoreCase("OC4") && generator.getName().equalsIgnoreCase("OC3")))
			 	){
			 	if( doOCxTMRandOCxRMatch()){
					toggleOCxPin();
					setInterruptFlag();
				}
			 } 
		// record that a timer has started
		} else if ((isOCEnabled == true) && (event == PeripheralEvent.PERIPH_EVENT) && (eventObject instanceof Timer.TimerEvent)&&(eventObject == Timer.TimerEvent.TIMER_START)) {
			// The instanceof test comes first, so event objects of other types never reach the
			// identity comparison.
			timerStarted = true;
		}
    } 
    
    }
    
    /**
     * Observe fault pins A, B and C
     */
    public class OutputComparePinObserver implements Pin.PinObserver {

		@Override
		public void update(Pin generator, PinEvent event) {
			// The three pin tests are independent ifs, and each one reacts only in PWM mode with
			// its ENFLTx enabled. A HIGH pin marks the fault released (faultASet false) but leaves
			// faultAOccurred latched. Any other state sets both flags and the OCFLTA status bit.
			// The event argument is not used; the pin's current state decides.
			if (generator.isNamed("OCFA") == true) {
				if (pwmMode == true) {
					if (faultInputAEnable == true) {
						if (isOCFASet()) {
							faultASet = false;
						} else {
							faultASet = true;
							faultAOccurred = true;
							setFaultStateA();
						}
					}
				}
			}
			// Same rule for fault B. This branch runs only if OCFB existed at init and had this
			// observer attached.
			if (generator.isNamed("OCFB") == true) {
				if (pwmMode == true) {
					if (faultInputBEnable == true) {
						if (isOCFBSet()) {
							faultBSet = false;
						} else {
							faultBSet = true;
							faultBOccurred = true;
							setFaultStateB();
						}
					}
				}
			}
			// Same rule for fault C, with the same dependence on OCFC existing at init.
			if (generator.isNamed("OCFC") == true) {
				if (pwmMode == true) {
					if (faultInputCEnable == true) {
						if (isOCFCSet()) {
							faultCSet = false;
						} else {
							faultCSet = true;
							faultCOccurred = true;
							setFaultStateC();
						}
					}
				} 
			}
		}
	}
    
    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDescription) {
        // The superclass must be initialised before the SFR and pin lookups below.
        super.init(dataStore, periphDescription);
        processor = dataStore.getProcessor();
        String temp = periphDescription.getParam(0).getPattern();
        // The first parameter's pattern is parsed as this module's owner number, and a non-numeric
        // pattern throws NumberFormatException. The match functions compare it with SYNCSEL to
        // decide whether OCxTMR rolls over at OCxRS.
        periphOwner = Long.parseLong(temp);
        pinSet = processor.getPinSet();
		// The maps are sized from the enum counts. Entries are added only for SFRs and fields this
		// instance owns.
		sfrMap = new HashMap<String, SFR>(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.values().length);
		fieldMap = new HashMap<String, List<SimulatorDataStore.SFRFieldDesc>>(OutputCompareField_FLTABC.values().length);
		pins = new HashMap<String, Pin>(OutputComparePin_FLTABC.values().length);
        // The same TMRyObserver is attached to every listed timer, input capture, output compare,
        // comparator and ADC peripheral that exists, and absent names are skipped. The observer
        // filters by name, so later SYNCSEL changes need no re-subscription.
        Peripheral perTorS = processor.getPeripheralSet().getPeripheral("TMR2");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("TMR3");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("TMR4");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("TMR5");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("TMR1");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("IC1");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("IC1");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("IC2");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("IC3");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("IC4");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("IC5");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("OC1");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("OC2");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("OC3");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("OC4");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("OC5");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("COMP1");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("COMP2");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("COMP3");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		perTorS = processor.getPeripheralSet().getPeripheral("ADC");
		if (perTorS != null)
		    perTorS.addObserver(TMRyObserver);
		// For each SFR kind whose owner pattern matches this instance, the real SFR is stored,
		// controlObserver is attached for writes, and descriptors for every non-BLANK field are
		// registered. An SFR kind that does not match stays out of sfrMap, and a later lookup of
		// it yields null.
		for (OutputCompareField_FLTABC.OutputCompare_FLTABCSFR sfr : OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.values()) {
	            if (sfr.ownerMatches(periphDesc.getParam(0).getPattern())) {
		            sfrMap.put(sfr.key(), getSFR(sfr.key()));
		            sfrMap.get(sfr.key()).addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
		            for (OutputCompareField_FLTABC field : sfr.getFieldSet()) {
		                if (field != OutputCompareField_FLTABC.BLANK) addBitField(sfr.key(), field.key(), field.name(), field.fieldWidth(), field.optional());
		            }
	        }
		}//end for OutputCompare_FLTABCSFR sfr
		// Builds a composite mask for each OCxCON1 field by ORing every descriptor's mask shifted
		// to its bit. For example, a field described as three one-bit pieces at bits 0, 1 and 2
		// gives 7. Fields the device lacks must be optional and are left out; the assert checks
		// this only when assertions are enabled.
		maskMapOCxCON1 = new EnumMap<OutputCompareField_FLTABC, Long>(OutputCompareField_FLTABC.class);
        for (OutputCompareField_FLTABC f : OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON1.getBits()){
            long maskComposite = 0L;
            List<SimulatorDataStore.SFRFieldDesc> fieldList = fieldMap.get(f.key());
            if((fieldList == null)||(fieldList.isEmpty())){
            	assert(f.optional());
            }else{
		        for (SimulatorDataStore.SFRFieldDesc s : fieldMap.get(f.key())) {
		            maskComposite |= s.getMask() << s.getBit();
		        }
		        maskMapOCxCON1.put(f, maskComposite);
            }
        }
        // OCxCON1, OCxCON2, OCxR and OCxTMR must all have matched this instance's owner above, or
        // these lookups fail on a null map entry.
        OCxCON1 = processor.getSFRSet().getSFR(sfrMap.get(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON1.key()).getName());
		maskMapOCxCON2 = new EnumMap<OutputCompareField_FLTABC, Long>(OutputCompareField_FLTABC.class);
        for (OutputCompareField_FLTABC f : OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON2.getBits()){
            long maskComposite = 0L;
            List<SimulatorDataStore.SFRFieldDesc> fieldList = fieldMap.get(f.key());
            if((fieldList == null)||(fieldList.isEmpty())){
            	assert(f.optional());
            }else{
		        for (SimulatorDataStore.SFRFieldDesc s : fieldMap.get(f.key())) {
		            maskComposite |= s.getMask() << s.getBit();
		        }
		        maskMapOCxCON2.put(f, maskComposite);
            }
        }
        OCxCON2 = processor.getSFRSet().getSFR(sfrMap.get(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON2.key()).getName());
        OCxR = processor.getSFRSet().getSFR(sfrMap.get(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxR.key()).getName());
        OCxTMR = processor.getSFRSet().getSFR(sfrMap.get(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxTMR.key()).getName());
			// Every declared pin is fetched through getPin. OCFB and OCFC are instead looked up by
			// literal name in the pin set and may be null, so they get observers only when
			// present, while OCFA always gets one.
			for (OutputComparePin_FLTABC p : OutputComparePin_FLTABC.values()) {
	            pins.put(p.key(), getPin(p.key()));
	    } 
	   OCx = pins.get(OutputComparePin_FLTABC.OCx.key());
	   OCFA = pins.get(OutputComparePin_FLTABC.OCFA.key());
	   OCFA.addObserver(OCFxObserver); // observer for OCFA pin
	    OCFB = pinSet.getPin("OCFB");
	    if(OCFB != null) {
	        OCFB.addObserver(OCFxObserver);
	    }
	   OCFC = pinSet.getPin("OCFC");
	    if(OCFC != null) {
	        OCFC.addObserver(OCFxObserver);
	    }
    }
    
    
    @Override
    public void update() {
    	try{
			// The non-short-circuit & evaluates both operands. While one call runs,
			// OCinUpdateMethod makes any nested call do nothing, and the finally block clears it
			// even if a step throws.
			if ((isOutputCompareEnabled() == true) & (OCinUpdateMethod==false)) {
				OCinUpdateMethod=true;
				// Non-cascade modules advance OCxTMR, run the mode sequence and then handle
				// trigger status. In cascade mode only the odd modules OC1 and OC3 step here; even
				// modules advance through carries in the peripheral observer.
				if (OC32Mode == false) {
					if (TriggerOCxTMR == false) {
						// rollOver is set by a match function when OCxTMR reached OCxRS under
						// self-sync, owner sync or OCTRIG. It replaces one advance with a write of
						// 0.
						if (rollOver == true) {
							OCxTMR.privilegedWriteWithoutNotify(0L);
							rollOver = false;
						} else {
							// In sync mode OCxTMR mirrors the selected source timer one count
							// ahead, so a source value of 9 gives OCxTMR 10. A rollover flagged by
							// a match function overrides this for one update and writes 0. With no
							// sync source selected, the counter advances on its own.
							OCxTMR.privilegedWriteWithoutNotify((SYNCSFR == null ? OCxTMR : SYNCSFR).read() + 1L);
						}
					} else {
						// Before a trigger arrives, OCxTMR is held at 0. After it, the counter
						// value is written and then incremented, so the written value trails the
						// field by one: the first update writes 0 and leaves the field at 1.
						if (afterTrigger == true) {
							if (rollOver == true) {
								OCxTMR.privilegedWriteWithoutNotify(0L);
								rollOver = false;
							} else {
								OCxTMR.privilegedWriteWithoutNotify(OCxTMRSFRValue++);
							}
						} else {
							OCxTMRSFRValue = 0L;
							OCxTMR.privilegedWriteWithoutNotify(OCxTMRSFRValue);
						}

					}
					// selectedMode is the OCM value accepted by configureOnOCxCONChange. count is
					// the step of a short per-mode sequence that spreads the pin change and the
					// interrupt over successive updates. Every OCxCON1 reconfiguration restarts it
					// at 0.
					switch ((int) selectedMode) {
					case 1:
						// Mode 1 drives the active level. With OCxR 5: the update where OCxTMR is
						// 5 moves to step 1, OCxTMR 6 sets the pin active, 7 idles, and 8 raises
						// the flag unless OCxR and PRy are both 0. Step 3 waits until the pin
						// reads active, then restarts at 0.
						if (count == 0) {
							if (doOCxTMRandOCxRMatch() == true) {
								count++;
							}
						} else if (count == 1) {
							if (OCxOutputIsInverted == false) {
								setOCxPinHigh();
							} else {
								setOCxPinLow();
							}
							count++;
						} else if (count == 2) {
							count++;
						} else if (count == 3) {
							if (((isOCxHigh() == true && OCxOutputIsInverted == false) || (isOCxLow() == true && OCxOutputIsInverted == true))) {
								if (areOCxRAndPRyClear()) {
									count = 0;
								}else{
									setInterruptFlag();
									count = 0;
								}
							}
						}
						break;
					case 2:
						// Mode 2 follows the same timing as mode 1 but drives the inactive level,
						// and its final step has no OCxR and PRy zero check.
						if (count == 0) {
							if (doOCxTMRandOCxRMatch() == true) {
								count++;
							}
						} else if (count == 1) {
							if (OCxOutputIsInverted == false) {
								setOCxPinLow();
							} else {
								setOCxPinHigh();
							}
							count++;
						} else if (count == 2) {
							count++;
						} else if (count == 3) {
							if (((isOCxHigh() == true && OCxOutputIsInverted == true) || (isOCxLow() == true && OCxOutputIsInverted == false))) {
								/* The interrupt flag bit is set by a
								* compare match event when the pin is toggled from
								* high-to-low.
								*/
								setInterruptFlag();
								count = 0;
							}
						}
						break;
					case 3:
						if (count == 0) {
							// Toggle mode: toggleMatched blocks a second toggle while OCxTMR stays
							// equal to OCxR across updates. OCxR and PRy both 0 aborts the
							// sequence at steps 0, 1 and 3. Otherwise a match toggles the pin on
							// the next update, idles one update and then raises the flag.
							if (doOCxTMRandOCxRMatch() == true && toggleMatched == false) {
								if (areOCxRAndPRyClear()) {
									count = 0;
								} else {
									count++;
								}
							}
						} else if (count == 1) {
							if (areOCxRAndPRyClear()) {
								count = 0;
							} else {
								toggleOCxPin();
								count++;
							}
						} else if (count == 2) {
							count++;
						} else if (count == 3) {
							if (areOCxRAndPRyClear()) {
								count = 0;
							} else {
								setInterruptFlag();
								count = 0;
							}
						}
						// Evaluated after the step, so the next update's step 0 sees whether this
						// update already matched. The read here is live, while the comparison
						// value is the cached OCxR.
						toggleMatched = OCxTMR.read() == valueOCxR;
						break;
					case 4:
						/* An OCxR match drives the pin to its active level,
						* an OCxRS match drives it back; the interrupt flag
						* is set after the OCxRS match.
						*/
						if (count == 0) {
							if (doOCxTMRandOCxRMatch() == true) {
								count++;
							}
						} else if (count == 1) {
							if (OCxOutputIsInverted == false) {
								setOCxPinHigh();
							} else {
								setOCxPinLow();
							}
							count++;
						} else if (count == 2) {
							if (doOCxTMRandOCxRSMatch() == true) {
								count++;
							}
						} else if (count == 3) {
							if (OCxOutputIsInverted == false) {
								setOCxPinLow();
							} else {
								setOCxPinHigh();
							}
							count++;
						} else if (count == 4) {
							// Single pulse: after raising the flag, count moves to 6, which no
							// branch handles, so the module stays idle. Only an OCxCON1 write
							// resets count; the SFR observer reconfigures on OCM 4 even without a
							// value change, so rewriting the same mode rearms the pulse.
							count++;
						} else if (count == 5) {
							setInterruptFlag();
							count++;
						}
						break;
					case 5:
						/* An OCxR match drives the pin to its active level,
						* an OCxRS match drives it back; the interrupt flag
						* is set after the OCxRS match and the cycle restarts.
						*/
						if (count == 0) {
							// Continuous pulse with OCxR 10 and OCxRS 20: OCxTMR 10 moves to step
							// 1, 11 sets the pin active, 20 moves to step 3, 21 sets it inactive,
							// 22 idles and 23 raises the flag and restarts. The step sees OCxTMR
							// after this update's advance.
							if (doOCxTMRandOCxRMatch() == true) {
								count++;
							}
						} else if (count == 1) {
							if (OCxOutputIsInverted == false) {
								setOCxPinHigh();
							} else {
								setOCxPinLow();
							}
							count++;
						} else if (count == 2) {
							if (doOCxTMRandOCxRSMatch() == true) {
								count++;
							}
						} else if (count == 3) {
							if (OCxOutputIsInverted == false) {
								setOCxPinLow();
							} else {
								setOCxPinHigh();
							}
							count++;
						} else if (count == 4) {
							count++;
						} else if (count == 5) {
							setInterruptFlag();
							count = 0;
						}
						break;
					case 6:
						// Edge aligned PWM Mode
						if (((faultInputAEnable == true) && (faultAOccurred == true || isFaultADetectedOnPin()))
								|| (faultInputBEnable == true) && (faultBOccurred == true || isFaultBDetectedOnPin())
								|| (faultInputCEnable == true) && (faultCOccurred == true || isFaultCDetectedOnPin())) {
							// When a fault is detected in Edge-Aligned PWM
							// mode,the FLTOUT bit is used to set the value of
							// the OCx pin. The OCx I/O state is still controlled by the TRIS
							// bit.
							if (faultOutHigh == true) {
								setOCxPinHigh();
							} else {
								setOCxPinLow();
							}
						} else {
							/*
							 * Apply the active level, then drop it once OCxTMR has reached the latched OCxR value.
							 */
							if (OCxOutputIsInverted == false) {
								setOCxPinHigh();
							} else {
								setOCxPinLow();
							}
							pwmOutput();
						}
						break;
					case 7:
						if (((faultInputAEnable == true) && (faultAOccurred == true || isFaultADetectedOnPin()))
								|| (faultInputBEnable == true) && (faultBOccurred == true || isFaultBDetectedOnPin())
								|| (faultInputCEnable == true) && (faultCOccurred == true || isFaultCDetectedOnPin())) {
							// When a fault is detected in Center-Aligned PWM mode, the FLTOUT bit is used to set the 
							// value of the OCx pin.In this case, the OCx
							// pin I/O state is still controlled by the TRIS bit.
							if (faultOutHigh == true) {
								setOCxPinHigh();
							} else {
								setOCxPinLow();
							}
						} else {
							// Center-aligned PWM uses the latched copies. With a latched OCxR of
							// 10 and OCxRS of 30, the pin goes active the update after OCxTMR
							// reaches 10 and inactive the update after it reaches 30, and the flag
							// is raised two updates later.
							if (count == 0) {
								if (doOCxTMRandOCxRPWMMatch() == true) {
									count++;
								}
							} else if (count == 1) {
								if (OCxOutputIsInverted == false) {
									setOCxPinHigh();
								} else {
									setOCxPinLow();
								}
								count++;
							} else if (count == 2) {
								if (doOCxTMRandOCxRSPWMMatch() == true) {
									count++;
								}
							} else if (count == 3) {
								if (OCxOutputIsInverted == false) {
									setOCxPinLow();
								} else {
									setOCxPinHigh();
								}
								count++;
							} else if (count == 4) {
								count++;
							} else if (count == 5) {
								setInterruptFlag();
								count = 0;
							}
						}
						break;
					default:
						// OCx Output Disabled
						disableOutputCompare();
						break;
					}
					// Trigger mode: clear TRIGSTAT on an OCxRS match
					if ((TriggerOCxTMR == true) && (afterTrigger == true)) {
						if (doOCxTMRandOCxRSMatch() == true) {
							OCxCON2.setFieldValue(OutputCompareField_FLTABC.TRIGSTAT.toString(), 0L);
						}
					}
					// TRIGSTAT is read back after the possible clear above, so either a software
					// clear or an OCxRS match in trigger mode zeroes both the counter field and
					// OCxTMR in this same update.
					long TimerTriggerStatus = getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON2.key(),	OutputCompareField_FLTABC.TRIGSTAT.key());
					// When TRIGSTAT == 0 the timer is cleared  
					if (TimerTriggerStatus == 0L && TriggerOCxTMR == true) {
						OCxTMRSFRValue = 0L;
						OCxTMR.privilegedWriteWithoutNotify(OCxTMRSFRValue);
					}
				} else if (getName().equalsIgnoreCase("OC1") || getName().equalsIgnoreCase("OC3")) {
					// Odd module of a cascaded pair counts on each change of the selected timer
					valueTMRyPrev = valueTMRy;
					valueTMRy = TMRySFR.read();
					// The odd module counts only when the selected timer's value changed since the
					// last update; an unchanged timer resets OCxTMR to 0. The first time the timer
					// reads 1 after cascade is enabled, the counter jumps by 2, once.
					if (valueTMRyPrev != valueTMRy) {
						if (OC32OddModuleStart == true && valueTMRy == 1) {
							OCxTMRSFRValue += 2;
							OC32OddModuleStart = false;
						}
						if (doOCxTMRandOCxRMatch() == true) {
							notifyOC32OddOCModule();
						}
						// At 65535 the flag is raised, which in cascade mode also sends the carry
						// to the even module. The field is set to -1, and the post-increment write
						// stores -1 and leaves the field at 0 for the next change.
						if (OCxTMRSFRValue == 65535) {
							setInterruptFlag();
							OCxTMRSFRValue = -1;
						}
						OCxTMR.privilegedWriteWithoutNotify(OCxTMRSFRValue++);
					} else {
						OCxTMRSFRValue = 0L;
						OCxTMR.privilegedWriteWithoutNotify(OCxTMRSFRValue);
					}

				}
			}
    	}
    	catch(Exception ex){
    		// Any exception from a step is logged as a warning and not passed to the caller.
    		MPLABLogger.mplog.log(Level.WARNING, "Output compare update failed", ex);
    	}
    	finally {
    		OCinUpdateMethod = false;
		}
    }
    
    protected class OutputCompareSFRObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));
            // Only SFR_CHANGED is handled. Each branch keeps the previous and new raw value and
            // reconfigures only when their XOR is non-zero, that is, when at least one bit
            // changed. OCxCON1 is the exception: OCM 4 reconfigures even on an identical write.
            if (event == SFREvent.SFR_CHANGED) {
                if (generator.getName().equals(sfrMap.get(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON1.key()).getName())) {
                    valueOCxCON1Prev = valueOCxCON1;
                    valueOCxCON1 = generator.read();
                    if ((valueOCxCON1Prev ^ valueOCxCON1) != 0L || generator.getFieldValue("OCM")== 4L) {
                        configureOnOCxCONChange();
                    }
                }
                if (generator.getName().equals(sfrMap.get(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON2.key()).getName())) {
                    valueOCxCON2Prev = valueOCxCON2;
                    valueOCxCON2 = generator.read();
                    if ((valueOCxCON2Prev ^ valueOCxCON2) != 0L) {
                        configureOnOCxCON2Change();
                    }
                } else if (generator.getName().equals(sfrMap.get(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxR.key()).getName())) {
                    // valueOCxR is the value every match and zero check reads, so OCxR takes
                    // effect only through this cache.
                    valueOCxRPrev = valueOCxR;
                    valueOCxR = generator.read();
                    if ((valueOCxRPrev ^ valueOCxR) != 0L) {
                        configureOnOCxRChange();
                    }
                } else if (generator.getName().equals(sfrMap.get(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxRS.key()).getName())) {
                    // The OCxRS cache feeds the dual-compare matches, the rollover test and the
                    // PWM latch.
                    valueOCxRSPrev = valueOCxRS;
                    valueOCxRS = generator.read();
                    if ((valueOCxRSPrev ^ valueOCxRS) != 0L) {
                        configureOnOCxRSChange();
                    }
                } else if (generator.getName().equals(sfrMap.get(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxTMR.key()).getName())) {
                    valueOCxTMRPrev = valueOCxTMR;
                    valueOCxTMR = generator.read();
                    if ((valueOCxTMRPrev ^ valueOCxTMR) != 0L) {
                        configureOnOCxTMRChange();
                    }
                }
                else if (generator.getName().equals(sfrMap.get(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.IECx.key()).getName())) {
                    valueIECxPrev = valueIECx;
                    valueIECx = generator.read();
                    if ((valueIECxPrev ^ valueIECx) != 0L) {
                        configureOnIECxChange();
                    }
                }
                else if (generator.getName().equals(sfrMap.get(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.IFSx.key()).getName())){
                    valueIFSxPrev = valueIFSx;
                    valueIFSx = generator.read();
                    if ((valueIFSxPrev ^ valueIFSx) != 0L) {
                        configureOnIFSxChange();
                    }
                }else if((TMRySFR != null) && (generator.getName().equalsIgnoreCase(TMRySFR.getName()))){
	                // Maps the selected timer's name to its number; for example TMR3 gives 3. This
	                // branch runs only for writes this observer receives for that SFR.
	                if(TMRySFR.getName().equalsIgnoreCase("TMR2")) {
	                    tyIFID = 2;
	                } else if(TMRySFR.getName().equalsIgnoreCase("TMR3")) {
	                    tyIFID = 3;
	                } else if(TMRySFR.getName().equalsIgnoreCase("TMR4")) {
	                    tyIFID = 4;
	                } else if(TMRySFR.getName().equalsIgnoreCase("TMR5")) {
	                    tyIFID = 5;
	                } else if(TMRySFR.getName().equalsIgnoreCase("TMR1")) {
	                    tyIFID = 1;
	                }
	        	}
            }
        }

    } // end inner class OutputCompareSFRObserver
    
    
    /**
     * Notify observers with a peripheral event.
     */
    protected void notifyObservers() {
        // Sends PERIPH_EVENT with a null event object to the superclass's observers.
        // OutputComparePeripheralObserver ignores a null object, because its PERIPH_EVENT branches
        // need the match constant or a TimerEvent.
        for (Peripheral.PeripheralObserver po : observers) {
            po.notify(this, Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
        }
    }
            
    protected static String peripheralObserverNotice(String name, String description, String eventName) {
        return "Peripheral " + name + " received " + eventName + " notice for " + description;
    }
    
    /**
     * Gathers a field into consecutive result bits, one per descriptor, taking each descriptor's
     * masked bits at its own position. OCM as OCM0, OCM1 and OCM2 at bits 0 to 2 with the register
     * holding 0b110 gives 0 + 2 + 4 = 6. A single descriptor with mask 7 at bit 0 returns the
     * three bits directly. The field must have been registered by addBitField.
     */
    protected long getFieldValue(String sfrKey, String fieldKey) {
        assert !sfrKey.isEmpty();
        assert !fieldKey.isEmpty();
        SFR reg = sfrMap.get(sfrKey);
        assert reg != null;
        assert OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.valueOf(sfrKey).getFieldSet().contains(OutputCompareField_FLTABC.valueOf(fieldKey));
        List<SimulatorDataStore.SFRFieldDesc> fieldDescList = fieldMap.get(fieldKey);
        assert (fieldDescList != null) && !fieldDescList.isEmpty();
        long calculatedValue = 0L;
        long regValue = reg.read();
        int bitPos = 0;
        // gather the field's register bits into consecutive result bits
        for (SimulatorDataStore.SFRFieldDesc fieldDesc : fieldDescList) {
            calculatedValue |= ((regValue >> (int) fieldDesc.getBit()) & fieldDesc.getMask()) << bitPos;
            bitPos++;
        }
        return calculatedValue;
    }
    
    /**
     * Clears the field's register bits, inserts the new value and keeps all other bits. For a
     * single one-bit field such as OCxIF at position p, a value of 1 sets bit p. privileged
     * chooses between the privileged and normal write methods, and notify chooses whether
     * observers hear the write.
     */
    protected void setFieldValue(String sfrKey, String fieldKey, long value, boolean privileged, boolean notify) {
        SFR reg = sfrMap.get(sfrKey);
        assert reg != null;
        List<SimulatorDataStore.SFRFieldDesc> fieldDescList = fieldMap.get(fieldKey);
        assert (fieldDescList != null) && !fieldDescList.isEmpty();
        assert OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.valueOf(sfrKey).getFieldSet().contains(OutputCompareField_FLTABC.valueOf(fieldKey));
        long writeValue = reg.read();
        long bitMask = 0L;
        long workingValue = 0L;
        int bitPos = 1;
        // spread the value bits over the field's register bits
        for (SimulatorDataStore.SFRFieldDesc s : fieldDescList) {
            bitMask |= s.getMask() << (int) s.getBit();
            if (s.getMask() == 1L) {
                workingValue |= (value & bitPos) << (int) s.getBit();
            } else {
                workingValue |= (value & s.getMask()) << (int) s.getBit();
            }
            bitPos <<= 1;
        }
        writeValue &= ~bitMask;
        writeValue |= workingValue & bitMask;
        if (!privileged) {
            if (notify) {
                reg.write(writeValue);
            } else {
                reg.writeWithoutNotify(writeValue);
            }
        } else if (notify) {
            reg.privilegedWrite(writeValue);
        } else {
            reg.privilegedWriteWithoutNotify(writeValue);
        }
    }
    
    /**
     * Looks the field up by key first. A missing field wider than one bit is then tried as
     * numbered pieces, so OCM of width 3 becomes OCM0, OCM1 and OCM2, and whichever exist are
     * kept. A field with no descriptors stays out of fieldMap, which is why optional bits such as
     * OCFLTB are accessed through hasField on the SFR.
     */
    protected void addBitField(String sfrKey, String fieldKey, String fieldName, int fieldWidth, boolean optional) {
        SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDescUsingField(sfrKey, fieldKey);
        if (fieldDesc == null) {
            // multi-bit fields may be described as separate numbered bits
            if (fieldWidth > 1) {
                List<SimulatorDataStore.SFRFieldDesc> fieldList = new ArrayList<SimulatorDataStore.SFRFieldDesc>(fieldWidth);
                for (int i = 0; i < fieldWidth; i++) {
                    fieldDesc = getSFRFieldDesc(sfrKey, fieldName + String.valueOf(i));
                    if (fieldDesc != null) {
                        fieldList.add(fieldDesc);
                    }
                }
                if (!fieldList.isEmpty()) {
                    fieldMap.put(fieldKey, fieldList);
                }
            } else {
                assert optional;
            }
        } else {
            fieldMap.put(fieldKey, Arrays.asList(fieldDesc));
        }
    }
    
    /**
     * Observes writes to this module's SFRs
     */
    private SFR.SFRObserver controlObserver;
    
    protected Map<String,SFR> sfrMap;
	protected Map<String, List<SimulatorDataStore.SFRFieldDesc>> fieldMap;
	protected Map<String, Pin> pins;
    protected Map<OutputCompareField_FLTABC, Long> maskMapOCxCON1;
    protected Map<OutputCompareField_FLTABC, Long> maskMapOCxCON2;
    protected Map<OutputCompareField_FLTABC, Long> maskMapOCxR;
    protected Map<OutputCompareField_FLTABC, Long> maskMapOCxRS;
    protected Map<OutputCompareField_FLTABC, Long> maskMapIECx;
    protected Map<OutputCompareField_FLTABC, Long> maskMapIFSx;
    /**
     * OCM value of the last accepted configuration; 0 after disabling.
     */
    protected long selectedMode = 0L;
    /**
     * True while this module owns the OCx pin; prevIOState holds the direction to restore when it
     * is released.
     */
    protected boolean acquiredOutputPin = false;
    protected Pin OCx; 
    protected Pin OCFA;
    protected Pin OCFB;
    protected Pin OCFC;
    protected boolean faultProtectionEnabled = false;
    protected boolean OCxOutputIsInverted = false;
    protected SFR TMRySFR;
    protected SFR PRySFR;
    protected SFR SYNCSFR;
    protected SFR TriggerSFR;
    protected SFR OCxR;
    protected SFR OCxTMR;
    protected SFR OCxCON1;
    protected SFR OCxCON2;
    protected String SYNCSource;
    protected String TriggerSource; 
    protected Pin.IOState prevIOState;
    protected Peripheral.PeripheralObserver TMRyObserver = new OutputComparePeripheralObserver();
    protected Peripheral.PeripheralObserver SYNCObserver = new OutputComparePeripheralObserver();
    protected Pin.PinObserver OCFxObserver = new OutputComparePinObserver();
    /**
     * Step within the current mode's sequence; its meaning depends on selectedMode.
     */
    protected long count = 0L;
    protected Processor processor;
    protected PinSet pinSet = null;
    protected long valueOCxCON1 = 0L;
    protected long valueOCxCON1Prev = 0L;
    protected long valueOCxCON2 = 0L;
    protected long valueOCxCON2Prev = 0L;
    protected long valueOCxR = 0L;
    protected long valueOCxRPrev = 0L;
	/**
	 * OCxR and OCxRS values latched at a sync reset or on entering mode 7; the PWM paths compare
	 * against these instead of the live caches.
	 */
	protected long valueOCxRPWMPrev = 0L;
	protected long valueOCxRS = 0L;
    protected long valueOCxRSPrev = 0L;
	protected long valueOCxRSPWMPrev = 0L;
    protected long valueTMRy = 0L;
    protected long valueTMRyPrev = 0L;
    protected long valueSYNC = 0L;
    protected long valueSYNCPrev = 0L;
    /**
     * Software counter written into OCxTMR in trigger mode and by the odd cascade module;
     * OCxTMREvenModuleValue is the even module's carry count.
     */
    protected long OCxTMRSFRValue = 0L;
    protected long OCxTMREvenModuleValue = 0L;
    protected long valueOCxTMR = 0L;
    protected long valueOCxTMRPrev = 0L;
    protected long valueIECx = 0L;
    protected long valueIECxPrev = 0L;
    protected long valueIFSx = 0L;
    protected long valueIFSxPrev = 0L;
    /**
     * Raw OCTRIG and SYNCSEL values; the match functions enable rollover when OCTRIG is 1, SYNCSEL
     * is 31 or SYNCSEL equals periphOwner.
     */
    protected long OCxTMRTriggerOrSync = 0L;
    protected long SyncSelect = 0L;
    protected long periphOwner = 0L; 
    protected boolean isOCEnabled = false;
   	protected boolean isInterruptEnabled = false;
    protected boolean firstIteration = true;
    protected boolean timerStarted = false;
    protected boolean OC32Mode = false;
    protected boolean OC32OddModuleStart = true;
    protected boolean pwmMode = false;
    protected boolean faultDetected = false;
	protected boolean TriggerOCxTMR = false;
	protected boolean clearByHardware = false;
	protected boolean afterSync = false;
	protected boolean afterTrigger = false;
	protected boolean faultInputAEnable = false;
	protected boolean faultInputBEnable = false;
	protected boolean faultInputCEnable = false;
	/**
	 * The faultXOccurred flags latch a fault until the next sync reset; the faultXSet flags follow
	 * whether the pin is currently asserted.
	 */
	protected boolean faultAOccurred = false;
	protected boolean faultBOccurred = false;
	protected boolean faultCOccurred = false;
	protected boolean faultOutHigh = false;
	protected boolean faultOutTriStated = false;
	protected boolean faultASet = false;
	protected boolean faultBSet = false;
	protected boolean faultCSet = false;
	/**
	 * Set by a match function and consumed by the next update, which writes 0 to OCxTMR instead of
	 * advancing it.
	 */
	protected boolean rollOver = false;
	// OCxTMR equalled OCxR at the last toggle-mode update: a match held by a prescaled sync
	// timer toggles once.
	protected boolean toggleMatched = false;
	protected int tyIFID = 0;
	/**
	 * Direction from OCTRIS, applied whenever the pin is acquired.
	 */
	protected Pin.IOState OCxPinIO = Pin.IOState.OUTPUT;
	
    public OutputCompare_FLTABC(String name) {
        // The superclass is built first, then the SFR observer that init attaches to each owned
        // SFR.
        super(name);
        controlObserver = new OutputCompareSFRObserver();
    }
	
   
    public boolean isFaultProtectionEnabled() {
        // Returns false in every case; update decides fault handling from the ENFLTx flags
        // instead.
        return false;
    }
	
	public boolean isOCxHigh() {
		boolean result = false;
		// Only HIGH counts as high, so isOCxLow is true for every other pin state.
		if (pins.get(OutputComparePin_FLTABC.OCx.key()).get() == Pin.PinState.HIGH) {
			result = true;
		} 
		return result;
	}
	
	public boolean isOCxLow() {
		return !isOCxHigh();
	}
	
	
	public boolean isOCFASet() {
        boolean result = false;
        // HIGH means the active-low fault input is released.
        if (pins.get(OutputComparePin_FLTABC.OCFA.key()).get() == Pin.PinState.HIGH) {
            result = true;
        } 
        return result;
    }
	
	public boolean isOCFBSet() {
        boolean result = false;
        // A missing OCFB pin reads as not set.
        if ((OCFB != null) && (OCFB.get() == Pin.PinState.HIGH)) {
            result = true;
        } 
        return result;
    }
	
	public boolean isOCFCSet() {
		boolean result = false;
		if ((OCFC != null) && (OCFC.get() == Pin.PinState.HIGH)) {
			result = true;
		}
		return result;
	}
	
	
	private void setInterruptFlag() {
		// Uses a notifying write so anything observing IFSx sees the flag. It then broadcasts
		// PERIPH_EVENT and, in cascade mode, PERIPH_DONE, which the even module treats as a carry.
		// The flag is only ever set here, never cleared.
		setFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.IFSx.key(), OutputCompareField_FLTABC.OCxIF.key() , 1L, false, true);
		notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
		if (OC32Mode){notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE, null);}
	}
	
	public boolean areOCxRAndPRyClear() {
		boolean result = false;
		// Reads PRy live. PRySFR is assigned only when OCTSEL selects a timer, and any other
		// OCTSEL value keeps the earlier choice.
		long valuePRy = PRySFR.read();
		if (valueOCxR == 0L && valuePRy == 0L) {
			result = true;
		}
		return result;
	}
	
	public boolean areOCxRAndTMRyClear() {
		boolean result = false;
		long TMRyValue = TMRySFR.read();
		if (valueOCxR == 0L && TMRyValue == 0L) {
			result = true;
		}
		return result;
	}
	
	public boolean areOCxROCxRSAndPRyClear() {
		boolean result = false;
		long valuePRy = PRySFR.read();
		if (valueOCxR == 0L && valueOCxRS == 0L && valuePRy == 0L) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns true when OCxTMR matches OCxR
	 */
	private boolean doOCxTMRandOCxRMatch() {
		boolean result = false;
		long tmrValue = OCxTMR.read();
		if (tmrValue == valueOCxR) {
			result = true;
		}
		// Roll over !!
		if ((tmrValue == valueOCxRS) && ((SyncSelect == 31) || (SyncSelect == periphOwner) || OCxTMRTriggerOrSync == 1)) {
			rollOver = true;
		}
		return result;
	}
	
	private boolean doOCxTMRandOCxRSMatch() {
		boolean result = false;
		long tmrValue = OCxTMR.read();
		// Unlike the OCxR variant, rollover is flagged only inside a true OCxRS match.
		if (tmrValue == valueOCxRS) {
			result = true;
			// Roll over !!
			if ((SyncSelect == 31) || (SyncSelect == periphOwner) || OCxTMRTriggerOrSync == 1) {
				rollOver = true;
			}
		}
		return result;
	}
	
	private boolean doOCxTMRandOCxRPWMMatch() {
		boolean result = false;
		long OCxTMRValue = OCxTMR.read();
		// Compares with the latched OCxR, while the rollover test uses the live OCxRS cache.
		if (OCxTMRValue == valueOCxRPWMPrev) {
			result = true;
		}
		// roll over !
		if ((OCxTMRValue == valueOCxRS) && ((SyncSelect == 31) || (SyncSelect == periphOwner) || OCxTMRTriggerOrSync == 1)) {
			rollOver = true;
		}
		return result;
	}
	
	private boolean doOCxTMRandOCxRSPWMMatch() {
		boolean result = false;
		long OCxTMRValue = OCxTMR.read();
		// Both the match and the rollover test use the latched OCxRS.
		if (OCxTMRValue == valueOCxRSPWMPrev) {
			result = true;
			// roll over !
			if ((SyncSelect == 31) || (SyncSelect == periphOwner) || OCxTMRTriggerOrSync == 1) {
				rollOver = true;
			}
		}
		return result;
	}
	
	private void disableOutputCompare() {
		// Resets the run state and makes OCxR fully writable with mask 0xFFFF. If the pin is
		// owned, it restores the pin's earlier direction and releases ownership. selectedMode is
		// left for the caller to clear.
		timerStarted = false;
		setOCxRWriteable(true);
		if (acquiredOutputPin) {
			OCx.setIOState(prevIOState);
			OCx.releaseOwnership(getRealPinNameFromKeyValue(OutputComparePin_FLTABC.OCx.key()));
			acquiredOutputPin = false;
		}
		pwmMode = false;
		faultProtectionEnabled = false;
		isOCEnabled = false;
		count = 0L;
		processor.getPeripheralSet().removeFromActivePeripheralList(this);
	}
	
    /**
     * Guard for update; a nested call made while update is running returns without doing anything.
     */
    private boolean OCinUpdateMethod = false;
    /**
     * Reads OCxCON1 and applies the mode, timer and fault settings.
     */
    private void configureOnOCxCONChange() {
        try{        	
        // A nested call during configuration does nothing, and the finally block always clears the
        // guard.
        if(OCxCON1inUpdateMethod==false){ 
        	OCxCON1inUpdateMethod=true;   	
    		long modeSelect = getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON1.key(), OutputCompareField_FLTABC.OCM.key());
    		long TriggerStatusMode = getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON1.key(), OutputCompareField_FLTABC.OCM.key());
    		long timerSelect = getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON1.key(), OutputCompareField_FLTABC.OCTSEL.key());
    		long faultAEnable = getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON1.key(), OutputCompareField_FLTABC.ENFLTA.key());
    		long faultBEnable = 0;
			long faultCEnable = 0;
    		long stopInIdleMode = getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON1.key(), OutputCompareField_FLTABC.OCSIDL.key());
    		// if ENFLTx bits are available in register	
    		if (OCxCON1.hasField("ENFLTB")){faultBEnable = OCxCON1.getFieldValue("ENFLTB");}
    		if (OCxCON1.hasField("ENFLTC")){faultCEnable = OCxCON1.getFieldValue("ENFLTC");}
    		// Reset on every reconfiguration; only modes 6 and 7 set it again, and the pin
    		// observer ignores fault pins while it is false.
    		pwmMode = false;
    		// Set trigger status behavior
    		if(TriggerStatusMode == 1L){
    			MPLABLogger.mplog.fine("TRIGSTAT is cleared only by hardware or software");
    			clearByHardware=true;
    		} else{
    			MPLABLogger.mplog.fine("TRIGSTAT is cleared only by software");
    			clearByHardware=false;
    		}
    		// A nonzero mode joins the active list so update runs. Mode 0 goes through the default
    		// branch, whose disable removes it again.
    		if (modeSelect != 0) {
                processor.getPeripheralSet().addToActivePeripheralList(this);
                isOCEnabled = true;
            }
    		// OCTSEL 0 to 4 map to timers 2, 3, 4, 5 and 1 with their period registers; any other
    		// value keeps the earlier TMRy and PRy.
    		if (timerSelect == 0) { 
    			MPLABLogger.mplog.fine("Timer 2 is selected for output compare");
    			TMRySFR = processor.getSFRSet().getSFR("TMR2");
    			PRySFR = processor.getSFRSet().getSFR("PR2");
    		} else if (timerSelect == 1) {
    			MPLABLogger.mplog.fine("Timer 3 is selected for output compare");
    			TMRySFR = processor.getSFRSet().getSFR("TMR3");
    			PRySFR = processor.getSFRSet().getSFR("PR3");
    		} else if (timerSelect == 2) { 
    			MPLABLogger.mplog.fine("Timer 4 is selected for output compare");
    			TMRySFR = processor.getSFRSet().getSFR("TMR4");
    			PRySFR = processor.getSFRSet().getSFR("PR4");
    		} else if (timerSelect == 3) { 
    			MPLABLogger.mplog.fine("Timer 5 is selected for output compare");
    			TMRySFR = processor.getSFRSet().getSFR("TMR5");
    			PRySFR = processor.getSFRSet().getSFR("PR5");
    		}  else if (timerSelect == 4) { 
    			MPLABLogger.mplog.fine("Timer 1 is selected for output compare");
    			TMRySFR = processor.getSFRSet().getSFR("TMR1");
    			PRySFR = processor.getSFRSet().getSFR("PR1");
    		} else { 
    			MPLABLogger.mplog.fine("Peripheral clock is selected for output compare");
    		}
    		// The fault enable flags follow the ENFLTx bits, so clearing ENFLTx in OCxCON1 turns
    		// the fault input off.
    		if (faultAEnable == 1L) {
    			MPLABLogger.mplog.fine("Output Compare Fault A input (OCFA) is enabled");
    			faultInputAEnable = true;
    		} else { 
    			MPLABLogger.mplog.fine("Output Compare Fault A input (OCFA) is disabled");
    			faultInputAEnable = false;
    		}
    		if (faultBEnable == 1L) {
    			MPLABLogger.mplog.fine("Output Compare Fault B input (OCFB) is enabled");
    			faultInputBEnable = true;
    		} else { 
    			MPLABLogger.mplog.fine("Output Compare Fault B input (OCFB) is disabled");
    			faultInputBEnable = false;
    		}
    		if (faultCEnable == 1L) {
    			MPLABLogger.mplog.fine("Output Compare Fault C input (OCFC) is enabled");
    			faultInputCEnable = true;
    		} else { 
    			MPLABLogger.mplog.fine("Output Compare Fault C input (OCFC) is disabled");
    			faultInputCEnable = false;
    		}
    		if (stopInIdleMode == 0L){
				MPLABLogger.mplog.fine("Output Compare will continue to operate in CPU mode");
			} else { 
				MPLABLogger.mplog.fine("Output Compare will halt in CPU Idle mode");
			}
    		
    		// Restarts the mode sequence, so a mode change always begins by waiting for a match.
    		count = 0L;
    		switch ((int) modeSelect) {
			// Each mode sets its starting pin level: inactive for modes 1, 3, 4, 5 and 7, active
			// for mode 2, which goes inactive on its match.
			case 1:
				MPLABLogger.mplog.fine("Single Compare Match Mode output driven high is selected");
				selectedMode = modeSelect;
				if (OCxOutputIsInverted == false) {
					setOCxPinLow();
				} else {
					setOCxPinHigh();
				}
				break;
			case 2:
				MPLABLogger.mplog.fine("Single Compare Match Mode output driven low is selected");
				selectedMode = modeSelect;
				if (OCxOutputIsInverted == false) {
					setOCxPinHigh();
				} else {
					setOCxPinLow();
				}
				break;
			case 3:
				MPLABLogger.mplog.fine("Single Compare Match Mode toggle output is selected");
				selectedMode = modeSelect;
				if (OCxOutputIsInverted == false) {
					setOCxPinLow();
				} else {
					setOCxPinHigh();
				}
				break;
			case 4:
				MPLABLogger.mplog.fine("Dual Compare Match Mode single output pulse is selected");
				selectedMode = modeSelect;
				if (OCxOutputIsInverted == false) {
					setOCxPinLow();
				} else {
					setOCxPinHigh();
				}
				break;
			case 5:
				MPLABLogger.mplog.fine("Dual Compare Match Mode continuous output pulse is selected");
				selectedMode = modeSelect;
				count = 0L;
				if (OCxOutputIsInverted == false) {
					setOCxPinLow();
				} else {
					setOCxPinHigh();
				}
				break;
			case 6:
				MPLABLogger.mplog.fine("Edge-Aligned PWM mode is selected");
				selectedMode = modeSelect;
				pwmMode = true;
				// at startup OCxRPWMPrev would be 0
				if (valueOCxRPWMPrev == 0) { 
					if (OCxOutputIsInverted == false) {
						setOCxPinLow();
					} else {
						setOCxPinHigh();
					}
				} else { 
					if (OCxOutputIsInverted == false) {
						setOCxPinHigh();
					} else {
						setOCxPinLow();
					}
				}
				pwmOutput();
				break;
			case 7:
				MPLABLogger.mplog.fine("Center-Aligned PWM mode is selected");
				selectedMode = modeSelect;
				pwmMode = true;
				// Entering center-aligned mode latches the current OCxR and OCxRS so the first
				// period has values to match; edge-aligned mode waits for a sync reset to latch.
				valueOCxRPWMPrev=valueOCxR;
				valueOCxRSPWMPrev=valueOCxRS;
				if (OCxOutputIsInverted == false) {
					setOCxPinLow();
				} else {
					setOCxPinHigh();
				}
				break;
			default:
				// OCx Output Disabled
				MPLABLogger.mplog.fine("Output compare is disabled");
				// Disabling first and then clearing selectedMode sends control to the pin-release
				// branch below, where acquiredOutputPin is already false.
				disableOutputCompare();
				selectedMode = 0L;
			}// end switch
			//pin
			if (selectedMode != 0L) {
	            // Ownership is taken once: the earlier direction is saved and OCxPinIO applied.
	            // Later reconfigurations keep the pin without saving its direction again.
	            if (!acquiredOutputPin) {
	                OCx.acquireOwnership(getRealPinNameFromKeyValue(OutputComparePin_FLTABC.OCx.key()));
	                prevIOState = OCx.getIOState();
	                OCx.setIOState(OCxPinIO);
	            }
	            acquiredOutputPin = true;
	        } else {
	            if (acquiredOutputPin) {
	                OCx.setIOState(prevIOState);
	                OCx.releaseOwnership(getRealPinNameFromKeyValue(OutputComparePin_FLTABC.OCx.key()));
	            }
	            acquiredOutputPin = false;
	        }
        }
        }
        catch(Exception ex){
    	}
    	finally {
    		OCxCON1inUpdateMethod = false;
		}
    }
      
	private boolean OCxCON1inUpdateMethod = false;
	private boolean OCxCON2inUpdateMethod = false;
    /**
     * Reads every OCxCON2 field before applying any. OCxTMRTriggerOrSync and SyncSelect are stored
     * raw because the match functions test them on every update.
     */
    private void configureOnOCxCON2Change() {
    	try{        	
            if(OCxCON2inUpdateMethod==false){ 
            	// Same guard pattern as OCxCON1: a nested call does nothing, and finally clears
            	// the flag.
            	OCxCON2inUpdateMethod=true;   	
    		long InvertedOCx = getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON2.key(), OutputCompareField_FLTABC.OCINV.key());
    		long faultOut = getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON2.key(), OutputCompareField_FLTABC.FLTOUT.key());
    		long faultOutState = getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON2.key(), OutputCompareField_FLTABC.FLTTRIEN.key());
    		long OC32CascadeTwoOCx = getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON2.key(), OutputCompareField_FLTABC.OC32.key());
    		OCxTMRTriggerOrSync = getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON2.key(), OutputCompareField_FLTABC.OCTRIG.key());
    		long OCxDirection = getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON2.key(), OutputCompareField_FLTABC.OCTRIS.key());
    		SyncSelect = getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.OCxCON2.key(), OutputCompareField_FLTABC.SYNCSEL.key());
    		if (InvertedOCx == 0L) {
    			MPLABLogger.mplog.fine("OCx output is not inverted");
    			OCxOutputIsInverted = false;
    		} else { 
    			MPLABLogger.mplog.fine("OCx output is inverted");
    			OCxOutputIsInverted = true;
    		}
    		if (faultOut == 0L) {
    			MPLABLogger.mplog.fine("PWM output is driven low on a Fault");
    			faultOutHigh = false;
    		} else { 
    			MPLABLogger.mplog.fine("PWM output is driven high on a Fault");
    			faultOutHigh = true;
    		}
    		if (faultOutState == 0L) {
    			MPLABLogger.mplog.fine("OCx pin I/O state defined bu FLTOUT bit on Fault condition");
    			faultOutTriStated = false;
    		} else { 
    			MPLABLogger.mplog.fine("OCx pin is tri-stated on Fault condition");
    			faultOutTriStated = true;
    		}
    		// Enabling cascade rearms the odd module's one-time start offset in update.
    		if (OC32CascadeTwoOCx == 0L) {
    			MPLABLogger.mplog.fine("Cascade module operation disable");
    			OC32Mode = false;
    		} else { 
    			MPLABLogger.mplog.fine("Cascade module operation enable");
    			OC32Mode = true;
    			OC32OddModuleStart = true;
    		}
    		// OCTRIG decides whether the SYNCSEL branches below fill the sync fields or the
    		// trigger fields.
    		if (OCxTMRTriggerOrSync == 0L) {
    			MPLABLogger.mplog.fine("Synchronize OCxTMR with source designated by SYNCSELx bits");
    			TriggerOCxTMR = false;
    		} else { 
    			MPLABLogger.mplog.fine("Trigger OCxTMR from source designated by SYNCSELx bits");
    			TriggerOCxTMR = true;
    		}
    		// The direction is applied at once, even if the pin is not owned, and remembered for
    		// the next acquisition.
    		if (OCxDirection == 0L) {
    			MPLABLogger.mplog.fine("Output compare module drives the OCx pin");
    			OCxPinIO = Pin.IOState.OUTPUT;
    			OCx.setIOState(Pin.IOState.OUTPUT);
    		} else { 
    			MPLABLogger.mplog.fine("OCx is tri-stated");
    			OCxPinIO = Pin.IOState.INPUT;
    			OCx.setIOState(Pin.IOState.INPUT);
    		}
    		// Values 1 to 5 select OCn's OCnTMR and 11 to 15 select TMRn, in either role. Values
    		// 10 and 20 to 27 act only as triggers and set TriggerSource alone. Value 31 is
    		// self-sync only. 0 and unlisted values leave earlier sources as they were. For
    		// example, 12 with OCTRIG 0 makes update write TMR2 + 1 into OCxTMR.
    		if (SyncSelect == 0) { MPLABLogger.mplog.fine("Not synchronized to any other module"); }
    			else if (SyncSelect == 1) { // OC1
    			if (TriggerOCxTMR == false) {
    			MPLABLogger.mplog.fine("Output compare 1 is selected for synchronization source");
    			SYNCSource = "OC1";
    			SYNCSFR = processor.getSFRSet().getSFR("OC1TMR"); 
    			} else {
    			MPLABLogger.mplog.fine("Output compare 1 is selected for tigger source");
    			TriggerSource = "OC1";
    			TriggerSFR = processor.getSFRSet().getSFR("OC1TMR"); 	
    			}
    		}
    		else if (SyncSelect == 2) { // OC2
    			if (TriggerOCxTMR == false) {
    			MPLABLogger.mplog.fine("Output compare 2 is selected for synchronization source");
    			SYNCSource = "OC2";
    			SYNCSFR = processor.getSFRSet().getSFR("OC2TMR");
    			} else {
    			MPLABLogger.mplog.fine("Output compare 2 is selected for tigger source");
    			TriggerSource = "OC2";
    			TriggerSFR = processor.getSFRSet().getSFR("OC2TMR"); 	
    			}
    		}
    		else if (SyncSelect == 3) { // OC3
    			if (TriggerOCxTMR == false) {
    			MPLABLogger.mplog.fine("Output compare 3 is selected for synchronization source");
    			SYNCSource = "OC3";
    			SYNCSFR = processor.getSFRSet().getSFR("OC3TMR");
    			} else {
    			MPLABLogger.mplog.fine("Output compare 3 is selected for tigger source");
    			TriggerSource = "OC3";
    			TriggerSFR = processor.getSFRSet().getSFR("OC3TMR"); 	
    			}
    		}
    		else if (SyncSelect == 4) { // OC4
    			if (TriggerOCxTMR == false) {
    			MPLABLogger.mplog.fine("Output compare 4 is selected for synchronization source");
    			SYNCSource = "OC4";
    			SYNCSFR = processor.getSFRSet().getSFR("OC4TMR");
    			} else {
    			MPLABLogger.mplog.fine("Output compare 4 is selected for tigger source");
    			TriggerSource = "OC4";
    			TriggerSFR = processor.getSFRSet().getSFR("OC4TMR"); 	
    			}
    		}
    		else if (SyncSelect == 5) { // OC5
    			if (TriggerOCxTMR == false) {
    			MPLABLogger.mplog.fine("Output compare 5 is selected for synchronization source");
    			SYNCSource = "OC5";
    			SYNCSFR = processor.getSFRSet().getSFR("OC5TMR");
    			} else {
    			MPLABLogger.mplog.fine("Output compare 5 is selected for tigger source");
    			TriggerSource = "OC5";
    			TriggerSFR = processor.getSFRSet().getSFR("OC5TMR"); 	
    			}
    		}
    		else if (SyncSelect == 10) { // IC5
    			 if (TriggerOCxTMR == true) {
    			 MPLABLogger.mplog.fine("Input capture 5 is selected for tigger source");
    			 TriggerSource = "IC5"; 
    			 }
    		}
    		else if (SyncSelect == 11) { // Timer1
    			if (TriggerOCxTMR == false) {
    			MPLABLogger.mplog.fine("Timer1 is selected for synchronization source");
    			SYNCSource = "TMR1";
    			SYNCSFR = processor.getSFRSet().getSFR("TMR1");
    			} else {
    			MPLABLogger.mplog.fine("Timer1 is selected for tigger source");
    			TriggerSource = "TMR1";
    			TriggerSFR = processor.getSFRSet().getSFR("TMR1"); 	
    			}
    		}
    		else if (SyncSelect == 12) { // Timer2
    			if (TriggerOCxTMR == false) {
    			MPLABLogger.mplog.fine("Timer2 is selected for synchronization source");
    			SYNCSource = "TMR2";
    			SYNCSFR = processor.getSFRSet().getSFR("TMR2");
    			} else {
    			MPLABLogger.mplog.fine("Timer2 is selected for tigger source");
    			TriggerSource = "TMR2";
    			TriggerSFR = processor.getSFRSet().getSFR("TMR2"); 	
    			}
    		}
    		else if (SyncSelect == 13) { // Timer3
    			if (TriggerOCxTMR == false) {
    			MPLABLogger.mplog.fine("Timer3 is selected for synchronization source");
    			SYNCSource = "TMR3";
    			SYNCSFR = processor.getSFRSet().getSFR("TMR3");
    			} else {
    			MPLABLogger.mplog.fine("Timer3 is selected for tigger source");
    			TriggerSource = "TMR3";
    			TriggerSFR = processor.getSFRSet().getSFR("TMR3"); 	
    			}
    		}
    		else if (SyncSelect == 14) { // Timer4
    			if (TriggerOCxTMR == false) {
    			MPLABLogger.mplog.fine("Timer4 is selected for synchronization source");
    			SYNCSource = "TMR4";
    			SYNCSFR = processor.getSFRSet().getSFR("TMR4");
    			} else {
    			MPLABLogger.mplog.fine("Timer4 is selected for tigger source");
    			TriggerSource = "TMR4";
    			TriggerSFR = processor.getSFRSet().getSFR("TMR4"); 	
    			}
    		}
    		else if (SyncSelect == 15) { // Timer5
    			if (TriggerOCxTMR == false) {
    			MPLABLogger.mplog.fine("Timer5 is selected for synchronization source");
    			SYNCSource = "TMR5";
    			SYNCSFR = processor.getSFRSet().getSFR("TMR5");
    			} else {
    			MPLABLogger.mplog.fine("Timer5 is selected for tigger source");
    			TriggerSource = "TMR5";
    			TriggerSFR = processor.getSFRSet().getSFR("TMR5"); 	
    			}
    		}
    		else if (SyncSelect == 20) { // IC1
    			 if (TriggerOCxTMR == true) {
    			 	MPLABLogger.mplog.fine("Input capture 1 is selected for tigger source");
    			 	TriggerSource = "IC1"; 	
    			 }
    		}
    		else if (SyncSelect == 21) { // IC2
    			 if (TriggerOCxTMR == true) {
    			 	MPLABLogger.mplog.fine("Input capture 2 is selected for tigger source");
    			 	TriggerSource = "IC2"; 
    			 }
    		}
    		else if (SyncSelect == 22) { // IC3
    			 if (TriggerOCxTMR == true) {
    			 	MPLABLogger.mplog.fine("Input capture 3 is selected for tigger source");
    			 	TriggerSource = "IC3"; 
    			 	
    			 }
    		}
    		else if (SyncSelect == 23) { // IC4
    			 if (TriggerOCxTMR == true) {
    			 	MPLABLogger.mplog.fine("Input capture 4 is selected for tigger source");
    			 	TriggerSource = "IC4"; 
    			 }
    		}
    		else if (SyncSelect == 24) { // Comparator/DAC 1
    			 if (TriggerOCxTMR == true) {
    			 	MPLABLogger.mplog.fine("Comparator 1 is selected for tigger source");
    			 	TriggerSource = "COMP1"; 
    			 }
    		}
    		else if (SyncSelect == 25) { // Comparator/DAC 2 
    			 if (TriggerOCxTMR == true) {
    			 	MPLABLogger.mplog.fine("Comparator 2 is selected for tigger source");
    			 	TriggerSource = "COMP2"; 
    			 }
    		}
    		else if (SyncSelect == 26) { // Comparator/DAC 3
    			 if (TriggerOCxTMR == true) {
    			 	MPLABLogger.mplog.fine("Comparator 3 is selected for tigger source");
    			 	TriggerSource = "COMP3"; 
    			 }
    		} 
    		else if (SyncSelect == 27) { // ADC Module
    			 if (TriggerOCxTMR == true) {
    			 	MPLABLogger.mplog.fine("ADC is selected for tigger source");
    			 	TriggerSource = "ADC"; 
    			 }
    		} 
    		else if (SyncSelect == 31) {
    			 // Self-sync points SYNCSFR at this module's own OCxTMR, so update writes OCxTMR +
    			 // 1 each time. With OCxRS 3 the counter runs 0, 1, 2, 3 and then 0, because
    			 // SYNCSEL 31 enables rollover.
    			 if (!(TriggerOCxTMR == true)) {
    			 	MPLABLogger.mplog.fine("This OCx module is selected for tigger/synchronization source");
    			 	SYNCSource = getName(); 	
    				SYNCSFR = processor.getSFRSet().getSFR(getName()+"TMR"); 	
    			 }
    		}
            }
            }
           catch(Exception ex){
    	}
    	finally {
    		OCxCON2inUpdateMethod = false;
		}
    }
    
    private void configureOnOCxRChange() {
    	// Only logs; the observer has already updated the valueOCxR cache that the matches read.
    	MPLABLogger.mplog.log(Level.INFO, "OCxR changed");
    }
    
    private void configureOnOCxRSChange() {
       	MPLABLogger.mplog.log(Level.INFO, "OCxRS changed");
    }
    
    private void configureOnOCxTMRChange() {
    	
    }
    
    private void configureOnIECxChange() {
    	// Mirrors OCxIE into isInterruptEnabled; setInterruptFlag sets OCxIF whatever this value
    	// is.
    	long interruptForOutputCompareEnabled = getFieldValue(OutputCompareField_FLTABC.OutputCompare_FLTABCSFR.IECx.key(), OutputCompareField_FLTABC.OCxIE.key());
        if (interruptForOutputCompareEnabled == 0) {
            MPLABLogger.mplog.fine("Interrupt for Output Compare is disabled");
            isInterruptEnabled = false;
        } else {
            MPLABLogger.mplog.fine("Interrupt for Output Compare is enabled");
            isInterruptEnabled = true;
        }
    }
    
    private void configureOnIFSxChange() {
    	MPLABLogger.mplog.log(Level.INFO, "IFSx changed");
    }
    
	private boolean isOutputCompareEnabled() {
		boolean result;
		result=isOCEnabled;
		return (result);
	}
	
	public void setOCxPinLow() {
	    // Writes the level as given; callers apply OCxOutputIsInverted themselves.
	    OCx.set(Pin.PinState.LOW);
	}
    
	public void setOCxPinHigh() {
	    OCx.set(Pin.PinState.HIGH);
	}
    
	public void toggleOCxPin() {
	    // Pin states other than LOW and HIGH are left unchanged.
	    switch(pins.get(OutputComparePin_FLTABC.OCx.key()).get()) {
		        case LOW:
		            setOCxPinHigh();
		            break;
		        case HIGH:
		            setOCxPinLow();
		            break;
		        default:
		            break;
	    }
	}
	
	private void setOCxRWriteable(boolean b) {
        if (b == true) {
            // A mask of 0xFFFF lets software write all 16 low bits of OCxR, and 0 blocks software
            // writes entirely.
            OCxR.setWriteAndMask(0xFFFFL);
        } else {
            OCxR.setWriteAndMask(0x0L);
        }
    }

 }
