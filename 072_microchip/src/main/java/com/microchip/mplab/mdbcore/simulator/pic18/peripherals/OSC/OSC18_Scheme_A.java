package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCHandlerInterface;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

import java.util.ArrayList;

/**
 * Oscillator model that combines the FOSC and OSCSEN configuration bits, the OSCCON SCS field and
 * the T1CON T1OSCEN bit to pick the system clock and to decide which oscillator pins this module
 * owns.
 */
public class OSC18_Scheme_A extends PeripheralDefault implements OSCHandlerInterface {

    // Oscillator Select Configuration Bit Constants
    static public final long OSCA_FOSC_LP = 0b000L;         // Low-Power Crystal
    static public final long OSCA_FOSC_XT = 0b001L;         // Crystal/Resonator
    static public final long OSCA_FOSC_HS = 0b010L;         // High-Speed Crystal/Resonator
    static public final long OSCA_FOSC_RC = 0b011L;         // External RC
    static public final long OSCA_FOSC_EC = 0b100L;         // External Clock
    static public final long OSCA_FOSC_ECIO = 0b101L;       // External Clock/RA6
    static public final long OSCA_FOSC_HSPLL = 0b110L;      // HS with 4x PLL
    static public final long OSCA_FOSC_RCIO = 0b111L;       // RC/RA6

    // Oscillator Select Configuration Bit Constants
    static public final long OSCA_OSC_SWITCH_DISABLED = 1L << 5L;  // Oscillator System Clock Switch Disable

    // Oscillator Select Status Bit Constants
    static public final int OSCA_SCS_FOSC = 0;              // Use the clock determined by the FOSC<2:0> or OSCTUNE<6> bit settings. 
    static public final int OSCA_SCS_TIMER1 = 1;            // Use the internal clock from the Timer1 oscillator as the system clock

    // Selectors telling updateOscillator which source changed
    private static final int OSCA_OSCCON_SELECT = 0;
    private static final int OSCA_FOSC_SELECT = 1;
    /**
     * Selector values only need to be distinct; updateOscillator switches on them to know which
     * source changed.
     */
    private static final int OSCA_OSCSEN_SELECT = 12;
    private static final int OSCA_T1CON_SELECT = 14;

    //PROPERTIES
    protected SimulatorDataStore cDataStore;                                             // Simulator data store instance
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;                         // description of this peripheral module instance
    protected OSCUtilities cOSCUtilities;                                     // oscillator utilities instance

    // Fields for dealing with OSCCON
    protected SFR cSfrOSCCON;
    protected long cBitNumSCS;
    protected long cBitMaskSCS;
    protected OSCCONObserver cOSCCONObserver;
    protected boolean cCanAccessOSCCON;
    protected boolean cInternalOSCCONWrite;             // Set if we're writing to OSCCON from within this peripheral instead of responding to another peripheral's modification

    // Fields for handling T1CON
    protected SFR cSfrTimer1Con;
    protected long cBitNumT1On;
    protected long cBitMaskT1On;
    protected Timer1Observer cTimer1Observer;
    protected boolean cCanAccessTimer1;

    // Fields for dealing with CONFIG FOSC
    protected Config cCfgCONFIG_FOSC;
    protected CONFIG_FOSCObserver cCONFIG_FOSCObserver;
    protected boolean cCanAccessCONFIG_FOSC;

    // Fields for dealing with CONFIG OSCSEN
    protected Config cCfgCONFIG_OSCSEN;
    protected CONFIG_OSCSENObserver cCONFIG_OSCSENObserver;
    protected boolean cCanAccessCONFIG_OSCSEN;

    // Fields for the CLKIN/OSC1 pin
    protected Pin cPinCLKIN_OSC1;
    protected String cPinCLKINName;
    protected boolean cPinCLKINAcquired;

    // Fields for the CLKOUT/OSC2 pin
    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKOUTName;
    protected boolean cPinCLKOUTAcquired;

    // Storage for some internal states that affect pin availability
    protected int cCfgOscillatorSelect;             // The current configuration oscillator select value. This is stored so that if the device switches to clocking off of T1 and then back to the configuration oscillator things will still behave correctly.
    protected boolean cCfgSwitchEnable;             // True if the Scheme A Oscillator configuration bit is set to allow oscillator changing during runtime and false if not.
    protected int cSystemClockSelect;               // The current system oscillator select value
    protected boolean cTimer1OSCEnabled;            // True if Timer1 oscillator is enabled
    protected boolean cClkOutEnabled;               // True if CLKOUT is active
    protected String cDetailSelect;                 // The detail string selected for this instance
    //----------------------------------------------------------------------------------------------
    // PUBLIC METHODS

    public OSC18_Scheme_A(String deviceName) {
        super(deviceName);
    }

    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);
        this.cDataStore = dStore;
        this.cPeriphDesc = pDesc;
    }

    @Override
    public void configure(String detail) {
        // Initialize the OSC utilities instance
        // MUST BE FIRST!
        cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);

        // Store the configuration that was passed in
        cDetailSelect = detail.substring(0);


        // Setup the OSCCON handling
        cOSCCONObserver = new OSCCONObserver();
        cCanAccessOSCCON = true;
        cInternalOSCCONWrite = false;
        cSfrOSCCON = super.getSFR("OSCCON");
        cSfrOSCCON.addObserver(cOSCCONObserver);
        ArrayList<String> fieldNames = new ArrayList<>();
        fieldNames.add("SCS");
        fieldNames.add("SCS0");
        // Both field names are passed so the SCS bit position can be found under either name in
        // the device's OSCCON description.
        cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        cBitMaskSCS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 1L);

        // Setup the T1CON handling
        cTimer1Observer = new Timer1Observer();
        cCanAccessTimer1 = true;
        cSfrTimer1Con = super.getSFR("T1CON");
        cSfrTimer1Con.addObserver(cTimer1Observer);
        fieldNames.clear();
        fieldNames.add("T1OSCEN");
        cBitNumT1On = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T1CON", fieldNames);
        cBitMaskT1On = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("T1CON", fieldNames, true, 1L);

        // Setup the FOSC configuration bits handling
        cCONFIG_FOSCObserver = new CONFIG_FOSCObserver();
        cCanAccessCONFIG_FOSC = true;
        cCfgCONFIG_FOSC = super.getConfig("CONFIG_FOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIG_FOSCObserver);

        // Setup the OSCSEN configuration bit handling
        cCONFIG_OSCSENObserver = new CONFIG_OSCSENObserver();
        cCanAccessCONFIG_OSCSEN = true;
        cCfgCONFIG_OSCSEN = super.getConfig("CONFIG_OSCSEN");
        cCfgCONFIG_OSCSEN.addObserver(cCONFIG_OSCSENObserver);

        // Setup the pins that CAN be affected by this peripheral module
        cPinCLKIN_OSC1 = super.getPin("CLKIN");                      // CLKIN/OSC1 - This is ALWAYS owned by the oscillator module as an input pin
        cPinCLKINName = super.getRealPinNameFromKeyValue("CLKIN");
        cPinCLKINAcquired = false;
        cPinCLKOUT_OSC2 = super.getPin("CLKOUT");                  // CLKOUT/OSC2 - This is ONLY owned by the oscillator module and ONLY as an output pin when in CLKOUT mode
        cPinCLKOUTName = super.getRealPinNameFromKeyValue("CLKOUT");
        cPinCLKOUTAcquired = false;

        // Initialize the internal variables
        cCfgOscillatorSelect = (int)OSCA_FOSC_RCIO;
        cCfgSwitchEnable = false;
        cSystemClockSelect = OSCA_SCS_FOSC;
        cTimer1OSCEnabled = false;
        cClkOutEnabled = false;

    }

    /**
     * The null checks let this run even if configure never ran or failed partway. Only pins this
     * instance marked as acquired are released.
     */
    public void releaseAll() {
        // Remove observers
        if (cSfrOSCCON != null) {
            cSfrOSCCON.removeObserver(cOSCCONObserver);
        }
        if (cCfgCONFIG_FOSC != null) {
            cCfgCONFIG_FOSC.removeObserver(cCONFIG_FOSCObserver);
        }
        if (cCfgCONFIG_OSCSEN != null) {
            cCfgCONFIG_OSCSEN.removeObserver(cCONFIG_OSCSENObserver);
        }
        if (cSfrTimer1Con != null) {
            cSfrTimer1Con.removeObserver(cTimer1Observer);
        }

        // Release all pins we have acquired
        if (cPinCLKOUTAcquired && (cPinCLKOUT_OSC2 != null)) {
            cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        }
        if (cPinCLKINAcquired && (cPinCLKIN_OSC1 != null)) {
            cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
        }
    }

    //----------------------------------------------------------------------------------------------
    // SIM CONFIG BYTE OBSERVER CALLBACK CLASSES

    // A class to handle the CONFIG FOSC bits changing
    protected class CONFIG_FOSCObserver implements Config.ConfigObserver {

        @Override
        public void update(ConfigEvent event) {
            // The flag blocks re-entry while updateOscillator runs, so a change raised during the
            // update does not recurse into this observer.
            if (cCanAccessCONFIG_FOSC) {
                try {
                    // While in this function the observer can't re-trigger
                    cCanAccessCONFIG_FOSC = false;
                    switch (event) {
                        case CONFIG_CHANGED:
                            // Read the FOSC configuration value
                            long configValue = cCfgCONFIG_FOSC.get();

                            // Update the oscillator status based on the configuration bits
                            updateOscillator(OSCA_FOSC_SELECT, configValue);
                            break;

                        default:
                            break;
                    }
                } finally {
                    // We're done
                    cCanAccessCONFIG_FOSC = true;
                }
            }
        } // void update

    } // class CONFIG_FOSCObserver

    // A class to handle the CONFIG OSCSEN bits changing
    protected class CONFIG_OSCSENObserver implements Config.ConfigObserver {

        @Override
        public void update(ConfigEvent event) {
            if (cCanAccessCONFIG_OSCSEN) {
                try {
                    // While in this function the observer can't re-trigger
                    cCanAccessCONFIG_OSCSEN = false;
                    switch (event) {
                        case CONFIG_CHANGED:
                            // Read the OSCSEN configuration value
                            long configValue = cCfgCONFIG_OSCSEN.get();

                            // Update the oscillator status based on the configuration bits
                            updateOscillator(OSCA_OSCSEN_SELECT, configValue);
                            break;

                        default:
                            break;
                    }
                } finally {
                    // We're done
                    cCanAccessCONFIG_OSCSEN = true;
                }
            }
        } // void update

    } // class CONFIG_OSCSENObserver

    //----------------------------------------------------------------------------------------------
    // SIM SFR OBSERVER CALLBACK CLASSES

    // A class to handle OSCCON changing from outside this peripheral module
    protected class OSCCONObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Writes made by updateOscillator itself set cInternalOSCCONWrite, so they are ignored
            // here instead of being fed back as a new SCS request.
            if (cCanAccessOSCCON && !cInternalOSCCONWrite) {
                try {
                    // While in this function the observer can't re-trigger
                    cCanAccessOSCCON = false;
                    switch (event) {
                        case SFR_CHANGED:
                            updateOscillator(OSCA_OSCCON_SELECT, cSfrOSCCON.read());
                            break;

                        default:
                            break;
                    }
                } finally {
                    // We're done
                    cCanAccessOSCCON = true;
                }
            }
        } // void update

    } // class OSCCONObserver

    // A class to handle T1CON writing for Timer1 oscillator status
    protected class Timer1Observer implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessTimer1) {
                try {
                    // While in this function the observer can't re-trigger
                    cCanAccessTimer1 = false;
                    switch (event) {
                        case SFR_CHANGED:
                            updateOscillator(OSCA_T1CON_SELECT, cSfrTimer1Con.read());
                            break;

                        default:
                            break;
                    }
                } finally {
                    // We're done
                    cCanAccessTimer1 = true;
                }
            }
        } // void update

    } // class Timer1Observer

    //----------------------------------------------------------------------------------------------
    // INTERNAL METHODS

    protected void updateOscillator(int select, long value) {
        long field;

        // Handle whatever oscillator was passed in
        switch (select) {
            case OSCA_OSCCON_SELECT:
                // Update the system clock selection
                field = ((value >> (int)cBitNumSCS) & cBitMaskSCS);
                // Only an SCS field value of 1 selects Timer1. Any other value falls back to the
                // FOSC clock.
                this.cSystemClockSelect = (field == 0b01) ? OSCA_SCS_TIMER1 : OSCA_SCS_FOSC;

                // If oscillator switching isn't enabled then always use FOSC regardless of what was requested
                if(!this.cCfgSwitchEnable)
                {
                    this.cSystemClockSelect = OSCA_SCS_FOSC;
                }

                break;
            case OSCA_FOSC_SELECT:
                this.cCfgOscillatorSelect = (int)value;
                // CLKOUT availability depends only on the FOSC mode, so it is recomputed only when
                // FOSC changes.
                this.cClkOutEnabled = getOSC2IOState();
                break;
            case OSCA_OSCSEN_SELECT:
                // OSCSEN is active low: a value of 0 allows clock switching at runtime, and any
                // other value locks the clock to FOSC.
                this.cCfgSwitchEnable = (value == 0);
                break;
            case OSCA_T1CON_SELECT:
                field = ((value >> (int)cBitNumT1On) & cBitMaskT1On);
                this.cTimer1OSCEnabled = (field == 0b1);
                break;
            default:
                // Do nothing
                break;
        }

        // If we're trying to switch to the Timer1 oscillator but it is not enabled then go back to FOSC
        if ((this.cSystemClockSelect == OSCA_SCS_TIMER1) && (!this.cTimer1OSCEnabled)) {
            this.cSystemClockSelect = OSCA_SCS_FOSC;

            // Make sure this state change is reflected in OSCCON as well
            this.cInternalOSCCONWrite = true;
            long oscconValue = this.cSfrOSCCON.read();
            final long mask = ~(0b1 << (int)this.cBitNumSCS);
            oscconValue &= mask;
            this.cSfrOSCCON.write(oscconValue);
            this.cInternalOSCCONWrite = false;
        }

        // Update the state of the pins we control
        updatePinOwnership();
    }

    /**
     * Returns true when OSC2 is not free for IO. For example, FOSC 0b101 (ECIO) or 0b111 (RCIO)
     * gives false, and 0b010 (HS) gives true.
     */
    protected boolean getOSC2IOState() {
        // OSC2 (CLKOUT) will be IO if ECIO or RCIO are selected
        return !((this.cCfgOscillatorSelect == OSCA_FOSC_ECIO) || (this.cCfgOscillatorSelect == OSCA_FOSC_RCIO));
    }

    protected void updatePinOwnership() {
        // Do CLKOUT
        if (this.cClkOutEnabled && (this.cSystemClockSelect == OSCA_SCS_FOSC)) {
            // The acquired flag makes repeated updates idempotent, so ownership is taken or
            // released only once per transition.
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

        // CLKIN is always an input and is always acquired
        if (!cPinCLKINAcquired) {
            cPinCLKINAcquired = true;
            cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
            cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
        }
    }

}
