/*
 * Chooses the converter's trigger source from bit 7 of a register each time the register changes:
 * set selects CTMU and clear selects CCP5, so every event leaves one of exactly these two
 * selected; e.g. 0x85 gives CTMU and 0x7F gives CCP5.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADC.TriggerSource;

public class EventHandler_ADCON1_BitSelByANSEL_PORTx implements SFRObserver {
    
    ADC adc;
    
    EventHandler_ADCON1_BitSelByANSEL_PORTx( ADC adc ) {
        this.adc = adc;
    }
    
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
        long value = generator.read();
        
        if( (value & 0x80) != 0L ) {
            // CTMU
            adc.setTriggerSource(TriggerSource.CTMU);
        } else {
            // CCP5
            adc.setTriggerSource(TriggerSource.CCP5);
        }
    }
    
}
