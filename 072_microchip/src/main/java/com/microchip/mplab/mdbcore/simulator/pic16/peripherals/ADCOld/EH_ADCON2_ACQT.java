/*
 * Reads the ACQT field from the observed register on every update and passes it to the ADC as the
 * acquisition time. The base init calls init_shift_mask first, which fills the shift and mask that
 * update uses.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADCON2_ACQT extends EventHandler_ADCON_base 
{

 
    
    // Default constructor
    EH_ADCON2_ACQT()
    {
        arraySRFID = new String[1];
        arraySRFID[0] = "ACQT_3";
    }
        
    
    @Override
    protected void init_shift_mask(SFR adcon1) 
    {
        SimulatorDataStore.SFRFieldDesc fieldDesc = adcFeature.getSFRField(adcon1, "ACQT");
        
        SHIFT_ACQT = fieldDesc.getBit();  
        MASK_ACQT = fieldDesc.getMask(); 
    }  
    
    
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) 
    {
        long valueADCON = generator.read();
        
        // The value is shifted before masking, so the mask applies to the right-aligned field.
        adc.setAquTime(( valueADCON>>SHIFT_ACQT) & MASK_ACQT );   
    }


    long   MASK_ACQT;
    long SHIFT_ACQT;
}
