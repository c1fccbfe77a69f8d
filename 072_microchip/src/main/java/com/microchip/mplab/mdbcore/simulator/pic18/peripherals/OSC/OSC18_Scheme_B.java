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
 * Oscillator model driven by the FOSC configuration, the two-bit OSCCON SCS field, the PLLEN and
 * LOCK bits and the T1CON T1OSCEN bit. It keeps SCS consistent and mirrors LOCK from PLLEN.
 */
public class OSC18_Scheme_B extends PeripheralDefault implements OSCHandlerInterface {

    // Oscillator Select Configuration Bit Constants
    static public final long OSCB_FOSC_LP = 0b0000L;       // Low-Power Crystal
    static public final long OSCB_FOSC_EC = 0b0001L;       // External Clock
    static public final long OSCB_FOSC_HS = 0b0010L;       // High-Speed Crystal/Resonator
    static public final long OSCB_FOSC_RC = 0b0011L;       // External RC

    // Oscillator Select Status Bit Constants
    static public final long OSCB_OSC_SCS0_MASK = 1L << 0L;
    static public final long OSCB_OSC_SCS1_MASK = 1L << 1L;
    static public final long OSCB_OSC_SCS_PRIMARY = 0L;                 // Primary clock
    static public final long OSCB_OSC_SCS_SECONDARY_TIMER1 = 1L;        // Timer1 oscillator
    static public final long OSCB_OSC_SCS_PLL_OUTPUT = 2L;            // PLL output (when available)

    // Oscillator PLL Enabled Status Bit Constants
    static public final long OSCB_OSC_PLLEN_MASK = 1L << 2L;
    static public final long OSCB_OSC_PLLEN = OSCB_OSC_PLLEN_MASK;

    // Oscillator Lock Status Bit Constants
    static public final long OSCB_OSC_LOCK_MASK = 1L << 3L;
    static public final long OSCB_OSC_LOCK_STABLE = OSCB_OSC_LOCK_MASK;

    // Selectors telling updateOscillator which source changed
    private static final int OSCB_OSCCON_SELECT = 0;
    private static final int OSCB_FOSC_SELECT = 1;
    private static final int OSCB_T1CON_SELECT = 14;

    //PROPERTIES
    protected SimulatorDataStore cDataStore;                                             // Simulator data store instance
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;                         // description of this peripheral module instance
    protected OSCUtilities cOSCUtilities;                                     // oscillator utilities instance

    // Fields for dealing with OSCCON
    protected SFR cSfrOSCCON;
    protected long cBitNumSCS;
    protected long cBitMaskSCS;
    protected long cBitNumPLLEN;
    protected long cBitMaskPLLEN;
    protected long cBitNumLOCK;
    protected long cBitMaskLOCK;
    protected OSCCONObserver cOSCCONObserver;
    protected boolean cCanAccessOSCCON;
    protected boolean cInternalOSCCONWrite;              // Set if we're writing to OSCCON from within this peripheral instead of responding to another peripheral's modification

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

    // Fields for the CLKIN/OSC1 pin
    protected Pin cPinCLKIN_OSC1;
    protected String cPinCLKINName;
    protected boolean cPinCLKINAcquired;

    // Fields for the CLKOUT/OSC2 pin
    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKOUTName;
    protected boolean cPinCLKOUTAcquired;

    // Storage for some internal states that affect pin availability
    protected int cCfgOscillatorSelect;         // The current configuration oscillator select value. This is stored so that if the device switches to clocking off of T1 and then back to FOSC things will still behave correctly.
    protected boolean cSystemClockSelect_Bit0;  // The current value of OSCCON SCS bit 0
    protected boolean cSystemClockSelect_Bit1;  // The current value of OSCCON SCS bit 1
    protected boolean cPLLEnabled;              // True if the PLL is enabled
    protected boolean cTimer1OSCEnabled;        // True if the Timer1 oscillator is enabled
    protected String cDetailSelect;             // The detail string selected for this instance
    //----------------------------------------------------------------------------------------------
    // PUBLIC METHODS

    public OSC18_Scheme_B(String deviceName) {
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
        cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        // SCS is treated as two bits after shifting by cBitNumSCS. For example, field 0b10 means
        // SCS1 is set and SCS0 is clear.
        cBitMaskSCS = OSCB_OSC_SCS0_MASK | OSCB_OSC_SCS1_MASK;
        fieldNames.clear();
        fieldNames.add("PLLEN");
        cBitNumPLLEN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        cBitMaskPLLEN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 1L);
        fieldNames.clear();
        fieldNames.add("LOCK");
        cBitNumLOCK = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        cBitMaskLOCK = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 1L);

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

        // Setup the pins that CAN be affected by this peripheral module
        cPinCLKIN_OSC1 = super.getPin("CLKIN");                      // CLKIN/OSC1 - Owned by the oscillator module as an input pin while SCS bit 0 is clear
        cPinCLKINName = super.getRealPinNameFromKeyValue("CLKIN");
        cPinCLKINAcquired = false;
        cPinCLKOUT_OSC2 = super.getPin("CLKOUT");                  // CLKOUT/OSC2 - Owned by the oscillator module as an output pin while SCS bit 0 is clear
        cPinCLKOUTName = super.getRealPinNameFromKeyValue("CLKOUT");
        cPinCLKOUTAcquired = false;

        // Initialize the internal variables
        cCfgOscillatorSelect = (int)OSCB_FOSC_RC;
        cSystemClockSelect_Bit0 = false;
        cSystemClockSelect_Bit1 = false;
        cPLLEnabled = false;
        cTimer1OSCEnabled = false;

    }

    public void releaseAll() {
        // Remove observers
        if (cSfrOSCCON != null) {
            cSfrOSCCON.removeObserver(cOSCCONObserver);
        }
        if (cCfgCONFIG_FOSC != null) {
            cCfgCONFIG_FOSC.removeObserver(cCONFIG_FOSCObserver);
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
            if (cCanAccessCONFIG_FOSC) {
                try {
                    // While in this function the observer can't re-trigger
                    cCanAccessCONFIG_FOSC = false;
                    switch (event) {
                        case CONFIG_CHANGED:
                            // Read the FOSC configuration value
                            long configValue = cCfgCONFIG_FOSC.get();

                            // Update the oscillator status based on the configuration bits
                            updateOscillator(OSCB_FOSC_SELECT, configValue);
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

    //----------------------------------------------------------------------------------------------
    // SIM SFR OBSERVER CALLBACK CLASSES
    // A class to handle OSCCON changing from outside this peripheral module
    protected class OSCCONObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Writes made by updateOscillator itself are skipped through cInternalOSCCONWrite, so
            // the corrections below do not re-enter this path.
            if (cCanAccessOSCCON && !cInternalOSCCONWrite) {
                try {
                    // While in this function the observer can't re-trigger
                    cCanAccessOSCCON = false;
                    switch (event) {
                        case SFR_CHANGED:
                            updateOscillator(OSCB_OSCCON_SELECT, cSfrOSCCON.read());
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
                            updateOscillator(OSCB_T1CON_SELECT, cSfrTimer1Con.read());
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
            case OSCB_OSCCON_SELECT:
                // Update the system clock selection (SCS)
                field = (value >> (int)cBitNumSCS) & cBitMaskSCS;
                // Each SCS bit is kept separately because the rules below clear them
                // independently.
                this.cSystemClockSelect_Bit0 = (field & OSCB_OSC_SCS0_MASK) != 0L;
                this.cSystemClockSelect_Bit1 = (field & OSCB_OSC_SCS1_MASK) != 0L;

                // Update the PLL enabled
                field = (value >> (int)cBitNumPLLEN) & cBitMaskPLLEN;
                this.cPLLEnabled = (field == 0b1);

                break;
            case OSCB_FOSC_SELECT:
                // The FOSC value is only stored. Pin ownership in this scheme depends on SCS0
                // alone.
                this.cCfgOscillatorSelect = (int)value;
                break;
            case OSCB_T1CON_SELECT:
                field = ((value >> (int)cBitNumT1On) & cBitMaskT1On);
                this.cTimer1OSCEnabled = (field == 0b1);
                break;
            default:
                // Do nothing
                break;
        }

        // If we're trying to switch to the Timer1 oscillator but it is not enabled then ignore the change
        if (this.cSystemClockSelect_Bit0 && (!this.cTimer1OSCEnabled)) {
            this.cSystemClockSelect_Bit0 = false;

            // Make sure this state change is reflected in OSCCON as well
            this.cInternalOSCCONWrite = true;
            long oscconValue = this.cSfrOSCCON.read();
            final long mask = ~(OSCB_OSC_SCS0_MASK);
            oscconValue &= mask;
            this.cSfrOSCCON.write(oscconValue);
            this.cInternalOSCCONWrite = false;
        }

        // If SCS bit 0 is clear and the PLL is not enabled then clear SCS bit 1
        if (!this.cSystemClockSelect_Bit0 && (!this.cPLLEnabled)) {
            this.cSystemClockSelect_Bit1 = false;

            // Make sure this state change is reflected in OSCCON as well
            this.cInternalOSCCONWrite = true;
            long oscconValue = this.cSfrOSCCON.read();
            final long mask = ~(OSCB_OSC_SCS1_MASK);
            oscconValue &= mask;
            this.cSfrOSCCON.write(oscconValue);
            this.cInternalOSCCONWrite = false;
        }

        // Update the PLL lock state
        if (this.cPLLEnabled) {
            // Set the lock bit in OSCCON
            this.cInternalOSCCONWrite = true;
            long oscconValue = this.cSfrOSCCON.read();
            final long lockMask = 0b1 << (int)this.cBitNumLOCK;
            oscconValue |= lockMask;
            this.cSfrOSCCON.write(oscconValue);
            this.cInternalOSCCONWrite = false;
        } else {
            // Clear the lock bit in OSCCON
            this.cInternalOSCCONWrite = true;
            long oscconValue = this.cSfrOSCCON.read();
            final long lockMask = (0b1 << (int)this.cBitNumLOCK);
            oscconValue &= ~lockMask;
            this.cSfrOSCCON.write(oscconValue);
            this.cInternalOSCCONWrite = false;
        }

        // Update the state of the pins we control
        updatePinOwnership();
    }

    protected void updatePinOwnership() {
        // CLKOUT is acquired as an output while SCS bit 0 is clear
        if (!this.cSystemClockSelect_Bit0) {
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

        // CLKIN is acquired as an input while SCS bit 0 is clear
        if (!this.cSystemClockSelect_Bit0) {
            if (!cPinCLKINAcquired) {
                cPinCLKINAcquired = true;
                cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
                cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
            }
        } else {
            if (cPinCLKINAcquired) {
                cPinCLKINAcquired = false;
                cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
            }
        }
    }

}
