/*
 * Forwards every notification from the observed peripheral to the ADC's Timer3 handling, ignoring
 * the event type and payload.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.Peripheral;

public class EventHandler_Timer3 implements Peripheral.PeripheralObserver
{
  ADC adc;

  public EventHandler_Timer3(ADC adc)
  {
    super();
    this.adc = adc;
  }

  @Override
  public void notify(Peripheral generator, PeripheralEvent event, Object eventObject)
  {
        adc.timer3Match();
  }
}
