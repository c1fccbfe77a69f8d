/*
 * Decodes MODE12 and the two DMA fields DMAEN and DMABM from an ADxCON1 value, after the
 * superclass has decoded its own fields. init_shift_mask fetches each field's bit position and
 * mask for the given register and has to run before decodeSFRFields. Until it runs, every shift
 * and mask here is 0, and each of the three fields then decodes as 0.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Adds MODE12 and the DMA fields DMAEN and DMABM to the basic ADxCON1 handler.
 */
public class EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_MODE12_DMAEN_DMABM_ADSIDL_ADON extends EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_ADSIDL_ADON {

    long SHIFT_MODE12;
    long SHIFT_DMAEN;
    long SHIFT_DMABM;
    long MASK_MODE12;
    long MASK_DMAEN;
    long MASK_DMABM;

    long mode12;
    long dmaen;
    long dmabm;

    public EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_MODE12_DMAEN_DMABM_ADSIDL_ADON() {

        // The superclass constructor has already run, so this overwrites its identifier array with
        // the one entry for this layout.
        arraySRFID = new String[1];
        arraySRFID[0] = "DONE_SAMP_ASAM_SSRC_FORM_MODE12_DMAEN_DMABM_ADSIDL_ADON";
    }

    @Override
    protected void init_shift_mask(SFR adcon) {
        super.init_shift_mask(adcon);

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc;
        sfrFieldDesc = adcFeature.getSFRField(adcon, "MODE12");
        SHIFT_MODE12 = sfrFieldDesc.getBit();
        MASK_MODE12 = sfrFieldDesc.getMask();
        sfrFieldDesc = adcFeature.getSFRField(adcon, "DMAEN");
        SHIFT_DMAEN = sfrFieldDesc.getBit();
        MASK_DMAEN = sfrFieldDesc.getMask();
        sfrFieldDesc = adcFeature.getSFRField(adcon, "DMABM");
        SHIFT_DMABM = sfrFieldDesc.getBit();
        MASK_DMABM = sfrFieldDesc.getMask();
    }

    @Override
    protected void decodeSFRFields() {
        // Calling the superclass first keeps its fields decoded from the same adcon value as these
        // three.
        super.decodeSFRFields();
        // Shift, then mask: with MODE12 at bit 10, mask 1 and adcon 0x0400, mode12 is 1; a field
        // whose bit is clear gives 0.
        mode12 = (adcon >> SHIFT_MODE12 & MASK_MODE12);
        dmaen = (adcon >> SHIFT_DMAEN & MASK_DMAEN);
        dmabm = (adcon >> SHIFT_DMABM & MASK_DMABM);
    }

}
