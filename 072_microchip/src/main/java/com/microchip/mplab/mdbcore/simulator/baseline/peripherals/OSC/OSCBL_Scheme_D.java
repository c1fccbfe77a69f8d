/*
 * Models a clock output gated by a single OSCCAL field instead of a config word: CLKOUT is held
 * only while the FOSC4 field is non-zero. configure uses the data store and descriptor stored by
 * init. It registers an observer on the OSCCAL register, looks up FOSC4's bit position and mask
 * through OSCUtilities, and resolves the CLKOUT pin. Each SFR_CHANGED event makes the observer
 * read OSCCAL into updateOscillator, which extracts FOSC4 into cSfrFOSC4OutputEnable and then
 * calls updatePinOwnership. releaseAll removes the observer and releases CLKOUT if it is held. No
 * CLKIN pin is touched here.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCHandlerInterface;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

import java.util.ArrayList;

/**
 *
 * This class is a physical implementation of the implementation of OSC Scheme D.
 *
 * In this scheme the CLKOUT pin is owned and driven as an output only while
 * the FOSC4 bit of OSCCAL is set.
 *
 */

public class OSCBL_Scheme_D extends PeripheralDefault implements OSCHandlerInterface
{
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities cOSCUtilities;

    protected SFR cSfrOSCCAL;
    /**
     * Bit position of FOSC4 within OSCCAL; the register value is shifted right by this before
     * masking.
     */
    protected long cBitNumFOSC4;
    /**
     * Mask applied after the shift. Any non-zero result counts as enabled.
     */
    protected long cBitMaskFOSC4;
    protected OSCCALObserver cOSCCALObserver;
    /**
     * Re-entrancy guard, false while an OSCCAL event is being handled.
     */
    protected boolean cCanAccessOSCCAL;
    /**
     * While true, the observer ignores OSCCAL events altogether.
     */
    protected boolean cInternalOSCCALWrite;

    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKOUTName;
    protected boolean cPinCLKOUTAcquired;

    /**
     * Derived FOSC4 state that updatePinOwnership reads to decide CLKOUT ownership.
     */
    protected boolean cSfrFOSC4OutputEnable;
    protected String cDetailSelect;

    //****************************************************************************
    // Constructor
    //****************************************************************************
    public OSCBL_Scheme_D(String name)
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

        cDetailSelect = detail.substring(0);

        // Let's start with OSCCAL
        cOSCCALObserver = new OSCCALObserver();
        // Both flags are set before the observer is registered; otherwise update would skip events
        // from the start.
        cCanAccessOSCCAL = true;
        cInternalOSCCALWrite = false;
        cSfrOSCCAL = getSFR("OSCCAL");
        cSfrOSCCAL.addObserver(cOSCCALObserver);
        ArrayList<String> fieldNames = new ArrayList<String>();
        fieldNames.add("FOSC4");
        // Field lookups go through the utilities object created above, so it must exist before
        // these calls.
        cBitNumFOSC4 = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCAL", fieldNames);
        cBitMaskFOSC4 = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCAL", fieldNames, true, 1L);

        // Setup Pins
        cPinCLKOUT_OSC2 = getPin("CLKOUT");
        cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
        // CLKOUT starts unheld and cSfrFOSC4OutputEnable starts false. Nothing is acquired until
        // an OSCCAL change sets FOSC4.
        cPinCLKOUTAcquired = false;


        // Now, setup the initial state according to the chip's reset values
        cSfrFOSC4OutputEnable = false;

    }

    //****************************************************************************
    // releaseAll()
    //****************************************************************************
    public void releaseAll()
    {
        // OSCCAL
        if (cSfrOSCCAL != null)
        {
            // A null check lets releaseAll run even if configure never looked up the register.
            cSfrOSCCAL.removeObserver(cOSCCALObserver);
        }

        // Pins
        if (cPinCLKOUTAcquired && (cPinCLKOUT_OSC2 != null))
        {
            // Release happens only when the flag shows this peripheral took the pin.
            cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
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
    // OSCCALObserver Class
    //****************************************************************************

    protected class OSCCALObserver implements SFR.SFRObserver
    {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
        {
            // An event is handled only when no other one is in progress and the internal-write
            // flag is clear. A nested change raised by the pin updates returns at once.
            if (cCanAccessOSCCAL && !cInternalOSCCALWrite)
            {
                try
                {
                    cCanAccessOSCCAL = false;

                    switch (event)
                    {
                        case SFR_CHANGED:
                        {
                            // Update the oscillator
                            updateOscillator(0, cSfrOSCCAL.read());
                            // Passes the whole register value; updateOscillator isolates FOSC4
                            // itself.
                            break;
                        }
                        default:
                            break;
                    }
                }
                finally
                {
                    // Reset in finally so an exception during the update cannot leave the observer
                    // dead.
                    cCanAccessOSCCAL = true;
                }
            }
        }
    } // End OSCCALObserver class

    //****************************************************************************
    // updateOscillator()
    //****************************************************************************

    // This method is called to update the internal state of the oscillator
    protected void updateOscillator(int select, long value)
    {
        long tempValue;

        switch (select)
        {
            // Select 0 recomputes the enable from the register value. Other selects keep it but
            // still re-evaluate the pin.
            case 0:
            {
                // Example: with a bit number of 2 and a mask of 1, an OSCCAL read of 0x05 gives
                // (0x05 >> 2) & 1 = 1, so output is enabled. A read of 0x03 gives 0, which
                // disables it.
                tempValue = (value >> (int)cBitNumFOSC4) & cBitMaskFOSC4;
                cSfrFOSC4OutputEnable = tempValue != 0;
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
        if (cSfrFOSC4OutputEnable)
        {
            // Make sure we own the pin
            if (!cPinCLKOUTAcquired)
            {
                // take ownership
                cPinCLKOUTAcquired = true;
                // Flag, then ownership, then OUTPUT direction. The flag prevents a second acquire
                // when FOSC4 stays set across events.
                cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
                cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
            }
        }
        else
        {
            // paranoia check in case this is not already undriven
            if (cPinCLKOUTAcquired)
            {
                // Clearing FOSC4 releases CLKOUT, but only if it was held, so repeated zero writes
                // do nothing.
                cPinCLKOUTAcquired = false;
                cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
            }
        }
    }
}
