/*
 * Handles ADBASE change events only by printing the handler's name to standard output; it keeps
 * the ADCPS it is given but changes no ADC state.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class EventHandler_ADBASE_ADCPS
implements SFR.SFRObserver
{
    ADCPS adc;

    public EventHandler_ADBASE_ADCPS(ADCPS adc_)
    {
        adc = adc_;
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
    {
        System.out.println("EventHandler_ADBASE_ADCPS");
    }
}
