/*
 * Recomputes the ADC conversion-clock period in nanoseconds on each write of a control register.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class EventHandler_ADxCON3  implements SFR.SFRObserver
{
  ADC adc;

  public EventHandler_ADxCON3(ADC adc)
  {
    this.adc = adc;
  }
  @Override
  public void update(SFR generator, SFREvent event, SFREventSource source)
  {
        long adc3 = generator.read();

        // With bit 15 set, the period is a fixed 250 ns whatever the oscillator speed.
        if (  (adc3 & 0x8000)  != 0)     // TAD = ADRC : depends on VDD 2.5uS or OSC from 83.33ns to 1111ns
        {
            if (adc.m_ulOsc > 20000000)
            {
            }
            adc.m_ulNsecInaTad = 250 ;
        }
        else
    {
      // Otherwise the low 8 bits plus one multiply the instruction time; for example, 0x03 with 62
      // ns gives 248 ns.
      adc.m_ulNsecInaTad = (1 + (adc3 & 0xFF)) * adc.m_ulNsecInaInstr ;
      if (adc.m_ulNsecInaTad >> 2 < 83) {}
    }
  }
}
