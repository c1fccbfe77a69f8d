/*
 * A state whose update() delegates to adc.wait2TADs_Remove() on the ADC given at construction. It
 * keeps no state of its own.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.State;

public class State_Wait2TADs_Remove implements State
{
    ADC adc;
    public State_Wait2TADs_Remove(ADC adc)
    {
        this.adc = adc;
    }
    public void update()
    {
        adc.wait2TADs_Remove();
    }
    public String getName()
    {
        return "State_Wait2TADs_Remove";
    }

}
