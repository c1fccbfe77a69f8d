/*
 * A state whose update() calls adc.conversionUpdate() on the ADC passed to the constructor. That
 * ADC must not be null.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.State;

public class State_ADC_Conversion implements State
{
    ADC adc;
    public State_ADC_Conversion(ADC adc)
    {
        this.adc = adc;
    }
    public void update()
    {
        adc.conversionUpdate();
    }
    public String getName()
    {
        return "State_ADC_Conversion";
    }
}
