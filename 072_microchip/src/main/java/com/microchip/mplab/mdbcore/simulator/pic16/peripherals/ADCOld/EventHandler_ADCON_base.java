package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADC;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADCFeatures;

/**
 * Base for observers of ADCON registers. Subclasses list the SFR IDs they accept in arraySRFID and
 * decode their fields in init_shift_mask.
 */
public abstract class EventHandler_ADCON_base implements SFR.SFRObserver
{
    
    // Default Constructor
    protected EventHandler_ADCON_base()
    {
        // Nothing to be done
    }
    
    
    /**
     * Returns the SFR ID for this instance
     * @return Registered SFR ID
     */
    public String getSFRID() 
    {
        return sfrID;
    }    
    
    
    /**
     * Initialise the handler
     * @param adcA Instance of ADC
     * @param adcon Instance of the SFR Observed
     */
    public void init( final ADC adcA, SFR adcon)  
    {
        // adc, adcFeature and sfrID must all be set before init_shift_mask runs. It reads fields
        // through adcFeature, and some subclasses choose a layout by sfrID.
        adc = adcA;
        adcFeature = adc.getFeatures();
        
        // Generate the SFR ID
        sfrID = adcFeature.generateSFRID(adcon);
        
        init_shift_mask(adcon);
    } 
    
    
    /**
     * Check if a SFR ID is relevant for this event handler
     * @param sfrID SFR ID under check
     * @return  True if it matches
     */
    boolean doesSFRIDeMatch(final String sfrID)
    {
        boolean match = false;
        
        // The comparison ignores case, and an empty arraySRFID never matches.
        for (int i=0; i<arraySRFID.length; i++)
        {
            if (sfrID.equalsIgnoreCase(arraySRFID[i]))
            {
                match = true;
                break; 
            }    
        }
        
        return match;
    }
    
    
   /*
    * Update the status of the Pins depending if ADC conversion is enabled or not
    */
    protected void updatePinOwnerShip(long valueADCON0)
    {
        // Bit 0 of the ADCON value is taken as the enable bit.
        boolean enable = ((valueADCON0 & 0x01) != 0);
        adc.updatePinOwnerShip(enable);  
    }
    
    
   /*
    * Start and end the conversion depending on the ADCON reg value
    */
    protected void startStopConversion(long valueADCON0)
    {
        // Detect change of ADON bit
        long diff = valueADCON0 ^ m_previousValue;
       
        // Any ADON transition, on or off, calls enableADC.
        if ((diff & 0x01)!= 0)
        {
            adc.enableADC();
        }
            

        // Detect change the GO/_DONE bit
        if ((diff & ADCConst.ADGO_DONE_MASK) != 0)
        {
            // Detect change the GO DONE
            if ((valueADCON0 & ADCConst.ADGO_DONE_MASK) != 0)
            {
                // When GO/DONE is set in the same write that toggles ADON, the conversion still
                // starts, but a warning is issued first.
                if ((diff & 0x01)!= 0)
                {
                    // ADON changed at the same time as GO_DONE was set
                    // Issue a warning 
                    adc.getMessageHandler().outputWarning(MessageHandler.WARNING.ADC_W002_GO_DONE_BIT);
                }
                
                adc.startConversion();
            }
            else
            {
                adc.endConversion();
            }
        }
    }    
    
    protected abstract void init_shift_mask(SFR adcon1) ;  
    
    protected long m_previousValue = 0;   // Saved value of ADCON
    protected ADC adc;              // Instance of ADC
        
    
    protected String sfrID;              // SFR ID generated for the observed register
    protected String[] arraySRFID;  
    protected ADCFeatures adcFeature;   // Instance of ADCFeatures
     
}
