/*
 * Base for the ADCON register handlers: each subclass lists the field-name IDs it accepts, and
 * init binds it to one register, records that register's ID and lets the subclass read its field
 * positions.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;

public abstract class EH_ADCON_base implements SFR.SFRObserver{
    
    long adcon;
    protected ADC adc;
    SFR sfrAdcon;
    protected ADCFeatures adcFeature;
    
    /**
     * adc.getFeatures() must already be ready, because both generateSFRID and the subclass's
     * init_shift_mask use adcFeature.
     */
    public void init(ADC adc,SFR  adcon){
        this.adc = adc;
        this.sfrAdcon = adcon;
        adcFeature = adc.getFeatures();
        sfrID = adcFeature.generateSFRID(adcon);
        init_shift_mask(adcon);

    }
    

    
    
    /**
     * Case-insensitive match against each entry of arraySRFID, which every subclass constructor
     * must fill.
     */
    boolean doesSFRIDeMatch(String sfrID){
        
        boolean matched  = false;
        int index;
        
        for(index =0; index < arraySRFID.length; index ++){
            if(sfrID.equalsIgnoreCase(arraySRFID[index])){
                matched = true;
                break;
            }
        }
          
        return matched;
    }
    
    

    
    
    protected abstract void init_shift_mask(SFR  adcon);
    protected abstract void decodeSFRFields() ;
    protected abstract void updateADCState() ;

    protected long previousValue = 0;
    protected String sfrID;
    protected String []arraySRFID;
    
    
    public void reset(){
        if(sfrAdcon != null){
            previousValue = sfrAdcon.read();
        }
    }
    
}
