package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class EventHandler_ADxCHS0 implements SFR.SFRObserver {
    ADC1012 adc;
    public EventHandler_ADxCHS0(ADC1012 adc) {
        this.adc = adc;
    }

    /*
     * SFR Update is called when ADxCHS0 Register is written, and this information is used to select the signal
     * connected to the A/D sampling board.
     */
    @Override
    public void update(SFR source, SFREvent event, SFREventSource eventSource) {
        int ad_data = (int)source.read() ;

        // Low byte holds the sample A selection: bits 0-4 pick the positive input and bit 7 the
        // negative one.
        adc.setCH0SA( ad_data & 0x001F);
        adc.setCH0NA( ad_data & 0x0080);

        // High byte mirrors the low byte for sample B; for example 0x0A00 gives a B positive input
        // of 10.
        adc.setCH0SB((ad_data & 0x1F00) >> 8);
        adc.setCH0NB( ad_data & 0x8000);

        // Runs after all four selections are stored, so the input update sees one consistent
        // register write.
        adc.updateANx();
    }
}
