/*
 * Recomputes the analog pins from the converter's current mask on every ANSEL1 change, whatever
 * the event; construction throws ClassCastException unless the converter is an ADC_PIC18.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;

public class EventHandler_ANSEL1 implements SFRObserver {
    
    ADC_PIC18 adc;
    
    EventHandler_ANSEL1( ADC adc ) {
        this.adc = (ADC_PIC18) adc;
    }
    
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
        
        adc.updateANPins(adc.getAnxUsedMask());
    }
    
}
