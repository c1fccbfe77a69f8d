/*
 * Adds the AD12B field to the SIMSAM handler. Its shift and mask are looked up by name after the
 * parent fields, and its value is decoded after them.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Adds AD12B (10/12-bit mode) to the SIMSAM handler, for registers without ADDMABM and ADFRZ.
 */
public class EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADSIDL_ADON extends EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_ADSIDL_ADON {

    long SHIFT_AD12B;
    long MASK_AD12B;

    long ad12b;

    public EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADSIDL_ADON() {

        // Runs after the superclass constructors, so this single id replaces theirs.
        arraySRFID = new String[1];
        arraySRFID[0] = "DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADSIDL_ADON";
    }

    @Override
    protected void init_shift_mask(SFR adcon) {
        // The parent shifts and masks are set first.
        super.init_shift_mask(adcon);

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc;
        sfrFieldDesc = adcFeature.getSFRField(adcon, "AD12B");
        SHIFT_AD12B = sfrFieldDesc.getBit();
        MASK_AD12B = sfrFieldDesc.getMask();
    }

    @Override
    protected void decodeSFRFields() {
        super.decodeSFRFields();
        // The shift binds tighter than &. For example, with a shift of 10 and a mask of 1, an
        // adcon of 0x0400 gives 1.
        ad12b = (adcon >> SHIFT_AD12B & MASK_AD12B);
    }

}
