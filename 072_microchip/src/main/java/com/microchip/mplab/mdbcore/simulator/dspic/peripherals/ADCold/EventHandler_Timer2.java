/*
 * Forwards every notification from the observed peripheral to the ADC's timer2Match, ignoring the
 * event kind and the event object.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.Peripheral;

public class EventHandler_Timer2
implements Peripheral.PeripheralObserver
{
    ADCPS adc;

    public EventHandler_Timer2(ADCPS adc_)
    {
        adc = adc_;
    }

    @Override
    public void  notify(Peripheral source, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject)
    {
        adc.timer2Match();
    }
}
