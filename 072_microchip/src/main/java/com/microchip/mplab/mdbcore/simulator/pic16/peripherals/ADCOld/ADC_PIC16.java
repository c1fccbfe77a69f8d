/*
 * Models the PIC16 A/D converter on top of the shared ADC base: it looks up ADCON1, ADCON2,
 * ANSEL0, ANSEL1 and the ANSELA to ANSELE registers by name, then hooks event handlers onto
 * whichever of them exist. The ADCON handlers come from ADCFeatures_PIC16, which init_ADCFeatures
 * must create before init_EventHandler_SFR runs. The ANSEL array must likewise be filled by
 * init_SFR_Other before its observers are attached. Registers the device lacks are null and are
 * skipped.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADC;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADCFeatures;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.EventHandler_ANSEL_PORTx;

public class ADC_PIC16 extends ADC {
	
	ADCFeatures_PIC16			adcFeatures_PIC16;
	SFR ansel0;
	SFR ansel1;
	SFR pir1;
	SFR[] ansel_portx;

	public ADC_PIC16(String name) {
		super(name);
	}

	@Override
	public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
		super.init(ds, pd);
	}
	
	
	/*==================================
	 *  For ADC Features
	 *==================================
	 */
	@Override
    public ADCFeatures getFeatures() {
        // Null until init_ADCFeatures has run.
        return adcFeatures_PIC16;
    }
	
    @Override
    protected void init_ADCFeatures() {

        adcFeatures_PIC16 = new ADCFeatures_PIC16();

        adcFeatures_PIC16.init(this, deviceName);
    }

	/*==================================
	 *  for Event Handler for SFRs
	 *==================================
	 */
	@Override
	protected void init_EventHandler_SFR() {
        // Only the ADCON0 handler is kept in eh_ADCON0; the ADCON1 and ADCON2 handlers stay
        // reachable only as observers of their registers.
        if (adcon0 != null) {
            EventHandler_ADCON_base eh = adcFeatures_PIC16.getADCON0EventHandler();
            eh.init(this, adcon0);
            adcon0.addObserver(eh);
            eh_ADCON0 = eh;
        }

        if (adcon1 != null) {
            EventHandler_ADCON_base eh = adcFeatures_PIC16.getADCON1EventHandler();
            eh.init(this, adcon1);
            adcon1.addObserver(eh);
        }

        if (adcon2 != null) {
            EventHandler_ADCON_base eh = adcFeatures_PIC16.getADCON2EventHandler();
            eh.init(this, adcon2);
            adcon2.addObserver(eh);
        }

        // ANSEL0 and ANSEL1 each get their own EH_ANSEL, while all the ANSELx port registers below
        // share a single handler.
        if(ansel0 != null){
            EH_ANSEL eh_ansel = new EH_ANSEL(this);
            ansel0.addObserver(eh_ansel);
        }

        if(ansel1 != null){
            EH_ANSEL eh_ansel = new EH_ANSEL(this);
            ansel1.addObserver(eh_ansel);
        }

        init_SFR_EventHandler_ANSEL_PORTx();
	}
	
	@Override
	protected void init_SFR_Other(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        SFRSet sfrset = processor.getSFRSet();

        // Fills ansel_portx, which init_SFR_EventHandler_ANSEL_PORTx later walks; running that
        // method first would dereference a null array.
        init_SFR_ANSEL_PORTx();

        adcon1 = sfrset.getSFR("ADCON1");
        adcon2 = sfrset.getSFR("ADCON2");
        ansel0 = sfrset.getSFR("ANSEL0");
        ansel1 = sfrset.getSFR("ANSEL1");
	}
	
	@Override
	protected void init_others() {
		// Sets the full-scale reading and the shift that left-justifies it in 16 bits: with 10
		// bits, the maximum is (1 << 10) - 1 = 1023 and the shift is 16 - 10 = 6.
		m_maxAdReading = (1 << m_NumOfBits) - 1;
		m_leftJustifyShift = 16 - m_NumOfBits;
	}
	
	@Override
	protected void init_SFR_Fileds() {

        super.init_SFR_Fileds();
	}

    long getANSEL0() {
        // Reads as 0 when the device has no ANSEL0; getANSEL1 does the same for ANSEL1.
        long value = 0;
        if(ansel0 != null) {
            value = ansel0.read();
        }
        return value;
    }

    long getANSEL1() {
        long value = 0;
        if(ansel1 != null) {
            value = ansel1.read();
        }
        return value;
    }

    void init_SFR_ANSEL_PORTx() {
        SFRSet sfrSet = processor.getSFRSet();

        ansel_portx = new SFR[ansel_portx_names.length];

        for (int index = 0; index < ansel_portx_names.length; index++) {
            // Any name the device lacks leaves a null slot, which the observer loop then skips.
            ansel_portx[index] = sfrSet.getSFR(ansel_portx_names[index]);
        }
    }

    void init_SFR_EventHandler_ANSEL_PORTx() {
        EventHandler_ANSEL_PORTx eh_ANSEL_PORTx = new EventHandler_ANSEL_PORTx(this);
        for (int index = 0; index < ansel_portx_names.length; index++) {
            if(ansel_portx[index] != null) {
                ansel_portx[index].addObserver(eh_ANSEL_PORTx);
            }
        }
    }

    String[] ansel_portx_names ={
            "ANSELA",
            "ANSELB",
            "ANSELC",
            "ANSELD",
            "ANSELE"
    };
}
