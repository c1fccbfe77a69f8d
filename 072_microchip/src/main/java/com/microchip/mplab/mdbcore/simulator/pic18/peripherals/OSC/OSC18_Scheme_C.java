/*
 * Simulates a PIC18 oscillator block from three inputs: the SCS clock-select field of OSCCON, the
 * T1OSCEN bit of T1CON and the CONFIG_FOSC configuration value. Each of the three observers passes
 * its change to updateOscillator with a selector (0, 14 or 1). updateOscillator stores the new
 * value and forces SCS back to primary when Timer1 is selected but its oscillator is off. It then
 * recomputes CLKIN/CLKOUT pin ownership and rewrites the OSTS status bit. init must run before
 * configure, which looks up the registers and pins and attaches the observers; releaseAll detaches
 * them and returns any held pins.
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

@SuppressWarnings("Duplicates")
public class OSC18_Scheme_C extends PeripheralDefault implements OSCHandlerInterface {

    /**
     * Raw CONFIG_FOSC values, compared directly against cCfgOscillatorSelect; only ECIO, RCIO,
     * INTR_6P7P and INTR_6C7P change pin ownership, so any other value leaves both clock pins
     * claimed while SCS is 0.
     */
    public static final long OSCC_FOSC_LP 		   =	0x0000000000000000L;
    public static final long OSCC_FOSC_XT 		   =	0x0000000000000001L;
    public static final long OSCC_FOSC_HS 		   =	0x0000000000000002L;
    public static final long OSCC_FOSC_RC  		   =	0x0000000000000003L;
    public static final long OSCC_FOSC_EC 		   =	0x0000000000000004L;
    public static final long OSCC_FOSC_ECIO 	   =	0x0000000000000005L;
    public static final long OSCC_FOSC_HSPLL 	   =	0x0000000000000006L;
    public static final long OSCC_FOSC_RCIO  	   =	0x0000000000000007L; // default
    public static final long OSCC_FOSC_INTR_6P7P   =	0x0000000000000008L;
    public static final long OSCC_FOSC_INTR_6C7P   =	0x0000000000000009L;

    public static final long OSCC_FOSC_RC_MASK    =	0x000000000000000EL;
    public static final long OSCC_FOSC_RC_MASK_R1  =	0x000000000000000CL;
    public static final long OSCC_FOSC_RC_MASK_R2  =	0x000000000000000AL;

    public static final long OSCC_FCMEN_FSCM_ENABLED				=   0x0000000000000001L;
    public static final long OSCC_IESO_ENABLED						=	0x0000000000000001L;

    /**
     * SCS field values after shifting: 0 primary, 1 Timer1 oscillator, 2 internal block;
     * updateOscillator clamps a raw 3 to 2, so cSystemClockSelect stays in 0..2.
     */
    public static final long OSCC_OSC_SCS_MASK							=	0x0000000000000003L;
    public static final long OSCC_OSC_SCS_PRIMARY						=	0x0000000000000000L;
    public static final long OSCC_OSC_SCS_SECONDARY_TIMER1				=	0x0000000000000001L;
    public static final long OSCC_OSC_SCS_INTERNAL_BLOCK				=	0x0000000000000002L;

    public static final long OSCC_OSC_IOFS_MASK						    =	0x0000000000000004L;
    public static final long OSCC_OSC_IOFS_STABLE						=	0x0000000000000004L;

    public static final long OSCC_OSC_OSTS_MASK							=	0x0000000000000008L;
    public static final long OSCC_OSC_OSTS_PRIMARY_RUNNING				=	0x0000000000000008L;

    protected SimulatorDataStore            cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities cOSCUtilities;
    protected SFR cSfrOSCCON;
    protected long cBitNumSCS;
    protected long cBitMaskSCS;
    protected long cBitNumIOFS;
    protected long cBitMaskIOFS;
    protected long cBitNumOSTS;
    protected long cBitMaskOSTS;
    protected OSC18_Scheme_C.OSCCONObserver cOSCCONObserver;
    /**
     * cCanAccessOSCCON blocks re-entry while the OSCCON observer is running; cInternalOSCCONWrite
     * is raised around this class's own OSCCON writes so they are not taken as a new clock-select
     * request.
     */
    protected boolean cCanAccessOSCCON;
    protected boolean cInternalOSCCONWrite;

    protected SFR cSfrTimer1Con;
    protected long cBitNumT1On;
    protected long cBitMaskT1On;
    protected Timer1Observer cTimer1Observer;
    protected boolean cCanAccessTimer1;

    protected Config cCfgCONFIG_FOSC;
    protected CONFIG_FOSCObserver cCONFIG_FOSCObserver;
    protected boolean cCanAccessCONFIG_FOSC;

    protected Pin cPinCLKIN_OSC1;
    protected String cPinCLKINName;
    protected boolean cPinCLKINAcquired;
    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKOUTName;
    protected boolean cPinCLKOUTAcquired;

    /**
     * The unmasked CONFIG_FOSC value and the clamped SCS field; together with cTimer1OSCEnabled
     * they are the state from which updateOscillator derives pin ownership and OSTS.
     */
    protected int cCfgOscillatorSelect;
    protected int cSystemClockSelect;

    protected boolean cClkOutEnabled;
    protected boolean cClkInEnabled;
    protected boolean cTimer1OSCEnabled;

    protected String                        cDetailSelect;

    public OSC18_Scheme_C(String id) {
        super(id);
    }

    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);
        this.cDataStore = dStore;
        this.cPeriphDesc = pDesc;
    }

    /**
     * Must follow init, since OSCUtilities and the lookups use cDataStore and cPeriphDesc. Each
     * observer's guard flag is set true before the observer is attached, so the first notification
     * is processed.
     */
    public void configure(String detail) {
        this.cOSCUtilities = new OSCUtilities(this.cDataStore, this.cPeriphDesc);
        this.cDetailSelect = detail.substring(0);
        this.cOSCCONObserver = new OSC18_Scheme_C.OSCCONObserver();
        this.cCanAccessOSCCON = true;
        this.cInternalOSCCONWrite = false;
        this.cSfrOSCCON = this.getSFR("OSCCON");
        this.cSfrOSCCON.addObserver(this.cOSCCONObserver);
        // One list is reused for every field lookup and cleared between them; SCS is looked up
        // under both names SCS and SCS0, and its mask is the fixed two-bit OSCC_OSC_SCS_MASK
        // rather than a looked-up one.
        ArrayList<String> fieldNames = new ArrayList<>();
        fieldNames.add("SCS");
        fieldNames.add("SCS0");
        this.cBitNumSCS = this.cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        this.cBitMaskSCS = OSCC_OSC_SCS_MASK;
        fieldNames.clear();
        fieldNames.add("IOFS");
        this.cBitNumIOFS = this.cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        this.cBitMaskIOFS = this.cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 1);
        fieldNames.clear();
        fieldNames.add("OSTS");
        this.cBitNumOSTS = this.cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        this.cBitMaskOSTS = this.cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 1);

        this.cTimer1Observer = new OSC18_Scheme_C.Timer1Observer();
        this.cCanAccessTimer1 = true;
        this.cSfrTimer1Con = this.getSFR("T1CON");
        this.cSfrTimer1Con.addObserver(this.cTimer1Observer);
        fieldNames.clear();
        fieldNames.add("T1OSCEN");
        this.cBitNumT1On = this.cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T1CON", fieldNames);
        this.cBitMaskT1On = this.cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("T1CON", fieldNames, true, 1);

        this.cCONFIG_FOSCObserver = new OSC18_Scheme_C.CONFIG_FOSCObserver();
        this.cCanAccessCONFIG_FOSC = true;
        this.cCfgCONFIG_FOSC = this.getConfig("CONFIG_FOSC");
        this.cCfgCONFIG_FOSC.addObserver(this.cCONFIG_FOSCObserver);

        this.cPinCLKIN_OSC1 = this.getPin("CLKIN");
        this.cPinCLKINName = this.getRealPinNameFromKeyValue("CLKIN");
        this.cPinCLKINAcquired = false;
        this.cPinCLKOUT_OSC2 = this.getPin("CLKOUT");
        this.cPinCLKOUTName = this.getRealPinNameFromKeyValue("CLKOUT");
        this.cPinCLKOUTAcquired = false;

        // Starting state until the first notification: FOSC taken as RCIO, SCS primary, Timer1
        // oscillator off. No pin is claimed here; ownership is first settled when an observer
        // calls updateOscillator.
        this.cCfgOscillatorSelect  = (int)OSCC_FOSC_RCIO;
        this.cSystemClockSelect = 0;

        this.cClkOutEnabled = false;
        this.cTimer1OSCEnabled = false;
    }

    /**
     * Observers are detached only for references that were set, and pins are released only while
     * the acquired flags show this instance holds them.
     */
    public void releaseAll() {
        if( this.cSfrOSCCON != null) {
            this.cSfrOSCCON.removeObserver( this.cOSCCONObserver);
        }
        if( this.cCfgCONFIG_FOSC != null) {
            this.cCfgCONFIG_FOSC.removeObserver( this.cCONFIG_FOSCObserver);
        }
        if( this.cSfrTimer1Con != null) {
            this.cSfrTimer1Con.removeObserver( this.cTimer1Observer);
        }
        if( cPinCLKOUTAcquired && this.cPinCLKOUT_OSC2 != null) {
            this.cPinCLKOUT_OSC2.releaseOwnership(this.cPinCLKOUTName);
        }
        if( cPinCLKINAcquired && this.cPinCLKIN_OSC1 != null) {
            this.cPinCLKIN_OSC1.releaseOwnership(this.cPinCLKINName);
        }
    }

    /**
     * Reacts only to CONFIG_CHANGED, passing the full configuration value as selector 1. The
     * access flag drops a nested notification from the same config while one is handled, and
     * finally restores it even if the update throws.
     */
    protected class CONFIG_FOSCObserver implements Config.ConfigObserver {
        public void update(Config.ConfigObserver.ConfigEvent event) {
            if( OSC18_Scheme_C.this.cCanAccessCONFIG_FOSC) {
                try {
                    OSC18_Scheme_C.this.cCanAccessCONFIG_FOSC = false;
                    long v;
                    switch (event) {
                        case CONFIG_CHANGED:
                            v = OSC18_Scheme_C.this.cCfgCONFIG_FOSC.get();
                            OSC18_Scheme_C.this.updateOscillator( 1, v);
                            break;
                        default:
                            break;
                    }
                } finally {
                    OSC18_Scheme_C.this.cCanAccessCONFIG_FOSC = true;
                }
            }
        }
    }

    /**
     * Normal CLKG OSCCON register state update
     */
    protected class OSCCONObserver implements SFR.SFRObserver {
        /**
         * Passes the whole OSCCON value as selector 0 on SFR_CHANGED. Notifications are skipped
         * while cInternalOSCCONWrite is set, as during the writes in updateOscillator and
         * updateStatusBits; without that check each status write would re-enter updateOscillator.
         */
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if( OSC18_Scheme_C.this.cCanAccessOSCCON) {
                if( !OSC18_Scheme_C.this.cInternalOSCCONWrite) {
                    try {
                        OSC18_Scheme_C.this.cCanAccessOSCCON = false;
                        switch (event) {
                            case SFR_CHANGED:
                                OSC18_Scheme_C.this.updateOscillator(0, OSC18_Scheme_C.this.cSfrOSCCON.read());
                                break;
                            default:
                                break;
                        }
                    } finally {
                        OSC18_Scheme_C.this.cCanAccessOSCCON = true;
                    }
                }
            }
        }
    }

    /**
     *  Timer1 OSCEN
     */
    protected class Timer1Observer implements SFR.SFRObserver {
        /**
         * Passes the whole T1CON value as selector 14 on SFR_CHANGED, guarded like the config
         * observer.
         */
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if( OSC18_Scheme_C.this.cCanAccessTimer1) {
                try {
                    OSC18_Scheme_C.this.cCanAccessTimer1 = false;
                    switch (event) {
                        case SFR_CHANGED:
                            OSC18_Scheme_C.this.updateOscillator(14, OSC18_Scheme_C.this.cSfrTimer1Con.read());
                            break;
                        default:
                            break;
                    }
                } finally {
                    OSC18_Scheme_C.this.cCanAccessTimer1 = true;
                }
            }
        }
    }

    /**
     * Selector 0 takes SCS from an OSCCON value, 1 stores the CONFIG_FOSC value unchanged, 14
     * takes T1OSCEN from a T1CON value; any other selector stores nothing but still runs the steps
     * below. Pins are refreshed before OSTS, so both see the final cSystemClockSelect.
     */
    protected void updateOscillator( int select, long value) {
        long field;
        switch( select) {
            case 0:
                field = ((value >> (int)this.cBitNumSCS) & this.cBitMaskSCS);
                // Example: cBitNumSCS 0 and OSCCON 0x7B give 0x7B & 3 = 3, stored as 2 (internal
                // block).
                if( field > 2) {
                    field = 2;
                }
                this.cSystemClockSelect = (int)field;
                break;
            case 1:
                this.cCfgOscillatorSelect = (int)value;
                break;
            case 14:
                field = ((value >> (int)this.cBitNumT1On) & this.cBitMaskT1On);
                // Only a field value of exactly 1 counts as enabled.
                this.cTimer1OSCEnabled = (field == 1);
                break;
        }

        // Runs on every call, so turning T1OSCEN off while SCS is 1 also drops the selection back
        // to primary.
        if( (this.cSystemClockSelect == 1) && (!this.cTimer1OSCEnabled)) {
            // Request is to enable Timer1 OSC and Timer1 OSC not enabled, force request to Primary by writing back to OSCCON
            this.cSystemClockSelect = 0;
            // The flag makes the OSCCON observer ignore this write; its own access flag is not
            // enough because this path is also reached from the T1CON and config observers.
            this.cInternalOSCCONWrite = true;
            long regValue = this.cSfrOSCCON.read();
            // Clears bits 0 and 1 of the value read and keeps the rest, e.g. 0x49 becomes 0x48.
            regValue &= (~OSCC_OSC_SCS_MASK);
            this.cSfrOSCCON.write( regValue);
            this.cInternalOSCCONWrite = false;
        }

        // Update OSC1 pin usage - depends on oscillator selected, etc.
        this.updatePinOwnership();

        // Update status bits
        this.updateStatusBits();
    }

    /**
     * Rewrites OSCCON with only the OSTS bit changed: cleared when SCS is 1 (Timer1 source), set
     * for any other selection.
     */
    protected void updateStatusBits() {
        // Example: cBitNumOSTS 3, OSCCON 0x09 and SCS 1 give 0x09 & ~0x08 = 0x01; with SCS 0 and
        // OSCCON 0x00 the result is 0x08.
        long status = (this.cSfrOSCCON.read() & (~(1 << (int)this.cBitNumOSTS)));
        if( this.cSystemClockSelect != 1) {
            status |= (1 << (int)this.cBitNumOSTS);
        }
        this.cInternalOSCCONWrite = true;
        this.cSfrOSCCON.write( status);
        this.cInternalOSCCONWrite = false;
    }

    /**
     * Takes or returns each clock pin only when its computed state changes, so repeated calls with
     * the same state leave ownership alone; a claimed CLKOUT becomes an output and a claimed CLKIN
     * an input.
     */
    protected void updatePinOwnership() {
        this.cClkOutEnabled = this.getOSC2IOState();
        this.cClkInEnabled = this.getOSC1IOState();

        if( cClkOutEnabled) {
            if( ! this.cPinCLKOUTAcquired) {
                this.cPinCLKOUTAcquired = true;
                this.cPinCLKOUT_OSC2.acquireOwnership( this.cPinCLKOUTName);
                this.cPinCLKOUT_OSC2.setIOState( Pin.IOState.OUTPUT);
            }
        } else {
            if (this.cPinCLKOUTAcquired) {
                this.cPinCLKOUTAcquired = false;
                this.cPinCLKOUT_OSC2.releaseOwnership( this.cPinCLKOUTName);
            }
        }

        if( cClkInEnabled) {
            if( ! this.cPinCLKINAcquired) {
                this.cPinCLKINAcquired = true;
                this.cPinCLKIN_OSC1.acquireOwnership( this.cPinCLKINName);
                this.cPinCLKIN_OSC1.setIOState( Pin.IOState.INPUT);
            }
        } else {
            if (this.cPinCLKINAcquired) {
                this.cPinCLKINAcquired = false;
                this.cPinCLKIN_OSC1.releaseOwnership( this.cPinCLKINName);
            }
        }
    }

    /**
     * True means CLKOUT is used by the oscillator. Example: SCS 0 with FOSC HS (2) returns true
     * and the pin is claimed; SCS 0 with ECIO (5), or SCS 1 or 2, returns false and the pin is
     * released.
     */
    protected boolean getOSC2IOState() {
        if( (this.cSystemClockSelect == 1) || (this.cSystemClockSelect == 2) ||
                ( (this.cSystemClockSelect == 0) &&
                        ((this.cCfgOscillatorSelect == OSCC_FOSC_ECIO) ||
                                (this.cCfgOscillatorSelect == OSCC_FOSC_RCIO) ||
                                (this.cCfgOscillatorSelect == OSCC_FOSC_INTR_6P7P)) )) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same scheme for CLKIN, but under SCS 0 only INTR_6C7P (9) and INTR_6P7P (8) free it, so RCIO
     * (7) and ECIO (5) keep CLKIN claimed while releasing CLKOUT.
     */
    protected boolean getOSC1IOState() {
        if( (this.cSystemClockSelect == 1) || (this.cSystemClockSelect == 2) ||
                ((this.cSystemClockSelect == 0) &&
                        ((this.cCfgOscillatorSelect == OSCC_FOSC_INTR_6C7P) ||
                                (this.cCfgOscillatorSelect == OSCC_FOSC_INTR_6P7P)) )) {
            return false;
        } else {
            return true;
        }
    }

}
