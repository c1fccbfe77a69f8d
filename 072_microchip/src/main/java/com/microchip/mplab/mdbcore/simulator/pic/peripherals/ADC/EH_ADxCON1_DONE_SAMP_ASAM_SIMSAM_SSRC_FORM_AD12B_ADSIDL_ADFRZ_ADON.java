/*
 * Handles an ADCON1 layout with AD12B and ADFRZ on top of its parent's fields but without ADDMABM;
 * because its parent differs from the ADDMABM handler's, it declares its own AD12B shift, mask and
 * value.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADSIDL_ADFRZ_ADON extends EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_ADSIDL_ADON {

    long SHIFT_AD12B;
    long SHIFT_ADFRZ;
    long MASK_AD12B;
    long MASK_ADFRZ;
    long ad12b;
    long adfrz;

    public EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADSIDL_ADFRZ_ADON() {

        arraySRFID = new String[1];
        arraySRFID[0] = "DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADSIDL_ADFRZ_ADON";

    }

    /**
     * Parent setup runs first; ADFRZ and AD12B are then read without null checks, so both fields
     * must exist in the bound register.
     */
    protected void init_shift_mask(SFR adcon) {
        super.init_shift_mask(adcon);

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon, "ADFRZ");

        SHIFT_ADFRZ = sfrFieldDesc.getBit();
        MASK_ADFRZ = sfrFieldDesc.getMask();

        sfrFieldDesc = adcFeature.getSFRField(adcon, "AD12B");

        SHIFT_AD12B = sfrFieldDesc.getBit();
        MASK_AD12B = sfrFieldDesc.getMask();
    }

    protected void decodeSFRFields() {
        super.decodeSFRFields();
        ad12b = (adcon >> SHIFT_AD12B & MASK_AD12B);
        adfrz = (adcon >> SHIFT_ADFRZ & MASK_ADFRZ);
    }

}
