/*
 * Resolves the ADC's registers, control fields and pins at init, then mirrors each control field
 * in an int that the ADCON observers refresh on every register change. Init must run lookups in
 * order: timing, registers, pins, fields, the ADCSEL config value, and then a first decode. The
 * subclass then builds its ADCON observers and calls setupObservers(), and deInit() detaches them.
 * All three ADCON observers share the outer updating flag and the adc* values. The processor
 * observer re-reads the alternate-SCL property at each session start, and sclInjection() supplies
 * injected conversion results keyed by the ADRESL address.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.Processor.ProcessorObserver;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.SimulatorException.FailType;
import com.microchip.mplab.mdbcore.simulator.SimulatorProperties;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjection;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjectionSet;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

/**
 * Common part of the PIC18 ADCs: finds the ADCON0..2 registers, the result registers, the
 * reference pins and the control fields by name (a field may sit in any of ADCON0..2 depending on
 * the device), keeps the decoded field values current through the ADCON observers, and supplies
 * the timing figures and the SCL injection of results. The subclass runs the state machine
 * (OFF, SAMPLING, ACQT_SAMPLING, CONVERTING).
 */
abstract public class ADCCommon extends PeripheralDefault {

    protected enum ADCState {
        OFF, SAMPLING, ACQT_SAMPLING, CONVERTING;
    }

    // Timing - All in nanoseconds
    protected final long DEFAULT_MIN_SAMPLE = 5000L;

    /**
     * retrievePins looks up AN0 through AN27 by name, so an index into pinAN equals the AN channel
     * number.
     */
    protected final int MAX_PINS = 28;

    /**
     * These lookups are regular expressions: ADCON[0-2] matches ADCON0, ADCON1 or ADCON2, so a
     * field is found in whichever of the three holds it.
     */
    protected final String PATTERN_ADCONX = "ADCON[0-2]";
    /**
     * The optional digit lets this match both ADCON0 and a register named plain ADCON.
     */
    protected final String PATTERN_ADCON0 = "ADCON[0]?";
    protected final String PATTERN_ADCON1 = "ADCON1";
    protected final String PATTERN_ADCON2 = "ADCON2";
    protected final String PATTERN_ADCON3 = "ADCON3";
    protected final String PATTERN_ADCHS = "ADCHS";
    protected final String PATTERN_SSRC = "SSRC";
    protected final String[] PATTERN_ADRES = {"ADRESL", "ADRESH"};
    protected final String PATTERN_ACQT = "ACQT";
    protected final String PATTERN_ADCAL = "ADCAL";
    protected final String PATTERN_ADCS = "ADCS";
    protected final String PATTERN_ADCSEL = "ADCSEL";
    protected final String PATTERN_ADFM = "ADFM";
    protected final String PATTERN_ADIF = "ADIF";
    protected final String PATTERN_ADON = "ADON";
    protected final String PATTERN_CHS = "CHS";
    protected final String PATTERN_CHSN = "CHSN";
    /**
     * Matches configuration word names such as CONFIG, CONFIG3 or CONFIG1H.
     */
    protected final String PATTERN_CONFIG = "CONFIG[0-9]*[HL]?";
    /**
     * Alternation covers the three names the GO/DONE bit goes by across devices.
     */
    protected final String PATTERN_GODONE = "GO_DONE|GO_nDONE|GO";
    protected final String PATTERN_NVCFG = "NVCFG";
    protected final String PATTERN_PCFG = "PCFG";
    protected final String PATTERN_PIR = "PIR[0-9]?";
    protected final String PATTERN_PVCFG = "PVCFG";
    protected final String PATTERN_TRIGSEL = "TRIGSEL";
    protected final String PATTERN_VCFG = "VCFG";
    protected final String PATTERN_VNCFG = "VNCFG";
    protected final String PATTERN_AVDD = "AVDD";
    protected final String PATTERN_AVSS = "AVSS";
    protected final String PATTERN_VDD = "VDD";
    protected final String PATTERN_VSS = "VSS|GND";
    /**
     * The plus sign is escaped because an unescaped + is a regex quantifier.
     */
    protected final String PATTERN_VREFP = "VREF|VREFP|VREF\\+";
    protected final String PATTERN_VREFN = "VREFN|VREFM|VREF-";
    /**
     * Simulator property read at every session start; the text "true" in any letter case turns
     * alternate SCL on, and anything else turns it off.
     */
    protected final String PROPERTY_ALTSCL = "periphADC1.altscl";

    /**
     * Keeps the previous value of every decoded field, so a subclass can tell which setting a
     * write changed. The fields are decoded from all ADCON registers on each change, since a
     * setting such as ADCS or TRIGSEL sits in a different register on different devices.
     */
    protected class ObserverADCONCommon implements SFRObserver {
        protected int prevACQT;
        protected int prevADCS;
        protected int prevADFM;
        protected int prevADON;
        protected int prevCHS;
        protected int prevGODONE;
        protected int prevTRIGSEL;

        /**
         * Decodes before saving, so prev* start equal to the current values and the first write
         * reports only real changes. It must be constructed after determineFields(), or every
         * value decodes as 0.
         */
        public ObserverADCONCommon() {
            readFields();
            keepPrevious();
        }

        private void keepPrevious() {
            prevACQT = adcACQT;
            prevADCS = adcADCS;
            prevADFM = adcADFM;
            prevADON = adcADON;
            prevCHS = adcCHS;
            prevGODONE = adcGODONE;
            prevTRIGSEL = adcTRIGSEL;
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Previous values are saved before the new decode, so after a write that turns ADON
            // from 0 to 1, prevADON is 0 and adcADON is 1. The shared updating flag makes a change
            // notification that arrives while a decode is in progress get ignored.
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;
                keepPrevious();
                readFields();
                updating = false;
            }
        }
    }

    protected class ObserverADCON0Common extends ObserverADCONCommon {
    }

    protected class ObserverADCON1Common extends ObserverADCONCommon {
    }

    protected class ObserverADCON2Common extends ObserverADCONCommon {
    }

    protected class ObserverProcessor implements ProcessorObserver {

        public void notify(ProcessorEvent event, Object eventObject) {
            switch (event) {
                case SESSION_START: {
                    boolean prevAltSCL = altSCL;
                    // The ADRES address is added to or removed from the peripheral-only SFR set
                    // only when the property changes, so repeated starts do not add it twice.
                    altSCL = properties.get(PROPERTY_ALTSCL, "false").equalsIgnoreCase("true");
                    // Without SCL, altSCL still follows the property but nothing is registered.
                    if ((prevAltSCL != altSCL) && (fileInjectionSet != null)) {
                        if (altSCL) {
                            fileInjectionSet.addPeripheralOnlySFR(addressADRES);
                        } else {
                            fileInjectionSet.removePeripheralOnlySFR(addressADRES);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    // ADC configuration (decoded field values)
    protected int adcACQT;
    protected int adcADCAL;
    protected int adcADCS;
    protected int adcADCSEL;
    protected int adcADFM;
    protected int adcADON;
    protected int adcCHS;
    protected int adcCHSN;
    protected int adcGODONE;
    protected int adcNVCFG;
    protected int adcPCFG;
    protected int adcPVCFG;
    protected int adcTRIGSEL;
    protected int adcVCFG;
    protected int adcVNCFG;

    /**
     * adcSizeScale must be kept at 2^adcSize when adcSize changes: 10 bits gives 1024 codes, 0 to
     * 1023.
     */
    protected int adcSize = 10;
    protected int adcSizeScale = 1024; // 2^adcSize

    protected boolean hasACQT;
    protected boolean hasADCAL;
    protected boolean hasADCS;
    protected boolean hasADFM;
    protected boolean hasADIF;
    protected boolean hasADON;
    protected boolean hasCHS;
    protected boolean hasCHSN;
    protected boolean hasGODONE;
    protected boolean hasNVCFG;
    protected boolean hasPCFG;
    protected boolean hasPVCFG;
    protected boolean hasSSRC_ADCON3; // trigger source select in ADCON3 (multichannel ADC)
    protected boolean hasTRIGSEL;
    protected boolean hasVCFG;
    protected boolean hasVNCFG;

    // Field names, and the ADCON register holding each
    protected String fieldACQT, fieldADCAL, fieldADCS, fieldADFM, fieldADIF, fieldADON, fieldCHS, fieldCHSN,
            fieldGODONE, fieldNVCFG, fieldPCFG, fieldPVCFG, fieldTRIGSEL, fieldVCFG, fieldVNCFG;
    /**
     * Each sfrX is the ADCON register holding fieldX; hasX is true only when both were found.
     */
    protected SFR sfrACQT, sfrADCAL, sfrADCS, sfrADFM, sfrADON, sfrCHS, sfrCHSN,
            sfrGODONE, sfrNVCFG, sfrPCFG, sfrPVCFG, sfrTRIGSEL, sfrVCFG, sfrVNCFG;

    protected SFR sfrADCON0;
    protected SFR sfrADCON1;
    protected SFR sfrADCON2;
    protected SFR sfrADCON3;
    protected SFR sfrADCHS;
    protected SFR[] sfrADRES = new SFR[2]; // LOW, HIGH
    /**
     * The PIR register that holds ADIF, found by searching PIR, PIR0..PIR9 for that field.
     */
    protected SFR sfrPIR;

    protected Config configADCSEL;

    protected Pin[] pinAN = new Pin[MAX_PINS];
    protected Pin pinAVDD;
    protected Pin pinAVSS;
    protected Pin pinVDD;
    protected Pin pinVSS;
    protected Pin pinVREFP;
    protected Pin pinVREFN;

    /**
     * Set to the instruction period by retrievesNanosPer(); nothing here changes it afterwards.
     */
    protected long nanosPerTAD;
    protected long nanosPerCycle;
    protected long nanosPerRC;
    /**
     * 5000 ns, that is 5 µs.
     */
    protected long minSample = DEFAULT_MIN_SAMPLE;
    protected int datasheet;

    protected ObserverADCON0Common observerADCON0;
    protected ObserverADCON1Common observerADCON1;
    protected ObserverADCON2Common observerADCON2;

    private SimulatorProperties properties;
    protected MessageHandler msgHandler;
    protected PeripheralSet periphSet;
    protected Processor processor;
    protected ProcessorObserver observerProcessor;

    protected SCL scl;
    protected FileInjectionSet fileInjectionSet;
    protected boolean altSCL;

    /**
     * Shared by all ADCON observers; true only while one of them is decoding.
     */
    protected boolean updating;
    /**
     * Address of ADRESL; it is the key for the file injection and the peripheral-only SFR set. It
     * stays 0 when the device has no ADRESL.
     */
    protected long addressADRES;
    protected long adcClockTarget;
    protected long adcClock;
    /**
     * Last value taken from the injection, returned again when the injection has no new value.
     */
    protected long sclADRES;

    public ADCCommon(String name) {
        super(name);
        updating = false;
    }

    /**
     * Looks up registers, fields, pins and the ADCSEL config field and decodes the current field
     * values. The subclass then creates its ADCON observers and calls setupObservers().
     */
    @Override
    public void init(SimulatorDataStore dataStorageObj, PeriphDesc pd) {
        super.init(dataStorageObj, pd);
        processor = dataStore.getProcessor();
        datasheet = dataStore.getDatasheet();
        properties = dataStore.getSimulatorProperties();
        msgHandler = dataStore.getMessageHandler();
        periphSet = processor.getPeripheralSet();

        scl = dataStore.getSCL();
        if (scl != null)
            fileInjectionSet = scl.getFileInjectionSet();

        // Needs processor, which is assigned above.
        retrievesNanosPer();
        retrieveSFRs();
        retrievePins();
        // Runs after retrieveSFRs() because it tests sfrADCON3 and sfrPIR.
        determineFields();

        // ADCSEL sits in a configuration word, not in an ADCON register, so it is read once here
        // and the ADCON observers never refresh it.
        configADCSEL = retrieveConfig(PATTERN_CONFIG, PATTERN_ADCSEL);
        if (configADCSEL != null)
            adcADCSEL = (int) configADCSEL.get();

        // Fills the adc* values before any observer exists, so a subclass sees a decoded
        // configuration right after init.
        readFields();

        // Created here but attached only by setupObservers().
        if (processor != null)
            observerProcessor = new ObserverProcessor();
        if (sfrADRES[0] != null)
            addressADRES = sfrADRES[0].getAddress();
    }

    @Override
    public void deInit() {
        // Detaches observers before the base class tears down, so no notification reaches a
        // half-released peripheral.
        removeObservers();
        super.deInit();
    }

    protected void sanityCheck() {
    }

    protected void retrieveSFRs() {
        sfrADCON0 = retrieveSFR(PATTERN_ADCON0);
        sfrADCON1 = retrieveSFR(PATTERN_ADCON1);
        sfrADCON2 = retrieveSFR(PATTERN_ADCON2);
        sfrADCON3 = retrieveSFR(PATTERN_ADCON3);
        sfrADCHS = retrieveSFR(PATTERN_ADCHS);
        // Index 0 is ADRESL and index 1 is ADRESH, in the order of PATTERN_ADRES.
        for (int idx = 0; idx < 2; idx++)
            sfrADRES[idx] = retrieveSFR(PATTERN_ADRES[idx]);
        sfrPIR = retrieveSFR(PATTERN_PIR, PATTERN_ADIF);
    }

    protected void retrievePins() {
        for (int i = 0; i < MAX_PINS; i++)
            pinAN[i] = retrievePin("AN" + i);
        pinAVDD = retrievePin(PATTERN_AVDD);
        pinAVSS = retrievePin(PATTERN_AVSS);
        pinVDD = retrievePin(PATTERN_VDD);
        pinVSS = retrievePin(PATTERN_VSS);
        pinVREFP = retrievePin(PATTERN_VREFP);
        pinVREFN = retrievePin(PATTERN_VREFN);
    }

    protected void determineFields() {
        // Each field takes two lookups with the same patterns: its name, and the register that
        // holds it.
        fieldACQT = retrieveSFRField(PATTERN_ADCONX, PATTERN_ACQT);
        sfrACQT = retrieveSFR(PATTERN_ADCONX, PATTERN_ACQT);
        hasACQT = (fieldACQT != null) && (sfrACQT != null);
        fieldADCAL = retrieveSFRField(PATTERN_ADCONX, PATTERN_ADCAL);
        sfrADCAL = retrieveSFR(PATTERN_ADCONX, PATTERN_ADCAL);
        hasADCAL = (fieldADCAL != null) && (sfrADCAL != null);
        fieldADCS = retrieveSFRField(PATTERN_ADCONX, PATTERN_ADCS);
        sfrADCS = retrieveSFR(PATTERN_ADCONX, PATTERN_ADCS);
        hasADCS = (fieldADCS != null) && (sfrADCS != null);
        fieldADFM = retrieveSFRField(PATTERN_ADCONX, PATTERN_ADFM);
        sfrADFM = retrieveSFR(PATTERN_ADCONX, PATTERN_ADFM);
        hasADFM = (fieldADFM != null) && (sfrADFM != null);
        fieldADON = retrieveSFRField(PATTERN_ADCONX, PATTERN_ADON);
        sfrADON = retrieveSFR(PATTERN_ADCONX, PATTERN_ADON);
        hasADON = (fieldADON != null) && (sfrADON != null);
        fieldCHS = retrieveSFRField(PATTERN_ADCONX, PATTERN_CHS);
        sfrCHS = retrieveSFR(PATTERN_ADCONX, PATTERN_CHS);
        hasCHS = (fieldCHS != null) && (sfrCHS != null);
        fieldCHSN = retrieveSFRField(PATTERN_ADCONX, PATTERN_CHSN);
        sfrCHSN = retrieveSFR(PATTERN_ADCONX, PATTERN_CHSN);
        hasCHSN = (fieldCHSN != null) && (sfrCHSN != null);
        // GO/DONE is set and cleared through sfrADCON0, so it is looked up there only.
        fieldGODONE = retrieveSFRField(PATTERN_ADCON0, PATTERN_GODONE);
        sfrGODONE = retrieveSFR(PATTERN_ADCON0, PATTERN_GODONE);
        hasGODONE = (fieldGODONE != null) && (sfrGODONE != null);
        fieldNVCFG = retrieveSFRField(PATTERN_ADCONX, PATTERN_NVCFG);
        sfrNVCFG = retrieveSFR(PATTERN_ADCONX, PATTERN_NVCFG);
        hasNVCFG = (fieldNVCFG != null) && (sfrNVCFG != null);
        fieldPCFG = retrieveSFRField(PATTERN_ADCONX, PATTERN_PCFG);
        sfrPCFG = retrieveSFR(PATTERN_ADCONX, PATTERN_PCFG);
        hasPCFG = (fieldPCFG != null) && (sfrPCFG != null);
        fieldPVCFG = retrieveSFRField(PATTERN_ADCONX, PATTERN_PVCFG);
        sfrPVCFG = retrieveSFR(PATTERN_ADCONX, PATTERN_PVCFG);
        hasPVCFG = (fieldPVCFG != null) && (sfrPVCFG != null);
        fieldTRIGSEL = retrieveSFRField(PATTERN_ADCONX, PATTERN_TRIGSEL);
        sfrTRIGSEL = retrieveSFR(PATTERN_ADCONX, PATTERN_TRIGSEL);
        hasTRIGSEL = (fieldTRIGSEL != null) && (sfrTRIGSEL != null);
        fieldVCFG = retrieveSFRField(PATTERN_ADCONX, PATTERN_VCFG);
        sfrVCFG = retrieveSFR(PATTERN_ADCONX, PATTERN_VCFG);
        hasVCFG = (fieldVCFG != null) && (sfrVCFG != null);
        fieldVNCFG = retrieveSFRField(PATTERN_ADCONX, PATTERN_VNCFG);
        sfrVNCFG = retrieveSFR(PATTERN_ADCONX, PATTERN_VNCFG);
        hasVNCFG = (fieldVNCFG != null) && (sfrVNCFG != null);

        // SSRC is only tested for presence in ADCON3; its value is not decoded here.
        hasSSRC_ADCON3 = (sfrADCON3 != null) && (retrieveSFRField(PATTERN_ADCON3, PATTERN_SSRC) != null);

        // With no PIR register, hasADIF stays false and fieldADIF stays null. No separate register
        // is stored for ADIF because sfrPIR already holds it.
        if (sfrPIR != null) {
            fieldADIF = retrieveSFRField(PATTERN_PIR, PATTERN_ADIF);
            hasADIF = (fieldADIF != null);
        }
    }

    /**
     * Decodes every control field from its ADCON register; a field the device lacks reads 0.
     */
    protected void readFields() {
        adcACQT = readADCONField(sfrACQT, fieldACQT);
        adcADCAL = readADCONField(sfrADCAL, fieldADCAL);
        adcADCS = readADCONField(sfrADCS, fieldADCS);
        adcADFM = readADCONField(sfrADFM, fieldADFM);
        adcADON = readADCONField(sfrADON, fieldADON);
        adcCHS = readADCONField(sfrCHS, fieldCHS);
        adcCHSN = readADCONField(sfrCHSN, fieldCHSN);
        adcGODONE = readADCONField(sfrGODONE, fieldGODONE);
        adcNVCFG = readADCONField(sfrNVCFG, fieldNVCFG);
        adcPCFG = readADCONField(sfrPCFG, fieldPCFG);
        adcPVCFG = readADCONField(sfrPVCFG, fieldPVCFG);
        adcTRIGSEL = readADCONField(sfrTRIGSEL, fieldTRIGSEL);
        adcVCFG = readADCONField(sfrVCFG, fieldVCFG);
        adcVNCFG = readADCONField(sfrVNCFG, fieldVNCFG);
    }

    private int readADCONField(SFR sfr, String field) {
        // A missing field decodes as 0, so callers must test hasX to tell a real 0 from an absent
        // field.
        if ((sfr == null) || (field == null))
            return 0;
        return readField(sfr, field, null);
    }

    @Override
    protected void missingSFR(String sfrName) {
        // Base-class hook; here a lookup miss becomes a SimulatorException with FailType
        // SIM006_FAILED_TO_INIT_PERIPHERAL.
        throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr" + sfrName);
    }

    @Override
    protected void missingSFRField(String sfrName, String fieldName) {
        throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
                "missing sfr field" + sfrName + "." + fieldName);
    }

    /**
     * The RC clock period comes from the data store's RC rate; 4,000,000 cycles per second gives
     * 250 nS.
     */
    protected void retrievesNanosPer() {
        nanosPerCycle = processor.getNanoSecondsPerInstruction();
        long rcPerSecond = dataStore.getRCCyclesPerSecond();
        // A rate of zero or less falls back to the instruction period, which also avoids a
        // division by zero.
        nanosPerRC = (rcPerSecond > 0) ? 1000000000L / rcPerSecond : nanosPerCycle;
        nanosPerTAD = nanosPerCycle;
    }

    /**
     * Attaches the ADCON observers the subclass created, and the processor observer.
     */
    protected void setupObservers() {
        // Each observer is attached only when both its register and the observer exist, so a
        // subclass may leave some observers null.
        if ((sfrADCON0 != null) && (observerADCON0 != null))
            sfrADCON0.addObserver(observerADCON0);
        if ((sfrADCON1 != null) && (observerADCON1 != null))
            sfrADCON1.addObserver(observerADCON1);
        if ((sfrADCON2 != null) && (observerADCON2 != null))
            sfrADCON2.addObserver(observerADCON2);
        if ((processor != null) && (observerProcessor != null))
            processor.addObserver(observerProcessor);
    }

    /**
     * Clearing each reference makes a second call do nothing, and setupObservers() will not
     * re-attach a removed observer.
     */
    protected void removeObservers() {
        if ((sfrADCON0 != null) && (observerADCON0 != null)) {
            sfrADCON0.removeObserver(observerADCON0);
            observerADCON0 = null;
        }
        if ((sfrADCON1 != null) && (observerADCON1 != null)) {
            sfrADCON1.removeObserver(observerADCON1);
            observerADCON1 = null;
        }
        if ((sfrADCON2 != null) && (observerADCON2 != null)) {
            sfrADCON2.removeObserver(observerADCON2);
            observerADCON2 = null;
        }
        if ((processor != null) && (observerProcessor != null)) {
            processor.removeObserver(observerProcessor);
            observerProcessor = null;
        }
    }

    /**
     * Returns the next injected ADRES value for addressADRES; when the injection has no new value
     * the last one is returned again, and 0 when there is no injection.
     */
    protected long sclInjection() {
        long result = 0L;
        if (fileInjectionSet != null) {
            FileInjection fileInjection = fileInjectionSet.get(addressADRES);
            if (fileInjection != null) {
                // Long.MAX_VALUE marks no new value; a thrown exception also leaves it in place.
                // For example, after 512 is injected and the injection runs out, 512 is returned
                // again.
                long newVal = Long.MAX_VALUE;
                try {
                    newVal = fileInjection.getNextInjectionValue();
                } catch (Exception e) { }
                if (newVal != Long.MAX_VALUE) {
                    sclADRES = newVal;
                    result = newVal;
                } else {
                    result = sclADRES;
                }
            }
        }
        return result;
    }
}
