/*
 * Decodes four ADxCON2 fields from the register value: BUFREGEN, OFFCAL, NVCFG0 and PVCFG.
 * init_shift_mask lets the superclass set up its own fields and then records each of these fields'
 * bit position and mask. decodeSFRFields depends on that having run. Otherwise the shifts and
 * masks are still 0 and every field reads as 0.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * ADxCON2 layout with BUFREGEN, OFFCAL and the split reference selection NVCFG0/PVCFG.
 */
public class EH_ADxCON2_ALTS_BUFM_SMPI_BUFS_CSCNA_BUFREGEN_OFFCAL_NVCFG0_PVCFG extends EH_ADxCON2_base {

    long SHIFT_BUFREGEN;
    long SHIFT_OFFCAL;
    long SHIFT_NVCFG0;
    long SHIFT_PVCFG;
    long MASK_BUFREGEN;
    long MASK_OFFCAL;
    long MASK_NVCFG0;
    long MASK_PVCFG;

    long bufregen;
    long offcal;
    long nvcfg0;
    long pvcfg;

    public EH_ADxCON2_ALTS_BUFM_SMPI_BUFS_CSCNA_BUFREGEN_OFFCAL_NVCFG0_PVCFG() {

        // The superclass constructor has run by now, so this replaces its identifier array with
        // this layout's one entry.
        arraySRFID = new String[1];
        arraySRFID[0] = "ALTS_BUFM_SMPI_BUFS_CSCNA_BUFREGEN_OFFCAL_NVCFG0_PVCFG";
    }

    @Override
    protected void init_shift_mask(SFR adcon) {
        super.init_shift_mask(adcon);

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc;
        // sfrFieldDesc is reused for each lookup, so each bit and mask pair is stored before the
        // next field is looked up.
        sfrFieldDesc = adcFeature.getSFRField(adcon, "BUFREGEN");
        SHIFT_BUFREGEN = sfrFieldDesc.getBit();
        MASK_BUFREGEN = sfrFieldDesc.getMask();
        sfrFieldDesc = adcFeature.getSFRField(adcon, "OFFCAL");
        SHIFT_OFFCAL = sfrFieldDesc.getBit();
        MASK_OFFCAL = sfrFieldDesc.getMask();
        sfrFieldDesc = adcFeature.getSFRField(adcon, "NVCFG0");
        SHIFT_NVCFG0 = sfrFieldDesc.getBit();
        MASK_NVCFG0 = sfrFieldDesc.getMask();
        sfrFieldDesc = adcFeature.getSFRField(adcon, "PVCFG");
        SHIFT_PVCFG = sfrFieldDesc.getBit();
        MASK_PVCFG = sfrFieldDesc.getMask();
    }

    @Override
    protected void decodeSFRFields() {
        // Shift, then mask: with PVCFG at bit 14, mask 3 and adcon 0x4000, pvcfg is 1.
        bufregen = (adcon >> SHIFT_BUFREGEN & MASK_BUFREGEN);
        offcal = (adcon >> SHIFT_OFFCAL & MASK_OFFCAL);
        nvcfg0 = (adcon >> SHIFT_NVCFG0 & MASK_NVCFG0);
        pvcfg = (adcon >> SHIFT_PVCFG & MASK_PVCFG);
    }

}
