/*
 * Reads ADCON2 through the converter on every change and decodes it into conversion clock and
 * result format, plus acquisition time only when the device features report an ACQT field in
 * ADCON2; the format receives bit 7 unshifted, so 0 or 0x80.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;

public class EventHandler_ADCON2 implements SFRObserver {

    ADC adc;
    ADCFeatures_PIC18 adcFeatures;

    EventHandler_ADCON2(ADC adc) {
        this.adc = adc;
        // The cast throws ClassCastException at construction unless the converter's features
        // object is an ADCFeatures_PIC18.
        this.adcFeatures = (ADCFeatures_PIC18) adc.getFeatures();
    }

    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {

        long adcon = adc.getADCON2();

        if (adcFeatures.doesADCON2HasACQTField()) {
            adc.setAquTime((adcon & 0x78) >> 3);       // ACQT - bits 5-3
            }

        adc.setConvertTime(adcon & 0x7);          // ADCS2,1,0 - bits 2-0

        adc.setFormat(adcon & 0x80);        // ADFM - bit 7

    }
}
