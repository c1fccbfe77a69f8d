/*
 * Recomputes the analog pins from the converter's current mask whenever ANCON0 changes, ignoring
 * the event details; the constructor throws ClassCastException unless the converter is an
 * ADC_PIC18.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.NMMR.NMMRObserver;

public class EventHandler_ANCON0_NMMR implements NMMRObserver {
    
    ADC_PIC18 adc;
    
    EventHandler_ANCON0_NMMR( ADC adc ) {
        this.adc = (ADC_PIC18) adc;
    }
    
    @Override
    public void update(NMMR generator, NMMREvent event, NMMREventSource source) {
        
        adc.updateANPins(adc.getAnxUsedMask());
    }
    
}
