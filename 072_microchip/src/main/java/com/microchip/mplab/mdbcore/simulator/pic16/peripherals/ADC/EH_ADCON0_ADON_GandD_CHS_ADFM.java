/*
 * Handles ADCON0 writes for layouts that also hold VCFG and ADFM bits. Only ADON, GO_nDONE, CHS
 * and ADFM are looked up. Each internal write sets the result format from ADFM, and while ADON is
 * set it also sets the channel and starts or stops a conversion.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADCON0_ADON_GandD_CHS_ADFM extends EventHandler_ADCON_base
{
	long SHIFT_ADON;
	long SHIFT_GOANDDONE;
	long SHIFT_CHS;
	long SHIFT_ADFM;
	long MASK_ADON;
	long MASK_GOANDDONE;
	long MASK_CHS;
	long MASK_ADFM;

	/**
	 * The four IDs differ in CHS and VCFG width; VCFG is never looked up here.
	 */
	EH_ADCON0_ADON_GandD_CHS_ADFM(){
		arraySRFID = new String[4];
		arraySRFID[0] = "ADON_1_GO_nDONE_1_CHS_2_VCFG_1_ADFM_1";
		arraySRFID[1] = "ADON_1_GO_nDONE_1_CHS_3_VCFG_1_ADFM_1";
		arraySRFID[2] = "ADON_1_GO_nDONE_1_CHS_3_VCFG_2_ADFM_1";
		arraySRFID[3] = "ADON_1_GO_nDONE_1_CHS_4_VCFG_1_ADFM_1";
	}

	@Override
	protected void init_shift_mask(SFR adcon0) {
		SimulatorDataStore.SFRFieldDesc sfrFieldDesc;

        sfrFieldDesc = adcFeature.getSFRField(adcon0, "ADON");
        SHIFT_ADON = sfrFieldDesc.getBit();
        MASK_ADON = sfrFieldDesc.getMask();
        sfrFieldDesc = adcFeature.getSFRField(adcon0, "GO_nDONE");
        SHIFT_GOANDDONE = sfrFieldDesc.getBit();
        MASK_GOANDDONE = sfrFieldDesc.getMask();
        // This again overwrites the shared static mask, so the last handler to initialise sets its
        // value.
        ADCConst.ADGO_DONE_MASK = (1 << SHIFT_GOANDDONE);
        sfrFieldDesc = adcFeature.getSFRField(adcon0, "CHS");
        SHIFT_CHS = sfrFieldDesc.getBit();
        MASK_CHS = sfrFieldDesc.getMask();
        // ADFM is the only field that this class adds beyond the ADON, GO_nDONE and CHS lookups.
        sfrFieldDesc = adcFeature.getSFRField(adcon0, "ADFM");
        SHIFT_ADFM = sfrFieldDesc.getBit();
        MASK_ADFM = sfrFieldDesc.getMask();
       }

	@Override
	public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source){
		long adon;
		long goAndDone;
		long adcon0;
		long changed;
		long chs;
		long adfm;
		
		if(source == SFR.SFRObserver.SFREventSource.EXTERNAL) {
			m_previousValue = generator.read();
			return;
		}		

		adcon0 = generator.read();
		changed = adcon0 ^ (long)m_previousValue;
		if((changed & MASK_ADON) != 0)
			updatePinOwnerShip(adcon0);

		adon = (((adcon0 & MASK_ADON)));
		goAndDone  = (((adcon0 >> SHIFT_GOANDDONE) & MASK_ADON));
		chs  = (((adcon0 >> SHIFT_CHS) & MASK_CHS));
		// For example, ADFM at bit 7 with mask 1 and ADCON0 = 0x81 gives 0x81 >> 7 = 1.
		adfm  = (((adcon0 >> SHIFT_ADFM) & MASK_ADFM));
		// The format is applied on every internal write, whether ADON is set or not.
		adc.setFormat(adfm);
		
		if(adon != 0) {
			adc.setChannel(chs);
			startStopConversion(adcon0);
		}
		
		// The snapshot taken here is what the next write's XOR compares against.
		m_previousValue = generator.read();
	}
}
