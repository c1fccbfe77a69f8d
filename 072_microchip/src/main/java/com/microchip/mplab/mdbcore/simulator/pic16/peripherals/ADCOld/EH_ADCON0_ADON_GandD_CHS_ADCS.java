package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/** This EventHandler handles the ADON, GO_nDONE, CHS and ADCS fields of ADCON0.
 */

public class EH_ADCON0_ADON_GandD_CHS_ADCS extends EventHandler_ADCON_base {

    long MASK_ADON = 0, MASK_GOANDDONE = 0, MASK_CHS = 0, MASK_ADCS = 0;
    long SHIFT_ADON = 0, SHIFT_GOANDDONE = 0, SHIFT_CHS = 0, SHIFT_ADCS = 0;

    EH_ADCON0_ADON_GandD_CHS_ADCS() {

        arraySRFID = new String[3];
        // Each ID names the fields and their widths; all three layouts have a plain ADCS field, so
        // no special case is needed in init_shift_mask.
        arraySRFID[0] = "ADON_1_GO_nDONE_1_CHS_2_ADCS_2";
        arraySRFID[1] = "ADON_1_GO_nDONE_1_CHS_3_ADCS_2";
        arraySRFID[2] = "ADON_1_GO_nDONE_1_CHS_4_ADCS_2";

    }//EH_ADCON0_ADON_GandD_CHS_ADCS

    @Override
    protected void init_shift_mask(SFR adcon0) {

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon0, "ADON");
        SHIFT_ADON = sfrFieldDesc.getBit();
        MASK_ADON = sfrFieldDesc.getMask();

        sfrFieldDesc = adcFeature.getSFRField(adcon0, "GO_nDONE");
        SHIFT_GOANDDONE = sfrFieldDesc.getBit();
        MASK_GOANDDONE = sfrFieldDesc.getMask();
        // Shared static mask of the GO_nDONE bit; the last handler initialised sets it.
        ADCConst.ADGO_DONE_MASK = (1<<SHIFT_GOANDDONE);

        sfrFieldDesc = adcFeature.getSFRField(adcon0, "CHS");
        SHIFT_CHS = sfrFieldDesc.getBit();
        MASK_CHS = sfrFieldDesc.getMask();

        sfrFieldDesc = adcFeature.getSFRField(adcon0, "ADCS");
        SHIFT_ADCS = sfrFieldDesc.getBit();
        MASK_ADCS = sfrFieldDesc.getMask();
    }

    /** Overrides update method of the base event handler.
     * @param generator SFR register whose state changes.
     * @param event SFR register event.
     * @param source event source.
     */
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {

        // External writes only refresh m_previousValue, so ADON edges are found only for internal
        // writes.
        if (source == SFREventSource.EXTERNAL) {  // for writes external
            m_previousValue = generator.read();
            return;
        }

        long adcon0 = generator.read();
        long changed = adcon0 ^ m_previousValue;
        long adon, goAndDone, chs, adcs;

        // ADON is changed. So the pin ownership needs to be updated.
        if ((changed & MASK_ADON) != 0) {
            updatePinOwnerShip(adcon0);
        }

        adon = (adcon0 & MASK_ADON);
        goAndDone = (adcon0 >> SHIFT_GOANDDONE) & SHIFT_GOANDDONE;
        chs = (adcon0 >> SHIFT_CHS) & MASK_CHS;
        adcs = (adcon0 >> SHIFT_ADCS) & MASK_ADCS;

        /* The convert time is set when ADCS is written in ADCON0,
         * rather than after the conversion.
         */
        adc.setConvertTime(adcs);

        // Channel and conversion state are updated only while the module is on.
        if (adon != 0) {
            adc.setChannel(chs);
            startStopConversion(adcon0);
        }

        // Read again so any change made during this update becomes the baseline for the next edge
        // check.
        m_previousValue = generator.read();

    }//update

}//EH_ADCON0_ADON_GandD_CHS_ADCS
