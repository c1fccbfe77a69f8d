/*
 * Simulates a PIC18 oscillator block by watching the OSCCON, OSCCON2 and OSCTUNE registers, the
 * T1CON, T3CON and T5CON timer registers when present, and three configuration words, and keeping
 * derived status bits and clock pin ownership in step with them. configure looks up every
 * register, bit position and pin and attaches one observer per source. On a change event, each
 * observer passes the new value to updateOscillator with a numeric selector naming its source.
 * updateOscillator caches the decoded fields in instance fields and may force the clock select
 * back to primary. It then calls updateStatusBits to rewrite the status bits of OSCCON and
 * OSCCON2, and updatePinOwnership to claim or free the CLKIN and CLKOUT pins. Per-source flags
 * guard each observer against re-entry, and separate flags mute the register observers while the
 * class writes its own status bits; init must run before configure, and releaseAll undoes the
 * registrations and pin claims.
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
 * <p>PIC18 Scheme E OSC simulation module</p>
 *
 */
public class OSC18_Scheme_E extends PeripheralDefault implements OSCHandlerInterface {

    // OSCE Frequency sources
    public static final long OSCE_FOSC_LP = 0;  // LP Oscillator
    /**
     * Codes 0 through 15 that CONFIG_FOSC can hold; cCfgOscillatorSelect stores the word as read
     * and is compared against these in updateStatusBits and getOSC2IOState.
     */
    public static final long OSCE_FOSC_XT = 1;  // XT Oscillator
    public static final long OSCE_FOSC_HSHP = 2;
    public static final long OSCE_FOSC_HSMP = 3;
    public static final long OSCE_FOSC_ECHP = 4;
    public static final long OSCE_FOSC_ECHPIO = 5;
    public static final long OSCE_FOSC_EXTRC_1 = 6;
    public static final long OSCE_FOSC_EXTRCIO = 7;
    public static final long OSCE_FOSC_INTIO = 8;
    public static final long OSCE_FOSC_INT = 9;
    public static final long OSCE_FOSC_ECMP = 10;
    public static final long OSCE_FOSC_ECMPIO = 11;
    public static final long OSCE_FOSC_ECLP = 12;
    public static final long OSCE_FOSC_ECLPIO = 13;
    public static final long OSCE_FOSC_EXTRC_2 = 14;
    public static final long OSCE_FOSC_EXTRC_3 = 15;

    public static final long OSCE_PLL_ALWAYS_ENABLED = 0x01;  // PLL always enabled (PLLCFG config and/or PLLEN bit enable)

    public static final long OSCE_PRIMCLK_ALWAYS_ENABLED = 0x01;  // Primary clock always enabled (PRICLKEN config and/or PRISD bit enable)

    public static final long OSCE_FCMEN_FSCM_ENABLED = 0x01;  // Fail-Safe Clock Monitor Enabled

    public static final long OSCE_IESO_ENABLED = 0x01;  // Two-speed startup is enabled

    /**
     * Two-bit SCS mask; updateOscillator uses it to extract SCS after shifting by cBitNumSCS, and
     * also, unshifted, to clear SCS in OSCCON when the secondary clock is dropped.
     */
    public static final long OSCE_OSC_SCS_MASK = 0x03;
    public static final long OSCE_OSC_SCS_PRIMARY = 0x00; //  Primary oscillator
    public static final long OSCE_OSC_SCS_SECONDARY_TIMER = 0x01; //  Secondary timer oscillator
    /**
     * An SCS of 3 read from OSCCON is clamped to this value, so the cached select only ever holds
     * 0, 1 or 2.
     */
    public static final long OSCE_OSC_SCS_INTERNAL_BLOCK = 0x02;

    public static final long OSCE_OSC_HFIOFS_MASK = 0x04;  // <2> Frequency-Stable Indication
    public static final long OSCE_OSC_HFIOFS_STABLE = 0x04;  // HFIO freq is stable

    public static final long OSCE_OSC_OSTS_MASK = 0x08;
    public static final long OSCE_OSC_OSTS_PRIMARY_RUNNING = 0x08;  // Using Primary clock source

    public static final long OSCE_OSC2_MFIOSEL_OFF = 0x00;
    public static final long OSCE_OSC2_MFIOSEL_ON = 0x10;

    public static final long OSCE_OSC2_LFIOFS_MASK = 0x01;  // <0> LFIO frequency stable bit
    public static final long OSCE_OSC2_LFIOFS_STABLE = 0x01;  // LFIO freq stable

    public static final long OSCE_OSC2_MFIOFS_MASK = 0x02;  // <1> MFIO frequency stable bit
    public static final long OSCE_OSC2_MFIOFS_STABLE = 0x02;  // MFIO freq stable

    public static final long OSCE_OSC2_SOSCGO_OFF = 0x00;
    public static final long OSCE_OSC2_SOSCGO_ENABLED = 0x08;

    public static final long OSCE_OSC2_SOSCRUN_MASK = 0x40;  // <6> SOSC run status bit
    public static final long OSCE_OSC2_SOSCRUN_SCFROMSOSC = 0x40;

    public static final long OSCE_OSCTUN_INTSRC_MASK = 0x80;  // <7> INTSRC bit
    public static final long OSCE_OSCTUN_INTSRC_MF_OR_HF_DERIVATION = 0x80;

    public static final long OSCE_OSCTUN_PLLEN_MASK = 0x40;  // <6> PLL enable bit
    public static final long OSCE_OSCTUN_PLL_ENABLED_HF = 0x40;

    /**
     * One observer per watched source, created in configure and detached again in releaseAll; a
     * timer observer stays null when its register is not found.
     */
    protected OSC18_Scheme_E.CONFIG_FOSCObserver cCONFIG_FOSCObserver;
    protected OSC18_Scheme_E.CONFIG_PLLCFGObserver cCONFIG_PLLCFGObserver;
    protected OSC18_Scheme_E.CONFIG_PRICLKENObserver cCONFIG_PRICLKENObserver;
    protected OSC18_Scheme_E.OSCCONObserver cOSCCONObserver;
    protected OSC18_Scheme_E.OSCCON2Observer cOSCCON2Observer;
    protected OSC18_Scheme_E.OSCTUNEObserver cOSCTUNEObserver;
    protected OSC18_Scheme_E.Timer1Observer cTimer1Observer;
    protected OSC18_Scheme_E.Timer3Observer cTimer3Observer;
    protected OSC18_Scheme_E.Timer5Observer cTimer5Observer;

    /**
     * Kept from init because configure builds cOSCUtilities from the data store and descriptor.
     */
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    /**
     * Resolves register field names to bit positions and masks, and is used only during configure.
     */
    protected OSCUtilities cOSCUtilities;

    protected Config cCfgCONFIG_FOSC;
    /**
     * Each cCanAccess flag is cleared while its observer handles an event, so a nested
     * notification from the same source is ignored; it is restored in a finally block.
     */
    protected boolean cCanAccessCONFIG_FOSC;
    protected Config cCfgCONFIG_PLLCFG;
    protected boolean cCanAccessCONFIG_PLLCFG;
    protected Config cCfgCONFIG_PRICLKEN;
    protected boolean cCanAccessCONFIG_PRICLKEN;

    protected SFR cSfrOSCCON;
    protected boolean cCanAccessOSCCON;
    /**
     * Set around this class's own writes to OSCCON so that OSCCONObserver skips the events those
     * writes raise; cInternalOSCCON2Write plays the same role for OSCCON2.
     */
    protected boolean cInternalOSCCONWrite;
    /**
     * Each field pairs a bit position (cBitNum), used as a right shift, with a mask (cBitMask)
     * applied after the shift; configure fills in both.
     */
    protected long cBitNumSCS;
    protected long cBitMaskSCS;
    protected long cBitNumHFIOFS;
    protected long cBitMaskHFIOFS;
    protected long cBitNumOSTS;
    protected long cBitMaskOSTS;
    protected long cBitNumIRCF;
    protected long cBitMaskIRCF;

    protected SFR cSfrOSCCON2;
    protected boolean cCanAccessOSCCON2;
    protected boolean cInternalOSCCON2Write;
    protected long cBitNumLFIOFS;
    protected long cBitMaskLFIOFS;
    protected long cBitNumMFIOFS;
    protected long cBitMaskMFIOFS;
    protected long cBitNumPRISD;
    protected long cBitMaskPRISD;
    protected long cBitNumSOSCGO;
    protected long cBitMaskSOSCGO;
    protected long cBitNumMFIOSEL;
    protected long cBitMaskMFIOSEL;
    protected long cBitNumSOSCRUN;
    protected long cBitMaskSOSCRUN;
    protected long cBitNumPLLRDY;
    protected long cBitMaskPLLRDY;

    protected SFR cSfrOSCTUNE;
    protected boolean cCanAccessOSCTUNE;
    protected boolean cInternalOSCTUNEWrite;
    protected long cBitNumINTSRC;
    protected long cBitMaskINTSRC;
    protected long cBitNumPLLEN;
    protected long cBitMaskPLLEN;

    /**
     * Timer registers are optional: a reference stays null when configure cannot find its
     * register, and updateOscillator then treats that timer as not enabling SOSC.
     */
    protected SFR cSfrTimer1Con;
    protected boolean cCanAccessTimer1;
    protected long cBitNumT1SOSCEN;
    protected long cBitMaskT1SOSCEN;

    protected SFR cSfrTimer3Con;
    protected boolean cCanAccessTimer3;
    protected long cBitNumT3SOSCEN;
    protected long cBitMaskT3SOSCEN;

    protected SFR cSfrTimer5Con;
    protected boolean cCanAccessTimer5;
    protected long cBitNumT5SOSCEN;
    protected long cBitMaskT5SOSCEN;

    /**
     * Pin objects and their real names are found in configure. The Acquired flags record whether
     * ownership is currently held, so each pin is acquired or released once per transition.
     */
    protected Pin cPinCLKIN_OSC1;
    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKINName;
    protected String cPinCLKOUTName;
    protected boolean cPinCLKINAcquired;
    protected boolean cPinCLKOUTAcquired;

    // Configuration values.  These are updated by the configuration word observers
    protected int cCfgOscillatorSelect;  // CONFIG_FOSC
    protected boolean cCfgPLLConfig;  //         CONFIG_PLLCFG
    protected boolean cCfgPrimClockEnable;//       CONFIG_PRICLKEN

    // Bit field values.  These are updated with data from the method updateOscillator()
    protected int cSystemClockSelect;  // OSCCON(SCS)
    /**
     * Results of getOSC2IOState and getOSC1IOState, refreshed on every updateOscillator call
     * through updatePinOwnership.
     */
    protected boolean cClkOutEnabled;
    protected boolean cClkInEnabled;
    /**
     * True when any present timer has its SOSCEN bit set; updateOscillator recomputes it on every
     * call.
     */
    protected boolean cTimerOSCEnabled;

    // Bit field values.  These are updated with data from the method updateOscillator()
    protected int cInternaOscFreqSelect;
    protected boolean cMFIOSELSelect;
    protected boolean cSOSCGoSelect;
    protected boolean cPRISDSelect;
    protected boolean cINTSRCSelect;
    protected boolean cPLLENSelect;

    /**
     * Copy of the detail string given to configure.
     */
    protected String cDetailSelect;

    public OSC18_Scheme_E(String name) {
        super(name);
    }

    /**
     * Stores the data store and peripheral descriptor after the base class init; configure depends
     * on both, so init has to run first.
     */
    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);

        cDataStore = dStore;
        cPeriphDesc = pDesc;
    }

    /**
     * Wires the module up in a fixed order: it builds OSCUtilities, looks up each register and its
     * field positions, and attaches observers to the registers and configuration words. It then
     * finds the clock pins and loads default cached values. updateOscillator is not called here,
     * so the OSCCON and OSCCON2 status bits and pin ownership stay untouched until the first
     * change event arrives.
     */
    @Override
    public void configure(String detail) {

        cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);

        // One name list is reused for every lookup and cleared before the next field name is
        // added.
        ArrayList<String> fieldNames = new ArrayList<>();

        // substring(0) yields a string with the same characters; a null detail throws here, before
        // any observer is attached.
        cDetailSelect = detail.substring(0);

        // OSCCON register
        cOSCCONObserver = new OSCCONObserver();
        cCanAccessOSCCON = true;
        cInternalOSCCONWrite = false;
        // OSCCON, OSCCON2, OSCTUNE and the configuration words are not null-checked, so each must
        // exist for its addObserver call to succeed.
        cSfrOSCCON = getSFR("OSCCON");
        cSfrOSCCON.addObserver(cOSCCONObserver);
        // Both SCS and SCS0 go into the list before the bit position is looked up; the SCS mask is
        // not looked up but fixed to the two-bit OSCE_OSC_SCS_MASK.
        fieldNames.add("SCS");
        fieldNames.add("SCS0");
        cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        cBitMaskSCS = OSCE_OSC_SCS_MASK;
        fieldNames.clear();
        fieldNames.add("HFIOFS");
        cBitNumHFIOFS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        cBitMaskHFIOFS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 0x0001);
        fieldNames.clear();
        fieldNames.add("OSTS");
        cBitNumOSTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        cBitMaskOSTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 0x0001);
        fieldNames.clear();
        fieldNames.add("IRCF");
        cBitNumIRCF = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        cBitMaskIRCF = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 0x0003);

        // OSCCON2 register
        cOSCCON2Observer = new OSCCON2Observer();
        cCanAccessOSCCON2 = true;
        cInternalOSCCON2Write = false;
        cSfrOSCCON2 = getSFR("OSCCON2");
        cSfrOSCCON2.addObserver(cOSCCON2Observer);
        fieldNames.clear();
        fieldNames.add("LFIOFS");
        cBitNumLFIOFS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", fieldNames);
        cBitMaskLFIOFS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2", fieldNames, true, 0x0001);
        fieldNames.clear();
        fieldNames.add("MFIOFS");
        cBitNumMFIOFS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", fieldNames);
        cBitMaskMFIOFS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2", fieldNames, true, 0x0001);
        fieldNames.clear();
        fieldNames.add("PRISD");
        cBitNumPRISD = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", fieldNames);
        cBitMaskPRISD = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2", fieldNames, true, 0x0001);
        fieldNames.clear();
        fieldNames.add("SOSCGO");
        cBitNumSOSCGO = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", fieldNames);
        cBitMaskSOSCGO = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2", fieldNames, true, 0x0001);
        fieldNames.clear();
        fieldNames.add("MFIOSEL");
        cBitNumMFIOSEL = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", fieldNames);
        cBitMaskMFIOSEL = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2", fieldNames, true, 0x0001);
        fieldNames.clear();
        fieldNames.add("SOSCRUN");
        cBitNumSOSCRUN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", fieldNames);
        cBitMaskSOSCRUN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2", fieldNames, true, 0x0001);
        fieldNames.clear();
        fieldNames.add("PLLRDY");
        cBitNumPLLRDY = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", fieldNames);
        cBitMaskPLLRDY = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2", fieldNames, true, 0x0001);

        // OSCTUNE register
        cOSCTUNEObserver = new OSCTUNEObserver();
        cCanAccessOSCTUNE = true;
        cInternalOSCTUNEWrite = false;
        cSfrOSCTUNE = getSFR("OSCTUNE");
        cSfrOSCTUNE.addObserver(cOSCTUNEObserver);
        fieldNames.clear();
        fieldNames.add("INTSRC");
        cBitNumINTSRC = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCTUNE", fieldNames);
        cBitMaskINTSRC = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCTUNE", fieldNames, true, 0x0001);
        fieldNames.clear();
        fieldNames.add("PLLEN");
        cBitNumPLLEN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCTUNE", fieldNames);
        cBitMaskPLLEN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCTUNE", fieldNames, true, 0x0001);

        // T1CON
        try {
            cSfrTimer1Con = getSFR("T1CON");
            if (cSfrTimer1Con != null) {
                cTimer1Observer = new Timer1Observer();
                cCanAccessTimer1 = true;
                cSfrTimer1Con.addObserver(cTimer1Observer);
                fieldNames.clear();
                fieldNames.add("SOSCEN");
                cBitNumT1SOSCEN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T1CON", fieldNames);
                cBitMaskT1SOSCEN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("T1CON", fieldNames, true, 0x0001);
            }
        } catch (Exception e) {
            cSfrTimer1Con = null; // No Timer1 module
        }

        // T3CON
        try {
            cSfrTimer3Con = getSFR("T3CON");
            if (cSfrTimer3Con != null) {
                cTimer3Observer = new Timer3Observer();
                cCanAccessTimer3 = true;
                cSfrTimer3Con.addObserver(cTimer3Observer);
                fieldNames.clear();
                fieldNames.add("SOSCEN");
                cBitNumT3SOSCEN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T3CON", fieldNames);
                cBitMaskT3SOSCEN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("T3CON", fieldNames, true, 0x0001);
            }
        } catch (Exception e) {
            cSfrTimer3Con = null; // No Timer3 module
        }

        // T5CON
        try {
            cSfrTimer5Con = getSFR("T5CON");
            if (cSfrTimer5Con != null) {
                cTimer5Observer = new Timer5Observer();
                cCanAccessTimer5 = true;
                cSfrTimer5Con.addObserver(cTimer5Observer);
                fieldNames.clear();
                fieldNames.add("SOSCEN");
                cBitNumT5SOSCEN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T5CON", fieldNames);
                cBitMaskT5SOSCEN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("T5CON", fieldNames, true, 0x0001);
            }
        } catch (Exception e) {
            cSfrTimer5Con = null; // No Timer5 module
        }

        // CONFIG_FOSC
        cCONFIG_FOSCObserver = new CONFIG_FOSCObserver();
        cCanAccessCONFIG_FOSC = true;
        cCfgCONFIG_FOSC = getConfig("CONFIG_FOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIG_FOSCObserver);

        // CONFIG_PLLCFG
        cCONFIG_PLLCFGObserver = new CONFIG_PLLCFGObserver();
        cCanAccessCONFIG_PLLCFG = true;
        cCfgCONFIG_PLLCFG = getConfig("CONFIG_PLLCFG");
        cCfgCONFIG_PLLCFG.addObserver(cCONFIG_PLLCFGObserver);

        //  CONFIG_PRICLKEN
        cCONFIG_PRICLKENObserver = new CONFIG_PRICLKENObserver();
        cCanAccessCONFIG_PRICLKEN = true;
        cCfgCONFIG_PRICLKEN = getConfig("CONFIG_PRICLKEN");
        cCfgCONFIG_PRICLKEN.addObserver(cCONFIG_PRICLKENObserver);

        // CLKIN and CLKOUT pins
        cPinCLKIN_OSC1 = getPin("CLKIN");
        cPinCLKINName = this.getRealPinNameFromKeyValue("CLKIN");
        cPinCLKINAcquired = false;
        cPinCLKOUT_OSC2 = getPin("CLKOUT");
        cPinCLKOUTName = this.getRealPinNameFromKeyValue("CLKOUT");
        cPinCLKOUTAcquired = false;

        // Fixed values
        cCfgOscillatorSelect = 0x5;                // Default to ECHPIO configuration
        cCfgPLLConfig = false;                   // PLL Disabled
        cCfgPrimClockEnable = true;                    // Primary clock enabled
        cSystemClockSelect = 0x0;                  // Primary Clock usage
        cClkOutEnabled = false;                  // FOSC/4 output disabled
        cClkInEnabled = true;                   // CLKIN input enabled
        cTimerOSCEnabled = false;                 // Timer oscillator not enabled
        cInternaOscFreqSelect = 0x03;               // Default IRCF selection
        cMFIOSELSelect = false;                 // MFIOSEL clear
        cSOSCGoSelect = false;                 // SOSC fixed off
        cPRISDSelect = true;                  // Primary Clock always on (OSCCON2.PRISD set to 1)
        cINTSRCSelect = false;                 // INTSRC clear
        cPLLENSelect = false;                  // PLL not enabled
        cTimerOSCEnabled = false;                 // Timer oscillator not enabled

        return;
    }

    /** Removes all observers and releases any acquired pins. */
    public void releaseAll() {
        // Each reference is checked for null, so this can run when configure never ran or a timer
        // register was absent.
        if (cSfrOSCCON != null) {
            cSfrOSCCON.removeObserver(cOSCCONObserver);
        }
        if (cSfrOSCCON2 != null) {
            cSfrOSCCON2.removeObserver(cOSCCON2Observer);
        }
        if (cSfrOSCTUNE != null) {
            cSfrOSCTUNE.removeObserver(cOSCTUNEObserver);
        }
        if (cCfgCONFIG_FOSC != null) {
            cCfgCONFIG_FOSC.removeObserver(cCONFIG_FOSCObserver);
        }
        if (cCfgCONFIG_PLLCFG != null) {
            cCfgCONFIG_PLLCFG.removeObserver(cCONFIG_PLLCFGObserver);
        }
        if (cCfgCONFIG_PRICLKEN != null) {
            cCfgCONFIG_PRICLKEN.removeObserver(cCONFIG_PRICLKENObserver);
        }
        if (cSfrTimer1Con != null) {
            cSfrTimer1Con.removeObserver(cTimer1Observer);
        }
        if (cSfrTimer3Con != null) {
            cSfrTimer3Con.removeObserver(cTimer3Observer);
        }
        if (cSfrTimer5Con != null) {
            cSfrTimer5Con.removeObserver(cTimer5Observer);
        }
        // A pin is released only while its acquired flag shows this module still holds it,
        // matching the acquire and release pairing in updatePinOwnership.
        if (cPinCLKOUTAcquired && cPinCLKOUT_OSC2 != null) {
            cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        }
        if (cPinCLKINAcquired && cPinCLKIN_OSC1 != null) {
            cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
        }
    }

    //-----------------------------------------------------------------
    //
    //  Configuration word CONFIG_FOSCObserver
    //
    //-----------------------------------------------------------------
    protected class CONFIG_FOSCObserver implements Config.ConfigObserver {

        /**
         * Only CONFIG_CHANGED is acted on; the whole configuration value goes to selector 1 and is
         * stored unmasked as cCfgOscillatorSelect. The access flag is cleared first and restored
         * in finally, so a change raised while updateOscillator runs is ignored, and an exception
         * does not leave the observer disabled.
         */
        public void update(ConfigEvent event) {
            if (cCanAccessCONFIG_FOSC == true) {
                try {
                    cCanAccessCONFIG_FOSC = false;
                    switch (event) {
                        case CONFIG_CHANGED:
                            long v = cCfgCONFIG_FOSC.get();
                            updateOscillator(1, v);
                            break;
                        default:
                    }
                } finally {
                    cCanAccessCONFIG_FOSC = true;
                }
            }
            return;
        }
    } // End of class CONFIG_FOSCObserver

    //-----------------------------------------------------------------
    //
    //  Configuration word CONFIG_PLLCFGObserver
    //
    //-----------------------------------------------------------------
    protected class CONFIG_PLLCFGObserver implements Config.ConfigObserver {

        /**
         * Selector 23; updateOscillator treats only a value of exactly 1 as the PLL being
         * configured.
         */
        public void update(ConfigEvent event) {
            if (cCanAccessCONFIG_PLLCFG == true) {
                try {
                    cCanAccessCONFIG_PLLCFG = false;
                    switch (event) {
                        case CONFIG_CHANGED:
                            long v = cCfgCONFIG_PLLCFG.get();
                            updateOscillator(23, v);
                            break;
                        default:
                    }
                } finally {
                    cCanAccessCONFIG_PLLCFG = true;
                }
            }
            return;
        }
    } // End of class CONFIG_PLLCFGObserver

    //-----------------------------------------------------------------
    //
    //  Configuration word CONFIG_PRICLKENObserver
    //
    //-----------------------------------------------------------------
    protected class CONFIG_PRICLKENObserver implements Config.ConfigObserver {

        /**
         * Selector 24; only a value of exactly 1 counts as the primary clock being enabled, so 0
         * or any other value clears cCfgPrimClockEnable.
         */
        public void update(ConfigEvent event) {
            if (cCanAccessCONFIG_PRICLKEN == true) {
                try {
                    cCanAccessCONFIG_PRICLKEN = false;
                    switch (event) {
                        case CONFIG_CHANGED:
                            long v = cCfgCONFIG_PRICLKEN.get();
                            updateOscillator(24, v);
                            break;
                        default:
                    }
                } finally {
                    cCanAccessCONFIG_PRICLKEN = true;
                }
            }
            return;
        }
    } // End of class CONFIG_PRICLKENObserver

    /*---------------------------------------------------------------*
    *
    * SFR OSCCON Observer - SFR write -> OSCCON modified
    *
    *----------------------------------------------------------------*/
    protected class OSCCONObserver implements SFR.SFRObserver {

        /**
         * Skips events while this observer is already busy or while the class itself is writing
         * OSCCON. Without this, the OSCCON writes made by updateOscillator and updateStatusBits
         * would trigger another full update. On SFR_CHANGED, the current register contents are
         * read and passed under selector 0; the generator argument is not used.
         */
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessOSCCON == true && cInternalOSCCONWrite == false) {
                try {
                    cCanAccessOSCCON = false;
                    switch (event) {
                        case SFR_CHANGED:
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

    }   // End of class OSCCONObserver

    /*---------------------------------------------------------------*
    *
    * SFR OSCCON2 Observer - SFR write -> OSCCON2 modified
    *
    *----------------------------------------------------------------*/
    protected class OSCCON2Observer implements SFR.SFRObserver {

        /**
         * Same guard as OSCCONObserver. updateStatusBits writes OSCCON2 with cInternalOSCCON2Write
         * set, so those status writes do not come back here; the register value goes to selector
         * 19.
         */
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessOSCCON2 == true && cInternalOSCCON2Write == false) {
                try {
                    cCanAccessOSCCON2 = false;
                    switch (event) {
                        case SFR_CHANGED:
                            updateOscillator(19, cSfrOSCCON2.read());
                            break;
                        default:
                            break;
                    }
                } finally {
                    cCanAccessOSCCON2 = true;
                }
            }
        }

    }   // End of class OSCCON2Observer

    /*---------------------------------------------------------------*
    *
    * SFR OSCTUNE Observer - SFR write -> OSCTUNE modified
    *
    *----------------------------------------------------------------*/
    protected class OSCTUNEObserver implements SFR.SFRObserver {

        /**
         * Selector 20; the whole OSCTUNE value is passed so INTSRC and PLLEN are decoded together.
         */
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessOSCTUNE == true && cInternalOSCTUNEWrite == false) {
                try {
                    cCanAccessOSCTUNE = false;
                    switch (event) {
                        case SFR_CHANGED:
                            updateOscillator(20, cSfrOSCTUNE.read());
                            break;
                        default:
                            break;
                    }
                } finally {
                    cCanAccessOSCTUNE = true;
                }
            }
        }

    }   // End of class OSCTUNEObserver

    /*---------------------------------------------------------------*
    *
    * SFR T1CON Observer - SFR write -> T1CON modified
    *
    *----------------------------------------------------------------*/
    protected class Timer1Observer implements SFR.SFRObserver {

        /**
         * Timer observers check only their access flag, since this class does not write T1CON
         * itself; the T1CON value goes to selector 14.
         */
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessTimer1 == true) {
                try {
                    cCanAccessTimer1 = false;
                    switch (event) {
                        case SFR_CHANGED:
                            updateOscillator(14, cSfrTimer1Con.read());
                            break;
                        default:
                            break;
                    }
                } finally {
                    cCanAccessTimer1 = true;
                }
            }
        }

    }   // End of class Timer1Observer

    /*---------------------------------------------------------------*
    *
    * SFR T3CON Observer - SFR write -> T3CON modified
    *
    *----------------------------------------------------------------*/
    protected class Timer3Observer implements SFR.SFRObserver {

        /**
         * Selector 16 for T3CON, guarded the same way as the T1CON observer.
         */
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessTimer3 == true) {
                try {
                    cCanAccessTimer3 = false;
                    switch (event) {
                        case SFR_CHANGED:
                            updateOscillator(16, cSfrTimer3Con.read());
                            break;
                        default:
                            break;
                    }
                } finally {
                    cCanAccessTimer3 = true;
                }
            }
        }

    }   // End of class Timer3Observer

    /*---------------------------------------------------------------*
    *
    * SFR T5CON Observer - SFR write -> T5CON modified
    *
    *----------------------------------------------------------------*/
    protected class Timer5Observer implements SFR.SFRObserver {

        /**
         * Selector 17 for T5CON, guarded the same way as the T1CON observer.
         */
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessTimer5 == true) {
                try {
                    cCanAccessTimer5 = false;
                    switch (event) {
                        case SFR_CHANGED:
                            updateOscillator(17, cSfrTimer5Con.read());
                            break;
                        default:
                            break;
                    }
                } finally {
                    cCanAccessTimer5 = true;
                }
            }
        }

    }   // End of class Timer5Observer

    //-----------------------------------------------------------------
    //
    // Process updates from the observed SFRs and configuration words
    //
    //-----------------------------------------------------------------
    protected void updateOscillator(int select, long value) {

        // Starts from the SOSCEN bit of every present timer, read straight from its register, so
        // cTimerOSCEnabled reflects all three timers even when only one source changed; a missing
        // register counts as disabled. The source-specific case below then overrides the one timer
        // whose new value was passed in.
        boolean timer1Enabled = cSfrTimer1Con != null && ((cSfrTimer1Con.read() >> (int) cBitNumT1SOSCEN) & cBitMaskT1SOSCEN) == 1;
        boolean timer3Enabled = cSfrTimer3Con != null && ((cSfrTimer3Con.read() >> (int) cBitNumT3SOSCEN) & cBitMaskT3SOSCEN) == 1;
        boolean timer5Enabled = cSfrTimer5Con != null && ((cSfrTimer5Con.read() >> (int) cBitNumT5SOSCEN) & cBitMaskT5SOSCEN) == 1;
        long field;

        // The selector names the source: 0 OSCCON, 19 OSCCON2, 20 OSCTUNE, 14, 16 and 17 the
        // timers, and 1, 23 and 24 the configuration words. An unmatched selector changes no
        // cached field, but the checks and updates after the switch still run.
        switch (select) {
            case 0:   // OSCCON: SCS, IRCF
                // Worked example: if SCS sits at bit 0, an OSCCON value of 0x73 gives (0x73 >> 0)
                // & 0x03 = 3, which the clamp turns into 2, the internal block.
                field = (value >> (int) cBitNumSCS) & cBitMaskSCS;
                if (field > 2) {
                    field = 2;
                }    // Don't allow reserved value!
                cSystemClockSelect = (int) field;
                // IRCF is taken from the same OSCCON value, so every OSCCON change also refreshes
                // the frequency select.
                cInternaOscFreqSelect = (int) ((value >> (int) cBitNumIRCF) & cBitMaskIRCF);  // IRCF changed
                break;

            case 19:  // OSCCON2: MFIOSEL, SOSCGO, PRISD
                // Each one-bit field counts as set only when the shifted, masked value is exactly
                // 1.
                field = (value >> (int) cBitNumMFIOSEL) & cBitMaskMFIOSEL;
                cMFIOSELSelect = (field == 1);
                field = (value >> (int) cBitNumSOSCGO) & cBitMaskSOSCGO;
                cSOSCGoSelect = (field == 1);
                field = (value >> (int) cBitNumPRISD) & cBitMaskPRISD;
                cPRISDSelect = (field == 1);
                break;

            case 20:   // OSCTUNE: INTSRC, PLLEN
                // A PLLEN set here may be cleared again by updateStatusBits when IRCF is below 6.
                field = (value >> (int) cBitNumINTSRC) & cBitMaskINTSRC;
                cINTSRCSelect = (field == 1);
                field = (value >> (int) cBitNumPLLEN) & cBitMaskPLLEN;
                cPLLENSelect = (field == 1);
                break;

            case 14:   // T1CON
                // For the reporting timer, the passed value rather than the read done above
                // decides its state.
                field = (value >> (int) cBitNumT1SOSCEN) & cBitMaskT1SOSCEN;
                timer1Enabled = (field == 1);
                break;

            case 16:   // T3CON
                field = (value >> (int) cBitNumT3SOSCEN) & cBitMaskT3SOSCEN;
                timer3Enabled = (field == 1);
                break;

            case 17:   // T5CON
                field = (value >> (int) cBitNumT5SOSCEN) & cBitMaskT5SOSCEN;
                timer5Enabled = (field == 1);
                break;

            case 1:    // CONFIG_FOSC
                // Stored unmasked; getOSC2IOState and updateStatusBits compare it with the
                // OSCE_FOSC codes.
                cCfgOscillatorSelect = (int) value;
                break;
            case 23:   // CONFIG_PLLCFG
                cCfgPLLConfig = (value == 1);
                break;
            case 24:   // CONFIG_PRICLKEN
                cCfgPrimClockEnable = (value == 1);
                break;

        }   // End of select switch

        // Turn ON sec oscillator if timer-mode selected
        cTimerOSCEnabled = timer1Enabled || timer3Enabled || timer5Enabled;

        // If secondary oscillator selected as system clk but no timer module requiring it 
        // is running, select primary as system oscillator.
        // This should NOT affect the OSCCON2 register
        if (cSystemClockSelect == 0x01) {
            // Example: if SCS is written as 1 while every timer's SOSCEN is 0, cTimerOSCEnabled is
            // false, so SCS falls back to 0 in both the cached field and OSCCON.
            if (!cTimerOSCEnabled) {
                cSystemClockSelect = 0x00;   // Make Primary the system Clock source
                // The internal-write flag keeps OSCCONObserver from treating this write as a new
                // change.
                cInternalOSCCONWrite = true;
                long r = cSfrOSCCON.read();
                // Clears the bits under OSCE_OSC_SCS_MASK and keeps the rest of the register as
                // read.
                r &= (~OSCE_OSC_SCS_MASK);         // Make primary the SCS
                cSfrOSCCON.write(r);
                cInternalOSCCONWrite = false;
            }
        }

        // Update corresponding system status bits
        updateStatusBits();

        // Update needed pin ownership based on configuration
        updatePinOwnership();

        return;
    }   // End of method updateOscillator()

    //-----------------------------------------------------------------
    //
    //  Method to update status bits based on clock configuration changes
    //
    //-----------------------------------------------------------------
    protected void updateStatusBits() {
        // Rebuilds the OSCCON and OSCCON2 status bits from the cached fields. Each status bit is
        // cleared first and set again only when its condition holds, so no bit stays set from an
        // earlier configuration. Bits are addressed as single bits at their looked-up positions.
        long status;

        // Disable the PLL for IRCF < 6 unless FOSC selects 8 or 9
        if (cInternaOscFreqSelect < 0x06 && (cCfgOscillatorSelect != OSCE_FOSC_INTIO && cCfgOscillatorSelect != OSCE_FOSC_INT)) {
            // Example: IRCF 4 with CONFIG_FOSC code 2 clears the cached PLLEN flag, which then
            // keeps PLLRDY clear unless CONFIG_PLLCFG is 1; OSCTUNE itself is not written here.
            cPLLENSelect = false;
        }

        // OSCON Register status bits
        status = cSfrOSCCON.read();

        // OSTS and HFIOFS are cleared in the value read back, and the other OSCCON bits are left
        // as they are.
        status &= ~((1) << (int) cBitNumOSTS);    // Init clear OSTS & HFIOFS
        status &= ~((1) << (int) cBitNumHFIOFS);

        // With the primary clock selected, OSTS is set when either PRISD or the PRICLKEN
        // configuration keeps that clock enabled; with SCS 1, neither OSTS nor HFIOFS is set.
        if (cSystemClockSelect == 0x00) {
            if (cPRISDSelect || cCfgPrimClockEnable) {
                status |= ((1) << (int) cBitNumOSTS);
            }
        } else // If internal oscillator selected as clock source
        if (cSystemClockSelect == 0x02) {
            // If IRCF >= 3, set HFIOFS bit
            if (cInternaOscFreqSelect >= 0x03
                    // Else if IRCF < 3 and !MFIOSEL and INTSRC
                    || (cInternaOscFreqSelect < 0x03 && !cMFIOSELSelect && cINTSRCSelect)
                    // Else if IRCF > 0 and IRCF < 3 and !MFIOSEL and !INTSRC
                    || (cInternaOscFreqSelect > 0x00 && cInternaOscFreqSelect < 0x03 && !cMFIOSELSelect && !cINTSRCSelect)) {
                // Worked cases: IRCF 3 or more always sets HFIOFS; IRCF 0 sets it only with INTSRC
                // set and MFIOSEL clear; IRCF 1 or 2 sets it whenever MFIOSEL is clear. For
                // example, IRCF 1 with MFIOSEL 0 and INTSRC 0 matches the third test.
                status |= ((1) << (int) cBitNumHFIOFS);
            }
        }

        // Status writes go out with the internal flag set so OSCCONObserver ignores them;
        // otherwise, when the update came from another source, the write would re-enter
        // updateOscillator with selector 0.
        cInternalOSCCONWrite = true;
        cSfrOSCCON.write(status);
        cInternalOSCCONWrite = false;

        // OSCCON2 Register
        status = cSfrOSCCON2.read();
        // MFIOFS, LFIOFS, SOSCRUN and PLLRDY start cleared in the value read back.
        status &= ~((1) << (int) cBitNumMFIOFS);   // Init clear MFIOFS, LFIOFS, SOSCRUN & PLLRDY
        status &= ~((1) << (int) cBitNumLFIOFS);
        status &= ~((1) << (int) cBitNumSOSCRUN);
        status &= ~((1) << (int) cBitNumPLLRDY);

        // SOSCRUN follows SCS 1 directly; updateOscillator has already reset SCS to 0 when no
        // timer holds SOSCEN, so this case arises only with a timer enabled.
        if (cSystemClockSelect == 0x01) {
            status |= ((1) << (int) cBitNumSOSCRUN);
        }

        if (cSystemClockSelect == 0x02) {
            // If IRCF < 3 and MFIOSEL and INTSRC
            if ((cInternaOscFreqSelect < 0x03 && cMFIOSELSelect && cINTSRCSelect)
                    // Else if IRCF > 0 and IRCF < 3 and MFIOSEL and !INTSRC
                    || (cInternaOscFreqSelect > 0x00 && cInternaOscFreqSelect < 0x03 && cMFIOSELSelect && !cINTSRCSelect)) {
                // MFIOFS needs MFIOSEL set and IRCF below 3, and also INTSRC when IRCF is 0; for
                // example, IRCF 2 with MFIOSEL 1 and INTSRC 0 sets it.
                status |= ((1) << (int) cBitNumMFIOFS);
            }
            // If IRCF == 0 and !INTSRC, LFIO is stable
            if (cInternaOscFreqSelect == 0x00 && (!cMFIOSELSelect && !cINTSRCSelect || cMFIOSELSelect && !cINTSRCSelect)) {
                // The condition reduces to IRCF 0 with INTSRC clear, whatever MFIOSEL holds; IRCF
                // 0 with INTSRC set goes to HFIOFS or MFIOFS instead, depending on MFIOSEL.
                status |= ((1) << (int) cBitNumLFIOFS);
            }
        }

        // PLLRDY is set at once whenever the PLL is configured or enabled, with no lock delay
        // modelled, and regardless of SCS.
        if (cCfgPLLConfig || cPLLENSelect) {
            status |= ((1) << (int) cBitNumPLLRDY);
        }

        // Same muting flag as for OSCCON, here keeping OSCCON2Observer from reacting to this
        // status write.
        cInternalOSCCON2Write = true;
        cSfrOSCCON2.write(status);
        cInternalOSCCON2Write = false;
        return;

    }   // End of method updateStatusBits()

    //-----------------------------------------------------------------
    //
    //  Method to update pin ownership based on configuration 
    //
    //-----------------------------------------------------------------
    protected void updatePinOwnership() {
        // Pin roles are recomputed from the current SCS and CONFIG_FOSC on every update. Ownership
        // changes only on a transition, tracked by the Acquired flags, so repeated updates with
        // the same result neither re-acquire nor re-release a pin.
        cClkOutEnabled = getOSC2IOState();  // true -> OSC2 used as CLKOUT
        cClkInEnabled = getOSC1IOState();  // true -> OSC1 used as CLKIN

        if (cClkOutEnabled) {
            if (!cPinCLKOUTAcquired) {   // Acquire CLKOUT pin ownership
                cPinCLKOUTAcquired = true;
                // Setting the flag, claiming the pin and driving it as an output happen together;
                // releasing clears the flag before handing the pin back.
                cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
                cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
            }
        } else if (cPinCLKOUTAcquired) {  // Release ownership when CLKOUT is not needed
            cPinCLKOUTAcquired = false;
            cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        }

        if (cClkInEnabled) {
            if (!cPinCLKINAcquired) {   // Acquire OSC1 pin ownership
                cPinCLKINAcquired = true;
                // CLKIN is claimed as an input; with the default SCS of 0, this happens on the
                // first update.
                cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
                cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
            }
        } else if (cPinCLKINAcquired) {  // Release ownership when CLKIN is not needed
            cPinCLKINAcquired = false;
            cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
        }

        return;
    }   // End of method updatePinOwnership

    //-----------------------------------------------------------------
    //
    // Translate the state of SCS and the FOSC configuration into a
    // state that determines how OSC2 is handled.  Returns the following states:
    //
    //   true -> OSC2 is CLKOUT
    //   false -> OSC2 is GPIO
    //
    //-----------------------------------------------------------------
    protected boolean getOSC2IOState() {

        // SCS 1 or 2 gives GPIO. With SCS 0, the nine listed CONFIG_FOSC codes (0, 1, 2, 3, 5, 7,
        // 8, 11 and 13) keep OSC2 as GPIO, while codes 4, 6, 9, 10, 12, 14 and 15, or any code
        // outside 0 to 15, make it CLKOUT. For example, SCS 0 with code 6 returns true, while the
        // default code 5 returns false.
        if (cSystemClockSelect == 0x01 || cSystemClockSelect == 0x02) {
            return false;    // Not CLKOUT if secondary clock or internal clock selected
        } else if (cSystemClockSelect == 0x00) {
            if (cCfgOscillatorSelect == OSCE_FOSC_LP
                    || cCfgOscillatorSelect == OSCE_FOSC_XT
                    || cCfgOscillatorSelect == OSCE_FOSC_HSHP
                    || cCfgOscillatorSelect == OSCE_FOSC_HSMP
                    || cCfgOscillatorSelect == OSCE_FOSC_ECHPIO
                    || cCfgOscillatorSelect == OSCE_FOSC_EXTRCIO
                    || cCfgOscillatorSelect == OSCE_FOSC_INTIO
                    || cCfgOscillatorSelect == OSCE_FOSC_ECMPIO
                    || cCfgOscillatorSelect == OSCE_FOSC_ECLPIO) {
                return false;
            }
        }
        // updateOscillator clamps SCS to 0 through 2, so this line is reached with SCS 0 and an
        // unlisted CONFIG_FOSC code.
        return true;
    }   // End of method getOSC2IOState()

    //-----------------------------------------------------------------
    //
    // Translate the state of SCS into a state that determines how
    // OSC1 is handled.  Returns the following states:
    //
    //   true -> OSC1 is CLKIN
    //   false -> OSC1 is GPIO
    //
    //-----------------------------------------------------------------
    protected boolean getOSC1IOState() {
        // Unlike OSC2, CONFIG_FOSC plays no part here: OSC1 is CLKIN whenever SCS is 0, so even
        // the internal-oscillator FOSC codes keep CLKIN claimed while the primary clock is
        // selected.
        if (cSystemClockSelect == 0x01 || cSystemClockSelect == 0x02) {
            return false;    // Not CLKIN if secondary clock or internal clock selected
        }
        return true;
    }

}  // End of OSC18_Scheme_E class
