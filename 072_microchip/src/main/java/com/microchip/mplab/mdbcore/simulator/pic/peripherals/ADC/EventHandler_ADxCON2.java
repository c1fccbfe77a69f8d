package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class EventHandler_ADxCON2 implements SFR.SFRObserver
{
  ADC adc;

  public EventHandler_ADxCON2(ADC adc)
  {
    super();
    this.adc = adc;
  }

    @Override
    // update method called when an SFR ( ADxCON2  here ) is written
  public void update(SFR generator, SFREvent event, SFREventSource source)
  {
    long newAdcon2 = adc.getAdcon2();
    int smpi;

    // SMPI is bits 2-5, so 0x0C gives 3, which means four samples per interrupt.
    smpi = (int) ((newAdcon2 & 0x3C) >> 2);

    adc.m_SmpiCount_Init = smpi+1;
    adc.m_DMAaddInc = adc.m_SmpiCount_Init;
    if (adc.isHS())
    { //   only HS has the step 3 ( result different for HS and non HS)
      // Bits 8-9 plus one give the channel count. Field values 2 and 3 both yield four channels.
      int channelCount = (int) (1L+((newAdcon2 & 0x300) >> 8));
      if (channelCount == 3) channelCount = 4;  // step 3   gives 4 branches (0,1,2,3)
      adc.m_nChannels_Init = channelCount;
    }
    adc.updateANx();
  }
}
