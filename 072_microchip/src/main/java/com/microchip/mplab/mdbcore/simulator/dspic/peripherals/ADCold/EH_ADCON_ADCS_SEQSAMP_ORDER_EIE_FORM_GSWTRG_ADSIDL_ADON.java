package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EH_ADCON_base;

public class EH_ADCON_ADCS_SEQSAMP_ORDER_EIE_FORM_GSWTRG_ADSIDL_ADON  extends EH_ADCON_base
{
    /**
     * Same as the ASYNCSAMP/SLOWCLK variant but for the layout without those fields. Only the ID
     * is used.
     */
    public EH_ADCON_ADCS_SEQSAMP_ORDER_EIE_FORM_GSWTRG_ADSIDL_ADON()
    {
        arraySRFID = new String [1];
        arraySRFID[0] = "ADCS_3_SEQSAMP_1_ORDER_1_EIE_1_FORM_1_GSWTRG_1_ADSIDL_1_ADON_1";
    }


    /******************************************************************************************************
     * the methods below are needed for extension of EH_ADCON_base class, but not used for DSPIC.
     * they are a part of the interface, so left as they are
    *******************************************************************************************************/
    @Override
    protected void init_shift_mask(SFR adcon)
    {
        // Throws if called; only the ID is consumed.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void decodeSFRFields()
    {
    }

    @Override
    protected void updateADCState()
    {
    }

}
