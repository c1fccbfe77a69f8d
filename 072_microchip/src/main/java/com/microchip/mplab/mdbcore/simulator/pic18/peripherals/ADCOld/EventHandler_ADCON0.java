package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;

/*
 * SFR EventHandler to act to changes done by direct SFR writes
 * (do not trap changes done via indirect access)
 * 
 */
public class EventHandler_ADCON0 implements SFR.SFRObserver
{
	EventHandler_ADCON0(ADC adc){ 
	
		this.adc = adc;
		
        ADCFeatures_PIC18 adcFeatures 		= (ADCFeatures_PIC18)adc.getFeatures();
        doesSupportSetSpecialEvent 			= adcFeatures.doesSupportSetSpecialEvent();
        hasConvertTimeSFRField				= (adcFeatures.getPinSelectionMode()==ADCFeatures_PIC18.PinSelectionMode.MIDRANGE_BY_ADCON1);
        doesSupportMultipleChannels 		= adcFeatures.doesSupportMultipleChannels();
	}

	
	@Override
	public void update(	SFR generatorSFR,
						SFR.SFRObserver.SFREvent	observerEvent, 
						SFR.SFRObserver.SFREventSource eventSource){

		// GUI or scl writes only record the value, so a later program write compares against them
		// without acting on them.
		if(eventSource == SFR.SFRObserver.SFREventSource.EXTERNAL){
			
			m_previousValue = generatorSFR.read();
			return; //Do not apply on write via GUI or scl
		}
		
		configure(generatorSFR);
   
		m_previousValue = generatorSFR.read();
	}
	
	void configure(SFR generatorSFR){
		
		long adcon0   		= generatorSFR.read();
		// Changed bits of ADCON0 SFR
		long changed		= m_previousValue^adcon0;
		boolean 	adcEnabled 	= (adcon0 & 1) != 0 ;
       
		if ((changed & 1) != 0) adc.updatePinOwnerShip(adcEnabled);
		
		if( hasConvertTimeSFRField) setConvertTime(adcon0);
									
		if( doesSupportMultipleChannels ) {
			
			// A device reporting multiple-channel support is assumed to be an ADCMC; any other
			// type throws ClassCastException.
			ADCMC adc_mc = (ADCMC)adc;
			adc_mc.setSingleMode( adcon0 & 0x20 );
		}
		
		if(adcEnabled){
			
			//setChannels needs the ADCHS value
			//Only for PIC18F devices with ADCHS SFR
       		if(ADCConst.ADCON0_CHS_MASK != 0)
           			adc.setChannels(adcon0);
       		
       		if((changed&1)!=0){//test enabled bit changed to ON
       			
				adc.enableADC();
       		}
       		
       		if((changed & 2) != 0){//Conversion bit changed
       			
    			if((adcon0&2)!=0) adc.startConversion(); //test written value rather than changed bit
    			else{

    				adc.endConversion();
    			}
       		}
  		}
       	else
       		adc.disable();//test written value, including bit 0, rather than changed
     	
    	if(doesSupportSetSpecialEvent)
    		adc.setSpecialEventEnable( (adcon0 & 0x80) != 0 );//test written value rather than change  
	}
	
	/**
	 * Example: ADCON1 bit 6 becomes bit 2, ADCON0 bits 7..6 become bits 1..0, giving a value of
	 * 0..7.
	 */
	void setConvertTime(long adcon0){
		
    	   //The ConvertTime is read from adcon0 bits 7,6 and adcon1 bit 6
		adc.setConvertTime((adc.getADCON1()&0x40)>>4 | (adcon0&0xC0)>>6 );
	}

	ADC adc;	
	long m_previousValue = 0;
	
	boolean 	doesSupportSetSpecialEvent;
	boolean 	doesSupportMultipleChannels;
	boolean		hasConvertTimeSFRField;
}
