/*
 * A state whose update() forwards to adc.conversionUpdate_SimMultiCH(). Its getName text is the
 * same as State_ADCMC_Aquisition_SimMultiCH's, so the name alone does not tell them apart.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.State;

public class State_ADCMC_Conversion_SimMultiCH implements State
{
    ADCMC adc;
    public State_ADCMC_Conversion_SimMultiCH(ADCMC adc)
    {
        this.adc = adc;
    }
    public void update()
    {
        adc.conversionUpdate_SimMultiCH();
    }
    public String getName()
    {
        return "State_ADCMC_SimMultiAquisition";
    }

}
