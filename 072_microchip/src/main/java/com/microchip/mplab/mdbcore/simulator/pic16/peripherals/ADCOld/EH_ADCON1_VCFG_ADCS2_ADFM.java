package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/*
    This EventHandler handles fields called ADCS2, ADFM of ADCON1.
*/

public class EH_ADCON1_VCFG_ADCS2_ADFM extends EventHandler_ADCON_base{

    long SHIFT_ADCS2 = 0;
    long SHIFT_ADFM = 0;
    long MASK_ADCS2 = 0;
    long MASK_ADFM = 0;

    EH_ADCON1_VCFG_ADCS2_ADFM(){

        arraySRFID = new String[1];
        // Unlike the PCFG variant, this layout has no PCFG field, so analog pin use is not changed
        // here.
        arraySRFID[0] = "VCFG_2_ADCS2_1_ADFM_1";

    }//EH_ADCON1_VCFG_ADCS2_ADFM end


    @Override
    protected void init_shift_mask(SFR adcon1){

       SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon1, "ADFM");
       SHIFT_ADFM = sfrFieldDesc.getBit();
       MASK_ADFM = sfrFieldDesc.getMask();

       sfrFieldDesc = adcFeature.getSFRField(adcon1, "ADCS2");
       SHIFT_ADCS2 = sfrFieldDesc.getBit();
       MASK_ADCS2 = sfrFieldDesc.getMask();

    }//init_shift_mask end

    /** Overrides update method of the base event handler.
     * @param source who writes.
     * @param event event's instance.
     * @param generator SFR register whose state change.
     */
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {

        long adcon1 = generator.read();
        long adcs2 = (adcon1 >> SHIFT_ADCS2)&MASK_ADCS2;

        adc.setFormat((adcon1 >> SHIFT_ADFM)&MASK_ADFM);

        /*
         * The convert time is set when ADCS2 is written in ADCON1,
         * rather than after the conversion.
         */
        long adcs = adc.getADCON0();
        // Combines the low two ADCS bits taken from ADCON0 with ADCS2 as bit 2; for example ADCON0
        // bits 10 with ADCS2 = 1 give 0b110 = 6.
        adc.setConvertTime((adcs & 0x03) | (adcs2<<2));

    }//update end

}//EH_ADCON1_VCFG_ADCS2_ADFM end
