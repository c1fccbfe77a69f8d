/*
 * Simulates a PIC18 oscillator whose only input is the CONFIG_FOSC configuration value. The
 * CONFIG_FOSC observer passes each change to updateOscillator, which stores the value and
 * recomputes clock-pin ownership. CLKOUT is claimed as an output for every value except ECIO, and
 * CLKIN is claimed as an input on the first update and kept. init must come before configure,
 * which attaches the observer; releaseAll detaches it and returns held pins.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCHandlerInterface;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

@SuppressWarnings("Duplicates")
public class OSC18_Scheme_F extends PeripheralDefault implements OSCHandlerInterface {

    /**
     * Raw CONFIG_FOSC values; only ECIO is tested in updatePinOwnership, so the reserved codes act
     * like HS and keep CLKOUT claimed.
     */
    public static final long OSCF_FOSC_RESERVED_1   =   0x0000000000000000L; // LP NG
    public static final long OSCF_FOSC_RESERVED_2   =   0x0000000000000001L; // XT NG
    public static final long OSCF_FOSC_HS           =	0x0000000000000002L; // default
    public static final long OSCF_FOSC_RESERVED_3   =	0x0000000000000003L; // RC NG
    public static final long OSCF_FOSC_EC 		    =	0x0000000000000004L;
    public static final long OSCF_FOSC_ECIO 	    =	0x0000000000000005L;
    public static final long OSCF_FOSC_HSPLL        =	0x0000000000000006L;
    public static final long OSCF_FOSC_RESERVED_4   =	0x0000000000000007L; // RCIO NG

    protected SimulatorDataStore            cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities cOSCUtilities;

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
     * Raw CONFIG_FOSC value, HS (2) until the first CONFIG_CHANGED; no pin is owned before that
     * first notification.
     */
    protected int cCfgOscillatorSelect;

    protected String                        cDetailSelect;

    public OSC18_Scheme_F(String id) {
        super(id);
    }

    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);
        this.cDataStore = dStore;
        this.cPeriphDesc = pDesc;
    }

    /**
     * Must follow init, as OSCUtilities and the config and pin lookups use the stored data store
     * and descriptor.
     */
    public void configure(String detail) {
        this.cOSCUtilities = new OSCUtilities(this.cDataStore, this.cPeriphDesc);
        this.cDetailSelect = detail.substring(0);
        this.cCONFIG_FOSCObserver = new OSC18_Scheme_F.CONFIG_FOSCObserver();
        this.cCanAccessCONFIG_FOSC = true;
        this.cCfgCONFIG_FOSC = this.getConfig("CONFIG_FOSC");
        this.cCfgCONFIG_FOSC.addObserver(this.cCONFIG_FOSCObserver);

        this.cPinCLKIN_OSC1 = this.getPin("CLKIN");
        this.cPinCLKINName = this.getRealPinNameFromKeyValue("CLKIN");
        this.cPinCLKINAcquired = false;
        this.cPinCLKOUT_OSC2 = this.getPin("CLKOUT");
        this.cPinCLKOUTName = this.getRealPinNameFromKeyValue("CLKOUT");
        this.cPinCLKOUTAcquired = false;

        this.cCfgOscillatorSelect  = (int)OSCF_FOSC_HS;
    }

    /**
     * Pins are released only while the acquired flags show they are held.
     */
    public void releaseAll() {
        if( this.cCfgCONFIG_FOSC != null) {
            this.cCfgCONFIG_FOSC.removeObserver( this.cCONFIG_FOSCObserver);
        }
        if( cPinCLKOUTAcquired && this.cPinCLKOUT_OSC2 != null) {
            this.cPinCLKOUT_OSC2.releaseOwnership(this.cPinCLKOUTName);
        }
        if( cPinCLKINAcquired && this.cPinCLKIN_OSC1 != null) {
            this.cPinCLKIN_OSC1.releaseOwnership(this.cPinCLKINName);
        }
    }

    /**
     * Handles only CONFIG_CHANGED; the access flag drops a nested notification from the same
     * config during an update and is restored in finally even on an exception.
     */
    protected class CONFIG_FOSCObserver implements Config.ConfigObserver {
        public void update(Config.ConfigObserver.ConfigEvent event) {
            if( OSC18_Scheme_F.this.cCanAccessCONFIG_FOSC) {
                try {
                    OSC18_Scheme_F.this.cCanAccessCONFIG_FOSC = false;
                    long v;
                    switch (event) {
                        case CONFIG_CHANGED:
                            v = OSC18_Scheme_F.this.cCfgCONFIG_FOSC.get();
                            OSC18_Scheme_F.this.updateOscillator( 1, v);
                            break;
                        default:
                            break;
                    }
                } finally {
                    OSC18_Scheme_F.this.cCanAccessCONFIG_FOSC = true;
                }
            }
        }
    }

    /**
     * Only selector 1 stores a value; pin ownership is recomputed on every call.
     */
    protected void updateOscillator( int select, long value) {
        switch( select) {
            case 1:
                this.cCfgOscillatorSelect = (int)value;
                break;
        }

        // Update OSC1 pin usage - depends on oscillator selected, etc.
        this.updatePinOwnership();
    }

    protected void updatePinOwnership() {
        // Example: FOSC ECIO (5) releases CLKOUT if held, while HS (2) or any reserved code claims
        // it once and sets it as an output.
        if( this.cCfgOscillatorSelect != OSCF_FOSC_ECIO) {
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

        // CLKIN has no release path here, so once taken it stays owned until releaseAll.
        if( ! this.cPinCLKINAcquired) {
            this.cPinCLKINAcquired = true;
            this.cPinCLKIN_OSC1.acquireOwnership( this.cPinCLKINName);
            this.cPinCLKIN_OSC1.setIOState( Pin.IOState.INPUT);
        }
    }
}
