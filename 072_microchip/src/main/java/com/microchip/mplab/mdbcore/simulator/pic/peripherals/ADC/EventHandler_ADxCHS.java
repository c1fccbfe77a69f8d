/*
 * Splits the upper halfword of a channel-select register write into four channel 0 settings, then
 * refreshes the analog inputs.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class EventHandler_ADxCHS implements SFR.SFRObserver
{
  ADC adc;

  public EventHandler_ADxCHS(ADC adc)
  {
    super();
    this.adc = adc;
  }

  // update method called when an SFR ( ADxCHS  here ) is written
    @Override
  public void update(SFR generator, SFREvent event, SFREventSource source)
  {
    long AdCHS = generator.read();
    // The cast to int happens before the shift, so bit 31 sign-extends; the masks below discard
    // those bits. For example, 0x81020000 gives CH0SA 2, CH0SB 1 and CH0NB 0x8000.
    int AdCHS_HHW = (int )AdCHS>>16;

        adc.setCH0SA(AdCHS_HHW & 0x1F);
        adc.setCH0NA( AdCHS_HHW & 0x80);
        adc.setCH0SB((AdCHS_HHW & 0x1F00) >> 8);
        adc.setCH0NB(AdCHS_HHW & 0x8000);

    adc.updateANx();
  }
}
