/*
 * Handles ADCON0 writes for the register layout named by the ID set in the constructor, adding the
 * ADIF field's position and mask to those the parent class reads. On each internal write it
 * refreshes pin ownership when ADON flips and sets the conversion time from ADCS. It selects the
 * channel and starts or stops conversion only while ADON is set.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADCON0_ADON_ADIF_GandD_CHS_ADCS extends EH_ADCON0_ADON_GandD_CHS_ADCS {
	
    long	MASK_ADIF;
    long	SHIFT_ADIF;

    EH_ADCON0_ADON_ADIF_GandD_CHS_ADCS() {
        super();

        arraySRFID = new String[1];
        arraySRFID[0] = "ADON_1_ADIF_1_GO_nDONE_1_CHS_2_ADCS_2";
    }

    @Override
	protected void init_shift_mask(SFR adcon0) {
        super.init_shift_mask(adcon0);

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon0, "ADIF");

        SHIFT_ADIF = sfrFieldDesc.getBit();
        MASK_ADIF = sfrFieldDesc.getMask();
	}

    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {

        // External changes only reset the baseline, so the next internal write is compared against
        // them.
        if (source == SFREventSource.EXTERNAL) {
            m_previousValue = generator.read();
            return;
        }

        long adcon0 = generator.read();
        // XOR marks the bits that flipped: a previous value of 0x00 and a new value of 0x01 give
        // 0x01, which hits MASK_ADON.
        long changed = adcon0 ^ m_previousValue;
        if ((changed & MASK_ADON) != 0) {
            updatePinOwnerShip(adcon0);
        }

        long goAndDone = (adcon0 >> SHIFT_GOANDDONE) & MASK_GOANDDONE;
        long adon = (adcon0 >> 0) & MASK_ADON;
        long chs = (adcon0 >> SHIFT_CHS)& MASK_CHS;
        long adcs  = ((adcon0 >> SHIFT_ADCS)& MASK_ADCS);   // ADCS bits (b1,b0)
        long adif  = ((adcon0 >> SHIFT_ADIF)& MASK_ADIF);

        adc.setConvertTime(adcs);

        if (adon != 0) {
             adc.setChannel(chs);
             startStopConversion(adcon0);
        }

        m_previousValue = generator.read();
	}
}
