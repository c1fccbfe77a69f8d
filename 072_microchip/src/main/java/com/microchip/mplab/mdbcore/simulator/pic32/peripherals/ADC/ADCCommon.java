/*
 * Simulates the shared part of a PIC32 ADC1 peripheral. `init` looks up the ADC's SFRs, analog
 * pins and the INT and TMR3 peripherals by name pattern, works out which control-register fields
 * this device has, then builds and registers observers. Each SFR observer copies its register's
 * fields into the adc* cache on every change and keeps the values from before that change in its
 * own prev* fields. A peripheral observer latches INT0 and TMR3 events into the fired* flags, and
 * a processor observer applies the alternate-SCL and minimum-acquisition-time properties at each
 * session start. One updating flag is shared by all SFR observers, and `deInit` detaches
 * everything `init` attached.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.SimulatorProperties;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjectionSet;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

/**
 * Base peripheral that owns the lookup, caching and observer wiring; subclasses can override the
 * protected steps `init` calls. The missing* overrides turn any failed lookup the base class
 * reports through those hooks into a SimulatorException.
 */
public class ADCCommon extends PeripheralDefault {

    /**
     * Simulator services copied from the data store in `init`; fileInjectionSet stays null when
     * the data store has no SCL.
     */
    protected MessageHandler msgHandler;
    protected Processor processor;
    protected SimulatorProperties properties;
    protected PeripheralSet periphSet;
    protected SCL scl;
    protected FileInjectionSet fileInjectionSet;

    /**
     * INT and TMR3 peripherals looked up by exact name; either may be null, and the single
     * observerPeriph is attached to whichever exists.
     */
    protected Peripheral periphINT;
    protected Peripheral periphTMR3;

    protected SFR sfrAD1CON1;
    protected SFR sfrAD1CON2;
    protected SFR sfrAD1CON3;
    protected SFR sfrAD1CHS;
    protected SFR sfrAD1CSSL;
    /**
     * Interrupt-flag register found by the IFS pattern together with the AD1IF field name, not by
     * a fixed register name.
     */
    protected SFR sfrIFS;
    protected SFR sfrOSCCON;
    /**
     * One slot per PATTERN_ADC1BUF name; `init` checks entry 0 for null before copying its
     * address, and only entry 0's address is kept.
     */
    protected SFR sfrADC1BUF[] = new SFR[MAX_ADC1BUF];

    /**
     * One slot per PATTERN_AN name, filled in order from AN0 by retrievePins.
     */
    protected Pin pinAN[] = new Pin[MAX_AN];
    protected Pin pinVREFP;
    protected Pin pinVREFN;
    protected Pin pinAVDD;
    protected Pin pinAVSS;

    protected int datasheet;

    /**
     * Observers built in createObservers and attached in setupObservers; `deInit` detaches each
     * one and sets it back to null.
     */
    protected SFR.SFRObserver observerAD1CON1;
    protected SFR.SFRObserver observerAD1CON2;
    protected SFR.SFRObserver observerAD1CON3;
    protected SFR.SFRObserver observerAD1CHS;
    protected SFR.SFRObserver observerAD1CSSL;
    protected SFR.SFRObserver observerOSCCON;
    protected Peripheral.PeripheralObserver observerPeriph;
    protected Processor.ProcessorObserver observerProcessor;

    /**
     * Timing in nanoseconds, filled by retrieveNanosPer at `init` and at reset.
     */
    protected long nanosPerCycle;
    protected long nanosPerRC;
    protected long nanosPerTAD;

    // nanoseconds
    protected long minSample = DEFAULT_MIN_SAMPLE;
    /**
     * Added to or removed from the file-injection peripheral-only set when the alternate-SCL
     * property changes; stays 0 if ADC1BUF0 was not found.
     */
    protected long addressADC1BUF0;
    /**
     * Last read value of the periphADC1.altscl property; it starts false, so a session where the
     * property is false leaves the injection set untouched.
     */
    protected boolean altSCL;
    /**
     * Shared by all six SFR observers. While one of them is refreshing its cache, any SFR_CHANGED
     * event that reaches another observer of this instance is dropped, not queued.
     */
    protected boolean updating;

    /**
     * Set by determineFields from the resolved names, using hasField for multi-bit fields. A false
     * flag keeps the observers from reading that field and leaves its adc* value at 0.
     */
    protected boolean hasADCS;
    protected boolean hasADRC;
    protected boolean hasALTS;
    protected boolean hasASAM;
    protected boolean hasBUFM;
    protected boolean hasBUFS;
    protected boolean hasCHONA;
    protected boolean hasCHONB;
    protected boolean hasCHOSA;
    protected boolean hasCHOSB;
    protected boolean hasCLRASAM;
    protected boolean hasCSCNA;
    protected boolean hasCSSL;
    protected boolean hasDONE;
    protected boolean hasFORM;
    protected boolean hasOFFCAL;
    protected boolean hasON;
    protected boolean hasPBDIV;
    protected boolean hasSAMC;
    protected boolean hasSAMP;
    protected boolean hasSIDL;
    protected boolean hasSMPI;
    protected boolean hasSSRC;
    protected boolean hasVCFG;

    /**
     * Cached field values refreshed by the SFR observers on each SFR_CHANGED. They start at 0 and
     * are not read from the registers until the first change event.
     */
    protected int adcADCS;
    protected int adcADRC;
    protected int adcALTS;
    protected int adcASAM;
    protected int adcBUFM;
    protected int adcBUFS;
    protected int adcCHONA;
    protected int adcCHONB;
    protected int adcCHOSA;
    protected int adcCHOSB;
    protected int adcCLRASAM;
    protected int adcCSCNA;
    protected int adcCSSL;
    protected int adcDONE;
    protected int adcFORM;
    protected int adcOFFCAL;
    protected int adcON;
    protected int adcPBDIV;
    protected int adcSAMC;
    protected int adcSAMP;
    protected int adcSIDL;
    protected int adcSMPI;
    protected int adcSSRC;
    protected int adcVCFG;
    /**
     * Latched true by ObserverPeriphCommon; nothing in this class clears them.
     */
    protected boolean firedINT0;
    protected boolean firedTMR3;

    /**
     * Resolved field names. A name is null when the lookup did not find it, and the has* flags are
     * derived from that null test.
     */
    protected String fieldADCS;
    protected String fieldADRC;
    protected String fieldALTS;
    protected String fieldASAM;
    protected String fieldBUFM;
    protected String fieldBUFS;
    protected String fieldCHONA;
    protected String fieldCHONB;
    protected String fieldCHOSA;
    protected String fieldCHOSB;
    protected String fieldCLRASAM;
    protected String fieldCSCNA;
    protected String fieldCSSL;
    protected String fieldDONE;
    protected String fieldFORM;
    protected String fieldOFFCAL;
    protected String fieldON;
    protected String fieldPBDIV;
    protected String fieldSAMC;
    protected String fieldSAMP;
    protected String fieldSIDL;
    protected String fieldSMPI;
    protected String fieldSSRC;
    protected String fieldVCFG;
    /**
     * Per-bit name arrays sized by the MAX_*X constants; retrieveSFRFields is passed each array
     * together with the matching PATTERN_*X array and receives no return value.
     */
    protected String[] fieldADCSX = new String[MAX_ADCSX];
    protected String[] fieldCHOSAX = new String[MAX_CHOSAX];
    protected String[] fieldCHOSBX = new String[MAX_CHOSBX];
    protected String[] fieldCSSLX = new String[MAX_CSSLX];
    protected String[] fieldFORMX = new String[MAX_FORMX];
    protected String[] fieldPBDIVX = new String[MAX_PBDIVX];
    protected String[] fieldSAMCX = new String[MAX_SAMCX];
    protected String[] fieldSMPIX = new String[MAX_SMPIX];
    protected String[] fieldSSRCX = new String[MAX_SSRCX];
    protected String[] fieldVCFGX = new String[MAX_VCFGX];
    protected String fieldAD1IF;

    /**
     * Property keys read at session start. The acquisition time is a number, and its unit key
     * takes msec, usec or anything else for nanoseconds.
     */
    protected static final String PROPERTY_ALTSCL = "periphADC1.altscl";
    protected static final String PROPERTY_TACQ = "periphADC1.minTacq";
    protected static final String PROPERTY_TACQ_UNITS = "periphADC1.minTacqUnits";

    /**
     * Each MAX_* size below equals the length of its PATTERN_* array, for example MAX_CSSLX 16 for
     * CSSL0 to CSSL15.
     */
    protected static final int BUFM_FULL = 0;
    /**
     * Minimum sample time in nanoseconds used until a session start parses periphADC1.minTacq. It
     * is also written back to that property whenever the property is empty.
     */
    protected static final long DEFAULT_MIN_SAMPLE = 132L;
    protected static final int MAX_ADCSX = 8;
    protected static final int MAX_CHOSAX = 4;
    protected static final int MAX_CHOSBX = 4;
    protected static final int MAX_CSSLX = 16;
    protected static final int MAX_FORMX = 3;
    protected static final int MAX_PBDIVX = 2;
    protected static final int MAX_SAMCX = 5;
    protected static final int MAX_SMPIX = 4;
    protected static final int MAX_SSRCX = 3;
    protected static final int MAX_VCFGX = 3;
    /**
     * Named SSRC values, comparable with the cached adcSSRC.
     */
    protected static final int SSRC_SAMC = 7;
    protected static final int SSRC_TMR3 = 2;
    protected static final int SSRC_INT0 = 1;
    protected static final int SSRC_SAMP = 0;

    /**
     * Name patterns for the lookups. Bracket forms such as CH[O|0]NA accept the name spelled with
     * the letter O or the digit zero.
     */
    protected static final String PATTERN_AD1CHS = "AD1CHS";
    protected static final String PATTERN_AD1CON1 = "AD1CON1";
    protected static final String PATTERN_AD1CON2 = "AD1CON2";
    protected static final String PATTERN_AD1CON3 = "AD1CON3";
    protected static final String PATTERN_AD1CSSL = "AD1CSSL";
    protected static final String PATTERN_AD1IF = "AD1IF";
    protected static final String PATTERN_ADCS = "ADCS";
    protected static final String[] PATTERN_ADCSX = { "ADCS0", "ADCS1", "ADCS2", "ADCS3", "ADCS4", "ADCS5",
            "ADCS6", "ADCS7" };
    protected static final String PATTERN_ADRC = "ADRC";
    protected static final String PATTERN_ALTS = "ALTS";
    protected static final String PATTERN_ASAM = "ASAM";
    protected static final String PATTERN_AVDD = "AVDD";
    protected static final String PATTERN_AVSS = "AVSS";
    protected static final String[] PATTERN_ADC1BUF = { "ADC1BUF0", "ADC1BUF1", "ADC1BUF2", "ADC1BUF3", "ADC1BUF4",
            "ADC1BUF5", "ADC1BUF6", "ADC1BUF7", "ADC1BUF8", "ADC1BUF9", "ADC1BUFA", "ADC1BUFB", "ADC1BUFC",
            "ADC1BUFD", "ADC1BUFE", "ADC1BUFF" };
    protected static final String[] PATTERN_AN = { "AN0", "AN1", "AN2", "AN3", "AN4", "AN5", "AN6", "AN7", "AN8",
            "AN9", "AN10", "AN11", "AN12", "AN13", "AN14", "AN15" };
    protected static final String PATTERN_BUFM = "BUFM";
    protected static final String PATTERN_BUFS = "BUFS";
    protected static final String PATTERN_CHONA = "CH[O|0]NA";
    protected static final String PATTERN_CHONB = "CH[O|0]NB";
    protected static final String PATTERN_CHOSA = "CH[O|0]SA";
    protected static final String PATTERN_CHOSB = "CH[O|0]SB";
    protected static final String[] PATTERN_CHOSAX = { "CH[O|0]SA0", "CH[O|0]SA1", "CH[O|0]SA2", "CH[O|0]SA3" };
    protected static final String[] PATTERN_CHOSBX = { "CH[O|0]SB0", "CH[O|0]SB1", "CH[O|0]SB2", "CH[O|0]SB3" };
    protected static final String PATTERN_CLRASAM = "CLRASAM";
    protected static final String PATTERN_CSCNA = "CSCNA";
    protected static final String PATTERN_CSSL = "CSSL";
    protected static final String[] PATTERN_CSSLX = { "CSSL0", "CSSL1", "CSSL2", "CSSL3", "CSSL4", "CSSL5",
            "CSSL6", "CSSL7", "CSSL8", "CSSL9", "CSSL10", "CSSL11", "CSSL12", "CSSL13", "CSSL14", "CSSL15" };
    protected static final String PATTERN_DONE = "DONE";
    protected static final String PATTERN_FORM = "FORM";
    protected static final String[] PATTERN_FORMX = { "FORM0", "FORM1", "FORM2" };
    /**
     * IFS followed by one or more digits; combined with the AD1IF field name, it selects the flag
     * register that holds AD1IF.
     */
    protected static final String PATTERN_IFS = "IFS[0-9]+";
    protected static final String PATTERN_INT = "INT";
    protected static final String PATTERN_OFFCAL = "OFFCAL";
    protected static final String PATTERN_ON = "ON";
    protected static final String PATTERN_OSCCON = "OSCCON";
    protected static final String PATTERN_PBDIV = "PBDIV";
    protected static final String[] PATTERN_PBDIVX = { "PBDIV0", "PBDIV1" };
    protected static final String PATTERN_SAMC = "SAMC";
    protected static final String[] PATTERN_SAMCX = { "SAMC0", "SAMC1", "SAMC2", "SAMC3", "SAMC4" };
    protected static final String PATTERN_SAMP = "SAMP";
    protected static final String PATTERN_SIDL = "SIDL";
    protected static final String PATTERN_SMPI = "SMPI";
    protected static final String[] PATTERN_SMPIX = { "SMPI0", "SMPI1", "SMPI2", "SMPI3" };
    protected static final String PATTERN_SSRC = "SSRC";
    protected static final String[] PATTERN_SSRCX = { "SSRC0", "SSRC1", "SSRC2" };
    protected static final String PATTERN_TMR3 = "TMR3";
    protected static final String PATTERN_VCFG = "VCFG";
    protected static final String[] PATTERN_VCFGX = { "VCFG0", "VCFG1", "VCFG2" };
    /**
     * The VREF patterns accept three spellings each, separated by the alternation bar, with the
     * plus and minus signs escaped.
     */
    protected static final String PATTERN_VREFN = "VREFN|Vref\\-|VREF\\-";
    protected static final String PATTERN_VREFP = "VREFP|Vref\\+|VREF\\+";

    /**
     * Named field values, matching the integers cached in the adc* fields.
     */
    protected final static int ADON_OFF = 0;
    protected final static int FORM_INT16 = 0;
    protected final static int ADON_ON = 1;
    protected final static int ADRC_PBCLK = 0;
    protected final static int ADRC_ADCRC = 1;
    protected final static int ALTS_A_ONLY = 0;
    protected final static int ALTS_A_AND_B = 1;
    protected final static int ASAM_MANUAL = 0;
    protected final static int ASAM_AUTO = 1;
    protected final static int BUFM_HALF = 1;
    protected final static int CHON_VREFN = 0;
    protected final static int CHON_AN1 = 1;
    protected final static int CLRASAM_NORMAL = 0;
    protected final static int CLRASAM_STOP = 1;
    protected final static int CSCNA_NO_SCAN = 0;
    protected final static int CSCNA_SCAN = 1;
    protected final static int DONE_NOT_DONE = 0;
    protected final static int DONE_DONE = 1;
    protected final static int FORM_SIGN_INT16 = 1;
    protected final static int FORM_FRAC16 = 2;
    protected final static int FORM_SIGN_FRAC16 = 3;
    protected final static int FORM_INT32 = 4;
    protected final static int FORM_SIGN_INT32 = 5;
    protected final static int FORM_FRAC32 = 6;
    protected final static int FORM_SIGN_FRAC32 = 7;
    protected final static int OFFCAL_OFF = 0;
    protected final static int OFFCAL_ON = 1;
    protected final static int SAMP_HOLD = 0;
    protected final static int SAMP_SAMP = 1;
    /**
     * retrieveSFRs indexes PATTERN_ADC1BUF from 0 up to this size minus one, so the pattern array
     * must hold at least this many names; MAX_AN plays the same role for PATTERN_AN in
     * retrievePins.
     */
    protected static final int MAX_ADC1BUF = 16;
    protected static final int MAX_AN = 16;

    public ADCCommon(String name) {
        super(name);
    }

    /**
     * Wires the peripheral in dependency order. Services come first because retrieveNanosPer needs
     * processor and dataStore, and SFRs and pins are found before determineFields, which only
     * resolves fields of registers that exist. The field flags are set before createObservers,
     * whose constructors read the registers through them, and registration comes last so no
     * observer fires before its prev* values and flags exist.
     */
    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc desc) {
        super.init(dataStore, desc);

        datasheet = dataStore.getDatasheet();
        msgHandler = dataStore.getMessageHandler();
        processor = dataStore.getProcessor();
        properties = dataStore.getSimulatorProperties();
        periphSet = processor.getPeripheralSet();
        scl = dataStore.getSCL();
        // SCL is optional; without it fileInjectionSet stays null, and ObserverProcessor's scl
        // check skips the alternate-SCL handling.
        if (scl != null) {
            fileInjectionSet = scl.getFileInjectionSet();
        }

        retrieveNanosPer();
        retrieveSFRs();
        retrievePins();
        retrievePeriphs();
        determineFields();
        createObservers();

        // Captured once here; ObserverProcessor reuses this address at every session start.
        if (sfrADC1BUF[0] != null) {
            addressADC1BUF0 = sfrADC1BUF[0].getAddress();
        }

        // Runs after all lookups and observer construction but before setupObservers, so an
        // override that throws stops `init` before any observer is attached.
        sanityCheck();

        setupObservers();
    }

    /**
     * Besides the base reset, only the timing values are recomputed. Cached field values, prev*
     * values, fired flags and observer registrations are not touched here.
     */
    @Override
    public void reset() {
        super.reset();
        retrieveNanosPer();
    }

    /**
     * Each detach checks both the source and the observer and nulls the observer afterwards, so a
     * second call does nothing for the observers already removed.
     */
    @Override
    public void deInit() {
        super.deInit();

        if ((sfrAD1CON1 != null) && (observerAD1CON1 != null)) {
            sfrAD1CON1.removeObserver(observerAD1CON1);
            observerAD1CON1 = null;
        }

        if ((sfrAD1CON2 != null) && (observerAD1CON2 != null)) {
            sfrAD1CON2.removeObserver(observerAD1CON2);
            observerAD1CON2 = null;
        }

        if ((sfrAD1CON3 != null) && (observerAD1CON3 != null)) {
            sfrAD1CON3.removeObserver(observerAD1CON3);
            observerAD1CON3 = null;
        }

        if ((sfrAD1CHS != null) && (observerAD1CHS != null)) {
            sfrAD1CHS.removeObserver(observerAD1CHS);
            observerAD1CHS = null;
        }

        if ((sfrAD1CSSL != null) && (observerAD1CSSL != null)) {
            sfrAD1CSSL.removeObserver(observerAD1CSSL);
            observerAD1CSSL = null;
        }

        if ((sfrOSCCON != null) && (observerOSCCON != null)) {
            sfrOSCCON.removeObserver(observerOSCCON);
            observerOSCCON = null;
        }

        // The one peripheral observer was attached to both INT and TMR3, so it is removed from
        // each that exists before being dropped.
        if (observerPeriph != null) {
            if (periphINT != null) {
                periphINT.removeObserver(observerPeriph);
            }
            if (periphTMR3 != null) {
                periphTMR3.removeObserver(observerPeriph);
            }
            observerPeriph = null;
        }

        if (observerProcessor != null) {
            processor.removeObserver(observerProcessor);
            observerProcessor = null;
        }
    }

    /**
     * Copies AD1CON1's ON, SIDL, FORM, SSRC, CLRASAM, ASAM, SAMP and DONE fields into adc*,
     * keeping the values from before the latest change in prev*.
     */
    protected class ObserverAD1CON1Common implements SFR.SFRObserver {

        protected int prevON;
        protected int prevSIDL;
        protected int prevFORM;
        protected int prevSSRC;
        protected int prevCLRASAM;
        protected int prevASAM;
        protected int prevSAMP;
        protected int prevDONE;

        /**
         * Seeds prev* from the register at construction, which is why createObservers must run
         * after determineFields has set the has* flags and field names.
         */
        public ObserverAD1CON1Common() {
            if (hasON) {
                prevON = readField(sfrAD1CON1, fieldON, null);
            }
            if (hasSIDL) {
                prevSIDL = readField(sfrAD1CON1, fieldSIDL, null);
            }
            if (hasFORM) {
                prevFORM = readField(sfrAD1CON1, fieldFORM, fieldFORMX);
            }
            if (hasSSRC) {
                prevSSRC = readField(sfrAD1CON1, fieldSSRC, fieldSSRCX);
            }
            if (hasCLRASAM) {
                prevCLRASAM = readField(sfrAD1CON1, fieldCLRASAM, null);
            }
            if (hasASAM) {
                prevASAM = readField(sfrAD1CON1, fieldASAM, null);
            }
            if (hasSAMP) {
                prevSAMP = readField(sfrAD1CON1, fieldSAMP, null);
            }
            if (hasDONE) {
                prevDONE = readField(sfrAD1CON1, fieldDONE, null);
            }
        }

        /**
         * On SFR_CHANGED, first copies the cached adc* values into prev*, then re-reads each
         * present field, so comparing prevX with adcX shows what this write changed. Example: with
         * ON cached as 0, firmware sets ON, leaving prevON 0 and adcON 1. On the first event the
         * prev* values take the adc* starting values of 0, replacing what the constructor read.
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            // Events other than SFR_CHANGED are ignored, as is any change that arrives while
            // another observer of this peripheral holds updating.
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;

                // All eight prev* values are shifted even for absent fields, which keeps those at
                // 0 alongside their adc* values.
                prevON = adcON;
                prevSIDL = adcSIDL;
                prevFORM = adcFORM;
                prevSSRC = adcSSRC;
                prevCLRASAM = adcCLRASAM;
                prevASAM = adcASAM;
                prevSAMP = adcSAMP;
                prevDONE = adcDONE;

                if (hasON) {
                    adcON = readField(sfrAD1CON1, fieldON, null);
                }
                if (hasSIDL) {
                    adcSIDL = readField(sfrAD1CON1, fieldSIDL, null);
                }
                // Multi-bit fields pass their per-bit name array as well, while single-bit fields
                // pass null.
                if (hasFORM) {
                    adcFORM = readField(sfrAD1CON1, fieldFORM, fieldFORMX);
                }
                if (hasSSRC) {
                    adcSSRC = readField(sfrAD1CON1, fieldSSRC, fieldSSRCX);
                }
                if (hasCLRASAM) {
                    adcCLRASAM = readField(sfrAD1CON1, fieldCLRASAM, null);
                }
                if (hasASAM) {
                    adcASAM = readField(sfrAD1CON1, fieldASAM, null);
                }
                if (hasSAMP) {
                    adcSAMP = readField(sfrAD1CON1, fieldSAMP, null);
                }
                if (hasDONE) {
                    adcDONE = readField(sfrAD1CON1, fieldDONE, null);
                }

                // Reopens the guard so the next change to any watched register is processed.
                updating = false;
            }
        }
    }

    /**
     * Uses the same prev/adc scheme as the AD1CON1 observer for AD1CON2's VCFG, OFFCAL, CSCNA,
     * BUFS, SMPI, BUFM and ALTS; VCFG and SMPI are read with their per-bit names.
     */
    protected class ObserverAD1CON2Common implements SFR.SFRObserver {

        protected int prevVCFG;
        protected int prevOFFCAL;
        protected int prevCSCNA;
        protected int prevBUFS;
        protected int prevSMPI;
        protected int prevBUFM;
        protected int prevALTS;

        public ObserverAD1CON2Common() {
            if (hasVCFG) {
                prevVCFG = readField(sfrAD1CON2, fieldVCFG, fieldVCFGX);
            }
            if (hasOFFCAL) {
                prevOFFCAL = readField(sfrAD1CON2, fieldOFFCAL, null);
            }
            if (hasCSCNA) {
                prevCSCNA = readField(sfrAD1CON2, fieldCSCNA, null);
            }
            if (hasBUFS) {
                prevBUFS = readField(sfrAD1CON2, fieldBUFS, null);
            }
            if (hasSMPI) {
                prevSMPI = readField(sfrAD1CON2, fieldSMPI, fieldSMPIX);
            }
            if (hasBUFM) {
                prevBUFM = readField(sfrAD1CON2, fieldBUFM, null);
            }
            if (hasALTS) {
                prevALTS = readField(sfrAD1CON2, fieldALTS, null);
            }
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;

                prevVCFG = adcVCFG;
                prevOFFCAL = adcOFFCAL;
                prevCSCNA = adcCSCNA;
                prevBUFS = adcBUFS;
                prevSMPI = adcSMPI;
                prevBUFM = adcBUFM;
                prevALTS = adcALTS;

                if (hasVCFG) {
                    adcVCFG = readField(sfrAD1CON2, fieldVCFG, fieldVCFGX);
                }
                if (hasOFFCAL) {
                    adcOFFCAL = readField(sfrAD1CON2, fieldOFFCAL, null);
                }
                if (hasCSCNA) {
                    adcCSCNA = readField(sfrAD1CON2, fieldCSCNA, null);
                }
                if (hasBUFS) {
                    adcBUFS = readField(sfrAD1CON2, fieldBUFS, null);
                }
                if (hasSMPI) {
                    adcSMPI = readField(sfrAD1CON2, fieldSMPI, fieldSMPIX);
                }
                if (hasBUFM) {
                    adcBUFM = readField(sfrAD1CON2, fieldBUFM, null);
                }
                if (hasALTS) {
                    adcALTS = readField(sfrAD1CON2, fieldALTS, null);
                }

                updating = false;
            }
        }
    }

    /**
     * Same scheme for AD1CON3: ADRC as a single field, SAMC and ADCS also through their per-bit
     * names.
     */
    protected class ObserverAD1CON3Common implements SFR.SFRObserver {

        protected int prevADRC;
        protected int prevSAMC;
        protected int prevADCS;

        public ObserverAD1CON3Common() {
            if (hasADRC) {
                prevADRC = readField(sfrAD1CON3, fieldADRC, null);
            }
            if (hasSAMC) {
                prevSAMC = readField(sfrAD1CON3, fieldSAMC, fieldSAMCX);
            }
            if (hasADCS) {
                prevADCS = readField(sfrAD1CON3, fieldADCS, fieldADCSX);
            }
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;

                prevADRC = adcADRC;
                prevSAMC = adcSAMC;
                prevADCS = adcADCS;

                if (hasADRC) {
                    adcADRC = readField(sfrAD1CON3, fieldADRC, null);
                }
                if (hasSAMC) {
                    adcSAMC = readField(sfrAD1CON3, fieldSAMC, fieldSAMCX);
                }
                if (hasADCS) {
                    adcADCS = readField(sfrAD1CON3, fieldADCS, fieldADCSX);
                }

                updating = false;
            }
        }
    }

    /**
     * Same scheme for AD1CHS's CHONB, CHOSB, CHONA and CHOSA fields; the CHOS fields pass their
     * per-bit names.
     */
    protected class ObserverAD1CHSCommon implements SFR.SFRObserver {

        protected int prevCHONB;
        protected int prevCHOSB;
        protected int prevCHONA;
        protected int prevCHOSA;

        public ObserverAD1CHSCommon() {
            if (hasCHONB) {
                prevCHONB = readField(sfrAD1CHS, fieldCHONB, null);
            }
            if (hasCHOSB) {
                prevCHOSB = readField(sfrAD1CHS, fieldCHOSB, fieldCHOSBX);
            }
            if (hasCHONA) {
                prevCHONA = readField(sfrAD1CHS, fieldCHONA, null);
            }
            if (hasCHOSA) {
                prevCHOSA = readField(sfrAD1CHS, fieldCHOSA, fieldCHOSAX);
            }
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;

                prevCHONB = adcCHONB;
                prevCHOSB = adcCHOSB;
                prevCHONA = adcCHONA;
                prevCHOSA = adcCHOSA;

                if (hasCHONB) {
                    adcCHONB = readField(sfrAD1CHS, fieldCHONB, null);
                }
                if (hasCHOSB) {
                    adcCHOSB = readField(sfrAD1CHS, fieldCHOSB, fieldCHOSBX);
                }
                if (hasCHONA) {
                    adcCHONA = readField(sfrAD1CHS, fieldCHONA, null);
                }
                if (hasCHOSA) {
                    adcCHOSA = readField(sfrAD1CHS, fieldCHOSA, fieldCHOSAX);
                }

                updating = false;
            }
        }
    }

    /**
     * Caches the whole CSSL selection of AD1CSSL, read with the field name and its sixteen per-bit
     * names.
     */
    protected class ObserverAD1CSSLCommon implements SFR.SFRObserver {

        protected int prevCSSL;

        public ObserverAD1CSSLCommon() {
            if (hasCSSL) {
                prevCSSL = readField(sfrAD1CSSL, fieldCSSL, fieldCSSLX);
            }
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;

                prevCSSL = adcCSSL;

                if (hasCSSL) {
                    adcCSSL = readField(sfrAD1CSSL, fieldCSSL, fieldCSSLX);
                }

                updating = false;
            }
        }
    }

    /**
     * Watches OSCCON only for PBDIV. It refreshes adcPBDIV but does not recompute nanosPerCycle,
     * which changes only in retrieveNanosPer.
     */
    protected class ObserverOSCCONCommon implements SFR.SFRObserver {

        protected int prevPBDIV;

        public ObserverOSCCONCommon() {
            if (hasPBDIV) {
                prevPBDIV = readField(sfrOSCCON, fieldPBDIV, fieldPBDIVX);
            }
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;

                prevPBDIV = adcPBDIV;

                if (hasPBDIV) {
                    adcPBDIV = readField(sfrOSCCON, fieldPBDIV, fieldPBDIVX);
                }

                updating = false;
            }
        }
    }

    /**
     * Applies the ADC simulator properties at each SESSION_START; other processor events are
     * ignored.
     */
    protected class ObserverProcessor implements Processor.ProcessorObserver {

        @Override
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject) {
            if (event == Processor.ProcessorObserver.ProcessorEvent.SESSION_START) {

                // The injection set is changed only when the property flips, so repeated sessions
                // with the same setting never add ADC1BUF0 twice. Example: going from false to
                // true adds the address, and a later false removes it.
                boolean prevAltSCL = altSCL;
                altSCL = properties.get(PROPERTY_ALTSCL, "false").equalsIgnoreCase("true");

                if ((prevAltSCL != altSCL) && (scl != null)) {
                    if (altSCL) {
                        fileInjectionSet.addPeripheralOnlySFR(addressADC1BUF0);
                    }
                    else {
                        fileInjectionSet.removePeripheralOnlySFR(addressADC1BUF0);
                    }
                }

                // An empty or missing value writes the default back to the property but leaves
                // minSample as it was: 132 unless an earlier session parsed a value.
                String tempVal = properties.get(PROPERTY_TACQ, "");
                String tempUnits = properties.get(PROPERTY_TACQ_UNITS, "nsec");

                if ((tempVal == null) || (tempVal.length() == 0)) {
                    properties.set(PROPERTY_TACQ, Long.toString(DEFAULT_MIN_SAMPLE));

                }
                else {
                    // Converted to nanoseconds: msec is multiplied by 1,000,000, usec by 1,000,
                    // and any other unit is taken as nanoseconds, matched case-sensitively.
                    // Example: "2.5" with usec gives 2500.0, stored as 2500; the cast drops
                    // fractions, so 0.4 nsec becomes 0. Text that is not a number makes
                    // Double.parseDouble throw NumberFormatException out of notify.
                    double tempTacq = Double.parseDouble(tempVal);
                    if (tempUnits.contentEquals("msec")) {
                        tempTacq *= 1000000;
                    }
                    else if (tempUnits.contentEquals("usec")) {
                        tempTacq *= 1000;
                    }
                    minSample = (long) tempTacq;
                }
            }
        }
    }

    /**
     * Shared by INT and TMR3 and tells them apart by the generator's name, which must equal INT or
     * TMR3 exactly.
     */
    protected class ObserverPeriphCommon implements Peripheral.PeripheralObserver {

        @Override
        public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event,
                Object eventObject) {
            // For INT only an Integer payload of 0 counts and other payloads are ignored; for TMR3
            // any event counts, whatever its payload.
            if (generator.getName().contentEquals(PATTERN_INT)
                    && (eventObject instanceof Integer) && ((Integer) eventObject) == 0) {
                firedINT0 = true;
            }
            else if (generator.getName().contentEquals(PATTERN_TMR3)) {
                firedTMR3 = true;
            }
        }
    }

    /**
     * Looks up every SFR this class uses; determineFields, createObservers and setupObservers skip
     * the registers that are null afterwards.
     */
    protected void retrieveSFRs() {

        sfrAD1CHS = retrieveSFR(PATTERN_AD1CHS);
        sfrAD1CON1 = retrieveSFR(PATTERN_AD1CON1);
        sfrAD1CON2 = retrieveSFR(PATTERN_AD1CON2);
        sfrAD1CON3 = retrieveSFR(PATTERN_AD1CON3);
        sfrAD1CSSL = retrieveSFR(PATTERN_AD1CSSL);
        sfrIFS = retrieveSFR(PATTERN_IFS, PATTERN_AD1IF);
        sfrOSCCON = retrieveSFR(PATTERN_OSCCON);
        for (int b = 0; b < MAX_ADC1BUF; b++) {
            sfrADC1BUF[b] = retrieveSFR(PATTERN_ADC1BUF[b]);
        }
    }

    /**
     * Fills pinAN in order from AN0 to AN15, then the analog supply and reference pins.
     */
    protected void retrievePins() {

        for (int p = 0; p < MAX_AN; p++) {
            pinAN[p] = retrievePin(PATTERN_AN[p]);
        }
        pinAVDD = retrievePin(PATTERN_AVDD);
        pinAVSS = retrievePin(PATTERN_AVSS);
        pinVREFN = retrievePin(PATTERN_VREFN);
        pinVREFP = retrievePin(PATTERN_VREFP);
    }

    /**
     * Both lookups use the exact names INT and TMR3, the same names ObserverPeriphCommon later
     * compares generator names against.
     */
    protected void retrievePeriphs() {

        periphINT = periphSet.getPeripheral(PATTERN_INT);
        periphTMR3 = periphSet.getPeripheral(PATTERN_TMR3);
    }

    /**
     * Resolves fields only for registers that were found, so every has* flag of a missing register
     * stays false and its observer is never built. Multi-bit fields look up the whole-field name
     * and fill the per-bit array, and hasField decides presence from both.
     */
    protected void determineFields() {

        // AD1CON1
        if (sfrAD1CON1 != null) {

            fieldON = retrieveSFRField(PATTERN_AD1CON1, PATTERN_ON);
            hasON = (fieldON != null);

            fieldSIDL = retrieveSFRField(PATTERN_AD1CON1, PATTERN_SIDL);
            hasSIDL = (fieldSIDL != null);

            fieldFORM = retrieveSFRField(PATTERN_AD1CON1, PATTERN_FORM);
            retrieveSFRFields(fieldFORMX, PATTERN_AD1CON1, PATTERN_FORMX);
            hasFORM = hasField(fieldFORM, fieldFORMX);

            fieldSSRC = retrieveSFRField(PATTERN_AD1CON1, PATTERN_SSRC);
            retrieveSFRFields(fieldSSRCX, PATTERN_AD1CON1, PATTERN_SSRCX);
            hasSSRC = hasField(fieldSSRC, fieldSSRCX);

            fieldCLRASAM = retrieveSFRField(PATTERN_AD1CON1, PATTERN_CLRASAM);
            hasCLRASAM = (fieldCLRASAM != null);

            fieldASAM = retrieveSFRField(PATTERN_AD1CON1, PATTERN_ASAM);
            hasASAM = (fieldASAM != null);

            fieldSAMP = retrieveSFRField(PATTERN_AD1CON1, PATTERN_SAMP);
            hasSAMP = (fieldSAMP != null);

            fieldDONE = retrieveSFRField(PATTERN_AD1CON1, PATTERN_DONE);
            hasDONE = (fieldDONE != null);
        }

        // AD1CON2
        if (sfrAD1CON2 != null) {

            fieldVCFG = retrieveSFRField(PATTERN_AD1CON2, PATTERN_VCFG);
            retrieveSFRFields(fieldVCFGX, PATTERN_AD1CON2, PATTERN_VCFGX);
            hasVCFG = hasField(fieldVCFG, fieldVCFGX);

            fieldOFFCAL = retrieveSFRField(PATTERN_AD1CON2, PATTERN_OFFCAL);
            hasOFFCAL = (fieldOFFCAL != null);

            fieldCSCNA = retrieveSFRField(PATTERN_AD1CON2, PATTERN_CSCNA);
            hasCSCNA = (fieldCSCNA != null);

            fieldBUFS = retrieveSFRField(PATTERN_AD1CON2, PATTERN_BUFS);
            hasBUFS = (fieldBUFS != null);

            fieldSMPI = retrieveSFRField(PATTERN_AD1CON2, PATTERN_SMPI);
            retrieveSFRFields(fieldSMPIX, PATTERN_AD1CON2, PATTERN_SMPIX);
            hasSMPI = hasField(fieldSMPI, fieldSMPIX);

            fieldBUFM = retrieveSFRField(PATTERN_AD1CON2, PATTERN_BUFM);
            hasBUFM = (fieldBUFM != null);

            fieldALTS = retrieveSFRField(PATTERN_AD1CON2, PATTERN_ALTS);
            hasALTS = (fieldALTS != null);
        }

        // AD1CON3
        if (sfrAD1CON3 != null) {

            fieldADRC = retrieveSFRField(PATTERN_AD1CON3, PATTERN_ADRC);
            hasADRC = (fieldADRC != null);

            fieldSAMC = retrieveSFRField(PATTERN_AD1CON3, PATTERN_SAMC);
            retrieveSFRFields(fieldSAMCX, PATTERN_AD1CON3, PATTERN_SAMCX);
            hasSAMC = hasField(fieldSAMC, fieldSAMCX);

            fieldADCS = retrieveSFRField(PATTERN_AD1CON3, PATTERN_ADCS);
            retrieveSFRFields(fieldADCSX, PATTERN_AD1CON3, PATTERN_ADCSX);
            hasADCS = hasField(fieldADCS, fieldADCSX);
        }

        // AD1CHS
        if (sfrAD1CHS != null) {

            fieldCHONB = retrieveSFRField(PATTERN_AD1CHS, PATTERN_CHONB);
            hasCHONB = (fieldCHONB != null);

            fieldCHOSB = retrieveSFRField(PATTERN_AD1CHS, PATTERN_CHOSB);
            retrieveSFRFields(fieldCHOSBX, PATTERN_AD1CHS, PATTERN_CHOSBX);
            hasCHOSB = hasField(fieldCHOSB, fieldCHOSBX);

            fieldCHONA = retrieveSFRField(PATTERN_AD1CHS, PATTERN_CHONA);
            hasCHONA = (fieldCHONA != null);

            fieldCHOSA = retrieveSFRField(PATTERN_AD1CHS, PATTERN_CHOSA);
            retrieveSFRFields(fieldCHOSAX, PATTERN_AD1CHS, PATTERN_CHOSAX);
            hasCHOSA = hasField(fieldCHOSA, fieldCHOSAX);
        }

        // AD1CSSL
        if (sfrAD1CSSL != null) {

            fieldCSSL = retrieveSFRField(PATTERN_AD1CSSL, PATTERN_CSSL);
            retrieveSFRFields(fieldCSSLX, PATTERN_AD1CSSL, PATTERN_CSSLX);
            hasCSSL = hasField(fieldCSSL, fieldCSSLX);
        }

        // IFS
        if (sfrIFS != null) {

            // No has* flag is kept for AD1IF; fieldAD1IF stays null if IFS or the field was not
            // found.
            fieldAD1IF = retrieveSFRField(PATTERN_IFS, PATTERN_AD1IF);
        }

        // OSCCON
        if (sfrOSCCON != null) {

            fieldPBDIV = retrieveSFRField(PATTERN_OSCCON, PATTERN_PBDIV);
            retrieveSFRFields(fieldPBDIVX, PATTERN_OSCCON, PATTERN_PBDIVX);
            hasPBDIV = hasField(fieldPBDIV, fieldPBDIVX);
        }
    }

    /**
     * Builds one observer per register that exists, and their constructors read those registers
     * immediately. The shared peripheral observer is built if either INT or TMR3 exists.
     */
    protected void createObservers() {

        if (sfrAD1CON1 != null) {
            observerAD1CON1 = new ObserverAD1CON1Common();
        }
        if (sfrAD1CON2 != null) {
            observerAD1CON2 = new ObserverAD1CON2Common();
        }
        if (sfrAD1CON3 != null) {
            observerAD1CON3 = new ObserverAD1CON3Common();
        }
        if (sfrAD1CHS != null) {
            observerAD1CHS = new ObserverAD1CHSCommon();
        }
        if (sfrAD1CSSL != null) {
            observerAD1CSSL = new ObserverAD1CSSLCommon();
        }
        if (sfrOSCCON != null) {
            observerOSCCON = new ObserverOSCCONCommon();
        }
        if ((periphINT != null) || (periphTMR3 != null)) {
            observerPeriph = new ObserverPeriphCommon();
        }
        if (processor != null) {
            observerProcessor = new ObserverProcessor();
        }
    }

    /**
     * Attaches each observer to its source. The paired null checks make each step do nothing for a
     * register or peripheral that was not found.
     */
    protected void setupObservers() {

        if ((sfrAD1CON1 != null) && (observerAD1CON1 != null)) {
            sfrAD1CON1.addObserver(observerAD1CON1);
        }

        if ((sfrAD1CON2 != null) && (observerAD1CON2 != null)) {
            sfrAD1CON2.addObserver(observerAD1CON2);
        }

        if ((sfrAD1CON3 != null) && (observerAD1CON3 != null)) {
            sfrAD1CON3.addObserver(observerAD1CON3);
        }

        if ((sfrAD1CHS != null) && (observerAD1CHS != null)) {
            sfrAD1CHS.addObserver(observerAD1CHS);
        }

        if ((sfrAD1CSSL != null) && (observerAD1CSSL != null)) {
            sfrAD1CSSL.addObserver(observerAD1CSSL);
        }

        if ((sfrOSCCON != null) && (observerOSCCON != null)) {
            sfrOSCCON.addObserver(observerOSCCON);
        }

        if ((periphINT != null) && (observerPeriph != null)) {
            periphINT.addObserver(observerPeriph);
        }
        if ((periphTMR3 != null) && (observerPeriph != null)) {
            periphTMR3.addObserver(observerPeriph);
        }

        if ((processor != null) && (observerProcessor != null)) {
            processor.addObserver(observerProcessor);
        }
    }

    protected void sanityCheck() { // hook for subclasses

    }

    /**
     * nanosPerCycle comes straight from the processor. nanosPerRC is one second in nanoseconds
     * divided by the RC clock rate in integer arithmetic: 4,000,000 cycles per second gives
     * 1,000,000,000 / 4,000,000 = 250 ns. A rate above one billion gives 0, and a rate of 0 throws
     * ArithmeticException.
     */
    protected void retrieveNanosPer() {

        nanosPerCycle = processor.getNanoSecondsPerInstruction();
        nanosPerRC = (1000 * 1000 * 1000) / dataStore.getRCCyclesPerSecond();
    }

    /**
     * Turns a missing-SFR report into a SimulatorException of type SIM006, so setting up this
     * peripheral fails instead of continuing without the register.
     */
    @Override
    protected void missingSFR(String sfrName) {
        throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr"
                + sfrName);
    }

    /**
     * Same for a missing field; the message joins the register and field names with a dot.
     */
    @Override
    protected void missingSFRField(String sfrName, String fieldName) {
        throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field"
                + sfrName + "." + fieldName);
    }

    /**
     * Same for a missing pin, failing peripheral setup with SIM006.
     */
    @Override
    protected void missingPin(String pinName) {
        throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin"
                + pinName);
    }
}
