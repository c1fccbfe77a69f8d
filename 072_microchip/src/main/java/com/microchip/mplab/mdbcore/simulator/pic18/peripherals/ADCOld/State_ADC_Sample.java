/*
 * A state holding an ADC reference whose update() does nothing. While it is current, no simulation
 * work happens on each call.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.State;

public class State_ADC_Sample implements State
{
    ADC adc;
    public State_ADC_Sample(ADC adc)
    {
        this.adc = adc;
    }
    public void update()
    {
    }
    public String getName()
    {
        return "State_ADC_Sample";
    }

}
