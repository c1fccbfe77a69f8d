/*
 * Selects the converter trigger source from the two low bits of a register value each time it
 * changes, with all higher bits masked off.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADC.TriggerSource;

public class EventHandler_ADCTRIG implements SFRObserver {
    
    ADC adc;
    
    EventHandler_ADCTRIG( ADC adc ) {
        this.adc = adc;
    }
    
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
        long value = generator.read();
        // After masking the field is 0-3, so exactly one branch runs: 0 CCP2, 1 CTMU, 2 Timer1, 3
        // RTCC; e.g. 0xF6 & 0x3 = 2 picks Timer1.
        long triggerField = (value & 0x3);
        
        if( triggerField == 0L) {
            adc.setTriggerSource(TriggerSource.CCP2);
        } else if( triggerField == 1 ) {
            adc.setTriggerSource(TriggerSource.CTMU);
        } else if( triggerField == 2 ) {
            adc.setTriggerSource(TriggerSource.Timer1);
        } else if( triggerField == 3 ) {
            adc.setTriggerSource(TriggerSource.RTCC);
        }
    }
    
}
