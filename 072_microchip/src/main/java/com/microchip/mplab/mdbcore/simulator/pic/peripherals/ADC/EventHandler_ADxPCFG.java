/*
 * Asks the ADC to update its analog I/O pins whenever an observed register is written, without
 * reading the value itself.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class EventHandler_ADxPCFG implements SFR.SFRObserver
{
  ADC adc;

  public EventHandler_ADxPCFG(ADC adc)
  {
    super();
    this.adc = adc;
  }

    @Override
  public void update(SFR generator, SFREvent event, SFREventSource source)
  {
    adc.updateANIOPins();   // can apply for ADxPCFGL ADxPCFGH
  }
}
