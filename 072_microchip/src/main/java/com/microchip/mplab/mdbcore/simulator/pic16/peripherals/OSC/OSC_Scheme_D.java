package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

/**
 * An implementation of the System Clock tree on PIC16 devices.
 * For PIC's with Oscillator Scheme D, 16Fxxx.
 */
public class OSC_Scheme_D extends PeripheralDefault implements OSCHandlerInterface {

    // Oscillator types from configuration word settings.
    public static final long OSCD_FOSC_LP = 0x00000000;
    public static final long OSCD_FOSC_XT = 0x00000001;
    public static final long OSCD_FOSC_HS = 0x00000002;
    public static final long OSCD_FOSC_ECIO = 0x00000003;
    public static final long OSCD_FOSC_INTOSCIO = 0x00000004;
    public static final long OSCD_FOSC_INTOSC = 0x00000005;
    public static final long OSCD_FOSC_RCIO = 0x00000006;
    public static final long OSCD_FOSC_RC = 0x00000007;

    // Internal macros for system clock select in oscillator control register.
    public static final int OSCD_SCS_FOSC = 0x0;
    public static final int OSCD_SCS_INTERNAL = 0x1;
    // Internal macros for internal oscillator frequency.
    public static final int OSCD_INTERNAL_LF = 0x0;
    public static final int OSCD_INTERNAL_HF = 0x1;

    // Defined bit masks for status register.
    public static final long OSCD_STAT_OSTS = 0x8;        // FOSC running (if 1).
    public static final long OSCD_STAT_HTS = 0x4;         // High frequency internal running (if 1).
    public static final long OSCD_STAT_LTS = 0x2;         // Low frequency internal running (if 1).

    // Bit numbers of interest.
    //
    // Applicable SFR's and contained bits:
    //
    // OSCCON
    //    SCS and SCS<1:0> - System Clock Select Bits, Bit 0 of the selected oscillator.
    //    OSTS - Oscillator Start-up Time-out Status Bit,
    //    HTS - High Frequency Oscillator Status Bit,
    //    LTS - Low Frequency Oscillator Status Bit,
    //    IRCF and IRCF<2:0> - Internal Oscillator Frequency Select bits,
    //    IOSCF - Internal oscillator frequency select bit,
    protected long cBitNumIRCF;
    protected long cBitMaskIRCF;

    protected long cBitNumOSTS;
    protected long cBitMaskOSTS;

    protected long cBitNumHTS;
    protected long cBitMaskHTS;

    protected long cBitNumLTS;
    protected long cBitMaskLTS;

    protected long cBitNumSCS;
    protected long cBitMaskSCS;

    // Configured oscillator select from configuration word.
    protected Config cCfgCONFIG_FOSC;
    protected CONFIGFOSCObserver cCONFIGFOSCObserver;
    protected boolean cCanAccessCONFIGFOSC;

    // Internal/External oscillator switching bit from configuration word.
    protected Config cCfgCONFIG_IESO;
    protected CONFIGIESOObserver cCONFIGIESOObserver;
    protected boolean cCanAccessCONFIGIESO;

    // Fail Safe clock monitor enable bit from configuration word.
    protected Config cCfgCONFIG_FCMEN;
    protected CONFIGFCMENObserver cCONFIGFCMENObserver;
    protected boolean cCanAccessCONFIGFCMEN;

    // Osc IO pins
    protected Pin cPinCLKIN_OSC1;
    protected String cPinCLKINName;
    protected boolean cPinCLKINAcquired;

    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKOUTName;
    protected boolean cPinCLKOUTAcquired;

    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities cOSCUtilities;
    protected String cDetailSelect;
    // SFR associated with sub-modules in this peripheral.
    protected SFR cSfrOSCCON;
    protected OSCCONObserver cOSCCONObserver;
    protected boolean cCanAccessOSCCON;


    /* variables to hold the state of the various registers & fuses */
    protected int cInternalFrequency;      // internal oscillator frequency selection.
    protected int cSystemClockSelect;      // system clock select bits = SCS.
    protected int cOscillatorSelect;        // oscillator type select =  FOSC<2:0>.
    protected boolean cTwoSpeedStartUp;     // two speed start up = IESO bit in Configuration word.
    protected boolean cFailSafeEnabled;     // fail safe enabled = FCMEN bit in Configuration word.

    /**
     * Create a new OSC_Scheme_D.
     */
    public OSC_Scheme_D(String aMdbApiPath) {
        super(aMdbApiPath);
    }

    /**
     * Initialize the OSC_Scheme_D module, setting the data store and peripheral description
     * fields.
     *
     * @param aDataStore the simulator data store associated with the system clock tree
     * @param aPeriphDesc the associated peripheral description
     */
    @Override
    public void init(SimulatorDataStore aDataStore, SimulatorDataStore.PeriphDesc aPeriphDesc) {
        // Initialize the base class with the data and peripheral description objects.
        super.init(aDataStore, aPeriphDesc);
        cDataStore = aDataStore;
        cPeriphDesc = aPeriphDesc;
    }

    /**
     * Initialize any module specific configuration.
     *
     * @param detailSelect the detail selection for this peripheral
     */
    @Override
    public void configure(String detailSelect) {
        cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);

        // Select this subtree.
        cDetailSelect = detailSelect.substring(0);

        // Register to obtain all Change Events for the OSCCON SFR.
        cOSCCONObserver = new OSCCONObserver();
        cCanAccessOSCCON = true;
        cSfrOSCCON = getSFR("OSCCON");
        // The observer is registered before the bit positions below are filled in. A change event
        // fired during setup would use bit numbers of 0.
        cSfrOSCCON.addObserver(cOSCCONObserver);

        ArrayList<String> bitNameChoices = new ArrayList<String>();
        bitNameChoices.add("SCS");
        bitNameChoices.add("SCS0");
        cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", bitNameChoices);
        cBitMaskSCS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", bitNameChoices,
            true, 0x1);
        // The list is cleared and reused, so each lookup sees only its own candidate names.
        bitNameChoices.clear();

        bitNameChoices.add("OSTS");
        cBitNumOSTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", bitNameChoices);
        cBitMaskOSTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", bitNameChoices,
            true, 0x01 );
        bitNameChoices.clear();

        bitNameChoices.add("HTS");
        cBitNumHTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", bitNameChoices);
        cBitMaskHTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", bitNameChoices,
            true, 0x01);
        bitNameChoices.clear();

        bitNameChoices.add("LTS");
        cBitNumLTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", bitNameChoices);
        cBitMaskLTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", bitNameChoices,
            true, 0x01);
        bitNameChoices.clear();

        bitNameChoices.add("IRCF");
        bitNameChoices.add("IRCF0");
        bitNameChoices.add("IOSCF");
        cBitNumIRCF = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", bitNameChoices);
        cBitMaskIRCF = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", bitNameChoices,
            true, 0x3);
        bitNameChoices.clear();

        // Register to obtain Change Events for CONFIGFOSC configuration.
        cCONFIGFOSCObserver = new CONFIGFOSCObserver();
        cCanAccessCONFIGFOSC = true;
        cCfgCONFIG_FOSC = getConfig("CONFIGFOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIGFOSCObserver);

        // Register to obtain Change Events for CONFIGIESO configuration.
        cCONFIGIESOObserver = new CONFIGIESOObserver();
        cCanAccessCONFIGIESO = true;
        cCfgCONFIG_IESO = getConfig("CONFIGIESO");
        cCfgCONFIG_IESO.addObserver(cCONFIGIESOObserver);

        // Register to obtain Change Events for CONFIGFCMEN configuration.
        cCONFIGFCMENObserver = new CONFIGFCMENObserver();
        cCanAccessCONFIGFCMEN = true;
        cCfgCONFIG_FCMEN = getConfig("CONFIGFCMEN");
        cCfgCONFIG_FCMEN.addObserver(cCONFIGFCMENObserver);


        /*
         * Look up the oscillator input and output pins.
         */
        // Osc IO pins.
        // Note: Ownership is taken later, in updatePinOwnership().
        cPinCLKIN_OSC1 = getPin("CLKIN");
        // Ownership is only recorded here, not taken; the Acquired flags start false so that
        // releaseAll releases nothing before updatePinOwnership has run.
        cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
        cPinCLKINAcquired = false;

        cPinCLKOUT_OSC2 = getPin("CLKOUT");
        cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
        cPinCLKOUTAcquired = false;


        /*
         * Initialize private class members.
         */
        cInternalFrequency = OSCD_INTERNAL_HF;        // internal oscillator frequency selection.
        cSystemClockSelect = OSCD_SCS_FOSC;     // system clock select bits = SCS.
        // These defaults apply until the first change event arrives. Nothing here reads the
        // current fuse or register values, so the state stays at RC, HF, two-speed and fail-safe
        // until an observer fires.
        cOscillatorSelect = (int)OSCD_FOSC_RC;            // oscillator type select =  FOSC<2:0>.
        cTwoSpeedStartUp = true;        // two speed start up = IESO bit in Configuration word.
        cFailSafeEnabled = true;        // fail safe enabled (FCMEN).
    }

    /**
     * Remove the observers and release any acquired pins.
     */
    public void releaseAll() {
        // Null checks allow releaseAll to run when configure never ran or failed part way.
        if (cSfrOSCCON != null) {
            cSfrOSCCON.removeObserver(cOSCCONObserver);
        }
        if (cCfgCONFIG_FOSC != null) {
            cCfgCONFIG_FOSC.removeObserver(cCONFIGFOSCObserver);
        }
        if (cCfgCONFIG_IESO != null) {
            cCfgCONFIG_IESO.removeObserver(cCONFIGIESOObserver);
        }
        if (cCfgCONFIG_FCMEN != null) {
            cCfgCONFIG_FCMEN.removeObserver(cCONFIGFCMENObserver);
        }

        // Release the pin resources.
        if (cPinCLKOUTAcquired && (cPinCLKOUT_OSC2 != null)) {
            cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        }
        if (cPinCLKINAcquired && (cPinCLKIN_OSC1 != null)) {
            cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
        }
    }

    /* ============================================================================= */
    /* Observer */
    /* ============================================================================= */
    /**
     * Observer to detect fuse CONFIGFOSC value changes.
     */
    protected class CONFIGFOSCObserver implements Config.ConfigObserver {

        @Override
        public void update(Config.ConfigObserver.ConfigEvent aConfigEvent) {
            // We do not want endless update loops. Have we re entered?
            if (cCanAccessCONFIGFOSC) {
                try {
                    // Not allowed to reenter.
                    cCanAccessCONFIGFOSC = false;
                    switch (aConfigEvent) {
                        case CONFIG_CHANGED:
                            updateOscillator(1, cCfgCONFIG_FOSC.get());
                            break;
                    }
                } finally {
                    // Allowed to reenter.
                    cCanAccessCONFIGFOSC = true;
                }
            }
        }
    }

    /**
     * Observer to detect fuse CONFIGIESO value changes.
     */
    protected class CONFIGIESOObserver implements Config.ConfigObserver {

        @Override
        public void update(Config.ConfigObserver.ConfigEvent aConfigEvent) {
            // We do not want endless update loops. Have we re entered?
            if (cCanAccessCONFIGIESO) {
                try {
                    cCanAccessCONFIGIESO = false;
                    // Not allowed to reenter.
                    switch (aConfigEvent) {
                        case CONFIG_CHANGED:
                            updateOscillator(3, cCfgCONFIG_IESO.get());
                            break;
                    }
                } finally {
                    // Allowed to reenter.
                    cCanAccessCONFIGIESO = true;
                }
            }
        }

    }

    /**
     * Observer to detect fuse CONFIGFCMEN value changes.
     */
    protected class CONFIGFCMENObserver implements Config.ConfigObserver {

        @Override
        public void update(Config.ConfigObserver.ConfigEvent aConfigEvent) {
            // We do not want endless update loops. Have we re entered?
            if (cCanAccessCONFIGFCMEN) {
                try {
                    // Not allowed to reenter.
                    cCanAccessCONFIGFCMEN = false;
                    switch (aConfigEvent) {
                        case CONFIG_CHANGED:
                            updateOscillator(4, cCfgCONFIG_FCMEN.get());
                            break;
                    }
                } finally {
                    // Allowed to reenter.
                    cCanAccessCONFIGFCMEN = true;
                }
            }
        }

    }

    /**
     * Observer for change events of the OSCCON register.
     */
    protected class OSCCONObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR aSfr, SFREvent aSFREvent, SFREventSource anEventSource) {
            // We do not want endless update loops. Have we re entered?
            if (cCanAccessOSCCON) {
                try {
                    // Not allowed to reenter.
                    cCanAccessOSCCON = false;

                    switch (aSFREvent) {
                        case SFR_CHANGED:
                            // The value is read back from the register rather than taken from the
                            // event, so the current OSCCON contents are decoded.
                            updateOscillator(0, cSfrOSCCON.read());
                            break;
                    }
                } finally {
                    // Allowed to reenter.
                    cCanAccessOSCCON = true;
                }
            }
        }

    }

    /**
     * Update the oscillator values.
     *
     * @param triggerType Indicates the oscillator trigger type.
     * @param triggerVal The value associated with the trigger type.
     */
    protected void updateOscillator(int triggerType, long triggerVal) {
        // Trigger codes are fixed by the observers: 0 for OSCCON, 1 for CONFIGFOSC, 3 for
        // CONFIGIESO, 4 for CONFIGFCMEN. Any other code changes no state but still refreshes pins
        // and status bits.
        switch (triggerType) {  // note: can only react to one trigger at a time.

            // OSCCON changed: update the internal frequency (IRCF) and system clock select (SCS).
            case 0:
                // Any nonzero value in the extracted IRCF field counts as the high-frequency
                // internal oscillator; only an all-zero field selects the low-frequency one.
                long temp = (triggerVal >> cBitNumIRCF) & cBitMaskIRCF;
                cInternalFrequency = (temp == 0) ?  OSCD_INTERNAL_LF : OSCD_INTERNAL_HF;
                // SCS is compared against exactly 1, so if the mask leaves wider fields, any value
                // other than 1 falls back to FOSC as the system clock.
                temp = (triggerVal >> cBitNumSCS) & cBitMaskSCS;
                cSystemClockSelect = (temp == 1) ? OSCD_SCS_INTERNAL : OSCD_SCS_FOSC;
                break;

            case 1:
                // Only change the oscillator type setting if FOSC value (in CONFIGFOSC) changes.
                cOscillatorSelect = (int) triggerVal;
                break;

            case 3:
                // Only change the two-speed startup setting if IESO value (in CONFIGIESO) changes.
                cTwoSpeedStartUp = (triggerVal == 1);
                break;

            case 4:
                // Only change the fail-safe setting if FCMEN value (in CONFIGFCMEN) changes.
                cFailSafeEnabled = (triggerVal == 1);
                break;
        }

        // Pins are updated before the status bits, so ownership reflects the new selection before
        // OSCCON is rewritten.
        updatePinOwnership();

        // Update the OSTS, HTS and LTS status bits in OSCCON.
        updateStatusBits();
    }

    /**
     * Update the status bits for this oscillator.
     */
    protected void updateStatusBits() {

        // Mask 0xf1 clears bits 1..3 (LTS 0x2, HTS 0x4, OSTS 0x8) and keeps the rest. For example,
        // 0x6D becomes 0x61, and with only HTS set afterwards the result is 0x65.
        long osctat = cSfrOSCCON.read() & 0xf1; // clear status bits.

        // OSTS is set only when FOSC is selected, fail-safe is off, two-speed start-up
        // is not in use with LP, XT or HS, and FOSC is not one of the internal options.
        if (
            (cSystemClockSelect == OSCD_SCS_FOSC)
            &&
            !(
                cFailSafeEnabled
                ||
                (
                    cTwoSpeedStartUp
                    &&
                    (
                        (cOscillatorSelect == OSCD_FOSC_LP)
                        ||
                        (cOscillatorSelect == OSCD_FOSC_XT)
                        ||
                        (cOscillatorSelect == OSCD_FOSC_HS)
                    )
                )
                ||
                (
                    (cSystemClockSelect == OSCD_SCS_FOSC)
                    &&
                    ((cOscillatorSelect == OSCD_FOSC_INTOSCIO) || (cOscillatorSelect == OSCD_FOSC_INTOSC))
                )
            )
        ) {
            // Adding is the same as OR here because the bit was cleared by the 0xf1 mask, so the
            // value never carries into other bits.
            osctat = (osctat + OSCD_STAT_OSTS ); // FOSC is running.
        }


        // System clock either
        // 1) is set to use the internal oscillator or
        // 2) selects FOSC and the FOSC is one of the internal options.
        if (
                (cSystemClockSelect == OSCD_SCS_INTERNAL)
                ||
                (
                    (cSystemClockSelect == OSCD_SCS_FOSC)
                    &&
                    (
                        (cOscillatorSelect == OSCD_FOSC_INTOSCIO)
                        ||
                        (cOscillatorSelect == OSCD_FOSC_INTOSC)
                    )
                )
        ) {

            switch (cInternalFrequency) {
                case OSCD_INTERNAL_LF:
                    osctat = (osctat + OSCD_STAT_LTS);
                    break;
                case OSCD_INTERNAL_HF:
                    osctat = (osctat + OSCD_STAT_HTS);
                    break;
            }
        }

        // OSCCON is rewritten on every trigger, even when no status bit changes.
        cSfrOSCCON.write(osctat);
    }

    /**
     * Update CLKOUT and CLKIN pins.
     */
    protected void updatePinOwnership() {
        // CLKOUT pin is used unless the internal system clock, ECIO, INTOSCIO or RCIO is selected.
        if (
                (cSystemClockSelect != 1)
                &&
                (cOscillatorSelect != OSCD_FOSC_ECIO)
                &&
                (cOscillatorSelect != OSCD_FOSC_INTOSCIO)
                &&
                (cOscillatorSelect != OSCD_FOSC_RCIO)
        ) {
            // The Acquired flag keeps acquire and release paired, so repeated triggers never
            // acquire twice or release a pin not held.
            if (!cPinCLKOUTAcquired) {
                cPinCLKOUTAcquired = true;
                cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
                cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
            }
        } else if (cPinCLKOUTAcquired) {
            cPinCLKOUTAcquired = false;
            cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        }

        // CLKIN pin is used unless an internal clock is selected.
        if (
            (cSystemClockSelect == 1)
            ||
            (cOscillatorSelect == OSCD_FOSC_INTOSCIO)
            ||
            (cOscillatorSelect == OSCD_FOSC_INTOSC)
        ) {
            if (cPinCLKINAcquired) {
                cPinCLKINAcquired = false;
                cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
            }
        } else {
            if (!cPinCLKINAcquired) {
                cPinCLKINAcquired = true;
                cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
                cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
            }
        }

    }
}
