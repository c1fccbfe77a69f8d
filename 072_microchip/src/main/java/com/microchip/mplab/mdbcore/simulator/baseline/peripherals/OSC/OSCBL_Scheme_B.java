/*
 * Models a baseline oscillator block whose eight-way CONFIG_FOSC value decides whether the
 * peripheral holds the CLKOUT and CLKIN pins. configure relies on the data store and descriptor
 * that init saved. configure registers an observer on the config and resolves both pins. Each
 * config change flows from the observer into updateOscillator, which stores the value and calls
 * updatePinOwnership. updatePinOwnership then acquires or releases each pin and records the result
 * in its acquired flag. releaseAll removes the observer and releases only the pins those flags
 * mark as held.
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
 * This class is a physical implementation of the implementation of OSC Scheme B.
 */
public class OSCBL_Scheme_B extends PeripheralDefault implements OSCHandlerInterface
{

    //****************************************************************************
    // Oscillator Scheme B FOSC select values
    //****************************************************************************
    public final static long OSCB_FOSC_LP = 0;
    /**
     * Codes compared against cCfgOscillatorSelect. The IO variants (ECIO, INTRCIO, EXTRCIO) free
     * CLKOUT, while the other five drive it. INTRC and INTRCIO free CLKIN.
     */
    public final static long OSCB_FOSC_XT = 1;
    public final static long OSCB_FOSC_HS = 2;
    public final static long OSCB_FOSC_ECIO = 3;
    public final static long OSCB_FOSC_INTRCIO = 4;
    public final static long OSCB_FOSC_INTRC = 5;
    public final static long OSCB_FOSC_EXTRCIO = 6;
    public final static long OSCB_FOSC_EXTRC = 7;

    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities cOSCUtilities;

    // Configuration Attributes
    protected Config cCfgCONFIG_FOSC;
    protected CONFIG_FOSCObserver cCONFIG_FOSCObserver;
    /**
     * Re-entrancy guard: false while the observer is handling an event, so a CONFIG_FOSC change
     * raised in the middle is ignored rather than nested.
     */
    protected boolean cCanAccessCONFIG_FOSC;

    protected Pin cPinCLKIN_OSC1;
    protected String cPinCLKINName;
    /**
     * True only while CLKIN is held by this peripheral. It keeps acquire and release calls paired,
     * and it tells releaseAll whether there is anything to give back.
     */
    protected boolean cPinCLKINAcquired;

    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKOUTName;
    /**
     * Same role as the CLKIN flag, for CLKOUT.
     */
    protected boolean cPinCLKOUTAcquired;

    /**
     * Current FOSC selection, narrowed from the config's long. Values outside 0 to 7 fall into the
     * else branches of updatePinOwnership.
     */
    protected int cCfgOscillatorSelect;
    protected String cDetailSelect;

    //****************************************************************************
    // Constructor
    //****************************************************************************
    public OSCBL_Scheme_B(String name)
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

        // A null detail throws NullPointerException here, after the utilities object is built but
        // before the observer and pins are set up.
        cDetailSelect = detail.substring(0);

        // Setup Configuration Attributes CONFIG_FOSC
        cCONFIG_FOSCObserver = new CONFIG_FOSCObserver();
        // Set before registering the observer; a false guard would make update drop every event.
        cCanAccessCONFIG_FOSC = true;
        cCfgCONFIG_FOSC = getConfig("CONFIG_FOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIG_FOSCObserver);

        // Setup Pins
        cPinCLKIN_OSC1 = getPin("CLKIN");
        cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
        cPinCLKINAcquired = false;

        cPinCLKOUT_OSC2 = getPin("CLKOUT");
        cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
        // No pin is held after configure. The starting EXTRC selection only takes effect on pins
        // once a CONFIG_CHANGED event reaches updatePinOwnership.
        cPinCLKOUTAcquired = false;

        // Now, setup the initial state according to the chip's reset values
        cCfgOscillatorSelect = (int)OSCB_FOSC_EXTRC;

    }

    //****************************************************************************
    // releaseAll()
    //****************************************************************************
    public void releaseAll()
    {
        // The null checks allow releaseAll to run when configure never ran and nothing was looked
        // up.
        if (cCfgCONFIG_FOSC != null)
        {
            cCfgCONFIG_FOSC.removeObserver(cCONFIG_FOSCObserver);
        }

        // A pin is released only if this peripheral acquired it, so a never-acquired pin is left
        // alone.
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
            // A nested event, for instance one triggered by the pin updates below, sees the guard
            // false and returns at once.
            if (cCanAccessCONFIG_FOSC)
            {
                try
                {
                    cCanAccessCONFIG_FOSC = false;

                    switch(event)
                    {
                        // Only CONFIG_CHANGED acts; every other event kind is ignored.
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
                    // Reset in finally so that an exception thrown while updating cannot leave the
                    // observer switched off.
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
        // Select 1 stores the new value. Other selects keep the old one but still re-run pin
        // ownership. For example, value 6 sets EXTRCIO.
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
        if (cCfgOscillatorSelect == OSCB_FOSC_LP ||
                cCfgOscillatorSelect == OSCB_FOSC_XT ||
                cCfgOscillatorSelect == OSCB_FOSC_HS ||
                cCfgOscillatorSelect == OSCB_FOSC_INTRC ||
                cCfgOscillatorSelect == OSCB_FOSC_EXTRC)
        {
            // Make sure we own the pin
            if (!cPinCLKOUTAcquired)
            {
                // take ownership
                cPinCLKOUTAcquired = true;
                // Flag, then ownership, then OUTPUT direction; the flag stops a second acquire on
                // later events with the same selection.
                cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
                cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
            }
        }
        else
        {
            // paranoia check in case this is not already undriven
            if (cPinCLKOUTAcquired)
            {
                // Example: going from HS (2) to ECIO (3) releases CLKOUT here, while CLKIN stays
                // held below because ECIO is not an internal mode.
                cPinCLKOUTAcquired = false;
                cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
            }
        }

        // Now handle the CLKIN pin
        if (cCfgOscillatorSelect == OSCB_FOSC_INTRC || cCfgOscillatorSelect == OSCB_FOSC_INTRCIO)
        {
            // We need to release here as this may have been set earlier
            if (cPinCLKINAcquired)
            {
                // Both internal-oscillator codes free CLKIN. For instance, INTRCIO (4) releases
                // both pins, while INTRC (5) keeps CLKOUT and releases CLKIN.
                cPinCLKINAcquired = false;
                cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
            }
        }
        else
        {
            // paranoia check in case this is already acquired
            if (!cPinCLKINAcquired)
            {
                // Every other value, including unknown codes such as 9, acquires CLKIN and sets it
                // to INPUT; 9 also releases CLKOUT above.
                cPinCLKINAcquired = true;
                cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
                cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
            }
        }
    }
}
