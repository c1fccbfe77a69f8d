/*
 * Keeps the analog or digital state of simulated pins in step with the registers that select it.
 * These are the per-bit registers ANSEL, ANSEL1 and ANSELA to ANSELE, plus the ANS field of ADCON0
 * and the PCFG field of ADCON1, which pick a whole configuration by number. init finds the
 * registers, their bit fields and pins AN0 to AN63, links port bits to AN pins, checks the result
 * and attaches observers to the registers found. Each observer reads its register after a change
 * and calls setADState on the affected pins. The two ADCON observers decode their value through
 * tables keyed by the datasheet number, and deInit detaches all observers again.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.ADState;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.SimulatorException.FailType;

/**
 * An instance does nothing after construction; only init wires up registers, pins and observers.
 * The arrays, field names and flags that init fills are the state the observers read later. The
 * pinPort arrays hold references to the same Pin objects as pinAN, so two observers can reach one
 * pin, and a later setADState call from one can override an earlier call from another.
 */
public class AnalogPinHandler extends PeripheralDefault {
    
    /**
     * Both pinAN and the loop in retrievePins use this bound, and that loop indexes PATTERN_ANX
     * with it, so PATTERN_ANX must hold at least this many names; it holds exactly 64.
     */
    private static final int MAX_ANX = 64;  // Number of ANx pins supported
                                            // This is device specific
    private static final int MAX_ANSX = 2;  // Number of ANS0/ANS1
    /**
     * Sizes fieldPCFGX to match the four names in PATTERN_PCFGX. determineFields looks up this
     * many, but hasPCFG tests only entry 0 of the result.
     */
    private static final int MAX_PCFGX = 4; // Number of PCFG0/1/2/3
    
    /**
     * The 16 ANS bits span two 8-bit registers: indices 0 to 7 belong to ANSEL and 8 to 15 to
     * ANSEL1. MAX_ANSELX/2, which is 8, is the split point used by determineFields, sanityCheck
     * and ObserverANSEL1. For example, index 10 is bit 10 - 8 = 2 of ANSEL1.
     */
    private static final int MAX_ANSELX = 16; // Number of ANSELx
    /**
     * Each port register has 8 bits. Index i of the matching names, fields, flags and pinPort
     * arrays stands for bit i, tested in the observers as (value >> i) & 1.
     */
    private static final int MAX_ANSELAX = 8; // Number of ANSELy
    private static final int MAX_ANSELBX = 8; // Number of ANSELy
    private static final int MAX_ANSELCX = 8; // Number of ANSELy
    private static final int MAX_ANSELDX = 8; // Number of ANSELy
    private static final int MAX_ANSELEX = 8; // Number of ANSELy
    
    /**
     * Register names passed to retrieveSFR, and passed again as the register argument of
     * retrieveSFRField when the bit fields are looked up.
     */
    private static final String PATTERN_ADCON0 = "ADCON0";
    private static final String PATTERN_ADCON1 = "ADCON1";
    /**
     * The same string names the register in retrieveSFR and in the retrieveSFRField calls for ANS0
     * to ANS7, so a change here moves both lookups.
     */
    private static final String PATTERN_ANSEL = "ANSEL[0]?";
    private static final String PATTERN_ANSEL1 = "ANSEL1";
    private static final String PATTERN_ANSELA = "ANSELA";
    private static final String PATTERN_ANSELB = "ANSELB";
    private static final String PATTERN_ANSELC = "ANSELC";
    private static final String PATTERN_ANSELD = "ANSELD";
    private static final String PATTERN_ANSELE = "ANSELE";
    /**
     * ADCON0 may define its selection either as one field under this name or as the single bits in
     * PATTERN_ANSX; determineFields looks up both forms.
     */
    private static final String PATTERN_ANS = "ANS";

    /**
     * Index n holds the name of channel n, so pinAN[n] is the pin found under PATTERN_ANX[n].
     * sanityCheck uses these names in its error text, and matchPortAndANPins uses the array length
     * as the bound of its name search.
     */
    private static final String [] PATTERN_ANX = {
        "AN0",  "AN1",  "AN2",  "AN3",  "AN4",  "AN5",  "AN6",  "AN7",  "AN8",  "AN9",
        "AN10", "AN11", "AN12", "AN13", "AN14", "AN15", "AN16", "AN17", "AN18", "AN19",
        "AN20", "AN21", "AN22", "AN23", "AN24", "AN25", "AN26", "AN27", "AN28", "AN29",
        "AN30", "AN31", "AN32", "AN33", "AN34", "AN35", "AN36", "AN37", "AN38", "AN39",
        "AN40", "AN41", "AN42", "AN43", "AN44", "AN45", "AN46", "AN47", "AN48", "AN49",
        "AN50", "AN51", "AN52", "AN53", "AN54", "AN55", "AN56", "AN57", "AN58", "AN59",
        "AN60", "AN61", "AN62", "AN63", // assuming there are max 64 of these
    };
    
    /**
     * Single-bit names of the ANS selection inside ADCON0, the alternative to the whole ANS field.
     */
    private static final String [] PATTERN_ANSX = {
        "ANS0", "ANS1",
    };

    /**
     * Names for ANSEL bits 0 to 7 followed by ANSEL1 bits 8 to 15; the index is the channel
     * number, so ANS10 belongs to pinAN[10]. ANS0 and ANS1 also appear in PATTERN_ANSX, but those
     * are looked up inside ADCON0, not ANSEL.
     */
    private static final String [] PATTERN_ANSELX = {
        "ANS0", "ANS1", "ANS2", "ANS3", "ANS4", "ANS5", "ANS6", "ANS7",
        "ANS8", "ANS9", "ANS10", "ANS11", "ANS12", "ANS13", "ANS14", "ANS15",
    };

    /**
     * Bit names of ANSELA, with the index equal to the bit number; ports B to E follow the same
     * scheme with their own letter.
     */
    private static final String [] PATTERN_ANSELAX = {
        "ANSA0", "ANSA1", "ANSA2", "ANSA3", "ANSA4", "ANSA5", "ANSA6", "ANSA7",
    };

    private static final String [] PATTERN_ANSELBX = {
        "ANSB0", "ANSB1", "ANSB2", "ANSB3", "ANSB4", "ANSB5", "ANSB6", "ANSB7",
    };

    private static final String [] PATTERN_ANSELCX = {
        "ANSC0", "ANSC1", "ANSC2", "ANSC3", "ANSC4", "ANSC5", "ANSC6", "ANSC7",
    };

    private static final String [] PATTERN_ANSELDX = {
        "ANSD0", "ANSD1", "ANSD2", "ANSD3", "ANSD4", "ANSD5", "ANSD6", "ANSD7",
    };

    private static final String [] PATTERN_ANSELEX = {
        "ANSE0", "ANSE1", "ANSE2", "ANSE3", "ANSE4", "ANSE5", "ANSE6", "ANSE7",
    };

    private static final String PATTERN_PCFG = "PCFG";
    /**
     * Single-bit names of the ADCON1 configuration field, the alternative to the whole PCFG field.
     */
    private static final String [] PATTERN_PCFGX = {
        "PCFG0", "PCFG1", "PCFG2", "PCFG3",
    };
        
    //Pin references
    private Pin[] pinAN = new Pin[MAX_ANX];  // ANx
    /**
     * Filled by matchPortAndANPins. Entry i is the pinAN entry whose AN name the port pin for bit
     * i carries. It is null when the bit has no field, no port pin was found, or the pin has no AN
     * name. ANSELA bit changes reach pins only through this array, and ports B to E work the same
     * way.
     */
    private Pin[] pinPortAAN = new Pin[MAX_ANSELAX];  // ANAx
    private Pin[] pinPortBAN = new Pin[MAX_ANSELBX];  // ANBx
    private Pin[] pinPortCAN = new Pin[MAX_ANSELCX];  // ANCx
    private Pin[] pinPortDAN = new Pin[MAX_ANSELDX];  // ANDx
    private Pin[] pinPortEAN = new Pin[MAX_ANSELEX];  // ANEx
    
    // detected fields
    private String fieldANS;
    /**
     * Name of the whole PCFG field in ADCON1 as returned by retrieveSFRField, or null when it is
     * absent; together with fieldPCFGX it is passed to readField.
     */
    private String fieldPCFG;
    /**
     * Entries stay null when ADCON0 is absent or lacks that bit; hasANS only tests entry 0.
     */
    private String [] fieldANSX = new String[MAX_ANSX];
    private String [] fieldPCFGX = new String[MAX_PCFGX];
    /**
     * Field names for all 16 ANS bits, with entries 0 to 7 from ANSEL and 8 to 15 from ANSEL1; an
     * entry stays null if its register or bit is absent.
     */
    private String [] fieldANSELX = new String[MAX_ANSELX];
    private String [] fieldANSELAX = new String[MAX_ANSELAX];
    private String [] fieldANSELBX = new String[MAX_ANSELBX];
    private String [] fieldANSELCX = new String[MAX_ANSELCX];
    private String [] fieldANSELDX = new String[MAX_ANSELDX];
    private String [] fieldANSELEX = new String[MAX_ANSELEX];
    
    // has fields
    private boolean hasANS;
    /**
     * True where an ANS bit field was found. It stays false, the Java default, for every index
     * whose register is missing. sanityCheck and ObserverANSEL1 both depend on it, and
     * ObserverANSEL1 touches pinAN only at true entries.
     */
    private boolean [] hasANSELX = new boolean[MAX_ANSELX];
    private boolean [] hasANSELAX = new boolean[MAX_ANSELAX];
    private boolean [] hasANSELBX = new boolean[MAX_ANSELBX];
    private boolean [] hasANSELCX = new boolean[MAX_ANSELCX];
    private boolean [] hasANSELDX = new boolean[MAX_ANSELDX];
    private boolean [] hasANSELEX = new boolean[MAX_ANSELEX];
    /**
     * Set when ADCON1 has either the whole PCFG field or PCFG0. It lets a device without any ANSEL
     * register pass sanityCheck, and it decides whether ObserverADCON1 is attached.
     */
    private boolean hasPCFG;
    
    // Register references
    private SFR sfrADCON0;
    /**
     * Each register reference is null when the device lacks that register. Every later use is
     * either behind a null test or inside an observer that createObservers builds only for a
     * non-null register.
     */
    private SFR sfrADCON1;
    private SFR sfrANSEL;
    private SFR sfrANSEL1;
    private SFR sfrANSELA;
    private SFR sfrANSELB;
    private SFR sfrANSELC;
    private SFR sfrANSELD;
    private SFR sfrANSELE;
    
    // Other Variables
    private int datasheet;
    
    // Observers
    private ObserverANSEL observerANSEL;
    /**
     * Each observer reference is non-null only from createObservers until removeObservers. It is
     * set only when its register was found, and for the two ADCON observers only when their field
     * was found as well.
     */
    private ObserverANSEL1 observerANSEL1;
    private ObserverANSELA observerANSELA;
    private ObserverANSELB observerANSELB;
    private ObserverANSELC observerANSELC;
    private ObserverANSELD observerANSELD;
    private ObserverANSELE observerANSELE;
    private ObserverADCON0 observerADCON0;
    private ObserverADCON1 observerADCON1;
    
    // prevent state looping
    private boolean updating = false; 
    
    /**
     * Only passes the id to the base class; no register, pin or observer exists until init runs.
     */
    public AnalogPinHandler(String id) {
        super(id);
    }
    
    /**
     * The order matters. determineFields tests the register references set by retrieveSFRs, and
     * matchPortAndANPins reads both the has flags and pinAN. sanityCheck needs all of these.
     * createObservers comes last, so a failed check throws before any observer is attached and the
     * observer constructors see finished pin arrays.
     */
    @Override
    public void init(SimulatorDataStore sds, SimulatorDataStore.PeriphDesc pd) {
        super.init(sds, pd);
        // The datasheet number is the key of the tables in ObserverADCON0 and setPCFGADState. A
        // number that neither table knows leaves ADCON-driven pin states untouched.
        datasheet = sds.getDatasheet();
        
        //Retrieve SFRs
        retrieveSFRs();
        
        //Retrieve fields
        determineFields();
        
        //Retrieve pins
        retrievePins();
        
        // Must follow retrievePins. With pinAN still empty, every pinPort entry would end up null
        // and ANSELA to ANSELE changes would reach no pin.
        matchPortAndANPins();
        
        //Sanity checks
        sanityCheck();
 
        //Create observers
        createObservers();
    }
    
    /**
     * Detaches the observers before handing over to the base class. removeObservers clears the
     * references it used, so a second deInit finds nothing left to remove.
     */
    @Override
    public void deInit() {
        removeObservers();
        super.deInit();
    }
    
    /**
     * Looks up every register this class may use. A missing register leaves its reference null,
     * and later code treats that null as meaning the register is not on this device rather than as
     * an error.
     */
    private void retrieveSFRs() {
        sfrADCON0 = retrieveSFR(PATTERN_ADCON0);
        sfrADCON1 = retrieveSFR(PATTERN_ADCON1);
        sfrANSEL = retrieveSFR(PATTERN_ANSEL);
        sfrANSEL1 = retrieveSFR(PATTERN_ANSEL1);
        sfrANSELA = retrieveSFR(PATTERN_ANSELA);
        sfrANSELB = retrieveSFR(PATTERN_ANSELB);
        sfrANSELC = retrieveSFR(PATTERN_ANSELC);
        sfrANSELD = retrieveSFR(PATTERN_ANSELD);
        sfrANSELE = retrieveSFR(PATTERN_ANSELE);
    }
    
    /**
     * Fetches pins AN0 to AN63 by name into pinAN; a name the device lacks leaves a null entry
     * that later code skips or rejects.
     */
    private void retrievePins() {
        int i;
                
        for(i = 0; i < MAX_ANX; i++) {
            pinAN[i] = retrievePin(PATTERN_ANX[i]);
        }
    }   
    
    /**
     * Records, for each register found, which bit fields exist. Fields of a missing register are
     * not looked up, so their names stay null and their has flags stay false.
     */
    private void determineFields() {
        int i;
        
        if(sfrADCON0 != null) {
            fieldANS = retrieveSFRField(PATTERN_ADCON0, PATTERN_ANS);
            for(i=0; i<MAX_ANSX; i++) {
                fieldANSX[i] = retrieveSFRField(PATTERN_ADCON0, PATTERN_ANSX[i]);
            }
            // A device counts as having ANS when either the whole field or at least its bit 0
            // exists; ANS1 alone does not set the flag.
            hasANS = ((fieldANS != null) || (fieldANSX[0] != null));
        }
        
        // hasPCFG follows the same rule as hasANS: the whole PCFG field or PCFG0 is enough, while
        // PCFG1 to PCFG3 alone do not set it.
        if(sfrADCON1 != null) {
            fieldPCFG = retrieveSFRField(PATTERN_ADCON1, PATTERN_PCFG);
            for(i=0; i<MAX_PCFGX; i++) {
                fieldPCFGX[i] = retrieveSFRField(PATTERN_ADCON1, PATTERN_PCFGX[i]);
            }
            hasPCFG = ((fieldPCFG != null) || (fieldPCFGX[0] != null));
        }
        
        // Without ANSEL the lower eight has flags stay false, which also turns off the AN0 to AN7
        // pin check in sanityCheck.
        if(sfrANSEL != null) {
            // Only the lower half of the names, ANS0 to ANS7, is sought in ANSEL.
            for(i=0; i<MAX_ANSELX/2; i++) {
                fieldANSELX[i] = retrieveSFRField(PATTERN_ANSEL, PATTERN_ANSELX[i]);
                hasANSELX[i] = fieldANSELX[i] != null;
            }
        }
        
        if (sfrANSEL1 != null) {
            // The upper half, ANS8 to ANS15, is sought in ANSEL1 and stored at the same indices 8
            // to 15, not at 0 to 7. The observer later shifts by i - 8 to find the register bit.
            for(i=MAX_ANSELX/2; i<MAX_ANSELX; i++) {
                fieldANSELX[i] = retrieveSFRField(PATTERN_ANSEL1, PATTERN_ANSELX[i]);
                hasANSELX[i] = fieldANSELX[i] != null;
            }            
        }
        
        // Port registers ANSELA to ANSELE are handled alike: bit i is looked up as ANS plus the
        // port letter plus i, for example ANSB3 for bit 3 of ANSELB.
        if(sfrANSELA != null) {
            for(i=0; i<MAX_ANSELAX; i++) {
                fieldANSELAX[i] = retrieveSFRField(PATTERN_ANSELA, PATTERN_ANSELAX[i]);
                hasANSELAX[i] = fieldANSELAX[i] != null;
            }
        }

        if(sfrANSELB != null) {
            for(i=0; i<MAX_ANSELBX; i++) {
                fieldANSELBX[i] = retrieveSFRField(PATTERN_ANSELB, PATTERN_ANSELBX[i]);
                hasANSELBX[i] = fieldANSELBX[i] != null;
            }
        }        

        if(sfrANSELC != null) {
            for(i=0; i<MAX_ANSELCX; i++) {
                fieldANSELCX[i] = retrieveSFRField(PATTERN_ANSELC, PATTERN_ANSELCX[i]);
                hasANSELCX[i] = fieldANSELCX[i] != null;
            }
        }
        
        if(sfrANSELD != null) {
            for(i=0; i<MAX_ANSELDX; i++) {
                fieldANSELDX[i] = retrieveSFRField(PATTERN_ANSELD, PATTERN_ANSELDX[i]);
                hasANSELDX[i] = fieldANSELDX[i] != null;
            }
        }
        
        if(sfrANSELE != null) {
            for(i=0; i<MAX_ANSELEX; i++) {
                fieldANSELEX[i] = retrieveSFRField(PATTERN_ANSELE, PATTERN_ANSELEX[i]);
                hasANSELEX[i] = fieldANSELEX[i] != null;
            }
        }        
    }
    
    /**
     * Rejects configurations the observers cannot serve by throwing SimulatorException with
     * SIM006_FAILED_TO_INIT_PERIPHERAL. Because init calls this before createObservers, a throw
     * here leaves no observer attached.
     */
    private void sanityCheck() {
        int i;

        // check sfrs
        if(sfrANSEL == null
                && sfrANSELA == null
                && sfrANSELB == null 
                && sfrANSELC == null
                && sfrANSELD == null
                && sfrANSELE == null
                && !hasPCFG
                && !hasANS) {
            // Thrown only when the device offers no way at all to select analog pins: no ANSEL, no
            // ANSELA to ANSELE, no PCFG and no ANS field. ANSEL1 is not part of this test, so a
            // device whose only selection register is ANSEL1 fails here.
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr: ANSEL");
        }
        
        // check fields and pins
        for(i = 0; i < MAX_ANSELX/2; i++) {
            // An ANS bit defined in ANSEL needs its AN pin. A device with such a bit but no
            // matching pin fails at init, and the message names the channel, for example missing
            // pin: AN5.
            if(hasANSELX[i] && pinAN[i] == null && sfrANSEL != null) {
                throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin: " + PATTERN_ANX[i]);
            }
        }       
        
        for(i = MAX_ANSELX/2; i < MAX_ANSELX; i++) {
            // This check lets ObserverANSEL1.update call setADState on pinAN[i] without a null
            // test. Once init succeeds, any index from 8 to 15 whose field exists in ANSEL1 has a
            // non-null pin.
            if(hasANSELX[i] && pinAN[i] == null && sfrANSEL1 != null) {
                throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin: " + PATTERN_ANX[i]);
            }
        }              
           
        for(i = 0; i < MAX_ANSELAX; i++) {
            if(hasANSELAX[i] && pinPortAAN[i] == null && sfrANSELA != null) {
            }
        }    
           
        for(i = 0; i < MAX_ANSELBX; i++) {
            if(hasANSELBX[i] && pinPortBAN[i] == null && sfrANSELB != null) {
            }
        }        

        for(i = 0; i < MAX_ANSELCX; i++) {
            if(hasANSELCX[i] && pinPortCAN[i] == null && sfrANSELC != null) {
            }
        }   
        
        for(i = 0; i < MAX_ANSELDX; i++) {
            if(hasANSELDX[i] && pinPortDAN[i] == null && sfrANSELD != null) {
            }
        }     
        
        for(i = 0; i < MAX_ANSELEX; i++) {
            if(hasANSELEX[i] && pinPortEAN[i] == null && sfrANSELE != null) {
            }
        }              
    }
    
    /**
     * Attaches an observer to each register present; ADCON0 and ADCON1 also need their fields.
     * Each observer constructor reads its register at once, so pins take the current register
     * value as the observer is attached. ObserverADCON0 is the exception: its constructor only
     * records the value.
     */
    private void createObservers() {
        // The ADCON0 observer is attached only when the ANS field was found. Its handler reads
        // the ANSx bit fields, or fieldANS when they are absent.
        if((hasANS) && (sfrADCON0 != null)) {
            observerADCON0 = new ObserverADCON0();
            sfrADCON0.addObserver(observerADCON0);
        }
        
        // The ADCON1 observer is attached only when the PCFG field was found. Its handler reads
        // the PCFGx bit fields, or fieldPCFG when they are absent.
        if((hasPCFG && sfrADCON1 != null)) {
            observerADCON1 = new ObserverADCON1();
            sfrADCON1.addObserver(observerADCON1);
        }
        
        // ANSEL gets an observer whenever the register exists, even if none of its bit fields was
        // found; its handler then goes by pinAN alone.
        if(sfrANSEL != null){
            observerANSEL = new ObserverANSEL();
            sfrANSEL.addObserver(observerANSEL);
        }
        
        if (sfrANSEL1 != null){
            observerANSEL1 = new ObserverANSEL1();
            sfrANSEL1.addObserver(observerANSEL1);
        }
        
        if (sfrANSELA != null){
            observerANSELA = new ObserverANSELA();
            sfrANSELA.addObserver(observerANSELA);
        }

        if (sfrANSELB != null){
            observerANSELB = new ObserverANSELB();
            sfrANSELB.addObserver(observerANSELB);
        }        

        if (sfrANSELC != null){
            observerANSELC = new ObserverANSELC();
            sfrANSELC.addObserver(observerANSELC);
        }        
        
        if (sfrANSELD != null){
            observerANSELD = new ObserverANSELD();
            sfrANSELD.addObserver(observerANSELD);
        }        
         
        if (sfrANSELE != null){
            observerANSELE = new ObserverANSELE();
            sfrANSELE.addObserver(observerANSELE);
        }                 
    }  
    
    /**
     * Undoes createObservers for whatever was attached. Both the register and the observer must be
     * non-null, because observers are created only conditionally.
     */
    private void removeObservers() {
        if ((sfrADCON0 != null) && (observerADCON0 != null)){
            sfrADCON0.removeObserver(observerADCON0);
            // Clearing the reference makes a repeated call skip this register.
            observerADCON0 = null;
        }
        
        if(sfrADCON1 != null && observerADCON1 != null) {
            sfrADCON1.removeObserver(observerADCON1);
            observerADCON1 = null;
        }
         
        if ((sfrANSEL != null) && (observerANSEL != null)){
            sfrANSEL.removeObserver(observerANSEL);
            observerANSEL = null;
        }

        if ((sfrANSEL1 != null) && (observerANSEL1 != null)){
            sfrANSEL1.removeObserver(observerANSEL1);
            observerANSEL1 = null;
        }
        
        if ((sfrANSELA != null) && (observerANSELA != null)){
            sfrANSELA.removeObserver(observerANSELA);
            observerANSELA = null;
        }

        if ((sfrANSELB != null) && (observerANSELB != null)){
            sfrANSELB.removeObserver(observerANSELB);
            observerANSELB = null;
        }    

        if ((sfrANSELC != null) && (observerANSELC != null)){
            sfrANSELC.removeObserver(observerANSELC);
            observerANSELC = null;
        }
       
        if ((sfrANSELD != null) && (observerANSELD != null)){
            sfrANSELD.removeObserver(observerANSELD);
            observerANSELD = null;
        }

        if ((sfrANSELE != null) && (observerANSELE != null)){
            sfrANSELE.removeObserver(observerANSELE);
            observerANSELE = null;
        }        
    }

    /**
     * Match ANx and RA/GPx names to directly map pin-to-bit without additional loops
     * NOTE: some devices have bits that do not have a corresponding ANx pin;
     *       those bits are left without a mapped pin.
     */
    private void matchPortAndANPins() {
        int anx;
        int i;
        Pin pin;
        
        // For each ANSELA bit with a field, the port pin is looked up as RA plus the bit, then as
        // GPA plus the bit, and its names are tested against AN0 to AN63. The first match stores
        // pinAN[match], not the port pin itself. Example: if RA3 is also named AN3, pinPortAAN[3]
        // becomes pinAN[3].
        for(i=0; i<MAX_ANSELAX; i++) {
            if(hasANSELAX[i]) {
                pin = retrievePin("RA" + i);
                if(pin == null) pin = retrievePin("GPA" + i);
                if(pin!=null) {
                    for(anx=0; anx<PATTERN_ANX.length; anx++) {
                        // isNamed tests one name of the pin; the break keeps the lowest-numbered
                        // AN name if a pin answers to several.
                        if(pin.isNamed("AN" + anx)) {
                            // If retrievePins found no pin under that AN name, pinAN[anx] is null
                            // and the bit stays unmapped even though the port pin carries the
                            // name.
                            pinPortAAN[i] = pinAN[anx];
                            break;
                        }
                    } 
                }                    
            }
        }
        
        // Port B repeats the search with RB names first and GPB names as the fallback.
        for(i=0; i<MAX_ANSELBX; i++) {
            if(hasANSELBX[i]) {
                pin = retrievePin("RB" + i);
                if(pin == null) pin = retrievePin("GPB" + i);
                if(pin!=null) {
                    for(anx=0; anx<PATTERN_ANX.length; anx++) {
                        if(pin.isNamed("AN" + anx)) {
                            pinPortBAN[i] = pinAN[anx];
                            break;
                        }
                    } 
                }                    
            }
        }        
        
        // Ports C to E try only the R-prefixed name (RC, RD or RE) with no GP alternative, so a
        // pin known only under a GP name leaves that bit unmapped.
        for(i=0; i<MAX_ANSELCX; i++) {
            if(hasANSELCX[i]) {
                pin = retrievePin("RC" + i);
                if(pin!=null) {
                    for(anx=0; anx<PATTERN_ANX.length; anx++) {
                        if(pin.isNamed("AN" + anx)) {
                            pinPortCAN[i] = pinAN[anx];
                            break;
                        }
                    } 
                }                    
            }
        }   
  
        for(i=0; i<MAX_ANSELDX; i++) {
            if(hasANSELDX[i]) {
                pin = retrievePin("RD" + i);
                if(pin!=null) {
                    for(anx=0; anx<PATTERN_ANX.length; anx++) {
                        if(pin.isNamed("AN" + anx)) {
                            pinPortDAN[i] = pinAN[anx];
                            break;
                        }
                    } 
                }                    
            }
        }        
        
        for(i=0; i<MAX_ANSELEX; i++) {
            if(hasANSELEX[i]) {
                pin = retrievePin("RE" + i);
                if(pin!=null) {
                    for(anx=0; anx<PATTERN_ANX.length; anx++) {
                        if(pin.isNamed("AN" + anx)) {
                            pinPortEAN[i] = pinAN[anx];
                            break;
                        }
                    } 
                }                    
            }
        }         
    }
    
    //ANSEL Observer
    private class ObserverANSEL implements SFR.SFRObserver {
        /**
         * Last ANSEL value seen. update compares against it rather than against the pins, so only
         * bits that changed in the register are pushed to pins, and a state set by another
         * observer is not overwritten by an unchanged bit.
         */
        private long prevVal;
        
        /**
         * Brings AN0 to AN7 into line with the ANSEL value present when the observer is attached:
         * a set bit makes the pin analog and a clear bit makes it digital. For example, 0x05 makes
         * AN0 and AN2 analog and the rest digital. setADState is called only where the pin's state
         * differs.
         */
        public ObserverANSEL() {
            prevVal = sfrANSEL.read();

            // The loop covers all eight bits whether or not hasANSELX marks the field, and skips
            // only channels whose pin was not found.
            for (int i = 0; i<8; i++){
                if ((pinAN[i] != null) ) {
                    if (((prevVal >> i) & 0x01) == 1 && pinAN[i].getADState() != ADState.ANALOG) {
                        pinAN[i].setADState(ADState.ANALOG);
                    } else if (((prevVal >> i) & 0x01) == 0 && pinAN[i].getADState() != ADState.DIGITAL) {
                        pinAN[i].setADState(ADState.DIGITAL);
                    }
                }                
            }
        }
        
        /**
         * Each update method in this class first tests the updating flag and does nothing while it
         * is true. Events other than SFR_CHANGED are ignored, and prevVal is then left as it was.
         */
        @Override
        public void update (SFR generator, SFREvent event, SFREventSource source) {
            long newVal, prevBit, newBit;
            int i;
            if (!updating && event == SFR.SFRObserver.SFREvent.SFR_CHANGED){
                newVal = sfrANSEL.read();
                // Example: prevVal 0x03 and newVal 0x06 differ in bits 0 and 2, so AN0 becomes
                // digital and AN2 analog, while AN1 gets no call.
                for(i = 0; i<8; i++) {
                    if ((pinAN[i] != null)){
                        prevBit = ((prevVal >> i) & 0x01);
                        newBit = ((newVal >> i) & 0x01);
                        if (prevBit != newBit) {
                            pinAN[i].setADState((newBit == 1) ? ADState.ANALOG : ADState.DIGITAL);
                        }                        
                    }
                }
                // Stored after the loop so that the next change is compared with this write.
                prevVal = newVal;
            }
        }
    }
    
      //ANSEL1 Observer
    private class ObserverANSEL1 implements SFR.SFRObserver {
        /**
         * Holds the last ANSEL1 value; its bit 0 stands for channel 8.
         */
        private long prevVal;
        
        /**
         * Maps ANSEL1 bit i - 8 onto pinAN[i] for i from 8 to 15, but only where ANS8 to ANS15 was
         * found in the register. For example, a set bit 2 makes AN10 analog.
         */
        public ObserverANSEL1() {
            prevVal = sfrANSEL1.read();

            for (int i = MAX_ANSELX/2; i<MAX_ANSELX; i++){
                if (hasANSELX[i] && (pinAN[i] != null) ) {
                    if (((prevVal >> (i - MAX_ANSELX/2)) & 0x01) == 1 && pinAN[i].getADState() != ADState.ANALOG) {
                        pinAN[i].setADState(ADState.ANALOG);
                    } else if (((prevVal >> (i - MAX_ANSELX/2)) & 0x01) == 0 && pinAN[i].getADState() != ADState.DIGITAL) {
                        pinAN[i].setADState(ADState.DIGITAL);
                    }
                }                
            }
        }
        
        /**
         * Bits 8 to 15 are compared as bit i - 8 of the old and new value; for example, ANSEL1
         * going from 0x00 to 0x01 turns AN8 analog and nothing else.
         */
        @Override
        public void update (SFR generator, SFREvent event, SFREventSource source) {
            long newVal, prevBit, newBit;
            int i;
            if (!updating && event == SFR.SFRObserver.SFREvent.SFR_CHANGED){
                newVal = sfrANSEL1.read();
                for(i = MAX_ANSELX/2; i<MAX_ANSELX; i++) {
                    // Unlike ObserverANSEL, there is no pin null test here. sanityCheck has made
                    // sure every index in this range with hasANSELX true has a pin.
                    if (hasANSELX[i]){
                        prevBit = ((prevVal >> (i - MAX_ANSELX/2)) & 0x01);
                        newBit = ((newVal >> (i - MAX_ANSELX/2)) & 0x01);
                        if (prevBit != newBit) {
                            pinAN[i].setADState((newBit == 1) ? ADState.ANALOG : ADState.DIGITAL);
                        }                        
                    }
                }
                prevVal = newVal;
            }
        }
    } 
    
    //ANSELA Observer
    private class ObserverANSELA implements SFR.SFRObserver {
        /**
         * Last ANSELA value, compared with each new read to find the bits that flipped.
         */
        private long prevVal;
        
        /**
         * Sets the port A pins found by matchPortAndANPins to the current ANSELA value. A bit
         * without a field or without a mapped pin is skipped, so its pin keeps whatever state it
         * had.
         */
        public ObserverANSELA() {
            prevVal = sfrANSELA.read();

            for (int i = 0; i<MAX_ANSELAX; i++){
                if ((hasANSELAX[i] && (pinPortAAN[i] != null) ) ){
                    if (((prevVal >> i) & 0x01) == 1 && pinPortAAN[i].getADState() != ADState.ANALOG) {
                        pinPortAAN[i].setADState(ADState.ANALOG);
                    } else if (((prevVal >> i) & 0x01) == 0 && pinPortAAN[i].getADState() != ADState.DIGITAL) {
                        pinPortAAN[i].setADState(ADState.DIGITAL);
                    }
                }                
            }
        }
        
        @Override
        public void update (SFR generator, SFREvent event, SFREventSource source) {
            long newVal, prevBit, newBit;
            int i;
            if (!updating && event == SFR.SFRObserver.SFREvent.SFR_CHANGED){
                newVal = sfrANSELA.read();
                for(i = 0; i<MAX_ANSELAX; i++) {
                    if ((hasANSELAX[i]) ){
                        prevBit = ((prevVal >> i) & 0x01);
                        newBit = ((newVal >> i) & 0x01);
                        // Both a changed bit and a mapped pin are required, because a port bit may
                        // have a field while its pin carries no AN name.
                        if ((prevBit != newBit && pinPortAAN[i] != null)){
                            pinPortAAN[i].setADState((newBit == 1) ? ADState.ANALOG : ADState.DIGITAL);
                        }                        
                    }
                }
                prevVal = newVal;
            }
        }
    }
    
   //ANSELB Observer
    private class ObserverANSELB implements SFR.SFRObserver {
        private long prevVal;
        
        /**
         * Works like ObserverANSELA, but for ANSELB and pinPortBAN; the mapped pins may come from
         * either RB or GPB names.
         */
        public ObserverANSELB() {
            prevVal = sfrANSELB.read();

            for (int i = 0; i<MAX_ANSELBX; i++){
                if ((hasANSELBX[i] && (pinPortBAN[i] != null) ) ){
                    if (((prevVal >> i) & 0x01) == 1 && pinPortBAN[i].getADState() != ADState.ANALOG) {
                        pinPortBAN[i].setADState(ADState.ANALOG);
                    } else if (((prevVal >> i) & 0x01) == 0 && pinPortBAN[i].getADState() != ADState.DIGITAL) {
                        pinPortBAN[i].setADState(ADState.DIGITAL);
                    }
                }                
            }
        }
        
        @Override
        public void update (SFR generator, SFREvent event, SFREventSource source) {
            long newVal, prevBit, newBit;
            int i;
            if (!updating && event == SFR.SFRObserver.SFREvent.SFR_CHANGED){
                newVal = sfrANSELB.read();
                for(i = 0; i<MAX_ANSELBX; i++) {
                    if ((hasANSELBX[i]) ){
                        prevBit = ((prevVal >> i) & 0x01);
                        newBit = ((newVal >> i) & 0x01);
                        // Port B bits whose pin was found under a GPB name are served the same way
                        // as RB ones, since matchPortAndANPins stores only the AN pin.
                        if ((prevBit != newBit && pinPortBAN[i] != null)){
                            pinPortBAN[i].setADState((newBit == 1) ? ADState.ANALOG : ADState.DIGITAL);
                        }                        
                    }
                }
                prevVal = newVal;
            }
        }
    }
    
    //ANSELC Observer
    private class ObserverANSELC implements SFR.SFRObserver {
        private long prevVal;
        
        /**
         * Applies the current ANSELC bits to the port C pins mapped from RC names; bits with no
         * field or no AN-named pin are passed over.
         */
        public ObserverANSELC() {
            prevVal = sfrANSELC.read();

            for (int i = 0; i<MAX_ANSELCX; i++){
                if ((hasANSELCX[i] && (pinPortCAN[i] != null) ) ){
                    if (((prevVal >> i) & 0x01) == 1 && pinPortCAN[i].getADState() != ADState.ANALOG) {
                        pinPortCAN[i].setADState(ADState.ANALOG);
                    } else if (((prevVal >> i) & 0x01) == 0 && pinPortCAN[i].getADState() != ADState.DIGITAL) {
                        pinPortCAN[i].setADState(ADState.DIGITAL);
                    }
                }                
            }
        }
        
        /**
         * As in the other port observers, a bit must differ between prevVal and the new read, and
         * pinPortCAN must hold a pin, before setADState is called.
         */
        @Override
        public void update (SFR generator, SFREvent event, SFREventSource source) {
            long newVal, prevBit, newBit;
            int i;
            if (!updating && event == SFR.SFRObserver.SFREvent.SFR_CHANGED){
                newVal = sfrANSELC.read();
                for(i = 0; i<MAX_ANSELCX; i++) {
                    if ((hasANSELCX[i]) ){
                        prevBit = ((prevVal >> i) & 0x01);
                        newBit = ((newVal >> i) & 0x01);
                        if ((prevBit != newBit && pinPortCAN[i] != null)){
                            pinPortCAN[i].setADState((newBit == 1) ? ADState.ANALOG : ADState.DIGITAL);
                        }                        
                    }
                }
                prevVal = newVal;
            }
        }
    }    
    
    //ANSELD Observer
    private class ObserverANSELD implements SFR.SFRObserver {
        private long prevVal;
        
        /**
         * Applies the current ANSELD bits to pins mapped from RD names; for example, 0x80 makes a
         * mapped bit 7 pin analog and every other mapped pin digital.
         */
        public ObserverANSELD() {
            prevVal = sfrANSELD.read();

            for (int i = 0; i<MAX_ANSELDX; i++){
                if ((hasANSELDX[i] && (pinPortDAN[i] != null) ) ){
                    if (((prevVal >> i) & 0x01) == 1 && pinPortDAN[i].getADState() != ADState.ANALOG) {
                        pinPortDAN[i].setADState(ADState.ANALOG);
                    } else if (((prevVal >> i) & 0x01) == 0 && pinPortDAN[i].getADState() != ADState.DIGITAL) {
                        pinPortDAN[i].setADState(ADState.DIGITAL);
                    }
                }                
            }
        }
        
        /**
         * A write that leaves every ANSELD bit as it was still updates prevVal but makes no pin
         * call.
         */
        @Override
        public void update (SFR generator, SFREvent event, SFREventSource source) {
            long newVal, prevBit, newBit;
            int i;
            if (!updating && event == SFR.SFRObserver.SFREvent.SFR_CHANGED){
                newVal = sfrANSELD.read();
                for(i = 0; i<MAX_ANSELDX; i++) {
                    if ((hasANSELDX[i]) ){
                        prevBit = ((prevVal >> i) & 0x01);
                        newBit = ((newVal >> i) & 0x01);
                        if ((prevBit != newBit && pinPortDAN[i] != null)){
                            pinPortDAN[i].setADState((newBit == 1) ? ADState.ANALOG : ADState.DIGITAL);
                        }                        
                    }
                }
                prevVal = newVal;
            }
        }
    }    
    
    //ANSELE Observer
    private class ObserverANSELE implements SFR.SFRObserver {
        private long prevVal;
        
        /**
         * Applies the current ANSELE bits to pins mapped from RE names; setADState is skipped
         * where the pin already has the wanted state.
         */
        public ObserverANSELE() {
            prevVal = sfrANSELE.read();

            for (int i = 0; i<MAX_ANSELEX; i++){
                if ((hasANSELEX[i] && (pinPortEAN[i] != null) ) ){
                    if (((prevVal >> i) & 0x01) == 1 && pinPortEAN[i].getADState() != ADState.ANALOG) {
                        pinPortEAN[i].setADState(ADState.ANALOG);
                    } else if (((prevVal >> i) & 0x01) == 0 && pinPortEAN[i].getADState() != ADState.DIGITAL) {
                        pinPortEAN[i].setADState(ADState.DIGITAL);
                    }
                }                
            }
        }
        
        /**
         * Because prevVal follows the register, a pin changed meanwhile by another observer keeps
         * that state until its own ANSELE bit flips.
         */
        @Override
        public void update (SFR generator, SFREvent event, SFREventSource source) {
            long newVal, prevBit, newBit;
            int i;
            if (!updating && event == SFR.SFRObserver.SFREvent.SFR_CHANGED){
                newVal = sfrANSELE.read();
                for(i = 0; i<MAX_ANSELEX; i++) {
                    if ((hasANSELEX[i]) ){
                        prevBit = ((prevVal >> i) & 0x01);
                        newBit = ((newVal >> i) & 0x01);
                        if ((prevBit != newBit && pinPortEAN[i] != null)){
                            pinPortEAN[i].setADState((newBit == 1) ? ADState.ANALOG : ADState.DIGITAL);
                        }                        
                    }
                }
                prevVal = newVal;
            }
        }
    }    
    
    /**
     * Decodes the ADCON0 ANS selection as one number per datasheet, unlike the ANSEL observers,
     * which treat each bit on its own.
     */
    private class ObserverADCON0 implements SFR.SFRObserver {
        /**
         * Last decoded ANS value; pins are touched only when a new read differs from it.
         */
        private long prevVal;

        /**
         * Records the current selection but, unlike ObserverADCON1, applies nothing. Pins change
         * only once ADCON0's ANS value is first written to something different.
         */
        public ObserverADCON0() {
            prevVal = readField(sfrADCON0, fieldANS, fieldANSX);
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            long newVal;

            if(!updating && event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                newVal = readField(sfrADCON0, fieldANS, fieldANSX);

                // Equal values skip all work, so a write to ADCON0 that changes only bits outside
                // the ANS field leaves the pins alone.
                if(newVal != prevVal) {

                    // Only datasheets 41268, 41326 and 41270 have a table here. For any other
                    // number the new value is still recorded, but no pin changes.
                    switch(datasheet) {
                        case 41268:
                        case 41326:
                            // For 41268 and 41326 the value picks which of AN0 to AN2 are analog:
                            // 0 none, 1 only AN2, 2 AN0 and AN2, 3 all three. Values above 3 match
                            // no case. AN0 to AN2 are used here without a null test, so these
                            // datasheets need all three pins present.
                            switch((int) newVal) {
                                case 0:
                                    pinAN[0].setADState(ADState.DIGITAL);
                                    pinAN[1].setADState(ADState.DIGITAL);
                                    pinAN[2].setADState(ADState.DIGITAL);
                                    break;
                                case 1:
                                    pinAN[0].setADState(ADState.DIGITAL);
                                    pinAN[1].setADState(ADState.DIGITAL);
                                    pinAN[2].setADState(ADState.ANALOG);
                                    break;
                                case 2:
                                    pinAN[0].setADState(ADState.ANALOG);
                                    pinAN[1].setADState(ADState.DIGITAL);
                                    pinAN[2].setADState(ADState.ANALOG);                                    
                                    break;
                                case 3:
                                    pinAN[0].setADState(ADState.ANALOG);
                                    pinAN[1].setADState(ADState.ANALOG);
                                    pinAN[2].setADState(ADState.ANALOG);  
                                    break;
                            }
                            break;
                        // For 41270 the value works as a two-bit mask: bit 0 selects AN0 and bit 1
                        // selects AN1, so 1 makes only AN0 analog, 2 only AN1 and 3 both. These
                        // calls also need AN0 and AN1 to exist.
                        case 41270:
                            switch((int) newVal) {
                                case 0:
                                    pinAN[0].setADState(ADState.DIGITAL);
                                    pinAN[1].setADState(ADState.DIGITAL);
                                    break;
                                case 1:
                                    pinAN[0].setADState(ADState.ANALOG);
                                    pinAN[1].setADState(ADState.DIGITAL);
                                    break;
                                case 2:
                                    pinAN[0].setADState(ADState.DIGITAL);
                                    pinAN[1].setADState(ADState.ANALOG);                                    
                                    break;
                                case 3:
                                    pinAN[0].setADState(ADState.ANALOG);
                                    pinAN[1].setADState(ADState.ANALOG);
                                    break;
                            }
                            break;
                        default:
                            break;
                    }

                    // Updated even when the datasheet or value matched no case, so the next write
                    // is compared with this one.
                    prevVal = newVal;
                }
            }
        }
    }   

    /**
     * Feeds the PCFG value from ADCON1 into setPCFGADState, both when the observer is attached and
     * whenever the value changes.
     */
    private class ObserverADCON1 implements SFR.SFRObserver {
        private long prevVal;

        /**
         * Applying the current value here makes the pins match ADCON1 from the start;
         * ObserverADCON0 has no such step.
         */
        public ObserverADCON1() {
            prevVal = readField(sfrADCON1, fieldPCFG, fieldPCFGX);
            setPCFGADState(prevVal);
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {        
            long newVal;        
            
            if(!updating && event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                newVal = readField(sfrADCON1, fieldPCFG, fieldPCFGX);

                // setPCFGADState runs only for a new value; writing the same PCFG value again
                // changes nothing.
                if(newVal != prevVal) {
                    setPCFGADState(newVal);
                    prevVal = newVal;
                }
            }
        }
    }
    
    /**
     * Sets AN pin states from one PCFG value through a table chosen by datasheet. Each row sets
     * every pin its datasheet group covers, so the result does not depend on the previous states,
     * and null tests skip missing pins. A value with no row, or an unknown datasheet, changes
     * nothing.
     */
    private void setPCFGADState(long newVal) {
        switch(datasheet) {
            // For these four datasheets only values 0 to 7 are decoded, in pairs that share a row,
            // and eight pins AN0 to AN7 are set. Values 8 to 15 leave the pins unchanged.
            case 21993:
            case 30225:
            case 30390:
            case 30605:
                // Rows: 0 or 1 make all eight channels analog; 2 or 3 make AN0 to AN4 analog and
                // AN5 to AN7 digital; 4 or 5 keep only AN0, AN1 and AN3 analog; 6 or 7 make
                // everything digital. AN4 is listed before AN3 in each row.
                switch((int)newVal) {
                    case 0:
                    case 1:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); // AN4
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.ANALOG);
                        break;
                    case 2:
                    case 3:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); // AN4
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                        break;
                    case 4:
                    case 5:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); // AN4
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                        break;
                    case 6:
                    case 7:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.DIGITAL);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); // AN4
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                        break;
                }
                break;
            // These three datasheets set only AN0 to AN4 and decode all 16 values: 0 to 3 and 8 to
            // 12 make all five analog, 4 or 5 keep AN0, AN1 and AN3, 6 or 7 none, 13 AN0 to AN3,
            // 14 only AN0, and 15 AN0, AN2 and AN3.
            case 30221:
            case 39544:
            case 39598:
                switch((int)newVal) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        break;
                    case 4:
                    case 5:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        break;
                    case 6:
                    case 7:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.DIGITAL);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        break;
                    // 13 differs from the all-analog rows only in AN4, so switching between 12 and
                    // 13 changes just that pin.
                    case 13:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        break;
                    case 14:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        break;
                    // Here the analog channels are not a single run from AN0: AN1 is digital while
                    // AN0, AN2 and AN3 stay analog.
                    case 15:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        break;
                }
                break;
                // The same kind of table over eight pins AN0 to AN7: 0, 1 and 8 all analog; 2, 3
                // and 12 AN0 to AN4; 4 or 5 AN0, AN1 and AN3; 6 or 7 none; 9 to 11 AN0 to AN5; 13
                // AN0 to AN3; 14 AN0; 15 AN0, AN2 and AN3.
                case 30292:
                case 30569:
                case 39582:
                    switch((int)newVal) {
                        case 0:
                        case 1:
                        case 8:
                            if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                            if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                            if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                            if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                            if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                            if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                            if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                            if (pinAN[7] != null) pinAN[7].setADState(ADState.ANALOG);
                            break;
                        case 2:
                        case 3:
                        case 12:
                            if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                            if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                            if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                            if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                            if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                            if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                            if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                            if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                            break;
                        case 4:
                        case 5:
                            if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                            if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                            if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                            if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                            if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                            if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                            if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                            if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                            break;
                        case 6:
                        case 7:
                            if (pinAN[0] != null) pinAN[0].setADState(ADState.DIGITAL);
                            if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                            if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                            if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                            if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                            if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                            if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                            if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                            break;
                        // 9 to 11 keep AN0 to AN5 analog, one channel more than the 2, 3 and 12
                        // row; only AN6 and AN7 go digital.
                        case 9:
                        case 10:
                        case 11:
                            if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                            if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                            if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                            if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                            if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                            if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);                                            
                            if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                            if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                            break;
                        case 13:
                            if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                            if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                            if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                            if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                            if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                            if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);                                            
                            if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                            if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                            break;
                        case 14:
                            if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                            if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                            if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                            if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                            if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                            if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);                                            
                            if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                            if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                            break;
                        case 15:
                            if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                            if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                            if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                            if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                            if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                            if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);                                            
                            if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                            if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                            break;  
                    }
                    break;  
            // Ten pins, AN0 to AN9. Values 0 to 5 make all ten analog. From 6 upward each step
            // turns one more channel digital from the top, so value v leaves 15 - v channels
            // analog starting at AN0: 6 gives AN0 to AN8, 10 gives AN0 to AN4, 15 gives none.
            case 30275:
                switch((int)newVal) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.ANALOG);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.ANALOG);
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.ANALOG);  
                        break;
                    // The rule in action: 15 - 6 = 9 channels, AN0 to AN8, stay analog, and only
                    // AN9 is digital.
                    case 6:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.ANALOG);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.ANALOG);
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);  
                        break;
                    case 7:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.ANALOG);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL);
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);  
                        break;
                    case 8:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL); 
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);  
                        break;
                    case 9:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);  
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);  
                        break;
                    case 10:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);  
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);  
                        break;
                    case 11:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);  
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);  
                        break;
                    case 12:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);  
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);  
                        break;
                    case 13:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);  
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);  
                        break;
                    case 14:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);  
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);  
                        break;
                    case 15:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.DIGITAL);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);  
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);  
                        break;
                }
                break;
            // Five pins, with only values 0 to 5 decoded: 0 to 3 all analog, 4 AN0, AN1 and AN3, 5
            // all digital. Values 6 and above leave the pins as they are.
            case 35008:
            case 39597:
            case 30444:
                switch((int)newVal) {                    
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        break;
                    case 4:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        break;
                    case 5:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.DIGITAL);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        break;
                }
                break;
            // Fourteen pins, AN0 to AN13. 0 and 1 make all of them analog. From 2 upward, value v
            // leaves 15 - v channels analog from AN0 and the rest digital; for example, 2 gives
            // AN0 to AN12 and 9 gives AN0 to AN5.
            case 30498:
                switch((int)newVal) {                    
                    case 0:
                    case 1:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.ANALOG);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.ANALOG); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.ANALOG);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.ANALOG);
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.ANALOG);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.ANALOG);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.ANALOG);
                        break;
                    // The rule at its start: 15 - 2 = 13 analog channels, AN0 to AN12, with only
                    // AN13 digital.
                    case 2:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.ANALOG);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.ANALOG); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.ANALOG);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.ANALOG);
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.ANALOG);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.ANALOG);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.DIGITAL);
                        break;
                    case 3:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.ANALOG);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.ANALOG); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.ANALOG);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.ANALOG);
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.ANALOG);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.DIGITAL);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.DIGITAL);
                        break;
                    case 4:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.ANALOG);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.ANALOG); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.ANALOG);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.ANALOG);    
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.DIGITAL);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.DIGITAL);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.DIGITAL);
                        break;
                    case 5:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.ANALOG);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.ANALOG); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.ANALOG);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.DIGITAL);    
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.DIGITAL);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.DIGITAL);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.DIGITAL);
                        break;
                    case 6:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.ANALOG);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.ANALOG); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.DIGITAL);    
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.DIGITAL);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.DIGITAL);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.DIGITAL);
                        break;
                    case 7:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.ANALOG);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL); 
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.DIGITAL);    
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.DIGITAL);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.DIGITAL);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.DIGITAL);
                        break;
                    case 8:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL); 
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL);
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.DIGITAL);    
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.DIGITAL);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.DIGITAL);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.DIGITAL);
                        break;
                    case 9:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL); 
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL);
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.DIGITAL);    
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.DIGITAL);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.DIGITAL);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.DIGITAL);
                        break;
                    case 10:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL); 
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL);
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.DIGITAL);    
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.DIGITAL);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.DIGITAL);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.DIGITAL);
                        break;
                    case 11:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL); 
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL);
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.DIGITAL);    
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.DIGITAL);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.DIGITAL);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.DIGITAL);
                        break;
                    case 12:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL); 
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL);
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.DIGITAL);    
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.DIGITAL);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.DIGITAL);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.DIGITAL);
                        break;
                    case 13:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL); 
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL);
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.DIGITAL);    
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.DIGITAL);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.DIGITAL);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.DIGITAL);
                        break;
                    case 14:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL); 
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL);
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.DIGITAL);    
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.DIGITAL);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.DIGITAL);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.DIGITAL);
                        break;
                    // The rule at its end: 15 - 15 = 0, so every channel is digital.
                    case 15:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.DIGITAL);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL); 
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL); 
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);
                        if (pinAN[8] != null) pinAN[8].setADState(ADState.DIGITAL);
                        if (pinAN[9] != null) pinAN[9].setADState(ADState.DIGITAL);
                        if (pinAN[10] != null) pinAN[10].setADState(ADState.DIGITAL);    
                        if (pinAN[11] != null) pinAN[11].setADState(ADState.DIGITAL);
                        if (pinAN[12] != null) pinAN[12].setADState(ADState.DIGITAL);
                        if (pinAN[13] != null) pinAN[13].setADState(ADState.DIGITAL);
                        break;
                }
                break;
            // Four pins, and up to 7 the analog channels shrink from the top: 0 or 1 all four, 2
            // or 3 AN0 to AN2, 4 or 5 AN0 and AN1, 6 only AN0, 7 none. Values 8 and above leave
            // the pins unchanged.
            case 30561:
            case 41139:
                switch((int)newVal) {
                    case 0:
                    case 1:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        break;
                    case 2:
                    case 3:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        break;
                    case 4:
                    case 5:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        break;
                    case 6:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        break;
                    case 7:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.DIGITAL);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);                      
                        break; 
                }
                break;
            // Four pins: 0 to 3 all analog; 4 or 5 keep AN0, AN1 and AN3 with AN2 digital; 6 or 7
            // all digital. Larger values have no row.
            case 41206:
            case 41106:
                switch((int)newVal) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        break;
                    case 4:
                    case 5:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        break;
                    case 6:
                    case 7:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.DIGITAL);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);                      
                        break; 
                }
                break;
            // Eight pins, with values 0 to 7 only: 0, 1 and 5 all analog; 2 or 3 AN0 to AN4; 4
            // AN0, AN1, AN3 and AN4; 6 or 7 none.
            case 41124:
                switch((int)newVal) {
                    case 0:
                    case 1:
                    // 5 shares the all-analog row with 0 and 1, so switching from 4 to 5 turns AN2
                    // and AN5 to AN7 analog while the other pins keep their state.
                    case 5:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG);
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.ANALOG);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.ANALOG);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.ANALOG);      
                        break;
                    case 2:
                    case 3:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.ANALOG);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG);
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);       
                        break;
                    case 4:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.ANALOG);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.ANALOG);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.ANALOG);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.ANALOG);
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);       
                        break;
                    case 6:
                    case 7:
                        if (pinAN[0] != null) pinAN[0].setADState(ADState.DIGITAL);
                        if (pinAN[1] != null) pinAN[1].setADState(ADState.DIGITAL);
                        if (pinAN[2] != null) pinAN[2].setADState(ADState.DIGITAL);
                        if (pinAN[3] != null) pinAN[3].setADState(ADState.DIGITAL);
                        if (pinAN[4] != null) pinAN[4].setADState(ADState.DIGITAL);
                        if (pinAN[5] != null) pinAN[5].setADState(ADState.DIGITAL);
                        if (pinAN[6] != null) pinAN[6].setADState(ADState.DIGITAL);
                        if (pinAN[7] != null) pinAN[7].setADState(ADState.DIGITAL);       
                        break;
                }
                break;
            // Unknown datasheet numbers end here, so ADCON1 writes change no pin even though
            // ObserverADCON1 is attached whenever hasPCFG is true.
            default: break;
        }
    }
}
