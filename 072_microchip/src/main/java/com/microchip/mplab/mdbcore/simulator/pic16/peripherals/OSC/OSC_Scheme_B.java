/*
 * Simulates an oscillator block whose mode comes only from the FOSC field of the configuration
 * word, by claiming or freeing the CLKIN and CLKOUT pins. init must run before configure, because
 * configure builds OSCUtilities from the stored data store and descriptor. configure registers a
 * config observer, looks up both pins and sets the default mode without reading the config word. A
 * CONFIG_CHANGED event then flows through the observer into updateOscillator and
 * updatePinOwnership, and releaseAll undoes the observer and any pin ownership.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class OSC_Scheme_B extends PeripheralDefault implements OSCHandlerInterface {
/*
    Scheme B: Peripheral with oscillator selection from the configuration word
*/

    // oscillator types from configuration word
    public static final long OSCB_FOSC_LP           = 0;     // OSCB_LP
    public static final long OSCB_FOSC_XT           = 1;     // OSCB_XT
    public static final long OSCB_FOSC_HS           = 2;     // OSCB_HS
    public static final long OSCB_FOSC_INVALID      = 3;     // Invalid
    public static final long OSCB_FOSC_INTRC_IO     = 4;     // OSCB_INTRC_IO
    public static final long OSCB_FOSC_INTRC_CLKOUT = 5;     // OSCB_INTRC_CLKOUT
    public static final long OSCB_FOSC_EXTRC_IO     = 6;     // OSCB_EXTRC_IO
    /**
     * Used by configure as the starting mode, before any config event has arrived.
     */
    public static final long OSCB_FOSC_EXTRC_CLKOUT = 7;     // OSCB_EXTRC_CLKOUT, default oscillator

    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;

    protected OSCUtilities cOSCUtilities;

    // config word
    protected Config cCfgCONFIG_FOSC;
    protected CONFIGFOSCObserver cCONFIGFOSCObserver;
    /**
     * Re-entry guard shared with the observer: false while an update runs, so a config event
     * raised during that update is ignored.
     */
    protected boolean cCanAccessCONFIGFOSC;

    protected Pin cPinCLKIN_OSC1;
    protected String cPinCLKINName;
    /**
     * Tracks whether this peripheral owns CLKIN, so ownership is acquired or released only once
     * per change of mode.
     */
    protected boolean cPinCLKINAcquired;

    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKOUTName;
    protected boolean cPinCLKOUTAcquired;

    // These are properties of the oscillator
    protected int cOscillatorSelect;

    // string selecting the detail configuration for this module
    protected String cDetailSelect;

    protected class CONFIGFOSCObserver implements Config.ConfigObserver {
        public void update(Config.ConfigObserver.ConfigEvent event) {
            // Events arriving while the guard is false are dropped rather than queued.
            if (cCanAccessCONFIGFOSC) {
                try {
                    cCanAccessCONFIGFOSC = false;
                    switch (event) {
                    case CONFIG_CHANGED:
                        // 1 = configuration word FOSC changed
                        updateOscillator(1, cCfgCONFIG_FOSC.get());
                        break;
                    default:
                        break;
                    }
                } finally {
                    // Restored in finally, so an exception during the update does not silence all
                    // later config events.
                    cCanAccessCONFIGFOSC = true;
                }
            }
        }
    }

    public OSC_Scheme_B(String name) {
        super(name);
    }

    /**
     * Stores the data store and descriptor that configure passes on to OSCUtilities.
     */
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);
        cDataStore = dStore;
        cPeriphDesc = pDesc;
    }

    public void configure(String detail) {
        cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);

        cDetailSelect = detail.substring(0);

        //----------------------------- CONFIG FOSC, select the currently configured oscillator ---------------------------------------------
        cCONFIGFOSCObserver = new CONFIGFOSCObserver();
        // Set before the observer is added, so the first event it receives is handled.
        cCanAccessCONFIGFOSC = true; // Allows the Observer to get called
        cCfgCONFIG_FOSC = getConfig("CONFIGFOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIGFOSCObserver);
        // do not manually get the oscillator mode here

        // Get the CLKIN pin
        cPinCLKIN_OSC1 = this.getPin("CLKIN");
        cPinCLKINName = this.getRealPinNameFromKeyValue("CLKIN");
        cPinCLKINAcquired = false;

        // Get the CLKOUT pin
        cPinCLKOUT_OSC2 = this.getPin("CLKOUT");
        cPinCLKOUTName = this.getRealPinNameFromKeyValue("CLKOUT");
        cPinCLKOUTAcquired = false;

        // Set Default Oscillator
        cOscillatorSelect = (int) OSCB_FOSC_EXTRC_CLKOUT;
    }

    // Detaches the observer and releases any acquired pins
    public void releaseAll() {
        if (cCfgCONFIG_FOSC != null) {
            cCfgCONFIG_FOSC.removeObserver(cCONFIGFOSCObserver);
        }

        if (cPinCLKOUTAcquired && (cPinCLKOUT_OSC2 != null)) {
           cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        }
        // Only pins this peripheral claimed are released; the null checks also cover pins that
        // were never found.
        if (cPinCLKINAcquired && (cPinCLKIN_OSC1 != null)) {
           cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
        }

    }

    /**
     * Only select 1 changes the mode; any other select keeps the current mode but still
     * re-evaluates pin ownership. The long value is narrowed to int.
     */
    protected void updateOscillator(int select, long value) {
        // 1 = configuration word FOSC changed
        if (select == 1) {
            cOscillatorSelect = (int) value;
        }

        updatePinOwnership();
    }

    protected void updateStatusBits() {
    }

    protected void updatePinOwnership() {
        // Only modes 4 and 6 free both pins for GPIO. Every other value claims them, including 0,
        // 2, the invalid 3 and values above 7; for example, value 5 acquires both pins.
        if (cOscillatorSelect == OSCB_FOSC_INTRC_IO || cOscillatorSelect == OSCB_FOSC_EXTRC_IO) {
            // Release the pins (GPIO)
            if (cPinCLKOUTAcquired) {
                cPinCLKOUTAcquired = false;
                cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
            }
            if (cPinCLKINAcquired) {
                cPinCLKINAcquired = false;
                cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
            }
        } else {
            // Acquire the pins (CLKOUT)
            if (!cPinCLKOUTAcquired) {
                // The flag is set before the ownership call, so the pin is not claimed a second
                // time on a later update.
                cPinCLKOUTAcquired = true;
                cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
                // CLKOUT is driven as an output and CLKIN is set as an input.
                cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
            }
            if (!cPinCLKINAcquired) {
                cPinCLKINAcquired = true;
                cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
                cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
            }
        }
    }
}
