/*
 * Supplies the PIC16 variant of the ADC feature table, choosing one event handler for each of
 * ADCON0, ADCON1 and ADCON2. Each getter builds a fresh array of candidate handlers and returns
 * the first one whose SFR ID matches the ID the base features hold for that register, so every
 * call yields a new handler instance. init runs the base setup and then the ADCON1 hook, which
 * does nothing here.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADCFeatures;

public class ADCFeatures_PIC16 extends ADCFeatures {
		
	public void init(ADC_PIC16 adc, String deviceName) {
		super.init(adc, deviceName);
		
		init_ADCON1Type();
	}
	
	/*==================================
	 *  For Event Handler
	 *==================================
	 */
	public EventHandler_ADCON_base getADCON0EventHandler() {
		EventHandler_ADCON_base eh = null;
		
		EventHandler_ADCON_base[] ehs = getADCON0EventHandlers();
		eh = getADCONEventHandler(ehs, adcon0ID);
		assert(eh != null);
		
		return eh;
	}
	
	EventHandler_ADCON_base getADCON1EventHandler() {
		EventHandler_ADCON_base eh = null;
		
		EventHandler_ADCON_base[] ehs = getADCON1EventHandlers();
		eh = getADCONEventHandler(ehs, adcon1ID);
		assert(eh != null);
		
		return eh;
	}
	
	
	EventHandler_ADCON_base getADCON2EventHandler() {
		EventHandler_ADCON_base eh = null;
		
		EventHandler_ADCON_base[] ehs = getADCON2EventHandlers();
		eh = getADCONEventHandler(ehs, adcon2ID);
		assert(eh != null);
		
		return eh;
	}
	
	/**
	 * A linear search where the first candidate that accepts sfrID wins, so array order decides
	 * the result when more than one handler matches. With no match the result is null, and the
	 * assert stops that only when assertions are enabled.
	 */
	EventHandler_ADCON_base getADCONEventHandler(	EventHandler_ADCON_base[] ehs,
												String sfrID) {
		
		EventHandler_ADCON_base eh = null;
		
		if (sfrID.contentEquals("ADON_1_GO_nDONE_1_CHS_2_ADCS_2")) {
			System.out.print("");  // temporary line for setting breakpoint
		}
		for (int index = 0; index < ehs.length; index++) {
			if (ehs[index].doesSFRIDeMatch(sfrID)) {
				eh = ehs[index];
				break;
			}
		}
		if (eh == null) {
			assert(eh != null);
		}

		return eh;
	}
	
	/**
	 * Protected so a subclass can offer a different ADCON0 candidate set; the five entries are
	 * tried in this order.
	 */
	protected EventHandler_ADCON_base[] getADCON0EventHandlers() {
		EventHandler_ADCON_base[] ehs = new EventHandler_ADCON_base[5];
		
		ehs[0] = new EH_ADCON0_ADON_ADIF_GandD_CHS_ADCS();
		ehs[1] = new EH_ADCON0_ADON_CHS3_GandD_CHS_ADCS();
		ehs[2] = new EH_ADCON0_ADON_GandD_CHS();
		ehs[3] = new EH_ADCON0_ADON_GandD_CHS_ADCS();
		ehs[4] = new EH_ADCON0_ADON_GandD_CHS_ADFM();
		
		return ehs;
	}
	
	EventHandler_ADCON_base[] getADCON1EventHandlers() {  // PIC16 part
		EventHandler_ADCON_base[] ehs = new EventHandler_ADCON_base[8];
		
		ehs[0] = new EH_ADCON1_ADCS();
		ehs[1] = new EH_ADCON1_ADCS_ADFM();
		ehs[2] = new EH_ADCON1_ADFM();
		ehs[3] = new EH_ADCON1_PCFG();
		ehs[4] = new EH_ADCON1_PCFG_ADCS2_ADFM();
		ehs[5] = new EH_ADCON1_PCFG_ADFM();
		ehs[6] = new EH_ADCON1_VCFG();
		ehs[7] = new EH_ADCON1_VCFG_ADCS2_ADFM();
		
		return ehs;
	}
	
	EventHandler_ADCON_base[] getADCON2EventHandlers() {
		EventHandler_ADCON_base[] ehs = new EventHandler_ADCON_base[2];
		
		ehs[0] = new EH_ADCON2_ACQT();
		ehs[1] = new EH_ADCON2_TRIGSEL();

		return ehs;
	}

	void init_ADCON1Type() {
	}
}
