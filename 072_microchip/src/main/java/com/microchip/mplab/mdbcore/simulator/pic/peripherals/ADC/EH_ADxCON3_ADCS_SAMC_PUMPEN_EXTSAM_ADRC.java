/*
 * Extends the ADCS/SAMC/ADRC handler to also read the PUMPEN and EXTSAM fields of the same
 * register. The inherited update extracts the base fields and then calls decodeSFRFields, which
 * decodes these two from the stored adcon value.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADxCON3_ADCS_SAMC_PUMPEN_EXTSAM_ADRC extends EH_ADxCON3_ADCS_ADRC_SAMC
{
    public EH_ADxCON3_ADCS_SAMC_PUMPEN_EXTSAM_ADRC()
    {
        arraySRFID = new String[1];
        arraySRFID[0] = "ADCS_SAMC_PUMPEN_EXTSAM_ADRC";
    }
    @Override
    protected void init_shift_mask(SFR adcon)
    {
        // The parent lookups run first so the ADCS, SAMC and ADRC positions are set as well.
        super.init_shift_mask(adcon);
        SimulatorDataStore.SFRFieldDesc sfrField = adcFeature.getSFRField(adcon, "PUMPEN");
        SHIFT_PUMPEN = sfrField.getBit();
        MASK_PUMPEN = sfrField.getMask();
        sfrField = adcFeature.getSFRField(adcon, "EXTSAM");
        SHIFT_EXTSAM = sfrField.getBit();
        MASK_EXTSAM = sfrField.getMask();
    }
    long SHIFT_PUMPEN;
    long SHIFT_EXTSAM;
    long MASK_PUMPEN;
    long MASK_EXTSAM;
    long pumpen;
    long extsam;

    @Override
    protected void decodeSFRFields()
    {
        pumpen = (adcon >> (int)SHIFT_PUMPEN) & MASK_PUMPEN;
        extsam = (adcon >> (int)SHIFT_EXTSAM) & MASK_EXTSAM;
        // The clock period is recomputed here and once more when the inherited update continues.
        updateADCState();
    }

}
