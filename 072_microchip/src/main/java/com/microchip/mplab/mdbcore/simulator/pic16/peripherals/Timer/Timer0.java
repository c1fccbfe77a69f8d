/*
 * Simulates a PIC16 Timer0 as a state machine stepped once per call to update. It counts either
 * instruction steps or edges on the clock input pin, with or without a prescaler, and can set
 * TMRXIF in INTCON. Writes to TXCON reach configure through an SFR observer. configure decodes the
 * clock source, edge and prescaler assignment into an abstract mode and state, and maps that pair
 * to a discrete state through the table built by initStateTable. A write to TMRXL from outside the
 * peripheral re-seeds the counter and parks it in a two-step inhibit period, after which the saved
 * state resumes; setTMR raises internalWrite so the peripheral's own writes skip that path.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;

public class Timer0 extends Timer {

    public Timer0(String key) {
        super(key);
    }

    @Override
    public void inputCaptureClear() {
        // Timer 0 has no input capture.
    }
    
    /**
     * Fills stateMap with 18 keys: each of the three modes paired with the two no-prescaler states
     * and with the four prescaler states. Any other mode and state pair has no entry here.
     */
    @Override
    protected void initStateTable() {

        // Sized from the number of discrete states, which is more than the 18 entries put here.
        stateMap = new HashMap<>(TimerDiscreteState.values().length);

        // No Prescaler states
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.NOPS_REGINC), TimerDiscreteState.TIMER_REGINCREMENT_NOPS);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.NOPS_ROLLREG), TimerDiscreteState.TIMER_ROLLOVER_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.NOPS_REGINC), TimerDiscreteState.COUNTER_REGINCREMENT_RISE_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.NOPS_ROLLREG), TimerDiscreteState.COUNTER_ROLLOVER_RISE_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.NOPS_REGINC), TimerDiscreteState.COUNTER_REGINCREMENT_FALL_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.NOPS_ROLLREG), TimerDiscreteState.COUNTER_ROLLOVER_FALL_NOPS);

        // WithPS states
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_PSINC), TimerDiscreteState.TIMER_PSINCREMENT);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_REGINC), TimerDiscreteState.TIMER_REGINCREMENT_WITHPS);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_ROLLPSINC), TimerDiscreteState.TIMER_ROLLOVERPSINCREMENT);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_ROLLREGINC), TimerDiscreteState.TIMER_ROLLOVERREGINCREMENT_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_PSINC), TimerDiscreteState.COUNTER_PSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_REGINC), TimerDiscreteState.COUNTER_REGINCREMENT_RISE_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_ROLLPSINC), TimerDiscreteState.COUNTER_ROLLOVER_PSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_ROLLREGINC), TimerDiscreteState.COUNTER_ROLLOVER_REGINCREMENT_RISE_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_PSINC), TimerDiscreteState.COUNTER_PSINCREMENT_FALL);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_REGINC), TimerDiscreteState.COUNTER_REGINCREMENT_FALL_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_ROLLPSINC), TimerDiscreteState.COUNTER_ROLLOVER_PSINCREMENT_FALL);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_ROLLREGINC), TimerDiscreteState.COUNTER_ROLLOVER_REGINCREMENT_FALL_WITHPS);

    }

    @Override
    protected long getTMR() {
        // The count lives only in TMRXL, so this read is the value every rollover check compares
        // against getTMRMax().
        return data.getMappedSFR(TimerField.TimerSFR.TMRXL).read();
    }

    // Refresh the prescaler value (3 bits) from the TXCON SFR.
    protected void refreshPSVal(long txconVal) {
        // The prescaler count restarts only when TXCKPS actually changes, so rewriting TXCON with
        // the same ratio keeps the partial count.
        long readPSVal = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCKPS, txconVal);
        if (psVal != readPSVal) {
            setPSCount(0);
            setPSVal(readPSVal);
        }
    }

    @Override
    protected void set8BitMode(boolean mode8Bit) {
        timerMax = Timer0Mode.Mode8Bit.overflow();
    }

    /**
     * Each constant holds the register limit at which the next step is a rollover; init and
     * set8BitMode use Mode8Bit.
     */
    public enum Timer0Mode {

        Mode8Bit(0xFF),
        Mode16Bit(0xFFFF);
        int overflow;

        private Timer0Mode(int overflow) {
            this.overflow = overflow;
        }

        public int overflow() {
            return overflow;
        }
    }

    // Notifies the peripheral observers of a timer rollover.
    protected void triggerGateSource() {
        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
    }

    @Override
    protected void timerRollOverRegIncrementWithPS() {
        // The base rollover step runs first, so observers are notified after the register and
        // state have already rolled over.
        super.timerRollOverRegIncrementWithPS();
        triggerGateSource();
    }

    //oscillator
    protected class TimerPinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            // Order matters: prevPinStateLow is recomputed before currentPinState is replaced with
            // the pin's new value.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                reevaluatePrevPinState();
                currentPinState = generator.get();
            }
        }
    }

    /**
     * One handler serves both TXCON and TMRXL, telling them apart by SFR name, and it acts only on
     * SFR_CHANGED events whose source is INTERNAL.
     */
    protected class TimerSFRObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            MPLABLogger.mplog.fine(Timer.peripheralObserverNotice(name, generator.getName(), event.name()));
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && source == SFR.SFRObserver.SFREventSource.INTERNAL) {
                if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TMRXL).getName())) {
                    // internalWrite is true only while setTMR writes, so the peripheral's own
                    // increments do not restart counting; any other write re-seeds the state from
                    // the new value and starts the two-step inhibit.
                    if (!internalWrite) {
                        initCounter(getTMR());

                        inhibitTimer(getTMR());
                    }

                } else if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TXCON).getName())) {
                    // A TXCON change re-derives mode and state from the newly written value.
                    configure(generator.read());
                }
            }
        }
    }

    /**
     * TXCS=1 selects counting on the clock pin, with TXSE=1 for falling edges and 0 for rising;
     * TXCS=0 selects the timer. PSA=1 means no prescaler. When the prescaler assignment is
     * unchanged, the existing timerState carries over, so a control write during counting does not
     * lose the step in progress.
     */
    @Override
    protected void configure(long txconVal) {
        // Get Timer/Counter mode
        AbstractState state = timerState;
        AbstractMode mode;
        // Any TXCON write marks the peripheral enabled; this method reads no enable field.
        setEnabled(true);

        if (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCS, txconVal) == 0b1) {
            if (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXSE, txconVal) == 0b1) {
                mode = AbstractMode.COUNTER_FALL;
            } else {
                mode = AbstractMode.COUNTER_RISE;
            }
        } else {
            mode = AbstractMode.TIMER;

            // reset previous pin value when src switched back to timer
            reevaluatePrevPinState();
        }

        // Prescaler assigned to Timer?
        if (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.PSA, txconVal) == 0b1) {
            // TimerPeripheral without Prescaler
            // Set the mode, we need the old state for some of the control changes
            if ((isPSEnabled()) || (timerState == AbstractState.INVALID)) {
                // Switching away from the prescaler, or starting from INVALID, restarts at the
                // plain increment state; otherwise the old no-prescaler state is kept.
                state = AbstractState.NOPS_REGINC;
            }

            // At the limit the next step must roll over: with getTMRMax() returning 0xFF and TMR
            // at 0xFF, NOPS_REGINC becomes NOPS_ROLLREG.
            if (getTMR() == getTMRMax()) {
                if (state == AbstractState.NOPS_REGINC) {
                    state = AbstractState.NOPS_ROLLREG;
                }
            }

            // During an inhibit period the new state is stored for inhibitPeriod to restore, so
            // the two-step delay is not cut short.
            if (currentState == TimerDiscreteState.INHIBIT_PERIOD) {
                setSavedStateNoPS(mode, state);
            } else {
                setCurrentStateNoPS(mode, state);
            }

        } else {
            // Mirrors the branch above: moving onto the prescaler, or starting from INVALID,
            // restarts at WITHPS_PSINC.
            if ((!isPSEnabled()) || (state == AbstractState.INVALID)) {
                state = AbstractState.WITHPS_PSINC;
            }

            refreshPSVal(txconVal);

            if (getTMR() == getTMRMax()) {
                // Both increment states take their rollover variant at the limit; a state that is
                // already a rollover variant is left as is.
                if (state == AbstractState.WITHPS_PSINC) {
                    state = AbstractState.WITHPS_ROLLPSINC;
                } else if (state == AbstractState.WITHPS_REGINC) {
                    state = AbstractState.WITHPS_ROLLREGINC;
                }
            }

            if (currentState == TimerDiscreteState.INHIBIT_PERIOD) {
                setSavedStateWithPS(mode, state);
            } else {
                setCurrentStateWithPS(mode, state);
            }
        }
        // Runs after every configuration; addToActiveList attaches the TMRXL read observer only
        // once.
        addToActiveList();
    }

    @Override
    public void addToActiveList() {
        super.addToActiveList();
        // The null check creates and attaches the read observer on the first call only, so
        // repeated configure calls do not stack observers.
        if (timerObserver == null) {
            timerObserver = new TimerSFRObserver();
            data.getMappedSFR(TimerField.TimerSFR.TMRXL).addObserver(timerObserver, SFR.SFRObserver.SFRObserverType.READ);
        }
    }

    @Override
    public void removeFromActiveList() {
        // Only the read observer is detached; the write observers attached in init stay, so later
        // TXCON writes can still reconfigure the timer.
        super.removeFromActiveList();
        if (timerObserver != null) {
            data.getMappedSFR(TimerField.TimerSFR.TMRXL).removeObserver(timerObserver, SFR.SFRObserver.SFRObserverType.READ);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Drops any remaining inhibit steps and returns to 8-bit mode after the base reset.
        inhibitCycles = 0;
        modeIs8Bit = true;
    }

    @Override
    public void initCounter(long tmr) {
        setPSCount(0);
        if (isPSEnabled()) {
            if (tmr == getTMRMax()) {
                timerState = AbstractState.WITHPS_ROLLPSINC;
            } else {
                timerState = AbstractState.WITHPS_PSINC;
            }
            currentState = getMappedState(timerMode, timerState);
        } else {
            if (tmr == getTMRMax()) {
                timerState = AbstractState.NOPS_ROLLREG;
            } else {
                timerState = AbstractState.NOPS_REGINC;
            }
            currentState = getMappedState(timerMode, timerState);
        }
    }

    /**
     * Runs once per update while in INHIBIT_PERIOD. inhibitTimer sets the count to 2, so the first
     * call leaves 1. The second call reaches 0, restores savedTimerState and resamples the pin
     * level. If the peripheral was disabled in the meantime, it leaves the active list only at
     * this point.
     */
    public void inhibitPeriod() {

        inhibitCycles--;

        if (inhibitCycles == 0) {
            currentState = savedTimerState;
            reevaluatePrevPinState();
            if (!isEnabled()) {
                removeFromActiveList();
            }
        }

    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);

        processor = DS.getProcessor();

        // get the periphArg
        String periphArg = PD.getParam(0).getPattern();
        // The index is the TXCKPS value, so for example TXCKPS 2 selects 0x07.
        prescalerLookup = Arrays.asList(0x01, 0x03, 0x07, 0x0F, 0x1F, 0x3F, 0x7F, 0xFF);  // 2^n - 1

        pinIn = new EnumMap<TimerPin, Pin>(TimerPin.class);
        data = new PeripheralSFRData<TimerField.TimerSFR, TimerField>(DS, PD, periphArg, TimerField.TimerSFR.class, TimerField.class, null);

        // A pin is bound only if its owner matches periphArg and the description has it; pins that
        // getPin cannot resolve are left out of pinIn.
        for (TimerPin p : TimerPin.values()) {
            if (p.ownerMatches(periphArg) && PD.getPinWithKey(p.name()) != null) {
                Pin t = getPin(p.name());
                if (t != null) {
                    pinIn.put(p, t);
                }
            }
        }

        try {
            if (pinIn.containsKey(TimerPin.TXCKI)) {
                // add an observer to the oscillator input, if defined
                Pin p = pinIn.get(TimerPin.TXCKI);
                if (p != null) {
                    p.addObserver(new TimerPinObserver());
                    setPinName(TimerPin.TXCKI);
                }
            }


            sfrTXCON = data.getMappedSFR(TimerField.TimerSFR.TXCON);
            // An AssertionError from either check is caught below and rethrown as a
            // SimulatorException with the failure type and message recorded by data.
            assert (sfrTXCON != null);

            SFR sfrTMRXL = data.getMappedSFR(TimerField.TimerSFR.TMRXL);

            assert (sfrTMRXL != null);


            controlObserver = new TimerSFRObserver();
            // The same observer instance serves both write registrations.
            sfrTXCON.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrTMRXL.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);

        } catch (AssertionError ae) {
            SimulatorException.FailType failType = data.getInitFailType();
            String failMessage = data.getInitFailMessage();
            throw new SimulatorException(failType, failMessage);
        }

        // initialize the state table
        initStateTable();


        // Runs after the observers are attached; setTMR's internalWrite flag keeps this write from
        // starting an inhibit period.
        setTMR(0);
        modeIs8Bit = true;
        timerMax = Timer0Mode.Mode8Bit.overflow();
    }

    @Override
    protected void setTMR(long t) {
        // The flag brackets the write so TimerSFRObserver can tell it apart from program writes.
        internalWrite = true;
        // Only the low 8 bits are stored, so for example 0x100 is written as 0x00.
        data.getMappedSFR(TimerField.TimerSFR.TMRXL).write(t & 0xFF);
        internalWrite = false;
    }

    /**
     * Each handler gets the edge test for its mode and the successor state or states; the
     * base-class handlers use these to decide whether to count and where to go next. States
     * without a case do nothing in this step.
     */
    @Override
    public void update() {

        // Sampled once, before the switch, so whichever handler runs sees the same pin level.
        Pin.PinState p = getCounterPin();

        switch (currentState) {
            case INHIBIT_PERIOD:
                inhibitPeriod();
                break;
            case WAIT_ONE_CYCLE:
                waitOneCycle();
                break;
            case TIMER_REGINCREMENT_NOPS:
                timerRegIncrementNoPS();
                break;
            case TIMER_ROLLOVER_NOPS:
                timerRollOverNoPS();
                break;
            case TIMER_REGINCREMENT_WITHPS:
                timerRegIncrementWithPS();
                break;
            case TIMER_ROLLOVERPSINCREMENT:
                timerRollOverPSIncrement();
                break;
            case TIMER_ROLLOVERREGINCREMENT_WITHPS:
                timerRollOverRegIncrementWithPS();
                break;
            case TIMER_PSINCREMENT:
                timerPSIncrement();
                break;
            // The rise and fall cases differ only in the edge test and in naming the matching rise
            // or fall successor.
            case COUNTER_REGINCREMENT_RISE_NOPS: {
                TimerDiscreteState rolloverState = TimerDiscreteState.COUNTER_ROLLOVER_RISE_NOPS;
                counterRegIncrementNoPS(isPinRisingEdge(p), rolloverState);
                break;
            }
            case COUNTER_REGINCREMENT_FALL_NOPS: {
                TimerDiscreteState rolloverState = TimerDiscreteState.COUNTER_ROLLOVER_FALL_NOPS;
                counterRegIncrementNoPS(isPinFallingEdge(p), rolloverState);
                break;
            }
            case COUNTER_ROLLOVER_RISE_NOPS: {
                TimerDiscreteState countingState = TimerDiscreteState.COUNTER_REGINCREMENT_RISE_NOPS;
                counterRollOverNoPS(isPinRisingEdge(p), countingState);
                break;
            }
            case COUNTER_ROLLOVER_FALL_NOPS: {
                TimerDiscreteState countingState = TimerDiscreteState.COUNTER_REGINCREMENT_FALL_NOPS;
                counterRollOverNoPS(isPinFallingEdge(p), countingState);
                break;
            }
            case COUNTER_PSINCREMENT_RISE: {
                TimerDiscreteState regIncrementState = TimerDiscreteState.COUNTER_REGINCREMENT_RISE_WITHPS;
                counterPSIncrement(isPinRisingEdge(p), regIncrementState);
                break;
            }
            case COUNTER_PSINCREMENT_FALL: {
                TimerDiscreteState regIncrementState = TimerDiscreteState.COUNTER_REGINCREMENT_FALL_WITHPS;
                counterPSIncrement(isPinFallingEdge(p), regIncrementState);
                break;
            }
            case COUNTER_REGINCREMENT_RISE_WITHPS: {
                TimerDiscreteState rollOverState = TimerDiscreteState.COUNTER_ROLLOVER_PSINCREMENT_RISE;
                TimerDiscreteState countState = TimerDiscreteState.COUNTER_PSINCREMENT_RISE;
                counterRegIncrementWithPS(isPinRisingEdge(p), rollOverState, countState);
                break;
            }
            case COUNTER_REGINCREMENT_FALL_WITHPS: {
                TimerDiscreteState rollOverState = TimerDiscreteState.COUNTER_ROLLOVER_PSINCREMENT_FALL;
                TimerDiscreteState countState = TimerDiscreteState.COUNTER_PSINCREMENT_FALL;
                counterRegIncrementWithPS(isPinFallingEdge(p), rollOverState, countState);
                break;
            }
            case COUNTER_ROLLOVER_PSINCREMENT_RISE: {
                TimerDiscreteState countState = TimerDiscreteState.COUNTER_ROLLOVER_REGINCREMENT_RISE_WITHPS;
                counterRollOverPSIncrement(isPinRisingEdge(p), countState);
                break;
            }
            case COUNTER_ROLLOVER_PSINCREMENT_FALL: {
                TimerDiscreteState countState = TimerDiscreteState.COUNTER_ROLLOVER_REGINCREMENT_FALL_WITHPS;
                counterRollOverPSIncrement(isPinFallingEdge(p), countState);
                break;
            }
            case COUNTER_ROLLOVER_REGINCREMENT_RISE_WITHPS: {
                TimerDiscreteState countState = TimerDiscreteState.COUNTER_PSINCREMENT_RISE;
                counterRollOverRegIncrementWithPS(isPinRisingEdge(p), countState);
                break;
            }
            case COUNTER_ROLLOVER_REGINCREMENT_FALL_WITHPS: {
                TimerDiscreteState countState = TimerDiscreteState.COUNTER_PSINCREMENT_FALL;
                counterRollOverRegIncrementWithPS(isPinFallingEdge(p), countState);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void reevaluatePrevPinState() {
        Pin.PinState p = getCounterPin();
        prevPinStateLow = (p == Pin.PinState.LOW);
    }

    @Override
    protected void setInterrupt() {
        // Read-modify-write: only TMRXIF is set to 1 and the other INTCON bits are written back as
        // read.
        long intconVal = data.getMappedSFR(TimerField.TimerSFR.INTCON).read();
        intconVal = data.setFieldValue(TimerField.TimerSFR.INTCON, TimerField.TMRXIF, intconVal, 0b1);
        data.getMappedSFR(TimerField.TimerSFR.INTCON).write(intconVal);

    }

    @Override
    protected boolean prescaleIsMax() {
        // With TXCKPS 0 the limit is 1, so this is true once prescaleCycleCount reaches 1. A limit
        // of 0 from an out-of-range field makes it true at every count.
        return prescaleCycleCount >= getPrescalerValue();
    }

    @Override
    public void incPSCount() {
        prescaleCycleCount++;
    }

    //set the 2-cycle inhibit period
    protected void inhibitTimer(long t) {
        // currentState switches at once, so update runs inhibitPeriod for the next two steps.
        inhibitCycles = 2;
        currentState = TimerDiscreteState.INHIBIT_PERIOD;
        long txconVal = sfrTXCON.read();
        AbstractMode mode;
        // The mode is decoded from TXCON as configure does, not taken from timerMode.
        if (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCS, txconVal) == 0b1) {
            if (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXSE, txconVal) == 0b1) {
                mode = AbstractMode.COUNTER_FALL;
            } else {
                mode = AbstractMode.COUNTER_RISE;
            }
        } else {
            mode = AbstractMode.TIMER;
        }
        // The state to resume depends on the written value and on PSA: the rollover variant at the
        // limit, otherwise the first increment state, with or without the prescaler.
        if (t == getTMRMax()) {
            if (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.PSA, txconVal) == 0b1) {
                savedTimerState = getMappedState(mode, AbstractState.NOPS_ROLLREG);
            } else {
                savedTimerState = getMappedState(mode, AbstractState.WITHPS_ROLLPSINC);
            }
        } else {
            if (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.PSA, txconVal) == 0b1) {
                savedTimerState = getMappedState(mode, AbstractState.NOPS_REGINC);
            } else {
                savedTimerState = getMappedState(mode, AbstractState.WITHPS_PSINC);
            }
        }


        delayExecution();

    }

    // Returns the prescaler count limit (2^n - 1) for the TXCKPS setting.
    @Override
    public long getPrescalerValue() {
        long txconVal = sfrTXCON.read();
        long prescalerRatio = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCKPS, txconVal);
        // The range check guards the list index; any field value outside 0 to 7 returns 0.
        if ((prescalerRatio >= 0) && (prescalerRatio <= 0x07)) {
            return prescalerLookup.get((int) prescalerRatio).shortValue();
        } else {
            return 0;
        }
    }
    /**
     * Remaining inhibit steps; nonzero only from inhibitTimer until inhibitPeriod restores the
     * saved state.
     */
    private long inhibitCycles = 0;
    /**
     * Write observer on TXCON and TMRXL, attached once in init.
     */
    protected SFR.SFRObserver controlObserver = null;
    /**
     * Read observer on TMRXL, created by addToActiveList.
     */
    protected SFR.SFRObserver timerObserver = null;
}
