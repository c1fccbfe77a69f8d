package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/*
    This EventHandler handles the ADCS and ADFM fields of ADCON1.
*/
public class EH_ADCON1_ADCS_ADFM extends EventHandler_ADCON_base{

    long MASK_ADCS = 0, MASK_ADFM = 0;
    long SHIFT_ADCS = 0, SHIFT_ADFM = 0;

    EH_ADCON1_ADCS_ADFM(){

       arraySRFID = new String[3];
       // Entries 0 and 1 split ADCS into single-bit fields; init_shift_mask matches both by index.
       arraySRFID[0] = "ADPREF0_1_ADPREF1_1_ADCS0_1_ADCS1_1_ADCS2_1_ADFM_1";
       arraySRFID[1] = "ADPREF0_1_ADPREF1_1_ADNREF_1_ADCS0_1_ADCS1_1_ADCS2_1_ADFM_1";
       arraySRFID[2] = "ADPREF_2_ADCS_3_ADFM_1";

    }//EH_ADCON1_ADCS_ADFM end

    @Override
    protected void init_shift_mask(SFR adcon1){

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = null;

        if (sfrID.equalsIgnoreCase(arraySRFID[0]) || sfrID.equalsIgnoreCase(arraySRFID[1])) {

            // ADCS0 gives the start bit; the three bits are then read together, so they must be
            // adjacent with ADCS0 lowest.
            sfrFieldDesc = adcFeature.getSFRField(adcon1, "ADCS0");
            SHIFT_ADCS = sfrFieldDesc.getBit();
            MASK_ADCS = 7;  //ADCS is split into ADCS0, ADCS1, ADCS2
        }
        else{ //"ADPREF_2_ADCS_3_ADFM_1"
            
           sfrFieldDesc = adcFeature.getSFRField(adcon1, "ADCS");
           SHIFT_ADCS = sfrFieldDesc.getBit();
           MASK_ADCS = sfrFieldDesc.getMask();
        }

        sfrFieldDesc = adcFeature.getSFRField(adcon1, "ADFM");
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

        // Both fields are re-applied on every write, whatever the source.
        adc.setConvertTime((adcon1 >> SHIFT_ADCS)&MASK_ADCS);
        adc.setFormat((adcon1 >> SHIFT_ADFM)&MASK_ADFM); //Format change
    }//update end

}//EH_ADCON1_ADCS_ADFM end
