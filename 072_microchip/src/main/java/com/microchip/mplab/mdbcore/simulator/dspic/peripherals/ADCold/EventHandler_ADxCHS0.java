/*
 * Watches the channel 0 select register and extracts its CH0SA, CH0NA, CH0SB and CH0NB fields,
 * using shift and mask pairs looked up by field name. It passes the four values to the ADC and
 * then refreshes the ANx pins. init_shift_mask must run before the first update; otherwise the
 * shifts and masks are still 0 and every field decodes as 0.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EH_ADCON_base;

public class EventHandler_ADxCHS0 extends EH_ADCON_base
{
    long adcon;
    long MASK_CH0NB;
    long MASK_CH0SB;
    long MASK_CH0NA;
    long MASK_CH0SA;

    long SHIFT_CH0NB;
    long SHIFT_CH0SB;
    long SHIFT_CH0NA;
    long SHIFT_CH0SA;

    int ch0na ;
    int ch0sa;
    int ch0nb;
    int ch0sb;

    public EventHandler_ADxCHS0(ADC1012 adc_)
    {
        adc = adc_;
    }

    /**
     * Called when the SFR changes.
     */
    @Override
    public void update(SFR source, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource sourceType)
    {
        // The raw value is stored first because decodeSFRFields reads it from this field rather
        // than from a parameter.
        adcon = source.read();
        decodeSFRFields();
        updateADCState();
    }

    @Override
    protected void init_shift_mask(SFR srf)
    {
        // cache the fields in the SFRs for easy access
        SimulatorDataStore.SFRFieldDesc fieldDesc = adcFeature.getSFRField(srf, "CH0NB");
        SHIFT_CH0NB = fieldDesc.getBit();
        MASK_CH0NB = fieldDesc.getMask();

        fieldDesc = adcFeature.getSFRField(srf, "CH0SB");
        SHIFT_CH0SB = fieldDesc.getBit();
        MASK_CH0SB = fieldDesc.getMask();

        fieldDesc = adcFeature.getSFRField(srf, "CH0NA");
        SHIFT_CH0NA = fieldDesc.getBit();
        MASK_CH0NA = fieldDesc.getMask();

        fieldDesc = adcFeature.getSFRField(srf, "CH0SA");
        SHIFT_CH0SA = fieldDesc.getBit();
        MASK_CH0SA = fieldDesc.getMask();
    }

    @Override
    protected void decodeSFRFields()
    {
        // Each field is shifted down and then masked, so each mask must be right-aligned. Example:
        // with shift 8 and mask 0x1F, the value 0x0A00 decodes to 0x0A.
        ch0sa = (int) ((adcon >> (int) SHIFT_CH0SA) & MASK_CH0SA );
        ch0na = (int) ((adcon >> (int) SHIFT_CH0NA) & MASK_CH0NA );
        ch0sb = (int) ((adcon >> (int) SHIFT_CH0SB) & MASK_CH0SB );
        ch0nb = (int) ((adcon >> (int) SHIFT_CH0NB) & MASK_CH0NB );
    }

    @Override
    protected void updateADCState()
    {
        // All four selections are set before updateANx, so the pin refresh sees the new MUXA and
        // MUXB inputs together.
        adc.setCH0SA(ch0sa);
        adc.setCH0NA(ch0na);

        adc.setCH0SB(ch0sb);
        adc.setCH0NB(ch0nb);

        // update all the ANx pin registers
        adc.updateANx();
    }
}
