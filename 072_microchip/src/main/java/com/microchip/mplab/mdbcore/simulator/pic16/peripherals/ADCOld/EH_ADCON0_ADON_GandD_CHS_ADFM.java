package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/** This EventHandler handles the ADON, GO_nDONE, CHS and ADFM fields of ADCON0.
 */

public class EH_ADCON0_ADON_GandD_CHS_ADFM extends EventHandler_ADCON_base {

    long SHIFT_ADON = 0, SHIFT_GOANDDONE = 0, SHIFT_CHS = 0, SHIFT_ADFM = 0;
    long MASK_ADON = 0, MASK_GOANDDONE = 0, MASK_CHS = 0, MASK_ADFM = 0;

    EH_ADCON0_ADON_GandD_CHS_ADFM() {

        // Every listed layout has ADFM in ADCON0, with VCFG between CHS and ADFM.
        arraySRFID = new String[4];
        arraySRFID[0] = "ADON_1_GO_nDONE_1_CHS_2_VCFG_1_ADFM_1";
        arraySRFID[1] = "ADON_1_GO_nDONE_1_CHS_3_VCFG_1_ADFM_1";
        arraySRFID[2] = "ADON_1_GO_nDONE_1_CHS_3_VCFG_2_ADFM_1";
        arraySRFID[3] = "ADON_1_GO_nDONE_1_CHS_4_VCFG_1_ADFM_1";

    }//EH_ADCON0_ADON_GandD_CHS_ADFM end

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

        sfrFieldDesc = adcFeature.getSFRField(adcon0, "ADFM");
        SHIFT_ADFM = sfrFieldDesc.getBit();
        MASK_ADFM = sfrFieldDesc.getMask();

    }//init_shift_mask end

    /** Overrides update method of the base event handler.
     * @param generator SFR register whose state changes.
     * @param event SFR register event.
     * @param source event source.
     */
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {

        // External writes just resync the stored value and skip pin and conversion handling.
        if (source == SFREventSource.EXTERNAL) {  //for external writes
            m_previousValue = generator.read();
            return;
        }

        long adcon0 = generator.read();
        long changed = adcon0 ^ m_previousValue;
        long adon, goAndDone, chs, adfm;

        // An ADON edge, on or off, moves pin ownership between the port and the converter.
        if ((changed & MASK_ADON) != 0) { //ADON is changed. So the pin ownership needs to be updated
            updatePinOwnerShip(adcon0);
        }

        adon = (adcon0 & MASK_ADON);
        goAndDone = (adcon0 >> SHIFT_GOANDDONE) & MASK_ADON;
        chs = (adcon0 >> SHIFT_CHS) & MASK_CHS;
        adfm = (adcon0 >> SHIFT_ADFM) & MASK_ADFM;
        adc.setFormat(adfm);

        // Channel and conversion changes apply only while ADON is set.
        if (adon != 0) {
            adc.setChannel(chs);
            startStopConversion(adcon0);
        }

        // Read again so the next edge check compares against the register as it stands after this
        // update.
        m_previousValue = generator.read();

    }//update end

}//EH_ADCON0_ADON_GandD_CHS_ADFM
