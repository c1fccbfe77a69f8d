/*
 * Extends the ADCON1 handler with SIMSAM, AD12B and ADDMABM: init_shift_mask reads their bit
 * positions and masks once per bound register, and decodeSFRFields pulls the three values out of
 * adcon after the parent's fields.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADDMABM_ADSIDL_ADON extends EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_ADSIDL_ADON {

    long SHIFT_SIMSAM;
    long SHIFT_AD12B;
    long SHIFT_ADDMABM;
    long MASK_SIMSAM;
    long MASK_AD12B;
    long MASK_ADDMABM;
    
    long simsam;
    long ad12b;
    long addmabm;

    public EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADDMABM_ADSIDL_ADON() {

        arraySRFID = new String[1];
        arraySRFID[0] = "DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADDMABM_ADSIDL_ADON";

    }

    /**
     * Each getSFRField result is used without a null check, so the bound register must define all
     * three fields; a matching ID implies this, since the ID is built from the field names.
     */
    protected void init_shift_mask(SFR adcon) {
        super.init_shift_mask(adcon);

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon, "SIMSAM");
        SHIFT_SIMSAM = sfrFieldDesc.getBit();
        MASK_SIMSAM = sfrFieldDesc.getMask();

        sfrFieldDesc = adcFeature.getSFRField(adcon, "AD12B");
        SHIFT_AD12B = sfrFieldDesc.getBit();
        MASK_AD12B = sfrFieldDesc.getMask();

        sfrFieldDesc = adcFeature.getSFRField(adcon, "ADDMABM");
        SHIFT_ADDMABM = sfrFieldDesc.getBit();
        MASK_ADDMABM = sfrFieldDesc.getMask();

    }

    protected void decodeSFRFields() {
        super.decodeSFRFields();
        // Computed as (adcon >> shift) & mask: with SHIFT_SIMSAM 3 and MASK_SIMSAM 1, adcon 0x000C
        // gives 1.
        simsam = (adcon >> SHIFT_SIMSAM & MASK_SIMSAM);
        ad12b = (adcon >> SHIFT_AD12B & MASK_AD12B);
        addmabm = (adcon >> SHIFT_ADDMABM & MASK_ADDMABM);

    }
    

}
