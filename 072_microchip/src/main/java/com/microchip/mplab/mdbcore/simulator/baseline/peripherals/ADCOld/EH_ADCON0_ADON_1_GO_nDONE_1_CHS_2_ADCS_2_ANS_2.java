/*
 * Handles ADCON0 for the layout that adds a two-bit ADCS clock-select field to the base handler's
 * fields. It turns on the base class's extra-field hook so that ADCS changes reset the conversion
 * time. It also maps the ANS code through a table before updating the analog pins.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADCON0_ADON_1_GO_nDONE_1_CHS_2_ADCS_2_ANS_2 extends EH_ADCON0_ADON_1_GO_nDONE_1_CHS_2_ANS_2
{

    EH_ADCON0_ADON_1_GO_nDONE_1_CHS_2_ADCS_2_ANS_2()
    {
        // Makes the base update() call processOtherSFRFiled on every internal ADCON0 write.
        processOtherSFRFiled = true;

        arraySRFID = new String[1];
        arraySRFID[0] = "ADON_1_GO_nDONE_1_CHS_2_ADCS_2_ANS_2";
    }

    @Override
    protected void init_shift_mask(SFR adcon0)
    {
        super.init_shift_mask(adcon0);

        // ADCS_1_0
        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon0, "ADCS");
        SHIFT_ADCS = sfrFieldDesc.getBit();
        MASK_ADCS= sfrFieldDesc.getMask();

    }

    @Override
    void processOtherSFRFiled(long adcon0, long changed)
    {
        // Only a change in the ADCS bits resets the timing. Writes that touch other bits leave it
        // alone.
        if ( ((changed >> (int)SHIFT_ADCS) & MASK_ADCS) != 0 )
        {
            long adcs = (adcon0 >> (int)SHIFT_ADCS) & MASK_ADCS;
            adc.setConvertTime(adcs);
        }
    }

    @Override
    void updatePin(long ans)
    {
        long used = 0;
        // ANS codes 0 to 3 map to pin masks 0, 4, 5 and 7. For example, ANS = 2 enables mask 5.
        // Any code outside the table gives 0, which means no analog pins.
        if (ans < pinMask.length)
        {
            used = pinMask[(int) ans];
        }
        adc.updateANPins(used);
    }

// variables
    long SHIFT_ADCS, MASK_ADCS;

// const
    static long pinMask[] = {0,4,5,7};
}
