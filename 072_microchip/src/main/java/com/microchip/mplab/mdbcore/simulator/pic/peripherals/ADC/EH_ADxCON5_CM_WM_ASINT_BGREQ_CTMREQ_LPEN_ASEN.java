/*
 * Relays the CM, WM, ASINT, BGREQ, CTMREQ, LPEN and ASEN fields of a control register to a
 * threshold-scan ADC model. init_shift_mask looks up each field's bit and mask once. On every
 * write, update slices all seven fields from the read value and calls updateADCState. That method
 * hands the interrupt, comparison and write modes and the detect enable to the ADC.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold.ADC_ThresholdScan;

public class EH_ADxCON5_CM_WM_ASINT_BGREQ_CTMREQ_LPEN_ASEN extends EH_ADCON_base
{
    public EH_ADxCON5_CM_WM_ASINT_BGREQ_CTMREQ_LPEN_ASEN()
    {
        arraySRFID = new String[1];
        arraySRFID[0] = "CM_WM_ASINT_BGREQ_CTMREQ_LPEN_ASEN";
    }

    @Override
    protected void init_shift_mask(SFR adcon)
    {
        SimulatorDataStore.SFRFieldDesc sfrField = adcFeature.getSFRField(adcon, "CM");
        SHIFT_CM = sfrField.getBit();
        MASK_CM = sfrField.getMask();
        sfrField = adcFeature.getSFRField(adcon, "WM");
        SHIFT_WM = sfrField.getBit();
        MASK_WM = sfrField.getMask();
        sfrField = adcFeature.getSFRField(adcon, "ASINT");
        SHIFT_ASINT = sfrField.getBit();
        MASK_ASINT = sfrField.getMask();
        sfrField = adcFeature.getSFRField(adcon, "BGREQ");
        SHIFT_BGREQ = sfrField.getBit();
        MASK_BGREQ = sfrField.getMask();
        sfrField = adcFeature.getSFRField(adcon, "CTMREQ");
        SHIFT_CTMREQ = sfrField.getBit();
        MASK_CTMREQ = sfrField.getMask();
        sfrField = adcFeature.getSFRField(adcon, "LPEN");
        SHIFT_LPEN = sfrField.getBit();
        MASK_LPEN = sfrField.getMask();
        sfrField = adcFeature.getSFRField(adcon, "ASEN");
        SHIFT_ASEN = sfrField.getBit();
        MASK_ASEN = sfrField.getMask();
    }

    /**
     * init_shift_mask fills these bit positions and masks. Until it runs they are 0, so every
     * field would read as 0.
     */
    long  SHIFT_CM;
  long  SHIFT_WM;
  long  SHIFT_ASINT;
  long  SHIFT_BGREQ;
  long  SHIFT_CTMREQ;
  long  SHIFT_LPEN;
  long  SHIFT_ASEN;

  long  MASK_CM;
  long  MASK_WM;
  long  MASK_ASINT;
  long  MASK_BGREQ;
  long  MASK_CTMREQ;
  long  MASK_LPEN;
  long  MASK_ASEN;

  long cm;
  long wm;
  long asint;
  long bgreq;
  long ctmreq;
  long lpen;
  long asen;

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
    {
        // The raw value is kept in adcon, and each field is shifted to bit 0 before masking. For
        // example, a 2-bit field at bit 8 with mask 3 reads (adcon >> 8) & 3.
        adcon = generator.read();
        cm = (adcon >> (int)SHIFT_CM) & MASK_CM;
        wm = (adcon >> (int)SHIFT_WM) & MASK_WM;
        asint = (adcon >> (int)SHIFT_ASINT) & MASK_ASINT;
        bgreq = (adcon >> (int)SHIFT_BGREQ) & MASK_BGREQ;
        ctmreq = (adcon >> (int)SHIFT_CTMREQ) & MASK_CTMREQ;
        lpen = (adcon >> (int)SHIFT_LPEN) & MASK_LPEN;
        asen = (adcon >> (int)SHIFT_ASEN) & MASK_ASEN;
        updateADCState();
    }

    @Override
    protected void decodeSFRFields() {}

    @Override
    protected void updateADCState()
    {
        // The cast requires the attached ADC to be an ADC_ThresholdScan; any other ADC type throws
        // ClassCastException here.
        ADC_ThresholdScan adc_ts = (ADC_ThresholdScan) adc;

        adc_ts.setInterrupMode(asint);
        adc_ts.setComparisongMode(cm);
        adc_ts.setWriteMode(wm);
        adc_ts.setThresholdDetectEnabled(asen);
    }
}
