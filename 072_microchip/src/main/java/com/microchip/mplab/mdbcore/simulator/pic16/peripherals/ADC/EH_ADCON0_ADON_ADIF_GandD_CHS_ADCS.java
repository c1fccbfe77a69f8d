/*
 * Handles ADCON0 writes for the layout that also carries an ADIF bit. It reuses the parent's
 * lookup of ADON, GO_nDONE, CHS and ADCS and adds the ADIF shift and mask. On each internal write
 * it updates pin ownership, conversion time, channel and conversion state.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADCON0_ADON_ADIF_GandD_CHS_ADCS extends EH_ADCON0_ADON_GandD_CHS_ADCS {

	long MASK_ADIF;
	long SHIFT_ADIF;

    EH_ADCON0_ADON_ADIF_GandD_CHS_ADCS() {
		arraySRFID = new String[1];
		arraySRFID[0] = "ADON_1_ADIF_1_GO_nDONE_1_CHS_2_ADCS_2";
	}
    
	@Override
	protected void init_shift_mask(SFR adcon0) {
		SimulatorDataStore.SFRFieldDesc sfrFieldDesc;

        // The parent lookup runs first so that the inherited shift and mask fields are set before
        // ADIF is added.
        super.init_shift_mask(adcon0); 
		sfrFieldDesc = adcFeature.getSFRField(adcon0, "ADIF");
		SHIFT_ADIF = sfrFieldDesc.getBit();
		MASK_ADIF = sfrFieldDesc.getMask();
       }
	
	@Override
	public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
		long adcon0;
		long changed;
		long adon;
		long goAndDone;
		long adif;
		long adcs;
		long chs;
		
		// External writes only refresh the snapshot, so the next internal write compares against
		// the value they left.
		if(source == SFR.SFRObserver.SFREventSource.EXTERNAL) {
			m_previousValue = generator.read();
			return;
		}		
		adcon0 = generator.read();
		// The XOR keeps only the bits that changed; for example, a previous value of 0x00 and a
		// new value of 0x01 mark bit 0 as changed.
		changed = adcon0 ^ (long)m_previousValue;
		if((changed & MASK_ADON) != 0)
			updatePinOwnerShip(adcon0);
		goAndDone = (((adcon0 >> SHIFT_GOANDDONE) & MASK_GOANDDONE));
		adon  = (((adcon0 & MASK_ADON)));
		chs  = (((adcon0 >> SHIFT_CHS) & MASK_CHS));
		adcs  = (((adcon0 >> SHIFT_ADCS) & MASK_ADCS));
		adif  = (((adcon0 >> SHIFT_ADIF) & MASK_ADIF));
		// The conversion time is set even while ADON is clear; the channel and conversion start or
		// stop only follow when ADON is set.
		adc.setConvertTime(adcs);
		if(adon != 0) {
			adc.setChannel(chs);
			startStopConversion(adcon0);
		}
		m_previousValue = generator.read();
	}
}
