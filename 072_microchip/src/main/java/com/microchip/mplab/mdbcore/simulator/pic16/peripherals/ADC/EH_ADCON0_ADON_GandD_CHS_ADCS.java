/*
 * Handles ADCON0 writes for layouts with ADON, GO_nDONE, a CHS field of two, three or four bits,
 * and two ADCS bits. It is also the parent of the ADIF and CHS3 variants. Every shift and mask is
 * looked up by field name, so one class covers all three channel widths. Each internal write sets
 * the conversion time, and while ADON is set it also sets the channel and starts or stops a
 * conversion.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADCON0_ADON_GandD_CHS_ADCS extends EventHandler_ADCON_base 
{
	/**
	 * The three IDs differ only in CHS width, and the mask read from the device description
	 * absorbs that difference.
	 */
	EH_ADCON0_ADON_GandD_CHS_ADCS(){
		arraySRFID = new String[3];
		arraySRFID[0] = "ADON_1_GO_nDONE_1_CHS_2_ADCS_2";
		arraySRFID[1] = "ADON_1_GO_nDONE_1_CHS_3_ADCS_2";
		arraySRFID[2] = "ADON_1_GO_nDONE_1_CHS_4_ADCS_2";
	}

	/**
	 * These fields have package access, so the subclasses read them directly in their own update
	 * methods.
	 */
	long MASK_ADON;
	long MASK_GOANDDONE;
	long MASK_CHS;
	long MASK_ADCS;

	long SHIFT_ADON;
	long SHIFT_GOANDDONE;
	long SHIFT_CHS;
	long SHIFT_ADCS;
	
	
	@Override
	protected void init_shift_mask(SFR adcon0) {
		SimulatorDataStore.SFRFieldDesc sfrFieldDesc;

		sfrFieldDesc = adcFeature.getSFRField(adcon0, "ADON");
        SHIFT_ADON = sfrFieldDesc.getBit();
        MASK_ADON = sfrFieldDesc.getMask();
        sfrFieldDesc = adcFeature.getSFRField(adcon0, "GO_nDONE");
        SHIFT_GOANDDONE = sfrFieldDesc.getBit();
        MASK_GOANDDONE = sfrFieldDesc.getMask();
        // This overwrites the shared static mask, just like the other ADCON0 handlers do.
        ADCConst.ADGO_DONE_MASK = (1 << SHIFT_GOANDDONE);
        sfrFieldDesc = adcFeature.getSFRField(adcon0, "CHS");
        SHIFT_CHS = sfrFieldDesc.getBit();
        MASK_CHS = sfrFieldDesc.getMask();
        sfrFieldDesc = adcFeature.getSFRField(adcon0, "ADCS");
        SHIFT_ADCS = sfrFieldDesc.getBit();
        MASK_ADCS = sfrFieldDesc.getMask();
       }
	
	@Override
	public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source){
		long adon;
		long adcon0 ;
		long goAndDone;
		long changed;
		long chs;
		long adcs;

		
		if(source == SFR.SFRObserver.SFREventSource.EXTERNAL) {
			m_previousValue = generator.read();
			return;
		}
		
		adcon0 = generator.read();
		changed = adcon0 ^ (long)m_previousValue;
		// Pin ownership is refreshed only when the ADON bit differs from the snapshot.
		if((changed & MASK_ADON) != 0)
			updatePinOwnerShip(adcon0);
		adon  = (((adcon0 & MASK_ADON)));
		goAndDone =  (((adcon0 >> SHIFT_GOANDDONE) & SHIFT_GOANDDONE)) ;
		chs  = (((adcon0 >> SHIFT_CHS) & MASK_CHS));
		// For example, ADCS at bit 6 with mask 3 and ADCON0 = 0xC1 gives 0xC1 >> 6 = 3.
		adcs  = (((adcon0 >> SHIFT_ADCS) & MASK_ADCS));
		// This runs before the ADON check, so a clock change is recorded even while the ADC is
		// off.
		adc.setConvertTime(adcs);
		if(adon != 0) {
			adc.setChannel(chs);
			startStopConversion(adcon0);
		}
		m_previousValue = generator.read();
	}
}
