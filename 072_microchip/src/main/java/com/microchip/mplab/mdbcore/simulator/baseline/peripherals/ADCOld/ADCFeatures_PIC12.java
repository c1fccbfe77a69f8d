/*
 * Gives the PIC12 ADC its two ADCON0 handler choices, which are the layout with a clock-select
 * field and the one without it, through the PIC16 features lookup.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld.ADCFeatures_PIC16;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld.EventHandler_ADCON_base;

public class ADCFeatures_PIC12 extends ADCFeatures_PIC16
{

    @Override
    protected EventHandler_ADCON_base[] getADCON0EventHandlers()
    {
        // The entry with ADCS comes first, and each handler's SFR ID string is the value that
        // ADC_PIC12.init later compares against.
        EventHandler_ADCON_base[] ehs = new EventHandler_ADCON_base[2];

        ehs[0] = new EH_ADCON0_ADON_1_GO_nDONE_1_CHS_2_ADCS_2_ANS_2();
        ehs[1] = new EH_ADCON0_ADON_1_GO_nDONE_1_CHS_2_ANS_2();

        return ehs;
    }
}
