package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADC;

/*
    This EventHandler handles the PCFG field of ADCON1.
*/
public class EH_ADCON1_PCFG extends EventHandler_ADCON_base{

    long SHIFT_PCFG = 0;
    long MASK_PCFG = 0;

    EH_ADCON1_PCFG(){

       // PCFG is 2 or 3 bits wide, so pcfg indexes at most entry 7 of the mask table.
       arraySRFID = new String[2];
       arraySRFID[0] = "PCFG_2";
       arraySRFID[1] = "PCFG_3";
    }//EH_ADCON1_PCFG end


    @Override
    protected void init_shift_mask(SFR adcon1) {

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon1, "PCFG");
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
        long pcfg = (adcon1 >> SHIFT_PCFG)&MASK_PCFG;
        // Looks up which analog pins this PCFG value enables; the table must have an entry for
        // every PCFG value.
        long pinUsed = ADC.pin_hexSelect_mask[(int)pcfg];

        //Port pins that are used as analog pins
        adc.updateANPins(pinUsed);

    }//update end

}//EH_ADCON1_PCFG end
