/*
 * Adapts the shared ADC model to a register set named ADCSSL, ADPCFG and ADCHS. init_SFR fetches
 * these registers by name and attaches an event handler to each, and the analog-pin and
 * scan-select queries return those registers' current values.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.ADC;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EventHandler_ADxCHS;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EventHandler_ADxCON1;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EventHandler_ADxCON2;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EventHandler_ADxCON3;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EventHandler_ADxCSSL;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EventHandler_ADxPCFG;

public class PIC32ADC extends ADC {    
    public PIC32ADC(String name) {
        super(name);
    }
    
    /**
     * The base initialisation runs first, and the HS flag is turned on after it.
     */
    public void init(SimulatorDataStore DS, PeriphDesc PD) {
        super.init(DS, PD);
        setHS(true);
    }

    /**
     * Extends the base register lookup with three more registers, each fetched by name and given
     * its own handler so that changes to it reach this ADC.
     */
    @Override
    protected void init_SFR(SimulatorDataStore DS, PeriphDesc PD) {
        super.init_SFR(DS, PD);
        adcssl = getSFR("ADCSSL");
        adcssl.addObserver(new EventHandler_ADxCSSL(this));
        adpcfg = getSFR("ADPCFG");
        adpcfg.addObserver(new EventHandler_ADxPCFG(this));
        adchs = getSFR("ADCHS");
        adchs.addObserver(new EventHandler_ADxCHS(this));
    }    

    /**
     * Handlers for the control registers. ADCON1's handler is kept in a field, while ADCON2,
     * ADCON3 and ADPCFG get a handler only when that register was found, because any of them may
     * be null.
     */
    @Override
    protected void init_EventHandler_SFR() {
        ehx_ADxCON1 = new EventHandler_ADxCON1(this);
        adcon1.addObserver(ehx_ADxCON1);
        if (adcon2 != null) {
        adcon2.addObserver(new EventHandler_ADxCON2(this));
        }
        if (adcon3 != null) {
        adcon3.addObserver(new EventHandler_ADxCON3(this));
        }
        if (adpcfg != null) {
        adpcfg.addObserver(new EventHandler_ADxPCFG(this));
        }
    }    
    
    /**
     * The analog pin set is the raw ADPCFG value.
     */
    @Override
    protected long getANPins() {
        return getAdpcfg();
    }

    protected long getAdpcfg() {
        return adpcfg.read();
    }
    
    /**
     * The scan selection is the raw ADCSSL value.
     */
    @Override
    protected long getADCSS() {
        return adcssl.read();
    }
    
    EventHandler_ADxCON1 ehx_ADxCON1;
    SFR adchs;
    SFR adcssl;
}
