package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/** This EventHandler handles the ADON, GO_nDONE and CHS fields of ADCON0.
 */
public class EH_ADCON0_ADON_GandD_CHS extends EventHandler_ADCON_base {

    long SHIFT_ADON = 0, SHIFT_GOANDDONE = 0, SHIFT_CHS = 0;
    long MASK_ADON = 0, MASK_GOANDDONE = 0, MASK_CHS = 0;

    EH_ADCON0_ADON_GandD_CHS() {

        // Each entry is a field-layout ID for ADCON0; init_shift_mask compares sfrID against entry
        // 0 to pick the split-CHS layout, so that entry must stay first.
        arraySRFID = new String[3];
        arraySRFID[0] = "ADON_1_GO_nDONE_1_CHS0_1_CHS1_1_CHS2_1_CHS3_1_CHS4_1";
        arraySRFID[1] = "ADON_1_GO_nDONE_1_CHS_4";
        arraySRFID[2] = "ADON_1_GO_nDONE_1_CHS_5";

    }//EH_ADCON0_ADON_GandD_CHS end

    @Override
    protected void init_shift_mask(SFR adcon0) {

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon0, "ADON");
        SHIFT_ADON = sfrFieldDesc.getBit();
        MASK_ADON = sfrFieldDesc.getMask();

        sfrFieldDesc = adcFeature.getSFRField(adcon0, "GO_nDONE");
        SHIFT_GOANDDONE = sfrFieldDesc.getBit();
        MASK_GOANDDONE = sfrFieldDesc.getMask();
        // Stores the GO_nDONE bit as a one-bit mask in a shared static, so the last handler
        // initialised sets it for every user of ADCConst.
        ADCConst.ADGO_DONE_MASK = (1<<SHIFT_GOANDDONE);

        //Exception case handled here for the CHS field
        if (sfrID.equalsIgnoreCase(arraySRFID[0])) {

           // In this layout CHS is split into single-bit fields, so there is no "CHS" field to
           // look up and the shift and mask are fixed here instead.
           SHIFT_CHS = 2;
           MASK_CHS = 31;

        } else {

            sfrFieldDesc = adcFeature.getSFRField(adcon0, "CHS");
            SHIFT_CHS = sfrFieldDesc.getBit();
            MASK_CHS = sfrFieldDesc.getMask();
        }
    }

    /** Overrides update method of the base event handler.
     * @param generator SFR register whose state changes.
     * @param event SFR register event.
     * @param source event source.
     */
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {

        // External writes only resync the stored value, so a later internal write compares against
        // what is really in the register and never replays an ADON change it did not make.
        if (source == SFREventSource.EXTERNAL) {  //for writes external.
            m_previousValue = generator.read();
            return;
        }

        long adcon0 = generator.read();
        // Bits set in changed are those that differ from the last value seen; an ADON edge in
        // either direction triggers the pin ownership update.
        long changed = adcon0 ^ m_previousValue;
        long adon, goAndDone, chs;
        //ADON is changed. So the pin ownership needs to be updated
        if ((changed & MASK_ADON) != 0) {
            updatePinOwnerShip(adcon0);
        }

        adon = (adcon0 & MASK_ADON);
        goAndDone = (adcon0 >> SHIFT_GOANDDONE) & MASK_ADON;
        chs = (adcon0 >> SHIFT_CHS) & MASK_CHS;

        // With ADON clear the channel and the conversion state are left untouched.
        if (adon != 0) {
            adc.setChannel(chs);
            startStopConversion(adcon0);
        }

        // Read again rather than reusing adcon0, so any change made to the register during this
        // update counts as the new baseline.
        m_previousValue = generator.read();

    }//update end
}//EH_ADCON0_ADON_GandD_CHS end
