/*
 * When the converter's FIFO is enabled, each ADRESH event reloads the high result byte from the
 * FIFO buffer without moving the FIFO pointer; otherwise the event does nothing.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;

public class EventHandler_ADRESH implements SFRObserver {
    
    ADCMC adc;
    
    EventHandler_ADRESH( ADCMC adc ) {
        this.adc = adc;
    }
    
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
        if( adc.isFIFOEnabled() ) {
            adc.updateADRESH_FromFIFOBuffer();
        }
    }
    
}
