/*
 * Simulates an A/D converter that converts analog inputs in pairs, an even pin and an odd pin, one
 * pair at a time. Pairs are queued into pendingConversions by three routes: software-trigger bits
 * written to ADCON1 or ADCPC, and events from the PWM, TMR1 and TMR2 peripherals. Each update call
 * advances adcClock and runs the handler for adcState. The handler picks the lowest-numbered
 * queued pair and moves it through sync delay, sampling and conversion in an order chosen by
 * conversionType. It then writes the results to ADCBUF, sets ready and interrupt flags and ADBASE,
 * and chains to the next pair or goes idle. The shared updating flag keeps the SFR observers from
 * reacting to the class's own register writes, and init must run before update.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A class to simulate the Analog to Digital Converter (A/D Converter) peripheral
 * as found on some 16-bit Microchip devices.
 * This class simulates the ADC_ADCON peripheral derived from ADCCommon
 */
public class ADC_ADCON extends ADCCommon {

    /**
     * Modes chosen by determineConversionType: DUAL when numSARs is 2, SING otherwise; DEDIC for
     * pairs whose base is below FIRST_SHARED_PAIR, SHARED for the rest; SYNC/ASYNC from ASYNCSAMP,
     * SIMUL/SEQ from SEQSAMP, NORM/REV from ORDER. UNKNOWN means no current pair, and the
     * SING_SHARED modes ignore ASYNCSAMP and SEQSAMP.
     */
    protected enum CONVERSION_TYPE {
            UNKNOWN,
            DUAL_SHARED,
            DUAL_DEDIC_SYNC,
            DUAL_DEDIC_ASYNC,
            SING_DEDIC_SYNC_SIMUL_NORM,
            SING_DEDIC_SYNC_SIMUL_REV,
            SING_DEDIC_SYNC_SEQ_NORM,
            SING_DEDIC_SYNC_SEQ_REV,
            SING_DEDIC_ASYNC_SIMUL_NORM,
            SING_DEDIC_ASYNC_SIMUL_REV,
            SING_DEDIC_ASYNC_SEQ_NORM,
            SING_DEDIC_ASYNC_SEQ_REV,
            SING_SHARED_NORM,
            SING_SHARED_REV
    }
    /**
     * Length of each converting state; with nanosPerTAD 100 a conversion lasts 1400 ns, and
     * processStateConverting raises its early interrupt when 7 of these TADs remain.
     */
    protected final int CONVERSION_TIME = 14;        // in TADs
    /**
     * Copied into syncDelay, which stateTransition multiplies by nanosPerTAD when entering
     * SYNC_DELAY.
     */
    protected final int DEFAULT_SYNC_DELAY = 2;      // in TADs
    /**
     * Copied into adcWarmup by init; WARM_UP resets adcClock to 0 and waits until it reaches this
     * value.
     */
    protected final long DEFAULT_WARM_UP = 1000;     // in nano seconds
    /**
     * Pairs with base 0 to 3 count as dedicated, pairs with base 4 and above as shared.
     */
    protected final int FIRST_SHARED_PAIR = 4;
    /**
     * determineTAD only warns when a TAD is shorter than this; it never raises the TAD.
     */
    protected final int MIN_TAD = 75;                // in nano seconds
    protected final int SAMPLE_TIME = 2;             // in TADs
    /**
     * One entry per pair, index equal to base, filled by setupAnalogInputPairs; enquePairs and
     * ObserverADCPC look pairs up by that index.
     */
    protected ArrayList<AnalogInputPair> analogInputPairs = new ArrayList();
    protected ComparatorAnalogInputPair comparatorAIP = new ComparatorAnalogInputPair();
    protected CONVERSION_TYPE conversionType = CONVERSION_TYPE.UNKNOWN;
    /**
     * Pair being sampled or converted, null when none; every state after SYNC_DELAY reads its pins
     * and base, so it must be set before leaving IDLE or WARM_UP.
     */
    protected AnalogInputPair currentAnalogInputPair = null;
    /**
     * Set to 2 by determineNumSARs for two specific device names, otherwise stays 1.
     */
    protected int numSARs = 1;
    protected PeriphTriggerObserver observerPeriph = new PeriphTriggerObserver();
    /**
     * Queue of triggered pairs, kept free of duplicates by the contains checks and sorted by base
     * before each pick.
     */
    protected ArrayList<AnalogInputPair> pendingConversions = new ArrayList();
    protected Peripheral periphPWM = null;
    protected Peripheral periphTimer1 = null;
    protected Peripheral periphTimer2 = null;
    protected int syncDelay = DEFAULT_SYNC_DELAY;

/**
 * Constructs an instance of ADC_ADCON, represents ADC_ADCON peripheral
 * found on some dsPIC devices.
 * @param name the name of the module, in all capitals and containing no whitespace
 * @see Peripheral
 */
    public ADC_ADCON(String name) {
        super(name);
    } // ADC_ADCON()

    /**
     * super.init runs first because the local setup reads inherited fields: pinAVSS and pinAVDD,
     * nanosPerCycle and adcADCS for determineTAD, and pinAN for the pairs. Trigger peripherals are
     * only looked up here; their observers are attached later, when ADON is set.
     */
    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        // do local init
        observerADCON1 = new ObserverADCON1();
        // Six ADCPC observers, one per ADCPC register; observer c watches pairs 2c and 2c+1.
        for (int c = 0; c < 6; c++) {
            observerADCPC[c] = new ObserverADCPC(c);
        } // for loop
        adcWarmup = DEFAULT_WARM_UP;
        // The references default to the supply pins; formattedResult reads pinAVDD and pinAVSS
        // directly.
        pinAVREFN = pinAVSS;
        pinAVREFP = pinAVDD;
        determineTAD();
        determineNumSARs();
        setupAnalogInputPairs();
        setupObservers();
        findTriggerPeriphs();
    } // init()

    /**
     * ADCON1 field and companion SFR checks run only when ADCON1 exists. Ready bits may be a
     * per-pair PRDY field or a combined PxRDY set of bits, and either one is accepted.
     */
    @Override
    protected void sanityCheck() {
        if (sfrADCON1 != null) {
            if (!hasADON) {
                missingSFRField(PATTERN_ADCON1[adc], "ADON");
            }
            if (!hasADSIDL) {
                missingSFRField(PATTERN_ADCON1[adc], "ADSIDL");
            }
            if (!hasGSWTRG) {
                missingSFRField(PATTERN_ADCON1[adc], "GSWTRG");
            }
            if (!hasFORM) {
                missingSFRField(PATTERN_ADCON1[adc], "FORM");
            }
            if (!hasEIE) {
                missingSFRField(PATTERN_ADCON1[adc], "EIE");
            }
            if (!hasADCS_1) {
                missingSFRField(PATTERN_ADCON1[adc], "ADCS");
            }
            if (sfrADSTAT == null) {
                missingSFR("ADSTAT");
            }
            if (sfrADBASE == null) {
                missingSFR("ADBASE");
            }
            if (sfrADCPC[0] == null) {
                missingSFR(PATTERN_ADCPC[0]);
            }
            if (sfrADCBUF[0] == null) {
                missingSFR(PATTERN_ADCBUF[adc][0]);
            }
            if (pinAN[0] == null) {
                missingPin(PATTERN_AN[0]);
            }
        }
        if (sfrADSTAT != null && !hasPRDY[0] && !hasPxRDY) {
            missingSFRField("ADSTAT", PATTERN_PRDY[0]);
        }
        for (int c = 0; c < 6; c++) {
            if (sfrADCPC[c] != null) {
            }
        }
        if (sfrIFS == null) {
            missingSFR("IFS[0-9]");
        }
        // Pair i uses pins AN(2i) and AN(2i+1), so pair 5 needs AN10 and AN11; a pair missing
        // either pin has its interrupt, pending, software-trigger and trigger-source flags cleared
        // so later code treats it as having none.
        for (int i = 0; i < 13; i++) {
            if (hasIRQEN[i]) {
                if (pinAN[i * 2] == null || pinAN[i * 2 + 1] == null) {
                    hasIRQEN[i] = false;
                    hasPEND[i] = false;
                    hasSWTRG[i] = false;
                    hasTRGSRC[i] = false;
                }
            }
        }
    }

    /**
     * In idle mode with ADSIDL set, the module freezes and the clock does not advance.
     */
    @Override
    public void update() {
        if (adcADSIDL == 1 && inIdle) {
            return;
        } // if ADSIDL bit is set and inIdle
        // One call covers one instruction cycle of simulated time. Because determineTAD makes
        // nanosPerTAD a whole multiple of nanosPerCycle, the step below normally equals a full
        // cycle and the loop runs once.
        long targetCycle = adcClock + nanosPerCycle;
        long cycleInc = Math.min(nanosPerCycle, nanosPerTAD);
        // The mode is computed once per call. A pair picked during this call keeps the old mode
        // only until the next call, which SYNC_DELAY (at least 2 TADs) always leaves time for.
        determineConversionType();
        while (adcClock < targetCycle) {
            adcClock += cycleInc;
            // Clamping keeps adcClock from overshooting the cycle; e.g. with target 100 and step
            // 75, the second step stops at 100 instead of 150.
            if (adcClock > targetCycle) {
                adcClock = targetCycle;
            }
            switch (adcState) {
                case WARM_UP:
                    processStateWarmUp();
                    break;
                case IDLE:
                    processStateIdle();
                    break;
                case SYNC_DELAY:
                    processStateSyncDelay();
                    break;
                case SAMPLING:
                    processStateSampling();
                    break;
                case SAMPLING_EVEN:
                    processStateSamplingEven();
                    break;
                case SAMPLING_ODD:
                    processStateSamplingOdd();
                    break;
                case CONVERTING:
                    processStateConverting();
                    break;
                case CONVERTING_EVEN:
                    processStateConvertingEven();
                    break;
                case CONVERTING_ODD:
                    processStateConvertingOdd();
                    break;
            } // switch adcState
        } // while adcClock < targetCycle
    } // update()

    /**
     * Causes a transition into a new ADC state.
     *
     * @param newState ADCState to transition to
     * @see ADCState
     */
    protected void stateTransition(ADCState newState) {
        // Each state stores in adcClockTarget the clock value its handler waits for, counted from
        // the current adcClock; entering SAMPLING at 5000 with nanosPerTAD 100 gives a target of
        // 5200.
        switch (newState) {
            case OFF:
                // abortConversion runs before adcState is replaced, so it still sees the state
                // being left.
                abortConversion();
                break;
            case WARM_UP:
                // The clock restarts at 0, so the warm-up target is simply the warm-up duration.
                adcClock = 0;
                adcClockTarget = adcWarmup;
                break;
            case IDLE:
                abortConversion();
                // IDLE never times out; processStateIdle leaves it as soon as a pair is queued.
                adcClockTarget = Long.MAX_VALUE;
                break;
            case SYNC_DELAY:
                adcClockTarget = adcClock + (syncDelay * nanosPerTAD);
                break;
            case SAMPLING:
            case SAMPLING_EVEN:
            case SAMPLING_ODD:
                adcClockTarget = adcClock + (SAMPLE_TIME * nanosPerTAD);
                break;
            case CONVERTING:
            case CONVERTING_EVEN:
            case CONVERTING_ODD:
                adcClockTarget = adcClock + (CONVERSION_TIME * nanosPerTAD);
                break;
        } // switch newState of
        adcState = newState;
    } // stateTransition()

    /**
     * Processor state where module is waiting for initialization
     */
    protected void processStateWarmUp() {
        // Triggers queued during warm-up are served as soon as warm-up ends.
        if (adcClock >= adcClockTarget) {
            processPendingConversions();
            if (currentAnalogInputPair != null) {
                stateTransition(ADCState.SYNC_DELAY);
            } else {
                stateTransition(ADCState.IDLE);
            }
        }
    } // processStateWarmUp()

    /**
     * Acts only when leaving SAMPLING or CONVERTING (the states handling both pins) with altSCL
     * set; the value returned by sclInjection is not used here.
     */
    protected void abortConversion() {
        switch (adcState) {
            case SAMPLING:
            case CONVERTING:
                if (altSCL) {
                    sclInjection();
                }
        } // switch adcState
    } // abortConversion()

    /**
     * Processor state where module is idle. Idle state is exited via a trigger
     * event
     */
    protected void processStateIdle() {
        // Runs every step, so a trigger received while idle starts a sync delay on the next step.
        processPendingConversions();
        if (currentAnalogInputPair != null) {
            stateTransition(ADCState.SYNC_DELAY);
        }
    } //processStateIdle()

    /**
     * Processor state where module has a synchronous conversion pending
     */
    protected void processStateSyncDelay() {
        // Picks the first state for the current mode. SING_DEDIC_ASYNC_SEQ_NORM latches the even
        // pin here and goes straight to conversion. While conversionType is still UNKNOWN no case
        // matches, and the state waits for the next update call to recompute it.
        if (adcClock >= adcClockTarget) {
            switch (conversionType) {
                case DUAL_DEDIC_ASYNC:
                case DUAL_DEDIC_SYNC:
                case DUAL_SHARED:
                case SING_DEDIC_ASYNC_SEQ_REV:
                case SING_DEDIC_ASYNC_SIMUL_NORM:
                case SING_DEDIC_ASYNC_SIMUL_REV:
                case SING_DEDIC_SYNC_SEQ_REV:
                case SING_DEDIC_SYNC_SIMUL_NORM:
                case SING_DEDIC_SYNC_SIMUL_REV:
                    stateTransition(ADCState.SAMPLING);
                    break;
                case SING_DEDIC_ASYNC_SEQ_NORM:
                    currentAnalogInputPair.latchedEven = currentAnalogInputPair.pinEven.getAnalogValue();
                    stateTransition(ADCState.CONVERTING_EVEN);
                    break;
                case SING_DEDIC_SYNC_SEQ_NORM:
                case SING_SHARED_NORM:
                    stateTransition(ADCState.SAMPLING_EVEN);
                    break;
                case SING_SHARED_REV:
                    stateTransition(ADCState.SAMPLING_ODD);
                    break;
            } // switch conversionType
        } // if adcClock >= adcClockTarget
    } // processStateSyncDelay()

    /**
     * Processor state where module is sampling analog inputs both pins of pair
     */
    protected void processStateSampling() {
        if (adcClock >= adcClockTarget) {
            // Both pins are latched at the end of the shared sample window. The sequential and
            // shared single modes never enter SAMPLING, so reaching it with one of them only warns
            // and leaves the state unchanged.
            currentAnalogInputPair.latchedEven = currentAnalogInputPair.pinEven.getAnalogValue();
            currentAnalogInputPair.latchedOdd = currentAnalogInputPair.pinOdd.getAnalogValue();
            switch (conversionType) {
                case SING_DEDIC_ASYNC_SEQ_NORM:
                case SING_DEDIC_SYNC_SEQ_NORM:
                case SING_SHARED_NORM:
                case SING_SHARED_REV:
                    msgHandler.outputWarning(MessageHandler.WARNING.ADC_W005_UNEXPECTED_TRANSITION,
                            " (SAMPLE->?)");
                    break;
                case DUAL_SHARED:
                case DUAL_DEDIC_SYNC:
                case DUAL_DEDIC_ASYNC:
                    stateTransition(ADCState.CONVERTING);
                    break;
                case SING_DEDIC_ASYNC_SIMUL_NORM:
                case SING_DEDIC_SYNC_SIMUL_NORM:
                    stateTransition(ADCState.CONVERTING_EVEN);
                    break;
                case SING_DEDIC_ASYNC_SEQ_REV:
                case SING_DEDIC_ASYNC_SIMUL_REV:
                case SING_DEDIC_SYNC_SEQ_REV:
                case SING_DEDIC_SYNC_SIMUL_REV:
                    // REV modes convert the odd pin first.
                    stateTransition(ADCState.CONVERTING_ODD);
                    break;
            } // switch conversionType
        } // if adcClock >= adcClockTarget
    } // processStateSampling()

    protected void processStateSamplingEven() {
        if (adcClock >= adcClockTarget) {
            // Only the even pin is latched; the odd pin gets its own sample window later in
            // SAMPLING_ODD.
            currentAnalogInputPair.latchedEven = currentAnalogInputPair.pinEven.getAnalogValue();
            switch (conversionType) {
                case SING_DEDIC_ASYNC_SEQ_NORM:
                case SING_DEDIC_SYNC_SEQ_NORM:
                case SING_SHARED_NORM:
                case SING_SHARED_REV:
                    stateTransition(ADCState.CONVERTING_EVEN);
                    break;
                case DUAL_SHARED:
                case DUAL_DEDIC_SYNC:
                case DUAL_DEDIC_ASYNC:
                case SING_DEDIC_ASYNC_SIMUL_NORM:
                case SING_DEDIC_ASYNC_SIMUL_REV:
                case SING_DEDIC_ASYNC_SEQ_REV:
                case SING_DEDIC_SYNC_SIMUL_NORM:
                case SING_DEDIC_SYNC_SIMUL_REV:
                case SING_DEDIC_SYNC_SEQ_REV:
                    msgHandler.outputWarning(MessageHandler.WARNING.ADC_W005_UNEXPECTED_TRANSITION,
                            " (SAMPLE_EVEN->?)");
                    break;
            } // switch conversionType
        }
    } // processStateSamplingEven()

    protected void processStateSamplingOdd() {
        if (adcClock >= adcClockTarget) {
            // Only the odd pin is latched, for the modes that sample each pin separately.
            currentAnalogInputPair.latchedOdd = currentAnalogInputPair.pinOdd.getAnalogValue();
            switch (conversionType) {
                case SING_DEDIC_ASYNC_SEQ_NORM:
                case SING_DEDIC_SYNC_SEQ_NORM:
                case SING_SHARED_REV:
                case SING_SHARED_NORM:
                    stateTransition(ADCState.CONVERTING_ODD);
                    break;
                case DUAL_SHARED:
                case DUAL_DEDIC_SYNC:
                case DUAL_DEDIC_ASYNC:
                case SING_DEDIC_ASYNC_SIMUL_NORM:
                case SING_DEDIC_ASYNC_SIMUL_REV:
                case SING_DEDIC_ASYNC_SEQ_REV:
                case SING_DEDIC_SYNC_SIMUL_NORM:
                case SING_DEDIC_SYNC_SIMUL_REV:
                case SING_DEDIC_SYNC_SEQ_REV:
                    msgHandler.outputWarning(MessageHandler.WARNING.ADC_W005_UNEXPECTED_TRANSITION,
                            " (SAMPLE_ODD->?)");
                    break;
            } // switch conversionType
        }
    } // processStateSamplingOdd()

    /**
     * Processor state where module is converting analog sample of both pins
     * of the pair
     */
    protected void processStateConverting() {
        // With EIE set, the interrupt fires halfway through the 14-TAD conversion. The equality
        // test works because adcClock moves in whole cycles and the target is a whole number of
        // TADs after the entry time; entering at 2000 with TAD 100 gives target 3400 and an
        // interrupt at 2700.
        if (adcEIE == 1 && adcClock == adcClockTarget - (7 * nanosPerTAD)) {
            processInterrupt();
        }
        if (adcClock >= adcClockTarget) {
            // Results go to ADCBUF(2*base) for the even pin and ADCBUF(2*base+1) for the odd pin;
            // pair 3 fills ADCBUF6 and ADCBUF7.
            sfrADCBUF[(currentAnalogInputPair.base) * 2].
                    privilegedWrite(formattedResult(currentAnalogInputPair.latchedEven));
            sfrADCBUF[(currentAnalogInputPair.base) * 2 + 1].
                    privilegedWrite(formattedResult(currentAnalogInputPair.latchedOdd));
            processAnalogInputPairComplete();

        } // if adcClock >= adcClockTarget
    } // processStateConverting()

    protected void processStateConvertingEven() {
        // NORM modes that sample separately go on to sample the odd pin; SIMUL_NORM converts the
        // odd value already latched in SAMPLING; REV and dual modes end the pair here because the
        // odd result was written first. With EIE set, the interrupt fires between the two halves.
        if (adcClock >= adcClockTarget) {
            sfrADCBUF[(currentAnalogInputPair.base) * 2].
                    privilegedWrite(formattedResult(currentAnalogInputPair.latchedEven));
            switch (conversionType) {
                case SING_DEDIC_ASYNC_SEQ_NORM:
                case SING_DEDIC_SYNC_SEQ_NORM:
                case SING_SHARED_NORM:
                    stateTransition(ADCState.SAMPLING_ODD);
                    if (adcEIE == 1) {
                        processInterrupt();
                    } // if EIE is set
                    break;
                case SING_SHARED_REV:
                case DUAL_SHARED:
                case DUAL_DEDIC_SYNC:
                case DUAL_DEDIC_ASYNC:
                case SING_DEDIC_ASYNC_SEQ_REV:
                case SING_DEDIC_ASYNC_SIMUL_REV:
                case SING_DEDIC_SYNC_SEQ_REV:
                case SING_DEDIC_SYNC_SIMUL_REV:
                    processAnalogInputPairComplete();
                    break;
                case SING_DEDIC_ASYNC_SIMUL_NORM:
                case SING_DEDIC_SYNC_SIMUL_NORM:
                    stateTransition(ADCState.CONVERTING_ODD);
                    if (adcEIE == 1) {
                        processInterrupt();
                    } // if EIE is set
                    break;
            } // switch conversionType

        } // if adcClock >= adcClockTarget
    } // processStateConvertingEven()

    protected void processStateConvertingOdd() {
        // Mirror of processStateConvertingEven: NORM and dual modes end the pair after the odd
        // result, SING_SHARED_REV goes on to sample the even pin, and the other REV modes convert
        // the even value already latched.
        if (adcClock >= adcClockTarget) {
            sfrADCBUF[(currentAnalogInputPair.base) * 2 + 1].
                    privilegedWrite(formattedResult(currentAnalogInputPair.latchedOdd));
            switch (conversionType) {
                case SING_DEDIC_ASYNC_SEQ_NORM:
                case SING_DEDIC_SYNC_SEQ_NORM:
                case SING_SHARED_NORM:
                case DUAL_SHARED:
                case DUAL_DEDIC_SYNC:
                case DUAL_DEDIC_ASYNC:
                case SING_DEDIC_ASYNC_SIMUL_NORM:
                case SING_DEDIC_SYNC_SIMUL_NORM:
                    processAnalogInputPairComplete();
                    break;
                case SING_SHARED_REV:
                    stateTransition(ADCState.SAMPLING_EVEN);
                    if (adcEIE == 1) {
                        processInterrupt();
                    } // if EIE is set
                    break;
                case SING_DEDIC_ASYNC_SEQ_REV:
                case SING_DEDIC_ASYNC_SIMUL_REV:
                case SING_DEDIC_SYNC_SEQ_REV:
                case SING_DEDIC_SYNC_SIMUL_REV:
                    stateTransition(ADCState.CONVERTING_EVEN);
                    if (adcEIE == 1) {
                        processInterrupt();
                    } // if EIE is set
                    break;
            } // switch conversionType
        } // if adcClock >= adcClockTarget
    } // processStateConvertingOdd()

    /**
     * Processor event caused when ADCON1 register, bit ADON is set, or cleared
     */
    protected void startOrStopADC() {
        // Turning on starts warm-up, registers the module for updates and attaches the trigger
        // observers; turning off reverses all three.
        if (adcADON == 1) {
            stateTransition(ADCState.WARM_UP);
            periphSet.addToActivePeripheralList(this);
            addPeriphObservers();
        } else {
            stateTransition(ADCState.OFF);
            periphSet.removeFromActivePeripheralList(this);
            removePeriphObservers();
        }
        // In both cases queued and in-progress pairs are dropped, so triggers received before
        // turn-on never convert.
        pendingConversions.clear();
        currentAnalogInputPair = null;
    } // startOrStopADC()

    protected void determineTAD() {
        // TAD is (ADCS+1) instruction cycles; with 25 ns cycles, ADCS 2 gives 75 ns (no warning)
        // and ADCS 1 gives 50 ns, which warns but is still used.
        nanosPerTAD = nanosPerCycle * (adcADCS + 1);
        if (nanosPerTAD < MIN_TAD) {
            msgHandler.outputWarning(MessageHandler.WARNING.ADC_W004_TAD_TOO_SMALL, MIN_TAD + " nS");
        } // if nanosPerTAD is too small
    }

    protected void determineNumSARs() {
        // Two exact device names, compared case-insensitively, select two SARs; every other device
        // keeps one.
        String deviceName = dataStore.getDeviceName();
        if (deviceName.equalsIgnoreCase("dsPIC33FJ16GS502") ||
                deviceName.equalsIgnoreCase("dsPIC33FJ16GS504")) {
            numSARs = 2;
        }
    }

    protected void setupAnalogInputPairs() {
        // Each pair stores references to its two pins at construction, so this must run after
        // pinAN is filled.
        for (int a = 0; a < 13; a++) {
            analogInputPairs.add(new AnalogInputPair(a));
        }
    }

    protected void findTriggerPeriphs() {
        // Peripherals are looked up by name and any of them may be null; the add and remove
        // methods skip null ones.
        periphPWM = periphSet.getPeripheral("PWM");
        periphTimer1 = periphSet.getPeripheral("TMR1");
        periphTimer2 = periphSet.getPeripheral("TMR2");
    }

    protected void addPeriphObservers() {
        // Called from startOrStopADC, so peripheral triggers reach the ADC only while ADON is 1.
        if (observerPeriph != null) {
            if (periphPWM != null) {
                periphPWM.addObserver(observerPeriph);
            }
            if (periphTimer1 != null) {
                periphTimer1.addObserver(observerPeriph);
            }
            if (periphTimer2 != null) {
                periphTimer2.addObserver(observerPeriph);
            }
        }
    }

    protected void removePeriphObservers() {
        if (observerPeriph != null) {
            if (periphPWM != null) {
                periphPWM.removeObserver(observerPeriph);
            }
            if (periphTimer1 != null) {
                periphTimer1.removeObserver(observerPeriph);
            }
            if (periphTimer2 != null) {
                periphTimer2.removeObserver(observerPeriph);
            }
        }
    }

    /**
     * Queues every pair whose trigger source equals trig, in ascending base order, and sets its
     * PEND bit if it has one. A pair already queued is neither added again nor touched. For
     * example, trig 12 (the TMR1 event) with TRGSRC 2 and 7 both set to 12 queues pairs 2 and 7.
     */
    protected void enquePairs(int trig) {
        if (trig == 13 || trig == 0) {
            // trigger sources 0 and 13 start no conversion
            return;
        }
        AnalogInputPair aiPair = null;
        for (int a = 0; a < 13; a++) {
            if (adcTRGSRC[a] == trig) {
                aiPair = analogInputPairs.get(a);
                if (!pendingConversions.contains(aiPair)) {
                    pendingConversions.add(aiPair);
                    if (hasPEND[a]) {
                        sfrADCPC[a / 2].setFieldValue(PATTERN_PEND[a], 1);
                    }
                }
            } // if pair trigger source matches event trigger
        } // for a analog input pairs
    } // enquePairs()

    protected void processPendingConversions() {
        if (!pendingConversions.isEmpty()) {
            // Sorting makes the lowest base win regardless of trigger order: a queue of [7, 2]
            // becomes [2, 7] and pair 2 is taken.
            Collections.sort(pendingConversions, comparatorAIP);
        }
        // A new pair is taken only when none is in progress; a running conversion is never
        // pre-empted.
        if (currentAnalogInputPair == null && !pendingConversions.isEmpty()) {
            currentAnalogInputPair = pendingConversions.remove(0);
            int base = currentAnalogInputPair.base;
            // base/2 selects the ADCPC register holding the pair (base 5 is in ADCPC2). SWTRG and
            // GSWTRG are cleared so that a later write of 1 counts as a new 0-to-1 change in the
            // observers.
            sfrADCPC[base / 2].setFieldValue(PATTERN_SWTRG[base], 0);
            sfrADCON1.setFieldValue("GSWTRG", 0);
        } // if currentAnalogInputPair is not currently a valid object
    } // processPendingConversions()

    protected void determineConversionType() {
        // With numSARs 1, base 2, ASYNCSAMP 0, SEQSAMP 1 and ORDER 1, the result is
        // SING_DEDIC_SYNC_SEQ_REV; base 6 with ORDER 0 gives SING_SHARED_NORM. With two SARs,
        // SEQSAMP and ORDER are not read.
        conversionType = CONVERSION_TYPE.UNKNOWN;
        if (currentAnalogInputPair != null) {
            if (numSARs == 2) {
                if (currentAnalogInputPair.base < FIRST_SHARED_PAIR) {
                    if (adcASYNCSAMP == 0) {
                        conversionType = CONVERSION_TYPE.DUAL_DEDIC_SYNC;
                    } else {
                        conversionType = CONVERSION_TYPE.DUAL_DEDIC_ASYNC;
                    }
                } else {
                    conversionType = CONVERSION_TYPE.DUAL_SHARED;
                }
            } else {
                if (currentAnalogInputPair.base < FIRST_SHARED_PAIR) {
                    if (adcASYNCSAMP == 0) {
                        if (adcSEQSAMP == 0) {
                            if (adcORDER == 0) {
                                conversionType = CONVERSION_TYPE.SING_DEDIC_SYNC_SIMUL_NORM;
                            } else {
                                conversionType = CONVERSION_TYPE.SING_DEDIC_SYNC_SIMUL_REV;
                            }
                        } else {
                            if (adcORDER == 0) {
                                conversionType = CONVERSION_TYPE.SING_DEDIC_SYNC_SEQ_NORM;
                            } else {
                                conversionType = CONVERSION_TYPE.SING_DEDIC_SYNC_SEQ_REV;
                            }
                        }
                    } else {
                        if (adcSEQSAMP == 0) {
                            if (adcORDER == 0) {
                                conversionType = CONVERSION_TYPE.SING_DEDIC_ASYNC_SIMUL_NORM;
                            } else {
                                conversionType = CONVERSION_TYPE.SING_DEDIC_ASYNC_SIMUL_REV;
                            }
                        } else {
                            if (adcORDER == 0) {
                                conversionType = CONVERSION_TYPE.SING_DEDIC_ASYNC_SEQ_NORM;
                            } else {
                                conversionType = CONVERSION_TYPE.SING_DEDIC_ASYNC_SEQ_REV;
                            }
                        }
                    } // if ASYNCSAMP is 0
                } else {
                    if (adcORDER == 0) {
                        conversionType = CONVERSION_TYPE.SING_SHARED_NORM;
                    } else {
                        conversionType = CONVERSION_TYPE.SING_SHARED_REV;
                    }
                } // if base is less than the first shared ANx pair
            } // if numSARs == 2
        } // if currentAnalogInputPair not null
    } // determineConversionType()

    /**
     * Without altSCL, the input is clamped to the AVSS..AVDD range, divided by one 1024th of that
     * span, truncated and capped at 0x3ff. With AVSS 0 and AVDD 3.3, an input of 1.65 V gives 512
     * and 3.3 V gives 1024, capped to 1023. A nonzero FORM shifts the 10 bits left by 6, so 512
     * becomes 32768.
     */
    protected long formattedResult(double latchedVal) {
        long result = 0;
        if (altSCL) {
            result = sclInjection();
        } else {
            //latch AVREFP and AVREFN
            double latchedAVREFP = pinAVDD.getAnalogValue();
            double latchedAVREFN = pinAVSS.getAnalogValue();
            double scale = (latchedAVREFP - latchedAVREFN) / 1024.0;
            if (latchedVal < latchedAVREFN) {
                latchedVal = latchedAVREFN;
            }
            if (latchedVal > latchedAVREFP) {
                latchedVal = latchedAVREFP;
            }
            latchedVal /= scale;
            result = Math.min((long) latchedVal, 0x3ff);
            if (adcFORM != 0) {
                result = result << 6;
            }
        }
        return result;
    }

    protected void processInterrupt() {
        // The per-pair flag is set only if the pair has one and its IRQEN bit is 1; ADIF is set
        // whenever the device has it, and observerADBASE is told the pair number.
        int base = currentAnalogInputPair.base;
        if (hasADCPIF[base] && adcIRQEN[base] == 1) {
            sfrADCPIF[base].setFieldValue(fieldADCPIF[base], 1);
        } // if this pair has a per-pair interrupt and it is enabled
        if (hasADIF) {
            sfrIFS.privilegedSetFieldValue(fieldADIF, 1);
            observerADBASE.setOffset(base);
        } // if there is an ADIF interrupt for this pair
        int adbasePair = currentAnalogInputPair.base;
        // Finds the lowest pair with PRDY set; the break stops at the first set bit. That pair
        // replaces the current one only if it is lower.
        for (int p = 0; p < 13; p++) {
            if (adcPRDY[p] == 1) {
                if (p < adbasePair) {
                    adbasePair = p;
                } // if this pair number is lower than the pair that would have been loaded by ADBASE
                break;
            } // if adcPRDY bits PRDYx is set
        } // for p loop through all the adcPRDY bits
        // ADBASE becomes (ADBASE field << 1) + 4 * pair: field 0x100 with pair 2 gives 0x208.
        // updating is held true around the write, the same flag the SFR observers check before
        // reacting.
        updating = true;
        sfrADBASE.write((adcADBASE << 1) + (adbasePair * 4));
        updating = false;
    } // processInterrupt()

    protected void processAnalogInputPairComplete() {
        // Clears PEND and sets the pair's ready bit, using a per-pair PRDY field or otherwise bit
        // base of ADSTAT.
        int base = currentAnalogInputPair.base;
        if (hasPEND[base]) {
            sfrADCPC[base / 2].setFieldValue(PATTERN_PEND[base], 0);
        }
        if (hasPRDY[base]) {
            sfrADSTAT.privilegedSetFieldValue(PATTERN_PRDY[base], 1);
        } else if (hasPxRDY) {
            sfrADSTAT.privilegedSetBit(base);
        }
        // With EIE 0 the interrupt comes only here, after both results; with EIE 1 it was already
        // raised during conversion.
        if (adcEIE == 0) {
            processInterrupt();
        }
        // Clearing the current pair first lets processPendingConversions take the next queued
        // pair.
        currentAnalogInputPair = null;
        processPendingConversions();

        if (currentAnalogInputPair == null) {
            stateTransition(ADCState.IDLE);
        } else {
            // conversionType is recomputed for the next pair. The next pair
            // goes straight into its first state without a sync delay.
            determineConversionType();
            switch (conversionType) {
                case SING_DEDIC_SYNC_SEQ_NORM:
                case SING_SHARED_NORM:
                    stateTransition(ADCState.SAMPLING_EVEN);
                    break;
                case SING_SHARED_REV:
                    stateTransition(ADCState.SAMPLING_ODD);
                    break;
                case SING_DEDIC_ASYNC_SEQ_NORM:
                    // As in processStateSyncDelay, this mode latches the even pin and starts
                    // converting at once.
                    currentAnalogInputPair.latchedEven = currentAnalogInputPair.pinEven.getAnalogValue();
                    stateTransition(ADCState.CONVERTING_EVEN);
                    break;
                case DUAL_SHARED:
                case DUAL_DEDIC_SYNC:
                case DUAL_DEDIC_ASYNC:
                case SING_DEDIC_ASYNC_SIMUL_NORM:
                case SING_DEDIC_ASYNC_SIMUL_REV:
                case SING_DEDIC_ASYNC_SEQ_REV:
                case SING_DEDIC_SYNC_SIMUL_NORM:
                case SING_DEDIC_SYNC_SIMUL_REV:
                case SING_DEDIC_SYNC_SEQ_REV:
                    stateTransition(ADCState.SAMPLING);
                    break;
            } // switch conversionType
        }
    } // processAnalogInputPairComplete()

    /**
     * One input pair: base n covers pins AN(2n) and AN(2n+1), whose values are latched during
     * sampling and held until converted. Ordering is by base, from 0 to 12.
     */
    protected class AnalogInputPair implements Comparable<AnalogInputPair> {
        public int base = 0;
        public double latchedEven = 0;
        public double latchedOdd = 0;
        public Pin pinEven = null;
        public Pin pinOdd = null;

        public AnalogInputPair(int b) {
            base = b;
            pinEven = pinAN[b * 2];
            pinOdd = pinAN[b * 2 + 1];
        }

        @Override
        public int compareTo(AnalogInputPair o) {
            return base - o.base;
        }
    }

    /**
     * Delegates to AnalogInputPair.compareTo, so the sort puts pairs in ascending base order.
     */
    protected class ComparatorAnalogInputPair implements Comparator<AnalogInputPair> {
        @Override
        public int compare(AnalogInputPair o1, AnalogInputPair o2) {
            return o1.compareTo(o2);
        }
    }

    /**
     * After the common handling, reacts to three ADCON1 changes: ADON switching the module on or
     * off; SLOWCLK or ADCS changing the clock, which recomputes nanosPerCycle and the TAD; and a
     * 0-to-1 change of GSWTRG, which queues every pair with trigger source 2.
     */
    protected class ObserverADCON1 extends ObserverADCON1Common {

        public ObserverADCON1() {
            super();
        }

        @Override
        public void update(SFR generator, com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent event, com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource source) {
            super.update(generator, event, source);
            // Skipped while updating is true, so writes made by this class, such as clearing
            // GSWTRG, are not handled again.
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                if (adcADON != prevADON) {
                    startOrStopADC();
                } // ADON bit was set or cleared
                if (adcSLOWCLK != prevSLOWCLK || adcADCS != prevADCS) {
                    if (adcSLOWCLK == 0) {
                        nanosPerCycle = processor.getNanoSecondsPerInstruction();
                    } else {
                        // Auxiliary clock period in whole nanoseconds, truncated; 120 million
                        // cycles per second gives 8 ns.
                        nanosPerCycle = (long) (1.0e9 / dataStore.getAuxCyclesPerSecond());
                    }
                    determineTAD();
                }
                if (adcGSWTRG == 1 && prevGSWTRG == 0) {
                    enquePairs(2);
                } // if GSWTRG bit was set by user
                updating = false;
            } // if not in the middle of an SFR update
        } // update()
    } // ObserverADCON1

    /**
     * Watches one ADCPC register, which holds pairs 2*cpc and 2*cpc+1; cpc 3 covers pairs 6 and 7.
     */
    protected class ObserverADCPC extends ObserverADCPCCommon {

        public ObserverADCPC(int cpc) {
            super(cpc);
        }

        @Override
        public void update(SFR generator, com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent event, com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource source) {
            super.update(generator, event, source);
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                AnalogInputPair aiPair = null;
                for (int c = cpc * 2; c < cpc * 2 + 2; c++) {
                    // A 0-to-1 change of a pair's SWTRG queues only that pair, and only when its
                    // trigger source is 1; unlike enquePairs, other pairs with source 1 are not
                    // queued.
                    if (adcSWTRG[c] == 1 && prevSWTRG[c] == 0) {
                        if (adcTRGSRC[c] == 1) {
                            aiPair = analogInputPairs.get(c);
                            if (!pendingConversions.contains(aiPair)) {
                                pendingConversions.add(aiPair);
                                if (hasPEND[c]) {
                                    sfrADCPC[c / 2].setFieldValue(PATTERN_PEND[c], 1);
                                }
                            }
                        }
                    } // if SWTRG bit was set by user
                } // for each pending pair bit in an PC register
                updating = false;
            } // if event is changed and not in the middle of an SFR update
        } // update()
    } // ObserverADCPC

    /**
     * Turns peripheral events into trigger-source numbers for enquePairs. PWM events must carry a
     * String naming the event, and unmatched names are ignored. TMR1 and TMR2 events must carry no
     * object and map to sources 12 and 31.
     */
    protected class PeriphTriggerObserver implements Peripheral.PeripheralObserver {

        @Override
        public void notify(Peripheral generator, PeripheralObserver.PeripheralEvent event, Object eventObject) {
            if (generator == periphPWM) {
                if (event == PeripheralObserver.PeripheralEvent.PERIPH_EVENT
                        && eventObject != null && eventObject instanceof String) {
                    String eventString = (String) eventObject;
                    // Both compare-event names share trigger source 3.
                    if (eventString.equals("SEVTCMP") || eventString.equals("SSEVTCMP")) {
                        enquePairs(3);
                    } else if (eventString.equals("PWMTRIG1")) {
                        enquePairs(4);
                    } else if (eventString.equals("PWMTRIG2")) {
                        enquePairs(5);
                    } else if (eventString.equals("PWMTRIG3")) {
                        enquePairs(6);
                    } else if (eventString.equals("PWMTRIG4")) {
                        enquePairs(7);
                    } else if (eventString.equals("PWMTRIG5")) {
                        enquePairs(8);
                    } else if (eventString.equals("PWMTRIG6")) {
                        enquePairs(9);
                    } else if (eventString.equals("PWMTRIG7")) {
                        enquePairs(10);
                    } else if (eventString.equals("PWMTRIG8")) {
                        enquePairs(11);
                    } else if (eventString.equals("PWMTRIG1L")) {
                        // The PWMTRIGnL names map to sources 14 to 22, following the sources used
                        // for PWMTRIG1 to PWMTRIG8.
                        enquePairs(14);
                    } else if (eventString.equals("PWMTRIG2L")) {
                        enquePairs(15);
                    } else if (eventString.equals("PWMTRIG3L")) {
                        enquePairs(16);
                    } else if (eventString.equals("PWMTRIG4L")) {
                        enquePairs(17);
                    } else if (eventString.equals("PWMTRIG5L")) {
                        enquePairs(18);
                    } else if (eventString.equals("PWMTRIG6L")) {
                        enquePairs(19);
                    } else if (eventString.equals("PWMTRIG7L")) {
                        enquePairs(20);
                    } else if (eventString.equals("PWMTRIG8L")) {
                        enquePairs(21);
                    } else if (eventString.equals("PWMTRIG9L")) {
                        enquePairs(22);
                    } else if (eventString.equals("CURRENT_LIMIT1")) {
                        enquePairs(23);
                    } else if (eventString.equals("CURRENT_LIMIT2")) {
                        enquePairs(24);
                    } else if (eventString.equals("CURRENT_LIMIT3")) {
                        enquePairs(25);
                    } else if (eventString.equals("CURRENT_LIMIT4")) {
                        enquePairs(26);
                    } else if (eventString.equals("CURRENT_LIMIT5")) {
                        enquePairs(27);
                    } else if (eventString.equals("CURRENT_LIMIT6")) {
                        enquePairs(28);
                    } else if (eventString.equals("CURRENT_LIMIT7")) {
                        enquePairs(29);
                    } else if (eventString.equals("CURRENT_LIMIT8")) {
                        enquePairs(30);
                    }
                } // if this is an event with an object associated, and the object is a String
            } else if (generator == periphTimer1) {
                if (event == PeripheralObserver.PeripheralEvent.PERIPH_EVENT
                        && eventObject == null) {
                    enquePairs(12);
                }
            } else if (generator == periphTimer2) {
                if (event == PeripheralObserver.PeripheralEvent.PERIPH_EVENT
                        && eventObject == null) {
                    enquePairs(31);
                }
            }
        } // notify()
    } // PeriphTriggerObserver
} // ADC_ADCON
