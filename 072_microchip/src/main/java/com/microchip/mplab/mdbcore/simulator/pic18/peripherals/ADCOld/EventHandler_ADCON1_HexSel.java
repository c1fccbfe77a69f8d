/*
 * Turns the low four bits of a register into an analog-pin mask by table lookup and hands it to
 * the converter on every change; e.g. 0x35 uses entry 5 of ADC.pin_hexSelect_mask.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;

public class EventHandler_ADCON1_HexSel implements SFRObserver {
    
    ADC adc;
    
    EventHandler_ADCON1_HexSel( ADC adc ) {
        this.adc = adc;
    }
    
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
        long adcon = generator.read();
        long used = ADC.pin_hexSelect_mask[ (int) (adcon & 0x0F) ];
        adc.updateANPins(used);
    }
    
}
