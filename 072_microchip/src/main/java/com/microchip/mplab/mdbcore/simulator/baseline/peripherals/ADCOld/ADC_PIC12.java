/*
 * Simulates the PIC12 ADC on top of the PIC18 ADC model. It swaps in PIC12 features, hooks one
 * ADCON0 handler to the register, and sets conversion timing from that handler's SFR ID. The two
 * ADCON0 layouts differ in timing: one has a fixed clock, and the other picks its TAD from the
 * ADCS field at run time through setConvertTime.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld.EventHandler_ADCON_base;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADC;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADCFeatures;

public class ADC_PIC12 extends ADC
{

    public ADC_PIC12(String name)
    {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        super.init(DS, PD);

        String sfrID = ((EventHandler_ADCON_base) eh_ADCON0).getSFRID();

        // The ID comes from the handler chosen in init_EventHandler_SFR, so this runs after
        // super.init has called that hook.
        if (sfrID.compareToIgnoreCase("ADON_1_GO_nDONE_1_CHS_2_ANS_2") == 0)
        {
            // With no ADCS field, the timing is fixed: 13 * 2 gives a conversion time of 26.
            m_fICsPerTAD = 2; // default we keep the fastes clock
            m_ConvertTime = (long) (TAD_CONVERSION * m_fICsPerTAD);
        }
        else if (sfrID.compareToIgnoreCase("ADON_1_GO_nDONE_1_CHS_2_ADCS_2_ANS_2") == 0)
        {
            // Maps ADCS values 0 to 3 to m_fICsPerTAD values of 8, 4, 2 and 2, which are read
            // later by setConvertTime.
            m_conv = new long[4];
            m_conv[0] = 8;
            m_conv[1] = 4;
            m_conv[2] = 2;
            m_conv[3] = 2;
        }
        else
        {
            assert true == false;
        }
    }

    @Override
    protected  void init_ADCFeatures()
    {
        feature_pic12 = new ADCFeatures_PIC12();
        feature_pic12.init(this, deviceName);
    }

    @Override
    protected  void init_EventHandler_SFR()
    {
        if (adcon0 != null)
        {   EventHandler_ADCON_base eh;
            eh = feature_pic12.getADCON0EventHandler();
            eh.init(this, adcon0);
            adcon0.addObserver(eh);
            eh_ADCON0 = eh;
        }
    }

    @Override
    protected  void init_others()
    {
        // Full-scale reading. For example, 10 bits gives (1 << 10) - 1 = 1023.
        m_maxAdReading = (1 << m_NumOfBits) - 1;
        // Shift used for left-justified results. For 10 bits it is 32 - 16 - 10 = 6.
        m_leftJustifyShift = 32 - 16 - m_NumOfBits;
    }

    @Override
    public ADCFeatures getFeatures()
    {
        return feature_pic12;
    }
    @Override
    public void setConvertTime(long osc)
    {
        // osc is the raw ADCS field and must be 0 to 3 with m_conv already filled. For example,
        // ADCS = 1 gives 4, so the conversion time is 13 * 4 = 52.
        m_fICsPerTAD = m_conv[(int) osc];
        m_ConvertTime = (long) (TAD_CONVERSION * m_fICsPerTAD);
    }


// variables
     ADCFeatures_PIC12 feature_pic12;

// const
    final long TAD_CONVERSION = 13;
}
