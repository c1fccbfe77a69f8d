/*
 * Handles ADCON0 writes for the register layout named by the ID set in the constructor. In this
 * layout the channel number has a fourth bit, CHS3, stored apart from CHS, and the third
 * conversion-clock bit sits in ADCON1. It combines those pieces before passing the conversion time
 * and channel to the ADC. Otherwise it follows the same ADON, pin-ownership and baseline steps as
 * its sibling handler.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADCON0_ADON_CHS3_GandD_CHS_ADCS extends EH_ADCON0_ADON_GandD_CHS_ADCS {
	
    long	SHIFT_CHS3;
    long	MASK_CHS3;

    EH_ADCON0_ADON_CHS3_GandD_CHS_ADCS() {
        super();

        arraySRFID = new String[1];
        arraySRFID[0] = "ADON_1_CHS3_1_GO_nDONE_1_CHS_3_ADCS_2";
    }

    @Override
    protected void init_shift_mask(SFR adcon0) {
        super.init_shift_mask(adcon0);

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon0, "CHS3");

        SHIFT_CHS3 = sfrFieldDesc.getBit();
        MASK_CHS3 = sfrFieldDesc.getMask();
    }
	
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {

        if (source == SFREventSource.EXTERNAL) {
            m_previousValue = generator.read();
            return;
        }

        long adcon0 = generator.read();
        long changed = adcon0 ^ m_previousValue;
        if ((changed & MASK_ADON) != 0) {
            updatePinOwnerShip(adcon0);
        }

        long adon = (adcon0 >> 0) & MASK_ADON;
        long goAndDone = (adcon0 >> SHIFT_GOANDDONE) & MASK_ADON;
        long chs  = ((adcon0 >> SHIFT_CHS)     & MASK_CHS);
        long adcs  = ((adcon0 >> SHIFT_ADCS)   & MASK_ADCS); 
        long chs3  = ((adcon0 >> SHIFT_CHS3)   & MASK_CHS3);

        // ADCS2 comes from ADCON1
        long adcon1 = adc.getADCON1();
        // ADCS2 (bit 6) is shifted to bit 2, so OR-ed with the two-bit ADCS it lands just above
        // those two bits.
        long adcs2 = (adcon1 & ADCConst.ADMIDRANGE_ADCS2_MASK) >> 4; 
        
        
        // Example: ADCON1 = 0x40 gives adcs2 = 0x04, so an ADCS value of 2 yields conversion time
        // code 6.
        adc.setConvertTime(adcs | adcs2);

        if (adon != 0) {
            // CHS3 becomes bit 3 of the channel: CHS 5 with CHS3 set selects 5 | 8 = 13.
            adc.setChannel(chs | (chs3 << 3));
            startStopConversion(adcon0);
        }

        m_previousValue = generator.read();
    }
}
