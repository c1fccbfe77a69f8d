package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/*
    This EventHandler handles the ADFM field of ADCON1.
*/
public class EH_ADCON1_ADFM extends EventHandler_ADCON_base{

    long SHIFT_ADFM = 0;
    long MASK_ADFM = 0;

    EH_ADCON1_ADFM(){

            arraySRFID = new String[2];
            // Both layouts have ADFM, so only its position is needed; VCFG is not read here.
            arraySRFID[0] = "VCFG0_1_VCFG1_1_ADFM_1";
            arraySRFID[1] = "VCFG_3_ADFM_1";

    }//EH_ADCON1_ADFM end

    @Override
    protected void init_shift_mask(SFR adcon1) {

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon1, "ADFM");
        SHIFT_ADFM = sfrFieldDesc.getBit();
        MASK_ADFM = sfrFieldDesc.getMask();

    }//init_shift_mask end

    /** Overrides update method of the base event handler.
     * @param source who writes.
     * @param event event's instance.
     * @param generator SFR register whose state change.
     */
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {

        long adcon1 = generator.read();
        // The result format is re-applied on every write, whatever the source.
        adc.setFormat((adcon1 >> SHIFT_ADFM)&MASK_ADFM);

    }//update end

}//EH_ADCON1_ADFM end
