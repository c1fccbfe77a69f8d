package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADC;

/*
    This EventHandler handles fields called PCFG(4bits), ADCS2(1bit), ADFM(1bit)
    of ADCON1.
*/
public class EH_ADCON1_PCFG_ADCS2_ADFM extends EventHandler_ADCON_base{

    long SHIFT_PCFG = 0;
    long SHIFT_ADCS2 = 0;
    long SHIFT_ADFM = 0;
    long MASK_PCFG = 0;
    long MASK_ADCS2 = 0;
    long MASK_ADFM = 0;

    EH_ADCON1_PCFG_ADCS2_ADFM(){

        arraySRFID = new String[2];
        // PCFG is 4 bits wide, so pcfg indexes entries 0 to 15 of the mid-range mask table.
        arraySRFID[0] = "PCFG_4_ADCS2_1_ADFM_1";
        arraySRFID[1] = "PCFG_4_VCFG_2_ADCS2_1_ADFM_1";
    }//EH_ADCON1_PCFG_ADCS2_ADFM end

    @Override
    protected void init_shift_mask(SFR adcon1){

       SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon1, "ADCS2");
       SHIFT_ADCS2 = sfrFieldDesc.getBit();
       MASK_ADCS2 = sfrFieldDesc.getMask();

       sfrFieldDesc = adcFeature.getSFRField(adcon1, "ADFM");
       SHIFT_ADFM = sfrFieldDesc.getBit();
       MASK_ADFM = sfrFieldDesc.getMask();

       sfrFieldDesc = adcFeature.getSFRField(adcon1, "PCFG");
       SHIFT_PCFG = sfrFieldDesc.getBit();
       MASK_PCFG = sfrFieldDesc.getMask();

    }//init_shift_mask end

    /** Overrides update method of the base event handler.
     * @param source who writes.
     * @param event event's instance.
     * @param generator SFR register whose state change.
     */
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {

        long adcon1 = generator.read();
        long pcfg = (adcon1 >> SHIFT_PCFG)& MASK_PCFG;
        long adcs2 = (adcon1 >> SHIFT_ADCS2)&MASK_ADCS2;
        long adfm =  (adcon1 >> SHIFT_ADFM)&MASK_ADFM;

        adc.setFormat(adfm); //Format change

        /*
         * The convert time is set when ADCS2 is written in ADCON1,
         * rather than after the conversion.
         */
        long adcs = adc.getADCON0();
        // The conversion clock is 3 bits: the low two come from ADCON0 and ADCS2 is bit 2; for
        // example ADCON0 bits 01 with ADCS2 = 1 give 0b101 = 5. This only gives the intended value
        // if ADCS sits in the low two bits of the value getADCON0 returns.
        adc.setConvertTime((adcs & 0x03) | (adcs2<<2));

        /*Port pins that are used as analog pins*/
        long pinUsed = ADC.pin_midRangeSelect_mask[(int)pcfg];
        adc.updateANPins(pinUsed);

    }//update end

}//EH_ADCON1_PCFG_ADCS2_ADFM
