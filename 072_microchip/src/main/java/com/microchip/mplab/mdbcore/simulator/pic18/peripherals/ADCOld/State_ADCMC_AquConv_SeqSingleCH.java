/*
 * A state whose update() forwards each call to adc.aquisitionConversionUpdate_SeqSingleCH(), so
 * the ADCMC given to the constructor does all the work and must not be null.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.State;

public class State_ADCMC_AquConv_SeqSingleCH implements State
{
	
    ADCMC adc;
    public State_ADCMC_AquConv_SeqSingleCH(ADCMC adc)
    {
        this.adc = adc;
    }
    public void update()
    {
        adc.aquisitionConversionUpdate_SeqSingleCH();
    }
    public String getName()
    {
        return "State_ADCMC_SeqSingleAquisition";
    }

}
