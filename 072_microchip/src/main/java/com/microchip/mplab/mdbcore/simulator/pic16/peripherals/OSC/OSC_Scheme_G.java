package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

/**
 * Oscillator model with a FOSC choice of internal or EC, an IRCF-based LF/HF selection, and an
 * active-low CLKOUTEN. It drives the OSCCON LTS/HTS bits and owns the CLKIN and CLKOUT pins as
 * needed.
 */
public class OSC_Scheme_G extends PeripheralDefault implements OSCHandlerInterface {
    
    
//  -------------------------------- Class Defs --------------------------------

    // values for FOSC config settings:
    public static final long OSCG_FOSC_INTOSC   = 0;
    public static final long OSCG_FOSC_EC       = 1;

    // values for Internal frequency:
    public static final int  OSCG_INTERNAL_LF   = 0;
    public static final int  OSCG_INTERNAL_HF   = 1;

    // OSCCON status bits: values and named bits
    public static final long OSCG_STAT_LTS  = (1 << 1);  // bitpos=1
    public static final long OSCG_STAT_HTS  = (1 << 2);  // bitpos=2

    
//  -------------------------------- Class variables --------------------------------

    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities cOSCUtilities;
    
    protected SFR           cSfrOSCCON;

    //  OSCCON SFR bit fields:   IRCF:      data + masks
    protected long                  cBitNumIRCF;
    protected long                  cBitMaskIRCF;

    //  OSCCON SFR bit fields:    HTS and LTS
    protected long          cBitNumHTS;                 protected long          cBitMaskHTS;
    protected long          cBitNumLTS;                 protected long          cBitMaskLTS;

    protected OSCCONObserver     cOSCCONObserver;
    protected boolean            cCanAccessOSCCON;

    protected Config        cCfgCONFIG_FOSC;
    protected Config        cCfgCONFIG_CLKOUTEN;

    // CONFIG bit fields:
    protected long          cBitNumCLKOUTEN;            protected long          cBitMaskCLKOUTEN;
    protected long          cBitNumFOSC;                protected long          cBitMaskFOSC;

    protected CONFIGFOSCObserver     cCONFIGFOSCObserver;
    protected boolean cCanAccessCONFIGFOSC;

    protected CONFIGCLKOUTENObserver         cCONFIGCLKOUTENObserver;
    protected boolean cCanAccessCONFIGCLKOUTEN;

    protected Pin cPinCLKIN_OSC1;    protected String  cPinCLKINName;     protected boolean cPinCLKINAcquired;
    protected Pin cPinCLKOUT_OSC2;   protected String  cPinCLKOUTName;    protected boolean cPinCLKOUTAcquired;
    
    protected int                cInternalFrequency;
    protected boolean            cClkOutEnabled;

    protected int                cOscillatorSelect;
    protected String             cDetailSelect;

    //  -------------------------------- Construction/Inialization --------------------------------

    public OSC_Scheme_G(String aModuleName) {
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
        
        //  OSCCON SFR setup:
        cOSCCONObserver = new OSCCONObserver();
        cCanAccessOSCCON = true;
        cSfrOSCCON = getSFR("OSCCON");
        cSfrOSCCON.addObserver(cOSCCONObserver);

        // Set up bit fields with respect to SFR OSCCON:
        ArrayList<String> nameArr = new ArrayList<String>();
         // Define bit fields:
        nameArr.add("IRCF");         nameArr.add("IRCF0"); // There is some inconsistent naming here
        cBitNumIRCF = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", nameArr);
        // IRCF is registered under either name, IRCF or IRCF0, and is read as a 2-bit field.
        cBitMaskIRCF = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", nameArr, true, 2);
        nameArr.clear();

        nameArr.add("HTS"); // <bitpos=2>
        cBitNumHTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", nameArr);
        cBitMaskHTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", nameArr, true, 1);
        nameArr.clear();

        nameArr.add("LTS"); // <bitpos=1>
        cBitNumLTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", nameArr);
        cBitMaskLTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", nameArr, true, 1);
        // No need to clear() here after last call.

        //  CONFIGFOSC setup:
        cCONFIGFOSCObserver = new CONFIGFOSCObserver();
        cCanAccessCONFIGFOSC = true;
        cCfgCONFIG_FOSC = getConfig("CONFIGFOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIGFOSCObserver);
        
        //  CONFIGCLKOUTEN setup:
        cCONFIGCLKOUTENObserver = new CONFIGCLKOUTENObserver();
        cCanAccessCONFIGCLKOUTEN = true;
        cCfgCONFIG_CLKOUTEN = getConfig("CONFIGCLKOUTEN");
        cCfgCONFIG_CLKOUTEN.addObserver(cCONFIGCLKOUTENObserver);
        
        // Note: no bitfields set up for CONFIGxxx registers in this module at present.

        cPinCLKIN_OSC1   = getPin("CLKIN");     cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");   cPinCLKINAcquired = false;
        cPinCLKOUT_OSC2  = getPin("CLKOUT");    cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");  cPinCLKOUTAcquired = false;

        // These are the defaults until a config or OSCCON change arrives: HF, EC selected, and
        // CLKOUT off. No pins are claimed at this point.
        cInternalFrequency = OSCG_INTERNAL_HF;
        cOscillatorSelect = (int) OSCG_FOSC_EC;
        cClkOutEnabled = false;
        
    }

    /**
     * This detaches every observer and returns only the pins this module still holds. The null
     * checks cover the case where configure never ran.
     */
    public void releaseAll() {
        // Clean up, remove event subscribers:
        if (cSfrOSCCON != null) {
            cSfrOSCCON.removeObserver(cOSCCONObserver);
        }
        if (cCfgCONFIG_FOSC != null) {
            cCfgCONFIG_FOSC.removeObserver(cCONFIGFOSCObserver);
        }
        if (cCfgCONFIG_CLKOUTEN != null) {
            cCfgCONFIG_CLKOUTEN.removeObserver(cCONFIGCLKOUTENObserver);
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
            // The guard prevents recursive handling if updating raises another config change
            // event. The finally block always restores it.
            if (cCanAccessCONFIGFOSC) {
                try {
                    cCanAccessCONFIGFOSC = false;
                    switch (event) {
                        case CONFIG_CHANGED:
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

    protected class CONFIGCLKOUTENObserver implements Config.ConfigObserver {
        public void update(Config.ConfigObserver.ConfigEvent event) {
            // The same re-entry guard as for FOSC, here applied to the CLKOUTEN config.
            if (cCanAccessCONFIGCLKOUTEN) {
                try {
                    cCanAccessCONFIGCLKOUTEN = false;
                    switch (event) {
                        case CONFIG_CHANGED:
                            long aValue_CLKOUTEN = cCfgCONFIG_CLKOUTEN.get();
                            updateOscillator(2, aValue_CLKOUTEN); // 2: CLKOUTEN config
                            break;
                    }
                } finally {
                    cCanAccessCONFIGCLKOUTEN = true;
                }
            }
        }
    }

    protected class OSCCONObserver implements SFR.SFRObserver {
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            // The flag blocks re-entry while this handler writes OSCCON itself through
            // updateStatusBits. The finally block always resets it, even if the update throws.
            if (cCanAccessOSCCON) {
                try {
                    cCanAccessOSCCON = false;
                    switch (event) {
                        case SFR_CHANGED:
                            updateOscillator(0, cSfrOSCCON.read()); // 0: OSCCON SFR
                            break;
                    }
                } finally {
                    cCanAccessOSCCON = true;
                }
            }
        }
    }

    //  -------------------------------- Subroutines --------------------------------

    protected void updateOscillator(int aWhich, long aValue) {
        switch(aWhich) {
            case 1: // FOSC config
                cOscillatorSelect = (int) aValue;
                break;
            case 0: // OSCCON SFR
                // Work out frequency select:
                long field = (aValue >> (int)cBitNumIRCF) & cBitMaskIRCF;
                cInternalFrequency = ((field == 0) ? OSCG_INTERNAL_LF : OSCG_INTERNAL_HF);
                break;
            case 2: // CLKOUTEN config (active low)
                // CLKOUTEN is active low. A value of 0 enables the clock output, and every nonzero
                // value disables it.
                cClkOutEnabled = (aValue == 0 ? true : false);
                break;
            default:
                break;
        }
        // Pin ownership is updated first and the status bits second. Both run after every source
        // changes, so each handler leaves the pins and OSCCON consistent with all three inputs.
        updatePinOwnership();
        updateStatusBits();
    }

    protected void updateStatusBits(){
        // Keeps only bits 7, 6, 5 and 4 of OSCCON and clears bits 0 to 3 before the status
        // bits are recomputed, so both LTS and HTS start cleared. For example, a read of 0xFF
        // gives 0xF0.
        long aStatReg = (cSfrOSCCON.read() & 0xF0);
        // Status bits are set only for the internal oscillator. With EC selected, LTS and HTS
        // stay cleared.
        if (cOscillatorSelect == OSCG_FOSC_INTOSC) {
            switch (cInternalFrequency) {
                case OSCG_INTERNAL_LF: 
                    aStatReg |= OSCG_STAT_LTS;
                    break;
                case OSCG_INTERNAL_HF:
                    aStatReg |= OSCG_STAT_HTS;
                    break;
            }
        }
        // This write raises SFR_CHANGED on OSCCON. The cCanAccessOSCCON guard stops it from
        // re-entering when the write happens inside the OSCCON handler. When it comes from a
        // config handler, the OSCCON handler runs once more and recomputes the same state.
        cSfrOSCCON.write(aStatReg);
    }

    protected void updatePinOwnership() {
        // Modify ownership of pins:
        if (cClkOutEnabled == true) { // CLKOUT enabled, acquire pin:
            // The acquired flags make acquire and release happen once per transition. Repeat
            // updates with an unchanged setting do not call the pin again.
            if (!cPinCLKOUTAcquired) {
                cPinCLKOUTAcquired = true;
                cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
                cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);  // set CLKOUT pin as an output
            }
        } else { // CLKOUT not enabled, release pin ownership:
            if (cPinCLKOUTAcquired) {
                cPinCLKOUTAcquired = false;
                cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
            }
        }
        // Any FOSC value other than INTOSC (0) is treated as needing the external clock input, so
        // CLKIN is claimed.
        if ((cOscillatorSelect == OSCG_FOSC_INTOSC)) {
            if (cPinCLKINAcquired) {
                // CLKIN not enabled, give up pin ownership:
                cPinCLKINAcquired = false;
                cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
            }
        } else { //  CLKIN is enabled, acquire pin:
            if (!cPinCLKINAcquired) {
                cPinCLKINAcquired = true;
                cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
                cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);  // set CLKIN pin as an input
            }
        }
    }
    
}
