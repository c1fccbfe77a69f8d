/*
 * Adds the ADFRZ field to the basic handler. Its shift and mask are found by name after the
 * parent's fields, and its value is decoded after theirs.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Adds ADFRZ (freeze in debug mode) to the basic ADxCON1 handler.
 */
public class EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_ADSIDL_ADFRZ_ADON extends EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_ADSIDL_ADON {

    long SHIFT_ADFRZ;
    long MASK_ADFRZ;

    long adfrz;

    public EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_ADSIDL_ADFRZ_ADON() {

        // Overwrites the id array set by the superclass constructor.
        arraySRFID = new String[1];
        arraySRFID[0] = "DONE_SAMP_ASAM_SSRC_FORM_ADSIDL_ADFRZ_ADON";
    }

    @Override
    protected void init_shift_mask(SFR adcon) {
        // Resolves the parent fields before ADFRZ.
        super.init_shift_mask(adcon);

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc;
        sfrFieldDesc = adcFeature.getSFRField(adcon, "ADFRZ");
        SHIFT_ADFRZ = sfrFieldDesc.getBit();
        MASK_ADFRZ = sfrFieldDesc.getMask();
    }

    @Override
    protected void decodeSFRFields() {
        super.decodeSFRFields();
        // Equals (adcon >> SHIFT_ADFRZ) & MASK_ADFRZ; a zero mask would always give 0.
        adfrz = (adcon >> SHIFT_ADFRZ & MASK_ADFRZ);
    }

}
