/*
 * Adapts the shared ADC simulation model to the PIC32 registers: initialization looks up the
 * ADCSSL, ADPCFG and ADCHS registers and attaches an event handler observer to each. The
 * analog-pin and scan-select getters then read those registers.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.ADC;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EventHandler_ADxCHS;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EventHandler_ADxCSSL;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EventHandler_ADxPCFG;

public class PIC32ADC extends ADC {

	public PIC32ADC(String name) {
		super(name);
	}
	
	public void init (SimulatorDataStore DS, PeriphDesc PD) {

        super.init(DS, PD);
        // setHS(true) is applied only once the base initialization has returned.
        setHS(true);

    }

    protected void init_SFR(SimulatorDataStore DS, PeriphDesc PD) {

        // The base registers are set up first, before the three device-specific lookups below.
        super.init_SFR(DS,PD);
        adcssl = getSFR("ADCSSL");
        adcssl.addObserver(new EventHandler_ADxCSSL(this));
        adpcfg = getSFR("ADPCFG");
        adpcfg.addObserver(new EventHandler_ADxPCFG(this));
        adchs = getSFR("ADCHS");
        adchs.addObserver(new EventHandler_ADxCHS(this));

    }
    protected long getANPins() {
    	// The analog-pin mask is the raw ADPCFG value, passed back unchanged.
    	return getAdpcfg();
    }
    
    protected long getAdpcfg() {
    	// Uses readWithNotify instead of a plain read, so the register's read notification fires.
    	return adpcfg.readWithNotify();
    }
    
    protected long getADCSS() {
    	return adcssl.readWithNotify();
    }

    SFR adchs;
    SFR adcssl;

}
