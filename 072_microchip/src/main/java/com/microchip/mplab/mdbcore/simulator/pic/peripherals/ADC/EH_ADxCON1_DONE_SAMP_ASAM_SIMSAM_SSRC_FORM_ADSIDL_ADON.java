/*
 * Adds the SIMSAM field to the basic handler. Its position is looked up by name once the parent's
 * fields are set, and it is decoded after them on each update.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Adds SIMSAM (simultaneous sampling) to the basic DONE/SAMP/ASAM/SSRC/FORM/ADSIDL/ADON handler.
 */
public class EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_ADSIDL_ADON extends EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_ADSIDL_ADON {

    long SHIFT_SIMSAM;
    long MASK_SIMSAM;

    long simsam;

    public EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_ADSIDL_ADON() {

        // Replaces the parent's id array, which the superclass constructor has already assigned.
        arraySRFID = new String[1];
        arraySRFID[0] = "DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_ADSIDL_ADON";
    }

    @Override
    protected void init_shift_mask(SFR adcon) {
        // Must run first so the parent fields are resolved before SIMSAM.
        super.init_shift_mask(adcon);

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc;
        sfrFieldDesc = adcFeature.getSFRField(adcon, "SIMSAM");
        SHIFT_SIMSAM = sfrFieldDesc.getBit();
        MASK_SIMSAM = sfrFieldDesc.getMask();
    }

    @Override
    protected void decodeSFRFields() {
        super.decodeSFRFields();
        // Equals (adcon >> SHIFT_SIMSAM) & MASK_SIMSAM; for example, shift 4 with mask 1 on 0x0010
        // gives 1.
        simsam = (adcon >> SHIFT_SIMSAM & MASK_SIMSAM);
    }

}
