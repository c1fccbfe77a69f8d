package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;

// Handle changes in ADCON1 register from the real SFR
// The low three bits select the analog pins in use.

public class EventHandler_ADCON1_BitSelByADCon1 implements SFR.SFRObserver {
	
    EventHandler_ADCON1_BitSelByADCon1 (ADC adc) { this.adc = adc; }


    @Override
    public void update( SFR generatorSFR,
                        SFR.SFRObserver.SFREvent	observerEvent,
                        SFR.SFRObserver.SFREventSource eventSource) {

        // A bit clear in ADCON1 bits 2..0 marks the pin as analog, e.g. 0b101 gives 0b010.
        long adcon1 = generatorSFR.read();
        long used = ~adcon1&7;
        adc.updateANPins(used);
    }
    
    ADC adc;
}
