/*
 * Forwards every event from the observed pin to the ADC's INT0 handling, ignoring which event
 * occurred.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.Pin;

public class EventHandler_INT0_Pin implements Pin.PinObserver
{
  ADC adc;

  public EventHandler_INT0_Pin(ADC adc)
  {
    super();
    this.adc = adc;
  }

  @Override
  public void update(Pin generator, PinEvent event)
  {
    adc.int0Match();
  }
}
