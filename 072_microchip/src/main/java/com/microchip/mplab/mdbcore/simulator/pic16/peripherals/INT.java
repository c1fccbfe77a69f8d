/*
 * Models an external interrupt pin. init looks up the enable, flag and polarity SFRs, their field
 * names and the INT pin by key, then registers a pin observer that deInit removes again. The
 * observer remembers the last pin level. On each change to a different level it compares the new
 * level with the polarity field and sets the flag field on a match. When the enable field also
 * reads 1, it asks the processor for RUN mode with a general-interrupt wake source.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

/**
 * External Interrupt Peripheral.
 * 
 */

public class INT extends PeripheralDefault{
	
    /**
     * Constant used to map to SFR whose name contains field
     */
    private static final String KEY_ENABLE = "ENABLE";
    private static final String KEY_FLAG = "FLAG";
    private static final String KEY_INT = "INT";
    private static final String KEY_POLARITY = "POLARITY";

    /**
     * SFR field titles, initialized via lookup using above constants
     */
    private String fieldENABLE = null;
    private String fieldFLAG = null;
    private String fieldPOLARITY = null;
    
    /**
     * I/O pin observer
     */
    private INTPinObserver intPinObserver = null;

    /**
     * Peripheral set
     */
    private PeripheralSet periphSet = null;

    /**
     * Pins
     */
    private Pin pinINT = null;
    private PinSet pinSet = null;

    /**
     * Processor
     */
    private Processor processor = null;
    
    /**
     * SFRs
     */
    private SFR sfrENABLE = null;
    private SFR sfrFLAG = null;
    private SFR sfrPOLARITY = null;
    private SFRSet sfrSet = null;

    /**
	 * Standard constructor
	 * @param name
	 */
	public INT(String name) {
		super(name);
	}

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        // Runs before the lookups below, which read dataStore.
        super.init(DS, PD);
        
        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
    	pinSet = processor.getPinSet();
    	sfrSet = processor.getSFRSet();
        
    	sfrENABLE = getSFR(KEY_ENABLE);
    	fieldENABLE = getFieldString(KEY_ENABLE);
    	sfrFLAG = getSFR(KEY_FLAG);
    	fieldFLAG = getFieldString(KEY_FLAG);
    	sfrPOLARITY = getSFR(KEY_POLARITY);
    	fieldPOLARITY = getFieldString(KEY_POLARITY);
    	
        pinINT = getPin(KEY_INT);
        
        // The observer must be built after pinINT is assigned, because its field initializer reads
        // the pin's current state.
        intPinObserver = new INTPinObserver();
        pinINT.addObserver(intPinObserver);
    }
    
    @Override
    public void deInit(){
    	
        // de-register observer with I/O pin
        pinINT.removeObserver(intPinObserver);
    }
    
    private class INTPinObserver implements Pin.PinObserver {
    	
    	/**
    	 * Captured once at observer construction, so the first change is compared against the
    	 * level seen during init.
    	 */
    	Pin.PinState pinState = pinINT.get();

		@Override
		public void update(Pin generator, Pin.PinObserver.PinEvent event) {
			if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                Pin.PinState newPinState = pinINT.get();
                // PIN_CHANGED events that leave the level unchanged are ignored, so the flag is
                // set only on a transition.
                if(newPinState != this.pinState) {
                	// Check Polarity and set Flag bit if ready
                	int polarity = (int) sfrPOLARITY.getFieldValue(fieldPOLARITY);
                	// Polarity 1 matches a change to HIGH and 0 a change to LOW; any other field
                	// value never sets the flag. E.g. polarity 0 and the pin going from HIGH to
                	// LOW sets the flag.
                	if(((polarity == 1) && (newPinState == Pin.PinState.HIGH)) ||
                		((polarity == 0) && (newPinState == Pin.PinState.LOW))) {
                		// The flag is set whether or not the interrupt is enabled; only the wake
                		// request depends on the enable SFR existing and its field reading 1.
                		sfrFLAG.setFieldValue(fieldFLAG, 1L);
                		
                		// request RUN mode if the interrupt is enabled
                    	if((sfrENABLE != null) && (sfrENABLE.getFieldValue(fieldENABLE) == 1L)) {
                    		processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.GENERAL_INTERRUPT);
                    	}
                	}
                	
                	// Updated even when the polarity does not match, so the next event is compared
                	// against the latest level.
                	this.pinState = newPinState; // use new pin state
                }
            }
		}

    }
    
}
