/*
 * Watches writes to ADCON0 and turns them into ADC actions. It gets each field's shift and mask
 * from the device's SFR description. On each internal write it compares the new value with the
 * previous one: an ADON change updates pin ownership, an ANS change updates the analog pins, and a
 * subclass hook may handle other fields. When ADON is set, it selects the channel and starts or
 * stops a conversion. The stored previous value is shared between update calls and is refreshed on
 * external writes too.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld.ADCConst;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld.EventHandler_ADCON_base;

public class EH_ADCON0_ADON_1_GO_nDONE_1_CHS_2_ANS_2 extends EventHandler_ADCON_base
{

    EH_ADCON0_ADON_1_GO_nDONE_1_CHS_2_ANS_2()
    {
        arraySRFID = new String[1];
        arraySRFID[0] = "ADON_1_GO_nDONE_1_CHS_2_ANS_2";
    }

    @Override
    protected void init_shift_mask(SFR adcon0)
    {
        // ADON
        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon0, "ADON");
        SHIFT_ADON = sfrFieldDesc.getBit();
        MASK_ADON= sfrFieldDesc.getMask();

        // GO_nDONE
        sfrFieldDesc = adcFeature.getSFRField(adcon0, "GO_nDONE");
        SHIFT_GOANDDONE = sfrFieldDesc.getBit();
        MASK_GOANDDONE= sfrFieldDesc.getMask();
        // Writes a static field in ADCConst, so the GO/DONE bit position is shared with every user
        // of that class, not just this handler.
        ADCConst.ADGO_DONE_MASK = 1 << (int)SHIFT_GOANDDONE;

        // CHS_1_0
        sfrFieldDesc = adcFeature.getSFRField(adcon0, "CHS");
        SHIFT_CHS = sfrFieldDesc.getBit();
        MASK_CHS= sfrFieldDesc.getMask();

        // ANS
        sfrFieldDesc = adcFeature.getSFRField(adcon0, "ANS");
        SHIFT_ANS = sfrFieldDesc.getBit();
        MASK_ANS = sfrFieldDesc.getMask();

    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
    {
        // External writes only record the value, so the next internal write's change mask is
        // computed against the real current contents.
        if (source == SFR.SFRObserver.SFREventSource.EXTERNAL)
        {
            // keep track of "previousvalue" even code write to register
            m_previousValue = generator.read();
            return;
        }

        long adcon0 = generator.read();

        // The XOR marks each bit that differs from the last seen value. For example, 0x03 ^ 0x01 =
        // 0x02.
        long changed = adcon0 ^ m_previousValue;

        // update pin ownership when ADON changes
        if ((changed & MASK_ADON) != 0)
        {
            updatePinOwnerShip(adcon0);
        }

        long adon = adcon0 & MASK_ADON;
        long goAndDone = (adcon0 >> (int)SHIFT_GOANDDONE) & MASK_ADON;
        long chs = (adcon0 >> (int)SHIFT_CHS) & MASK_CHS;
        long ans = (adcon0 >> (int)SHIFT_ANS) & MASK_ANS;

        // Pins are updated only when the ANS bits change, not on every write.
        if( ((changed >> (int)SHIFT_ANS) & MASK_ANS) != 0 )
        {
            updatePin(ans);
        }

        if(processOtherSFRFiled)
        {
            processOtherSFRFiled(adcon0, changed);
        }

        // Channel selection and conversion control happen only while ADON is set. When it is
        // clear, the write only records the value.
        if (adon != 0)
        {
            adc.setChannel(chs);
            startStopConversion(adcon0);
        }

        /*
         * update previous ADCON0 value
         */
        m_previousValue = generator.read();
    }

    /**
     * No-op hook here. Subclasses that set processOtherSFRFiled override it to act on extra
     * fields.
     */
    void processOtherSFRFiled(long adcon0, long changed)
    {
    }

    /**
     * In this layout, the raw ANS value is passed straight through as the pin mask.
     */
    void updatePin(long ans)
    {
        adc.updateANPins(ans);
    }

// variables
    boolean processOtherSFRFiled = false;
    long SHIFT_ADON, SHIFT_GOANDDONE, SHIFT_CHS, SHIFT_ANS;
    long MASK_ADON, MASK_GOANDDONE, MASK_CHS, MASK_ANS;
}
