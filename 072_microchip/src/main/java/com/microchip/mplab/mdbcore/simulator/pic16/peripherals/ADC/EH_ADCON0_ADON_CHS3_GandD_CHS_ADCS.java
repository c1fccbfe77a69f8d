/*
 * Handles ADCON0 writes for the layout with a 3-bit CHS field and a separate CHS3 bit. It builds a
 * 4-bit channel number from those two fields. It builds a 3-bit conversion clock select from the
 * two ADCON0 ADCS bits plus ADCS2, which is read from ADCON1.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADCON0_ADON_CHS3_GandD_CHS_ADCS extends 
                                                         EH_ADCON0_ADON_GandD_CHS_ADCS
{
	long SHIFT_CHS3; 
	long MASK_CHS3;

	EH_ADCON0_ADON_CHS3_GandD_CHS_ADCS(){
		arraySRFID = new String[1];
		arraySRFID[0] = "ADON_1_CHS3_1_GO_nDONE_1_CHS_3_ADCS_2";		
	}
	
	@Override
	protected void init_shift_mask(SFR adcon0) {
		SimulatorDataStore.SFRFieldDesc sfrFieldDesc;

        super.init_shift_mask(adcon0);
        // The CHS3 lookup comes after the parent's, which has already filled in ADON, GO_nDONE,
        // CHS and ADCS.
        sfrFieldDesc = adcFeature.getSFRField(adcon0, "CHS3");
        SHIFT_CHS3 = sfrFieldDesc.getBit();
        MASK_CHS3 = sfrFieldDesc.getMask();
       }


	@Override
	public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source){ 
		long adcon0;
		long changed;
		long adon;
		long goAndDone;
		long chs3;
		long adcs;
		long chs;
		long adcon1;
		long adcs2;
		
		if(source == SFR.SFRObserver.SFREventSource.EXTERNAL) {
			m_previousValue = generator.read();
			return;
		}		

		adcon0 = generator.read();
		changed = adcon0 ^ (long)m_previousValue;
		if((changed & MASK_ADON) != 0)
			updatePinOwnerShip(adcon0);
		adon = (((adcon0 & MASK_ADON)));
		goAndDone = (((adcon0 >> SHIFT_GOANDDONE) & MASK_ADON));
		chs  = (((adcon0 >> SHIFT_CHS) & MASK_CHS));
		adcs  = (((adcon0 >> SHIFT_ADCS) & MASK_ADCS));
		chs3  = (((adcon0 >> SHIFT_CHS3) & MASK_CHS3));
		// ADCON1 is read at the moment of each ADCON0 write, so ADCS2 reflects its current value.
		adcon1 = adc.getADCON1();
		// Takes the ADCS2 bit from ADCON1 (bit 6), shifted to bit 2 and ORed onto the two ADCS
		// bits.
		adcs2 = ((adcon1 & ADCConst.ADMIDRANGE_ADCS2_MASK) >> 4);
		// For example, ADCS = 2 with ADCON1 bit 6 set gives 0x40 >> 4 = 4, so 2 | 4 = 6.
		adc.setConvertTime(adcs | adcs2);
		if(adon != 0) {
			// CHS3 becomes bit 3 of the channel; for example, CHS = 5 and CHS3 = 1 give 5 | 8 =
			// 13.
			adc.setChannel(chs | (chs3 << 3));
			startStopConversion(adcon0);
		}
		m_previousValue = generator.read();
	}
}
