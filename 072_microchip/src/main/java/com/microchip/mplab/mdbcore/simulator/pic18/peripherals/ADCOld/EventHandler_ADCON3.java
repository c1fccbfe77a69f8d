/*
 * Passes two fields of ADCON3 to the ADCMC converter on every change: bits 7-6, left unshifted
 * (e.g. 0x80 stays 0x80), as the conversions-per-interrupt setting, and bits 4-0 as the trigger
 * source.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;

public class EventHandler_ADCON3 implements SFRObserver {
    
    ADCMC adc;
    
    EventHandler_ADCON3( ADCMC adc ) {
        this.adc = adc;
    }
    
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
        long adcon3 = generator.read();
        adc.setConversionsPerINT(adcon3 & 0xC0);
        adc.setTriggerSource_ADCON3(adcon3 & 0x1F);
    }
    
}
