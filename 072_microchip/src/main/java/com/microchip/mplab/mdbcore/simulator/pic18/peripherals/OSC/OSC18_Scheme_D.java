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
 * Oscillator model for a PIC18 scheme D device. It watches OSCCON, OSCCON2, OSCTUNE, an optional
 * T1CON and three configuration words. It keeps the OSCCON and OSCCON2 status bits and the
 * CLKIN/CLKOUT pin ownership in step with them.
 */
public class OSC18_Scheme_D extends PeripheralDefault implements OSCHandlerInterface {
    
    //=====================================================
    //--------------Constants-------------------
    
    //CONFIG_FOSC
    public static final long OSCD_FOSC_LP = 0x0;
    public static final long OSCD_FOSC_XT = 0x1;
    public static final long OSCD_FOSC_HS = 0x2;
    public static final long OSCD_FOSC_EXTRC = 0x3;
    public static final long OSCD_FOSC_ECHP = 0x4;
    public static final long OSCD_FOSC_ECHPIO = 0x5;
    public static final long OSCD_FOSC_EXTRC_1 = 0x6;
    public static final long OSCD_FOSC_EXTRCIO = 0x7;
    public static final long OSCD_FOSC_INTRCIO = 0x8;
    public static final long OSCD_FOSC_INTRC = 0x9;
    public static final long OSCD_FOSC_ECMP = 0xA;
    public static final long OSCD_FOSC_ECMPIO = 0xB;
    public static final long OSCD_FOSC_ECLP = 0xC;
    public static final long OSCD_FOSC_ECLPIO = 0xD;
    public static final long OSCD_FOSC_EXTRC_2 = 0xE;
    public static final long OSCD_FOSC_EXTRC_3 = 0xF;
    
    //CONFIG_PLLCFG
    public static final long OSCD_PLL_BY4_ENABLED = 0x1;
    
    //CONFIG_PRICLKEN
    public static final long OSCD_PRIMCLK_ALWAYS_ENABLED = 0x1;
    
    //CONFIG_FCMEN
    public static final long OSCD_FCMEN_FSCM_ENABLED = 0x1;
    
    //CONFIG_IESO
    public static final long OSCD_IESO_ENABLED = 0x1;
    
    //OSCCON
    public static final long OSCD_OSC_SCS_MASK = 0x3;
    public static final long OSCD_OSC_SCS_PRIMARY = 0x0;
    public static final long OSCD_OSC_SCS_SECONDARY_TIMER = 0x1;
    public static final long OSCD_OSC_SCS_INTERNAL_BLOCK = 0x2;
    
    public static final long OSCD_OSC_HFIOFS_MASK = 0x4;
    public static final long OSCD_OSC_HFIOFS_STABLE = 0x4;
    
    public static final long OSCD_OSC_OSTS_MASK = 0x8;
    public static final long OSCD_OSC_OSTS_PRIMARY_RUNNING = 0x8;
    
    //OSCCON2
    public static final long OSCE_OSC2_LFIOFS_MASK = 0x1;
    public static final long OSCE_OSC2_LFIOFS_STABLE = 0x1;
    
    public static final long OSCE_OSC2_MFIOFS_MASK = 0x2;
    public static final long OSCE_OSC2_MFIOFS_STABLE = 0x2;
    
    //OSCTUNE
    public static final long OSCE_OSCTUN_INTSRC_MASK = 0x80;
    public static final long OSCE_OSCTUN_INTSRC_MF_OR_HF_DERIVATION = 0x80;
    
    public static final long OSCE_OSCTUN_PLLEN_MASK = 0x40;
    public static final long OSCE_OSCTUN_PLL_ENABLED_HF = 0x40;
    
    
    //=====================================================
    //--------------Variables-------------------
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities cOSCUtilities;

    //-------OSCCON------------
    protected SFR cSfrOSCCON;
    protected long cBitNumSCS;
    protected long cBitMaskSCS;
    protected long cBitNumHFIOFS;
    protected long cBitMaskHFIOFS;
    protected long cBitNumOSTS;
    protected long cBitMaskOSTS;
    protected long cBitNumIRCF;
    protected long cBitMaskIRCF;
    protected OSCCONObserver cOSCCONObserver;
    protected boolean cCanAccessOSCCON;
    protected boolean cInternalOSCCONWrite;
    
    //-------OSCCON2-------
    protected SFR cSfrOSCCON2;
    protected long cBitNumLFIOFS;
    protected long cBitMaskLFIOFS;
    protected long cBitNumHFIOFL;
    protected long cBitMaskHFIOFL;
    protected long cBitNumPRISD;
    protected long cBitMaskPRISD;
    protected OSCCON2Observer cOSCCON2Observer;
    protected boolean cCanAccessOSCCON2;
    protected boolean cInternalOSCCON2Write;
    
    //-------OSCTUNE-------
    protected SFR cSfrOSCTUNE;
    protected long cBitNumINTSRC;
    protected long cBitMaskINTSRC;
    protected long cBitNumPLLEN;
    protected long cBitMaskPLLEN;
    protected OSCTUNEObserver cOSCTUNEObserver;
    protected boolean cCanAccessOSCTUNE;
    protected boolean cInternalOSCTUNEWrite;
    
    //-------T1CON------------
    protected SFR cSfrTimer1Con;
    protected long cBitNumT1SOSCEN;
    protected long cBitMaskT1SOSCEN;
    protected Timer1Observer cTimer1Observer;
    protected boolean cCanAccessTimer1;
    
    //------CONFIG_FOSC--------
    protected Config cCfgCONFIG_FOSC;
    protected CONFIG_FOSCObserver cCONFIG_FOSCObserver;
    protected boolean cCanAccessCONFIG_FOSC;
    
    //------CONFIG_PLLCFG--------
    protected Config cCfgCONFIG_PLLCFG;
    protected CONFIG_PLLCFGObserver cCONFIG_PLLCFGObserver;
    protected boolean cCanAccessCONFIG_PLLCFG;
    
    //------CONFIG_PRICLKEN--------
    protected Config cCfgCONFIG_PRICLKEN;
    protected CONFIG_PRICLKENObserver cCONFIG_PRICLKENObserver;
    protected boolean cCanAccessCONFIG_PRICLKEN;
    
    //-------OSC Pins-------------
    protected Pin cPinCLKIN_OSC1;
    protected String cPinCLKINName;
    protected boolean cPinCLKINAcquired;
    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKOUTName;
    protected boolean cPinCLKOUTAcquired;
    
    //---------Configs-------------
    protected int cCfgOscillatorSelect;
    protected boolean cCfgPLLConfig;
    protected boolean cCfgPrimClockEnable;
    
    //---------OSC status-------------
    protected int cSystemClockSelect;
    protected boolean cClkOutEnabled;
    protected boolean cClkInEnabled;
    
    //--------Other needed SFRs bit masks-------------
    protected int cInternaOscFreqSelect;
    protected boolean cPRISDSelect;
    protected boolean cINTSRCSelect;
    protected boolean cPLLENSelect;
    protected boolean cTimerOSCEnabled;

    
    protected String cDetailSelect;
    
    
    //=====================================================
    //--------------Methods--------------
    public OSC18_Scheme_D(String name) {
        super(name);
    }

    /**
     * Keep the data store and descriptor for configure, which builds OSCUtilities from them.
     */
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);
        cDataStore = dStore;
        cPeriphDesc = pDesc;
    }

    /**
     * Must run after init, since it needs the stored data store and descriptor. OSCCON, OSCCON2,
     * OSCTUNE and the three configuration words must all exist. Only T1CON may be missing.
     */
    public void configure(String detail) {
        ArrayList<String> fieldNames;

        //build our util class
        cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);
        
        //save our detail value
        cDetailSelect = detail.substring(0);

        //create our observers
        cOSCCONObserver = new OSCCONObserver();
        cCanAccessOSCCON = true;
        cInternalOSCCONWrite = false;
        //get the required register and add observer
        cSfrOSCCON = getSFR("OSCCON");
        cSfrOSCCON.addObserver(cOSCCONObserver);

        //get the required field information
        fieldNames = new ArrayList<String>();
        fieldNames.add("SCS");
        fieldNames.add("SCS0");
        // Each list holds alternative field names for the same bit. The first name found in the
        // device description supplies the bit position.
        cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        cBitMaskSCS = OSCD_OSC_SCS_MASK;
        fieldNames.clear();
        fieldNames.add("HFIOFS");
        fieldNames.add("IOFS");
        cBitNumHFIOFS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        cBitMaskHFIOFS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 0x1);
        fieldNames.clear();
        fieldNames.add("OSTS");
        cBitNumOSTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        cBitMaskOSTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 0x1);
        fieldNames.clear();
        fieldNames.add("IRCF");
        cBitNumIRCF = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldNames);
        cBitMaskIRCF = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldNames, true, 0x3);
        
        cOSCCON2Observer = new OSCCON2Observer();
        cCanAccessOSCCON2 = true;
        cInternalOSCCON2Write = false;
        //get the required register and add observer
        cSfrOSCCON2 = getSFR("OSCCON2");
        cSfrOSCCON2.addObserver(cOSCCON2Observer);
        
        //get the required field information
        fieldNames.clear();
        fieldNames.add("LFIOFS");
        cBitNumLFIOFS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", fieldNames);
        cBitMaskLFIOFS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2", fieldNames, true, 0x1);
        fieldNames.clear();
        fieldNames.add("HFIOFL");
        cBitNumHFIOFL = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", fieldNames);
        cBitMaskHFIOFL = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2", fieldNames, true, 0x1);
        fieldNames.clear();
        fieldNames.add("PRI_SD");
        fieldNames.add("PRISD");
        cBitNumPRISD = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", fieldNames); 
        cBitMaskPRISD = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2", fieldNames, true, 0x1);
        
        cOSCTUNEObserver = new OSCTUNEObserver();
        cCanAccessOSCTUNE = true;
        cInternalOSCTUNEWrite = false;
        //get the required register and add observer
        cSfrOSCTUNE = getSFR("OSCTUNE");
        cSfrOSCTUNE.addObserver(cOSCTUNEObserver);
        
        //get the required field information
        fieldNames.clear();
        fieldNames.add("INTSRC");
        cBitNumINTSRC = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCTUNE", fieldNames); 
        cBitMaskINTSRC = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCTUNE", fieldNames, true, 0x1);
        fieldNames.clear();
        fieldNames.add("PLLEN");
        cBitNumPLLEN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCTUNE", fieldNames); 
        cBitMaskPLLEN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCTUNE", fieldNames, true, 0x1);
        
        //for devices without a T1CON, need to check to make sure we can get it, otherwise don't
        // worry about this SFR
        try {
            // T1CON is optional. If the lookup returns null or throws, cSfrTimer1Con is left null,
            // and no observer or field data is set up for it.
            cSfrTimer1Con = getSFR("T1CON");
            if (cSfrTimer1Con != null) {
                
                //create our observers
                cTimer1Observer = new Timer1Observer();
                cCanAccessTimer1 = true;

                //get the required register and add observer
                cSfrTimer1Con.addObserver(cTimer1Observer);

                //get the required field information
                fieldNames.clear();
                fieldNames.add("SOSCEN");
                cBitNumT1SOSCEN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T1CON", fieldNames);
                cBitMaskT1SOSCEN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("T1CON", fieldNames, true, 0x01);
            }
        } catch (Exception e) { 
            //assume doesn't exist for this device, so don't even attempt to use it
            if (cSfrTimer1Con != null && cTimer1Observer != null) {
                cSfrTimer1Con.removeObserver(cTimer1Observer);
            }
            cSfrTimer1Con = null;
        }

        //set up CONFIG_FOSC observer and configuration
        cCONFIG_FOSCObserver = new CONFIG_FOSCObserver();
        cCanAccessCONFIG_FOSC = true;
        cCfgCONFIG_FOSC = getConfig("CONFIG_FOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIG_FOSCObserver);

        //set up CONFIG_PLLCFG observer and configuration
        cCONFIG_PLLCFGObserver = new CONFIG_PLLCFGObserver();
        cCanAccessCONFIG_PLLCFG = true;
        cCfgCONFIG_PLLCFG = getConfig("CONFIG_PLLCFG");
        cCfgCONFIG_PLLCFG.addObserver(cCONFIG_PLLCFGObserver);
        
        //set up CONFIG_PRICLKEN observer and configuration
        cCONFIG_PRICLKENObserver = new CONFIG_PRICLKENObserver();
        cCanAccessCONFIG_PRICLKEN = true;
        cCfgCONFIG_PRICLKEN = getConfig("CONFIG_PRICLKEN");
        cCfgCONFIG_PRICLKEN.addObserver(cCONFIG_PRICLKENObserver);

        //get the pins
        cPinCLKIN_OSC1 = getPin("CLKIN");
        cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
        cPinCLKINAcquired = false;
        cPinCLKOUT_OSC2 = getPin("CLKOUT");
        cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
        cPinCLKOUTAcquired = false;

        //initialize our configs
        cCfgOscillatorSelect = (int) OSCD_FOSC_EXTRCIO;
        cCfgPLLConfig = false;
        cCfgPrimClockEnable = true;
        
        //initialize our status
        cSystemClockSelect = (int) OSCD_OSC_SCS_PRIMARY;
        cClkOutEnabled = false;
        cClkInEnabled = true;
        cTimerOSCEnabled = false;
        
        //initialize the other needed SFR bit masks
        cInternaOscFreqSelect = 0x3;
        cPRISDSelect = true;
        cINTSRCSelect = false;
        cPLLENSelect = false;
        cTimerOSCEnabled = false;
    }

    /*=========================================
    Method: releaseAll

    Description:
    This method is used to release any/all of
    this peripherals hold on the simulator.
    =========================================*/
    public void releaseAll() {
        
        //remove our SFR observers
        
        if (cSfrOSCCON != null) {
            cSfrOSCCON.removeObserver(cOSCCONObserver);
        }
        if (cSfrOSCCON2 != null) {
            cSfrOSCCON2.removeObserver(cOSCCON2Observer);
        }
        if (cSfrOSCTUNE != null) {
            cSfrOSCTUNE.removeObserver(cOSCTUNEObserver);
        }
        
        //remove our CONFIG observers
        if (cCfgCONFIG_FOSC != null) {
            cCfgCONFIG_FOSC.removeObserver(cCONFIG_FOSCObserver);
        }
        if (cCfgCONFIG_PLLCFG != null) {
            cCfgCONFIG_PLLCFG.removeObserver(cCONFIG_PLLCFGObserver);
        }
        if (cCfgCONFIG_PRICLKEN != null) {
            cCfgCONFIG_PRICLKEN.removeObserver(cCONFIG_PRICLKENObserver);
        }
        
        //the T1CON is only relevant in certain systems
        if (cSfrTimer1Con != null) {
            cSfrTimer1Con.removeObserver(cTimer1Observer);
        }

        //rehouse our pins if needed (CLKOUT first, then CLKIN)
        if (cPinCLKOUTAcquired && cPinCLKOUT_OSC2 != null) {
            cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        }
        if (cPinCLKINAcquired && cPinCLKIN_OSC1 != null) {
            cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
        }
    }
    
    //====== CONFIG_FOSC Observer==========
    protected class CONFIG_FOSCObserver implements Config.ConfigObserver {

        /**
         * The access flag blocks re-entry if handling this event changes the same configuration
         * word. The finally block restores the flag even when updateOscillator throws.
         */
        public void update(Config.ConfigObserver.ConfigEvent event) {
            if (cCanAccessCONFIG_FOSC) {

                try {
                    cCanAccessCONFIG_FOSC = false;

                    switch (event) {
                        case CONFIG_CHANGED:

                            //break out all our individual fields
                            long v = cCfgCONFIG_FOSC.get();
                            updateOscillator(1, v);
                            break;
                    }
                } finally {
                    //make sure we always make it accessible again
                    cCanAccessCONFIG_FOSC = true;
                }
            }
        }//update
    }//CONFIG_FOSC OBSERVER

    //====== CONFIG_PLLCFG Observer==========
    protected class CONFIG_PLLCFGObserver implements Config.ConfigObserver {

        public void update(Config.ConfigObserver.ConfigEvent event) {
            if (cCanAccessCONFIG_PLLCFG) {

                try {
                    cCanAccessCONFIG_PLLCFG = false;

                    switch (event) {
                        case CONFIG_CHANGED:

                            //break out all our individual fields
                            long v = cCfgCONFIG_PLLCFG.get();
                            updateOscillator(23, v);
                            break;
                    }
                } finally {
                    //make sure we always make it accessible again
                    cCanAccessCONFIG_PLLCFG = true;
                }
            }
        }//update
    }//CONFIG_PLLCFG OBSERVER
    
    //====== CONFIG_PRICLKEN Observer==========
    protected class CONFIG_PRICLKENObserver implements Config.ConfigObserver {

        public void update(Config.ConfigObserver.ConfigEvent event) {
            if (cCanAccessCONFIG_PRICLKEN) {

                try {
                    cCanAccessCONFIG_PRICLKEN = false;

                    switch (event) {
                        case CONFIG_CHANGED:

                            //break out all our individual fields
                            long v = cCfgCONFIG_PRICLKEN.get();
                            updateOscillator(24, v);
                            break;
                    }
                } finally {
                    //make sure we always make it accessible again
                    cCanAccessCONFIG_PRICLKEN = true;
                }
            }
        }//update
    }//CONFIG_PRICLKEN OBSERVER

    //====== OSCCON Observer==========
    protected class OSCCONObserver implements SFR.SFRObserver {

        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Events are ignored while handling one already or while this class is writing OSCCON
            // itself. Only outside writes reach updateOscillator.
            if (cCanAccessOSCCON && !cInternalOSCCONWrite) {

                try {
                    cCanAccessOSCCON = false;
                    
                    switch (event) {
                        case SFR_CHANGED:
                            updateOscillator(0, cSfrOSCCON.read());
                            break;
                    }
                } finally {
                    //make sure we always make it accessible again
                    cCanAccessOSCCON = true;
                }
            } //cCanAccessOSX
        }//update
    }//OSCCON OBSERVER
    
    //====== OSCCON2 Observer==========
    protected class OSCCON2Observer implements SFR.SFRObserver {

        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Events are ignored during re-entry and during this class's own OSCCON2 writes.
            if (cCanAccessOSCCON2 && !cInternalOSCCON2Write) {

                try {
                    cCanAccessOSCCON2 = false;
                    
                    switch (event) {
                        case SFR_CHANGED:
                            updateOscillator(19, cSfrOSCCON2.read());
                            break;
                    }
                } finally {
                    //make sure we always make it accessible again
                    cCanAccessOSCCON2 = true;
                }
            } //cCanAccessOSX
        }//update
    }//OSCCON2 OBSERVER
    
    //====== OSCTUNE Observer==========
    protected class OSCTUNEObserver implements SFR.SFRObserver {

        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Events are ignored during re-entry and during this class's own OSCTUNE writes.
            if (cCanAccessOSCTUNE && !cInternalOSCTUNEWrite) {

                try {
                    cCanAccessOSCTUNE = false;
                    
                    switch (event) {
                        case SFR_CHANGED:
                            updateOscillator(20, cSfrOSCTUNE.read());
                            break;
                    }
                } finally {
                    //make sure we always make it accessible again
                    cCanAccessOSCTUNE = true;
                }
            } //cCanAccessOSX
        }//update
    }//OSCTUNE OBSERVER

    //====== Timer1 Observer==========
    protected class Timer1Observer implements SFR.SFRObserver {

        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Only the re-entry guard applies here, because this class never writes T1CON.
            if (cCanAccessTimer1) {

                try {
                    cCanAccessTimer1 = false;
                    
                    switch (event) {
                        case SFR_CHANGED:
                            updateOscillator(14, cSfrTimer1Con.read());
                            break;
                    }
                } finally {
                    //make sure we always make it accessible again
                    cCanAccessTimer1 = true;
                }
            } //cCanAccess
        }//update
    }//Timer1 OBSERVER
    

    
    //========================================
    //======= Peripheral methods =============
    //========================================
 
    //method used to update the oscillator
    protected void updateOscillator(int select, long value) {

        // Start from the stored timer oscillator state so that an event from any source other than
        // T1CON leaves it unchanged.
        boolean timerOscEnabled = cTimerOSCEnabled;
        long field = 0;
        
        //it is possible we wil get a value we 
        //don't care about or are aware of
        switch (select) {
            case 1: //CONFIG_FOSC
                // The whole configuration value is stored as the oscillator mode. It is compared
                // against the OSCD_FOSC_* codes 0x0 to 0xF.
                cCfgOscillatorSelect = (int) value;
                break;
            case 23: //CONFIG_PLLCFG
                // Only a value of exactly 1 counts as enabled. Any other configuration value reads
                // as disabled.
                cCfgPLLConfig = (value == 1);
                break;
            case 24: //CONFIG_PRICLKEN
                // Only a value of exactly 1 counts as enabled. Any other configuration value reads
                // as disabled.
                cCfgPrimClockEnable = (value == 1);
                break;
            case 0: //OSCCON
                // This shifts OSCCON down by the SCS field position and keeps two bits, giving 0
                // to 3.
                field = (value >> cBitNumSCS) & cBitMaskSCS; //get our current select value
                //only 3 values, but one is reserved, make sure always a valid value
                if (field > OSCD_OSC_SCS_INTERNAL_BLOCK) {
                    //force it to 0x2 instead of 0x3
                    field = OSCD_OSC_SCS_INTERNAL_BLOCK;
                }
                cSystemClockSelect = (int) field;
                //also get our IRCF value here
                field = value >> cBitNumIRCF & cBitMaskIRCF;
                cInternaOscFreqSelect = (int) field;
                break;
            case 19: //OSCCON2
                field = (value >> cBitNumPRISD) & cBitMaskPRISD; //get our current PRISD value
                cPRISDSelect = (field == 1);
                break;
            case 20: //OSCTUNE
                field = (value >> cBitNumINTSRC) & cBitMaskINTSRC; //get our current INTSRC value
                cINTSRCSelect = (field == 1);
                field = (value >> cBitNumPLLEN) & cBitMaskPLLEN; //get our current PLLEN value
                cPLLENSelect = (field == 1);
                break;
            case 14: //T1CON
                //get our current T1SOSCEN value
                field = (value >> cBitNumT1SOSCEN) & cBitMaskT1SOSCEN;
                timerOscEnabled = (field == 0x01);
                break;
        }
        
        //update our local status
        cTimerOSCEnabled = timerOscEnabled;
        
        //secondary timer selected as system clock, but the timer oscillator is not enabled
        if ((cSystemClockSelect == OSCD_OSC_SCS_SECONDARY_TIMER) && !cTimerOSCEnabled) {
            //force the system clock select back to 00
            cSystemClockSelect = (int) OSCD_OSC_SCS_PRIMARY; 
            
            //update the value without triggering our own observer
            cInternalOSCCONWrite = true;
            // Write SCS back as 00 so the register agrees with the forced selection. The
            // internal-write flag set just before makes OSCCONObserver ignore this write, so it
            // does not call updateOscillator again.
            long r = cSfrOSCCON.read();
            r &= ~OSCD_OSC_SCS_MASK;
            cSfrOSCCON.write(r);
            cInternalOSCCONWrite = false;
        }
    
        //now update the status appropriately (including the PLL values if necessary)
        updateStatusBits();
        //update our pin ownership
        updatePinOwnership();
    }
    
    
    //method used to update the oscillator status bits
    protected void updateStatusBits() {
        
        //need to dis-allow the PLLEN when the INTOSC is not chosen
        if (cInternaOscFreqSelect < 0x6) {
            cPLLENSelect = false;
        }
        
        long status = 0;
        
        
        //first do OSCCON before OSCCON2
        
        //clear these values
        status = cSfrOSCCON.read();
        status &= ~(1 << cBitNumOSTS);
        status &= ~(1 << cBitNumHFIOFS);
        
        // OSTS is set only with the primary clock selected and either PRI_SD set or PRICLKEN
        // configured on.
        if (cSystemClockSelect == OSCD_OSC_SCS_PRIMARY) {
            if (cPRISDSelect || cCfgPrimClockEnable) {
                //set the OST bit
                status |= (1 << cBitNumOSTS);
            }
        } else if (cSystemClockSelect == OSCD_OSC_SCS_INTERNAL_BLOCK) {
            //check if we have the HF bit set, otherwise clear the bit and don't set
            if ((cInternaOscFreqSelect >= 0x01) || ((cInternaOscFreqSelect == 0) && cINTSRCSelect)) {
                //set the engine to running
                status |= (1 << cBitNumHFIOFS);
            }
        } 
        
        // Raise the internal-write flag so the observer skips this write and the update does not
        // loop back into itself.
        cInternalOSCCONWrite = true;
        cSfrOSCCON.write(status);
        cInternalOSCCONWrite = false;

        //now do OSCCON2
        
        //clear these values
        status = cSfrOSCCON2.read();
        status &= ~(1 << cBitNumLFIOFS);
        status &= ~(1 << cBitNumHFIOFL);
        
        // LFIOFS and HFIOFL are mutually exclusive. IRCF 0 without INTSRC gives LF, and every
        // other IRCF/INTSRC combination gives HF. Neither is set unless the internal block is the
        // system clock.
        if (cSystemClockSelect == OSCD_OSC_SCS_INTERNAL_BLOCK) {
            //lowest IRCF setting without INTSRC: low-frequency oscillator
            if ((cInternaOscFreqSelect == 0) && (!cINTSRCSelect)) {
                //set the engine to running
                status |= (1 << cBitNumLFIOFS);
            }

            //any other setting: high-frequency oscillator
            if ((cInternaOscFreqSelect >= 0x01) || ((cInternaOscFreqSelect == 0x0) && (cINTSRCSelect))) {
                //set the engine to running
                status |= (1 << cBitNumHFIOFL);
            }
        }//check for RC block system clock selected
        
        // Raise the internal-write flag so OSCCON2Observer ignores this write.
        cInternalOSCCON2Write = true;
        cSfrOSCCON2.write(status);
        cInternalOSCCON2Write = false;
    }
 
    
    //method used to update the CLKIN/CLKOUT pin ownership
    protected void updatePinOwnership() {
                
        //==========OSC2==========
        
        cClkOutEnabled = getOSC2IOState();

        //note:order is important here
        if (cClkOutEnabled) {
            //check if not acquired
            if (!cPinCLKOUTAcquired) {
                // The acquired flag is set before acquireOwnership so the pin state is marked
                // owned even while the acquire call runs. Direction is set only after ownership is
                // taken.
                cPinCLKOUTAcquired = true;
                // we now own OSC2/CLKO
                cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
                cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
            }
        } //cClkOutEnabled
        else {
            //check if acquired but not enabled
            if (cPinCLKOUTAcquired) {
                // Ownership is given up only if this class holds the pin. This keeps repeated
                // updates with the pin disabled from releasing it twice.
                cPinCLKOUTAcquired = false;
                //rehouse OSC2/CLKO
                cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
            }
        } //!cClkOutEnabled
        
        //==========OSC1==========

        cClkInEnabled = getOSC1IOState();

        //note:order is important here
        if (cClkInEnabled) {
            //check if not acquired
            if (!cPinCLKINAcquired) {
                // The acquired flag is set before taking ownership, and the pin is made an input
                // only after it is owned.
                cPinCLKINAcquired = true;
                // we now own OSC1/CLKI
                cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
                cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
            }
        } //cClkInEnabled
        else {
            //check if acquired but not enabled
            if (cPinCLKINAcquired) {
                // Release CLKIN only when it is held, so repeated calls are harmless.
                cPinCLKINAcquired = false;
                //rehouse OSC1/CLKI
                cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
            }
        } //!cClkInEnabled
            
    }
    
    /**
     * Returns true when OSC2 acts as CLKOUT. With the secondary timer or internal block selected,
     * the pin is always IO. With the primary clock selected, the LP, XT, HS, ECHPIO, EXTRCIO,
     * INTRCIO, ECMPIO and ECLPIO modes leave it IO, and every other mode drives it as an output.
     */
    protected boolean getOSC2IOState() {
        boolean clkOutEnabled = false;
        
        //handle exception cases first 
        if ((cSystemClockSelect != OSCD_OSC_SCS_SECONDARY_TIMER) && (cSystemClockSelect != OSCD_OSC_SCS_INTERNAL_BLOCK)) {
            //system clk is not Timer or internal block
            if ((cSystemClockSelect == OSCD_OSC_SCS_PRIMARY)) {
                //system clock is primary, check specific mode to decide
                if (
                    //check for modes where pin is not a clock output
                     ((cCfgOscillatorSelect == OSC18_Scheme_D.OSCD_FOSC_LP) || (cCfgOscillatorSelect == OSC18_Scheme_D.OSCD_FOSC_XT))
                  || ((cCfgOscillatorSelect == OSC18_Scheme_D.OSCD_FOSC_HS) || (cCfgOscillatorSelect == OSC18_Scheme_D.OSCD_FOSC_ECHPIO))
                  || ((cCfgOscillatorSelect == OSC18_Scheme_D.OSCD_FOSC_EXTRCIO) || (cCfgOscillatorSelect == OSC18_Scheme_D.OSCD_FOSC_INTRCIO))
                  || ((cCfgOscillatorSelect == OSC18_Scheme_D.OSCD_FOSC_ECMPIO) || (cCfgOscillatorSelect == OSC18_Scheme_D.OSCD_FOSC_ECLPIO))) 
                {
                    //the pin is actually IO  
                    clkOutEnabled = false;
                } else {
                    //all other non-Timer/IRC cases pin is output
                    clkOutEnabled = true;
                }
            } else {
                //system clock is not primary
                //all other non-Timer/IRC cases pin is output
                clkOutEnabled = true;
            }
        } //system clock is not Timer or internal block
        else {
            //system clock is not primary
            //all Timer/IRC cases pin is IO
            clkOutEnabled = false;
        }
       
        return(clkOutEnabled);
    }
    
    
    /**
     * Returns true when OSC1 is taken as clock input. That happens for every SCS value except the
     * secondary timer and the internal block.
     */
    protected boolean getOSC1IOState() {
        boolean clkInEnabled = false;
        
        //handle exception cases first 
        if ((cSystemClockSelect != OSCD_OSC_SCS_SECONDARY_TIMER) && (cSystemClockSelect != OSCD_OSC_SCS_INTERNAL_BLOCK)) {
            //system clk is not Timer or internal block
            //all other system modes are input otherwise
            clkInEnabled = true;
        } 
        else {
            //system clock is not primary
            //all Timer/IRC cases pin is IO
            clkInEnabled = false;
        }
       
        return(clkInEnabled);
    }
    
}
