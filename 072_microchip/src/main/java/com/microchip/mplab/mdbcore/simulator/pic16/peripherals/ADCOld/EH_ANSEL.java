/*
 * On any change, combines ANSEL0 with ANSEL1 shifted left eight bits and hands the result to the
 * ADC to update its analog pins.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class EH_ANSEL implements SFR.SFRObserver 
{
    ADC_PIC16 adc;
    
    EH_ANSEL( final ADC_PIC16 adc)
    {
        this.adc = adc;
    }
       
    @Override
    public void update(SFR sfr, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) 
    {
        long anselValue = adc.getANSEL0() | (adc.getANSEL1()<<8);
        adc.updateANPins(anselValue);
    }
    
}
