package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * ADC base class for all PIC18 devices.
 */
public class ADC_PIC18 extends ADC 
{
    public ADC_PIC18(String name) {
		super(name);
	}   
	
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {

        super.init(DS, PD);
        cfGMem = DS.getCFGMemory();
    }
    
    @Override
    protected void init_ADCFeatures(){

        adcFeatures_pic18 = new ADCFeatures_PIC18();
        // Complete the initialization of the features with the device name
        adcFeatures_pic18.init(this, deviceName);    	
    }

       
   /**
    * Register EventHandler objects to SFR objects
    * Instantiate and add EventHandler objects to SFR as SFRObserver. 
    * SimulatorDataStore Object must be accessed to obtain SFR object that needs to be Observed by 
    * particular EventHandler object. 
    *
    * Evert  update () of each EventHander is called by Simulator core whenever  
    * SFR connected to the EventHandler object is read or written directly by instructions.
    */
    @Override
    protected void init_EventHandler_SFR(){
        
        ADCFeatures_PIC18.PinSelectionMode pinSelectionMode = adcFeatures_pic18.getPinSelectionMode();

        //adcon1 EventHandler, chosen by the pin selection mode
        eh_ADCON1 = null;
        
        if (adcon0 != null)			{eh_ADCON0 				= new EventHandler_ADCON0(this); 	 		adcon0.addObserver(eh_ADCON0);}
                
        // BIT_PIN_BY_ANSEL_LH registers no ADCON1 handler.
        switch (pinSelectionMode){
            
            case MIDRANGE_BY_ADCON1:			{eh_ADCON1 = new EventHandler_ADCON1_MidRange(this);				break;}
            case BIT_PIN_BY_ADCON1:				{eh_ADCON1 = new EventHandler_ADCON1_BitSelByADCon1(this);  		break;}
            case BIT_PIN_BY_ANSEL_LH:			{											 						break;}
            case BIT_PIN_BY_ANSEL_01:			{eh_ADCON1 = new EventHandler_ADCON1_BitSelByANSEL_01(this);		break;}
            case BIT_PIN_BY_ANCONx_NMMR: 												//No break here
            case BIT_PIN_BY_ANCONx_ACQT_BY_ADCON1:{eh_ADCON1 = new EventHandler_ADCON1_BitSelBy_ANCONx_ACQT(this);	break;}
            case BIT_PIN_BY_ANCONx_TRIGSEL_BY_ADCON1:{eh_ADCON1 = new EventHandler_ADCON1_BitSelBy_ANCONx_TRIGSEL(this);	break;}
            case BIT_PIN_BY_ANSEL_PORTx:{eh_ADCON1 = new EventHandler_ADCON1_BitSelByANSEL_PORTx(this); break;}
            default:								{eh_ADCON1 = new EventHandler_ADCON1_HexSel(this);					break;}
        }
    	
        // adcon1 is not null-checked here, unlike adcon0 and adcon2.
        if (eh_ADCON1 != null) 						{adcon1.addObserver(eh_ADCON1);}
        if (adcon2 != null)			{ adcon2.addObserver(new EventHandler_ADCON2(this));}
  
    }
    

    
    @Override
    protected void init_others(){
        
        // Example: 10 bits gives a mask of 0x3FF and a left shift of 6.
        m_maxAdReading 		= (1 << m_NumOfBits)-1;
        m_leftJustifyShift 	= 16-m_NumOfBits;
        
        if(adcFeatures_pic18.doesPORTB_Configured_As_AnalogPins_POR())
            enablePORcfg();
    }
    
    @Override
    public ADCFeatures getFeatures() {
    	
    	return adcFeatures_pic18;
    }
    

    
    /**
     * Return an 8bits integer like ANSEL.
     * Used for devices without ANSEL and depeding on ADCON1 to set analog pins.
     * @return ANxUsedMask.
     */
    long getAnxUsedMask(){
      
        long ANxUsedMask= 0;
        ADCFeatures_PIC18.PinSelectionMode pinSelectionMode = adcFeatures_pic18.getPinSelectionMode();
        if (pinSelectionMode == ADCFeatures_PIC18.PinSelectionMode.BIT_PIN_BY_ADCON1){
            
            // ADCON1 bits are active low, so ~0b110 & 7 = 0b001.
            ANxUsedMask = (int)(( ~getADCON1() & 7));
      
        }
        else if(pinSelectionMode == ADCFeatures_PIC18.PinSelectionMode.BIT_PIN_BY_ANCONx_ACQT_BY_ADCON1)
        {
        	// ANCON bits are inverted, so a 0 bit means the pin is analog; ANCON1 fills the
        	// upper byte and the result is masked to the two 8-bit registers.
        	ANxUsedMask = (int)((~(getANCON0() | (getANCON1() << 8))) & 0xFFFF);	 //reverse ANCON0, ACON1 reading
        }

        
        return (ANxUsedMask);
    }
    
    /**
     * Get the PORB POR cfg bit status
     * @return A boolean value
     */	    
    boolean getPOR_PBdigEN(){
       
    	boolean ret;
		// Config word at 0x300005; bit 1 clear means true.
		long value = cfGMem.ReadWord(0x300005L);

        if((value&2) == 0)
            ret = true;
        else
            ret = false;
        
        return ret;   
    }
	
	/**
	 * 7 marks the low three pins as analog at POR only when both conditions hold.
	 */
	long getCfgPOR_ADC() { return (m_bCfgPORADC && getPOR_PBdigEN())?7:0; }
    
    ADCFeatures_PIC18   adcFeatures_pic18; // Declares reference to features
  
	Memory cfGMem;
}
