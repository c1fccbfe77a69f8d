package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADC;

/*
    This EventHandler handles PCFG and ADFM of ADCON1.
*/
public class EH_ADCON1_PCFG_ADFM extends EventHandler_ADCON_base{

    long SHIFT_PCFG = 0;
    long SHIFT_ADFM = 0;
    long MASK_PCFG = 0;
    long MASK_ADFM = 0;

    EH_ADCON1_PCFG_ADFM(){

        arraySRFID = new String[2];
        // Both layouts have a 4-bit PCFG, so pcfg indexes entries 0 to 15 of the hex mask table.
        arraySRFID[0] = "PCFG_4_ADFM_1";
        arraySRFID[1] = "PCFG_4_VCFG_3_ADFM_1";

    }//EH_ADCON1_PCFG_ADFM end

    @Override
    protected void init_shift_mask(SFR adcon1){

       SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon1, "ADFM");
       SHIFT_ADFM = sfrFieldDesc.getBit();
       MASK_ADFM = sfrFieldDesc.getMask();

       sfrFieldDesc = adcFeature.getSFRField(adcon1, "PCFG");
       SHIFT_PCFG = sfrFieldDesc.getBit();
       MASK_PCFG = sfrFieldDesc.getMask();

    }//init_shift_mask end

    /** Overrides update method of the base event handler.
     * @param generator SFR register whose state change.
     * @param event SFR register event.
     * @param source who writes.
     */
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {

        long adcon1 = generator.read();
        long pcfg = (adcon1 >> SHIFT_PCFG)& MASK_PCFG;
        adc.setFormat((adcon1 >> SHIFT_ADFM)&MASK_ADFM);
        
        /*Port pins that are used as analog pins*/
        long pinUsed = ADC.pin_hexSelect_mask[(int)pcfg];
        // Analog pin use is re-applied on every write, together with the format.
        adc.updateANPins(pinUsed);

    }//update end

}//EH_ADCON1_PCFG_ADFM
