package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/*
    This EventHandler handles the ADCS field of ADCON1.
*/
public class EH_ADCON1_ADCS extends EventHandler_ADCON_base{

    long SHIFT_ADCS = 0;
    long MASK_ADCS = 0;

    EH_ADCON1_ADCS(){

        arraySRFID = new String[3];
        // Entry 0 is the layout with ADCS split into ADCS0..ADCS2; init_shift_mask relies on it
        // being first.
        arraySRFID[0] = "ADCS0_1_ADCS1_1_ADCS2_1";
        arraySRFID[1] = "ADCS_3";
        arraySRFID[2] = "ADREF_2_ADCS_3";
    }//EH_ADCON1_ADCS end

    @Override
    protected void init_shift_mask(SFR adcon1){

        /*Exception case: ADCS is split into single-bit fields*/
        if (sfrID.equalsIgnoreCase(arraySRFID[0])) {

            // SHIFT_ADCS stays 0, so the three single-bit fields are taken as a 3-bit value from
            // bit 0, for example 0b101 gives 5.
            MASK_ADCS = 7;
        }
        else{

            SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon1, "ADCS");
            SHIFT_ADCS = sfrFieldDesc.getBit();
            MASK_ADCS = sfrFieldDesc.getMask();
        }
    }//init_shift_mask end
    /** Overrides update method of the base event handler.
     * @param source who writes.
     * @param event event's instance.
     * @param generator SFR register whose state change.
     */
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {

        // Every write re-applies the conversion clock selection, whatever the source.
        long adcon1 = generator.read();
        adc.setConvertTime((adcon1 >> SHIFT_ADCS)&MASK_ADCS);

    }//update end


}//EH_ADCON1_ADCS end
