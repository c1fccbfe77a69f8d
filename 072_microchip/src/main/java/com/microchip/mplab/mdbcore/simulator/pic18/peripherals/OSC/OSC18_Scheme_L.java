/*
 * Simulates the PIC18 scheme L oscillator by tracking the OSCCON and T1CON registers and the
 * CONFIG_FOSC and CONFIG_FOSC2 configuration words. Each source has an observer that feeds its new
 * value into updateOscillator with a signal code. updateOscillator caches the value and falls back
 * to SCS 0 when the Timer1 oscillator is selected but not enabled. It then recomputes ownership of
 * the CLKIN and CLKOUT pins and rewrites the OSTS and IOFS status bits in OSCCON. Per-source flags
 * block re-entrant notifications, and cInternalOSCCONWrite hides the class's own OSCCON writes
 * from its observer. init must run before configure, which needs the data store, and releaseAll
 * detaches the observers and gives back any held pins.
 */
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
 * Class used for PIC18 microcontrollers using schemes L.
 */
public class OSC18_Scheme_L extends PeripheralDefault implements OSCHandlerInterface {

    // Useful constants.
    public static final long OSCL_FOSC_HS         = 0;
    public static final long OSCL_FOSC_HSPLL      = 1;
    public static final long OSCL_FOSC_EC         = 2;
    public static final long OSCL_FOSC_ECPLL      = 3;
    /**
     * Only a CONFIG_FOSC2 value of exactly 1 makes cCfgOscillatorSelect2 true; any other value
     * selects the internal path.
     */
    public static final long OSCL_FOSC2_FOSC_SELECT = 1;
    public static final long OSCL_FCMEN_FSCM_ENABLED = 1;
    public static final long OSCL_IESO_ENABLED    = 1;
    /**
     * Field-relative two-bit mask, applied after shifting right by cBitNumSCS, so SCS ranges over
     * 0 to 3.
     */
    public static final long OSCL_OSC_SCS_MASK                  = 3;
    public static final long OSCL_OSC_SCS_PRIMARY_OR_INTERNAL   = 0;
    public static final long OSCL_OSC_SCS_SECONDARY_TIMER1      = 1;
    public static final long OSCL_OSC_SCS_PRIMARY               = 2;
    public static final long OSCL_OSC_SCS_INTERNAL              = 3;
    /**
     * These IOFS and OSTS constants are fixed positions; updateStatusBits instead uses the bit
     * numbers looked up in configure.
     */
    public static final long OSCL_OSC_IOFS_MASK                 = 4;
    public static final long OSCL_OSC_IOFS_PRIMARY_RUNNING      = 4;
    public static final long OSCL_OSC_OSTS_MASK                 = 8;
    public static final long OSCL_OSC_OSTS_PRIMARY_RUNNING      = 8;
 
    // Instance members.
    protected SimulatorDataStore        cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities              cOSCUtilities;

    protected SFR                       cSfrOSCCON;
    protected long                      cBitNumSCS;
    protected long                      cBitMaskSCS;
    protected long                      cBitNumIOFS;
    protected long                      cBitMaskIOFS;
    protected long                      cBitNumOSTS;
    protected long                      cBitMaskOSTS;
    protected OSCCONObserver            cOSCCONObserver;
    /**
     * Re-entrancy guard: it is false while OSCCONObserver is handling a change, so nested OSCCON
     * notifications are dropped.
     */
    protected boolean                   cCanAccessOSCCON;
    /**
     * Set only around this class's own OSCCON writes, so OSCCONObserver does not treat them as
     * user writes.
     */
    protected boolean                   cInternalOSCCONWrite;

    protected SFR                       cSfrTimer1Con;
    protected long                      cBitNumT1On;
    protected long                      cBitMaskT1On;
    protected Timer1Observer            cTimer1Observer;
    protected boolean                   cCanAccessTimer1;

    protected Config                    cCfgCONFIG_FOSC;
    protected CONFIG_FOSCObserver       cCONFIG_FOSCObserver;
    protected boolean                   cCanAccessCONFIG_FOSC;
    protected Config                    cCfgCONFIG_FOSC2;
    protected CONFIG_FOSC2Observer      cCONFIG_FOSC2Observer;
    protected boolean                   cCanAccessCONFIG_FOSC2;

    protected Pin                       cPinCLKIN_OSC1;
    protected String                    cPinCLKINName;
    protected boolean                   cPinCLKINAcquired;
    protected Pin                       cPinCLKOUT_OSC2;
    protected String                    cPinCLKOUTName;
    protected boolean                   cPinCLKOUTAcquired;

    /**
     * Raw CONFIG_FOSC value, compared against the OSCL_FOSC_* constants in getOSC2IOState.
     */
    protected int                       cCfgOscillatorSelect;
    /**
     * True when CONFIG_FOSC2 selects the primary oscillator, false for the internal one; this
     * matters only while SCS is 0.
     */
    protected boolean                   cCfgOscillatorSelect2;
    /**
     * Current OSCCON SCS field, 0 to 3, which may be forced back to 0 by updateOscillator.
     */
    protected int                       cSystemClockSelect;

    protected boolean                   cClkOutEnabled;
    protected boolean                   cClkInEnabled;
    protected boolean                   cTimer1OSCEnabled;
    
    // Key for the oscillator configuration. Currently not used.
    protected String                    cDetailSelect;
    

    public OSC18_Scheme_L(String name)
    {
        super(name);
    }

    
    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc)
    {
        super.init(dataStore, periphDesc);
        cDataStore = dataStore;
        cPeriphDesc = periphDesc;
    }

    
    @Override
    public void configure(String detail) {

        // Local variables.
        ArrayList<String>  bitFieldNames = new ArrayList<String>();
        
        // Create instances and contexts
        cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);

        // detail must not be null, or substring throws a NullPointerException before any observer
        // is registered.
        cDetailSelect = detail.substring(0);
        
        cOSCCONObserver = new OSCCONObserver();
        cCanAccessOSCCON = true;
        cInternalOSCCONWrite = false;

        // Create observers.
        cSfrOSCCON = getSFR("OSCCON");
        cSfrOSCCON.addObserver(cOSCCONObserver);

        bitFieldNames.add("SCS");
        bitFieldNames.add("SCS0");
        // Both field names are passed to the lookup, but only the bit number is taken; the mask
        // stays the fixed two-bit OSCL_OSC_SCS_MASK.
        cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", bitFieldNames);
        cBitMaskSCS = OSCL_OSC_SCS_MASK;
        bitFieldNames.clear();
        bitFieldNames.add("IOFS");
        cBitNumIOFS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", bitFieldNames);
        cBitMaskIOFS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", bitFieldNames, true, 0x1);
        bitFieldNames.clear();
        bitFieldNames.add("OSTS");
        cBitNumOSTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", bitFieldNames);
        cBitMaskOSTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", bitFieldNames, true, 0x1);

        cTimer1Observer = new Timer1Observer();
        cCanAccessTimer1 = true;
        cSfrTimer1Con = getSFR("T1CON");
        cSfrTimer1Con.addObserver(cTimer1Observer);
        bitFieldNames.clear();
        bitFieldNames.add("T1OSCEN");
        cBitNumT1On = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T1CON", bitFieldNames);
        // updateOscillator compares the shifted and masked T1OSCEN field with 1, so this mask must
        // leave one bit after the shift.
        cBitMaskT1On = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("T1CON", bitFieldNames, true, 0x1);
        
        
        
        cCONFIG_FOSCObserver = new CONFIG_FOSCObserver();
        cCanAccessCONFIG_FOSC = true;
        cCfgCONFIG_FOSC = getConfig("CONFIG_FOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIG_FOSCObserver);
        cCONFIG_FOSC2Observer = new CONFIG_FOSC2Observer();
        cCanAccessCONFIG_FOSC2 = true;
        cCfgCONFIG_FOSC2 = getConfig("CONFIG_FOSC2");
        cCfgCONFIG_FOSC2.addObserver(cCONFIG_FOSC2Observer);

        cPinCLKIN_OSC1 = getPin("CLKIN");
        cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
        cPinCLKINAcquired = false;
        cPinCLKOUT_OSC2 = getPin("CLKOUT");
        cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
        cPinCLKOUTAcquired = false;

        // Default oscillator selections.
        cCfgOscillatorSelect = 3;
        // These defaults (FOSC 3, which is OSCL_FOSC_ECPLL; FOSC2 primary; SCS 0) hold until the
        // first notification. Pin ownership and status bits are not computed here, only in
        // updateOscillator.
        cCfgOscillatorSelect2 = true;
        cSystemClockSelect = 0;
    
        // Initialize.
        cClkOutEnabled = false;
        cTimer1OSCEnabled = false;
    }

    
    /**
     * The null checks let this run even if configure never ran or stopped partway. A pin is
     * released only if its acquired flag shows that updatePinOwnership took it.
     */
    public void releaseAll() {
        if (cSfrOSCCON != null) 
            cSfrOSCCON.removeObserver(cOSCCONObserver);
        if (cCfgCONFIG_FOSC != null) 
            cCfgCONFIG_FOSC.removeObserver(cCONFIG_FOSCObserver);
        if (cCfgCONFIG_FOSC2 != null) 
            cCfgCONFIG_FOSC2.removeObserver(cCONFIG_FOSC2Observer);
        if (cSfrTimer1Con != null)
            cSfrTimer1Con.removeObserver(cTimer1Observer);

        // Release pins.
        if (cPinCLKOUTAcquired && (cPinCLKOUT_OSC2 != null)) 
            cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        if (cPinCLKINAcquired && (cPinCLKIN_OSC1 != null)) 
            cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
    }

        
    /**
     * The CONFIG_FOSC observer to be notified of changes in CONFIG_FOSC.
     * 
     */
    protected class CONFIG_FOSCObserver implements Config.ConfigObserver {

        @Override
        public void update(Config.ConfigObserver.ConfigEvent event) {
            // A nested notification raised while this handler runs is ignored, and the finally
            // block restores the flag even if updateOscillator throws.
            if (cCanAccessCONFIG_FOSC) {
                try {
                    cCanAccessCONFIG_FOSC = false;
                    // Only CONFIG_CHANGED is acted on; any other event leaves the state untouched.
                    switch (event) {
                        case CONFIG_CHANGED:
                            long v = cCfgCONFIG_FOSC.get();
                            updateOscillator(1, v);
                            break;
                    }                
                }
                finally {
                    cCanAccessCONFIG_FOSC = true;
                }
            }
        }

    }

    
    /**
     * The CONFIG_FOSC2 observer to be notified of changes in CONFIG_FOSC2.
     * 
     */
    protected class CONFIG_FOSC2Observer implements Config.ConfigObserver {

        @Override
        public void update(Config.ConfigObserver.ConfigEvent event) {
            if (cCanAccessCONFIG_FOSC2) {
                try {
                    cCanAccessCONFIG_FOSC2 = false;
                    switch (event) {
                        case CONFIG_CHANGED:
                            long v = cCfgCONFIG_FOSC2.get();
                            // Signal 21 turns the CONFIG_FOSC2 value into the
                            // cCfgOscillatorSelect2 flag.
                            updateOscillator(21, v);
                            break;
                    }                
                }
                finally {
                    cCanAccessCONFIG_FOSC2 = true;
                }
            }
        }

    }

    
    /**
     * The OSCCON observer to be notified of changes in OSCCON.
     * 
     */
    protected class OSCCONObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            // cInternalOSCCONWrite is checked as well as the guard, because updateStatusBits and
            // the SCS fallback write OSCCON from inside updateOscillator.
            if (cCanAccessOSCCON && !cInternalOSCCONWrite) {
                try {
                    cCanAccessOSCCON = false;
                    switch (event) {
                        case SFR_CHANGED:
                            // The whole register is passed; updateOscillator extracts the SCS
                            // field itself.
                            updateOscillator(0, cSfrOSCCON.read());
                            break;
                    }                
                }
                finally {
                    cCanAccessOSCCON = true;
                }
            }
        }
    }

    
    /**
     * The T1CON observer to be notified of changes in T1CON.
     * 
     */
    protected class Timer1Observer implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessTimer1) {
                try {
                    cCanAccessTimer1 = false;
                    switch (event) {
                        case SFR_CHANGED:
                            // Signal 14 refreshes cTimer1OSCEnabled, which may immediately force
                            // an SCS fallback if Timer1 is the selected clock.
                            updateOscillator(14, cSfrTimer1Con.read());
                            break;
                    }                
                }
                finally {
                    cCanAccessTimer1 = true;
                }
            }
        }
    }

    
    /**
     * Update the oscillator and status bits to match system clock selection.
     * Signals: 0 OSCCON, 1 CONFIG_FOSC, 14 T1CON, 21 CONFIG_FOSC2.
     * 
     * @param signal the signal that is being updated.
     * @param value the new value of the signal.
     */
    protected void updateOscillator(int signal, long value)
    {
        // Store the new value of the signal.
        long field;
        // An unknown signal changes no cached state, but the checks, pins and status bits below
        // are still recomputed.
        switch (signal) {
            case 1:
                cCfgOscillatorSelect = (int)value;
                break;
            case 21:
                cCfgOscillatorSelect2 = (value == OSCL_FOSC2_FOSC_SELECT);
                break;
            case 0:
                // Example: cBitNumSCS 0 and OSCCON 0x4E give (0x4E >> 0) & 3 = 2, the primary
                // oscillator.
                cSystemClockSelect = (int)((value >> (int)cBitNumSCS) & cBitMaskSCS);
                break;
            case 14:
                // Example: cBitNumT1On 3 and T1CON 0x0B give (0x0B >> 3) & 1 = 1, so the Timer1
                // oscillator counts as enabled.
                field = (((value >> (int)cBitNumT1On) & cBitMaskT1On));
                cTimer1OSCEnabled = (field == 1);
                break;
        }

        // Check if T1OSC is not enabled and SCS is 1 (T1 oscillator).
        if ((cSystemClockSelect == OSCL_OSC_SCS_SECONDARY_TIMER1) && !cTimer1OSCEnabled) {

            // Fall back to SCS = 0 and clear the SCS bits in OSCCON.
            cSystemClockSelect = 0;
            // cSystemClockSelect is reset first so the cache matches the cleared SCS bits. The
            // flag keeps OSCCONObserver from handling this write.
            cInternalOSCCONWrite = true;
            value = cSfrOSCCON.read();
            value &= ~cBitMaskSCS;
            cSfrOSCCON.write(value);
            cInternalOSCCONWrite = false;
        }

        // Both pin ownership and status bits depend on cSystemClockSelect, so they run after the
        // fallback above has settled it.
        updatePinOwnership();

        // Update OSCCON.IOFS and OSCCON.OSTS bits.
        updateStatusBits();
    }
    

    /**
     * Update the oscillator's status bits to match the system clock select.
     */
    protected void updateStatusBits()
    {
        // Starting from the current OSCCON value keeps every bit other than OSTS and IOFS as it
        // is.
        long status = cSfrOSCCON.read();

        // Reset the bits, then set them from the oscillator settings.
     	status &= ~(1 << (int)cBitNumOSTS);
        // Both bits are cleared and then set again. Example: SCS 0 with FOSC2 primary sets only
        // OSTS, while SCS 1 (Timer1) leaves both clear.
        status &= ~(1 << (int)cBitNumIOFS);

        // For SCS 0, 2 or 3 exactly one of OSTS and IOFS ends up set; for SCS 1 neither is set.
        if ((cSystemClockSelect == OSCL_OSC_SCS_PRIMARY) || 
                ((cSystemClockSelect == 0) && cCfgOscillatorSelect2))
            status |= (1 << (int)cBitNumOSTS);
        if ((cSystemClockSelect == OSCL_OSC_SCS_INTERNAL) ||
                ((cSystemClockSelect == 0) && !cCfgOscillatorSelect2))
            status |= (1 << (int)cBitNumIOFS);

        // Flag set so this status write does not re-enter updateOscillator through OSCCONObserver.
        cInternalOSCCONWrite = true;
        cSfrOSCCON.write(status);
        cInternalOSCCONWrite = false;
    }


    /**
     * This method determines the mode of the PIC18 with respect to the
     * clocks.  It checks the system clock source and the FOSC selection,
     * and then acquires or releases ownership of the clock pins.
     */
    protected void updatePinOwnership() {
        // Both states come only from SCS, FOSC2 and FOSC; no pin or register is read here.
        cClkOutEnabled = getOSC2IOState();
        cClkInEnabled = getOSC1IOState();
        if (cClkOutEnabled) {
            // The acquired flags make each acquire or release happen once per transition, not on
            // every update.
            if (!cPinCLKOUTAcquired) {
                cPinCLKOUTAcquired = true;
                cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
                // CLKOUT is driven as an output once this class owns it.
                cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
            }
        }
        else {
            if (cPinCLKOUTAcquired) {
                cPinCLKOUTAcquired = false;
                cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
            }
        }
        if (cClkInEnabled) {
            if (!cPinCLKINAcquired) {
                cPinCLKINAcquired = true;
                cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
                // CLKIN is set as an input once this class owns it.
                cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
            }
        }
        else {
            if (cPinCLKINAcquired) {
                cPinCLKINAcquired = false;
                cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
            }
        }
    }


    /**
    * Return the current state of the CPU clock out on OSC2 pin.
    * Returns
    *  True if active.
    */
    protected boolean getOSC2IOState()
    {
        // Inactive when running from Timer1 or the internal oscillator.
        if ((cSystemClockSelect == OSCL_OSC_SCS_SECONDARY_TIMER1) ||
             (cSystemClockSelect == OSCL_OSC_SCS_INTERNAL) || 
             ((cSystemClockSelect == 0) && !cCfgOscillatorSelect2))
        {
            // False for SCS 1, SCS 3, or SCS 0 with FOSC2 choosing the internal path.
            return false;
        }

        // Check clock signal selection.
        if ((cSystemClockSelect == OSCL_OSC_SCS_PRIMARY) ||
            ((cSystemClockSelect == 0) && cCfgOscillatorSelect2))
        {
            // Inactive in HS and HSPLL modes.
            if ((cCfgOscillatorSelect == OSCL_FOSC_HS) ||
                (cCfgOscillatorSelect == OSCL_FOSC_HSPLL))
                return false;
        }
        // True for the primary path in modes other than HS and HSPLL. Example: SCS 2 with FOSC 2
        // (EC) skips both returns, so CLKOUT is active.
        return true;
    }


    /**
    * Return the current state of the CPU clock in on OSC1 pin.
    * Returns
    *  True if active.
    */
    protected boolean getOSC1IOState()
    {
        // Same test as the first check in getOSC2IOState, so CLKIN is held whenever the primary
        // path is selected, whatever the FOSC mode.
        if ((cSystemClockSelect == OSCL_OSC_SCS_SECONDARY_TIMER1) ||
            (cSystemClockSelect == OSCL_OSC_SCS_INTERNAL) || 
            ((cSystemClockSelect == 0) && !cCfgOscillatorSelect2))
        {
            return false;
        }
        return true;
    }

}
