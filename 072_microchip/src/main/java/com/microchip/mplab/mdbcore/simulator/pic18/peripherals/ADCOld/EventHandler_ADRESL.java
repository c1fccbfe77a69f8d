/*
 * When the FIFO is enabled, each ADRESL event reloads the low result byte from the FIFO buffer and
 * then advances the pointer, so the next event reads the next entry; otherwise nothing happens.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;

public class EventHandler_ADRESL implements SFRObserver {
    
    ADCMC adc;
    
    EventHandler_ADRESL( ADCMC adc ) {
        this.adc = adc;
    }
    
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
        if( adc.isFIFOEnabled()) {
            adc.updateADRESL_FromFIFOBuffer();
            adc.incFIFOPtr();
        }
    }
    
}
