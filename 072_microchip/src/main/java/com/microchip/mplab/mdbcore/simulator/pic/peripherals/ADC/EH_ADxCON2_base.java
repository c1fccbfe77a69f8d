/*
 * Keeps the ALTS, BUFM, SMPI, BUFS and CSCNA fields of a control register in step with the
 * simulated ADC. init_shift_mask must run first to look up each field's bit position and mask.
 * After that, every register write reaches update, which slices the fields out of the read value.
 * It then lets decodeSFRFields do any further decoding and pushes the sample count into the ADC.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public abstract  class EH_ADxCON2_base extends EH_ADCON_base
{
    long  SHIFT_ALTS;
  long  SHIFT_BUFM;
  long  SHIFT_SMPI;
  long  SHIFT_BUFS;
  long  SHIFT_CSCNA;

  long  MASK_ALTS;
  long  MASK_BUFM;
  long  MASK_SMPI;
  long  MASK_BUFS;
  long  MASK_CSCNA;


  long alts;
  long bufm;
  long smpi;
  long bufs;
  long cscna;

    EH_ADxCON2_base()
    {
    }

    @Override
    protected void init_shift_mask(SFR adcon)
    {
        SimulatorDataStore.SFRFieldDesc sfrField = adcFeature.getSFRField(adcon, "ALTS");
        SHIFT_ALTS = sfrField.getBit();
        MASK_ALTS = sfrField.getMask();
        sfrField = adcFeature.getSFRField(adcon, "BUFM");
        SHIFT_BUFM = sfrField.getBit();
        MASK_BUFM = sfrField.getMask();
        sfrField = adcFeature.getSFRField(adcon, "SMPI");
        SHIFT_SMPI = sfrField.getBit();
        MASK_SMPI = sfrField.getMask();
        sfrField = adcFeature.getSFRField(adcon, "BUFS");
        SHIFT_BUFS = sfrField.getBit();
        MASK_BUFS = sfrField.getMask();
        sfrField = adcFeature.getSFRField(adcon, "CSCNA");
        SHIFT_CSCNA = sfrField.getBit();
        MASK_CSCNA = sfrField.getMask();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
        adcon = generator.read();
        // Each field is shifted down to bit 0 before its mask is applied. If the lookups have not
        // run, the shift and mask are 0 and every field reads 0.
        alts = (adcon >> (int)SHIFT_ALTS) & MASK_ALTS;
        bufm = (adcon >> (int)SHIFT_BUFM) & MASK_BUFM;
        smpi = (adcon >> (int)SHIFT_SMPI) & MASK_SMPI;
        bufs = (adcon >> (int)SHIFT_BUFS) & MASK_BUFS;
        cscna = (adcon >> (int)SHIFT_CSCNA) & MASK_CSCNA;
        decodeSFRFields();
        updateADCState();
    }

    @Override
    protected void updateADCState()
    {
       // SMPI holds the count minus one, so smpi 3 gives a count of 4. The same count becomes the
       // DMA address increment before updateANx refreshes the analog inputs.
       adc.m_SmpiCount_Init = (int) smpi + 1;
       adc.m_DMAaddInc = adc.m_SmpiCount_Init;
       adc.updateANx();
    }
}
