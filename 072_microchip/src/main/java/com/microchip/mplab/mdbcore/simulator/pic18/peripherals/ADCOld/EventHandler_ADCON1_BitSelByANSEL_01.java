package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;

// Handle changes in ADCON1 register from the real SFR
// Bit 4 enables or disables the result FIFO buffer.
public class EventHandler_ADCON1_BitSelByANSEL_01 implements SFR.SFRObserver {
	
    /**
     * Only valid for ADCMC instances; any other type fails the cast.
     */
    EventHandler_ADCON1_BitSelByANSEL_01 (ADC adc) { this.adc = (ADCMC)adc; }
	
    @Override
    public void update (SFR generatorSFR,
    					SFR.SFRObserver.SFREvent	observerEvent,
    					SFR.SFRObserver.SFREventSource eventSource) {

		long adcon1 = generatorSFR.read();
        // Bit 4 turns the FIFO on; clearing it also resets the FIFO pointers.
        adc.enableFIFO( adcon1&0x10 ); //bit 4
    }

	ADCMC adc;
}
