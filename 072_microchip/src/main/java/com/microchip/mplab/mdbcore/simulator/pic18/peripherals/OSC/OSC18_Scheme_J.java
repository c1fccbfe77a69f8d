/*
 * Models the oscillator block of a simulated PIC18 device by watching OSCCON, OSCCON2, OSCTUNE,
 * the T1CON, T3CON, T5CON and T7CON registers, and the CONFIG_FOSC and CONFIG_SOSCSEL settings.
 * Each observer passes a source number and the new value to updateOscillator. That method updates
 * the cached clock state, may force the SCS bits back to the primary source, then recomputes CLKIN
 * and CLKOUT pin ownership and rewrites the status bits in OSCCON and OSCCON2. init must run
 * before configure, which looks up registers, field positions and pins and attaches the observers.
 * releaseAll detaches them and gives back any held pins.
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

public class OSC18_Scheme_J
    extends PeripheralDefault
    implements OSCHandlerInterface
{
    // CONFIG
    static public final long OSCJ_FOSC_LP = 0b0000;
    static public final long OSCJ_FOSC_XT = 0b0001;
    static public final long OSCJ_FOSC_HS2 = 0b0010;
    static public final long OSCJ_FOSC_HS1 = 0b0011;
    static public final long OSCJ_FOSC_EC3IO = 0b0100;
    static public final long OSCJ_FOSC_EC3 = 0b0101;
    static public final long OSCJ_FOSC_RCIO = 0b0110;
    static public final long OSCJ_FOSC_RC = 0b0111;
    /**
     * INTIO2 (0b1000, decimal 8) is the value configure puts in cCfgOscillatorSelect, so it
     * applies until the first CONFIG_FOSC change event.
     */
    static public final long OSCJ_FOSC_INTIO2 = 0b1000;
    static public final long OSCJ_FOSC_INTIO1 = 0b1001;
    static public final long OSCJ_FOSC_EC2IO = 0b1010;
    static public final long OSCJ_FOSC_EC2 = 0b1011;
    static public final long OSCJ_FOSC_EC1IO = 0b1100;
    static public final long OSCJ_FOSC_EC1 = 0b1101;
    static public final long OSCJ_FCMEN_FSCM_ENABLED = 0b1;
    static public final long OSCJ_IESO_ENABLED = 0b1;
    // OSCCON
    static public final long OSCJ_OSC_SCS_MASK = 0b11;
    /**
     * These SCS values are compared against cSystemClockSelect in updateStatusBits and the
     * pin-state methods; an SCS field of 0b11 never reaches them because updateOscillator clamps
     * it to 0b10.
     */
    static public final long OSCJ_OSC_SCS_PRIMARY = 0b00;
    static public final long OSCJ_OSC_SCS_SECONDARY_TIMER = 0b01;
    static public final long OSCJ_OSC_SCS_INTERNAL_BLOCK = 0b10;
    static public final long OSCJ_OSC_HFIOFS_MASK = 0b100;
    static public final long OSCJ_OSC_HFIOFS_STABLE = 0b100;
    static public final long OSCJ_OSC_OSTS_MASK = 0b1000;
    static public final long OSCJ_OSC_OSTS_PRIMARY_RUNNING = 0b1000;
    // OSCCON2
    static public final long OSCJ_OSC2_MFIOSEL_OFF = 0b0;
    static public final long OSCJ_OSC2_MFIOSEL_ON = 0b1;
    static public final long OSCJ_OSC2_MFIOFS_MASK = 0b10;
    static public final long OSCJ_OSC2_MFIOFS_STABLE = 0b10;
    static public final long OSCJ_OSC2_SOSCDRV_LOPWR = 0b0;
    static public final long OSCJ_OSC2_SOSCDRV_HIPWR = 0b10000;
    static public final long OSCJ_OSC2_SOSCRUN_MASK = 0b1000000;
    static public final long OSCJ_OSC2_SOSCRUN_SCFROMSOSC = 0b1000000;
    // OSCTUNE
    static public final long OSCJ_OSCTUN_INTSRC_MASK = 0b10000000;
    static public final long OSCJ_OSCTUN_INTSRC_16MHZ_DERIVATION = 0b10000000;
    
    /**
     * Kept from init so configure can build its OSCUtilities helper from them.
     */
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities cOSCUtilities;
    
    protected SFR cSfrOSCCON;
    /**
     * Each cBitNum/cBitMask pair describes one register field: its value is read as (register >>
     * bitNum) & mask, and single-bit status fields are set or cleared with 1 shifted left by
     * bitNum.
     */
    protected long cBitNumSCS;
    protected long cBitMaskSCS;
    protected long cBitNumHFIOFS;
    protected long cBitMaskHFIOFS;
    protected long cBitNumOSTS;
    protected long cBitMaskOSTS;
    protected long cBitNumIRCF;
    protected long cBitMaskIRCF;
    protected OSCCONObserver cOSCCONObserver;
    /**
     * Cleared while OSCCONObserver handles an event, so any nested OSCCON notification raised
     * meanwhile is ignored; the other cCanAccess flags play the same role for their own register
     * or setting.
     */
    protected boolean cCanAccessOSCCON;
    /**
     * Set only around the OSCCON writes made by updateOscillator and updateStatusBits, so
     * OSCCONObserver does not feed this class's own writes back into updateOscillator.
     */
    protected boolean cInternalOSCCONWrite;
    protected SFR cSfrOSCCON2;
    protected long cBitNumMFIOSEL;
    protected long cBitMaskMFIOSEL;
    protected long cBitNumMFIOFS;
    protected long cBitMaskMFIOFS;
    protected long cBitNumSOSCDRV;
    protected long cBitMaskSOSCDRV;
    protected long cBitNumSOSCRUN;
    protected long cBitMaskSOSCRUN;
    protected OSCCON2Observer cOSCCON2Observer;
    protected boolean cCanAccessOSCCON2;
    /**
     * Set around the OSCCON2 write in updateStatusBits, for the same reason as the OSCCON flag.
     */
    protected boolean cInternalOSCCON2Write;
    
    protected SFR cSfrOSCTUNE;
    protected long cBitNumINTSRC;
    protected long cBitMaskINTSRC;
    protected OSCTUNEObserver cOSCTUNEObserver;
    protected boolean cCanAccessOSCTUNE;
    protected boolean cInternalOSCTUNEWrite;

    /**
     * Timer control register, left null when getSFR finds no T1CON or its setup throws; a null
     * register counts as SOSCEN clear in updateOscillator and is skipped by releaseAll.
     */
    protected SFR cSfrTimer1Con;
    protected long cBitNumT1SOSCEN;
    protected long cBitMaskT1SOSCEN;
    protected Timer1Observer cTimer1Observer;
    protected boolean cCanAccessTimer1;

    protected SFR cSfrTimer3Con;
    protected long cBitNumT3SOSCEN;
    protected long cBitMaskT3SOSCEN;
    protected Timer3Observer cTimer3Observer;
    protected boolean cCanAccessTimer3;

    protected SFR cSfrTimer5Con;
    protected long cBitNumT5SOSCEN;
    protected long cBitMaskT5SOSCEN;
    protected Timer5Observer cTimer5Observer;
    protected boolean cCanAccessTimer5;

    protected SFR cSfrTimer7Con;
    protected long cBitNumT7SOSCEN;
    protected long cBitMaskT7SOSCEN;
    protected Timer7Observer cTimer7Observer;
    protected boolean cCanAccessTimer7;
  
    protected Config cCfgCONFIG_FOSC;
    protected CONFIG_FOSCObserver cCONFIG_FOSCObserver;
    protected boolean cCanAccessCONFIG_FOSC;

    protected Config cCfgCONFIG_SOSCSEL;
    protected CONFIG_SOSCSELObserver cCONFIG_SOSCSELObserver;
    protected boolean cCanAccessCONFIG_SOSCSEL;
    
    /* pin CLKIN/OSC1 */
    protected Pin cPinCLKIN_OSC1;
    protected String cPinCLKINName;
    /**
     * True while this class holds ownership of the CLKIN pin; updatePinOwnership checks it so
     * ownership changes only when the wanted state changes, and releaseAll releases only a pin
     * that is held.
     */
    protected boolean cPinCLKINAcquired;
    
    /* pin CLKOUT/OSC2 */
    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKOUTName;
    protected boolean cPinCLKOUTAcquired;
    
    /**
     * Raw CONFIG_FOSC value, set from each change event and compared with the OSCJ_FOSC constants
     * in getOSC2IOState.
     */
    protected int cCfgOscillatorSelect;
    // Sec Osc Config = 0: disabled - 1: enabled
    protected int cSOSCConfiguration;
    // System Clock Select = 0: primary oscillator
    // 1: secondary clock
    // 2: internal oscillator
    protected int cSystemClockSelect;
    // CLK OUT state
    protected boolean cClkOutEnabled;
    /**
     * Result of getOSC1IOState at the last updatePinOwnership call; true means CLKIN should be
     * owned as an input.
     */
    protected boolean cClkInEnabled;
    // Internal Clk Select = 0: 31kHz
    // 1-7: 125kHz 250kHz 500kHz 1MHz 2MHz 4MHz 8MHz
    protected int cInternaOscFreqSelect;
    // Main Internal OSC select
    protected boolean cMFINTOSCSelect;
    // SOSC Drive 0: low power 1: high power
    protected boolean cSOSCDRVHPSelect;
    // Internal Clock Source: True when internal clock source block derived from 16MHz
    protected boolean cINTSRCSelect;
    // T1OSCEN, T3SOSCEN, T5OSCEN, T7OSCEN
    protected boolean cTimerOSCEnabled;
    // detail string passed to configure()
    protected String cDetailSelect;

    /**
     * Only hands the detail string to PeripheralDefault; registers, pins and observers are hooked
     * up later in configure.
     */
    public OSC18_Scheme_J(String aDetail)
    {
        super(aDetail);
    }
    
    /**
     * Must be called before configure, which uses the stored data store and peripheral descriptor.
     */
    public void init(SimulatorDataStore aDataStore,
            SimulatorDataStore.PeriphDesc aPeriphDesc)
    {
        super.init(aDataStore, aPeriphDesc);
        
        cDataStore = aDataStore;
        cPeriphDesc = aPeriphDesc;
    }
    
    /**
     * Attaches an observer to each register and config setting, caches the bit number and mask of
     * every field read or written later, looks up the two clock pins and sets start values for the
     * cached clock state. OSCCON, OSCCON2, OSCTUNE and both config settings are used without a
     * null check, while each timer register is optional.
     */
    public void configure(String aDetail)
    {
        cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);
        
        cDetailSelect = aDetail.substring(0);
        
        // OSCCON
        cOSCCONObserver = new OSCCONObserver();
        cCanAccessOSCCON = true;
        cInternalOSCCONWrite = false;
        cSfrOSCCON = getSFR("OSCCON");
        cSfrOSCCON.addObserver(cOSCCONObserver);
        
        // One list is reused for every lookup, so it is cleared before the names of the next field
        // are added.
        ArrayList<String> fields = new ArrayList<String>();

        // SCS field
        fields.add("SCS");
        fields.add("SCS0");
        
        cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fields);
        // The SCS bit number comes from the field lookup but its mask is the fixed two-bit
        // constant, so an SCS value read from OSCCON falls in 0 to 3.
        cBitMaskSCS = OSCJ_OSC_SCS_MASK;
        
        // HFIOFS field
        fields.clear();
        fields.add("HFIOFS");
        
        cBitNumHFIOFS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fields);
        cBitMaskHFIOFS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON",
                fields, true, 0b1);
        
        // OSTS field
        fields.clear();
        fields.add("OSTS");
        
        cBitNumOSTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fields);
        cBitMaskOSTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON",
                fields, true, 0b1);
        
        // IRCF field
        fields.clear();
        fields.add("IRCF");
        
        cBitNumIRCF = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fields);
        // The IRCF value read with this bit number and mask is what updateStatusBits compares
        // against 0 and 3 when deciding HFIOFS and MFIOFS.
        cBitMaskIRCF = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON",
                fields, true, 0b11);
        
        // OSCCON2
        cOSCCON2Observer = new OSCCON2Observer();
        cCanAccessOSCCON2 = true;
        cInternalOSCCON2Write = false;
        cSfrOSCCON2 = getSFR("OSCCON2");
        cSfrOSCCON2.addObserver(cOSCCON2Observer);
        
        fields.clear();
        
        // MFIOSEL field
        fields.add("MFIOSEL");
        
        cBitNumMFIOSEL = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", fields);
        cBitMaskMFIOSEL = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2",
                fields, true, 0b1);
        
        // MFIOFS field
        fields.clear();
        fields.add("MFIOFS");
        
        cBitNumMFIOFS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", fields);
        cBitMaskMFIOFS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2",
                fields, true, 0b1);
        
        // SOSCDRV field
        fields.clear();
        fields.add("SOSCDRV");
        
        cBitNumSOSCDRV = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", fields);
        cBitMaskSOSCDRV = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2",
                fields, true, 0b1);
        
        // SOSCRUN field
        fields.clear();
        fields.add("SOSCRUN");
        
        cBitNumSOSCRUN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", fields);
        cBitMaskSOSCRUN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2",
                fields, true, 0b1);
        
        // OSCTUNE
        cOSCTUNEObserver = new OSCTUNEObserver();
        cCanAccessOSCTUNE = true;
        cInternalOSCTUNEWrite = false;
        cSfrOSCTUNE = getSFR("OSCTUNE");
        cSfrOSCTUNE.addObserver(cOSCTUNEObserver);
        
        fields.clear();
        
        // INTSRC field
        fields.add("INTSRC");
        
        cBitNumINTSRC = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCTUNE", fields);
        cBitMaskINTSRC = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCTUNE",
                fields, true, 0b1);
        
        // T1CON register
        try
        {
            // getSFR may return null or this block may throw; either way the register ends up
            // treated as absent.
            cSfrTimer1Con = getSFR("T1CON");
            if (cSfrTimer1Con != null)
            {
                cTimer1Observer = new Timer1Observer();
                cCanAccessTimer1 = true;
                cSfrTimer1Con.addObserver(cTimer1Observer);

                fields.clear();
                fields.add("SOSCEN");

                cBitNumT1SOSCEN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T1CON", fields);
                cBitMaskT1SOSCEN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList(
                    "T1CON", fields, true, 0b1);
            }
        }
        catch (Exception e)
        {
            // A null reference makes updateOscillator treat this timer's SOSCEN as clear and makes
            // releaseAll skip it.
            cSfrTimer1Con = null;
        }

        // T3CON register
        try
        {
            cSfrTimer3Con = getSFR("T3CON");
            if (cSfrTimer3Con != null)
            {
                cTimer3Observer = new Timer3Observer();
                cCanAccessTimer3 = true;
                cSfrTimer3Con.addObserver(cTimer3Observer);

                fields.clear();
                fields.add("SOSCEN");

                cBitNumT3SOSCEN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T3CON", fields);
                cBitMaskT3SOSCEN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList(
                    "T3CON", fields, true, 0b1);
            }
        }
        catch (Exception e)
        {
            cSfrTimer3Con = null;
        }
        // T5CON register
        try
        {
            cSfrTimer5Con = getSFR("T5CON");
            if (cSfrTimer5Con != null)
            {
                cTimer5Observer = new Timer5Observer();
                cCanAccessTimer5 = true;
                cSfrTimer5Con.addObserver(cTimer5Observer);

                fields.clear();
                fields.add("SOSCEN");

                cBitNumT5SOSCEN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T5CON", fields);
                cBitMaskT5SOSCEN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList(
                    "T5CON", fields, true, 0b1);
            }
        }
        catch (Exception e)
        {
            cSfrTimer5Con = null;
        }
        // T7CON register
        try
        {
            cSfrTimer7Con = getSFR("T7CON");
            if (cSfrTimer7Con != null)
            {
                cTimer7Observer = new Timer7Observer();
                cCanAccessTimer7 = true;
                cSfrTimer7Con.addObserver(cTimer7Observer);

                fields.clear();
                fields.add("SOSCEN");

                cBitNumT7SOSCEN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T7CON", fields);
                cBitMaskT7SOSCEN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList(
                    "T7CON", fields, true, 0b1);
            }
        }
        catch (Exception e)
        {
            cSfrTimer7Con = null;
        }

        // Config settings are observed like the registers; their change events reach
        // updateOscillator as sources 1 and 12.
        cCONFIG_FOSCObserver = new CONFIG_FOSCObserver();
        cCanAccessCONFIG_FOSC = true;
        cCfgCONFIG_FOSC = getConfig("CONFIG_FOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIG_FOSCObserver);
        
        cCONFIG_SOSCSELObserver = new CONFIG_SOSCSELObserver();
        cCanAccessCONFIG_SOSCSEL = true;
        cCfgCONFIG_SOSCSEL = getConfig("CONFIG_SOSCSEL");
        cCfgCONFIG_SOSCSEL.addObserver(cCONFIG_SOSCSELObserver);

        // pin acquisition first time
        {
            String pinName = "CLKIN";
            String pinNameCLKOUT = "CLKOUT";
            
            // acquire CLKIN pin (functional name)
            cPinCLKIN_OSC1 = getPin(pinName);
            // The real pin name is the key passed to acquireOwnership and releaseOwnership for
            // this pin.
            cPinCLKINName = getRealPinNameFromKeyValue(pinName);
            // Pins are only looked up here; ownership is first taken by updatePinOwnership once an
            // update decides the pin is in use.
            cPinCLKINAcquired = false;

            // acquire CLKOUT pin (functional name)
            cPinCLKOUT_OSC2 = getPin(pinNameCLKOUT);
            cPinCLKOUTName = getRealPinNameFromKeyValue(pinNameCLKOUT);
            cPinCLKOUTAcquired = false;
        }
        
        // Start values hold until the matching register or setting reports a change: primary clock
        // source, CONFIG_FOSC as INTIO2 and no timer enabling SOSC. cSOSCConfiguration and
        // cINTSRCSelect keep Java's defaults of 0 and false.
        cCfgOscillatorSelect = 8; // INTIO2
        cSystemClockSelect = 0;
        cClkOutEnabled = false;
        cTimerOSCEnabled = false;
        // This start value is 64, which passes the IRCF >= 3 test in updateStatusBits until an
        // OSCCON event replaces it with the masked IRCF field.
        cInternaOscFreqSelect = 0b1000000;
        cMFINTOSCSelect = false;
        cSOSCDRVHPSelect = false;
    }

    /**
     * Undoes configure: detaches each observer whose register or setting is non-null and releases
     * a clock pin only when its Acquired flag shows this class owns it.
     */
    public void releaseAll()
    {
        if (cSfrOSCCON != null)
            cSfrOSCCON.removeObserver(cOSCCONObserver);
        if (cSfrOSCCON2 != null)
            cSfrOSCCON2.removeObserver(cOSCCON2Observer);
        if (cSfrOSCTUNE != null)
            cSfrOSCTUNE.removeObserver(cOSCTUNEObserver);
        if (cCfgCONFIG_FOSC != null)
            cCfgCONFIG_FOSC.removeObserver(cCONFIG_FOSCObserver);
        if (cCfgCONFIG_SOSCSEL != null)
            cCfgCONFIG_SOSCSEL.removeObserver(cCONFIG_SOSCSELObserver);
        if (cSfrTimer1Con != null)
            cSfrTimer1Con.removeObserver(cTimer1Observer);
        if (cSfrTimer3Con != null)
            cSfrTimer3Con.removeObserver(cTimer3Observer);
        if (cSfrTimer5Con != null)
            cSfrTimer5Con.removeObserver(cTimer5Observer);
        if (cSfrTimer7Con != null)
            cSfrTimer7Con.removeObserver(cTimer7Observer);
        if (cPinCLKOUTAcquired && (cPinCLKOUT_OSC2 != null))
            cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        if (cPinCLKINAcquired && (cPinCLKIN_OSC1 != null))
            cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
    }

    /**
     * Feeds CONFIG_FOSC changes into updateOscillator as source 1, which stores the raw value in
     * cCfgOscillatorSelect.
     */
    protected class CONFIG_FOSCObserver
        implements Config.ConfigObserver
    {
        public void update(Config.ConfigObserver.ConfigEvent aEvent)
        {
            if (cCanAccessCONFIG_FOSC)
            {
                try
                {
                    long v;
                    
                    // Clearing the guard before calling updateOscillator makes a nested
                    // CONFIG_FOSC event during the update return at once; finally restores it even
                    // if the update throws.
                    cCanAccessCONFIG_FOSC = false;
                    switch (aEvent)
                    {
                        case CONFIG_CHANGED:
                            v = cCfgCONFIG_FOSC.get();
                            updateOscillator(1, v);
                            break;
                        default:
                            break;
                    }
                }
                finally
                {
                    cCanAccessCONFIG_FOSC = true;
                }
            }
        }
    }

    /**
     * Feeds CONFIG_SOSCSEL changes into updateOscillator as source 12, which stores the value in
     * cSOSCConfiguration.
     */
    protected class CONFIG_SOSCSELObserver
        implements Config.ConfigObserver
    {
        public void update(Config.ConfigObserver.ConfigEvent aEvent)
        {
            if (cCanAccessCONFIG_SOSCSEL)
            {
                try
                {
                    long v;

                    cCanAccessCONFIG_SOSCSEL = false;
                    switch (aEvent)
                    {
                        case CONFIG_CHANGED:
                            v = cCfgCONFIG_SOSCSEL.get();
                            updateOscillator(12, v);
                            break;
                        default:
                            break;
                    }
                }
                finally
                {
                    cCanAccessCONFIG_SOSCSEL = true;
                }
            }
        }
    }

    // 0
    protected class OSCCONObserver
        implements SFR.SFRObserver
    {
        /**
         * On an SFR_CHANGED event, passes the current OSCCON contents to updateOscillator as
         * source 0. It does nothing when the change came from this class's own write or an OSCCON
         * event is already being handled.
         */
        public void update(SFR aGenerator, SFR.SFRObserver.SFREvent aEvent,
                SFR.SFRObserver.SFREventSource aSource)
        {
            if (cCanAccessOSCCON && !cInternalOSCCONWrite)
            {
                try
                {
                    cCanAccessOSCCON = false;
                    switch (aEvent)
                    {
                        case SFR_CHANGED:
                            updateOscillator(0, cSfrOSCCON.read());
                            break;
                        default:
                            break;
                    }
                }
                finally
                {
                    cCanAccessOSCCON = true;
                }
            }
        }
    }
    
    // 19
    protected class OSCCON2Observer
        implements SFR.SFRObserver
    {
        /**
         * Same pattern for OSCCON2 as source 19; the status write made by updateStatusBits is
         * filtered through cInternalOSCCON2Write.
         */
        public void update(SFR aGenerator, SFR.SFRObserver.SFREvent aEvent,
                SFR.SFRObserver.SFREventSource aSource)
        {
            if (cCanAccessOSCCON2 && !cInternalOSCCON2Write)
            {
                try
                {
                    cCanAccessOSCCON2 = false;
                    switch (aEvent)
                    {
                        case SFR_CHANGED:
                            updateOscillator(19, cSfrOSCCON2.read());
                            break;
                        default:
                            break;
                    }
                }
                finally
                {
                    cCanAccessOSCCON2 = true;
                }
            }
        }
    }

    // 20
    protected class OSCTUNEObserver
        implements SFR.SFRObserver
    {
        /**
         * Same pattern for OSCTUNE as source 20, which updates cINTSRCSelect.
         */
        public void update(SFR aGenerator, SFR.SFRObserver.SFREvent aEvent,
                SFR.SFRObserver.SFREventSource aSource)
        {
            if (cCanAccessOSCTUNE && !cInternalOSCTUNEWrite)
            {
                try
                {
                    cCanAccessOSCTUNE = false;
                    switch (aEvent)
                    {
                        case SFR_CHANGED:
                            updateOscillator(20, cSfrOSCTUNE.read());
                            break;
                        default:
                            break;
                    }
                }
                finally
                {
                    cCanAccessOSCTUNE = true;
                }
            }
        }
    }

    /**
     * Passes T1CON changes as source 14; there is no internal-write check here, since this class
     * only reads the timer registers.
     */
    protected class Timer1Observer
        implements SFR.SFRObserver
    {
        public void update(SFR aGenerator, SFR.SFRObserver.SFREvent aEvent,
                SFR.SFRObserver.SFREventSource aSource)
        {
            if (cCanAccessTimer1)
            {
                try
                {
                    cCanAccessTimer1 = false;
                    switch (aEvent)
                    {
                        case SFR_CHANGED:
                            updateOscillator(14, cSfrTimer1Con.read());
                            break;
                        default:
                            break;
                    }
                }
                finally
                {
                    cCanAccessTimer1 = true;
                }
            }
        }
    }

    /**
     * Same as Timer1Observer for T3CON, as source 16.
     */
    protected class Timer3Observer
        implements SFR.SFRObserver
    {
        public void update(SFR aGenerator, SFR.SFRObserver.SFREvent aEvent,
                SFR.SFRObserver.SFREventSource aSource)
        {
            if (cCanAccessTimer3)
            {
                try
                {
                    cCanAccessTimer3 = false;
                    switch (aEvent)
                    {
                        case SFR_CHANGED:
                            updateOscillator(16, cSfrTimer3Con.read());
                            break;
                        default:
                            break;
                    }
                }
                finally
                {
                    cCanAccessTimer3 = true;
                }
            }
        }
    }

    /**
     * Same as Timer1Observer for T5CON, as source 17.
     */
    protected class Timer5Observer
        implements SFR.SFRObserver
    {
        public void update(SFR aGenerator, SFR.SFRObserver.SFREvent aEvent,
                SFR.SFRObserver.SFREventSource aSource)
        {
            if (cCanAccessTimer5)
            {
                try
                {
                    cCanAccessTimer5 = false;
                    switch (aEvent)
                    {
                        case SFR_CHANGED:
                            updateOscillator(17, cSfrTimer5Con.read());
                            break;
                        default:
                            break;
                    }
                }
                finally
                {
                    cCanAccessTimer5 = true;
                }
            }
        }
    }

    /**
     * Same as Timer1Observer for T7CON, as source 18.
     */
    protected class Timer7Observer
        implements SFR.SFRObserver
    {
        public void update(SFR aGenerator, SFR.SFRObserver.SFREvent aEvent,
                SFR.SFRObserver.SFREventSource aSource)
        {
            if (cCanAccessTimer7)
            {
                try
                {
                    cCanAccessTimer7 = false;
                    switch (aEvent)
                    {
                        case SFR_CHANGED:
                            updateOscillator(18, cSfrTimer7Con.read());
                            break;
                        default:
                            break;
                    }
                }
                finally
                {
                    cCanAccessTimer7 = true;
                }
            }
        }
    }
    
    /* cSystemClockSelect
    // = 0: primary oscillator
    // = 1: secondary clock
    // = 2: internal oscillator
    */
    protected void updateOscillator(int aWhichOne, long aValue)
    {
        // Single entry point for every change. aWhichOne names the source: 0 OSCCON, 1
        // CONFIG_FOSC, 12 CONFIG_SOSCSEL, 14, 16, 17 and 18 for T1CON, T3CON, T5CON and T7CON, 19
        // OSCCON2, 20 OSCTUNE. aValue is the source's new value.
        boolean t1 = (cSfrTimer1Con != null)
                && (((cSfrTimer1Con.read() >> (int) cBitNumT1SOSCEN) & cBitMaskT1SOSCEN) == 1),
            t3 = (cSfrTimer3Con != null)
                && (((cSfrTimer3Con.read() >> (int) cBitNumT3SOSCEN) & cBitMaskT3SOSCEN) == 1),
            t5 = (cSfrTimer5Con != null)
                && (((cSfrTimer5Con.read() >> (int) cBitNumT5SOSCEN) & cBitMaskT5SOSCEN) == 1),
            t7 = (cSfrTimer7Con != null)
                && (((cSfrTimer7Con.read() >> (int) cBitNumT7SOSCEN) & cBitMaskT7SOSCEN) == 1);
        long field;
        
        // Each case updates only the cached state of its own source; an unknown source number
        // changes nothing here but still runs the fallback, pin and status steps below.
        switch (aWhichOne)
        {
            case 0:
                // OSCCON
                field = (aValue >> (int) cBitNumSCS) & cBitMaskSCS;
                // Example: SCS written as 0b11 gives field 3, which is stored as 2 and so handled
                // as the internal block.
                if (field > 0b10)
                    field = 0b10;
                
                cSystemClockSelect = (int) field;

                // IRCF is cached on every OSCCON event, including ones selecting the primary or
                // secondary source, so it is current when the internal block is chosen later.
                cInternaOscFreqSelect = (int) ((aValue >> (int) cBitNumIRCF) & cBitMaskIRCF);
                
                break;
            case 1:
                // Stored unmasked, so getOSC2IOState compares the whole config value against the
                // FOSC constants.
                cCfgOscillatorSelect = (int) aValue;
                break;
            case 12:
                cSOSCConfiguration = (int) aValue;
                break;
            case 14:
                // T1CON
                field = (aValue >> (int) cBitNumT1SOSCEN) & cBitMaskT1SOSCEN;
                // aValue is the register value the observer just read, so this normally repeats
                // the result computed above.
                t1 = (field == 1);
                break;
            case 16:
                // T3CON
                field = (aValue >> (int) cBitNumT3SOSCEN) & cBitMaskT3SOSCEN;
                t3 = (field == 1);
                break;
            case 17:
                // T5CON
                field = (aValue >> (int) cBitNumT5SOSCEN) & cBitMaskT5SOSCEN;
                t5 = (field == 1);
                break;
            case 18:
                // T7CON
                field = (aValue >> (int) cBitNumT7SOSCEN) & cBitMaskT7SOSCEN;
                t7 = (field == 1);
                break;
            case 19:
                // OSCCON2
                // Main Internal Oscillator Selection
                field = (aValue >> (int) cBitNumMFIOSEL) & cBitMaskMFIOSEL;
                // Only MFIOSEL and SOSCDRV are cached; MFIOFS and SOSCRUN in the same register are
                // status bits written by updateStatusBits, not read here.
                cMFINTOSCSelect = (field == 1);
                // SOSC Drive Select
                field = (aValue >> (int) cBitNumSOSCDRV) & cBitMaskSOSCDRV;
                cSOSCDRVHPSelect = (field == 1);
                break;
            case 20:
                // OSCTUNE
                field = (aValue >> (int) cBitNumINTSRC) & cBitMaskINTSRC;
                // INTSRC decides which HFIOFS or MFIOFS condition applies in updateStatusBits when
                // IRCF is below 3.
                cINTSRCSelect = (field == 1);
                break;
            default:
                break;
        }
        
        // t1, t3, t5 and t7 start from the current SOSCEN bits of the timer registers, so any
        // enabled timer keeps cTimerOSCEnabled set.
        cTimerOSCEnabled = t1 || t3 || t5 || t7;

        // update clock source if needed
        if ((cSystemClockSelect == 1) && !cTimerOSCEnabled)
        {
            // disable sec clock source...
            cSystemClockSelect = 0x0;
            
            // ... and force OSCCON
            cInternalOSCCONWrite = true;
            // The SCS bits are cleared in the current register value with the fixed mask and
            // written back while cInternalOSCCONWrite is set, so a notification from this write is
            // ignored by OSCCONObserver. Example: SCS written as 0b01 with every SOSCEN clear
            // reads back as 0b00, and updateStatusBits then sets OSTS.
            long r = cSfrOSCCON.read();
            // replace SCS field with primary clock source selection
            r = r & ~OSCJ_OSC_SCS_MASK;
            cSfrOSCCON.write(r);
            cInternalOSCCONWrite = false;
        }
        
        // Pin ownership and status bits are recomputed after the fallback, so both see the final
        // cSystemClockSelect.
        updatePinOwnership();
        updateStatusBits();
        
    }
    
    /**
     * Rebuilds the status bits from the cached state: OSTS and HFIOFS in OSCCON, MFIOFS and
     * SOSCRUN in OSCCON2. Each bit is cleared first and set only when its condition holds, so a
     * bit left from an earlier selection does not linger. With the internal block selected, at
     * most one of HFIOFS and MFIOFS ends up set, and both stay clear only when IRCF is 0 and
     * INTSRC is clear.
     */
    protected void updateStatusBits()
    {
        long status;
        
        /********************** OSCCON ***********************/
        // OSTS bit
        // reset bit first
        status = cSfrOSCCON.read() & ~(0b1 << (int) cBitNumOSTS);
        // HFIOFS bit
        // reset bit first
        status &= ~(0b1 << (int) cBitNumHFIOFS);
        // OSTS is set only for the primary source; SCS values 1 and 2 leave it clear.
        if (cSystemClockSelect == OSCJ_OSC_SCS_PRIMARY)
        {
            status |= (0b1 << (int) cBitNumOSTS);
        }
        // internal block selected ?
        else if (cSystemClockSelect == OSCJ_OSC_SCS_INTERNAL_BLOCK)
        {
            // write updated status bit
            // if cInternaOscFreqSelect >= 3
            // or: cInternaOscFreqSelect < 0x3) && !cMFINTOSCSelect && cINTSRCSelect
            // or 0 < cInternaOscFreqSelect < 3 and !cMFINTOSCSelect and !cINTSRCSelect
            if ((cInternaOscFreqSelect >= 0x3) ||
                    ((cInternaOscFreqSelect < 0x3) && !cMFINTOSCSelect && cINTSRCSelect) ||
                    ((cInternaOscFreqSelect > 0) && (cInternaOscFreqSelect < 0x3) && !cMFINTOSCSelect  && !cINTSRCSelect))
            {
                // Examples: IRCF 2 with MFIOSEL and INTSRC clear matches the last clause, so
                // HFIOFS is set; IRCF 0 with both clear matches none, so it stays clear.
                status |= (0b1 << (int) cBitNumHFIOFS);
            }
        }
        // The flag keeps OSCCONObserver from treating this status write as a user change and
        // re-entering updateOscillator.
        cInternalOSCCONWrite = true;
        cSfrOSCCON.write(status);
        cInternalOSCCONWrite = false;
        
        /********************** OSCCON2 ***********************/
        // MFIOFS bit
        // reset bit first
        status = cSfrOSCCON2.read() & ~(0b1 << (int) cBitNumMFIOFS);
        // SOSC Running bit
        status &= ~(0b1 << (int) cBitNumSOSCRUN);
        // Sec Clock Source selected
        if (cSystemClockSelect == OSCJ_OSC_SCS_SECONDARY_TIMER)
        {
            // When reached from updateOscillator, cSystemClockSelect is 1 only if some timer has
            // SOSCEN set, because the fallback there resets it to 0 otherwise.
            status |= (0b1 << (int) cBitNumSOSCRUN);
        }
        // internal block selected ?
        if (cSystemClockSelect == OSCJ_OSC_SCS_INTERNAL_BLOCK)
        {
            // cInternaOscFreqSelect < 3 and cMFINTOSCSelect and cINTSRCSelect
            if ((cInternaOscFreqSelect < 0x3) && cMFINTOSCSelect
                    && cINTSRCSelect)
            {
                // Example: IRCF 0 with MFIOSEL and INTSRC both set meets this test, so MFIOFS is
                // set while HFIOFS stays clear.
                status |= (0b1 << (int) cBitNumMFIOFS);
            }
            // or 0 < cInternaOscFreqSelect < 3 and cMFINTOSCSelect and not cINTSRCSelect
            if ((cInternaOscFreqSelect > 0) && (cInternaOscFreqSelect < 0x3)
                && cMFINTOSCSelect && ! cINTSRCSelect)
            {
                // The two MFIOFS tests differ in INTSRC, so at most one of them can match on a
                // call.
                status |= (0b1 << (int) cBitNumMFIOFS);
            }
        }
        // Same guard as for OSCCON, applied to the OSCCON2 status write.
        cInternalOSCCON2Write = true;
        cSfrOSCCON2.write(status);
        cInternalOSCCON2Write = false;
    }
    
    /**
     * Takes the CLKOUT pin as an output and the CLKIN pin as an input when the current selection
     * uses them, and gives them up when it no longer does. The Acquired flags make each acquire
     * and release happen once per change, so repeated updates with the same state leave the pins
     * alone.
     */
    protected void updatePinOwnership()
    {
        // update use of CLKOUT pin
        cClkOutEnabled = getOSC2IOState();
        cClkInEnabled = getOSC1IOState();
        

        if (cClkOutEnabled)
        {
            if (!cPinCLKOUTAcquired)
            {
                cPinCLKOUTAcquired = true;
                cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
                // The pin direction is set only when ownership is first taken, not on each update.
                cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
            }
        }
        else if (cPinCLKOUTAcquired)
        {
            cPinCLKOUTAcquired = false;
            cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        }

        if (cClkInEnabled)
        {
            if (!cPinCLKINAcquired)
            {
                cPinCLKINAcquired = true;
                cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
                cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
            }
        }
        else if (cPinCLKINAcquired)
        {
            cPinCLKINAcquired = false;
            cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
        }
    }
    
    /**
     * Because cSystemClockSelect only holds 0, 1 or 2, this is true only with the primary source
     * and a CONFIG_FOSC value outside the nine listed; among the constants that leaves EC3IO,
     * RCIO, INTIO1, EC2IO and EC1IO. Example: FOSC 0b1001 (INTIO1) with SCS 0 returns true and
     * CLKOUT is taken, while FOSC 0b1000 (INTIO2) returns false.
     */
    protected boolean getOSC2IOState()
    {
        // primary oscillator selected and FOSC not one of the modes listed below
        if ((cSystemClockSelect != OSCJ_OSC_SCS_SECONDARY_TIMER) &&
            (cSystemClockSelect != OSCJ_OSC_SCS_INTERNAL_BLOCK) &&
            ((cSystemClockSelect != OSCJ_OSC_SCS_PRIMARY) ||
            ((cCfgOscillatorSelect != OSCJ_FOSC_LP) &&
            (cCfgOscillatorSelect != OSCJ_FOSC_XT) &&
            (cCfgOscillatorSelect != OSCJ_FOSC_HS2) &&
            (cCfgOscillatorSelect != OSCJ_FOSC_HS1) &&
            (cCfgOscillatorSelect != OSCJ_FOSC_EC3) &&
            (cCfgOscillatorSelect != OSCJ_FOSC_RC) &&
            (cCfgOscillatorSelect != OSCJ_FOSC_INTIO2) &&
            (cCfgOscillatorSelect != OSCJ_FOSC_EC2) &&
            (cCfgOscillatorSelect != OSCJ_FOSC_EC1))))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * With cSystemClockSelect limited to 0, 1 or 2, this returns true only for the primary source,
     * whatever CONFIG_FOSC holds.
     */
    protected boolean getOSC1IOState()
    {
        // neither secondary clock nor internal block selected
        if ((cSystemClockSelect != OSCJ_OSC_SCS_SECONDARY_TIMER) &&
            (cSystemClockSelect != OSCJ_OSC_SCS_INTERNAL_BLOCK))
        {
            return true;
        }
        
        return false;
    }
}
