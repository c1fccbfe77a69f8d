/*
 * Gives this device family its own ADCON0 event handlers in place of the parent's, building a new
 * array of two handler objects on each call.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADC.ADCFeatures_PIC16;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADC.EventHandler_ADCON_base;

public class ADCFeatures_PIC12 extends ADCFeatures_PIC16 {
    
    @Override
    protected EventHandler_ADCON_base[] getADCON0EventHandlers() {
        EventHandler_ADCON_base [ ] ehs = new EventHandler_ADCON_base [2];
        ehs[0] = new EH_ADCON0_ADON_1_GO_nDONE_1_CHS_2_ADCS_2_ANS_2();  
        ehs[1] = new EH_ADCON0_ADON_1_GO_nDONE_1_CHS_2_ANS_2();                
        return ehs;
    }

    
}
