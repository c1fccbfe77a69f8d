/*
 * A state whose update() forwards to adc.aquisitionUpdate_SimMultiCH() on the ADCMC given at
 * construction. It keeps no state of its own.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.State;

public class State_ADCMC_Aquisition_SimMultiCH  implements State
{
    ADCMC adc;
    public State_ADCMC_Aquisition_SimMultiCH(ADCMC adc)
    {
        this.adc = adc;
    }
    public void update()
    {
        adc.aquisitionUpdate_SimMultiCH();
    }
    public String getName()
    {
        return "State_ADCMC_SimMultiAquisition";
    }

}
