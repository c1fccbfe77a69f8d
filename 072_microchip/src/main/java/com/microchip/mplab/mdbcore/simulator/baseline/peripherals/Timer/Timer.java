package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralNMMRData;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Base for baseline timer peripherals; subclasses fill stateMap, pick the prescaler ratio, and
 * drive currentState through the TimerDiscreteState sequence.
 */
abstract public class Timer extends PeripheralDefault {

    public Timer(String name) {
        super(name);
    }

    // Timer values
    protected static enum AbstractState {
        INVALID,
        NOPS_REGINC,      // Increment local version of register
        NOPS_ROLLREG,     // Rollover local version of register
        WITHPS_PSINC,     // Increment local version of prescaler
        WITHPS_REGINC,    // Increment local version of register with prescaler
        WITHPS_ROLLPSINC,  // Rollover local version of prescaler
        WITHPS_ROLLREGINC // Rollover local version of register with prescaler
    };

    // Timer Modes
    protected static enum AbstractMode { TIMER, COUNTER_RISE, COUNTER_FALL, CMPOUT_RISE, CMPOUT_FALL };

    // Timer States
    protected static enum TimerDiscreteState {
        // no prescaler
        TIMERREGINCREMENT_NOPS,             // Timer Mode, Increment TMRx
        TIMERROLLOVER_NOPS,                 // Timer Mode, Rollover TMRx
        COUNTERREGINCREMENT_RISE_NOPS,      // Counter Mode, Rising, Increment TMRx
        COUNTERROLLOVER_RISE_NOPS,          // Counter Mode, Rising, Rollover TMRx
        COUNTERREGINCREMENT_FALL_NOPS,      // Counter Mode, Falling, Increment TMRx
        COUNTERROLLOVER_FALL_NOPS,          // Counter Mode, Falling, Rollover TMRx
        COMPOUTREGINCREMENT_RISE_NOPS,      // CXOUT Rising, Increment TMRx
        COMPOUTROLLOVER_RISE_NOPS,          // CXOUT Rising, Rollover TMRx
        COMPOUTREGINCREMENT_FALL_NOPS,      // CXOUT Falling, Increment TMRx
        COMPOUTROLLOVER_FALL_NOPS,

        // with prescaler
        TIMERPSINCREMENT,                   // Timer Mode, Increment PSCNT
        TIMERREGINCREMENT_WITHPS,           // Timer Mode, Increment TMRx
        TIMERROLLOVERPSINCREMENT,           // Timer Mode, Rollover PSCNT
        TIMERROLLOVERREGINCREMENT_WITHPS,   // Timer Mode, Rollover TMRx
        COUNTERPSINCREMENT_RISE,            // Counter Mode, Increment PSCNT
        COUNTERREGINCREMENT_RISE_WITHPS,    // Counter Mode, Increment TMRx
        COUNTERROLLOVERPSINCREMENT_RISE,    // Counter Mode, Rollover PSCNT
        COUNTERROLLOVERREGINCREMENT_RISE_WITHPS, // Counter Mode, Rollover TMRx
        COUNTERPSINCREMENT_FALL,            // Counter Mode, Increment PSCNT
        COUNTERREGINCREMENT_FALL_WITHPS,    // Counter Mode, Increment TMRx
        COUNTERROLLOVERPSINCREMENT_FALL,    // Counter Mode, Rollover PSCNT
        COUNTERROLLOVERREGINCREMENT_FALL_WITHPS, // Counter Mode, Rollover TMRx
        COMPOUTPSINCREMENT_RISE,            // CXOUT Rising, Increment PSCNT
        COMPOUTREGINCREMENT_RISE_WITHPS,    // CXOUT Rising, Increment TMRx
        COMPOUTROLLOVERPSINCREMENT_RISE,    // CXOUT Rising, Rollover PSCNT
        COMPOUTROLLOVERREGINCREMENT_RISE_WITHPS, // CXOUT Rising, Rollover TMRx
        COMPOUTPSINCREMENT_FALL,            // CXOUT Falling, Increment PSCNT
        COMPOUTREGINCREMENT_FALL_WITHPS,    // CXOUT Falling, Increment TMRx
        COMPOUTROLLOVERPS_INCREMENT_FALL,   // CXOUT Falling, Rollover PSCNT
        COMPOUTROLLOVERREGINCREMENT_FALL_WITHPS,  // CXOUT Falling, Rollover TMRx

        INHIBIT_PERIOD,
        WAIT_ONE_CYCLE
    }

    abstract protected void initStateTable();
    abstract protected long getPrescalerValue();
    abstract protected void configure();
    abstract protected void initCounter(long initialValue);

    private boolean peripheralOnActiveList;

    protected Processor processor;
    protected Map<ModeState, TimerDiscreteState> stateMap = null;
    /**
     * Set only while setTMR writes TMRX, so register write handlers can tell the timer's own
     * updates from program writes.
     */
    protected boolean internalWrite = false;
    protected NMMR nmmrTXCON = null;
    protected SFR sfrCMCON = null;
    /**
     * Each entry is a power of two minus one, usable as a mask or a last prescaler count; entry 0
     * is 1, entry 7 is 255.
     */
    protected List<Integer> prescalerLookup = Arrays.asList(1,3,7,15,31,63,127,255);
    protected PeripheralSFRData<TimerField.TimerSFR, TimerField> sfrData;
    protected PeripheralNMMRData<TimerNMMRField.TimerNMMR, TimerNMMRField> nmmrData;
    protected Map<TimerPin, Pin> pinIn;
    protected String pinName = "";

    protected int prescaleCycleCount = 0;
    protected boolean prescalerEnabled = false;
    protected long prescalerRatioValue = 0;

    protected boolean eightBitMode = false;
    protected long timerMax = 0;
    protected boolean enabled = false;
    protected boolean prevPinStateLow;
    protected boolean prevCMPOUTStateLow;

    // Keeping track of current Timer mode...
    protected AbstractMode timerMode = null;
    // and state....
    protected AbstractState timerState = null;
    protected TimerDiscreteState currentState;

    /**
     * savedProcessState is where waitOneCycle resumes; savedTimerState is set by the setSavedState
     * methods.
     */
    protected TimerDiscreteState savedTimerState;
    protected TimerDiscreteState savedProcessState;


    /**
     * Returns null when the mode and state pair has no entry in stateMap, so callers must handle a
     * missing mapping; stateMap must be set by initStateTable before the first call.
     */
    protected TimerDiscreteState getMappedState(AbstractMode m, AbstractState s) {
        ModeState ms = new ModeState(m,s);
        TimerDiscreteState tds = null;
        if (stateMap.containsKey(ms)) {
            tds = stateMap.get(ms);
        }
        return tds;
    }

    /**
     * Mode, abstract state, discrete state and the prescaler flag change together so they never
     * disagree; the NoPS variant always turns the prescaler off.
     */
    protected void setCurrentStateNoPS(AbstractMode m, AbstractState s) {
        timerMode = m;
        timerState = s;
        currentState = getMappedState(m,s);
        setPSEnabled(false);
    }

    protected void setCurrentStateWithPS(AbstractMode m, AbstractState s) {
        timerMode = m;
        timerState = s;
        currentState = getMappedState(m,s);
        setPSEnabled(true);
    }

    /**
     * Unlike setCurrentState, this leaves currentState alone, but it still overwrites timerMode,
     * timerState and the prescaler flag right away.
     */
    protected void setSavedStateNoPS(AbstractMode m, AbstractState s) {
        timerMode = m;
        timerState = s;
        savedTimerState = getMappedState(m,s);
        setPSEnabled(false);
    }

    protected void setSavedStateWithPS(AbstractMode m, AbstractState s) {
        timerMode = m;
        timerState = s;
        savedTimerState = getMappedState(m,s);
        setPSEnabled(true);
    }
    /**
     * Keeps the isActive flag in step with the processor's active list; always add and remove
     * through these two methods.
     */
    protected void removeFromActiveList() {
        processor.getPeripheralSet().removeFromActivePeripheralList(this);
        peripheralOnActiveList = false;

    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);

        // Starts in timer mode with no prescaler, register increment step; currentState is not set
        // here.
        timerMode = AbstractMode.TIMER;
        timerState = AbstractState.NOPS_REGINC;
    }

    protected void addToActiveList() {
            processor.getPeripheralSet().addToActivePeripheralList(this);
            peripheralOnActiveList = true;
    }

    public boolean isActive() {
        return peripheralOnActiveList;
    }

    /**
     * Key for stateMap; equals and hashCode both use mode and state only, so equal pairs find the
     * same entry.
     */
    protected static class ModeState {
        private final AbstractMode mode;
        private final AbstractState state;

        public ModeState(AbstractMode mode, AbstractState state) {
            this.mode = mode;
            this.state = state;
        }

        public AbstractMode getMode() {
            return mode;
        }

        public AbstractState getState() {
            return state;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ModeState) {
                ModeState obj = (ModeState) o;
                return ((obj.mode == mode) && (obj.state == state));
            }

            return false;
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 29 * hash + (this.mode != null ? this.mode.hashCode() : 0);
            hash = 29 * hash + (this.state != null ? this.state.hashCode() : 0);
            return hash;
        }
    }

    /**
     * Only a real change of ratio resets the count, so writing the same ratio again keeps the
     * prescaler's progress.
     */
    protected void setPSVal(long v) {
        if (prescalerRatioValue != v) {
            prescaleCycleCount = 0;     // Start counting from zero on each PS ratio value change
            prescalerRatioValue = v;
        }
    }

    protected void setPSEnabled(boolean b) {
        prescalerEnabled = b;
    }

    protected void setTimerMax(long max) {
        timerMax = max;
    }

    protected long getTimerMax() {
        return timerMax;
    }
    protected Pin getCounterPin() {
        return pinIn.get(TimerPin.TXCKI);
    }
    /**
     * Both calls use pinName, so it must be set to the owner string before ownership is taken or
     * released; pinIn must hold TXCKI.
     */
    protected void setPinOwnership(boolean o) {
        if (o) {
            getCounterPin().acquireOwnership(this.pinName);
        } else {
            getCounterPin().releaseOwnership(this.pinName);
        }
    }
    /**
     * internalWrite is true only for the duration of this write and cleared afterwards; the write
     * must not throw, or the flag stays set.
     */
    protected void setTMR(long t) {
        internalWrite = true;
        sfrData.getMappedSFR(TimerField.TimerSFR.TMRX).write(t);
        internalWrite = false;
    }

    protected long getTMR() {
        return sfrData.getMappedSFR(TimerField.TimerSFR.TMRX).read();
    }

    /**
     * Used after WAIT_ONE_CYCLE to go back to the processing state saved before the one cycle
     * wait.
     */
    protected void waitOneCycle() {
        currentState = savedProcessState;     // Set back to unfinished  processing seq.
    }

}
