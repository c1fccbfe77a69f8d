/*
 * Simulates a PIC18 oscillator block by observing OSCCON, T1CON and the FOSC and CLKOEC
 * configuration words, and sending each change to updateOscillator with a select code.
 * updateOscillator records the new selection and forces SCS back to primary when the Timer1
 * oscillator is off. It then recomputes which clock pins this peripheral owns and rewrites the
 * OSCCON and OSCCON2 status bits. init must run first, then configure, because configure looks up
 * every SFR, config, pin and bit position that the observers and update methods use. releaseAll
 * detaches the observers and returns any pins still held.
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

public class OSC18_Scheme_K extends PeripheralDefault implements OSCHandlerInterface{

    //-------------------------------------------------------------------------
    //Values for configs when config == FOSC
    public final static long OSCK_FOSC_INTOSCIO = 0x0;
    public final static long OSCK_FOSC_INTOSCCLKOUT = 0x1;
    public final static long OSCK_FOSC_INTOSCPLLIO = 0x2;
    public final static long OSCK_FOSC_INTOSCPLLCLKOUT = 0x3;
    /**
     * HS and HSPLL are not in the exclusion lists of getOSC2IOState and getOSC1IOState, so with
     * SCS primary (0) both the CLKOUT and CLKIN pins are claimed.
     */
    public final static long OSCK_FOSC_HS = 0x4;
    public final static long OSCK_FOSC_HSPLL = 0x5;
    public final static long OSCK_FOSC_ECCLKOUT = 0x6;
    public final static long OSCK_FOSC_ECPLLCLKOUT = 0x7;

    //Value's for config's when config == CLKOEC
    public final static long OSCK_CLKOEC_INACTIVE = 0x0;
    public final static long OSCK_CLKOEC_ACTIVE = 0x1;

    //Values for setup of OSCCON, SCS1:SCS0
    public final static long OSCK_OSC_SCS_MASK = 0x3;
    /**
     * These are compared with cSystemClockSelect, which holds OSCCON shifted right by cBitNumSCS
     * and masked with OSCK_OSC_SCS_MASK, so it is always in the range 0 to 3.
     */
    public final static long OSCK_OSC_SCS_PRIMARY = 0x0;
    public final static long OSCK_OSC_SCS_SECONDARY_TIMER1 = 0x1;
    /**
     * With SCS at this value, no status bit is set and both pin-state checks return true, so both
     * clock pins are claimed.
     */
    public final static long OSCK_OSC_SCS_RESERVED = 0x2;
    public final static long OSCK_OSC_SCS_INTERNAL = 0x3;

    public final static long OSCK_OSC_FLTS_MASK = 0x4;
    public final static long OSCK_OSC_FLTS_INTOSC_STABLE = 4;

    public final static long OSCK_OSC_OSTS_MASK = 0x8;
    public final static long OSCK_OSC_OSTS_PRIMARY_RUNNING = 8;

    //Values for setup of OSCCON2, PRISD
    public final static long OSCK_OSC2_PRISD_MASK = 0x4;
    public final static long OSCK_OSC2_PRISD_STABLE = 4;

    //Values for setup of OSCCON2, SOSCRUN
    public final static long OSCK_OSC2_SOSCRUN_MASK = 0x40;
    public final static long OSCK_OSC2_SOSCRUN_SECONDARY = 64;
    
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities cOSCUtilities;

    //SFR and SFRFields of interest with related attributes
    protected SFR cSfrOSCCON;
    /**
     * Each bit number comes from a field-name lookup in configure, and each mask is applied after
     * shifting right by that number. For FLTS and PRISD, a mask of 0 means the device has no such
     * field.
     */
    protected long cBitNumSCS;
    protected long cBitMaskSCS;
    protected long cBitNumFLTS;
    protected long cBitMaskFLTS;
    protected long cBitNumOSTS;
    protected long cBitMaskOSTS;
    protected long cBitNumIRCF;
    protected long cBitMaskIRCF;
    protected OSCCONObserver cOSCCONObserver;
    /**
     * Cleared while OSCCONObserver runs, so that a change raised during its own update is ignored.
     */
    protected boolean cCanAccessOSCCON;
    /**
     * Set only around this class's own OSCCON writes, so that OSCCONObserver skips the events
     * those writes raise.
     */
    protected boolean cInternalOSCCONWrite;

    protected SFR cSfrOSCCON2;
    protected long cBitNumPRISD;
    protected long cBitMaskPRISD;
    protected long cBitNumSOSCRUN;
    protected long cBitMaskSOSCRUN;
    protected boolean cInternalOSCCON2Write;

    protected SFR cSfrTimer1Con;
    protected long cBitNumT1On;
    protected long cBitMaskT1On;
    protected Timer1Observer cTimer1Observer;
    protected boolean cCanAccessTimer1;

    //configs of interest
    protected Config cCfgCONFIG_FOSC;      //FOSC
    protected CONFIG_FOSCObserver cCONFIG_FOSCObserver;
    protected boolean cCanAccessCONFIG_FOSC;

    protected Config cCfgCONFIG_CLKOUT;   //CLKOEC
    protected CONFIG_CLKOUTObserver cCONFIG_CLKOUTObserver;
    protected boolean cCanAccessCONFIG_CLKOUT;

    //pins of interest
    protected Pin cPinCLKIN_OSC1;
    protected String cPinCLKINName;
    protected boolean cPinCLKINAcquired;

    protected Pin cPinCLKOUT_OSC2;
    protected String cPinCLKOUTName;
    protected boolean cPinCLKOUTAcquired;

    //other internal attributes
    protected int cCfgOscillatorSelect;  //user/default initialization
    protected boolean cCfgClkOut;  //user/default initialization

    /**
     * The SCS value that decides the status bits and pin ownership; updateOscillator may force it
     * from 1 back to 0.
     */
    protected int cSystemClockSelect;
    protected boolean cClkOutEnabled;
    protected boolean cClkInEnabled;
    protected boolean cTimer1OSCEnabled;

    protected String cDetailSelect;

    public OSC18_Scheme_K(String name){
      super(name);
    }

    /**
     * Only stores the data store and descriptor; configure needs both to build OSCUtilities and
     * must be called afterwards.
     */
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc){
        super.init(dStore, pDesc);
        cDataStore = dStore;
        cPeriphDesc = pDesc;

    }


    public void configure(String detail){
        cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);

        //the "detail"
        cDetailSelect = detail.substring(0);

        cOSCCONObserver = new OSCCONObserver();
        cCanAccessOSCCON = true;
        cInternalOSCCONWrite = false;

        //attach the SFR of interest
        cSfrOSCCON = getSFR("OSCCON");
        cSfrOSCCON.addObserver(cOSCCONObserver);
        // SCS and SCS0 are both given as candidate names for the same bit-number lookup.
        ArrayList<String> names = new ArrayList<String>();
        names.add("SCS");
        names.add("SCS0");
        cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", names);
        // The SCS mask is fixed at two bits instead of being looked up, unlike the OSTS and
        // T1OSCEN masks.
        cBitMaskSCS = OSCK_OSC_SCS_MASK;
        names.clear();
        names.add("OSTS");
        cBitNumOSTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", names);
        cBitMaskOSTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", names, true, 1);
        // FLTS is optional: a -1 result or any exception sets both values to 0, and
        // updateStatusBits then leaves FLTS alone.
        try{
            names.clear();
            names.add("FLTS");
            cBitNumFLTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", names);
            cBitMaskFLTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", names, true, 1);
            if((cBitNumFLTS == -1) || (cBitMaskFLTS == -1)){
                cBitNumFLTS = 0;
                cBitMaskFLTS = 0;
            }
        }catch (Exception e){
            cBitNumFLTS = 0;
            cBitMaskFLTS = 0;
        }

        cInternalOSCCON2Write = false;
        cSfrOSCCON2 = getSFR("OSCCON2");
        names.clear();
        names.add("SOSCRUN");
        cBitNumSOSCRUN = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", names);
        cBitMaskSOSCRUN = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2", names, true, 1);
        // PRISD follows the FLTS rule: if it is missing or the lookup fails, the mask is 0 and
        // updateStatusBits skips it.
        try{
            names.clear();
            names.add("PRISD");
            cBitNumPRISD = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON2", names);
            cBitMaskPRISD = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON2", names, true, 1);
            if((cBitNumPRISD == -1) || (cBitMaskPRISD == -1)){
                cBitNumPRISD = 0;
                cBitMaskPRISD = 0;
            }
        }catch (Exception e){
            cBitNumPRISD = 0;
            cBitMaskPRISD = 0;
        }

        // T1CON is watched because SCS = 1 is kept only while T1OSCEN reads as 1.
        cTimer1Observer = new Timer1Observer();
        cCanAccessTimer1 = true;

        cSfrTimer1Con = getSFR("T1CON");
        cSfrTimer1Con.addObserver(cTimer1Observer);
        names.clear();
        names.add("T1OSCEN");
        cBitNumT1On = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T1CON", names);
        cBitMaskT1On = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("T1CON", names, true, 1);

        //config of interest
        cCONFIG_FOSCObserver = new CONFIG_FOSCObserver();
        cCanAccessCONFIG_FOSC = true;
        cCfgCONFIG_FOSC = getConfig("CONFIG_FOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIG_FOSCObserver);

        cCONFIG_CLKOUTObserver = new CONFIG_CLKOUTObserver();
        cCanAccessCONFIG_CLKOUT = true;
        // The config is looked up under the name CONFIG_CLKOEC but held in the CLKOUT fields.
        cCfgCONFIG_CLKOUT = getConfig("CONFIG_CLKOEC");
        cCfgCONFIG_CLKOUT.addObserver(cCONFIG_CLKOUTObserver);

        //pins of interest
        cPinCLKIN_OSC1 = getPin("CLKIN");
        cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
        cPinCLKINAcquired = false;

        cPinCLKOUT_OSC2 = getPin("CLKOUT");
        cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
        cPinCLKOUTAcquired = false;

        //internal attributes
        cCfgOscillatorSelect = (int)OSCK_FOSC_ECPLLCLKOUT;  //user/default initialization
        cCfgClkOut = true;  //user/default initialization
        cSystemClockSelect = (int)OSCK_OSC_SCS_PRIMARY;
        cClkOutEnabled = false;
        cTimer1OSCEnabled = false;

    }

    /**
     * The null checks let this run even if configure never completed, and pins are released only
     * when this class still holds them.
     */
    public void releaseAll(){
        if(cSfrOSCCON != null){
            cSfrOSCCON.removeObserver(cOSCCONObserver); 
        }
        if(cCfgCONFIG_FOSC != null){
            cCfgCONFIG_FOSC.removeObserver(cCONFIG_FOSCObserver);
        }
        if(cCfgCONFIG_CLKOUT != null){
            cCfgCONFIG_CLKOUT.removeObserver(cCONFIG_CLKOUTObserver);
        }
        if(cSfrTimer1Con != null){
            cSfrTimer1Con.removeObserver(cTimer1Observer);
        }
        if((cPinCLKOUTAcquired) && (cPinCLKOUT_OSC2 != null)){
            cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        }
        if((cPinCLKINAcquired) && (cPinCLKIN_OSC1 != null)){
            cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
        }
    }

    /**
     * Sends the raw FOSC value as select 1. Other events are ignored, and the guard flag is
     * restored in finally even if updateOscillator throws.
     */
    protected class CONFIG_FOSCObserver implements Config.ConfigObserver {
        public void update(Config.ConfigObserver.ConfigEvent event) {
            if (cCanAccessCONFIG_FOSC){
                try{
                    cCanAccessCONFIG_FOSC = false;
                    switch(event) {
                        case CONFIG_CHANGED:

                            long v = cCfgCONFIG_FOSC.get();
                            updateOscillator(1, v);

                            break;
                    }
                }finally{
                    cCanAccessCONFIG_FOSC = true;
                }
            }
        }
    }

    /**
     * Sends the CLKOEC value as select 2, guarded the same way as the FOSC observer.
     */
    protected class CONFIG_CLKOUTObserver implements Config.ConfigObserver {
        public void update(Config.ConfigObserver.ConfigEvent event) {
            if (cCanAccessCONFIG_CLKOUT){
                try{
                    cCanAccessCONFIG_CLKOUT = false;
                    switch(event) {
                        case CONFIG_CHANGED:

                            long v = cCfgCONFIG_CLKOUT.get();
                            updateOscillator(2, v);

                            break;
                    }
                }finally{
                    cCanAccessCONFIG_CLKOUT = true;
                }
            }
        }
    }


    /**
     * Ignores events raised while cInternalOSCCONWrite is set, so the SCS fallback and status
     * writes in updateOscillator do not loop back into it.
     */
    protected class OSCCONObserver implements SFR.SFRObserver{
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source){

            if ((cCanAccessOSCCON) && (! cInternalOSCCONWrite)) {
                try{
                    cCanAccessOSCCON = false;
                    switch(event){
                        case SFR_CHANGED:

                            updateOscillator(0, cSfrOSCCON.read());
                            break;
                    }//switch
                }finally{
                    cCanAccessOSCCON = true;
                }
            }
        }
    }

    /**
     * Sends T1CON as select 14, so that turning T1OSCEN off after SCS = 1 was chosen also triggers
     * the primary-clock fallback.
     */
    protected class Timer1Observer implements SFR.SFRObserver{
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source){

            if(cCanAccessTimer1){
                try{
                    cCanAccessTimer1 = false;
                    switch(event){
                        case SFR_CHANGED:
                            updateOscillator(14, cSfrTimer1Con.read());
                            break;
                    }
                }finally{
                    cCanAccessTimer1 = true;
                }
            }
        }
    }

    /**
     * Select 0 is OSCCON, 1 is FOSC, 2 is CLKOEC and 14 is T1CON. Any other code changes no state,
     * but the fallback, pin and status steps still run.
     */
    protected void updateOscillator(int select, long value) {
        long tempSCS;
        long tempT1OSCEN;

        switch(select){
            case 0:
                // Example: with cBitNumSCS at 0, an OSCCON value of 0x73 gives 0x73 & 0x3 = 3,
                // which is the internal oscillator.
                tempSCS = ((value >> (int)cBitNumSCS) & cBitMaskSCS);
                cSystemClockSelect = (int)tempSCS;
                break;
            case 1:
                cCfgOscillatorSelect = (int)value;
                break;
            case 2:
                // Only a value of exactly 1 turns clock-out on; 0 and every other value turn it
                // off.
                cCfgClkOut = (value == 1);
                break;
            case 14:
               //Timer1Con
                    tempT1OSCEN = ((value >> (int)cBitNumT1On) & cBitMaskT1On);
                    // The field must read exactly 1 after shifting and masking for the Timer1
                    // oscillator to count as enabled.
                    cTimer1OSCEnabled = (tempT1OSCEN == 1);
                break;
            default:

        }//switch

        // This is checked after every select code. For example, writing SCS = 1 while T1OSCEN is 0
        // stores 0 and rewrites OSCCON without its SCS mask bits.
        if((cSystemClockSelect == OSCK_OSC_SCS_SECONDARY_TIMER1) && (!cTimer1OSCEnabled)){
            //Timer1 oscillator is off, fall back to the primary clock
            cSystemClockSelect = (int)OSCK_OSC_SCS_PRIMARY;
            // The flag brackets the write so that OSCCONObserver does not treat this write as a
            // user change.
            cInternalOSCCONWrite = true;
            long oscconValue = cSfrOSCCON.read(); //read it to keep the other bits
            oscconValue = oscconValue & (~OSCK_OSC_SCS_MASK);
            cSfrOSCCON.write(oscconValue);
            cInternalOSCCONWrite = false;
        }

        //the ioState updates are independent of specific scheme above
        updatePinOwnership();

        updateStatusBits();
    }

    /**
     * Rewrites OSCCON and OSCCON2 from cSystemClockSelect. For example, SCS 3 sets FLTS and clears
     * OSTS, PRISD and SOSCRUN, while SCS 0 sets OSTS and PRISD.
     */
    protected void updateStatusBits(){

        // OSTS is always cleared first, then set only for the primary clock, so a stale status
        // never survives a clock change.
        long status = cSfrOSCCON.read() & ~(1 << (int)cBitNumOSTS);
        if(cBitMaskFLTS != 0){
            status &= ~(1 << (int)cBitNumFLTS);
            if(cSystemClockSelect == (int)OSCK_OSC_SCS_INTERNAL){
                status |= (1 << (int)cBitNumFLTS);
            }
        }
        if(cSystemClockSelect == (int)OSCK_OSC_SCS_PRIMARY){
            status |= (1 << (int)cBitNumOSTS);
        }
        // The status write is flagged as internal so that OSCCONObserver does not call
        // updateOscillator again.
        cInternalOSCCONWrite = true;
        cSfrOSCCON.write(status);
        cInternalOSCCONWrite = false;

        status = cSfrOSCCON2.read() & ~(1 << (int)cBitNumSOSCRUN);
        if(cBitMaskPRISD != 0){
            status &= ~(1 << (int)cBitNumPRISD);
            if(cSystemClockSelect == (int)OSCK_OSC_SCS_PRIMARY){
                status |= (1 << (int)cBitNumPRISD);
            }
        }

        // SOSCRUN is set only for SCS 1, which can remain only while the Timer1 oscillator is
        // enabled.
        if(cSystemClockSelect == (int)OSCK_OSC_SCS_SECONDARY_TIMER1){
            status |= (1 << (int)cBitNumSOSCRUN);
        }
        cInternalOSCCON2Write = true;
        cSfrOSCCON2.write(status);
        cInternalOSCCON2Write = false;
    }

    // ============ Manage Ownership of pins
    protected void updatePinOwnership() {

        cClkOutEnabled = getOSC2IOState();
        cClkInEnabled = getOSC1IOState();

        if(cClkOutEnabled){
            if(!cPinCLKOUTAcquired){
                cPinCLKOUTAcquired = true;
                cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
                cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
            }
        }else{
            if(cPinCLKOUTAcquired){
                cPinCLKOUTAcquired = false;
                cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
            }
        }

        if(cClkInEnabled){
            if(!cPinCLKINAcquired){
                cPinCLKINAcquired = true;
                cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
                    cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
            }
        }else{
            if(cPinCLKINAcquired){
                cPinCLKINAcquired = false;
                cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
            }
        }
    }

    /**
     * Example: SCS 0 with INTOSCCLKOUT (1) matches no condition, so CLKOUT is claimed. INTOSCIO
     * gives false, and ECCLKOUT with clock-out off also gives false.
     */
    protected boolean getOSC2IOState(){
        //these conditions mean OSC2 is not "enabled"
        if((cSystemClockSelect == OSCK_OSC_SCS_SECONDARY_TIMER1) || (cSystemClockSelect == OSCK_OSC_SCS_INTERNAL)
                || ((cSystemClockSelect == OSCK_OSC_SCS_PRIMARY) && ((cCfgOscillatorSelect == (int)OSCK_FOSC_INTOSCIO)
                || (cCfgOscillatorSelect == (int)OSCK_FOSC_INTOSCPLLIO)))
                || ((cSystemClockSelect == OSCK_OSC_SCS_PRIMARY) && (!cCfgClkOut)
                && ((cCfgOscillatorSelect == (int)OSCK_FOSC_ECCLKOUT) || (cCfgOscillatorSelect == (int)OSCK_FOSC_ECPLLCLKOUT)))){
            return false;
        }else return true;

    }
    /**
     * Under SCS 0, any of the four INTOSC modes frees CLKIN, while HS, HSPLL, ECCLKOUT and
     * ECPLLCLKOUT keep it. SCS 1 and 3 always free it.
     */
    protected boolean getOSC1IOState(){
        if((cSystemClockSelect == OSCK_OSC_SCS_SECONDARY_TIMER1) || (cSystemClockSelect == OSCK_OSC_SCS_INTERNAL)
                || ((cSystemClockSelect == OSCK_OSC_SCS_PRIMARY) && ((cCfgOscillatorSelect == (int)OSCK_FOSC_INTOSCCLKOUT)
                || (cCfgOscillatorSelect == (int)OSCK_FOSC_INTOSCPLLCLKOUT) || (cCfgOscillatorSelect == (int)OSCK_FOSC_INTOSCIO)
                || (cCfgOscillatorSelect == (int)OSCK_FOSC_INTOSCPLLIO)))){
            return false;
        }else return true;
    }

}
