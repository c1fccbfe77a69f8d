/*
 * Decodes CHPS, OFFCAL and VCFG from an ADxCON2 value and turns CHPS into the ADC's initial
 * channel count. init_shift_mask lets the superclass set up its own fields, then looks up these
 * three. decodeSFRFields extracts them from adcon. updateADCState runs the superclass update
 * first; only when adc.isHS() is true does it then store the count and call adc.updateANx().
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * ADxCON2 layout with CHPS (channels converted), OFFCAL and VCFG next to the base fields.
 */
public class EH_ADxCON2_ALTS_BUFM_SMPI_BUFS_CHPS_CSCNA_OFFCAL_VCFG extends EH_ADxCON2_base {

    long SHIFT_CHPS;
    long SHIFT_OFFCAL;
    long SHIFT_VCFG;
    long MASK_CHPS;
    long MASK_OFFCAL;
    long MASK_VCFG;

    long chps;
    long offcal;
    long vcfg;

    public EH_ADxCON2_ALTS_BUFM_SMPI_BUFS_CHPS_CSCNA_OFFCAL_VCFG() {

        // Replaces the identifier array the superclass constructor left, with one entry naming
        // this layout.
        arraySRFID = new String[1];
        arraySRFID[0] = "ALTS_BUFM_SMPI_BUFS_CHPS_CSCNA_OFFCAL_VCFG";
    }

    @Override
    protected void init_shift_mask(SFR adcon) {
        super.init_shift_mask(adcon);

        // Each lookup overwrites sfrFieldDesc, so its bit and mask are copied out before the next
        // lookup.
        SimulatorDataStore.SFRFieldDesc sfrFieldDesc;
        sfrFieldDesc = adcFeature.getSFRField(adcon, "CHPS");
        SHIFT_CHPS = sfrFieldDesc.getBit();
        MASK_CHPS = sfrFieldDesc.getMask();
        sfrFieldDesc = adcFeature.getSFRField(adcon, "OFFCAL");
        SHIFT_OFFCAL = sfrFieldDesc.getBit();
        MASK_OFFCAL = sfrFieldDesc.getMask();
        sfrFieldDesc = adcFeature.getSFRField(adcon, "VCFG");
        SHIFT_VCFG = sfrFieldDesc.getBit();
        MASK_VCFG = sfrFieldDesc.getMask();
    }

    @Override
    protected void decodeSFRFields() {
        // Each value is shifted down before masking (>> binds tighter than &): for adcon 0x0200
        // with CHPS at bit 8 and mask 3, chps is 2.
        chps = (adcon >> SHIFT_CHPS & MASK_CHPS);
        offcal = (adcon >> SHIFT_OFFCAL & MASK_OFFCAL);
        vcfg = (adcon >> SHIFT_VCFG & MASK_VCFG);
    }

    @Override
    protected void updateADCState() {
        super.updateADCState();
        // CHPS plus one gives the channel count; field values 2 and 3 both yield four channels.
        if (adc.isHS()) {
            // Worked: chps 0 gives 1 channel and chps 1 gives 2; the long sum is narrowed to int.
            int channelCount = (int) (1L + chps);
            if (channelCount == 3) channelCount = 4;
            // The count is stored before updateANx is called.
            adc.m_nChannels_Init = channelCount;
            adc.updateANx();
        }
    }

}
