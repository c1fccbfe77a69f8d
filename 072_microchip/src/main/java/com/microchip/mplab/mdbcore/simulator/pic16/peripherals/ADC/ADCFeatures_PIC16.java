/*
 * Chooses the ADCON0, ADCON1 and ADCON2 event handlers for PIC16 ADCs. Each getter builds a fresh
 * array of candidate handlers. getADCONEventHandler then returns the first handler whose
 * doesSFRIDeMatch accepts the register's ID (adcon0ID, adcon1ID or adcon2ID). init runs the
 * parent's setup before the PIC16-specific init_ADCON1Type step.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADC.ADCFeatures;

public class ADCFeatures_PIC16 extends ADCFeatures {

    /**
     * super.init runs first so that state set up by the parent class exists before the local step.
     */
    public void init(ADC_PIC16 adc, final String deviceName) {

		super.init(adc, deviceName);
        init_ADCON1Type();
    }
    
	public EventHandler_ADCON_base getADCON0EventHandler() 
	{
		EventHandler_ADCON_base eh = null;
		EventHandler_ADCON_base ehs[] = getADCON0EventHandlers();
		
		eh = getADCONEventHandler(ehs, adcon0ID);
		assert(eh != null);
		return eh;
	}
 
	EventHandler_ADCON_base getADCON1EventHandler() 
	{
		EventHandler_ADCON_base eh = null;
		EventHandler_ADCON_base ehs[] = getADCON1EventHandlers();
		
		eh = getADCONEventHandler(ehs, adcon1ID);
		assert(eh != null);
		return eh;
	}
	
	EventHandler_ADCON_base getADCON2EventHandler() 
	{
		EventHandler_ADCON_base eh = null;
		EventHandler_ADCON_base ehs[] = getADCON2EventHandlers();
		
		eh = getADCONEventHandler(ehs, adcon2ID);
		assert(eh != null);
		return eh;
	}
	
	/**
	 * Scans the array linearly and stops at the first match, so array order decides which handler
	 * wins if two accept the same ID. If none match, the result is null; the assert catches that
	 * only when assertions are enabled.
	 */
	EventHandler_ADCON_base getADCONEventHandler(EventHandler_ADCON_base[] ehs, String sfrID) 
	{
		EventHandler_ADCON_base eh = null;
		
		if(sfrID.contentEquals("ADON_1_GO_nDONE_1_CHS_2_ADCS_2"))
		  System.out.print("");
		
		for (int index = 0; index < ehs.length; index++)   
		{
			if (ehs[index].doesSFRIDeMatch(sfrID))
			{
				eh = ehs[index];
				break;
			}
		}
		assert(eh != null);
		return eh;
	}
	
	/**
	 * Protected so that a subclass can supply a different ADCON0 candidate list; each call creates
	 * new handler instances.
	 */
	protected EventHandler_ADCON_base[] getADCON0EventHandlers() 
	{
		EventHandler_ADCON_base[] ehs;
		
		// The index order sets match priority for getADCONEventHandler.
		ehs = new EventHandler_ADCON_base [5];
		ehs[0] = new EH_ADCON0_ADON_ADIF_GandD_CHS_ADCS();
		ehs[1] = new EH_ADCON0_ADON_CHS3_GandD_CHS_ADCS();
		ehs[2] = new EH_ADCON0_ADON_GandD_CHS();
		ehs[3] = new EH_ADCON0_ADON_GandD_CHS_ADCS();
		ehs[4] = new EH_ADCON0_ADON_GandD_CHS_ADFM();
		
		return(ehs);
	}
	
	EventHandler_ADCON_base[] getADCON1EventHandlers() 
	{
		EventHandler_ADCON_base[] ehs;
		
		// Eight ADCON1 layouts are tried in this order.
		ehs = new EventHandler_ADCON_base [8];
		ehs[0] = new EH_ADCON1_ADCS();
		ehs[1] = new EH_ADCON1_ADCS_ADFM();
		ehs[2] = new EH_ADCON1_ADFM();
		ehs[3] = new EH_ADCON1_PCFG();
		ehs[4] = new EH_ADCON1_PCFG_ADCS2_ADFM();
		ehs[5] = new EH_ADCON1_PCFG_ADFM();
		ehs[6] = new EH_ADCON1_VCFG();
		ehs[7] = new EH_ADCON1_VCFG_ADCS2_ADFM();
		
		return(ehs);
	}
	
	EventHandler_ADCON_base[] getADCON2EventHandlers() 
	{
		EventHandler_ADCON_base[] ehs;
		
		// Only two ADCON2 layouts exist, one for ACQT and one for TRIGSEL.
		ehs = new EventHandler_ADCON_base [2];
		ehs[0] = new EH_ADCON2_ACQT();
		ehs[1] = new EH_ADCON2_TRIGSEL();
		
		return(ehs);
	}
    
    // nothing to set up for PIC16 parts
    void init_ADCON1Type() {
    }
    
}
