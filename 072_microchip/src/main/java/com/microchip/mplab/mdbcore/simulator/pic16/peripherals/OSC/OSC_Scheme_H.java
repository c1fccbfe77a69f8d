/*
 * Models an oscillator scheme that tracks the FOSC configuration value and claims both clock pins.
 * configure depends on the data store and descriptor saved by init, so init must run first;
 * configure then registers an observer on CONFIGFOSC and looks up the CLKIN and CLKOUT pins
 * without acquiring them. On each CONFIG_CHANGED event the observer stores the raw value in
 * cOscillatorSelect through updateOscillator, which then calls updatePinOwnership to claim CLKIN
 * as an input and CLKOUT as an output. releaseAll removes the observer and releases whichever pins
 * are still held.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class OSC_Scheme_H extends PeripheralDefault implements OSCHandlerInterface {
    
    
//  -------------------------------- Class Defs --------------------------------

    // values for FOSC config settings:
    public static final long OSCH_FOSC_HS   = 0;
    public static final long OSCH_FOSC_EC   = 1;
    public static final long OSCH_FOSC_H4   = 2;
    public static final long OSCH_FOSC_E4   = 3;
    
//  -------------------------------- Class variables --------------------------------

    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities cOSCUtilities;

    protected Config            cCfgCONFIG_FOSC;
    protected CONFIGFOSCObserver     cCONFIGFOSCObserver;
    protected boolean cCanAccessCONFIGFOSC;

    /**
     * The acquired flags let updatePinOwnership acquire each pin at most once and let releaseAll
     * release only pins this object holds.
     */
    protected Pin cPinCLKIN_OSC1;    protected String  cPinCLKINName;     protected boolean cPinCLKINAcquired;
    protected Pin cPinCLKOUT_OSC2;   protected String  cPinCLKOUTName;    protected boolean cPinCLKOUTAcquired;

    protected int                cOscillatorSelect;
    protected String             cDetailSelect;

    //  -------------------------------- Construction/Inialization --------------------------------

    public OSC_Scheme_H(String aModuleName) {
        super(aModuleName);
    }

    @Override
    public void init(SimulatorDataStore aDataStore, SimulatorDataStore.PeriphDesc aPeriphDesc) {
        super.init(aDataStore, aPeriphDesc);
        cDataStore = aDataStore;
        cPeriphDesc = aPeriphDesc;
    }

    @Override
    public void configure(String aModuleName) {
        cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);
        cDetailSelect = aModuleName.substring(0);
        
        //  CONFIGFOSC setup:
        cCONFIGFOSCObserver = new CONFIGFOSCObserver();
        cCanAccessCONFIGFOSC = true;
        cCfgCONFIG_FOSC = getConfig("CONFIGFOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIGFOSCObserver);
        
        // Note: no bitfields set up for CONFIGxxx registers in this module at present.

        cPinCLKIN_OSC1   = getPin("CLKIN");     cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");   cPinCLKINAcquired = false;
        cPinCLKOUT_OSC2  = getPin("CLKOUT");    cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");  cPinCLKOUTAcquired = false;

        // This selection stays in place until the first CONFIG_CHANGED event arrives, and no pins
        // are held before that event.
        cOscillatorSelect = (int) OSCH_FOSC_E4;
        
    }

    public void releaseAll() {
        // Clean up, remove event subscribers:
        if (cCfgCONFIG_FOSC != null) {
            cCfgCONFIG_FOSC.removeObserver(cCONFIGFOSCObserver);
        }
        
        if ((cPinCLKOUTAcquired) && (cPinCLKOUT_OSC2 != null)) { // If it is still acquired, give up ownership of pin:
            cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        }
        if ((cPinCLKINAcquired) && (cPinCLKIN_OSC1 != null)) { // If it is still acquired, give up ownership of pin:
            cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
        }
    }

    //  -------------------------------- Observer classes --------------------------------

    protected class CONFIGFOSCObserver implements Config.ConfigObserver {
        public void update(Config.ConfigObserver.ConfigEvent event) {
            // This flag makes the handler non-reentrant: a notification that arrives while one is
            // being handled is ignored. The finally block restores the flag even if
            // updateOscillator throws, so later events are still processed.
            if (cCanAccessCONFIGFOSC) {
                try {
                    cCanAccessCONFIGFOSC = false;
                    switch (event) {
                        case CONFIG_CHANGED:
                            // The whole config value is used as the selection, with no bit-field
                            // shift or mask, because no CONFIG bit fields are set up in configure.
                            long cValue_FOSC = cCfgCONFIG_FOSC.get();
                            updateOscillator(1, cValue_FOSC); // 1: FOSC config
                            break;
                    }
                } finally {
                    cCanAccessCONFIGFOSC = true;
                }
            }
        }
    }

    //  -------------------------------- Subroutines --------------------------------

    protected void updateOscillator(int aWhich, long aValue) {
        // Only code 1 changes the selection; any other aWhich leaves cOscillatorSelect as it is
        // but still reruns pin ownership.
        if (aWhich == 1) { // FOSC config
            cOscillatorSelect = (int) aValue;
        }
        updatePinOwnership();
    }

    protected void updateStatusBits(){

    }

    /**
     * Ownership here ignores cOscillatorSelect. Both pins are claimed on the first call, and every
     * later call does nothing because both flags are already true.
     */
    protected void updatePinOwnership() {
        // Modify ownership of pins:

        if (!cPinCLKINAcquired) {
            cPinCLKINAcquired = true;
            cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
            cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
        }
        if (!cPinCLKOUTAcquired) {
            cPinCLKOUTAcquired = true;
            cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
            cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
        }
        
    }
    
}
