/*
 * Adds hardware limit timer behaviour to the PIC16 Timer2 model. Writes to the HLT and ERS control
 * registers reach a shared observer, which stores the value and reconfigures the clock polarity,
 * PSYNC, the mode and the external reset source. The ERS controller pushes pin changes into
 * notifySourceEvent, which keeps the current and previous pin states. Each update() compares them
 * against the selected mode to decide whether to reset, stop or advance the base timer. Resets and
 * one-shot stops go through hltTransition, and the next update zeroes TMR and either restores the
 * saved state or clears TMRxON.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer.hlt;

import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer.Timer;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer.Timer2;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer.TimerField;

import java.util.Arrays;
import java.util.List;

public class TimerHLT extends Timer2 implements TimerERS.ExternalSourceObserver {

    /**
     * Taken from the PSYNC field of HLTCON; when true, the sleep observer takes the timer off the
     * active list on entering power save.
     */
    private boolean psyncEnabled;
    /**
     * CPOL 1 maps to FALLING_EDGE and 0 to RISING_EDGE; the value is forwarded to the clock source
     * so it knows which edge counts.
     */
    private Polarity clockPolarity;
    /**
     * Decoded from the TXMODE field by configureHLT; update reads it on every call, so an HLTCON
     * write must have been seen first.
     */
    private TimerHLTState hltState;
    private SFR sfrHLTCON;
    private SFR sfrERSCON;
    private SFR.SFRObserver hltControlObserver;
    private TimerERS timerERSController;

    TimerClockSource getTimerClockSource() {
        return timerClockSource;
    }

    boolean isPsyncEnabled() {
        return psyncEnabled;
    }

    TimerERS getTimerERSController() {
        return timerERSController;
    }

    Polarity getClockPolarity() {
        return clockPolarity;
    }

    @Override
    public void notifySourceEvent(Object resetSource, Pin.PinState state) {
        // A null state is ignored so that a source event without a pin level does not disturb edge
        // detection.
        if (state != null) {
            // The old level is shifted into previousERSState so an edge shows up as current
            // differing from previous on the next update.
            previousERSState = externalResetState;
            externalResetState = state;
        }
    }

    TimerHLTState getHLTState() {
        return hltState;
    }

    ExternalTriggerState getExternalTriggerState() {
        return externalTriggerState;
    }

    void setExternalTriggerState(ExternalTriggerState externalTriggerState) {
        this.externalTriggerState = externalTriggerState;
    }

    public enum Polarity {

        FALLING_EDGE,
        RISING_EDGE
    }
    private static final String TIMER_2_PARAM = "2A";
    private static final String TIMER_4_PARAM = "4A";
    private static final String TIMER_6_PARAM = "6A";
    /**
     * Both levels start LOW, so the first HIGH reported counts as a rising edge.
     */
    private Pin.PinState externalResetState = Pin.PinState.LOW;
    private Pin.PinState previousERSState = Pin.PinState.LOW;
    // data and objects used with sleep
    private SleepObserver sleepObserver = null;
    /**
     * Records whether a hardware one-shot start has been seen; the one-shot helpers arm and disarm
     * it, and reset returns it to INITIAL.
     */
    private ExternalTriggerState externalTriggerState = ExternalTriggerState.INITIAL;
    /**
     * The state that hltTransition replaced, restored by update once an HLT_RESET has zeroed the
     * timer.
     */
    private Timer.TimerDiscreteState beforeReset = null;
    // Ext Reset - Clock source
    private TimerClockSource timerClockSource;

    /**
     * Create the Timer module for the PIC12/16 families.
     *
     * @param name Descriptor for the peripheral to be used as its key.
     */
    public TimerHLT(String name) {
        super(name);
    }

    @Override
    public void reset() {
        super.reset();
        // Clears any armed one-shot trigger so it does not survive a device reset.
        setExternalTriggerState(ExternalTriggerState.INITIAL);
    }

    /**
     * Initialize this peripheral.
     *
     * @param DS Simulator Data Store that defines the environment this
     * peripheral exists in.
     * @param PD Peripheral Descriptor which defines the configuration and
     * context under which the peripheral should be initialized
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);

        // The mapped SFRs come from data, which super.init has just set up, so these lookups must
        // follow it.
        sfrHLTCON = data.getMappedSFR(TimerField.TimerSFR.TXHLT);
        sfrERSCON = data.getMappedSFR(TimerField.TimerSFR.TXERS);

        timerERSController = new TimerERS(PD.getPeriphID() + "_ERS");
        timerERSController.init(DS, PD);
        // The first parameter's pattern picks the external reset source set; a pattern other than
        // the three constants leaves the source type unset.
        String periphArg = PD.getParam(0).getPattern();

        if (TIMER_2_PARAM.equals(periphArg)) {
            timerERSController.setExternalResetSourceType(TimerERS.SourceSetSelection.TIMER2A);
        } else if (TIMER_4_PARAM.equals(periphArg)) {
            timerERSController.setExternalResetSourceType(TimerERS.SourceSetSelection.TIMER4A);
        } else if (TIMER_6_PARAM.equals(periphArg)) {
            timerERSController.setExternalResetSourceType(TimerERS.SourceSetSelection.TIMER6A);
        }
        // Registering here routes pin changes from the ERS controller into notifySourceEvent.
        timerERSController.addERSObserver(this);

        timerClockSource = new TimerClockSource(PD.getPeriphID() + "_TCS");
        timerClockSource.init(DS, PD);

        // One observer instance serves both registers and tells them apart by register name.
        hltControlObserver = new ObserveControlRegisters();
        sfrHLTCON.addObserver(hltControlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        sfrERSCON.addObserver(hltControlObserver, SFR.SFRObserver.SFRObserverType.WRITE);

        sleepObserver = new SleepObserver();
        processor.addObserver(sleepObserver);
    }

    /**
     * De-initialize this peripheral, decoupling its parts from the rest of
     * the system.
     */
    @Override
    public void deInit() {
        sfrHLTCON.removeObserver(hltControlObserver);
        sfrERSCON.removeObserver(hltControlObserver);
        processor.removeObserver(sleepObserver);
        timerERSController.removeERSObserver(this);
        timerERSController.deInit();
    }

    @Override
    public List<Integer> getPrescalerRange() {
        // Each entry is 2^n − 1 for n from 0 to 7, giving eight prescaler settings.
        return Arrays.asList(0, 1, 3, 7, 15, 31, 63, 127);
    }

    /**
     * Called with the value just written to HLTCON; for example, a value whose CPOL field is 1
     * sets FALLING_EDGE on both this timer and the clock source.
     */
    protected void configureHLT(long hltVal) {
        // handle psync, pol and state field
        psyncEnabled = data.getFieldValue(TimerField.TimerSFR.TXHLT, TimerField.PSYNC, hltVal) == 1;
        int cpolVal = (int) data.getFieldValue(TimerField.TimerSFR.TXHLT, TimerField.CPOL, hltVal);
        clockPolarity = (cpolVal == 1) ? Polarity.FALLING_EDGE : Polarity.RISING_EDGE;
        timerClockSource.setPolarity(clockPolarity);
        int txmodeVal = (int) data.getFieldValue(TimerField.TimerSFR.TXHLT, TimerField.TXMODE, hltVal);
        // TXMODE values without a mapping decode to INVALID, which is neither one-shot nor
        // rollover, so processHLTState returns false and the timer stops advancing.
        hltState = TimerHLTState.stateForValue(txmodeVal);
    }

    public enum ExternalTriggerState {

        INITIAL,
        START_TRIGGER_RECEIVED
    }

    @Override
    protected Timer.TimerDiscreteState getCurrentState() {
        return currentState;
    }

    /**
     * Main update function: evaluates the HLT mode against the external reset
     * signal and advances the timer when it is allowed to run.
     */
    @Override
    public void update() {
        boolean needsUpdate = processHLTState(this.externalResetState, this.previousERSState, hltState);
        // The previous level is set to the current one, so each edge is seen by exactly one
        // update: after LOW to HIGH, the first update sees a rising edge and later ones see none.
        previousERSState = externalResetState;
        if (needsUpdate) {
            // currentState may have just been changed by processHLTState through hltTransition.
            switch (getCurrentState()) {
                case HLT_RESET:
                    // An HLT reset zeroes TMR and returns to the state saved before the reset,
                    // without counting on this call.
                    resetTimer();
                    currentState = beforeReset;
                    break;
                case HLT_OS_STOP:
                    // A one-shot stop zeroes TMR and writes TXCON with TMRxON cleared, so the
                    // timer is switched off; currentState stays HLT_OS_STOP.
                    resetTimer();
                    long txconVal = data.getStoredValue(TimerField.TimerSFR.TXCON);
                    txconVal = data.setFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXON, txconVal, 0);
                    sfrTXCON.write(txconVal);
                    break;
                // The delay states call the base update on every call, without waiting for a clock
                // edge, so the delay can elapse.
                case DELAY_REMOVAL:
                case WAIT_ONE_CYCLE:
                    super.update();
                    break;
                default:
                    // first process the clock source
                    if (timerClockSource.isActiveEdge()) {
                        super.update();
                    }
            }
        }
    }

    /**
     * Software gate always counts, and hardware gates count while the pin is at their level.
     * Edge-reset modes always count and also reset on the matching edge. Level-reset modes count
     * while the pin is HIGH (ACTIVE_HIGH) or LOW (ACTIVE_LOW) and reset on the change away from
     * it.
     */
    boolean processRollOverState(Pin.PinState ersPinState, Pin.PinState prevERSPinState, TimerHLTState state) {
        boolean needsUpdate = false;
        switch (state) {
            case RO_SW_GATE:
                needsUpdate = true;
                break;
            case RO_HW_GATE_ACTIVE_HIGH:
                if (ersPinState == Pin.PinState.HIGH) {
                    needsUpdate = true;
                }
                break;
            case RO_HW_GATE_ACTIVE_LOW:
                if (ersPinState == Pin.PinState.LOW) {
                    needsUpdate = true;
                }

                break;
            case RO_HLT_EITHER_EDGE_RESET:
                if (ersPinState != prevERSPinState) {
                    // note: HLT_RESET sets the tmr to zero
                    hltTransition(Timer.TimerDiscreteState.HLT_RESET);
                }
                needsUpdate = true;
                break;
            case RO_HLT_RISING_EDGE_RESET:
                if (ersPinState != prevERSPinState && Pin.PinState.HIGH == ersPinState) {
                    hltTransition(Timer.TimerDiscreteState.HLT_RESET);
                }
                needsUpdate = true;
                break;
            case RO_HLT_FALLING_EDGE_RESET:
                if (ersPinState != prevERSPinState && Pin.PinState.LOW == ersPinState) {
                    hltTransition(Timer.TimerDiscreteState.HLT_RESET);
                }
                needsUpdate = true;
                break;
            case RO_HLT_ACTIVE_HIGH_RESET:
                // Holding LOW makes both branches false, so the timer holds until the pin returns
                // HIGH.
                if (ersPinState != prevERSPinState && Pin.PinState.LOW == ersPinState) {
                    hltTransition(Timer.TimerDiscreteState.HLT_RESET);
                    needsUpdate = true;
                } else if (Pin.PinState.HIGH == ersPinState) {
                    needsUpdate = true;
                }
                break;
            case RO_HLT_ACTIVE_LOW_RESET:
                if (ersPinState != prevERSPinState && Pin.PinState.HIGH == ersPinState) {
                    hltTransition(Timer.TimerDiscreteState.HLT_RESET);
                    needsUpdate = true;
                } else if (Pin.PinState.LOW == ersPinState) {
                    needsUpdate = true;
                }
                break;
            // INVALID and the one-shot modes never reach here through processHLTState; any other
            // state yields false.
            default:
                break;
        }
        return needsUpdate;
    }

    /**
     * OS_SW_START counts every call and stops at a PR match. Trigger modes arm on an edge through
     * oneShotTriggerStart. The combined modes use oneShotResetStart with separate start and reset
     * conditions.
     */
    boolean processOneShotState(Pin.PinState ersPinState, Pin.PinState prevERSPinState, TimerHLTState state) {
        boolean needsUpdate = false;

        switch (state) {
            case OS_SW_START:
                // The state check keeps a repeated match from re-entering HLT_OS_STOP while the
                // stop is pending.
                if (hasTimerMatchedPR() && currentState != Timer.TimerDiscreteState.HLT_OS_STOP) {
                    hltTransition(Timer.TimerDiscreteState.HLT_OS_STOP);
                }
                needsUpdate = true;
                break;
            case OS_HW_EITHER_TRIGGER_START: {
                boolean trigger = (ersPinState != prevERSPinState);
                needsUpdate = oneShotTriggerStart(trigger);
            }
            break;
            case OS_HW_FALLING_TRIGGER_START: {
                boolean trigger = (Pin.PinState.LOW == ersPinState && ersPinState != prevERSPinState);
                needsUpdate = oneShotTriggerStart(trigger);
            }
            break;
            case OS_HW_RISING_TRIGGER_START: {
                boolean trigger = (Pin.PinState.HIGH == ersPinState && ersPinState != prevERSPinState);
                needsUpdate = oneShotTriggerStart(trigger);
            }
            break;

            case OS_HW_RE_START_HLT_RE_RESET: {
                boolean edge = (Pin.PinState.HIGH == ersPinState && ersPinState != prevERSPinState);
                // The same edge serves as both start and reset: the first edge arms, and the next
                // one resets TMR and disarms.
                needsUpdate = oneShotResetStart(edge, edge);
            }
            break;
            case OS_HW_FE_START_HLT_FE_RESET: {
                boolean edge = (Pin.PinState.LOW == ersPinState && ersPinState != prevERSPinState);
                needsUpdate = oneShotResetStart(edge, edge);
            }
            break;
            case OS_HW_FE_START_HLT_AH_RESET: {
                // Starts on the falling edge and resets while the pin is HIGH.
                boolean edgeStart = (Pin.PinState.LOW == ersPinState && ersPinState != prevERSPinState);
                boolean activeReset = Pin.PinState.HIGH == ersPinState;
                needsUpdate = oneShotResetStart(activeReset, edgeStart);
            }
            break;

            case OS_HW_RE_START_HLT_AL_RESET: {
                boolean edgeStart = (Pin.PinState.HIGH == ersPinState && ersPinState != prevERSPinState);
                boolean activeReset = Pin.PinState.LOW == ersPinState;
                needsUpdate = oneShotResetStart(activeReset, edgeStart);
            }
            break;
            default:
                needsUpdate = false;
                break;
        }
        return needsUpdate;
    }

    boolean processHLTState(Pin.PinState ersPinState, Pin.PinState prevERSPinState, TimerHLTState state) {
        boolean needsUpdate = false;
        if (state.isOneShot()) {
            needsUpdate = processOneShotState(ersPinState, prevERSPinState, state);
        } else if (state.isRollover()) {
            needsUpdate = processRollOverState(ersPinState, prevERSPinState, state);
        }
        return needsUpdate;
    }

    /**
     * A PR match wins: it disarms, requests a stop and returns true. Otherwise a trigger arms the
     * timer, and it keeps counting on every call while armed. Example: with PR=10, a trigger arms
     * it, TMR counts 1..10, and the match stops it.
     */
    boolean oneShotTriggerStart(boolean trigger) {
        boolean needsUpdate = false;
        boolean prMatched = hasTimerMatchedPR();
        if (prMatched) {
            setExternalTriggerState(ExternalTriggerState.INITIAL);
            hltTransition(Timer.TimerDiscreteState.HLT_OS_STOP);
            needsUpdate = true;
        } else if (trigger) {
            setExternalTriggerState(ExternalTriggerState.START_TRIGGER_RECEIVED);
        }
        if (!needsUpdate && ExternalTriggerState.START_TRIGGER_RECEIVED == getExternalTriggerState()) {
            needsUpdate = true;
        }
        return needsUpdate;
    }

    /**
     * In INITIAL only the start signal arms and counts. Once armed, every call counts until a
     * reset signal or a PR match disarms it. A match leads to HLT_OS_STOP, and a reset alone leads
     * to HLT_RESET, which zeroes TMR.
     */
    boolean oneShotResetStart(boolean resetSignal, boolean startSignal) {
        boolean needsUpdate = false;
        switch (getExternalTriggerState()) {
            case INITIAL:
                if (startSignal) {
                    setExternalTriggerState(ExternalTriggerState.START_TRIGGER_RECEIVED);
                    needsUpdate = true;
                }
                break;
            case START_TRIGGER_RECEIVED:
                needsUpdate = true;
                boolean prMatchReached = hasTimerMatchedPR();
                if (resetSignal || prMatchReached) {
                    setExternalTriggerState(ExternalTriggerState.INITIAL);
                    if (prMatchReached) {
                        hltTransition(Timer.TimerDiscreteState.HLT_OS_STOP);
                    } else {
                        hltTransition(Timer.TimerDiscreteState.HLT_RESET);
                    }
                }
                break;

            default:
                // no-op
                break;
        }
        return needsUpdate;
    }

    /**
     * A PR of 0 never counts as a match: TMR=5 with PR=5 gives true, but TMR=0 with PR=0 gives
     * false.
     */
    boolean hasTimerMatchedPR() {
        long pr = getPR();
        return getTMR() == pr && pr > 0;
    }

    PeripheralSFRData<TimerField.TimerSFR, TimerField> getControlData() {
        return data;
    }

    /**
     * A request for the current state does nothing, so beforeReset is not overwritten with the
     * reset state itself.
     */
    private void hltTransition(Timer.TimerDiscreteState resetState) {
        if (resetState != currentState) {
            beforeReset = currentState;
            currentState = resetState;
            delayExecution();
        }
    }

    void resetTimer() {
        setTMR(0x00);
    }

    /**
     * State saved to be resumed once the delay has elapsed.
     */
    Timer.TimerDiscreteState getStateAfterDelay() {
        return savedProcessState;
    }

    /**
     * Each write stores the value into the peripheral data after a snapshot and then reconfigures
     * the ERS controller or the HLT fields.
     */
    class ObserveControlRegisters implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            String genName = generator.getName();
            long genVal = generator.read();
            if (genName.equals(sfrERSCON.getName())) {
                data.takeSnapshot(TimerField.TimerSFR.TXERS);
                data.setStoredValue(TimerField.TimerSFR.TXERS, genVal);
                timerERSController.configure(genVal);
            } else if (genName.equals(sfrHLTCON.getName())) {
                data.takeSnapshot(TimerField.TimerSFR.TXHLT);
                data.setStoredValue(TimerField.TimerSFR.TXHLT, genVal);
                configureHLT(genVal);
            }
        }
    }

    /**
     * Only POWER_SAVE_ENTERED with PSYNC set has an effect; other events are ignored, and nothing
     * here adds the timer back.
     */
    class SleepObserver implements Processor.ProcessorObserver {

        @Override
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject) {
            if (Processor.ProcessorObserver.ProcessorEvent.POWER_SAVE_ENTERED == event && TimerHLT.this.isPsyncEnabled()) {
                removeFromActiveList();
            }
        }
    }

}
