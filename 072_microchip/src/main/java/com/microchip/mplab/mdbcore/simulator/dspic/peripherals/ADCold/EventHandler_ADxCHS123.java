/*
 * Decodes the channel 1 to 3 select register with the DSPIC_ADCConst masks, passes the A and B
 * input fields to the ADC, and then refreshes the ANx pins. Example: the value 0x0606 yields NA 3
 * (0x06 >> 1) and NB 3 (0x600 >> 9).
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class EventHandler_ADxCHS123 implements SFR.SFRObserver
{
    ADC1012 adc;

    public EventHandler_ADxCHS123(ADC1012 adc_)
    {
        adc = adc_;
    }

    /**
     * Called when the SFR changes.
     */
    @Override
    public void update(SFR source, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource sourceType)
    {
        int value = (int) source.read();
        adc.setCH123SA(value & DSPIC_ADCConst.ADCH123_32SA_MASK);
        adc.setCH123NA((value & DSPIC_ADCConst.ADCH123_32NA_MASK) >> DSPIC_ADCConst.ADCH123_32NA_SHIFT);

        adc.setCH123SB(value & DSPIC_ADCConst.ADCH123_32SB_MASK);
        adc.setCH123NB((value & DSPIC_ADCConst.ADCH123_32NB_MASK) >> DSPIC_ADCConst.ADCH123_32NB_SHIFT);
        // Update the status of all ANx pins
        adc.updateANx();
    }
}
