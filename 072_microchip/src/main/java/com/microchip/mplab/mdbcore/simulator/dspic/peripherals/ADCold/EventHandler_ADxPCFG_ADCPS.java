/*
 * Watches the pin configuration register; on any change, whatever the value or event kind, it
 * makes the ADC re-evaluate its analog and IO pin state.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class EventHandler_ADxPCFG_ADCPS implements SFR.SFRObserver
{
    ADCPS adc;

    public EventHandler_ADxPCFG_ADCPS(ADCPS adc_)
    {
        adc = adc_;
    }

    /**
     * Called when the SFR changes.
     */
    @Override
    public void update(SFR source, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource sourceType)
    {
        adc.updateANIOPins();
    }
}
