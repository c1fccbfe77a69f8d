package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCHandlerInterface;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

/**
 *
 * This class is a physical implementation of the implementation of OSC Scheme C.
 *
 * In this scheme the CLKOUT pin is always owned and driven as an output,
 * whatever FOSC is set to in the Config word.
 *
 * This scheme also alters the pin connected to CLKIN
 */
public class OSCBL_Scheme_C extends PeripheralDefault implements OSCHandlerInterface
{

    //****************************************************************************
    // Oscillator Scheme C FOSC select values
    //****************************************************************************
    public final static long OSCC_FOSC_LP = 0;
    public final static long OSCC_FOSC_XT = 1;
    public final static long OSCC_FOSC_HS = 2;
    /**
     * These codes are defined but never tested: this scheme takes both pins whatever FOSC holds.
     */
    public final static long OSCC_FOSC_RC = 3;

    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities cOSCUtilities;

    // Configuration Attributes
    protected Config cCfgCONFIG_FOSC;
    protected CONFIG_FOSCObserver cCONFIG_FOSCObserver;
    /**
     * Re-entry guard for the observer; false while a change is being applied.
     */
    protected boolean cCanAccessCONFIG_FOSC;

    protected Pin cPinCLKIN_OSC1;
    protected String cPinCLKINName;
    protected boolean cPinCLKINAcquired;

    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKOUTName;
    protected boolean cPinCLKOUTAcquired;

    /**
     * Stored on each change but unused by updatePinOwnership in this scheme.
     */
    protected int cCfgOscillatorSelect;
    protected String cDetailSelect;

    //****************************************************************************
    // Constructor
    //****************************************************************************
    public OSCBL_Scheme_C(String name)
    {
        super(name);
    }


    //****************************************************************************
    // init()
    //****************************************************************************

    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc)
    {
        super.init(dStore, pDesc);
        this.cDataStore = dStore;
        this.cPeriphDesc = pDesc;
    }

    //****************************************************************************
    // configure()
    //****************************************************************************

    @Override
    public void configure(String detail)
    {
        // Create utilities object
        cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);

        // Copies the detail string; a null detail throws here.
        cDetailSelect = detail.substring(0);

        // Setup Configuration Attributes CONFIG_FOSC
        cCONFIG_FOSCObserver = new CONFIG_FOSCObserver();
        // Must be true before registering so the first notification is not dropped.
        cCanAccessCONFIG_FOSC = true;
        cCfgCONFIG_FOSC = getConfig("CONFIG_FOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIG_FOSCObserver);

        // Setup Pins
        cPinCLKIN_OSC1 = getPin("CLKIN");
        cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
        cPinCLKINAcquired = false;

        cPinCLKOUT_OSC2 = getPin("CLKOUT");
        cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
        cPinCLKOUTAcquired = false;

        // Now, setup the initial state according to the chip's reset values
        cCfgOscillatorSelect = (int)OSCC_FOSC_RC;

    }

    //****************************************************************************
    // releaseAll()
    //****************************************************************************
    public void releaseAll()
    {
        // Each release is guarded, so calling this before configure() or before any change does
        // nothing.
        if (cCfgCONFIG_FOSC != null)
        {
            cCfgCONFIG_FOSC.removeObserver(cCONFIG_FOSCObserver);
        }

        if (cPinCLKOUTAcquired && (cPinCLKOUT_OSC2 != null))
        {
            cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        }

        if (cPinCLKINAcquired && (cPinCLKIN_OSC1 != null))
        {
            cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
        }
    }

    //****************************************************************************
    //****************************************************************************
    // Internal Classes
    //****************************************************************************
    //****************************************************************************

    //****************************************************************************
    // Observers
    //****************************************************************************

    //****************************************************************************
    // CONFIG_FOSCObserver Class
    //****************************************************************************

    protected class CONFIG_FOSCObserver implements Config.ConfigObserver
    {
        @Override
        public void update(Config.ConfigObserver.ConfigEvent event)
        {
            // Drops notifications raised while this handler is running.
            if (cCanAccessCONFIG_FOSC)
            {
                try
                {
                    cCanAccessCONFIG_FOSC = false;

                    switch(event)
                    {
                        case CONFIG_CHANGED:
                        {
                            // Get the desired configuration
                            long value = cCfgCONFIG_FOSC.get();

                            // Update the oscillator state
                            updateOscillator(1,value);
                            break;
                        }
                        default:
                            break;
                    }
                }
                finally
                {
                    // Restored in finally so an exception does not leave later changes ignored.
                    cCanAccessCONFIG_FOSC = true;
                }
            }
        }
    } // End CONFIG_FOSCObserver class

    //****************************************************************************
    // updateOscillator()
    //****************************************************************************

    // This method is called to update the internal state of the oscillator
    protected void updateOscillator(int select, long value)
    {
        switch (select)
        {
            case 1:
            {
                // Recorded for selector 1, though pin handling here does not depend on it.
                this.cCfgOscillatorSelect = (int)value;
                break;
            }
            default:
                break;
        }

        // update Pin ownership state based on the current configuration
        updatePinOwnership();
    }


    //****************************************************************************
    // updatePinOwnership()
    //****************************************************************************

    protected void updatePinOwnership()
    {
        // First, handle the CLKOUT pin
        // FOSC4 is always active
        if (!cPinCLKOUTAcquired)
        {
            // take ownership
            cPinCLKOUTAcquired = true;
            // Once acquired CLKOUT is never released here; only releaseAll() frees it.
            cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
            cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
        }

        // Now handle the CLKIN pin
        // we always need this for scheme C
        if (!cPinCLKINAcquired)
        {
            // CLKIN is taken as an input on the first update and kept until releaseAll().
            cPinCLKINAcquired = true;
            cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
            cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
        }
    }
}
