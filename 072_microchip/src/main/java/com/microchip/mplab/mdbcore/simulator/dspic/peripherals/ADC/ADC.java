/*
 * Simulates an analog-to-digital converter as a state machine (OFF, WARM_UP, IDLE, SAMPLING,
 * CONVERTING) that update() advances once per instruction cycle, using a nanosecond clock adcClock
 * measured against adcClockTarget. Observers on ADCON1, ADCON2 and ADCON3 re-derive the decoded
 * settings (trigger source, reference pins, active channel count, TAD length) whenever those
 * registers change. PeriphTriggerObserver listens to interrupt, timer and PWM peripherals and
 * raises one-shot fired flags, which the SAMPLING state reads and update() clears after every
 * step. When sampling ends, the pin voltages are latched. When a conversion ends, the result is
 * formatted and written to the next ADCBUF register, a DMA offset is announced, DONE and the
 * interrupt flag may be set, and the channel, buffer and conversion counters advance. init must
 * run before update, because it wires the observers and starts or stops the converter; deInit
 * detaches the trigger observer.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Timer.Timer;

/**
 * Configuration values named adc*, has*, pin* and sfr* are not declared here and come from the
 * ADCCommon base. This class adds the run-time state machine, the latched voltages and the
 * bookkeeping counters.
 */
public class ADC extends ADCCommon {

    /**
     * Keys looked up in periphSet during init. A device without one of these peripherals yields a
     * null reference, which is skipped when observers are attached or removed.
     */
    protected final String PERIPH_INT = "INT";
    protected final String PERIPH_PWM = "PWM";
    protected final String PERIPH_TMR1 = "TMR1";
    protected final String PERIPH_TMR2 = "TMR2";
    protected final String PERIPH_TMR3 = "TMR3";
    protected final String PERIPH_TMR4 = "TMR4";
    protected final String PERIPH_TMR5 = "TMR5";
    /**
     * These names detect 32-bit timer pairing, in which events from TMR2 or TMR4 count as TMR3 or
     * TMR5 trigger events.
     */
    protected final String SFR_T2CON = "T2CON";
    protected final String SFR_T4CON = "T4CON";
    protected final String FIELD_T32 = "T32";

    /**
     * Indexed by adcDMABL to give the number of 16-bit words reserved per analog input in the DMA
     * area. For example, DMABL = 3 gives 8 words. adcDMABL must be between 0 and 7.
     */
    protected final int[] DMA_BUF_SIZE = {1, 2, 4, 8, 16, 32, 64, 128};

    protected final int MAN_CONV_WARM = 2;
    /**
     * determineTAD issues warning W004 when the computed TAD is shorter than this.
     */
    protected final int MIN_TAD = 75;      // nS (TAD)
    /**
     * Triggered (non-AUTO) sources get a sampling window of this many TADs. With a TAD of 100 nS
     * the window is 500 nS, and a trigger arriving earlier still converts but raises warning W006.
     */
    protected final int SAMPLE_TAD = 5;    // TAD (TSMP)

    /**
     * Set to 1, 2 or 4 by determineEnabledChannels. incCurChannel divides by it, so it must be
     * non-zero before the first conversion completes.
     */
    protected int activeChannels;
    /**
     * channelEnabled follows CHPS. channelSampling is recomputed at each sample end from
     * channelEnabled, AD12B, SIMSAM and curChannel.
     */
    protected boolean[] channelConverting = new boolean[4];
    protected boolean[] channelSampling = new boolean[4];
    protected boolean[] channelEnabled = new boolean[4];

    /**
     * 0 selects the A set of input-select fields (CH0SA, CH0NA, CH123SA, CH123NA) and 1 selects
     * the B set. switchALTS toggles it after each full round of channels when ALTS is 1.
     */
    protected int curALT = 0;
    /**
     * Word index within each input's DMA block. It advances once per completed SMPI round and
     * wraps at DMA_BUF_SIZE[adcDMABL].
     */
    protected int curDMAPtr;
    /**
     * Index into sfrADCBUF for the next result. It is kept in range by incCurOutBuf and
     * repositioned to 0 or 8 by resetCurOutBuf.
     */
    protected int curOutBuf;
    protected int curScan;
    /**
     * Index, from 0 to activeChannels-1, of the channel whose result is produced next. It also
     * selects the pins that notifyObservers matches.
     */
    protected int curChannel = 0;
    /**
     * Number of conversions finished in the current interrupt round, from 0 to adcSMPI.
     * determineCH0S also uses it to choose which scanned input CH0 samples.
     */
    protected int curConversion;

    /**
     * Set by PeriphTriggerObserver between update steps and read only while SAMPLING. Every flag
     * is cleared at the end of each clock step, so a trigger that arrives outside SAMPLING is lost
     * rather than queued.
     */
    protected boolean firedINT0;
    protected boolean firedINTX;
    protected boolean firedTMR1;
    protected boolean firedTMR3;
    protected boolean firedTMR5;
    protected boolean firedCTMU;
    protected boolean firedMCPWM;
    protected boolean firedMCPWM1;
    protected boolean firedMCPWM2;
    protected boolean firedPWMP;
    protected boolean firedPWMS;
    protected boolean firedPWM2;
    protected boolean firedPWM1P;
    protected boolean firedPWM2P;
    protected boolean firedPWM3P;
    protected boolean firedPWM4P;
    protected boolean firedPWM5P;
    protected boolean firedPWM6P;
    protected boolean firedPWM7P;

    /**
     * Snapshot of reference and channel voltages taken by samplePins when sampling ends.
     * formattedResult reads only these values, so pin changes during a conversion do not alter its
     * result.
     */
    protected double latchedAVREFP;
    protected double latchedAVREFN;
    protected double[] latchedVN = new double[4];
    protected double[] latchedVP = new double[4];

    /**
     * Source peripherals for hardware sample triggers. Any of them may be null on a device that
     * lacks it.
     */
    protected Peripheral periphINT;
    protected Peripheral periphPWM;
    protected Peripheral periphTMR1;
    protected Peripheral periphTMR2;
    protected Peripheral periphTMR3;
    protected Peripheral periphTMR4;
    protected Peripheral periphTMR5;
    protected PeriphTriggerObserver observerPeriph;

    /**
     * Used to test the T32 field. Each may be null, and init attaches the TMR2/TMR4 observer only
     * when the matching SFR exists and has T32.
     */
    protected SFR sfrT2CON;
    protected SFR sfrT4CON;

    /**
     * Constructor for the ADC class.
     */
    public ADC(String name) {
        // Only the name is passed on here; SFR, pin and peripheral wiring is deferred to init.
        super(name);
    }

    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc) {
        // The base initialisation runs before any of the observers below are created or any
        // peripherals are looked up here.
        super.init(dataStore, periphDesc);

        // All four observers are created before setupObservers is called further down.
        observerADCON1 = new ObserverADCON1();
        observerADCON2 = new ObserverADCON2();
        observerADCON3 = new ObserverADCON3();
        observerPeriph = new PeriphTriggerObserver();

        periphINT = periphSet.getPeripheral(PERIPH_INT);
        periphPWM = periphSet.getPeripheral(PERIPH_PWM);
        periphTMR1 = periphSet.getPeripheral(PERIPH_TMR1);
        periphTMR2 = periphSet.getPeripheral(PERIPH_TMR2);
        periphTMR3 = periphSet.getPeripheral(PERIPH_TMR3);
        periphTMR4 = periphSet.getPeripheral(PERIPH_TMR4);
        periphTMR5 = periphSet.getPeripheral(PERIPH_TMR5);

        sfrT2CON = retrieveSFR(SFR_T2CON);
        sfrT4CON = retrieveSFR(SFR_T4CON);

        setupObservers();

        if (observerPeriph != null) {
            if (periphINT != null)  periphINT.addObserver(observerPeriph);
            if (periphPWM != null)  periphPWM.addObserver(observerPeriph);
            if (periphTMR1 != null) periphTMR1.addObserver(observerPeriph);
            if (periphTMR3 != null) {
                periphTMR3.addObserver(observerPeriph);
            }
            if (periphTMR5 != null) periphTMR5.addObserver(observerPeriph);
            // TMR2 and TMR4 matter only as the lower half of a 32-bit pair feeding TMR3 or TMR5.
            // They are observed only when the control register has a T32 field to report that
            // pairing.
            if (periphTMR2 != null && sfrT2CON != null && sfrT2CON.hasField(FIELD_T32)) {
                periphTMR2.addObserver(observerPeriph);
            }
            if (periphTMR4 != null && sfrT4CON != null && sfrT4CON.hasField(FIELD_T32)) {
                periphTMR4.addObserver(observerPeriph);
            }
        }

        // Derived settings are computed from the current register values before startOrStopADC.
        // That call then enters WARM_UP or OFF and resets the counters, and from then on the SFR
        // observers keep these settings current.
        determineEnabledChannels();
        determineReferenceVoltages();
        determineSampleTrigger();
        determineTAD();
        startOrStopADC(); // will get state order correct
    }

    @Override
    public void deInit() {
        // Setting observerPeriph to null makes a repeated deInit skip the removals. TMR2 and TMR4
        // are detached whether or not init attached them.
        if (observerPeriph != null) {
            if (periphINT != null) periphINT.removeObserver(observerPeriph);
            if (periphPWM != null) periphPWM.removeObserver(observerPeriph);
            if (periphTMR1 != null) periphTMR1.removeObserver(observerPeriph);
            if (periphTMR2 != null) periphTMR2.removeObserver(observerPeriph);
            if (periphTMR3 != null) periphTMR3.removeObserver(observerPeriph);
            if (periphTMR4 != null) periphTMR4.removeObserver(observerPeriph);
            if (periphTMR5 != null) periphTMR5.removeObserver(observerPeriph);
            observerPeriph = null;
        }
        super.deInit();
    }

    /**
     * Reports missing SFRs, SFR fields and pins. Fields checked are:
     * ADCON1:  ADON  ADSIDL ASAM  DONE   FORM   SAMP   SSRC
     * ADCON2:  ALTS  BUFM   BUFS  CSCNA  SMPI   VCFG|PVCFG
     * ADCON3:  ADCS  ADRC   SAMC
     * ADCON4:  DMABL
     * ADCON5:  ASEN  ASINT  BGREQ CM     CTMREQ|CTMUREQ LPEN WM
     * ADCHS123:CH123SA CH123SB CH123NA CH123NB
     * ADCHS0:  CH0NA CH0NB  CH0SA CH0SB
     *
     * Finally, check for an IFS SFR and the scanned ANx pins.
     */
    @Override
    protected void sanityCheck() {
        /* Before we do any other checking, check to see if this ADC supports any SFRs at all */
        if (this.sfrADCON1 != null) {
            /* check ADCON1 fields */
            if (!this.hasADON) missingSFRField(PATTERN_ADCON1[this.adc],"ADON");
            if (!this.hasADSIDL) missingSFRField(PATTERN_ADCON1[this.adc],"ADSIDL");
            if (!this.hasASAM) missingSFRField(PATTERN_ADCON1[this.adc],"ASAM");
            if (!this.hasDONE) missingSFRField(PATTERN_ADCON1[this.adc],"DONE");
            if (!this.hasFORM) missingSFRField(PATTERN_ADCON1[this.adc],"FORM");
            if (!this.hasSAMP) missingSFRField(PATTERN_ADCON1[this.adc],"SAMP");
            if (!this.hasSSRC) missingSFRField(PATTERN_ADCON1[this.adc],"SSRC");
            /* check for ADCON2 */
            if (sfrADCON2 == null) missingSFR(PATTERN_ADCON2[this.adc]);
            /* check for ADCON3 */
            if (sfrADCON3 == null) missingSFR(PATTERN_ADCON3[this.adc]);
            /* check for ADCSSL */
            if (sfrADCSSL == null) missingSFR(PATTERN_ADCSSL[this.adc]);
            /* Check for a ADCBUF0 */
            if (sfrADCBUF[0] == null) missingSFR(PATTERN_ADCBUF[this.adc][0]);
            /* Check for ADCHS0 */
            if (sfrADCHS0 == null) missingSFR(PATTERN_ADCHS0[this.adc]);
            /* Check for ANx pins */
            if (this.pinAN[0] == null) missingPin(PATTERN_AN[0]); /* At least one AN pin must exist */

        }
        /* check for ADCON2 */
        if (sfrADCON2 != null) {
            if (!this.hasALTS) missingSFRField(PATTERN_ADCON2[this.adc],"ALTS");
            if (!this.hasBUFM) missingSFRField(PATTERN_ADCON2[this.adc],"BUFM");
            if (!this.hasBUFS) missingSFRField(PATTERN_ADCON2[this.adc],"BUFS");
            if (!this.hasCSCNA) missingSFRField(PATTERN_ADCON2[this.adc],"CSCNA");
            if (!this.hasSMPI) missingSFRField(PATTERN_ADCON2[this.adc],"SMPI");
            if (!this.hasVCFG) missingSFRField(PATTERN_ADCON2[this.adc],"VCFG|PVCFG");
        }
        /* check for ADCON3 */
        if (sfrADCON3 != null) {
            if (!this.hasADCS) missingSFRField(PATTERN_ADCON3[this.adc], "ADCS");
            if (!this.hasADRC) missingSFRField(PATTERN_ADCON3[this.adc], "ADRC");
            if (!this.hasSAMC) missingSFRField(PATTERN_ADCON3[this.adc], "SAMC");
        }
        /* check for ADCON4 */
        if (sfrADCON4 != null) {
            if (!this.hasDMABL) missingSFRField(PATTERN_ADCON4[this.adc], "DMABL");
        }
        /* check for ADCON5 */
        if (sfrADCON5 != null) {
            if (!hasASEN) missingSFRField(PATTERN_ADCON5[this.adc], "ASEN");
            if (!hasASINT) missingSFRField(PATTERN_ADCON5[this.adc], "ASINT");
            if (!hasBGREQ) missingSFRField(PATTERN_ADCON5[this.adc], "BGREQ");
            if (!hasCM) missingSFRField(PATTERN_ADCON5[this.adc], "CM");
            if (!hasCTMREQ) missingSFRField(PATTERN_ADCON5[this.adc], "CTMREQ|CTMUREQ");
            if (!hasLPEN) missingSFRField(PATTERN_ADCON5[this.adc], "LPEN");
            if (!hasWM) missingSFRField(PATTERN_ADCON5[this.adc], "WM");
        }
        /* check for ADCHS123 */
        if (sfrADCHS123 != null) {
            if (!hasCH123SA) missingSFRField(PATTERN_ADCHS123[this.adc], "CH123SA");
            if (!hasCH123SB) missingSFRField(PATTERN_ADCHS123[this.adc], "CH123SB");
            if (!hasCH123NA) missingSFRField(PATTERN_ADCHS123[this.adc], "CH123NA");
            if (!hasCH123NB) missingSFRField(PATTERN_ADCHS123[this.adc], "CH123NB");
        }
        /* check for ADCHS0 */
        if (sfrADCHS0 != null) {
            if (!hasCH0NA) missingSFRField(PATTERN_ADCHS0[this.adc],"CH0NA");
            // The field name for CH0NB comes from the base variable fieldCH0NB instead of a
            // literal.
            if (!hasCH0NB) missingSFRField(PATTERN_ADCHS0[this.adc],fieldCH0NB);
            if (!hasCH0SA) missingSFRField(PATTERN_ADCHS0[this.adc],"CH0SA");
            if (!hasCH0SB) missingSFRField(PATTERN_ADCHS0[this.adc],"CH0SB");
        }
        // check for IFS
        if (this.sfrIFS == null) missingSFR("IFS[0-9]");
        // Check for ANx pins;

        if (this.sfrADCSSL != null) {
            // An AN0–AN15 pin is reported missing only when both its CSS bit and the CSSL register
            // are present.
            for (int p = 0; p < 16; p++) {
                if ((this.hasCSS[p]) && (this.hasCSSL) && (pinAN[p] == null))
                    missingPin(PATTERN_AN[p]); // CSS0-15, CSSL defined, AN0-15 not defined
            }
            // When adc selects pattern set 1, the upper sixteen inputs are not checked.
            if (this.adc != 1) {
                for (int p = 16; p < 32; p++) {
                    if ((hasCSS[p]) && (this.hasCSSH) && (pinAN[p] == null))
                        missingPin(PATTERN_AN[p]); // CSS16-31, CSSH defined, AN16-31 not defined
                }
            }
        }
    }

    @Override
    public void update() {
        // update advances the converter clock by exactly one instruction cycle per call, in steps
        // no longer than one TAD. State changes are therefore checked at TAD resolution even when
        // the cycle is longer than a TAD.
        long targetCycle;
        long cycleInc;

        /* In idle with ADSIDL set, or in sleep without the RC clock, the ADC stops: abort any conversion and get out */
        if (adcADSIDL == 1 && inIdle && (adcState != ADCState.IDLE)) {
            stateTransition(ADCState.IDLE);
            abortConversion();
            return;
        }
        if (adcADRC == 0 && inSleep && (adcState != ADCState.IDLE)) {
            stateTransition(ADCState.IDLE);
            abortConversion();
            return;
        }
        // Every call ends with adcClock exactly nanosPerCycle later than where it started.
        targetCycle = adcClock + nanosPerCycle; // Target (maximum) nS value we can achieve
        // Example: with a 25 nS cycle and a 75 nS TAD there is one step of 25. With a 25 nS cycle
        // and a 10 nS TAD the steps are 10, 10 and then a clamped 5.
        cycleInc = Math.min(nanosPerCycle, nanosPerTAD);
        while (adcClock < targetCycle) {
            adcClock = adcClock + cycleInc;
            // The clamp keeps the last step from passing the cycle boundary, so time is never
            // counted twice across calls.
            if (adcClock > targetCycle) adcClock = targetCycle;
            switch (adcState) {
                case WARM_UP:
                    // adcClockTarget equals adcWarmup here, since entering WARM_UP zeroed
                    // adcClock. In manual mode (ASAM = 0) sampling starts only if software has
                    // already set SAMP; otherwise the converter waits in IDLE.
                    if (adcClock >= adcClockTarget) {
                        if (adcASAM == 0) {
                            if (adcSAMP == 1) stateTransition(ADCState.SAMPLING);
                            else stateTransition(ADCState.IDLE);
                        } else stateTransition(ADCState.SAMPLING);
                    }
                    break;
                case IDLE:
                    /* Dont set target here, it must be set when we leave IDLE */
                    if (adcASAM == 0 && adcSAMP == 1) stateTransition(ADCState.SAMPLING);
                    break;
                case SAMPLING:
                    // For the SAMP source, sampling ends when software clears SAMP. Hardware
                    // sources read the flag raised by PeriphTriggerObserver. AUTO ends on the SAMC
                    // time alone and bypasses the short-sample warning.
                    boolean fired = false;
                    switch (decodedSSRC) {
                        case SAMP:
                            fired = (adcSAMP == 0);
                            break;
                        case INT0:
                            fired = firedINT0;
                            break;
                        case INTX:
                            fired = firedINTX;
                            break;
                        case TMR1:
                            fired = firedTMR1;
                            break;
                        case TMR3:
                            fired = firedTMR3;
                            break;
                        case TMR5:
                            fired = firedTMR5;
                            break;
                        case MCPWM:
                            fired = firedMCPWM;
                            break;
                        case MCPWM1:
                            fired = firedMCPWM1;
                            break;
                        case MCPWM2:
                            fired = firedMCPWM2;
                            break;
                        case PWMP:
                            fired = firedPWMP;
                            break;
                        case PWMS:
                            fired = firedPWMS;
                            break;
                        case PWM2:
                            fired = firedPWM2;
                            break;
                        case PWM1P:
                            fired = firedPWM1P;
                            break;
                        case PWM2P:
                            fired = firedPWM2P;
                            break;
                        case PWM3P:
                            fired = firedPWM3P;
                            break;
                        case PWM4P:
                            fired = firedPWM4P;
                            break;
                        case PWM5P:
                            fired = firedPWM5P;
                            break;
                        case PWM6P:
                            fired = firedPWM6P;
                            break;
                        case PWM7P:
                            fired = firedPWM7P;
                            break;
                        case AUTO:
                            if (adcClock >= adcClockTarget) stateTransition(ADCState.CONVERTING);
                            break;
                    }
                    if (fired) {
                        // A trigger before SAMPLE_TAD TADs have elapsed is still honoured, but it
                        // produces the warning.
                        if (adcClock < adcClockTarget) {
                            msgHandler.outputWarning(
                                 MessageHandler.WARNING.ADC_W006_SAMP_TIME_TOO_SHORT,
                                 (SAMPLE_TAD * nanosPerTAD) + " nS");
                        }
                        stateTransition(ADCState.CONVERTING);
                    }
                    // The only exit from SAMPLING here is CONVERTING. The pins are latched at the
                    // step where the trigger arrived, using the curChannel value from before the
                    // conversion.
                    if (adcState != ADCState.SAMPLING) finishSample();
                    break;
                case CONVERTING:
                    // When the conversion time has elapsed, the last active channel ends the
                    // round, returning to IDLE in manual mode or to SAMPLING with ASAM. Any other
                    // channel re-enters CONVERTING, which arms a fresh 12 or 14 TAD target.
                    if (adcClock >= adcClockTarget) {
                        if ((curChannel + 1) == activeChannels) {
                            if (adcASAM == 0) stateTransition(ADCState.IDLE);
                            else stateTransition(ADCState.SAMPLING);
                        } else stateTransition(ADCState.CONVERTING);
                        // The transition runs before finishConversion because entering SAMPLING
                        // clears DONE, and finishConversion may then set it. In the reverse order,
                        // a DONE set at the end of a round would be wiped at once.
                        finishConversion();
                        // See if we can roll straight into another sampling if ADSIMSAM = 0 ready for next conversion
                        if ((adcState == ADCState.CONVERTING) && (adcSIMSAM == 0)) finishSample();
                    }
                    break;
            }

            // The flags are cleared on every inner step and not only once per call, so a single
            // event can end at most one sampling window.
            firedINT0 = false;
            firedINTX = false;
            firedTMR1 = false;
            firedTMR3 = false;
            firedTMR5 = false;
            firedCTMU = false;
            firedMCPWM = false;
            firedMCPWM1 = false;
            firedMCPWM2 = false;

            firedPWMP = false;
            firedPWMS = false;
            firedPWM2 = false;
            firedPWM1P = false;
            firedPWM2P = false;
            firedPWM3P = false;
            firedPWM4P = false;
            firedPWM5P = false;
            firedPWM6P = false;
            firedPWM7P = false;
        }
    }

    /**
     * The new state's clock target and SAMP/DONE bits are set first, and adcState is assigned
     * last. Each case therefore sees the previous state in adcState while it runs.
     */
    protected void stateTransition(ADCState newState) {
        switch (newState) {
            // Entering OFF through this path also resets all round counters via abortConversion.
            case OFF: /* must also be in abort path, conversion must be aborted */
                abortConversion();
                break;
            case WARM_UP:
                // Zeroing adcClock lets the warm-up target be the absolute value adcWarmup, rather
                // than an offset.
                adcClock = 0; // target of multiple of the warm up for each region we process
                adcClockTarget = adcWarmup;
                break;
            case IDLE:
                adcClockTarget = Long.MAX_VALUE; // its only valid once we leave IDLE (never-never land until then)
                break;
            case SAMPLING:
                // Example with a 100 nS TAD: a triggered source gets a minimum window of 500 nS.
                // AUTO with SAMC = 3 ends sampling after 300 nS.
                switch (decodedSSRC) {
                    case SAMP:
                    case INT0:
                    case INTX:
                    case TMR1:
                    case TMR3:
                    case TMR5:
                    case MCPWM:
                    case MCPWM1:
                    case MCPWM2:
                    case PWMP:
                    case PWMS:
                    case PWM2:
                    case PWM1P:
                    case PWM2P:
                    case PWM3P:
                    case PWM4P:
                    case PWM5P:
                    case PWM6P:
                    case PWM7P:
                    case CTMU:
                        adcClockTarget = adcClock + (SAMPLE_TAD * nanosPerTAD); // (sample time)
                        break;
                    case AUTO:
                        adcClockTarget = adcClock + (adcSAMC * nanosPerTAD); // (sample time)
                        break;
                }
                // With auto-sampling, the simulated hardware sets SAMP itself. In manual mode
                // software owns the bit.
                if (adcASAM == 1) sfrADCON1.setFieldValue("SAMP", 1);
                // A new sample clears DONE left over from the previous round.
                if (hasDONE) {
                    if (adcDONE == 1) sfrADCON1.privilegedSetFieldValue("DONE", 0);
                }
                break;
            case CONVERTING:
                // Conversion takes 12 TADs in 10-bit mode and 14 in 12-bit mode. For example, a 75
                // nS TAD gives 900 or 1050 nS.
                adcClockTarget = adcClock + ((adcAD12B == 0) ? 12 : 14) * nanosPerTAD;
                // For hardware or auto triggers (SSRC not 0) the end of sampling clears SAMP. For
                // the manual source, software has already cleared it to trigger the conversion.
                if (adcSSRC != 0 && adcSAMP == 1) sfrADCON1.setFieldValue("SAMP", 0);
                if (hasDONE) {
                    if (adcDONE == 1) sfrADCON1.privilegedSetFieldValue("DONE", 0);
                }
                break;
            default:
                break;
        }
        adcState = newState;
    }

    /**
     * When altSCL is set, sclInjection is called and its return value discarded before the
     * counters return to the start of a round.
     */
    protected void abortConversion() {
        if (altSCL) sclInjection();
        resetInternalValues();
    }

    /**
     * The result is written, and observers notified, only when the target ADCBUF register exists.
     */
    protected void finishConversion() {
        if ((curOutBuf < sfrADCBUF.length) && (sfrADCBUF[curOutBuf] != null)) {
            sfrADCBUF[curOutBuf].privilegedWrite(formattedResult(curChannel));
            notifyObservers();
        }
        // With auto-sampling, SAMP is set again right after a result so the next sample begins.
        if (hasSAMP && adcASAM == 1) {
             sfrADCON1.setFieldValue("SAMP", 1);
        }
        // DONE and ADIF are raised when the last conversion of the interrupt round finishes. With
        // SMPI = 3 that is the fourth conversion, when curConversion is 3. With DMA present they
        // are raised after every conversion.
        if ((curConversion == adcSMPI) || hasDMA) {
            if (hasDONE) sfrADCON1.privilegedSetFieldValue("DONE", 1);
            if (hasADIF) sfrIFS.privilegedSetFieldValue(fieldADIF, 1);
        }
        // incCurConversion comes last because, at the end of a round, it overrides the buffer
        // index that incCurOutBuf just produced with 0 or 8. incCurChannel may toggle the ALT
        // selection for the next sample.
        incCurChannel();
        incCurOutBuf();
        incCurConversion();
    }

    /**
     * Announces a finished result to peripheral observers, passing a byte offset into the DMA area
     * or, failing that, no offset at all.
     */
    protected void notifyObservers() {
        boolean notified = false;

        // The offset is computed only when ADDMABM is 0. Pins are matched by reference against the
        // CH positive pin latched for curChannel.
        if (adcADDMABM == 0) {
            if (pinVP[curChannel] != null) {
                for (int p = 0; p < 32; p++) {
                    if (pinAN[p] == pinVP[curChannel]) {
                        // Example: the input is AN3, DMABL = 2 (4 words per input) and curDMAPtr =
                        // 1. The offset is then (3*4 + 1)*2 = 26.
                        long offset = ((p * DMA_BUF_SIZE[adcDMABL]) + curDMAPtr) * 2; // *2 for each node being 16 bits
                        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, offset);
                        notified = true;
                        break;
                    }
                }
            }
        }
        if (!notified) notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null); // if we couldn't determine the address, just give it bang
    }

    /**
     * Example with 4 active channels: 3 wraps to 0 and the ALT set may toggle. With one channel
     * the toggle check runs after every conversion.
     */
    protected void incCurChannel() {
        curChannel = ((curChannel + 1) % activeChannels);
        if (curChannel == 0) switchALTS();
    }

    protected void incCurDMAPtr() {
        curDMAPtr++;
        // The pointer cycles through the DMA_BUF_SIZE[DMABL] words used for the address.
        if (curDMAPtr >= DMA_BUF_SIZE[adcDMABL]) curDMAPtr = 0;
    }

    /**
     * Counts conversions from 0 to adcSMPI. On wrapping, the DMA word pointer advances and the
     * buffer index is repositioned. With SMPI = 0 this wraps after every conversion.
     */
    protected void incCurConversion() {
        curConversion++;
        if (curConversion > adcSMPI) {
            curConversion = 0;
            incCurDMAPtr();
            resetCurOutBuf();
        }
    }

    /**
     * The upper limit is SMPI, or SMPI + 8 while BUFS = 1 marks the upper half. Example with SMPI
     * = 3 filling from 8: results go to buffers 8, 9, 10 and 11. The index also wraps to 0 when
     * the next register is absent or beyond the array.
     */
    protected void incCurOutBuf() {
        int maxOutBufs = adcSMPI;
        if (adcBUFS == 1) maxOutBufs = maxOutBufs + 8;
        curOutBuf++;
        if ((curOutBuf > maxOutBufs) || (curOutBuf >= sfrADCBUF.length) || (sfrADCBUF[curOutBuf] == null)) curOutBuf = 0;
    }

    /**
     * Double buffering applies only when ADCBUF15 exists, BUFM = 1 and a BUFS field exists. The
     * cached BUFS value picks the half to fill next, then the bit is flipped: BUFS 0 starts at
     * buffer 8 and sets BUFS to 1, while BUFS 1 starts at 0 and clears it.
     */
    protected void resetCurOutBuf() {
        curOutBuf = 0;
        if ((sfrADCBUF[15] != null) && (adcBUFM == 1) && (hasBUFS)) {
            if (adcBUFS == 0) curOutBuf = 8;
            sfrADCON2.privilegedSetFieldValue("BUFS", 1-adcBUFS);
        }
    }

    /**
     * Converts the latched voltage difference of a channel into a raw count, then packs it
     * according to FORM.
     */
    protected long formattedResult(int channel) {
        long result = 0;

        if (altSCL) {
           result = sclInjection();
        } else {
            double dresult = 0.0;
            double scale = 0.0;
            // Example: VP = 1.0 V, VN = 0 V, references 3.3 V and 0 V, 10-bit mode. The step size
            // is 3.3/1024 V, about 3.22 mV, and 1.0 V divided by it is about 310.3, which
            // truncates to 310.
            dresult = (latchedVP[channel] - latchedVN[channel]);
            if (dresult < 0.0) dresult = 0.0;                       // clamp low
            // The upper clamp compares against the positive reference level itself, not the span
            // between the two references.
            if (dresult > latchedAVREFP) dresult = latchedAVREFP;   // clamp high
            scale = (latchedAVREFP - latchedAVREFN);                // find scale factor
            scale /= (adcAD12B == 0)? 1024 : 4096;                  // 10-bit or 12-bit range
            dresult /= scale;                                       // make "digital"
            // Truncation toward zero; a full-scale input gives 1024 or 4096, which is held at the
            // top count.
            result = (long) dresult;                                // slam and pass on
            long maxCount = (adcAD12B == 0) ? 1023 : 4095;
            if (result > maxCount) result = maxCount;
        }

        switch (adcFORM) {
            case 0: // Integer
                // Unsigned integer: only the low 10 or 12 bits of the count are kept.
                if (adcAD12B == 0) result = result & 0x3FF;
                else result = result & 0xFFF;
                break;
            case 1: // Signed integer
                if (adcAD12B == 0) {
                    result = result & 0x3FF;
                    // For 10-bit signed output, a result below mid-scale gets its upper bits set.
                    // Example: 0x100 becomes 0xFF00 and 0x300 becomes 0x100. The 0xFE00 pattern also
                    // overlaps bit 9.
                    if ((result & 0x200) == 0) result = result | 0xFE00;
                    else result = result & 0x1FF;
                } else {
                    result = result & 0xFFF;
                    // The 12-bit case follows the same pattern: 0x400 becomes 0xFC00 and 0xC00
                    // becomes 0x400.
                    if ((result & 0x800) == 0) result = result | 0xF800;
                    else result = result & 0x7FF;
                }
                break;
            // Fractional: the count is left-justified into 16 bits. For example, 10-bit 0x200
            // shifted left by 6 gives 0x8000, and 12-bit 0x800 shifted left by 4 also gives
            // 0x8000.
            case 2: // Fractional
                if (adcAD12B == 0) {
                    result = result & 0x3FF;
                    result = result << 6;
                } else {
                    result = result & 0xFFF;
                    result = result << 4;
                }
                break;
            // The count is left-justified and bit 15 is inverted, so mid-scale maps to zero.
            // Example: 0x200 shifted left by 6 is 0x8000, which becomes 0x0000, while 0x100
            // becomes 0x4000 and then 0xC000.
            case 3: // Flipped signed fractional
                if (adcAD12B == 0) {
                    result = result & 0x3FF;
                    result = result << 6;
                    if ((result & 0x8000) != 0) result = result & 0x7FFF;
                    else result = result | 0x8000;
                } else {
                    result = result & 0xFFF;
                    result = result << 4;
                    if ((result & 0x8000) != 0) result = result & 0x7FFF;
                    else result = result | 0x8000;
                }
                break;
        }
        // A FORM value outside 0 to 3 returns the raw count without any masking.
        return(result);
    }

    /* Snapshot pin values, transitions in sampling will forever be missed */
    protected void finishSample() {
        // The order matters: first decide which channels sample, then resolve their pins for the
        // current ALT set, then read the voltages.
        determineChannelsSampling();
        determineChannelPins();
        samplePins();
    }

    protected void switchALTS() {
        // With ALTS = 0 the A selections stay in use permanently.
        if (adcALTS == 1) curALT = 1 - curALT;
    }

    protected void samplePins() {
        // A reference pin that was not resolved reads as 0.0 V.
        if (pinAVREFN != null) {
            latchedAVREFN = pinAVREFN.getAnalogValue();
        } else {
            latchedAVREFN = 0.0;
        }
        if (pinAVREFP != null) {
            latchedAVREFP = pinAVREFP.getAnalogValue();
        } else {
            latchedAVREFP = 0.0;
        }
        for (int c = 0; c < 4; c++) {
            // Channels not sampling this time keep their earlier latched voltages.
            if (channelSampling[c]) {
                if (pinVN[c] != null) {
                    latchedVN[c] = pinVN[c].getAnalogValue();
                } else latchedVN[c] = 0.0;
                if (pinVP[c] != null) {
                    latchedVP[c] = pinVP[c].getAnalogValue();
                } else latchedVP[c] = 0.0;
            }
        }
    }

    /**
     * Returns every counter to the start of a round and reselects the A input set. It runs on
     * abort and on every start or stop.
     */
    protected void resetInternalValues() {
        curALT = 0;
        curOutBuf = 0;
        curScan = 0;
        curChannel = 0;
        curConversion = 0;
        curDMAPtr = 0;
    }

    protected void determineChannelsSampling() {
        // In 12-bit mode only CH0 is marked as sampling; the loop over the enabled channels is
        // skipped.
        if (adcAD12B == 1) channelSampling[0] = true;
        else {
            // Begin with all enabled channels sampling
            for (int c = 0; c < activeChannels; c++) {
                channelSampling[c] = channelEnabled[c];
            }
        }

        // If SIMSAM == 0, we can only sample when current active
        if (adcSIMSAM == 0) {
            // Example with 4 channels and curChannel = 2: only channelSampling[2] stays true, so
            // the channels are sampled one after another.
            for (int c = 0; c < activeChannels; c++) {
                channelSampling[c] = channelSampling[c] & (c == curChannel);
            }
        }
    }

    /**
     * Only sampling channels get new pins. Other channels keep the pins chosen earlier, which
     * notifyObservers may still read.
     */
    protected void determineChannelPins() {
        if (channelSampling[0]) {
            pinVN[0] = determineCH0N();
            pinVP[0] = determineCH0S();
        }
        for (int c = 1; c < 4; c++) {
            if (channelSampling[c]) {
                pinVN[c] = determineCH123N(c);
                pinVP[c] = determineCH123S(c);
            }
        }
    }

    /**
     * A select value of 0 picks AN0, AN1 and AN2 for CH1 to CH3. Any non-zero value picks AN3, AN4
     * and AN5.
     */
    protected Pin determineCH123S(int channel) {
        int ch123s = (curALT == 0) ? adcCH123SA : adcCH123SB;
        Pin pin = null;

        switch (channel) {
            case 1:
                pin = (ch123s == 0 )? pinAN[0] : pinAN[3];
                break;
            case 2:
                pin = (ch123s == 0 )? pinAN[1] : pinAN[4];
                break;
            case 3:
                pin = (ch123s == 0 )? pinAN[2] : pinAN[5];
                break;
        }
        return(pin);
    }

    /**
     * Select values 0 and 1 both use the negative reference. Value 2 picks AN6 to AN8 and 3 picks
     * AN9 to AN11. Any other value returns null, and the latched negative voltage then reads 0.0
     * V.
     */
    protected Pin determineCH123N(int channel) {
        int ch123n = (curALT == 0) ? adcCH123NA : adcCH123NB;
        Pin pin = null;

        switch (channel) {
            case 1:
                switch (ch123n) {
                    case 0:
                    case 1:
                        pin = pinAVREFN;
                        break;
                    case 2:
                        pin = pinAN[6];
                        break;
                    case 3:
                        pin = pinAN[9];
                        break;
                }
                break;
            case 2:
                switch (ch123n) {
                    case 0:
                    case 1:
                        pin = pinAVREFN;
                        break;
                    case 2:
                        pin = pinAN[7];
                        break;
                    case 3:
                        pin = pinAN[10];
                        break;
                }
                break;
            case 3:
                switch (ch123n) {
                    case 0:
                    case 1:
                        pin = pinAVREFN;
                        break;
                    case 2:
                        pin = pinAN[8];
                        break;
                    case 3:
                        pin = pinAN[11];
                        break;
                }
                break;
        }
        return(pin);
    }

    /**
     * The layout depends on typeCHON. With TC_VREF_AN0_AN6, a value n from 1 to 7 picks AN(n-1).
     * Values outside a layout's cases return null.
     */
    protected Pin determineCH0N() {
        Pin pin = null;
        int curCH0N = (curALT == 0) ? adcCH0NA : adcCH0NB;

        switch (typeCHON) {
            case TC_VREF_AN1:
                switch (curCH0N) {
                    case 0:
                        pin = pinAVREFN;
                        break;
                    case 1:
                        pin = pinAN[1];
                        break;
                }
                break;
            case TC_VREF_AN0_AN6:
                switch (curCH0N) {
                    case 0:
                        pin = pinAVREFN;
                        break;
                    case 1:
                        pin = pinAN[0];
                        break;
                    case 2:
                        pin = pinAN[1];
                        break;
                    case 3:
                        pin = pinAN[2];
                        break;
                    case 4:
                        pin = pinAN[3];
                        break;
                    case 5:
                        pin = pinAN[4];
                        break;
                    case 6:
                        pin = pinAN[5];
                        break;
                    case 7:
                        pin = pinAN[6];
                        break;
                }
                break;
        }
        return(pin);
    }

    protected Pin determineCH0S() {
        Pin pin = null;
        if (adcCSCNA == 0) {
            int curCH0S = (curALT == 0) ? adcCH0SA : adcCH0SB;
            switch (typeCHOS) {
                case TC_ALL:
                    // TC_ALL uses the select value directly as the AN index. TC_CTMU_LIMITED
                    // accepts only values below 24 and returns null otherwise.
                    pin = pinAN[curCH0S];
                    break;
                case TC_CTMU_LIMITED:
                    if (curCH0S < 24) pin = pinAN[curCH0S];
                    break;
            }
        } else {

            /* Count enabled analog channels */
            int numANsScanned = 0;
            // In scan mode, the number of set CSS bits is counted first.
            for (int i = 0; i < 32; i++) {
                if (adcCSS[i] == 1) numANsScanned++;
            }
            // With no inputs scanned, the pin stays null and CH0 samples 0.0 V.
            if (numANsScanned == 0) {
                /* Generate a warning if no AN pins are being scanned */
                msgHandler.outputWarning(MessageHandler.WARNING.ADC_W007_NO_PINS_SCANNED);
            } else {
                /* Scan CSSx bits until we run to the correct conversion number */
                int curAN = 0; /* Search for the next selected analog channel (index from zero) */
                int numFound = 0;
                // The loop finds the (curConversion+1)-th set CSS bit. Example: bits 1, 4 and 7
                // are set and curConversion = 1. The search passes AN1 (first match) and stops at
                // AN4. If curConversion is 3, the search wraps past AN31 and lands on AN1 again.
                while (numFound <= curConversion) {
                    if (adcCSS[curAN] == 1) numFound++;
                    if (numFound <= curConversion) curAN++;
                    if (curAN >= 32) curAN = 0; // about to index an invalid value (end of ANs reached)
                }
                pin = pinAN[curAN];
            }
        }
        return(pin);
    }

    /**
     * ADON = 1 enters WARM_UP, which zeroes the clock, and registers the ADC for update calls.
     * ADON = 0 aborts, unregisters, and sets OFF directly without going through stateTransition.
     * The counters are reset in both cases.
     */
    protected void startOrStopADC() {
        if (adcADON == 1)  {
            stateTransition(ADCState.WARM_UP);
            periphSet.addToActivePeripheralList(this);
        } else {
            abortConversion();
            periphSet.removeFromActivePeripheralList(this);
            adcState = ADCState.OFF; // hard set to avoid any internal state machine shpanigans
        }
        resetInternalValues();
    }

    protected void determineTAD() {
        // With ADRC = 0, TAD is derived from the instruction cycle and ADCS. TA_05_32: a 25 nS
        // cycle with ADCS = 5 gives 25*6/2 = 75 nS, and integer division makes ADCS = 0 give 12
        // nS. TA_1_64 and TA_1_256 use ADCS + 1 whole cycles. An ADCS value beyond the type's
        // range leaves the previous TAD unchanged.
        if (adcADRC == 0)
            switch (typeADCS) {
                case TA_05_32:
                    nanosPerTAD = (nanosPerCycle * (adcADCS + 1)) / 2;
                    break;
                case TA_1_64:
                    if (adcADCS < 64) nanosPerTAD = (nanosPerCycle * (adcADCS + 1));
                    break;
                case TA_1_256:
                    if (adcADCS < 256) nanosPerTAD = (nanosPerCycle * (adcADCS + 1));
                    break;
            }
        else {
            // The RC clock supplies TAD independently of the instruction cycle.
            nanosPerTAD = nanosPerRC;
        }
        if (nanosPerTAD < MIN_TAD) msgHandler.outputWarning(MessageHandler.WARNING.ADC_W004_TAD_TOO_SMALL, MIN_TAD + " nS");
    }

    /**
     * Chooses which pins act as the positive and negative converter references for the device's
     * VCFG layout. samplePins reads the chosen pins at each sample end.
     */
    protected  void determineReferenceVoltages() {
        switch (typeVCFG) {
            case STANDARD:
                // Values 1 and 3 take the positive reference from VREF+, and values 2 and 3 take
                // the negative reference from VREF-. Value 0 uses the analog supply rails.
                switch (adcVCFG) {
                    case 1:
                        pinAVREFP = pinVREFP;
                        pinAVREFN = pinAVSS;
                        break;
                    case 2:
                        pinAVREFP = pinAVDD;
                        pinAVREFN = pinVREFN;
                        break;
                    case 3:
                        pinAVREFP = pinVREFP;
                        pinAVREFN = pinVREFN;
                        break;
                    default:
                        pinAVREFP = pinAVDD;
                        pinAVREFN = pinAVSS;
                        break;
                }
                break;
            case NO_VREF:
                pinAVREFP = pinAVDD;
                pinAVREFN = pinAVSS;
                break;
            case SEPARATE: // NOTE: Warning if band gap request
                // In this layout, positive and negative references are chosen by separate fields.
                // A value not listed leaves the previous pin assignment in place.
                switch (adcVCFG) {
                    case 0:
                        pinAVREFP = pinAVDD;
                        break;
                    case 1:
                        pinAVREFP = pinVREFP;
                        break;
                    case 2: // band gap
                    case 3: // band gap
                        pinAVREFP = pinAVDD;
                        msgHandler.outputWarning(MessageHandler.WARNING.ADC_W104_BAND_GAP_NOT_SUPPORTED);
                        break;
                }
                switch (adcNVCFG) {
                    case 0:
                        pinAVREFN = pinAVSS;
                        break;
                    case 1:
                        pinAVREFN = pinVREFN;
                        break;
                }
                break;
        }
    }

    /**
     * Maps the raw SSRC code, interpreted according to famRefMan, to the trigger that ends
     * sampling. Any code without a listed case keeps the manual SAMP source.
     */
    protected void determineSampleTrigger() {
        decodedSSRC = DecodeSSRC.SAMP; // set in initialization state until we make a true determination

        switch (famRefMan) {
            case DS39705:
                switch (adcSSRC) {
                    case 0: // SAMP
                        break;
                    case 1:
                        decodedSSRC = DecodeSSRC.INT0;
                        break;
                    case 2:
                        decodedSSRC = DecodeSSRC.TMR3;
                        break;
                    case 4:
                        decodedSSRC = DecodeSSRC.CTMU;
                        break;
                    case 6:
                        decodedSSRC = DecodeSSRC.CTMU;
                        break;
                    case 7: // Auto
                        decodedSSRC = DecodeSSRC.AUTO;
                        break;
                }
                break;
            case DS39737:
                switch (adcSSRC) {
                    case 0: // SAMP
                        break;
                    case 1:
                        decodedSSRC = DecodeSSRC.INT0;
                        break;
                    case 2:
                        decodedSSRC = DecodeSSRC.TMR3;
                        break;
                    case 3:
                        decodedSSRC = DecodeSSRC.MCPWM1;
                        break;
                    case 7: // Auto
                        decodedSSRC = DecodeSSRC.AUTO;
                        break;
                }
                break;
            case DS39739:
                switch (adcSSRC) {
                    case 0: // SAMP
                        break;
                    case 1:
                        decodedSSRC = DecodeSSRC.INT0;
                        break;
                    case 2:
                        decodedSSRC = DecodeSSRC.TMR3;
                        break;
                    case 3:
                        decodedSSRC = DecodeSSRC.TMR5;
                        break;
                    case 4:
                        decodedSSRC = DecodeSSRC.CTMU;
                        break;
                    case 5:
                        decodedSSRC = DecodeSSRC.TMR1;
                        break;
                    case 7: // Auto
                        decodedSSRC = DecodeSSRC.AUTO;
                        break;
                }
                break;
            case DS70064:
            case DS70065:
                switch (adcSSRC) {
                    case 0: // SAMP
                        break;
                    case 1:
                        decodedSSRC = DecodeSSRC.INT0;
                        break;
                    case 2:
                        decodedSSRC = DecodeSSRC.TMR3;
                        break;
                    case 3:
                        decodedSSRC = DecodeSSRC.MCPWM;
                        break;
                    case 7: // Auto
                        decodedSSRC = DecodeSSRC.AUTO;
                        break;
                }
                break;
            case DS70183:
                switch (adcSSRC) {
                    case 0: // SAMP
                        break;
                    case 1:
                        decodedSSRC = DecodeSSRC.INT0;
                        break;
                    case 2:
                        // The meaning of codes 2 and 4 depends on adc: value 0 maps code 2 to TMR3
                        // and code 4 to TMR5, and any other value swaps them.
                        decodedSSRC = ((adc == 0))? DecodeSSRC.TMR3 : DecodeSSRC.TMR5;
                        break;
                    case 3:
                        decodedSSRC = DecodeSSRC.MCPWM1;
                        break;
                    case 4:
                        decodedSSRC = ((adc == 0))? DecodeSSRC.TMR5 : DecodeSSRC.TMR3;
                        break;
                    case 5:
                        decodedSSRC = DecodeSSRC.MCPWM2;
                        break;
                    case 7: // Auto
                        decodedSSRC = DecodeSSRC.AUTO;
                        break;

                }
                break;
            case DS70225:
                switch (adcSSRC) {
                    case 0: // SAMP
                        break;
                    case 1:
                        decodedSSRC = DecodeSSRC.INTX;
                        break;
                    case 2:
                        decodedSSRC = ((adc == 0))? DecodeSSRC.TMR3 : DecodeSSRC.TMR5;
                        break;
                    case 7: // Auto
                        decodedSSRC = DecodeSSRC.AUTO;
                        break;

                }
                break;
            case DS70621:
                // SSRCG is placed above bit 8 and combined with SSRC into one value for matching.
                // For example, SSRCG 0 with SSRC 3 gives 0x03, which maps to PWMP.
                int combinedSSRC = (adcSSRCG << 8) | adcSSRC;
                switch (combinedSSRC) {
                    case 0x00: // SAMP
                        break;
                    case 0x01:
                        decodedSSRC = DecodeSSRC.INT0;
                        break;
                    case 0x02:
                        decodedSSRC = DecodeSSRC.TMR3;
                        break;
                    case 0x03:
                        decodedSSRC = DecodeSSRC.PWMP;
                        break;
                    case 0x04:
                        decodedSSRC = DecodeSSRC.TMR5;
                        break;
                    case 0x05:
                        decodedSSRC = DecodeSSRC.PWMS;
                        break;
                    case 0x07: // Auto
                        decodedSSRC = DecodeSSRC.AUTO;
                        break;
                    case 0x08:
                        decodedSSRC = DecodeSSRC.PWM1P;
                        break;
                    case 0x09:
                        decodedSSRC = DecodeSSRC.PWM2P;
                        break;
                    case 0x0A:
                        decodedSSRC = DecodeSSRC.PWM3P;
                        break;
                    case 0x0B:
                        decodedSSRC = DecodeSSRC.PWM4P;
                        break;
                    case 0x0C:
                        decodedSSRC = DecodeSSRC.PWM5P;
                        break;
                    case 0x0D:
                        decodedSSRC = DecodeSSRC.PWM6P;
                        break;
                    case 0x0E:
                        decodedSSRC = DecodeSSRC.PWM7P;
                        break;
                }
                break;
        }
    }

    /**
     * CHPS 0 enables CH0 only and 1 enables CH0 and CH1. Both 2 and 3 enable all four channels.
     * Any other value leaves the earlier setting unchanged.
     */
    protected void determineEnabledChannels() {
        switch (adcCHPS) {
            case 0: // 1 active
                channelEnabled[0] = true;
                channelEnabled[1] = false;
                channelEnabled[2] = false;
                channelEnabled[3] = false;
                activeChannels = 1;
                break;
            case 1: // 2 active
                channelEnabled[0] = true;
                channelEnabled[1] = true;
                channelEnabled[2] = false;
                channelEnabled[3] = false;
                activeChannels = 2;
                break;
            case 2:
            case 3:
                channelEnabled[0] = true;
                channelEnabled[1] = true;
                channelEnabled[2] = true;
                channelEnabled[3] = true;
                activeChannels = 4;
                break;
        }
    }

    /**
     * Handles ADCON1 changes. The base update runs first, then this override compares current adc*
     * values with their prev* counterparts and acts only on the fields that changed.
     */
    protected class ObserverADCON1 extends ObserverADCON1Common {

        public ObserverADCON1() {
            super();
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            super.update(generator, event, source);

            // The updating flag keeps this handler from running again while its own register
            // writes raise further change events.
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                if (adcADON != prevADON) startOrStopADC();
                if ((adcSSRC != prevSSRC) || (adcSSRCG != prevSSRCG)) determineSampleTrigger();
                // Entering 12-bit mode forces CHPS to 0, matching determineChannelsSampling, which
                // samples only CH0 in that mode. The write goes through setFieldValue, so change
                // notification for ADCON2 takes place.
                if ((adcAD12B == 1) && (prevAD12B == 0)) if (hasCHPS) if (adcCHPS != 0) sfrADCON2.setFieldValue("CHPS", 0); // force only first channel
                updating = false;
            }
        }
    }

    /**
     * Handles ADCON2 changes, recomputing the reference pins when either VCFG field moved and the
     * channel count when CHPS moved.
     */
    protected class ObserverADCON2 extends ObserverADCON2Common {

        public ObserverADCON2() {
            super();
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            super.update(generator, event, source);

            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                if ((adcVCFG != prevVCFG) || (adcNVCFG != prevNVCFG)) determineReferenceVoltages();
                if (adcCHPS != prevCHPS) determineEnabledChannels();
                updating = false;
            }
        }
    }

    /**
     * Handles ADCON3 changes by recomputing TAD when the clock source or its divider changed.
     */
    protected class ObserverADCON3 extends ObserverADCON3Common {

        public ObserverADCON3() {
            super();
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            super.update(generator, event, source);

            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                if ((adcADRC != prevADRC) || (adcADCS != prevADCS)) determineTAD();
                updating = false;
            }
        }
    }

    /**
     * Records trigger events, but only for the source currently selected by decodedSSRC, so events
     * from every other source are ignored. Timer notifications whose payload is TIMER_START are
     * skipped, leaving other timer events to trigger. PWM sources that take an Integer payload
     * only fire when it names the expected generator number.
     */
    protected class PeriphTriggerObserver implements Peripheral.PeripheralObserver {

        @Override
        public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject) {
            boolean startEvent = false;

            if (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT) {
                switch (decodedSSRC) {
                    case INT0:
                        if (generator == periphINT) firedINT0 = true;
                        break;
                    case INTX:
                        if (generator == periphINT) firedINTX = true;
                        break;
                    case TMR1:
                        startEvent = (eventObject == Timer.TimerEvent.TIMER_START);
                        if ((generator == periphTMR1) && !startEvent) firedTMR1 = true;
                        break;
                    case TMR3:
                        startEvent = (eventObject == Timer.TimerEvent.TIMER_START);
                        // sfrT2CON is read only when the event comes from TMR2. TMR2 is observed
                        // only when sfrT2CON exists, so the reference is non-null here.
                        if (!startEvent) if ((generator == periphTMR3) ||
                            ((generator == periphTMR2) && (sfrT2CON.getFieldValue(FIELD_T32) == 1))) firedTMR3 = true;
                        break;
                    case TMR5:
                        startEvent = (eventObject == Timer.TimerEvent.TIMER_START);
                        if (!startEvent) if ((generator == periphTMR5) ||
                            ((generator == periphTMR4) && (sfrT4CON.getFieldValue(FIELD_T32) == 1))) firedTMR5 = true;
                        break;
                    case MCPWM:
                        if (generator == periphPWM) firedMCPWM = true;
                        break;
                    case MCPWM1:
                        if (generator == periphPWM && (eventObject != null) && (eventObject instanceof Integer))
                            if (((Integer)eventObject).intValue() == 1) firedMCPWM1 = true;
                        break;
                    case MCPWM2:
                        if (generator == periphPWM && (eventObject != null) && (eventObject instanceof Integer))
                            if (((Integer)eventObject).intValue() == 2) firedMCPWM2 = true;
                        break;
                    case PWMP:
                        if (generator == periphPWM) firedPWMP = true;
                        break;
                    case PWMS:
                        if (generator == periphPWM) firedPWMS = true;
                        break;
                    case PWM2:
                        if (generator == periphPWM && (eventObject != null) && (eventObject instanceof Integer))
                            if (((Integer)eventObject).intValue() == 2) firedPWM2 = true;
                        break;
                    case PWM1P:
                        if (generator == periphPWM && (eventObject != null) && (eventObject instanceof Integer))
                            if (((Integer)eventObject).intValue() == 1) firedPWM1P = true;
                        break;
                    case PWM2P:
                        if (generator == periphPWM && (eventObject != null) && (eventObject instanceof Integer))
                            if (((Integer)eventObject).intValue() == 2) firedPWM2P = true;
                        break;
                    case PWM3P:
                        if (generator == periphPWM && (eventObject != null) && (eventObject instanceof Integer))
                            if (((Integer)eventObject).intValue() == 3) firedPWM3P = true;
                        break;
                    case PWM4P:
                        if (generator == periphPWM && (eventObject != null) && (eventObject instanceof Integer))
                            if (((Integer)eventObject).intValue() == 4) firedPWM4P = true;
                        break;
                    case PWM5P:
                        if (generator == periphPWM && (eventObject != null) && (eventObject instanceof Integer))
                            if (((Integer)eventObject).intValue() == 5) firedPWM5P = true;
                        break;
                    case PWM6P:
                        if (generator == periphPWM && (eventObject != null) && (eventObject instanceof Integer))
                            if (((Integer)eventObject).intValue() == 6) firedPWM6P = true;
                        break;
                    case PWM7P:
                        if (generator == periphPWM && (eventObject != null) && (eventObject instanceof Integer))
                            if (((Integer)eventObject).intValue() == 7) firedPWM7P = true;
                        break;
                }
            }
        }
    }
}
