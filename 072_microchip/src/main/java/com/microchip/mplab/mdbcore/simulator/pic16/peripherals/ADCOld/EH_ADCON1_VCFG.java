package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;

/*
    This EventHandler handles a VCFG field of size 2bits.
*/

/** This event handler does nothing.
 */
public class EH_ADCON1_VCFG extends EventHandler_ADCON_base{

    /**
     * VCFG has no effect on the simulated converter, so this handler only claims the layout and
     * ignores writes.
     */
    EH_ADCON1_VCFG(){

        arraySRFID = new String[1];
        arraySRFID[0] = "VCFG_2";

    }//EH_ADCON1_VCFG end

    @Override
    protected void init_shift_mask(SFR adcon) {

    }//init_shift_mask end

    /** Overrides update method of the base event handler.
     * @param source who writes.
     * @param event event's instance.
     * @param generator SFR register whose state change.
     */
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {

    }//update end

}//EH_ADCON1_VCFG end
