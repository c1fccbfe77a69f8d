package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;

/*
 * SFR EventHandler to act to changes done by direct SFR writes
 * (do not trap changes done via indirect access)
 * 
 */
public class EventHandler_ADCHS implements SFR.SFRObserver
{
	EventHandler_ADCHS(ADC adc){ 
	
		this.adc = adc;
	}
	
	/**
	 * Any observed ADCHS event recomputes the channel selection from the current ADCON0.
	 */
	@Override
	public void update(	SFR generatorSFR,
    					SFR.SFRObserver.SFREvent	observerEvent, 
    					SFR.SFRObserver.SFREventSource eventSource){

		adc.setChannels(adc.getADCON0());
	}
	
	ADC adc;
}
