/*
 * Sets up the shared simulation state for one comparator instance. On init it reads the instance
 * index, finds the VREF peripheral, resolves the comparator's SFRs, their field names and its pins
 * from the data store, then builds and attaches observers. Each SFR observer copies its register's
 * field values into the outer comp fields and keeps the values from before the latest update in
 * its own prev fields; each pin observer does the same for pin levels in the pinval fields. The
 * order inside init matters, because field names are looked up only for SFRs that were found, and
 * observer constructors read those names, SFRs and pins to seed their values.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.VREF.VREF;

/**
 * Base comparator model whose state lives in protected fields, so subclasses and the non-static
 * inner observer classes all read and write the same copy for each instance.
 */
public class CompCommon extends PeripheralDefault {

    /**
     * Keys handed to getPin and getRealPinNameFromKeyValue in retrievePins; a null pin is treated
     * everywhere below as absent, and no observer is made for it.
     */
    protected static final String KEY_PIN_C4INN = "C4INN";
    protected static final String KEY_PIN_CINA = "CINA";
    protected static final String KEY_PIN_CINB = "CINB";
    protected static final String KEY_PIN_CINC = "CINC";
    protected static final String KEY_PIN_CIND = "CIND";
    protected static final String KEY_PIN_COUT = "COUT";
    protected static final String KEY_PIN_PWM1L1 = "PWM1L1";
    protected static final String KEY_PIN_PWM1H1 = "PWM1H1";
    protected static final String KEY_PIN_PWM1L2 = "PWM1L2";
    protected static final String KEY_PIN_PWM1H2 = "PWM1H2";
    protected static final String KEY_PIN_PWM1L3 = "PWM1L3";
    protected static final String KEY_PIN_PWM1H3 = "PWM1H3";

    /**
     * Keys handed to getSFR in retrieveSFRs; a null register skips its field lookups, its observer
     * creation, attachment and removal.
     */
    protected static final String KEY_SFR_CMCON = "CMCON";
    protected static final String KEY_SFR_CMMSKCON = "CMMSKCON";
    protected static final String KEY_SFR_CMMSKSRC = "CMMSKSRC";
    protected static final String KEY_SFR_CMSTAT = "CMSTAT";
    protected static final String KEY_SFR_CMFLTR = "CMFLTR";
    protected static final String KEY_SFR_CVRCON = "CVRCON";
    
    /**
     * Keys turned into real field names by getFieldString or getSFRFieldDesc in retrieveFields;
     * the resulting names are what getFieldValue is called with.
     */
    protected static final String KEY_FIELD_AAEN = "AAEN";
    protected static final String KEY_FIELD_AANEN = "AANEN";
    protected static final String KEY_FIELD_ABEN = "ABEN";
    protected static final String KEY_FIELD_ABNEN = "ABNEN";
    protected static final String KEY_FIELD_ACEN = "ACEN";
    protected static final String KEY_FIELD_ACNEN = "ACNEN";
    protected static final String KEY_FIELD_BGSEL = "BGSEL";
    protected static final String KEY_FIELD_CCH = "CCH";
    protected static final String KEY_FIELD_CEVT = "CEVT";
    protected static final String KEY_FIELD_CFDIV = "CFDIV";
    protected static final String KEY_FIELD_CFLTREN = "CFLTREN";
    protected static final String KEY_FIELD_CFSEL = "CFSEL";
    protected static final String KEY_FIELD_CLPWR = "CLPWR";
    protected static final String KEY_FIELD_CMIDL = "CMIDL";
    protected static final String KEY_FIELD_COE = "COE";
    protected static final String KEY_FIELD_CON = "CON";
    protected static final String KEY_FIELD_COUT = "COUT";
    protected static final String KEY_FIELD_CPOL = "CPOL";
    protected static final String KEY_FIELD_CREF = "CREF";
    protected static final String KEY_FIELD_CVREFM = "CVREFM";
    protected static final String KEY_FIELD_CXEVT = "CXEVT";
    protected static final String KEY_FIELD_CXOUT = "CXOUT";
    protected static final String KEY_FIELD_EVPOL = "EVPOL";
    protected static final String KEY_FIELD_HLMS = "HLMS";
    protected static final String KEY_FIELD_IFS = "IFS";
    protected static final String KEY_FIELD_NAGS = "NAGS";
    protected static final String KEY_FIELD_OAEN = "OAEN";
    protected static final String KEY_FIELD_OANEN = "OANEN";
    protected static final String KEY_FIELD_OBEN = "OBEN";
    protected static final String KEY_FIELD_OBNEN = "OBNEN";
    protected static final String KEY_FIELD_OCEN = "OCEN";
    protected static final String KEY_FIELD_OCNEN = "OCNEN";
    protected static final String KEY_FIELD_OPMODE = "OPMODE";
    protected static final String KEY_FIELD_PAGS = "PAGS";
    protected static final String KEY_FIELD_SELSRCA = "SELSRCA";
    protected static final String KEY_FIELD_SELSRCB = "SELSRCB";
    protected static final String KEY_FIELD_SELSRCC = "SELSRCC";

    // Peripheral-specific attributes used
    protected PeripheralSet periphSet;
    /**
     * Set in init from the data store; periphVREF stays null when the peripheral set has no entry
     * named "VREF", so code that uses it must check for null.
     */
    protected Processor processor;
    protected VREF periphVREF;
    
    // Peripheral-specific attributes modified
    protected boolean updating;
    
    // Peripheral-specific attributes: SFRs
    protected SFR sfrCMCON;
    protected SFR sfrCMSTAT;
    protected SFR sfrCMMSKSRC;
    protected SFR sfrCMMSKCON;
    protected SFR sfrCMFLTR;
    /**
     * Looked up with the "IFS" key; its field name fieldIFS is fetched only when this lookup
     * returns a register.
     */
    protected SFR sfrIFS;
    
    /**
     * Each SFR observer is created only when its register was found, and removeObservers sets it
     * back to null after detaching it.
     */
    protected ObserverCMCONCommon observerCMCON;
    protected ObserverCMSTATCommon observerCMSTAT;
    protected ObserverCMMSKSRCCommon observerCMMSKSRC;
    protected ObserverCMMSKCONCommon observerCMMSKCON;
    protected ObserverCMFLTRCommon observerCMFLTR;
    
    // Peripheral-specific attributes: pins
    protected Pin pinC4INN;
    protected Pin pinCINA;
    protected Pin pinCINB;
    protected Pin pinCINC;
    protected Pin pinCIND;
    protected Pin pinCOUT;
    protected Pin pinPWM1L1;
    protected Pin pinPWM1H1;
    protected Pin pinPWM1L2;
    protected Pin pinPWM1H2;
    protected Pin pinPWM1L3;
    protected Pin pinPWM1H3;
    
    /**
     * One observer per input pin and per PWM pin; pinCOUT gets no observer here, so nothing in
     * this class tracks its level.
     */
    protected ObserverPinC4INNCommon observerPinC4INN;
    protected ObserverPinCINACommon observerPinCINA;
    protected ObserverPinCINBCommon observerPinCINB;
    protected ObserverPinCINCCommon observerPinCINC;
    protected ObserverPinCINDCommon observerPinCIND;
    protected ObserverPinPWM1L1Common observerPinPWM1L1;
    protected ObserverPinPWM1H1Common observerPinPWM1H1;
    protected ObserverPinPWM1L2Common observerPinPWM1L2;
    protected ObserverPinPWM1H2Common observerPinPWM1H2;
    protected ObserverPinPWM1L3Common observerPinPWM1L3;
    protected ObserverPinPWM1H3Common observerPinPWM1H3;
    
    /**
     * Device pin names for the comparator input pins and COUT, resolved from the same keys as the
     * Pin objects; the PWM pins get no stored name.
     */
    protected String pinNameC4INN;
    protected String pinNameCINA;
    protected String pinNameCINB;
    protected String pinNameCINC;
    protected String pinNameCIND;
    protected String pinNameCOUT;
    protected String pinNamePWM1L1;
    protected String pinNamePWM1H1;
    protected String pinNamePWM1L2;
    protected String pinNamePWM1H2;
    protected String pinNamePWM1L3;
    protected String pinNamePWM1H3;
    
    // Peripheral-specific attributes: SFR fields
    protected String fieldAAEN;
    protected String fieldAANEN;
    protected String fieldABEN;
    protected String fieldABNEN;
    protected String fieldACEN;
    protected String fieldACNEN;
    protected String fieldCCH;
    /**
     * Name of the second bit of CCH, made by swapping '0' for '1' in fieldCCH; it stays null when
     * fieldCCH has no '0', and compCCH is then read from one field only.
     */
    protected String fieldCCH1;
    protected String fieldCEVT;
    protected String fieldCFDIV;
    protected String fieldCFLTREN;
    protected String fieldCFSEL;
    protected String fieldCLPWR;
    protected String fieldCMIDL;
    protected String fieldCOE;
    protected String fieldCON;
    protected String fieldCOUT;
    protected String fieldCPOL;
    protected String fieldCREF;
    protected String fieldCXEVT;
    protected String fieldCXOUT;
    protected String fieldEVPOL;
    /**
     * Second-bit name for EVPOL, built the same way as fieldCCH1 and null under the same
     * condition.
     */
    protected String fieldEVPOL1;
    protected String fieldHLMS;
    protected String fieldIFS;
    protected String fieldNAGS;
    protected String fieldOAEN;
    protected String fieldOANEN;
    protected String fieldOBEN;
    protected String fieldOBNEN;
    protected String fieldOCEN;
    protected String fieldOCNEN;
    protected String fieldOPMODE;
    protected String fieldPAGS;
    protected String fieldSELSRCA;
    protected String fieldSELSRCB;
    protected String fieldSELSRCC;
    
    // Peripheral-specific attributes: component control variables
    protected int compNum;
    
    /**
     * Current decoded field values, written only by the SFR observers; a field whose name is null
     * is never read, so its value stays 0 or whatever was last stored.
     */
    protected int compAAEN;
    protected int compAANEN;
    protected int compABEN;
    protected int compABNEN;
    protected int compACEN;
    protected int compACNEN;
    /**
     * compCCH and compEVPOL can hold a combined two-field value: the base field in bit 0 and the
     * derived field shifted into bit 1.
     */
    protected int compCCH;
    protected int compCEVT;
    protected int compCFDIV;
    protected int compCFLTREN;
    protected int compCFSEL;
    protected int compCLPWR;
    protected int compCMIDL;
    protected int compCOE;
    protected int compCON;
    protected int compCOUT;
    protected int compCPOL;
    protected int compCREF;
    protected int compCXEVT;
    protected int compCXOUT;
    protected int compEVPOL;
    protected int compHLMS;
    protected int compNAGS;
    protected int compOAEN;
    protected int compOANEN;
    protected int compOBEN;
    protected int compOBNEN;
    protected int compOCEN;
    protected int compOCNEN;
    protected int compOPMODE;
    protected int compPAGS;
    protected int compSELSRCA;
    protected int compSELSRCB;
    protected int compSELSRCC;
    
    /**
     * Latest pin readings written by the pin observers: analog inputs as doubles from
     * getAnalogValue, PWM pins as Pin.PinState from get().
     */
    protected double pinvalC4INN;
    protected double pinvalCINA;
    protected double pinvalCINB;
    protected double pinvalCINC;
    protected double pinvalCIND;
    protected double pinvalCVREFN;
    protected double pinvalCVREFP;
    protected Pin.PinState pinvalPWM1L1;
    protected Pin.PinState pinvalPWM1H1;
    protected Pin.PinState pinvalPWM1L2;
    protected Pin.PinState pinvalPWM1H2;
    protected Pin.PinState pinvalPWM1L3;
    protected Pin.PinState pinvalPWM1H3;

    /**
     * Only passes the guid to PeripheralDefault; every lookup and every observer is set up later
     * in init.
     */
    public CompCommon(String guid) {
        super(guid);
    }

    @Override // PeripheralDefault
    public void init(SimulatorDataStore d, SimulatorDataStore.PeriphDesc dsPDesc) {
        super.init(d, dsPDesc); // initialize internal variables used by peripheral values
        
        // Integer.decode accepts decimal, "0x" or "#" hex and leading-zero octal, so "0x3" gives 3
        // and "010" gives 8; a non-numeric pattern throws NumberFormatException and stops init
        // before any observer is attached.
        compNum = Integer.decode(dsPDesc.getParam(0).getPattern()); // get the index
        
        // Reads the inherited dataStore after super.init has run, not the d parameter directly.
        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        Peripheral periph = periphSet.getPeripheral("VREF");  // get peripheral for VREF
        // The cast throws ClassCastException if a peripheral registered as "VREF" is of another
        // type; with no such peripheral periphVREF keeps its previous value, null on a fresh
        // instance.
        if (periph != null) {
            periphVREF = (VREF) periph;
        }
        
        // SFRs must be fetched before fields, since retrieveFields looks up names only for
        // registers that are non-null.
        retrieveSFRs();
        retrieveFields();
        
        // Pins must be fetched before createObservers, which decides per pin whether to build an
        // observer.
        retrievePins();
        
        // Runs after every lookup but before any observer exists, so an override can inspect the
        // resolved SFRs, fields and pins and no notification can arrive yet.
        sanityCheck();  // verify that the setup is valid
        
        // Creation must come before attachment: the constructors seed the comp, pinval and prev
        // values from the current register and pin state, and attachObservers skips any observer
        // that is still null.
        createObservers();     // create observer objects
        attachObservers();   // attach observer objects
    }

    @Override // PeripheralDefault
    public void deInit() {
        // Observers are detached first so no SFR write or pin change reaches this instance while
        // or after the parent tears down.
        removeObservers();  // remove SFR and pin observers

        super.deInit();
    }

    // hook for peripheral-specific sanity checks
    protected void sanityCheck() {
    }
    // retrieve the SFR information
    protected void retrieveSFRs() {
        // Each getSFR result may be null when the device has no such register; all later steps
        // test for that.
        sfrCMCON = getSFR(KEY_SFR_CMCON);
        sfrCMSTAT = getSFR(KEY_SFR_CMSTAT);
        sfrCMMSKSRC = getSFR(KEY_SFR_CMMSKSRC);
        sfrCMMSKCON = getSFR(KEY_SFR_CMMSKCON);
        sfrCMFLTR = getSFR(KEY_SFR_CMFLTR);
        sfrIFS = getSFR(KEY_FIELD_IFS);
    }

    protected void retrieveFields() {
        // Get field name strings (or null)
        if (sfrCMCON != null) {
            // Names are fetched only when CMCON exists, and each may still be null on its own; the
            // CMCON observer checks every name before reading it.
            fieldCEVT = getFieldString(KEY_FIELD_CEVT);
            fieldCLPWR = getFieldString(KEY_FIELD_CLPWR);
            fieldCOE = getFieldString(KEY_FIELD_COE);
            fieldCON = getFieldString(KEY_FIELD_CON);
            fieldCOUT = getFieldString(KEY_FIELD_COUT);
            fieldCPOL = getFieldString(KEY_FIELD_CPOL);
            fieldCREF = getFieldString(KEY_FIELD_CREF);
            fieldOPMODE = getFieldString(KEY_FIELD_OPMODE);
            
            // CCH is fetched through its descriptor so the stored name is the register's real
            // field name, which is then used to derive a second-bit name.
            SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc(KEY_FIELD_CCH);
            if (fieldDesc != null) {
                fieldCCH = fieldDesc.getName();
                // String.replace changes every '0', not just the last; a name such as "CCH0" would
                // give "CCH1", and a name with no '0' leaves fieldCCH1 null.
                if (fieldCCH.contains("0")) {
                    fieldCCH1 = fieldCCH.replace("0", "1");
                }
            }

            // EVPOL follows the same rule as CCH: a real name from the descriptor and, when it
            // contains '0', a derived second-bit name.
            fieldDesc = getSFRFieldDesc(KEY_FIELD_EVPOL);
            if (fieldDesc != null) {
                fieldEVPOL = fieldDesc.getName();
                if (fieldEVPOL.contains("0")) {
                    fieldEVPOL1 = fieldEVPOL.replace("0", "1");
                }
            }
        }
        
        // Status fields are fetched only when CMSTAT exists; absent ones stay null and are skipped
        // by its observer.
        if (sfrCMSTAT != null) {
            fieldCXEVT = getFieldString(KEY_FIELD_CXEVT);
            fieldCXOUT = getFieldString(KEY_FIELD_CXOUT);
            fieldCMIDL = getFieldString(KEY_FIELD_CMIDL);
        }
        
        // The three source-select field names, read by the CMMSKSRC observer.
        if (sfrCMMSKSRC != null) {
            fieldSELSRCA = getFieldString(KEY_FIELD_SELSRCA);
            fieldSELSRCB = getFieldString(KEY_FIELD_SELSRCB);
            fieldSELSRCC = getFieldString(KEY_FIELD_SELSRCC);
        }
        
        // Mask control field names, all gated on CMMSKCON existing; each one missing on a device
        // simply stays null.
        if (sfrCMMSKCON != null) {
            fieldAAEN = getFieldString(KEY_FIELD_AAEN);
            fieldAANEN = getFieldString(KEY_FIELD_AANEN);
            fieldABEN = getFieldString(KEY_FIELD_ABEN);
            fieldABNEN = getFieldString(KEY_FIELD_ABNEN);
            fieldACEN = getFieldString(KEY_FIELD_ACEN);
            fieldACNEN = getFieldString(KEY_FIELD_ACNEN);
            fieldHLMS = getFieldString(KEY_FIELD_HLMS);
            fieldNAGS = getFieldString(KEY_FIELD_NAGS);
            fieldOAEN = getFieldString(KEY_FIELD_OAEN);
            fieldOANEN = getFieldString(KEY_FIELD_OANEN);
            fieldOBEN = getFieldString(KEY_FIELD_OBEN);
            fieldOBNEN = getFieldString(KEY_FIELD_OBNEN);
            fieldOCEN = getFieldString(KEY_FIELD_OCEN);
            fieldOCNEN = getFieldString(KEY_FIELD_OCNEN);
            fieldPAGS = getFieldString(KEY_FIELD_PAGS);
        }
        
        // Filter field names, gated on CMFLTR existing.
        if (sfrCMFLTR != null) {
            fieldCFDIV = getFieldString(KEY_FIELD_CFDIV);
            fieldCFLTREN = getFieldString(KEY_FIELD_CFLTREN);
            fieldCFSEL = getFieldString(KEY_FIELD_CFSEL);
        }
        
        // Only the field name is stored here; no observer is created for this register in
        // createObservers.
        if (sfrIFS != null) {
            fieldIFS = getFieldString(KEY_FIELD_IFS);
        }
    }
     
    // retrieve the Pin information
    protected void retrievePins() {
        // Each Pin and its device name come from the same key, so pinC4INN and pinNameC4INN always
        // describe the same mapping, and either may be null.
        pinC4INN = getPin(KEY_PIN_C4INN);
        pinNameC4INN = getRealPinNameFromKeyValue(KEY_PIN_C4INN);
        pinCINA = getPin(KEY_PIN_CINA);
        pinNameCINA = getRealPinNameFromKeyValue(KEY_PIN_CINA);
        pinCINB = getPin(KEY_PIN_CINB);
        pinNameCINB = getRealPinNameFromKeyValue(KEY_PIN_CINB);
        pinCINC = getPin(KEY_PIN_CINC);
        pinNameCINC = getRealPinNameFromKeyValue(KEY_PIN_CINC);
        pinCIND = getPin(KEY_PIN_CIND);
        pinNameCIND = getRealPinNameFromKeyValue(KEY_PIN_CIND);
        pinCOUT = getPin(KEY_PIN_COUT);
        pinNameCOUT = getRealPinNameFromKeyValue(KEY_PIN_COUT);
        // PWM pins are fetched without names; their observers read them as digital states rather
        // than analog values.
        pinPWM1L1 = getPin(KEY_PIN_PWM1L1);
        pinPWM1H1 = getPin(KEY_PIN_PWM1H1);
        pinPWM1L2 = getPin(KEY_PIN_PWM1L2);
        pinPWM1H2 = getPin(KEY_PIN_PWM1H2);
        pinPWM1L3 = getPin(KEY_PIN_PWM1L3);
        pinPWM1H3 = getPin(KEY_PIN_PWM1H3);
    }
    
    // create observer objects for observing the SFRs and pins
    protected void createObservers() {
        // SFR observers
        if(sfrCMCON != null) {
            // The SFR observer constructors read their register straight away, so each is built
            // only when that register was found.
            observerCMCON = new ObserverCMCONCommon();
        }
        if(sfrCMMSKCON != null) {
            observerCMMSKCON = new ObserverCMMSKCONCommon();
        }
        if(sfrCMMSKSRC != null) {
            observerCMMSKSRC = new ObserverCMMSKSRCCommon();
        }
        if(sfrCMSTAT != null) {
            observerCMSTAT = new ObserverCMSTATCommon();
        }
        if(sfrCMFLTR != null) {
            observerCMFLTR = new ObserverCMFLTRCommon();
        }
        
        // Pin observers
        if(pinC4INN != null) {
            // Pin observer constructors read the pin straight away through the outer field, so
            // each is built only when its pin was found.
            observerPinC4INN = new ObserverPinC4INNCommon();
        }
        if(pinCINA != null) {
            observerPinCINA = new ObserverPinCINACommon();
        }
        if(pinCINB != null) {
            observerPinCINB = new ObserverPinCINBCommon();
        }
        if(pinCINC != null) {
            observerPinCINC = new ObserverPinCINCCommon();
        }
        if(pinCIND != null) {
            observerPinCIND = new ObserverPinCINDCommon();
        }
        if(pinPWM1L1 != null) {
            observerPinPWM1L1 = new ObserverPinPWM1L1Common();
        }
        if(pinPWM1H1 != null) {
            observerPinPWM1H1 = new ObserverPinPWM1H1Common();
        }
        if(pinPWM1L2 != null) {
            observerPinPWM1L2 = new ObserverPinPWM1L2Common();
        }
        if(pinPWM1H2 != null) {
            observerPinPWM1H2 = new ObserverPinPWM1H2Common();
        }
        if(pinPWM1L3 != null) {
            observerPinPWM1L3 = new ObserverPinPWM1L3Common();
        }
        if(pinPWM1H3 != null) {
            observerPinPWM1H3 = new ObserverPinPWM1H3Common();
        }
    }

    /**
     * Both the target and its observer are checked, so this stays correct if a subclass overrides
     * createObservers and leaves some observers unbuilt.
     */
    protected void attachObservers() {
        // SFR observers
        if (sfrCMCON != null && observerCMCON != null) {
            sfrCMCON.addObserver(observerCMCON);
        }
        if (sfrCMMSKCON != null && observerCMMSKCON != null) {
            sfrCMMSKCON.addObserver(observerCMMSKCON);
        }
        if (sfrCMMSKSRC != null && observerCMMSKSRC != null) {
            sfrCMMSKSRC.addObserver(observerCMMSKSRC);
        }
        if (sfrCMSTAT != null && observerCMSTAT != null) {
            sfrCMSTAT.addObserver(observerCMSTAT);
        }
        if (sfrCMFLTR != null && observerCMFLTR != null) {
            sfrCMFLTR.addObserver(observerCMFLTR);
        }
        
        // Pin observers
        if(pinC4INN != null && observerPinC4INN != null) {
            pinC4INN.addObserver(observerPinC4INN);
        }
        if(pinCINA != null && observerPinCINA != null) {
            pinCINA.addObserver(observerPinCINA);
        }
        if(pinCINB != null && observerPinCINB != null) {
            pinCINB.addObserver(observerPinCINB);
        }
        if(pinCINC != null && observerPinCINC != null) {
            pinCINC.addObserver(observerPinCINC);
        }
        if(pinCIND != null && observerPinCIND != null) {
            pinCIND.addObserver(observerPinCIND);
        }
        if(pinPWM1L1 != null && observerPinPWM1L1 != null) {
            pinPWM1L1.addObserver(observerPinPWM1L1);
        }
        if(pinPWM1H1 != null && observerPinPWM1H1 != null) {
            pinPWM1H1.addObserver(observerPinPWM1H1);
        }
        if(pinPWM1L2 != null && observerPinPWM1L2 != null) {
            pinPWM1L2.addObserver(observerPinPWM1L2);
        }
        if(pinPWM1H2 != null && observerPinPWM1H2 != null) {
            pinPWM1H2.addObserver(observerPinPWM1H2);
        }
        if(pinPWM1L3 != null && observerPinPWM1L3 != null) {
            pinPWM1L3.addObserver(observerPinPWM1L3);
        }
        if(pinPWM1H3 != null && observerPinPWM1H3 != null) {
            pinPWM1H3.addObserver(observerPinPWM1H3);
        }
    }

    /**
     * Nulls each observer after removing it, so a second call does nothing; the SFR and pin
     * references themselves are kept.
     */
    protected void removeObservers() {
        if (sfrCMCON != null && observerCMCON != null) {
            sfrCMCON.removeObserver(observerCMCON);
            observerCMCON = null;
        }
        
        if (sfrCMMSKSRC != null && observerCMMSKSRC != null) {
            sfrCMMSKSRC.removeObserver(observerCMMSKSRC);
            observerCMMSKSRC = null;
        }
        
        if (sfrCMMSKCON != null && observerCMMSKCON != null) {
            sfrCMMSKCON.removeObserver(observerCMMSKCON);
            observerCMMSKCON = null;
        }
        
        if (sfrCMSTAT != null && observerCMSTAT != null) {
            sfrCMSTAT.removeObserver(observerCMSTAT);
            observerCMSTAT = null;
        }
        
        if (sfrCMFLTR != null && observerCMFLTR != null) {
            sfrCMFLTR.removeObserver(observerCMFLTR);
            observerCMFLTR = null;
        }
        
        // remove Pin observers
        if(pinC4INN != null && observerPinC4INN != null) {
            pinC4INN.removeObserver(observerPinC4INN);
            observerPinC4INN = null;
        }
        if(pinCINA != null && observerPinCINA != null) {
            pinCINA.removeObserver(observerPinCINA);
            observerPinCINA = null;
        }
        if(pinCINB != null && observerPinCINB != null) {
            pinCINB.removeObserver(observerPinCINB);
            observerPinCINB = null;
        }
        if(pinCINC != null && observerPinCINC != null) {
            pinCINC.removeObserver(observerPinCINC);
            observerPinCINC = null;
        }
        if(pinCIND != null && observerPinCIND != null) {
            pinCIND.removeObserver(observerPinCIND);
            observerPinCIND = null;
        }
        if(pinPWM1L1 != null && observerPinPWM1L1 != null) {
            pinPWM1L1.removeObserver(observerPinPWM1L1);
            observerPinPWM1L1 = null;
        }
        if(pinPWM1H1 != null && observerPinPWM1H1 != null) {
            pinPWM1H1.removeObserver(observerPinPWM1H1);
            observerPinPWM1H1 = null;
        }
        if(pinPWM1L2 != null && observerPinPWM1L2 != null) {
            pinPWM1L2.removeObserver(observerPinPWM1L2);
            observerPinPWM1L2 = null;
        }
        if(pinPWM1H2 != null && observerPinPWM1H2 != null) {
            pinPWM1H2.removeObserver(observerPinPWM1H2);
            observerPinPWM1H2 = null;
        }
        if(pinPWM1L3 != null && observerPinPWM1L3 != null) {
            pinPWM1L3.removeObserver(observerPinPWM1L3);
            observerPinPWM1L3 = null;
        }
        if(pinPWM1H3 != null && observerPinPWM1H3 != null) {
            pinPWM1H3.removeObserver(observerPinPWM1H3);
            observerPinPWM1H3 = null;
        }
    }
    
    
    
    /********** Internal classes for observers **********/
    
    protected class ObserverCMCONCommon implements SFR.SFRObserver {
        /**
         * Values from before the latest update, so a subclass can compare them with the comp
         * fields to find which fields changed and in which direction.
         */
        protected int prevCCH;
        protected int prevCEVT;
        protected int prevCLPWR;
        protected int prevCOE;
        protected int prevCON;
        protected int prevCOUT;
        protected int prevCPOL;
        protected int prevCREF;
        protected int prevEVPOL;
        protected int prevOPMODE;
        
        /**
         * Seeds comp and prev with the same register values, so a later compare sees no change
         * until the register is actually written.
         */
        public ObserverCMCONCommon() {
            if (fieldCCH != null) {
                // Example: base field 1 and second-bit field 1 give 1 | (1 << 1) = 3; base 0 and
                // second-bit 1 give 2.
                compCCH = (int) sfrCMCON.getFieldValue(fieldCCH);
                if (fieldCCH1 != null) {
                    compCCH |= (int) (sfrCMCON.getFieldValue(fieldCCH1) << 1);
                }
                prevCCH = compCCH;
            }
            if (fieldEVPOL != null) {
                compEVPOL = (int) sfrCMCON.getFieldValue(fieldEVPOL);
                if (fieldEVPOL1 != null) {
                    compEVPOL |= (int) (sfrCMCON.getFieldValue(fieldEVPOL1) << 1);
                }
                prevEVPOL = compEVPOL;
            }
            if (fieldCEVT != null) {
                prevCEVT = compCEVT = (int) sfrCMCON.getFieldValue(fieldCEVT);
            }
            if (fieldCLPWR != null) {
                prevCLPWR = compCLPWR = (int) sfrCMCON.getFieldValue(fieldCLPWR);
            }
            if (fieldCOE != null) {
                prevCOE = compCOE = (int) sfrCMCON.getFieldValue(fieldCOE);
            }
            if (fieldCON != null) {
                prevCON = compCON = (int) sfrCMCON.getFieldValue(fieldCON);
            }
            if (fieldCOUT != null) {
                prevCOUT = compCOUT = (int) sfrCMCON.getFieldValue(fieldCOUT);
            }
            if (fieldCPOL != null) {
                prevCPOL = compCPOL = (int) sfrCMCON.getFieldValue(fieldCPOL);
            }
            if (fieldCREF != null) {
                prevCREF = compCREF = (int) sfrCMCON.getFieldValue(fieldCREF);
            }
            if (fieldOPMODE != null) {
                prevOPMODE = compOPMODE = (int) sfrCMCON.getFieldValue(fieldOPMODE);
            }
        }
        
        /**
         * The event type and source are ignored: every notification re-reads all known CMCON
         * fields.
         */
        @Override  // SFRObserver
        public void update(SFR generator, SFREvent event,
                SFREventSource eventSource) {
            // All prev values are copied before any read, so fields whose names are null end with
            // prev equal to comp and show no change.
            prevCCH = compCCH;
            prevCEVT = compCEVT;
            prevCLPWR = compCLPWR;
            prevCOE = compCOE;
            prevCON = compCON;
            prevCOUT = compCOUT;
            prevCPOL = compCPOL;
            prevCREF = compCREF;
            prevEVPOL = compEVPOL;
            prevOPMODE = compOPMODE;
            if (fieldCCH != null) {
                // Reads through generator, the register this observer was attached to, which is
                // sfrCMCON.
                compCCH = (int) generator.getFieldValue(fieldCCH);
                if (fieldCCH1 != null) {
                    // Rebuilt from both fields on every update, so clearing one bit in the
                    // register is seen as a change in compCCH.
                    compCCH |= (int) (generator.getFieldValue(fieldCCH1) << 1);
                }
            }
            if (fieldEVPOL != null) {
                compEVPOL = (int) generator.getFieldValue(fieldEVPOL);
                if (fieldEVPOL1 != null) {
                    compEVPOL |= (int) (generator.getFieldValue(fieldEVPOL1) << 1);
                }
            }
            if (fieldCEVT != null) {
                compCEVT = (int) generator.getFieldValue(fieldCEVT);
            }
            if (fieldCLPWR != null) {
                compCLPWR = (int) generator.getFieldValue(fieldCLPWR);
            }
            if (fieldCOE != null) {
                compCOE = (int) generator.getFieldValue(fieldCOE);
            }
            if (fieldCON != null) {
                compCON = (int) generator.getFieldValue(fieldCON);
            }
            if (fieldCOUT != null) {
                compCOUT = (int) generator.getFieldValue(fieldCOUT);
            }
            if (fieldCPOL != null) {
                compCPOL = (int) generator.getFieldValue(fieldCPOL);
            }
            if (fieldCREF != null) {
                compCREF = (int) generator.getFieldValue(fieldCREF);
            }
            if (fieldOPMODE != null) {
                compOPMODE = (int) generator.getFieldValue(fieldOPMODE);
            }
        }
    }
    
    /**
     * Tracks the status register fields the same way as the CMCON observer, with one prev value
     * per field.
     */
    protected class ObserverCMSTATCommon implements SFR.SFRObserver {
        protected int prevCXEVT;
        protected int prevCXOUT;
        protected int prevCMIDL;
        
        /**
         * Seeds comp and prev for each status field found, so the first update compares against
         * the state at creation.
         */
        public ObserverCMSTATCommon() {
            if (fieldCXEVT != null) {
                prevCXEVT = compCXEVT = (int) sfrCMSTAT.getFieldValue(fieldCXEVT);
            }
            if (fieldCXOUT != null) {
                prevCXOUT = compCXOUT = (int) sfrCMSTAT.getFieldValue(fieldCXOUT);
            }
            if (fieldCMIDL != null) {
                prevCMIDL = compCMIDL = (int) sfrCMSTAT.getFieldValue(fieldCMIDL);
            }
        }
        
        @Override  // SFRObserver
        public void update(SFR generator, SFREvent event,
                SFREventSource eventSource) {
            // Snapshots the previous values first, then re-reads each field that has a name,
            // whatever event triggered the call.
            prevCXEVT = compCXEVT;
            prevCXOUT = compCXOUT;
            prevCMIDL = compCMIDL;
            if (fieldCXEVT != null) {
                compCXEVT = (int) generator.getFieldValue(fieldCXEVT);
            }
            if (fieldCXOUT != null) {
                compCXOUT = (int) generator.getFieldValue(fieldCXOUT);
            }
            if (fieldCMIDL != null) {
                compCMIDL = (int) generator.getFieldValue(fieldCMIDL);
            }

        }
    }
    
    /**
     * Tracks the source-select fields; subclasses can compare prev and comp values to react to a
     * changed selection.
     */
    protected class ObserverCMMSKSRCCommon implements SFR.SFRObserver {
        protected int prevSELSRCA;
        protected int prevSELSRCB;
        protected int prevSELSRCC;
        
        /**
         * Seeds each selection so prev and comp start equal.
         */
        public ObserverCMMSKSRCCommon() {
            if (fieldSELSRCA != null) {
                prevSELSRCA = compSELSRCA = (int) sfrCMMSKSRC.getFieldValue(fieldSELSRCA);
            }
            if (fieldSELSRCB != null) {
                prevSELSRCB = compSELSRCB = (int) sfrCMMSKSRC.getFieldValue(fieldSELSRCB);
            }
            if (fieldSELSRCC != null) {
                prevSELSRCC = compSELSRCC = (int) sfrCMMSKSRC.getFieldValue(fieldSELSRCC);
            }
        }
        
        @Override  // SFRObserver
        public void update(SFR generator, SFREvent event,
                SFREventSource eventSource) {
            // Snapshot before re-read, as in the other SFR observers, so prev always holds the
            // values from before this notification.
            prevSELSRCA = compSELSRCA;
            prevSELSRCB = compSELSRCB;
            prevSELSRCC = compSELSRCC;
            if (fieldSELSRCA != null) {
                compSELSRCA = (int) generator.getFieldValue(fieldSELSRCA);
            }
            if (fieldSELSRCB != null) {
                compSELSRCB = (int) generator.getFieldValue(fieldSELSRCB);
            }
            if (fieldSELSRCC != null) {
                compSELSRCC = (int) generator.getFieldValue(fieldSELSRCC);
            }
        }
    }
    
    /**
     * Tracks every mask control field as a separate int, each seeded at construction and refreshed
     * on every notification.
     */
    protected class ObserverCMMSKCONCommon implements SFR.SFRObserver {
        protected int prevAAEN;
        protected int prevAANEN;
        protected int prevABEN;
        protected int prevABNEN;
        protected int prevACEN;
        protected int prevACNEN;
        protected int prevHLMS;
        protected int prevNAGS;
        protected int prevOAEN;
        protected int prevOANEN;
        protected int prevOBEN;
        protected int prevOBNEN;
        protected int prevOCEN;
        protected int prevOCNEN;
        protected int prevPAGS;
        
        /**
         * Each field is read only when its name was found; missing ones stay 0 in both comp and
         * prev.
         */
        public ObserverCMMSKCONCommon() {
            if (fieldAAEN != null) {
                prevAAEN = compAAEN = (int) sfrCMMSKCON.getFieldValue(fieldAAEN);
            }
            if (fieldAANEN != null) {
                prevAANEN = compAANEN = (int) sfrCMMSKCON.getFieldValue(fieldAANEN);
            }
            if (fieldABEN != null) {
                prevABEN = compABEN = (int) sfrCMMSKCON.getFieldValue(fieldABEN);
            }
            if (fieldABNEN != null) {
                prevABNEN = compABNEN = (int) sfrCMMSKCON.getFieldValue(fieldABNEN);
            }
            if (fieldACEN != null) {
                prevACEN = compACEN = (int) sfrCMMSKCON.getFieldValue(fieldACEN);
            }
            if (fieldACNEN != null) {
                prevACNEN = compACNEN = (int) sfrCMMSKCON.getFieldValue(fieldACNEN);
            }
            if (fieldHLMS != null) {
                prevHLMS = compHLMS = (int) sfrCMMSKCON.getFieldValue(fieldHLMS);
            }
            if (fieldNAGS != null) {
                prevNAGS = compNAGS = (int) sfrCMMSKCON.getFieldValue(fieldNAGS);
            }
            if (fieldOAEN != null) {
                prevOAEN = compOAEN = (int) sfrCMMSKCON.getFieldValue(fieldOAEN);
            }
            if (fieldOANEN != null) {
                prevOANEN = compOANEN = (int) sfrCMMSKCON.getFieldValue(fieldOANEN);
            }
            if (fieldOBEN != null) {
                prevOBEN = compOBEN = (int) sfrCMMSKCON.getFieldValue(fieldOBEN);
            }
            if (fieldOBNEN != null) {
                prevOBNEN = compOBNEN = (int) sfrCMMSKCON.getFieldValue(fieldOBNEN);
            }
            if (fieldOCEN != null) {
                prevOCEN = compOCEN = (int) sfrCMMSKCON.getFieldValue(fieldOCEN);
            }
            if (fieldOCNEN != null) {
                prevOCNEN = compOCNEN = (int) sfrCMMSKCON.getFieldValue(fieldOCNEN);
            }
            if (fieldPAGS != null) {
                prevPAGS = compPAGS = (int) sfrCMMSKCON.getFieldValue(fieldPAGS);
            }
        }
        
        @Override  // SFRObserver
        public void update(SFR generator, SFREvent event,
                SFREventSource eventSource) {
            // All fifteen prev values are copied before any read, so the comparison in a subclass
            // sees one consistent earlier state.
            prevAAEN = compAAEN;
            prevAANEN = compAANEN;
            prevABEN = compABEN;
            prevABNEN = compABNEN;
            prevACEN = compACEN;
            prevACNEN = compACNEN;
            prevHLMS = compHLMS;
            prevNAGS = compNAGS;
            prevOAEN = compOAEN;
            prevOANEN = compOANEN;
            prevOBEN = compOBEN;
            prevOBNEN = compOBNEN;
            prevOCEN = compOCEN;
            prevOCNEN = compOCNEN;
            prevPAGS = compPAGS;
            // Re-reads every named field from the notifying register on each update, without
            // checking which bits were written.
            if (fieldAAEN != null) {
                compAAEN = (int) generator.getFieldValue(fieldAAEN);
            }
            if (fieldAANEN != null) {
                compAANEN = (int) generator.getFieldValue(fieldAANEN);
            }
            if (fieldABEN != null) {
                compABEN = (int) generator.getFieldValue(fieldABEN);
            }
            if (fieldABNEN != null) {
                compABNEN = (int) generator.getFieldValue(fieldABNEN);
            }
            if (fieldACEN != null) {
                compACEN = (int) generator.getFieldValue(fieldACEN);
            }
            if (fieldACNEN != null) {
                compACNEN = (int) generator.getFieldValue(fieldACNEN);
            }
            if (fieldHLMS != null) {
                compHLMS = (int) generator.getFieldValue(fieldHLMS);
            }
            if (fieldNAGS != null) {
                compNAGS = (int) generator.getFieldValue(fieldNAGS);
            }
            if (fieldOAEN != null) {
                compOAEN = (int) generator.getFieldValue(fieldOAEN);
            }
            if (fieldOANEN != null) {
                compOANEN = (int) generator.getFieldValue(fieldOANEN);
            }
            if (fieldOBEN != null) {
                compOBEN = (int) generator.getFieldValue(fieldOBEN);
            }
            if (fieldOBNEN != null) {
                compOBNEN = (int) generator.getFieldValue(fieldOBNEN);
            }
            if (fieldOCEN != null) {
                compOCEN = (int) generator.getFieldValue(fieldOCEN);
            }
            if (fieldOCNEN != null) {
                compOCNEN = (int) generator.getFieldValue(fieldOCNEN);
            }
            if (fieldPAGS != null) {
                compPAGS = (int) generator.getFieldValue(fieldPAGS);
            }
        }
    }
    
    /**
     * Tracks the filter fields with the same seed, snapshot and re-read pattern.
     */
    protected class ObserverCMFLTRCommon implements SFR.SFRObserver {
        protected int prevCFDIV;
        protected int prevCFLTREN;
        protected int prevCFSEL;
        
        /**
         * Seeds comp and prev from CMFLTR, which createObservers guarantees is non-null here.
         */
        public ObserverCMFLTRCommon() {
            if (fieldCFDIV != null) {
                prevCFDIV = compCFDIV = (int) sfrCMFLTR.getFieldValue(fieldCFDIV);
            }
            if (fieldCFLTREN != null) {
                prevCFLTREN = compCFLTREN = (int) sfrCMFLTR.getFieldValue(fieldCFLTREN);
            }
            if (fieldCFSEL != null) {
                prevCFSEL = compCFSEL = (int) sfrCMFLTR.getFieldValue(fieldCFSEL);
            }
        }
        
        @Override  // SFRObserver
        public void update(SFR generator, SFREvent event,
                SFREventSource eventSource) {
            // Snapshot first, so prev keeps the filter settings that were in force before this
            // write.
            prevCFDIV = compCFDIV;
            prevCFLTREN = compCFLTREN;
            prevCFSEL = compCFSEL;
            if (fieldCFDIV != null) {
                compCFDIV = (int) generator.getFieldValue(fieldCFDIV);
            }
            if (fieldCFLTREN != null) {
                compCFLTREN = (int) generator.getFieldValue(fieldCFLTREN);
            }
            if (fieldCFSEL != null) {
                compCFSEL = (int) generator.getFieldValue(fieldCFSEL);
            }
        }
    }
    
    // observers for Pins
    protected class ObserverPinC4INNCommon implements Pin.PinObserver {
        /**
         * Analog level from before the last pin change.
         */
        protected double prevC4INN;
        
        /**
         * Seeds pinvalC4INN and prev with the level at creation, so both start equal.
         */
        public ObserverPinC4INNCommon() {
            pinvalC4INN = pinC4INN.getAnalogValue();
            prevC4INN = pinvalC4INN;
        }
        
        @Override  // PinObserver
        public void update(Pin generator, PinEvent event) {
            // Only PIN_CHANGED updates the values; every other event leaves the previous and
            // current readings as they were.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                prevC4INN = pinvalC4INN;
                // Reads through the outer pinC4INN field rather than generator; both name the same
                // pin, since this observer is attached only to it.
                pinvalC4INN = pinC4INN.getAnalogValue();
            }
        }
    }
    
    protected class ObserverPinCINACommon implements Pin.PinObserver {
        /**
         * Analog level of input A from before the last change.
         */
        protected double prevCINA;
        
        /**
         * Seeds the current and previous readings with the level at creation.
         */
        public ObserverPinCINACommon() {
            pinvalCINA = pinCINA.getAnalogValue();
            prevCINA = pinvalCINA;
        }
        
        @Override  // PinObserver
        public void update(Pin generator, PinEvent event) {
            // Other pin events are ignored; only a change shifts the current reading into
            // prevCINA.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                prevCINA = pinvalCINA;
                pinvalCINA = pinCINA.getAnalogValue();
            }
        }
    }
    
    protected class ObserverPinCINBCommon implements Pin.PinObserver {
        /**
         * Analog level of input B from before the last change.
         */
        protected double prevCINB;
        
        public ObserverPinCINBCommon() {
            pinvalCINB = pinCINB.getAnalogValue();
            prevCINB = pinvalCINB;
        }
        
        @Override  // PinObserver
        public void update(Pin generator, PinEvent event) {
            // Shifts the old reading into prevCINB before reading the new level, on PIN_CHANGED
            // only.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                prevCINB = pinvalCINB;
                pinvalCINB = pinCINB.getAnalogValue();
            }
        }
    }
    
    protected class ObserverPinCINCCommon implements Pin.PinObserver {
        /**
         * Analog level of input C from before the last change.
         */
        protected double prevCINC;
        
        public ObserverPinCINCCommon() {
            pinvalCINC = pinCINC.getAnalogValue();
            prevCINC = pinvalCINC;
        }
        
        @Override  // PinObserver
        public void update(Pin generator, PinEvent event) {
            // Same change-only update as the other analog inputs.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                prevCINC = pinvalCINC;
                pinvalCINC = pinCINC.getAnalogValue();
            }
        }
    }
    protected class ObserverPinCINDCommon implements Pin.PinObserver {
        /**
         * Analog level of input D from before the last change.
         */
        protected double prevCIND;
        
        public ObserverPinCINDCommon() {
            pinvalCIND = pinCIND.getAnalogValue();
            prevCIND = pinvalCIND;
        }
        
        @Override  // PinObserver
        public void update(Pin generator, PinEvent event) {
            // Same change-only update; the pair of values lets a subclass see how the input moved.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                prevCIND = pinvalCIND;
                pinvalCIND = pinCIND.getAnalogValue();
            }
        }
    }
    
    protected class ObserverPinPWM1L1Common implements Pin.PinObserver {
        /**
         * Digital PWM state from before the last change, read with get() instead of
         * getAnalogValue.
         */
        protected Pin.PinState prevPWM1L1;
        
        /**
         * Seeds the current and previous state from the pin at creation.
         */
        public ObserverPinPWM1L1Common() {
            pinvalPWM1L1 = pinPWM1L1.get();
            prevPWM1L1 = pinvalPWM1L1;
        }
        
        @Override  // PinObserver
        public void update(Pin generator, PinEvent event) {
            // Only PIN_CHANGED shifts the state; a subclass can compare prevPWM1L1 and
            // pinvalPWM1L1 to detect an edge.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                prevPWM1L1 = pinvalPWM1L1;
                pinvalPWM1L1 = pinPWM1L1.get();
            }
        }
    }
    protected class ObserverPinPWM1H1Common implements Pin.PinObserver {
        /**
         * Previous digital state of PWM1H1.
         */
        protected Pin.PinState prevPWM1H1;
        
        public ObserverPinPWM1H1Common() {
            pinvalPWM1H1 = pinPWM1H1.get();
            prevPWM1H1 = pinvalPWM1H1;
        }
        
        @Override  // PinObserver
        public void update(Pin generator, PinEvent event) {
            // Same change-only update as the other PWM observers.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                prevPWM1H1 = pinvalPWM1H1;
                pinvalPWM1H1 = pinPWM1H1.get();
            }
        }
    }
    
    protected class ObserverPinPWM1L2Common implements Pin.PinObserver {
        /**
         * Previous digital state of PWM1L2.
         */
        protected Pin.PinState prevPWM1L2;
        
        public ObserverPinPWM1L2Common() {
            pinvalPWM1L2 = pinPWM1L2.get();
            prevPWM1L2 = pinvalPWM1L2;
        }
        
        @Override  // PinObserver
        public void update(Pin generator, PinEvent event) {
            // Shifts the old state into prevPWM1L2 before reading the new one.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                prevPWM1L2 = pinvalPWM1L2;
                pinvalPWM1L2 = pinPWM1L2.get();
            }
        }
    }
    protected class ObserverPinPWM1H2Common implements Pin.PinObserver {
        /**
         * Previous digital state of PWM1H2.
         */
        protected Pin.PinState prevPWM1H2;
        
        public ObserverPinPWM1H2Common() {
            pinvalPWM1H2 = pinPWM1H2.get();
            prevPWM1H2 = pinvalPWM1H2;
        }
        
        @Override  // PinObserver
        public void update(Pin generator, PinEvent event) {
            // Change-only update through the outer pin field.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                prevPWM1H2 = pinvalPWM1H2;
                pinvalPWM1H2 = pinPWM1H2.get();
            }
        }
    }
    
    protected class ObserverPinPWM1L3Common implements Pin.PinObserver {
        /**
         * Previous digital state of PWM1L3.
         */
        protected Pin.PinState prevPWM1L3;
        
        public ObserverPinPWM1L3Common() {
            pinvalPWM1L3 = pinPWM1L3.get();
            prevPWM1L3 = pinvalPWM1L3;
        }
        
        @Override  // PinObserver
        public void update(Pin generator, PinEvent event) {
            // Change-only update; other events leave both states as they were.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                prevPWM1L3 = pinvalPWM1L3;
                pinvalPWM1L3 = pinPWM1L3.get();
            }
        }
    }
    protected class ObserverPinPWM1H3Common implements Pin.PinObserver {
        /**
         * Previous digital state of PWM1H3.
         */
        protected Pin.PinState prevPWM1H3;
        
        public ObserverPinPWM1H3Common() {
            pinvalPWM1H3 = pinPWM1H3.get();
            prevPWM1H3 = pinvalPWM1H3;
        }
        
        @Override  // PinObserver
        public void update(Pin generator, PinEvent event) {
            // Same change-only update as the other PWM observers, reading the new state through
            // pinPWM1H3.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                prevPWM1H3 = pinvalPWM1H3;
                pinvalPWM1H3 = pinPWM1H3.get();
            }
        }
    }
}
