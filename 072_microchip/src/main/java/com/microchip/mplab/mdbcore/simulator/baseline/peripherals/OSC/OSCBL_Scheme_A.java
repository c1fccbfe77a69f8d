/*
 * Models a baseline oscillator block whose CONFIG_FOSC value decides which of the CLKIN and CLKOUT
 * pins the peripheral holds. configure builds on the data store and descriptor saved by init, so
 * init must run first. configure looks up the config, registers an observer on it and resolves
 * both pins. On each config change the observer reads the new value and hands it to
 * updateOscillator, which stores it and calls updatePinOwnership to acquire or release each pin.
 * releaseAll removes the observer and gives back any pin still held.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCHandlerInterface;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

/**
 *
 *
 * This class is a physical implementation of the implementation of OSC Scheme A.
 */
public class OSCBL_Scheme_A extends PeripheralDefault implements OSCHandlerInterface
{

    //****************************************************************************
    // Oscillator Scheme A FOSC select values
    //****************************************************************************
    public final static long OSCA_FOSC_LP = 0;
    /**
     * Selection codes compared against cCfgOscillatorSelect: LP and XT drive CLKOUT, INTRC frees
     * CLKIN, and EXTRC is the selection configure starts from.
     */
    public final static long OSCA_FOSC_XT = 1;
    public final static long OSCA_FOSC_INTRC = 2;
    public final static long OSCA_FOSC_EXTRC = 3;

    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities cOSCUtilities;

    // Configuration Attributes
    protected Config cCfgCONFIG_FOSC;
    protected CONFIG_FOSCObserver cCONFIG_FOSCObserver;
    /**
     * Re-entrancy guard, cleared while the observer handles an event, so a config change raised
     * during that handling is skipped rather than nested.
     */
    protected boolean cCanAccessCONFIG_FOSC;

    protected Pin cPinCLKIN_OSC1;
    protected String cPinCLKINName;
    /**
     * Records whether CLKIN is held here. updatePinOwnership uses it to acquire or release only
     * once, and releaseAll uses it to release only a pin that was acquired.
     */
    protected boolean cPinCLKINAcquired;

    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKOUTName;
    protected boolean cPinCLKOUTAcquired;

    /**
     * Current FOSC selection, narrowed to int. Any value other than the four OSCA_FOSC codes takes
     * the else branches of updatePinOwnership.
     */
    protected int cCfgOscillatorSelect;
    protected String cDetailSelect;

    //****************************************************************************
    // Constructor
    //****************************************************************************
    public OSCBL_Scheme_A(String name)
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

        // A null detail throws NullPointerException here, before the config observer and pins are
        // set up.
        cDetailSelect = detail.substring(0);

        // Setup Configuration Attributes CONFIG_FOSC
        cCONFIG_FOSCObserver = new CONFIG_FOSCObserver();
        // The guard must be true before the observer is registered, otherwise update would ignore
        // every event.
        cCanAccessCONFIG_FOSC = true;
        cCfgCONFIG_FOSC = getConfig("CONFIG_FOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIG_FOSCObserver);

        // Setup Pins
        cPinCLKIN_OSC1 = getPin("CLKIN");
        cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
        cPinCLKINAcquired = false;

        cPinCLKOUT_OSC2 = getPin("CLKOUT");
        cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
        // Both flags start false, so no pin is held until the first CONFIG_CHANGED event;
        // configure sets the selection to EXTRC but never calls updatePinOwnership itself.
        cPinCLKOUTAcquired = false;

        // Now, setup the initial state according to the chip's reset values
        cCfgOscillatorSelect = (int)OSCA_FOSC_EXTRC;

    }

    //****************************************************************************
    // releaseAll()
    //****************************************************************************
    public void releaseAll()
    {
        // These null checks let releaseAll run even if configure never looked up the config or
        // pins.
        if (cCfgCONFIG_FOSC != null)
        {
            cCfgCONFIG_FOSC.removeObserver(cCONFIG_FOSCObserver);
        }

        // Each pin is released only if its flag shows it was acquired here, so a pin never taken
        // is left untouched.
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
            // If handling an event made CONFIG_FOSC fire again, the nested call sees the guard
            // false and returns without doing anything.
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
                    // Restored in finally, so an exception from updateOscillator or a pin call
                    // cannot leave the observer disabled for good.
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
        // Only select 1 replaces the stored selection. Any other select keeps it but still
        // re-evaluates pin ownership. For example, a config value of 2 becomes INTRC.
        switch (select)
        {
            case 1:
            {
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
        if (cCfgOscillatorSelect == OSCA_FOSC_LP ||
                cCfgOscillatorSelect == OSCA_FOSC_XT)
        {
            // Make sure we own the pin
            if (!cPinCLKOUTAcquired)
            {
                // take ownership
                cPinCLKOUTAcquired = true;
                // The flag is set before the pin calls. Ownership is taken first, then the pin
                // direction is set to OUTPUT.
                cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
                cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
            }
        }
        else
        {
            // paranoia check in case this is not already undriven
            if (cPinCLKOUTAcquired)
            {
                // Example: going from XT (1) to EXTRC (3) releases CLKOUT here and keeps CLKIN
                // below; going to INTRC (2) releases both.
                cPinCLKOUTAcquired = false;
                cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
            }
        }

        // Now handle the CLKIN pin
        if (cCfgOscillatorSelect == OSCA_FOSC_INTRC)
        {
            // We need to release here as this may have been set earlier
            if (cPinCLKINAcquired)
            {
                // Only INTRC frees CLKIN. Every other value acquires it, including codes outside 0
                // to 3: a value of 5 releases CLKOUT and holds CLKIN.
                cPinCLKINAcquired = false;
                cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
            }
        }
        else
        {
            // paranoia check in case this is already acquired
            if (!cPinCLKINAcquired)
            {
                // Flag first, then ownership, then INPUT direction, mirroring the CLKOUT acquire
                // sequence.
                cPinCLKINAcquired = true;
                cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
                cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
            }
        }
    }
}
