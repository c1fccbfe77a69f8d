/*
 * Decodes a register into the converter's acquisition time, conversion clock and result format on
 * each change, but returns early for changes marked as external writes, which leaves the previous
 * settings in place.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;

public class EventHandler_ADCON1_BitSelBy_ANCONx_ACQT implements SFRObserver {
    
    ADC adc;
    
    EventHandler_ADCON1_BitSelBy_ANCONx_ACQT( ADC adc ) {
        this.adc = adc;
    }
    
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
        if (source == SFREventSource.EXTERNAL) {
            // ignore the external writes to this register
            return;
        }
        long adcon1 = generator.read();
        // Bits 5-3 are shifted down to a 0-7 count; e.g. 0x2A gives ACQT (0x28)>>3 = 5 and a
        // conversion clock of 2.
        adc.setAquTime((adcon1 & 0x38) >> 3);     // ACQT
        adc.setConvertTime(adcon1 & 0x7);         // ADCS2,1,0
        adc.setFormat( (adcon1 & 0x80) );       // ADFM
    }
    
}
