/*
 * Event handler for an ADCON1 layout that adds an SSRCG field to its parent's fields; it reads
 * SSRCG's bit position and mask once at init and extracts the field on each decode.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRCG_SSRC_FORM_AD12B_ADDMABM_ADSIDL_ADON extends EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADDMABM_ADSIDL_ADON{
    
    long SHIFT_SSRCG;
    long MASK_SSRCG;
    
    
    long ssrcg;

    public EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRCG_SSRC_FORM_AD12B_ADDMABM_ADSIDL_ADON() {
        
        // Replaces the parent's ID list, since the parent constructor runs first.
        arraySRFID = new String[1];
        arraySRFID[0] = "DONE_SAMP_ASAM_SIMSAM_SSRCG_SSRC_FORM_AD12B_ADDMABM_ADSIDL_ADON";
        
    }
    
    
    
    protected void init_shift_mask(SFR  adcon){
        super.init_shift_mask(adcon);
        
        // The register must define SSRCG; a null descriptor here makes getBit throw.
        SimulatorDataStore.SFRFieldDesc sfrFieldDesc =  adcFeature.getSFRField(adcon, "SSRCG");

        SHIFT_SSRCG = sfrFieldDesc.getBit();
        MASK_SSRCG = sfrFieldDesc.getMask();
    }
    
    protected void decodeSFRFields() {
        super.decodeSFRFields();
        ssrcg = (adcon >> SHIFT_SSRCG & MASK_SSRCG);
        
    }
}
