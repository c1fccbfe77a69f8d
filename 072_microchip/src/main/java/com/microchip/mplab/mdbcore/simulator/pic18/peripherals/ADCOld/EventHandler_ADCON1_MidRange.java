/*
 * On each change, updates the converter's result format, conversion clock and analog pin mask from
 * this register, with part of the clock taken from ADCON0.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;

public class EventHandler_ADCON1_MidRange implements SFRObserver {
    
    ADC adc;
    
    EventHandler_ADCON1_MidRange( ADC adc ) {
        this.adc = adc;
    }
    
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
        long adcon1 = generator.read();
        adc.setFormat( adcon1 & 0x80 )       ;      // ADFM - bit 7
        
        // Bit 6 of this register becomes bit 2 and ADCON0 bits 7-6 become bits 1-0; e.g. 0x40 here
        // with ADCON0 at 0x80 gives 4 | 2 = 6.
        adc.setConvertTime((adcon1 & 0x40) >> 4 | (adc.getADCON0() & 0xC0) >> 6);  // ADCS2,1,0
        
        long used = ADC.pin_midRangeSelect_mask[ (int) (adcon1 & 0x0F) ];
        adc.updateANPins(used);
    }
    
}
