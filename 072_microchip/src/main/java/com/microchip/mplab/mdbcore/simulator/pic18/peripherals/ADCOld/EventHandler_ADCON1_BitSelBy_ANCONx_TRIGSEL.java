/*
 * Picks the converter trigger source from bits 7-6 of a register value each time the register
 * changes.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADC.TriggerSource;

public class EventHandler_ADCON1_BitSelBy_ANCONx_TRIGSEL implements SFRObserver {
    
    ADC adc;
    
    EventHandler_ADCON1_BitSelBy_ANCONx_TRIGSEL( ADC adc ) {
        this.adc = adc;
    }
    
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
        long adcon1 = generator.read();
        
        // The shift keeps every bit above bit 5, so the chain only matches when nothing above bit
        // 7 is set; e.g. 0xC5 >> 6 = 3 selects CCP2, while a larger result matches no branch and
        // leaves the trigger source unchanged.
        long trigsel = adcon1 >> 6;
        
        if( trigsel == 0) {
            adc.setTriggerSource(TriggerSource.CCP1);
        } else if( trigsel == 1 ) {
            adc.setTriggerSource(TriggerSource.CTMU);
        } else if( trigsel == 2 ) {
            adc.setTriggerSource(TriggerSource.Timer1);
        } else if( trigsel == 3 ) {
            adc.setTriggerSource(TriggerSource.CCP2);
        }
    }
    
}
