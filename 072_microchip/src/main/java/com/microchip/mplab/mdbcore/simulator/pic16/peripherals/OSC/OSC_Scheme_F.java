package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * An implementation of the System Clock tree on PIC16 devices
 * For PIC's with Oscillator Scheme F, 16Fxxx.
 */
public class OSC_Scheme_F extends PeripheralDefault implements OSCHandlerInterface {

    // Oscillator types from configuration word settings.
    public static final long OSCF_FOSC_LP = 0x00000000;
    public static final long OSCF_FOSC_XT = 0x00000001;
    public static final long OSCF_FOSC_HS = 0x00000002;
    public static final long OSCF_FOSC_RC = 0x00000003;

    /* variables to hold the state of the various registers & fuses */
    protected int cOscillatorSelect; // oscillator type select = FOSC<1:0>.

    // Configured oscillator select from configuration word.
    protected Config cCfgCONFIG_FOSC;
    protected CONFIGFOSCObserver cCONFIGFOSCObserver;
    protected boolean cCanAccessCONFIGFOSC;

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

    /**
     * Create a new OSC_Scheme_F.
     */
    public OSC_Scheme_F(String aMdbApiPath) {
        super(aMdbApiPath);
    }

    /**
     * Initialize the OSC_Scheme_F module, setting the data store and peripheral description fields.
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

        // Register to obtain Change Events for CONFIGFOSC configuration.
        cCONFIGFOSCObserver = new CONFIGFOSCObserver();
        cCanAccessCONFIGFOSC = true;
        cCfgCONFIG_FOSC = getConfig("CONFIGFOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIGFOSCObserver);

        /*
         * Look up the oscillator input and output pins.
         * Note: Ownership is taken later, in updatePinOwnership().
         */
        cPinCLKIN_OSC1 = getPin("CLKIN");
        cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
        cPinCLKINAcquired = false;

        cPinCLKOUT_OSC2 = getPin("CLKOUT");
        cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
        cPinCLKOUTAcquired = false;


        /*
         * Initialize private class members.
         */
        cOscillatorSelect = (int)OSCF_FOSC_RC; // oscillator type select =  FOSC

    }

    /**
     * Remove the observer and release any acquired pins.
     */
    public void releaseAll() {
        // Null checks allow releaseAll to run even if configure never completed.
        if (cCfgCONFIG_FOSC != null) {
            cCfgCONFIG_FOSC.removeObserver(cCONFIGFOSCObserver);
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
            // Re-entry guard: if updateOscillator causes another CONFIGFOSC change, the nested
            // event is ignored. The finally block restores the flag even on exceptions.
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
     * For all configuration settings changes, perform
     * 1) any appropriate processing
     * 2) acquisition of I/O pins (as appropriate)
     *
     * @param triggerType Indicates the oscillator trigger type.
     * @param triggerVal The value associated with the trigger type.
     */
    protected void updateOscillator(int triggerType, long triggerVal) {
        switch (triggerType) {  // note: can only react to one trigger at a time.

            // --------------------------------------------------------------------
            //  Only change the oscillator type setting if FOSC value (in CONFIGFOSC) changes.
            // --------------------------------------------------------------------
            case 1:
                // The raw fuse value is stored without masking; nothing in this class reads it
                // beyond storing it.
                cOscillatorSelect = (int) triggerVal;
                break;
            default:
                break;
        }

        // This runs for every trigger type, including unknown ones, but after the first call the
        // Acquired flags make it do nothing.
        updatePinOwnership();
    }

    /**
     * This oscillator scheme has no status bits to update.
     */
    protected void updateStatusBits() {

    }

    /**
     * Update CLKOUT and CLKIN pins.
     */
    protected void updatePinOwnership() {
        // This oscillator scheme always enables both pins, no matter what oscillator is selected.
        if (!cPinCLKINAcquired) {
            cPinCLKINAcquired = true;
            cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
            // The pin direction is set only at acquisition, not on later triggers.
            cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
        }
        if (!cPinCLKOUTAcquired) {
            cPinCLKOUTAcquired = true;
            cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
            cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
        }
    }
}
