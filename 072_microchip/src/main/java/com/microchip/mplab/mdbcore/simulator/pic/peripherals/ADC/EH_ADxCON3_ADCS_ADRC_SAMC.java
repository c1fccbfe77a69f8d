/*
 * Turns the ADCS, SAMC and ADRC fields of a control register into the ADC's conversion-clock
 * period in nanoseconds. Field positions come from init_shift_mask. On each write, update extracts
 * the three fields and then calls decodeSFRFields and updateADCState in turn. decodeSFRFields is
 * empty here and left for subclasses that decode extra fields.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADxCON3_ADCS_ADRC_SAMC extends EH_ADCON_base
{
    public EH_ADxCON3_ADCS_ADRC_SAMC()
    {
        // Two identifiers are registered, naming the same three fields in different orders.
        arraySRFID = new String[2];
        arraySRFID[0] = "ADCS_ADRC_SAMC";
        arraySRFID[1] = "ADCS_SAMC_ADRC";
    }
    @Override
    protected void init_shift_mask(SFR adcon)
    {
        SimulatorDataStore.SFRFieldDesc sfrField = adcFeature.getSFRField(adcon, "ADCS");
        SHIFT_ADCS = sfrField.getBit();
        MASK_ADCS = sfrField.getMask();
        sfrField = adcFeature.getSFRField(adcon, "SAMC");
        SHIFT_SAMC = sfrField.getBit();
        MASK_SAMC = sfrField.getMask();
        sfrField = adcFeature.getSFRField(adcon, "ADRC");
        SHIFT_ADRC = sfrField.getBit();
        MASK_ADRC = sfrField.getMask();
    }
    long  SHIFT_ADCS;
    long  SHIFT_SAMC;
    long  SHIFT_ADRC;
    long  MASK_ADCS;
    long  MASK_SAMC;
    long  MASK_ADRC;
    long adcs;
    long samc;
    long adrc;

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
    {
        adcon = generator.read();
        adcs = (adcon >> (int)SHIFT_ADCS) & MASK_ADCS;
        samc = (adcon >> (int)SHIFT_SAMC) & MASK_SAMC;
        adrc = (adcon >> (int)SHIFT_ADRC) & MASK_ADRC;
        decodeSFRFields();
        updateADCState();
    }

    @Override
    protected void decodeSFRFields()
    {
    }

    @Override
    protected void updateADCState()
    {
        // update the mNsec for TAD
        if (adrc == 0)
        {
      // With ADRC clear, the period derives from the instruction time: adcs 3 and a 62 ns
      // instruction time give (1+3)*62 = 248 ns.
      adc.m_ulNsecInaTad = (1+adcs) * adc.m_ulNsecInaInstr;
      if (adc.m_ulNsecInaTad >> 2 < 83) {}
        }
        else   // TAD = ADRC depends on VDD 2.5uS or OSC from 83.33ns to 1111ns
        {
            if (adc.m_ulOsc > 20000000)
            {
            }
            // With ADRC set, the period is fixed at 250 ns whatever the oscillator speed.
            adc.m_ulNsecInaTad = 250 ;
        }
    }
}
