/*
 * Adds ADFRZ decoding to its parent's ADCON1 handler, matching registers whose field IDs include
 * ADFRZ.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADDMABM_ADSIDL_ADFRZ_ADON  extends EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADDMABM_ADSIDL_ADON{
    
    long SHIFT_ADFRZ;
    long MASK_ADFRZ;
    
    long adfrz;

    public EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADDMABM_ADSIDL_ADFRZ_ADON() {
        
        arraySRFID = new String[1];
        arraySRFID[0] = "DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADDMABM_ADSIDL_ADFRZ_ADON";
        
    }
    
    
    
    /**
     * Runs the parent's setup first so every inherited shift and mask exists, then reads ADFRZ's
     * bit and mask; the register must define ADFRZ or getBit fails on null.
     */
    protected void init_shift_mask(SFR  adcon){
        super.init_shift_mask(adcon);
        
        SimulatorDataStore.SFRFieldDesc sfrFieldDesc =  adcFeature.getSFRField(adcon, "ADFRZ");
        
        SHIFT_ADFRZ = sfrFieldDesc.getBit();
        MASK_ADFRZ = sfrFieldDesc.getMask();
    }
    
    protected void decodeSFRFields() {
        super.decodeSFRFields();
        // Shift binds tighter than &, so the value is shifted down before masking.
        adfrz = (adcon >> SHIFT_ADFRZ & MASK_ADFRZ);
        
    }
    
    
    
    
    
 
}
