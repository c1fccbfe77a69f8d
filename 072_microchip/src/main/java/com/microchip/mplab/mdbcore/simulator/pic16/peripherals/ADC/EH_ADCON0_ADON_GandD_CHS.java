/*
 * Handles ADCON0 writes for layouts with ADON, GO_nDONE and a channel field, but no clock or
 * format bits. init_shift_mask reads each field's bit position and mask from the device
 * description. An exception is the layout whose channel bits are named one by one, which gets a
 * fixed 5-bit field starting at bit 2. update then tracks ADON changes and, while ADON is set,
 * passes the channel on and starts or stops a conversion.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADCON0_ADON_GandD_CHS extends EventHandler_ADCON_base
{
	/**
	 * Entry 0 is the layout with separately named channel bits; init_shift_mask checks that entry
	 * by its index.
	 */
	EH_ADCON0_ADON_GandD_CHS(){
		arraySRFID = new String[3];
		arraySRFID[0] = "ADON_1_GO_nDONE_1_CHS0_1_CHS1_1_CHS2_1_CHS3_1_CHS4_1";
		arraySRFID[1] = "ADON_1_GO_nDONE_1_CHS_4";
		arraySRFID[2] = "ADON_1_GO_nDONE_1_CHS_5";
	}
	
	long SHIFT_ADON;
	long SHIFT_GOANDDONE;
	long SHIFT_CHS;
	long MASK_ADON;
	long MASK_GOANDDONE;
	long MASK_CHS;

	@Override
	protected void init_shift_mask(SFR adcon0) {
		SimulatorDataStore.SFRFieldDesc sfrFieldDesc;

        sfrFieldDesc = adcFeature.getSFRField(adcon0, "ADON");
        SHIFT_ADON = sfrFieldDesc.getBit();
        MASK_ADON = sfrFieldDesc.getMask();

        sfrFieldDesc = adcFeature.getSFRField(adcon0, "GO_nDONE");
        SHIFT_GOANDDONE = sfrFieldDesc.getBit();
        MASK_GOANDDONE = sfrFieldDesc.getMask();
        // This writes the shared static mask, so the last handler to initialise decides its value;
        // for example, GO_nDONE at bit 1 gives 2.
        ADCConst.ADGO_DONE_MASK = (1 << SHIFT_GOANDDONE);
        
        // The check is case-insensitive against the matched ID held in sfrID.
        if (sfrID.equalsIgnoreCase(arraySRFID[0])) {
            // channel bits are named one by one here; use five bits from bit 2
            SHIFT_CHS = 2;
            // A mask of 31 keeps five channel bits, so bits 2 to 6 give channels 0 to 31.
            MASK_CHS = 1 + 2 + 4 + 8 + 16;
       } else {
          sfrFieldDesc = adcFeature.getSFRField(adcon0, "CHS");
          SHIFT_CHS = sfrFieldDesc.getBit();
          MASK_CHS = sfrFieldDesc.getMask();
       }
	}
	
	@Override
	public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
		long adcon0;
		long changed;
		long adon;
		long goAndDone;
		long chs;
		
		if(source == SFR.SFRObserver.SFREventSource.EXTERNAL) {
			m_previousValue = generator.read();
			return;
		}		

		
		adcon0 = generator.read();
		changed = adcon0 ^ (long)m_previousValue;
		if((changed & MASK_ADON) != 0)
			updatePinOwnerShip(adcon0);

		adon =(((adcon0 & MASK_ADON)));
		goAndDone = (((adcon0 >> SHIFT_GOANDDONE) & MASK_ADON));
		// For example, with a shift of 2 and a mask of 31, 0x0D >> 2 = 3, and 3 & 31 = 3, which
		// selects channel 3.
		chs = (((adcon0 >> SHIFT_CHS) & MASK_CHS));
		// While ADON is clear, a write only updates pin ownership (when ADON toggles) and the
		// snapshot.
		if(adon != 0) {
			adc.setChannel(chs);									        			
			startStopConversion(adcon0);
		}
		// The snapshot is read after the calls above, so it holds the register's value as they
		// left it.
		m_previousValue = generator.read();
	}

}
