/*
 * Decodes two more fields, MODE12 and ADFRZ, from an ADxCON1 value on top of the fields the
 * superclass decodes. init_shift_mask lets the superclass look up its own fields first and then
 * stores each new field's bit position and mask. decodeSFRFields later uses those to pull both
 * values out of adcon.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Adds MODE12 (10/12-bit mode) and ADFRZ to the basic ADxCON1 handler.
 */
public class EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_MODE12_ADSIDL_ADFRZ_ADON extends EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_ADSIDL_ADON {

    long SHIFT_MODE12;
    long SHIFT_ADFRZ;
    long MASK_MODE12;
    long MASK_ADFRZ;

    long mode12;
    long adfrz;

    public EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_MODE12_ADSIDL_ADFRZ_ADON() {

        // Java runs the superclass constructor first, so this replaces its identifier array with a
        // single entry naming this layout.
        arraySRFID = new String[1];
        arraySRFID[0] = "DONE_SAMP_ASAM_SSRC_FORM_MODE12_ADSIDL_ADFRZ_ADON";
    }

    @Override
    protected void init_shift_mask(SFR adcon) {
        super.init_shift_mask(adcon);

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc;
        sfrFieldDesc = adcFeature.getSFRField(adcon, "MODE12");
        SHIFT_MODE12 = sfrFieldDesc.getBit();
        MASK_MODE12 = sfrFieldDesc.getMask();
        sfrFieldDesc = adcFeature.getSFRField(adcon, "ADFRZ");
        SHIFT_ADFRZ = sfrFieldDesc.getBit();
        MASK_ADFRZ = sfrFieldDesc.getMask();
    }

    @Override
    protected void decodeSFRFields() {
        super.decodeSFRFields();
        // The shift happens before the mask, since >> binds tighter than &, so each mask counts
        // from bit 0: with adcon 0x0400, shift 10 and mask 1, mode12 comes out 1.
        mode12 = (adcon >> SHIFT_MODE12 & MASK_MODE12);
        adfrz = (adcon >> SHIFT_ADFRZ & MASK_ADFRZ);
    }

}
