package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

public class OSC_Scheme_C extends PeripheralDefault implements OSCHandlerInterface {
/*
    Scheme C: This peripheral uses internal or external clock and an OSCCON register

    inputs:
            INTOSC
            EC
*/
    // oscillator types
    public static final long OSCC_FOSC_INTOSC = 0; // short oscillator name OSCC_INTOSC
    public static final long OSCC_FOSC_EC = 1;     // short oscillator name OSCC_EC

    public static final int OSCC_INTERNAL_LF = 0;
    public static final int OSCC_INTERNAL_HF = 1;

    // OSCCON status bits
    public static final long OSCC_STAT_HFIOFS = 0b00000001;
    // Set while the internal LF oscillator is selected
    public static final long OSCC_STAT_LFIOFR = 0b00000010;
    // Set while the internal HF oscillator is selected
    public static final long OSCC_STAT_HFIOFR = 0b00001000;

    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;

    protected OSCUtilities cOSCUtilities;

    // OSCCON
    protected SFR cSfrOSCCON;

    protected long cBitNumIRCF;
    protected long cBitMaskIRCF;

    // OSCCON status bits
    protected long cBitNumHFIOFR;
    protected long cBitMaskHFIOFR;

    // OSCCON status bits
    protected long cBitNumLFIOFR;
    protected long cBitMaskLFIOFR;

    // OSCCON status bits
    protected long cBitNumHFIOFS;
    protected long cBitMaskHFIOFS;

    protected OSCCONObserver cOSCCONObserver;
    protected boolean cCanAccessOSCCON;

    // If part contains CLKRCON register then the REFCLK configuration will be stored here
    protected SFR cSfrCLKRCON;

    protected long cBitNumCLKROE;
    protected long cBitMaskCLKROE;

    protected CLKRCONObserver cCLKRCONObserver;
    protected boolean cCanAccessCLKRCON;

    // config word
    protected Config cCfgCONFIG_FOSC;
    protected CONFIGFOSCObserver cCONFIGFOSCObserver;
    protected boolean cCanAccessCONFIGFOSC;

    protected Pin cPinCLKIN_OSC1;
    protected String cPinCLKINName;
    protected boolean cPinCLKINAcquired;

    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKOUTName;
    protected boolean cPinCLKOUTAcquired;

    // These are properties of the oscillator
    protected int cInternalFrequency;
    protected boolean cRefClkEnabled;
    protected int cOscillatorSelect;

    // string selecting the detail configuration for this module
    protected String cDetailSelect;

    protected class OSCCONObserver implements SFR.SFRObserver {
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessOSCCON) {
                try {
                    cCanAccessOSCCON = false;
                    switch (event) {
                    case SFR_CHANGED:
                        // 0 = OSCCON (IRCF) changed
                        updateOscillator(0, cSfrOSCCON.read());
                        break;
                    default:
                        break;
                    }
                } finally {
                    cCanAccessOSCCON = true;
                }
            }
        }
    }

    // If part contains CLKRCON register then the REFCLK configuration will be stored here
    protected class CLKRCONObserver implements SFR.SFRObserver {
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessCLKRCON) {
                try {
                    cCanAccessCLKRCON = false;
                    switch (event) {
                    case SFR_CHANGED:
                        // 5 = CLKRCON (CLKROE) changed
                        updateOscillator(5, cSfrCLKRCON.read());
                        break;
                    default:
                        break;
                    }
                } finally {
                    cCanAccessCLKRCON = true;
                }
            }
        }
    }

    protected class CONFIGFOSCObserver implements Config.ConfigObserver {
        public void update(Config.ConfigObserver.ConfigEvent event) {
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
                    cCanAccessCONFIGFOSC = true;
                }
            }
        }
    }

    public OSC_Scheme_C(String name) {
        super(name);
    }

    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);
        cDataStore = dStore;
        cPeriphDesc = pDesc;
    }

    public void configure(String detail) {
        ArrayList<String> fieldNames = new ArrayList<String>();

        cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);

        cDetailSelect = detail.substring(0);

        //----------------------------- OSCCON, select internal oscillator frequency ---------------------------------------------
        cOSCCONObserver = new OSCCONObserver();
        cCanAccessOSCCON = true; // Allows the Observer to get called
        cSfrOSCCON = this.getSFR("OSCCON");
        cSfrOSCCON.addObserver(cOSCCONObserver);

        // Get information for IRCF value.
        fieldNames.add("IRCF");
        fieldNames.add("IRCF0");
        cBitNumIRCF = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        // The IRCF field may be named either IRCF or IRCF0 depending on the part, so both names
        // are tried; the final arguments request a 3-bit mask.
        cBitMaskIRCF = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 3);

        // Get Information on HFIOFR SFR status bit
        fieldNames.clear();
        fieldNames.add("HFIOFR");
        cBitNumHFIOFR = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        cBitMaskHFIOFR = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 1);

        // Get Information on LFIOFR SFR status bit
        fieldNames.clear();
        fieldNames.add("LFIOFR");
        cBitNumLFIOFR = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        cBitMaskLFIOFR = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 1);

        // Get Information on HFIOFS SFR status bit
        fieldNames.clear();
        fieldNames.add("HFIOFS");
        cBitNumHFIOFS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        cBitMaskHFIOFS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 1);

        //----------------------------- CLKRCON, select what the CLKOUT pin should output ---------------------------------------------
        try {
            // CLKRCON exists only on some parts; if it is absent or lookup fails, the field stays
            // null and the CLKOUT pin is only taken when a CLKRCON change reports CLKROE set, so
            // it stays released.
            cSfrCLKRCON = this.getSFR("CLKRCON");
            if (cSfrCLKRCON != null) {
                cCLKRCONObserver = new CLKRCONObserver();
                cCanAccessCLKRCON = true;                 // Allows the Observer to get called
                cSfrCLKRCON.addObserver(cCLKRCONObserver);

                // Get information for CLKROE value.
                fieldNames.clear();
                fieldNames.add("CLKROE");
                cBitNumCLKROE = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("CLKRCON", fieldNames);
                cBitMaskCLKROE = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("CLKRCON", fieldNames, true, 0b1);
            }
        } catch (Exception ex) {
            // The null marks that no CLKRCON observer is registered, which releaseAll relies on.
            cSfrCLKRCON = null;
        }

        //----------------------------- CONFIG FOSC, select the currently configured oscillator ---------------------------------------------
        cCONFIGFOSCObserver = new CONFIGFOSCObserver();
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
        cInternalFrequency = OSCC_INTERNAL_HF;
        cOscillatorSelect = (int) OSCC_FOSC_EC;
        cRefClkEnabled = false;
    }

    // Detaches the observers and releases any acquired pins
    public void releaseAll() {
        if (cSfrOSCCON != null) {
            cSfrOSCCON.removeObserver(cOSCCONObserver);
        }

        if (cSfrCLKRCON != null) {
            cSfrCLKRCON.removeObserver(cCLKRCONObserver);
        }

        if (cCfgCONFIG_FOSC != null) {
            cCfgCONFIG_FOSC.removeObserver(cCONFIGFOSCObserver);
        }

        if (cPinCLKOUTAcquired && (cPinCLKOUT_OSC2 != null)) {
           cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        }
        if (cPinCLKINAcquired && (cPinCLKIN_OSC1 != null)) {
           cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
        }
    }

    // select: 0 = OSCCON changed, 1 = CONFIG FOSC changed, 5 = CLKRCON changed
    protected void updateOscillator(int select, long value) {
        long field;
        if (select == 0) {
            // Get IRCF Field and select the internal clock
            field = (value >> (int) cBitNumIRCF) & cBitMaskIRCF;

            // Only an IRCF value of zero selects the LF oscillator; any non-zero value counts as
            // HF. For example, with IRCF at bits 3..6 and OSCCON 0x38, the field is 7, giving HF.
            cInternalFrequency = (field == 0) ? OSCC_INTERNAL_LF : OSCC_INTERNAL_HF;

        } else if (select == 1) {
            cOscillatorSelect = (int) value;
        } else if (select == 5) {
            // Get CLKROE Field and select the CLKOUT output
            field = (value >> (int) cBitNumCLKROE) & cBitMaskCLKROE;
            cRefClkEnabled = (field != 0);
        }

        // Pins are updated before the status bits, and both run on every kind of change, so the
        // OSCCON status always matches the current mode and frequency.
        updatePinOwnership();
        updateStatusBits();
    }


    protected void updateStatusBits() {

        // keep the non-status bits of OSCCON
        long status = cSfrOSCCON.read() & 0xf4;

        // With EC selected, all three status bits are left cleared regardless of the IRCF setting.
        if (cOscillatorSelect == this.OSCC_FOSC_INTOSC) {
            switch (cInternalFrequency) {
            case OSCC_INTERNAL_LF:
                status |= OSCC_STAT_LFIOFR;
                break;
            case OSCC_INTERNAL_HF:
                status |= (OSCC_STAT_HFIOFR | OSCC_STAT_HFIOFS);
                break;
            }
        }

        // Writing OSCCON here triggers the OSCCON observer, but its access flag is false while an
        // OSCCON change is being handled; a change from the config word or CLKRCON still re-enters
        // it once.
        cSfrOSCCON.write(status);
    }

    protected void updatePinOwnership() {

        // Handle CLKOUT pin
        if (cRefClkEnabled) {
            if (!cPinCLKOUTAcquired) {
                cPinCLKOUTAcquired = true;
                cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
                cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
            }
        } else {
            if (cPinCLKOUTAcquired) {
                cPinCLKOUTAcquired = false;
                cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
            }
        }

        // Handle CLKIN pin
        if (cOscillatorSelect == this.OSCC_FOSC_INTOSC) {
            // Release the pins (GPIO)
            if (cPinCLKINAcquired) {
                cPinCLKINAcquired = false;
                cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
            }
        } else {
            // Acquire the pins (Inputs)
            if (!cPinCLKINAcquired) {
                cPinCLKINAcquired = true;
                cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
                cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
            }
        }
    }
}
