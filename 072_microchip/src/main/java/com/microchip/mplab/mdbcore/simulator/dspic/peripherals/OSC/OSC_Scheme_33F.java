/*
 * Simulates the oscillator block of a dsPIC device: it keeps the OSCCON register in step with the
 * oscillator configuration fields and with program writes to OSCCON, and it assigns the clock and
 * secondary-oscillator pins. After init stores the data store, configure looks up the SFR, the
 * configuration fields, the pins and the lock peripheral, attaches an observer to each, then
 * replays the main configuration observers once to set the start-up state. Changes to the main
 * configuration fields, OSCCON writes and power-on resets all pass through updateOscillator.
 * updateOscillator updates the cached settings, enforces the sticky clock-switch-disable and
 * IOLOCK rules, reassigns pins and hands the result to updateClockAndStatusBits to complete a
 * clock switch. Outside start-up, OSCCON writes are accepted only for a byte unlocked by
 * OSCCONLOCK events, and cLastOSCCONValue holds the last accepted value for merging and restoring.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OSCCONLock;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCHandlerInterface;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

import java.util.List;

/**
 * 33F devices Oscillator implementation
 */
public class OSC_Scheme_33F extends PeripheralDefault implements
        OSCHandlerInterface {

    // Configuration bit values
    public static final long OSC33F_FOSCSEL_FNOSC_FRC                      = 0x0;
    public static final long OSC33F_FOSCSEL_FNOSC_FRCPLL                   = 0x1;
    public static final long OSC33F_FOSCSEL_FNOSC_XT_HS_EC                 = 0x2;
    public static final long OSC33F_FOSCSEL_FNOSC_XTPLL_HSPLL_ECPLL        = 0x3;
    public static final long OSC33F_FOSCSEL_FNOSC_SOSC                     = 0x4;
    public static final long OSC33F_FOSCSEL_FNOSC_LPRC                     = 0x5;
    public static final long OSC33F_FOSCSEL_FNOSC_FRCDIV16                 = 0x6;
    public static final long OSC33F_FOSCSEL_FNOSC_FRCDIVN                  = 0x7;
    /**
     * Primary oscillator modes, compared as raw numbers in updatePinOwnership: 1 and 2 always take
     * CLKOUT, 0 and 3 take it only when OSCIOFNC is 1, and 3 also frees CLKIN.
     */
    public static final long OSC33F_FOSC_POSCMD_EC                         = 0x00;
    public static final long OSC33F_FOSC_POSCMD_XT                         = 0x01;
    public static final long OSC33F_FOSC_POSCMD_HS                         = 0x02;
    public static final long OSC33F_FOSC_POSCMD_DISABLED                   = 0x03;
    public static final long OSC33F_FOSC_OSCIOFNC_OUTPUT                   = 0x01;
    /**
     * FCKSM settings; isValidClockSwitch refuses any switch when bit 1 (mask 0x2) is set, which
     * covers the values 2 and 3.
     */
    public static final long OSC33F_FOSC_FCKSM_SEN_FSCMEN                  = 0x00;
    public static final long OSC33F_FOSC_FCKSM_SEN_FSCMDIS                 = 0x01;
    public static final long OSC33F_FOSC_FCKSM_SDIS_FSCMDIS                = 0x02;

    // OSCCON bit values
    public static final long OSC33F_OSCCON_OSWEN                           = 0x0001;
    /**
     * Single-bit masks within OSCCON; CLKSWITCH_DISABLED is latched by updateOscillator once a
     * write sets it, and IOLOCK is forced back on when IOL1WAY is set.
     */
    public static final long OSC33F_OSCCON_SECONDARY_OSC_ENABLED           = 0x0002;
    public static final long OSC33F_OSCCON_CF_FAILDETECTED                 = 0x0008;
    public static final long OSC33F_OSCCON_PLL_LOCKED                      = 0x0020;
    public static final long OSC33F_OSCCON_IOLOCK                          = 0x0040;
    public static final long OSC33F_OSCCON_CLKSWITCH_DISABLED              = 0x0080;

    /**
     * NOSC field mask and values, each equal to the matching FNOSC value shifted left by 8, so
     * FNOSC 3 gives 0x0300.
     */
    public static final long OSC33F_OSCCON_NEWOSC                          = 0x0700;
    public static final long OSC33F_OSCCON_NEWOSC_FRC                      = 0x0000;
    public static final long OSC33F_OSCCON_NEWOSC_FRCPLL                   = 0x0100;
    public static final long OSC33F_OSCCON_NEWOSC_XT_HS_EC                 = 0x0200;
    public static final long OSC33F_OSCCON_NEWOSC_XTPLL_HSPLL_ECPLL        = 0x0300;
    public static final long OSC33F_OSCCON_NEWOSC_SOSC                     = 0x0400;
    public static final long OSC33F_OSCCON_NEWOSC_LPRC                     = 0x0500;
    public static final long OSC33F_OSCCON_NEWOSC_FRCDIV16                 = 0x0600;
    public static final long OSC33F_OSCCON_NEWOSC_FRCDIVN                  = 0x0700;

    /**
     * COSC field mask and values, each equal to the FNOSC value shifted left by 12; shifting a
     * NOSC value left by 4 gives the matching COSC value, e.g. 0x0300 becomes 0x3000.
     */
    public static final long OSC33F_OSCCON_CUROSC                          = 0x7000;
    public static final long OSC33F_OSCCON_CUROSC_FRC                      = 0x0000;
    public static final long OSC33F_OSCCON_CUROSC_FRCPLL                   = 0x1000;
    public static final long OSC33F_OSCCON_CUROSC_XT_HS_EC                 = 0x2000;
    public static final long OSC33F_OSCCON_CUROSC_XTPLL_HSPLL_ECPLL        = 0x3000;
    public static final long OSC33F_OSCCON_CUROSC_SOSC                     = 0x4000;
    public static final long OSC33F_OSCCON_CUROSC_LPRC                     = 0x5000;
    public static final long OSC33F_OSCCON_CUROSC_FRCDIV16                 = 0x6000;
    public static final long OSC33F_OSCCON_CUROSC_FRCDIVN                  = 0x7000;

    /**
     * Saved by init and used by configure to build OSCUtilities and to find the processor, pins
     * and peripherals, so configure depends on init having run first.
     */
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities cOSCUtilities;

    // Configuration Bits
    protected Config cCfgCONFIG_FNOSC;
    /**
     * Each config field has an observer and an access flag; the flag is false while that
     * observer's update runs, so a nested notification for the same field is ignored, and it stays
     * false when configure finds no such field.
     */
    protected CONFIG_FNOSC_Observer cCONFIG_FNOSC_Observer;
    protected boolean cCanAccessCONFIG_FNOSC;

    protected Config cCfgCONFIG_POSCMD;
    protected CONFIG_POSCMD_Observer cCONFIG_POSCMD_Observer;
    protected boolean cCanAccessCONFIG_POSCMD;

    protected Config cCfgCONFIG_OSCIOFNC;
    protected CONFIG_OSCIOFNC_Observer cCONFIG_OSCIOFNC_Observer;
    protected boolean cCanAccessCONFIG_OSCIOFNC;

    protected Config cCfgCONFIG_FCKSM;
    protected CONFIG_FCKSM_Observer cCONFIG_FCKSM_Observer;
    protected boolean cCanAccessCONFIG_FCKSM;

    protected Config cCfgCONFIG_IOL1WAY;
    protected CONFIG_IOL1WAY_Observer cCONFIG_IOL1WAY_Observer;
    protected boolean cCanAccessCONFIG_IOL1WAY;

    /**
     * SOSCSEL and SOSCSRC have no access flag; their observers only move the secondary oscillator
     * pin ownership and never call updateOscillator.
     */
    protected Config cCfgCONFIG_SOSCSEL;
    protected CONFIG_SOSCSEL_Observer cCONFIG_SOSCSEL_Observer;

    protected Config cCfgCONFIG_SOSCSRC;
    protected CONFIG_SOSCSRC_Observer cCONFIG_SOSCSRC_Observer;

    // Processor/Reset Handling 
    protected Processor cProcessor;
    /**
     * Lets a power-on reset rebuild OSCCON from the configuration fields.
     */
    protected Processor.ProcessorObserver cProcessorEventObserver;

    // OSCCON Control/Status bits
    protected SFR cSfrOSCCON;
    /**
     * Bit numbers and masks of the OSWEN, NOSC and COSC fields, read from the device's OSCCON
     * field descriptions in configure.
     */
    protected long cBitNumOSWEN;
    protected long cBitMaskOSWEN;
    
    protected long cBitNumNOSC;
    protected long cBitMaskNOSC;
    
    protected long cBitNumCOSC;
    protected long cBitMaskCOSC;

    // OSCCON Control/Status bit setting lock
    protected Peripheral cPeriphOSCCONLock;
    /**
     * Observer on the OSCCONLOCK peripheral; both references stay null when the device has no such
     * peripheral, and then no byte unlock event arrives.
     */
    protected OSCCONLockObserver cOSCCONLockObserver;

    // OSCCON Observer and access honoring
    protected OSCCONObserver cOSCCONObserver;
    /**
     * Re-entry guard for OSCCONObserver, false while a write is being handled.
     */
    protected boolean cCanAccessOSCCON;

    // Pins
    protected Pin cPinCLKIN_OSC1;
    /**
     * Real pin name used as the owner key when acquiring and releasing CLKIN; cPinCLKOUTName plays
     * the same part for CLKOUT.
     */
    protected String cPinCLKINName;
    protected boolean cPinCLKINAcquired; // Is true if we own the pin, else not
    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKOUTName;
    protected boolean cPinCLKOUTAcquired; // Is true if we own the pin, else not
    /**
     * Secondary oscillator pins, fetched straight from the processor's pin set; only the SOSCSEL
     * and SOSCSRC observers use them.
     */
    protected Pin cPinSOSCI;
    protected Pin cPinSOSCO;

    // Current osc config
    protected long cCfgInitialOscillatorSelect;
    /**
     * Cached configuration values set by updateOscillator: POSCMD, whether OSCIOFNC equals 1, and
     * FCKSM with 3 folded to 2.
     */
    protected long cCfgPrimaryOscillatorMode;
    protected boolean cCfgClkOutEnabled;
    protected long cCfgClockSwitchAndFailSafeMonitor;

    // Current Oscillator info
    protected boolean cSfrOscillatorSwitchInProcess;        // Set by writing NOSC, clear by setting OSWEN
    protected boolean cSfrSecondaryOscillatorEnabled;       // SOSCEN=1
    /**
     * Sticky flag, cleared by the first accepted OSCCON write that sets CLKSWITCH_DISABLED; only
     * configure sets it back to true.
     */
    protected boolean cSfrClockSwitchingEnabled;
    protected long cSfrNewOscillatorSelection;
    protected long cSfrCurrentOscillatorSelection;

    protected String cDetailSelect;

    /**
     * Write-permission flags read by OSCCONObserver. Init allows a whole-register write and is
     * true only during configure's set-up. High and Low are raised by OSCCONLOCK unlock events,
     * and each is cleared after the one write it let through.
     */
    protected boolean cOSCCONInitUnlocked;
    protected boolean cOSCCONHighUnlocked;
    protected boolean cOSCCONLowUnlocked;

    /**
     * Last accepted OSCCON value, refreshed at the end of every updateOscillator call;
     * OSCCONObserver uses it to fill in the locked byte or to restore a rejected write, and the
     * IOLOCK rule reads its IOLOCK bit.
     */
    protected long cLastOSCCONValue;
    protected boolean cIOLOCKWrittenAlready;
    /**
     * True when IOLOCK is one-way; configure defaults it to true, so without an IOL1WAY field a
     * write that clears IOLOCK has the bit put back.
     */
    protected boolean cIOL1WAYSet;

    // ==================================================
    // C'Tor
    // ==================================================
    public OSC_Scheme_33F ( String periphName ) {
        super( periphName );
        return;
    }

    // ==================================================
    // init()
    // ==================================================
    @Override
    public void init ( SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc ) {
        // Stores the data store and descriptor for configure; the lock peripheral references are
        // cleared here and are only filled in by configure.
        super.init( dStore, pDesc );
        cDataStore = dStore;
        cPeriphDesc = pDesc;

        // Disclaim holds
        cPeriphOSCCONLock = null;
        cOSCCONLockObserver = null;

        return;
    }    // init()

    // ==================================================
    // configure()
    // ==================================================
    @Override
    public void configure ( String detail ) {
        // OSCUtilities must exist before the bit-field lookups below, and it reads the data store
        // saved by init.
        cOSCUtilities = new OSCUtilities( cDataStore, cPeriphDesc );
        //
        // Get Handle
        //
        cDetailSelect = detail.substring(0);

        // Init unlocked is raised for the length of set-up so that a whole OSCCON write reaching
        // the observer during configure is accepted; it is dropped again once the start-up state
        // is in place.
        cOSCCONHighUnlocked = false;
        cOSCCONLowUnlocked = false;
        cOSCCONInitUnlocked = true;
        cIOLOCKWrittenAlready = false;
        // Defaulting to one-way keeps IOLOCK sticky when no IOL1WAY field is found; the IOL1WAY
        // replay below overrides this when the field exists.
        cIOL1WAYSet = true;

        //
        // Observe control register value changes
        //
        cOSCCONObserver = new OSCCONObserver();
        cCanAccessOSCCON = true;
        // From here on, program writes to OSCCON reach OSCCONObserver.
        cSfrOSCCON = getSFR("OSCCON");
        cSfrOSCCON.addObserver( cOSCCONObserver );

        //
        // Get various Control & Status Bit field information
        //


        cBitNumOSWEN = cOSCUtilities.getSFRFieldBitNumberFromKeys( "OSCCON", "OSWEN" );
        cBitMaskOSWEN = cOSCUtilities.getSFRFieldBitMaskFromKeys( "OSCCON", "OSWEN" );

        cBitNumNOSC = cOSCUtilities.getSFRFieldBitNumberFromKeys( "OSCCON", "NOSC" );
        cBitMaskNOSC = cOSCUtilities.getSFRFieldBitMaskFromKeys( "OSCCON", "NOSC" );

        cBitNumCOSC = cOSCUtilities.getSFRFieldBitNumberFromKeys( "OSCCON", "COSC" );
        cBitMaskCOSC = cOSCUtilities.getSFRFieldBitMaskFromKeys( "OSCCON", "COSC" );

        //
        // Oscillator Source (Mode)
        //
        cCanAccessCONFIG_FNOSC = false;
        // Each optional config field gets an observer and an open access flag only when the device
        // defines it.
        cCfgCONFIG_FNOSC = getConfig( "CONFIGFOSCSEL_FNOSC" );
        if ( cCfgCONFIG_FNOSC != null ) {
            cCONFIG_FNOSC_Observer = new CONFIG_FNOSC_Observer();
            cCanAccessCONFIG_FNOSC = true;

            cCfgCONFIG_FNOSC.addObserver( cCONFIG_FNOSC_Observer );
            // Init notify happens below
        }

        // SOSCSEL and SOSCSRC get no start-up replay in configure, so their pins are set only when
        // a change event arrives.
        cCfgCONFIG_SOSCSEL = getConfig( "CONFIG_SOSCSEL" );
        if ( cCfgCONFIG_SOSCSEL != null ) {
            cCONFIG_SOSCSEL_Observer = new CONFIG_SOSCSEL_Observer();
            cCfgCONFIG_SOSCSEL.addObserver( cCONFIG_SOSCSEL_Observer );
        }

        cCfgCONFIG_SOSCSRC = getConfig( "CONFIGFOSCSEL_SOSCSRC" );
        if ( cCfgCONFIG_SOSCSRC != null ) {
            cCONFIG_SOSCSRC_Observer = new CONFIG_SOSCSRC_Observer();
            cCfgCONFIG_SOSCSRC.addObserver( cCONFIG_SOSCSRC_Observer );
        }

        //
        // Primary Oscillator Mode
        //
        cCanAccessCONFIG_POSCMD = false;
        cCfgCONFIG_POSCMD = getConfig( "CONFIGFOSC_POSCMD" );
        if ( cCfgCONFIG_POSCMD != null ) {
            cCONFIG_POSCMD_Observer = new CONFIG_POSCMD_Observer();
            cCanAccessCONFIG_POSCMD = true;

            cCfgCONFIG_POSCMD.addObserver( cCONFIG_POSCMD_Observer );
            // Init notify happens below
        }

        //
        // ClkOut
        //
        cCanAccessCONFIG_OSCIOFNC = false;
        cCfgCONFIG_OSCIOFNC = getConfig( "CONFIGFOSC_OSCIOFNC" );
        if ( cCfgCONFIG_OSCIOFNC != null ) {
            cCONFIG_OSCIOFNC_Observer = new CONFIG_OSCIOFNC_Observer();
            cCanAccessCONFIG_OSCIOFNC = true;

            cCfgCONFIG_OSCIOFNC.addObserver( cCONFIG_OSCIOFNC_Observer );
            // Init notify happens below
        }

        //
        // Fail-safe clock monitor
        //
        cCanAccessCONFIG_FCKSM = false;
        cCfgCONFIG_FCKSM = getConfig( "CONFIGFOSC_FCKSM" );
        if ( cCfgCONFIG_FCKSM != null ) {
            cCONFIG_FCKSM_Observer = new CONFIG_FCKSM_Observer();
            cCanAccessCONFIG_FCKSM = true;

            cCfgCONFIG_FCKSM.addObserver( cCONFIG_FCKSM_Observer );
            // Init notify happens below
        }

        //
        // One-way IOLOCK bit
        //
        cCanAccessCONFIG_IOL1WAY = false;
        // IOL1WAY is searched by pattern across registers whose names match CONFIG plus a digit,
        // or FOSC, and only the first match is used; with no match the observer and access flag
        // below are skipped.
        List<SimulatorDataStore.ConfigFieldDesc> configDescList = dataStore.getConfigFieldMatchingPattern( "CONFIG[0-9]|FOSC", "IOL1WAY" );
        if ( !configDescList.isEmpty() ) {
            cCfgCONFIG_IOL1WAY = new Config( dataStore, configDescList.get( 0 ) );
        }

        if ( cCfgCONFIG_IOL1WAY != null ) {
            cCONFIG_IOL1WAY_Observer = new CONFIG_IOL1WAY_Observer();
            cCanAccessCONFIG_IOL1WAY = true;

            cCfgCONFIG_IOL1WAY.addObserver( cCONFIG_IOL1WAY_Observer );
            // Init notify happens below
        }

        //
        // Observe Processor events
        //
        cProcessorEventObserver = new ProcessorEventObserver();
        // A power-on reset reported by the processor replays the configuration observers through
        // ProcessorEventObserver.
        cProcessor = cDataStore.getProcessor();
        cProcessor.addObserver( cProcessorEventObserver );

        //
        // Get Pins
        //
        cPinCLKIN_OSC1 = getPin( "CLKIN" );
        // Pins are only looked up here; updatePinOwnership takes ownership later, starting from
        // the not-acquired state set here.
        cPinCLKINName = getRealPinNameFromKeyValue( "CLKIN" );
        cPinCLKINAcquired = false;

        cPinCLKOUT_OSC2 = getPin( "CLKOUT" );
        cPinCLKOUTName = getRealPinNameFromKeyValue( "CLKOUT" );
        cPinCLKOUTAcquired = false;

        cPinSOSCI = cDataStore.getProcessor().getPinSet().getPin( "SOSCI" );
        cPinSOSCO = cDataStore.getProcessor().getPinSet().getPin( "SOSCO" );

        //
        // Init notifies for Confgs
        //
        cCONFIG_FNOSC_Observer.update( Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED );
        cCONFIG_POSCMD_Observer.update( Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED );
        cCONFIG_OSCIOFNC_Observer.update( Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED );
        cCONFIG_FCKSM_Observer.update( Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED );
        if ( cCONFIG_IOL1WAY_Observer != null ) {
            cCONFIG_IOL1WAY_Observer.update( Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED );
        }

        //
        // Init all respective bit values
        //
        
        // Clock switch not in process and secondary OSC not enabled
        cSfrOscillatorSwitchInProcess = false;
        cSfrSecondaryOscillatorEnabled = false;
        // Clock switching starts enabled; an accepted OSCCON write with CLKSWITCH_DISABLED set
        // turns it off until the next configure.
        cSfrClockSwitchingEnabled = true;

        // Set last OSCCON value
        cLastOSCCONValue = cSfrOSCCON.read();

        // Ends the init window, with cLastOSCCONValue just captured as the baseline; from here an
        // OSCCON write is kept only when one of its bytes has been unlocked by OSCCONLOCK.
        cOSCCONInitUnlocked = false;
        cOSCCONHighUnlocked = false;
        cOSCCONLowUnlocked = false;
        
        //
        // Get peripheral OSCCONLOCK
        //
        cPeriphOSCCONLock = cDataStore.getProcessor().getPeripheralSet().getPeripheral( "OSCCONLOCK" );
        // Without an OSCCONLOCK peripheral no unlock event arrives, so every later OSCCON write is
        // restored to cLastOSCCONValue.
        if ( cPeriphOSCCONLock != null ) {
            cOSCCONLockObserver = new OSCCONLockObserver();
            if ( cOSCCONLockObserver != null ) {
                cPeriphOSCCONLock.addObserver( cOSCCONLockObserver );
            }
        }



        return;
    }    // configure()

    // ==================================================
    // releaseAll()
    // ==================================================
    public void releaseAll () {

        // Detaches each observer configure may have attached; each target is null-checked because
        // optional config fields and the lock peripheral may not exist.
        if ( cSfrOSCCON != null ) {
            cSfrOSCCON.removeObserver( cOSCCONObserver );
        }

        if ( cCfgCONFIG_FNOSC != null ) {
            cCfgCONFIG_FNOSC.removeObserver( cCONFIG_FNOSC_Observer );
        }
        if ( cCfgCONFIG_SOSCSEL != null ) {
            cCfgCONFIG_SOSCSEL.removeObserver( cCONFIG_SOSCSEL_Observer );
        }
        if ( cCfgCONFIG_SOSCSRC != null ) {
            cCfgCONFIG_SOSCSRC.removeObserver( cCONFIG_SOSCSRC_Observer );
        }
        if ( cCfgCONFIG_POSCMD != null ) {
            cCfgCONFIG_POSCMD.removeObserver( cCONFIG_POSCMD_Observer );
        }
        if ( cCfgCONFIG_OSCIOFNC != null ) {
            cCfgCONFIG_OSCIOFNC.removeObserver( cCONFIG_OSCIOFNC_Observer );
        }
        if ( cCfgCONFIG_FCKSM != null ) {
            cCfgCONFIG_FCKSM.removeObserver( cCONFIG_FCKSM_Observer );
        }
        if ( cCfgCONFIG_IOL1WAY != null ) {
            cCfgCONFIG_IOL1WAY.removeObserver( cCONFIG_IOL1WAY_Observer );
        }

        if ( (cPeriphOSCCONLock != null) && (cOSCCONLockObserver != null)) {
            cPeriphOSCCONLock.removeObserver( cOSCCONLockObserver );
        }
        if ( cProcessor != null ) {
            cProcessor.removeObserver( cProcessorEventObserver );
        }

        // Disclaim held pin ownership
        if ( cPinCLKOUTAcquired && (cPinCLKOUT_OSC2 != null) ) {
            // Only the CLKIN and CLKOUT pins marked as acquired are released, keyed by the same
            // real pin names used to acquire them.
            cPinCLKOUT_OSC2.releaseOwnership( cPinCLKOUTName );
        }
        if ( cPinCLKINAcquired && (cPinCLKIN_OSC1 != null) ) {
            cPinCLKIN_OSC1.releaseOwnership( cPinCLKINName );
        }
        return;
    }    // releaseAll()

    // ==================================================
    // class OSCCONLockObserver
    // ==================================================
    class OSCCONLockObserver implements Peripheral.PeripheralObserver {
        /**
         * Turns OSCCONLOCK lock events into the per-byte unlock flags and ignores every other
         * event or event object. A raised flag stays set until OSCCONObserver consumes it on the
         * next OSCCON write or a matching lock event clears it.
         */
        @Override
        public void notify ( Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject ) {
            if ( (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT) &&
                 (eventObject instanceof OSCCONLock.LockEvent)) {
                switch ( (OSCCONLock.LockEvent)eventObject) {
                case LO_LOCKED:
                    cOSCCONLowUnlocked = false;
                    break;
                case LO_UNLOCKED:
                    cOSCCONLowUnlocked = true;
                    break;
                case HI_LOCKED:
                    cOSCCONHighUnlocked = false;
                    break;
                case HI_UNLOCKED:
                    cOSCCONHighUnlocked = true;
                    break;
                default:
                    break;
                }
            }
        }    // notify()
    }    // class OSCCONLockObserver

    // ==================================================
    // ProcessorEventObserver class
    // ==================================================
    class ProcessorEventObserver implements Processor.ProcessorObserver {

        /**
         * Only a power-on reset is handled; other processor events leave the oscillator state
         * alone.
         */
        @Override
        public void notify ( Processor.ProcessorObserver.ProcessorEvent event, Object eventObject ) {

            switch ( event ) {
            case RESET_POR:
                // Clearing OSCCON first means FNOSC rebuilds COSC, NOSC and the PLL bit from zero
                // rather than from the running values.
                cSfrOSCCON.privilegedWriteWithoutNotify( 0 );      // Let default config settings take current

                cCONFIG_FNOSC_Observer.update( Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED );        // Always possible

                // POSCMD only caches the mode; the OSCIOFNC update right after it applies the mode
                // to the pins.
                cCONFIG_POSCMD_Observer.update( Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED );       // May be selected in FNOSC
                cCONFIG_OSCIOFNC_Observer.update( Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED );
                cCONFIG_FCKSM_Observer.update( Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED );
                if ( cCONFIG_IOL1WAY_Observer != null ) {
                    cCONFIG_IOL1WAY_Observer.update( Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED );
                }

                break;
            default:
                break;
            }
        }    // notify()
    }    // class ProcessorEventObserver

    // ==================================================
    // CONFIG_FNOSC_Observer class
    // ==================================================
    protected class CONFIG_FNOSC_Observer implements Config.ConfigObserver {

        /**
         * Forwards a changed FNOSC value to updateOscillator as select 1 with initialCfg true,
         * which rewrites COSC and NOSC and runs the clock-switch step. The finally block reopens
         * the access flag even if the update throws.
         */
        @Override
        public void update ( Config.ConfigObserver.ConfigEvent event ) {
            if ( cCanAccessCONFIG_FNOSC ) {
                try {
                    cCanAccessCONFIG_FNOSC = false;
                    switch ( event ) {
                    case CONFIG_CHANGED:
                        long v = cCfgCONFIG_FNOSC.get();
                        updateOscillator( 1, v, true );       // FNOSC
                        break;
                    default:
                        break;
                    }
                } finally {
                    cCanAccessCONFIG_FNOSC = true;
                }
            }
        }        // update
    }    // class CONFIG_FNOSC_Observer

    // ==================================================
    // CONFIG_POSCMD_Observer class
    // ==================================================
    protected class CONFIG_POSCMD_Observer implements Config.ConfigObserver {

        /**
         * Passes POSCMD as select 6, which only caches the mode and leaves pins and OSCCON
         * untouched until updateOscillator runs with another select.
         */
        @Override
        public void update ( Config.ConfigObserver.ConfigEvent event ) {
            if ( cCanAccessCONFIG_POSCMD ) {
                try {
                    cCanAccessCONFIG_POSCMD = false;
                    switch ( event ) {
                    case CONFIG_CHANGED:
                        long v = cCfgCONFIG_POSCMD.get();
                        updateOscillator( 6, v, true );       // POSCMD
                        break;
                    default:
                        break;
                    }
                } finally {
                    cCanAccessCONFIG_POSCMD = true;
                }
            }
        }        // update
    }    // class CONFIG_POSCMD_Observer

    // ==================================================
    // CONFIG_OSCIOFNC_Observer class
    // ==================================================
    protected class CONFIG_OSCIOFNC_Observer implements Config.ConfigObserver {

        /**
         * Passes OSCIOFNC as select 7; besides caching whether it equals 1, the update reassigns
         * the clock pins and, because initialCfg is true, completes any pending NOSC switch that
         * the current FCKSM allows.
         */
        @Override
        public void update ( Config.ConfigObserver.ConfigEvent event ) {
            if ( cCanAccessCONFIG_OSCIOFNC ) {
                try {
                    cCanAccessCONFIG_OSCIOFNC = false;
                    switch ( event ) {
                    case CONFIG_CHANGED:
                        long v = cCfgCONFIG_OSCIOFNC.get();
                        updateOscillator( 7, v, true );       // OSCIOFNC
                        break;
                    default:
                        break;
                    }
                } finally {
                    cCanAccessCONFIG_OSCIOFNC = true;
                }
            }

        }        // update
    }    // class CONFIG_OSCIOFNC_Observer

    // ==================================================
    // CONFIG_FCKSM_Observer class
    // ==================================================
    protected class CONFIG_FCKSM_Observer implements Config.ConfigObserver {

        /**
         * Passes FCKSM as select 8; a value of 2 or 3 then makes isValidClockSwitch refuse every
         * switch.
         */
        @Override
        public void update ( Config.ConfigObserver.ConfigEvent event ) {
            if ( cCanAccessCONFIG_FCKSM ) {
                try {
                    cCanAccessCONFIG_FCKSM = false;
                    switch ( event ) {
                    case CONFIG_CHANGED:
                        long v = cCfgCONFIG_FCKSM.get();
                        updateOscillator( 8, v, true );       // FCKSM
                        break;
                    default:
                        break;
                    }
                } finally {
                    cCanAccessCONFIG_FCKSM = true;
                }
            }

        }        // update
    }    // class CONFIG_FCKSM_Observer

    // ==================================================
    // CONFIG_IOL1WAY_Observer class
    // ==================================================
    protected class CONFIG_IOL1WAY_Observer implements Config.ConfigObserver {

        /**
         * Passes IOL1WAY as select 31; the value 1 makes IOLOCK one-way, and any other value lets
         * a write clear it.
         */
        @Override
        public void update ( Config.ConfigObserver.ConfigEvent event ) {
            if ( cCanAccessCONFIG_IOL1WAY ) {
                try {
                    cCanAccessCONFIG_IOL1WAY = false;
                    switch ( event ) {
                    case CONFIG_CHANGED:
                        long v = cCfgCONFIG_IOL1WAY.get();
                        updateOscillator( 31, v, true );      // IOL1WAY
                        break;
                    default:
                        break;
                    }
                } finally {
                    cCanAccessCONFIG_IOL1WAY = true;
                }
            }

        }        // update
    }    // class CONFIG_IOL1WAY_Observer

    // ==================================================
    // CONFIG_SOSCSEL_Observer class
    // ==================================================
    protected class CONFIG_SOSCSEL_Observer implements Config.ConfigObserver {

        /**
         * With SOSCSEL 0 both secondary oscillator pins are released; any other value takes SOSCI
         * as an analog input and SOSCO as an analog output.
         */
        @Override
        public void update ( Config.ConfigObserver.ConfigEvent event ) {
            if ( event == Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED ) {
                if ( cCfgCONFIG_SOSCSEL.get() == 0 ) {
                    // PIC owns SOSCI/CLKI & SOSCO/CLKO
                    cPinSOSCI.releaseOwnership( "SOSCI" );
                    cPinSOSCO.releaseOwnership( "SOSCO" );
                } else {
                    // Secondary Oscillator owns SOSCI/CLKI & SOSCO/CLKO
                    cPinSOSCI.acquireOwnership( "SOSCI" );
                    cPinSOSCI.setIOState( Pin.IOState.INPUT );
                    cPinSOSCI.setADState( Pin.ADState.ANALOG );
                    cPinSOSCO.acquireOwnership( "SOSCO" );
                    cPinSOSCO.setIOState( Pin.IOState.OUTPUT );
                    cPinSOSCO.setADState( Pin.ADState.ANALOG );
                }
            }
        }  //update
    }  // class CONFIG_SOSCSEL_Observer

    // ==================================================
    // CONFIG_SOSCSRC_Observer class
    // ==================================================
    protected class CONFIG_SOSCSRC_Observer implements Config.ConfigObserver {

        /**
         * With SOSCSRC 0 both pins are released, then SOSCO is taken back under the owner name
         * SCLKI as a digital input; any other value sets the same analog arrangement as a nonzero
         * SOSCSEL.
         */
        @Override
        public void update ( Config.ConfigObserver.ConfigEvent event ) {
            if ( event == Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED ) {
                if ( cCfgCONFIG_SOSCSRC.get() == 0 ) {
                    // SOSCI/CLKI is not used for secondary oscillator (digital hardware)
                    cPinSOSCI.releaseOwnership( "SOSCI" );
                    cPinSOSCO.releaseOwnership( "SOSCO" );

                    cPinSOSCO.acquireOwnership( "SCLKI" );  // Only thing left owning the pin

                    // Treated as a digital input
                    cPinSOSCO.setIOState( Pin.IOState.INPUT );
                    cPinSOSCO.setADState( Pin.ADState.DIGITAL );
                } else {
                    // Secondary Oscillator owns SOSCI/CLKI & SOSCO/CLKO
                    cPinSOSCI.acquireOwnership( "SOSCI" );
                    cPinSOSCI.setIOState( Pin.IOState.INPUT );
                    cPinSOSCI.setADState( Pin.ADState.ANALOG );
                    cPinSOSCO.acquireOwnership( "SOSCO" );
                    cPinSOSCO.setIOState( Pin.IOState.OUTPUT );
                    cPinSOSCO.setADState( Pin.ADState.ANALOG );
                }
            }
        }  //update
    }  //class CONFIG_SOSCSRC_Observer

    // ==================================================
    // class OSCCONObserver
    // ==================================================
    protected class OSCCONObserver implements SFR.SFRObserver {

        /**
         * Filters program writes to OSCCON through the unlock flags and passes accepted values to
         * updateOscillator with initialCfg false, so a clock switch happens only when OSWEN is
         * set. The access flag keeps a nested change from being handled while one is in progress.
         */
        @Override
        public void update ( SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source ) {
            if ( cCanAccessOSCCON ) {
                try {
                    cCanAccessOSCCON = false;

                    switch ( event ) {
                    case SFR_CHANGED:
                        // Handle OSCCON writes according to which byte is unlocked
                        if ((cOSCCONLowUnlocked)) {
                            // Takes the new low byte and keeps the previous high byte, e.g. a last
                            // value of 0x3300 and a read of 0x0001 give 0x3301, so the locked COSC
                            // and NOSC bits cannot change.
                            long curValue = (((cSfrOSCCON.read()) & 0xff) | (cLastOSCCONValue & 0xff00));

                            // The low-byte write goes through select 0 whether or not an IOL1WAY
                            // config field exists, so clock-switch handling and the IOLOCK rule
                            // apply and cIOL1WAYSet keeps its configured value.
                            updateOscillator( 0, curValue, false );
                            // The unlock lasts for one write. If both bytes were unlocked, this
                            // branch runs first and the high-byte flag stays set for the next
                            // write.
                            cOSCCONLowUnlocked = false;
                        } else if (cOSCCONHighUnlocked) {
                            // Mirror case, with the new high byte and the previous low byte: a
                            // last value of 0x0020 and a read of 0x0301 give 0x0320.
                            long curValue = (((cSfrOSCCON.read()) & 0xff00) | (cLastOSCCONValue & 0xff));
                            updateOscillator( 0, curValue, false );
                            cOSCCONHighUnlocked = false;
                        } else {
                            // With no byte unlocked, a whole-register write is accepted only
                            // during configure's set-up. Otherwise the previous value is put back
                            // and updateOscillator is not called, so cLastOSCCONValue stays as it
                            // was.
                            if (cOSCCONInitUnlocked) {
                                // A complete write overrides the last one.
                                updateOscillator( 0, cSfrOSCCON.read(), false );                            
                            } else {
                                // Put bits back in SFR
                                cSfrOSCCON.privilegedWriteWithoutNotify( cLastOSCCONValue );
                            }
                        }
                        break;
                    default:
                        break;
                    }

                } finally {
                    cCanAccessOSCCON = true;
                }
            }
        }        // update()

    }    // Class OSCCONObserver

    // ==================================================
    // updateOscillator()
    // ==================================================
    protected void updateOscillator ( int select, long value, boolean initialCfg ) {
        // select picks the source: 0 OSCCON write, 1 FNOSC, 6 POSCMD, 7 OSCIOFNC, 8 FCKSM, 31
        // IOL1WAY. Any other select changes no cached value but still runs the IOLOCK rule and the
        // writeback, and initialCfg is passed on to updateClockAndStatusBits.
        boolean doUpdate = true;
        // Starting from the current register means that selects which don't set oscconValue write
        // OSCCON's own bits back.
        long oscconValue = cSfrOSCCON.read();

        switch ( select ) {
        case 0:                     // OSCCON write
            // Check Clock Switching disabled from FOS
            if ((value & OSC33F_OSCCON_CLKSWITCH_DISABLED) == 0) {
                // Keep it disabled once disabled
                if (!cSfrClockSwitchingEnabled) {
                    // Once a write has set CLKSWITCH_DISABLED, later writes that clear it get it
                    // forced back on; e.g. with switching latched off, a write of 0x0301 becomes
                    // 0x0381.
                    value = value | OSC33F_OSCCON_CLKSWITCH_DISABLED;
                }
           } else {
               // Disable it in the future and SFR disabled now
               cSfrClockSwitchingEnabled = false;
           }
            // The filtered write value becomes the value to write back.
            oscconValue = value;     // No change in write-through
            break;

        case 1:                     // FNOSC
            // Both COSC and NOSC are loaded from FNOSC and PLL lock is recomputed; e.g. FNOSC 3 on
            // a cleared register gives 0x3000 | 0x0300 | 0x0020 = 0x3320.
            cCfgInitialOscillatorSelect = value;

            // Clear current and setup new
            long v = cSfrOSCCON.read();
            v &= ~OSC33F_OSCCON_CUROSC;
            v &= ~OSC33F_OSCCON_NEWOSC;
            v &= ~OSC33F_OSCCON_PLL_LOCKED;

            v |= value << 12;
            v |= value << 8;

            // If FOS has selected a PLL mode, set the PLL lock bit
            if ((value == OSC33F_FOSCSEL_FNOSC_FRCPLL) || (value == OSC33F_FOSCSEL_FNOSC_XTPLL_HSPLL_ECPLL)){
                v |= OSC33F_OSCCON_PLL_LOCKED;
            }
            
            // Written at once so that the register and oscconValue agree before the IOLOCK rule
            // and the clock-switch step.
            cSfrOSCCON.privilegedWriteWithoutNotify( v );
            oscconValue = v;        // Update Write-Through value
            break;

        case 6:                     // POSCMD
            cCfgPrimaryOscillatorMode = value;
            // Skips the pin and OSCCON update; the mode takes effect in updatePinOwnership on the
            // next call with another select.
            doUpdate = false;
            break;
        case 7:                     // OSCIOFNC
            // Only the value 1 enables the clock output; updatePinOwnership reads this only when
            // POSCMD is 0 or 3.
            cCfgClkOutEnabled = value == 1;
            break;
        case 8:                     // FCKSM
            cCfgClockSwitchAndFailSafeMonitor = value;
            // Clock Switching Disabled
            if (cCfgClockSwitchAndFailSafeMonitor == 3) {
                // Value 3 is stored as 2; both have bit 1 set, so isValidClockSwitch refuses
                // switching either way.
                cCfgClockSwitchAndFailSafeMonitor = OSC33F_FOSC_FCKSM_SDIS_FSCMDIS;
            }
            break;
        case 31:                    // IOL1WAY
            cIOL1WAYSet = value == 1;
            break;
        default:
            break;
        }

        // Handle IOLOCK
        if ((cLastOSCCONValue & OSC33F_OSCCON_IOLOCK) != 0) {
            // If the last accepted value had IOLOCK set and the lock is one-way, the bit is forced
            // back on in the new value; e.g. a last value of 0x0040 and a write of 0x0000 keep
            // 0x0040.
            if (cIOL1WAYSet) {
                // IOLOCK already written and if set, cannot change.
                if ((oscconValue & OSC33F_OSCCON_IOLOCK) == 0) {
                    oscconValue |= OSC33F_OSCCON_IOLOCK;
                }
            }
        }
            
        // Pins are reassigned from the cached POSCMD and OSCIOFNC values before the clock-switch
        // step writes OSCCON.
        if ( doUpdate ) {
            updatePinOwnership();
            updateClockAndStatusBits( oscconValue, initialCfg );
        }

        // Re-read after the writeback so the saved value matches what the register holds, forced
        // bits included; on the POSCMD path it is the unchanged register.
        cLastOSCCONValue = cSfrOSCCON.read();

    }    // updateOscillator()

    // ==================================================
    // updateClockAndStatusBits()
    // ==================================================
    protected void updateClockAndStatusBits ( long oscconValue, boolean initialCfg ) {
        // Completes a clock switch in the value, then writes the whole result to OSCCON without
        // notification in either writeback branch. A switch is tried only when OSWEN is set or
        // initialCfg is true; otherwise the value is written unchanged.
        long newOSCCON = oscconValue;

        if (((oscconValue & OSC33F_OSCCON_OSWEN) != 0) || (initialCfg)) {
            // Clock switch in process?
            long newOscSelect = ((oscconValue & OSC33F_OSCCON_NEWOSC) << 4);
            // NOSC shifted left by 4 lines up with COSC, so NOSC 0x0300 compares as 0x3000.
            long curOscSelect = (oscconValue & OSC33F_OSCCON_CUROSC);

            // A program write naming the oscillator already running only clears OSWEN.
            // Config-driven calls go on to the validity check even when the two match.
            if ((newOscSelect == curOscSelect) && !initialCfg) {
                // Don't initiate any switching that is the same as the current oscillator
                newOSCCON = newOSCCON & ~OSC33F_OSCCON_OSWEN;
            } else if (isValidClockSwitch(curOscSelect, newOscSelect)) {        
                // An allowed switch clears COSC, PLL lock, fail detect and OSWEN, then copies NOSC
                // into COSC; e.g. 0x0301 becomes 0x3300, then 0x3320 because NOSC 3 is a PLL mode.
                // A refused switch leaves the value, OSWEN included, as it was.
                newOSCCON = (newOSCCON & ~(OSC33F_OSCCON_CUROSC | OSC33F_OSCCON_PLL_LOCKED |
                                           OSC33F_OSCCON_CF_FAILDETECTED | OSC33F_OSCCON_OSWEN));
                newOSCCON |= newOscSelect;
                // PLL selected?
                if ((newOscSelect == OSC33F_OSCCON_CUROSC_FRCPLL)
                    || (newOscSelect == OSC33F_OSCCON_CUROSC_XTPLL_HSPLL_ECPLL)) {
                    newOSCCON |= OSC33F_OSCCON_PLL_LOCKED;
                }
            }
        }

        // Writebacks
        if (initialCfg) {
            // Overwrite all bits if doing initialization
            cSfrOSCCON.privilegedWriteWithoutNotify(newOSCCON);
        } else {
            // Updating bits only
            cSfrOSCCON.privilegedWriteWithoutNotify(newOSCCON);
        }

    }    // updateClockAndStatusBits()

    // ==================================================
    // updatePinOwnership()
    // ==================================================
    protected void updatePinOwnership () {

        // CLKOUT is taken as an output when POSCMD is 1 or 2, or when it is 0 or 3 and OSCIOFNC is
        // 1; otherwise it is released. E.g. POSCMD 0 with OSCIOFNC 0 releases CLKOUT but still
        // takes CLKIN.
        if ( ((cCfgClkOutEnabled) && ((cCfgPrimaryOscillatorMode == 3) || (cCfgPrimaryOscillatorMode == 0))) ||
             (cCfgPrimaryOscillatorMode == 2) || (cCfgPrimaryOscillatorMode == 1) ) {

            // The acquired flags make each take and release happen once, so repeated calls with
            // unchanged settings leave the pin alone.
            if ( cPinCLKOUTAcquired == false ) {
                cPinCLKOUTAcquired = true;
                cPinCLKOUT_OSC2.acquireOwnership( cPinCLKOUTName );
                cPinCLKOUT_OSC2.setIOState( Pin.IOState.OUTPUT );
            }
        } else {
            if ( cPinCLKOUTAcquired ) {
                cPinCLKOUTAcquired = false;
                cPinCLKOUT_OSC2.releaseOwnership( cPinCLKOUTName );
            }
        }

        // CLKIN=OSC1
        if ( cCfgPrimaryOscillatorMode == 3 ) {
            // POSCMD 3 frees CLKIN; every other mode takes it as an input.
            if ( cPinCLKINAcquired ) {
                cPinCLKINAcquired = false;
                cPinCLKIN_OSC1.releaseOwnership( cPinCLKINName );
            }
        } else {
            if ( cPinCLKINAcquired == false ) {
                cPinCLKINAcquired = true;
                cPinCLKIN_OSC1.acquireOwnership( cPinCLKINName );
                cPinCLKIN_OSC1.setIOState( Pin.IOState.INPUT );
            }
        }

    }    // updatePinOwnership()

    // ==================================================
    // isValidClockSwitch()
    // ==================================================
    protected boolean isValidClockSwitch (long curOscValue, long newOscValue ) {
        // Clock switching disabled by FCKSM
        if ((cCfgClockSwitchAndFailSafeMonitor & OSC33F_FOSC_FCKSM_SDIS_FSCMDIS) != 0) {
            // Switching is refused whenever FCKSM has bit 1 set (values 2 or 3), whatever OSCCON
            // holds.
            return false;
        }
        
        // Clock switching disabled through OSCCON
        if (((cCfgClockSwitchAndFailSafeMonitor & OSC33F_FOSC_FCKSM_SDIS_FSCMDIS) == 0) &&
            (!cSfrClockSwitchingEnabled)) {
            // Otherwise, a write that once set CLKSWITCH_DISABLED in OSCCON blocks switching until
            // the next configure.
            return false;
        }
            
        // No direct switch between the two PLL modes
        if (((curOscValue == OSC33F_OSCCON_CUROSC_FRCPLL) 
             && (newOscValue == OSC33F_OSCCON_CUROSC_XTPLL_HSPLL_ECPLL))
            ||
            ((curOscValue == OSC33F_OSCCON_CUROSC_XTPLL_HSPLL_ECPLL) 
             && (newOscValue == OSC33F_OSCCON_CUROSC_FRCPLL)))
            {
                // A direct move between the two PLL sources is refused in either direction, e.g.
                // from 0x1000 to 0x3000.
                return false;
            }
            
        // Any other pair is allowed, including a change to the same source, which config-driven
        // calls use to reload COSC and PLL lock.
        return true;
    }                                                
}
