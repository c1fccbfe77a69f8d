/*
 * Refreshes the ADC's analog inputs whenever the observed register is written, without reading the
 * written value.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class EventHandler_ADxCSSL implements SFR.SFRObserver
{
  ADC adc;

  public EventHandler_ADxCSSL(ADC adc)
  {
    super();
    this.adc = adc;
  }

    @Override
  public void update(SFR generator, SFREvent event, SFREventSource source)
  {
      adc.updateANx();
  }
}
