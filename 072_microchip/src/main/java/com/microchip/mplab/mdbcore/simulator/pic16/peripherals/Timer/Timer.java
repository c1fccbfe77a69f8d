/*
 * Simulates a PIC16 timer whose count register advances through a small state machine: each step
 * method either bumps the prescaler count or increments the register, and when the register
 * reaches timerMax it is written back to 0 and the interrupt is raised on the next step. The
 * current step is held as an AbstractMode plus AbstractState, and a subclass maps each pair to a
 * TimerDiscreteState through the stateMap it builds in initStateTable. Subclasses also supply
 * register access, the prescaler ratio and the interrupt. The counter variants act only on a
 * counted pin edge, and every one of them then records the pin level for the next edge test. Saved
 * states and the active-list helpers let a change take effect one step later.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSpecialEvent;

import java.util.List;
import java.util.Map;

public abstract class Timer extends PeripheralDefault {

    /**
     * Note the argument order differs from the message order, which reads "Peripheral <name>
     * received <eventName> notice for <description>".
     */
    protected static String peripheralObserverNotice(String name, String description, String eventName) {
        return "Peripheral " + name + " received " + eventName + " notice for " + description;
    }
    protected boolean internalWrite = false;
    protected Pin.PinState currentPinState;
    /**
     * Filled by the subclass in initStateTable and read by getMappedState, which dereferences it,
     * so initStateTable must run before any setCurrentState or setSavedState call.
     */
    protected Map<ModeState, TimerDiscreteState> stateMap = null;
    protected PeripheralSpecialEvent specialEventADC;
    protected PeripheralSpecialEvent specialEventCCP;
    /**
     * Prescaler input cycles counted since the last register increment; zeroed by
     * register-increment and rollover steps with prescaler, by reset, and when setPSVal changes
     * the ratio.
     */
    protected int prescaleCycleCount = 0;
    protected Map<TimerPin, Pin> pinIn;
    /**
     * Register value that signals rollover; the increment that lands on it switches to a rollover
     * state, and the following step writes 0.
     */
    protected long timerMax;
    protected List<Integer> prescalerLookup;
    protected boolean peripheralOnActiveList = false;
    protected boolean modeIs8Bit;
    protected Processor processor = null;
    protected PeripheralSFRData<TimerField.TimerSFR, TimerField> data = null;
    protected boolean psEnabled = false;
    protected SFR sfrTXCON = null;
    /**
     * timerState and timerMode together form the key into stateMap; currentState is the resolved
     * discrete state the subclass steps on.
     */
    protected AbstractState timerState;
    protected AbstractMode timerMode;
    protected TimerDiscreteState currentState;
    protected TimerDiscreteState savedTimerState;
    /**
     * Discrete state parked here while currentState is WAIT_ONE_CYCLE or DELAY_REMOVAL, and
     * restored by waitOneCycle or delayRemoval.
     */
    protected TimerDiscreteState savedProcessState;
    protected boolean timerEnabled;
    protected boolean runInPowerSave = false;
    protected long internalTimerValue = 0;
    protected long psVal = 0;
    /**
     * Level of the counter pin at the end of the previous step, used by isPinRisingEdge and
     * isPinFallingEdge.
     */
    protected boolean prevPinStateLow = false;
    protected String clockPinName = "";
    protected String gatePinName = "";

    public Timer(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        
        // currentState is not set here and stays null until a setCurrentState call resolves it.
        timerMode = AbstractMode.TIMER;
        timerState = AbstractState.NOPS_REGINC;
    }

    /**
     * On each counted edge the prescaler count grows; once it reaches getPrescalerValue the next
     * edge increments the register instead. With a ratio of 4, edges 1 to 3 stay here and edge 4
     * switches. The count is cleared by the register step, not here.
     */
    protected void counterPSIncrement(boolean countEdge, TimerDiscreteState nextState) {
        if (countEdge) {
            incPSCount();
            if (prescaleIsMax()) {
                timerState = AbstractState.WITHPS_REGINC;
                currentState = nextState;
            }
            
        }
        // Recorded even without an edge, so the next call compares against the latest level.
        reevaluatePrevPinState();
    }

    /**
     * One register increment per edge; when the new value equals timerMax the next edge performs
     * the rollover. With timerMax 256, going from 255 to 256 switches state.
     */
    protected void counterRegIncrementNoPS(boolean countEdge, TimerDiscreteState nextState) {
        if (countEdge) {
            boolean maxReached = timerIncrementCausesRollover();
            if (maxReached) {
                timerState = AbstractState.NOPS_ROLLREG;
                currentState = nextState;
            }
            
        }
        reevaluatePrevPinState();
    }

    /**
     * Register step after a full prescaler period; either outcome clears the prescaler count so
     * the next period starts at 0.
     */
    protected void counterRegIncrementWithPS(boolean countEdge, TimerDiscreteState rollOverState, TimerDiscreteState nextState) {
        if (countEdge) {
            boolean maxReached = timerIncrementCausesRollover();
            if (maxReached) {
                timerState = AbstractState.WITHPS_ROLLPSINC;
                currentState = rollOverState;
                
            } else {
                timerState = AbstractState.WITHPS_PSINC;
                currentState = nextState;
                
            }
            setPSCount(0);
        }
        reevaluatePrevPinState();
    }

    /**
     * The edge after the register reached timerMax writes 0, raises the interrupt and returns to
     * plain incrementing.
     */
    protected void counterRollOverNoPS(boolean countEdge, TimerDiscreteState nextState) {
        if(countEdge) {
            setTMR(0);
            setInterrupt();
            timerState = AbstractState.NOPS_REGINC;
            currentState = nextState;
        }
        reevaluatePrevPinState();
    }

    /**
     * While the register sits at timerMax the prescaler still has to complete a full period before
     * the rollover is applied.
     */
    protected void counterRollOverPSIncrement(boolean countEdge, TimerDiscreteState nextState) {
        if (countEdge) {
            incPSCount();
            if (prescaleIsMax()) {
                timerState = AbstractState.WITHPS_ROLLREGINC;
                currentState = nextState;
            }
        }
        reevaluatePrevPinState();
    }

    /**
     * Completes a prescaled rollover: register and prescaler are both cleared and counting resumes
     * at the prescaler.
     */
    protected void counterRollOverRegIncrementWithPS(boolean countEdge, TimerDiscreteState nextState) {
        if (countEdge) {            
            setInterrupt();
            setTMR(0);
            setPSCount(0);
            timerState = AbstractState.WITHPS_PSINC;
            currentState = nextState;
        }
        reevaluatePrevPinState();
    }

    /**
     * Reads, adds one, writes back, and compares with getTMRMax by equality, so it reports true
     * only on the increment that lands exactly on the maximum.
     */
    protected boolean timerIncrementCausesRollover() {
        long tmrVal = getTMR();
        long tmrMax = getTMRMax();
        ++tmrVal;
        setTMR(tmrVal);
        
        return tmrVal == tmrMax;
    }

    /**
     * Timer-mode counterpart of counterPSIncrement: no edge test, and the next discrete state is
     * fixed to TIMER_REGINCREMENT_WITHPS rather than passed in.
     */
    protected void timerPSIncrement() {
        incPSCount();
        if (prescaleIsMax()) {
            timerState = AbstractState.WITHPS_REGINC;
            currentState = TimerDiscreteState.TIMER_REGINCREMENT_WITHPS;
        }
        
        return;
    }

    /**
     * Timer-mode counterpart of counterRegIncrementNoPS with TIMER_ROLLOVER_NOPS as the fixed next
     * state.
     */
    protected void timerRegIncrementNoPS() {
        boolean maxReached = timerIncrementCausesRollover();
        if (maxReached) {
            timerState = AbstractState.NOPS_ROLLREG;
            currentState = TimerDiscreteState.TIMER_ROLLOVER_NOPS;
        }
        
    }

    /**
     * Timer-mode counterpart of counterRegIncrementWithPS; the prescaler count is cleared whether
     * or not the maximum was reached.
     */
    protected void timerRegIncrementWithPS() {
        boolean maxReached = timerIncrementCausesRollover();
        if (maxReached) {
            timerState = AbstractState.WITHPS_ROLLPSINC;
            currentState = TimerDiscreteState.TIMER_ROLLOVERPSINCREMENT;
            
        } else {
            timerState = AbstractState.WITHPS_PSINC;
            currentState = TimerDiscreteState.TIMER_PSINCREMENT;
            
        }
        setPSCount(0);
    }

    /**
     * Timer-mode rollover without prescaler: zeroes the register before raising the interrupt and
     * returns to TIMER_REGINCREMENT_NOPS.
     */
    protected void timerRollOverNoPS() {
        setTMR(0);
        setInterrupt();
        timerState = AbstractState.NOPS_REGINC;
        currentState = TimerDiscreteState.TIMER_REGINCREMENT_NOPS;
    }

    /**
     * Timer-mode prescaler period that must finish before a prescaled rollover is applied.
     */
    protected void timerRollOverPSIncrement() {
        incPSCount();
        if (prescaleIsMax()) {
            timerState = AbstractState.WITHPS_ROLLREGINC;
            currentState = TimerDiscreteState.TIMER_ROLLOVERREGINCREMENT_WITHPS;
            
        }
    }

    /**
     * Timer-mode prescaled rollover, clearing register and prescaler and resuming at
     * TIMER_PSINCREMENT.
     */
    protected void timerRollOverRegIncrementWithPS() {
        setInterrupt();
        setTMR(0);
        setPSCount(0);
        timerState = AbstractState.WITHPS_PSINC;
        currentState = TimerDiscreteState.TIMER_PSINCREMENT;
        
    }

    /**
     * 
     * @param pd - PeriphDesc retrieved by init        
     * @param t  - User-defined enum which has values for each peripheral.
     */
    protected String getParameterValue(SimulatorDataStore.PeriphDesc pd, TimerArguments t) {
        // Linear scan; the first parameter whose key equals the enum constant's name supplies its
        // pattern, and no match yields "".
        for (int i = 0; i < pd.getNumParams(); i++) {
            SimulatorDataStore.PeriphParamDesc param = pd.getParam(i);
            if (param.getKey().equals(t.name())) {
                return param.getPattern();
            }
        }
        return "";
    }

    /**
     * Returns the part after the first ':' of a "PERIPH" argument, or "" if there is none.
     */
    protected String getPeriphConnection(String arg) {
        // The substring can appear anywhere in arg; the result is the text between the first and
        // second ':', so "PERIPH:X:Y" gives "X".
        if (arg.contains("PERIPH")) {
            String[] parts = arg.split(":");
            if (parts.length > 1) {
                return parts[1];
            }
        }
        return "";
    }

    /**
     * Returns the part after the first ':' of a "PIN" argument, or "" if there is none.
     */
    protected String getPinConnection(String arg) {
        // Same rule for any arg containing "PIN": "PIN:X:Y" gives "X", and an arg without ':'
        // gives "".
        if (arg.contains("PIN")) {
            String[] parts = arg.split(":");
            if (parts.length > 1) {
                return parts[1];
            }
        }
        return "";
    }

    /**
     * Position within one counting cycle, independent of mode; paired with AbstractMode to pick a
     * discrete state.
     */
    public enum AbstractState {

        NOPS_REGINC, /** Timer without prescaler and register is incrementing.*/
        NOPS_ROLLREG, /** Timer withOUT prescaler and register is rolling over.*/
        WITHPS_PSINC, /** Timer with prescaler and prescaler is being incremented.*/
        WITHPS_REGINC, /** Timer with prescaler and register is incrementing.*/
        WITHPS_ROLLPSINC, /** Timer with prescaler and prescaler is rolling over.*/
        WITHPS_ROLLREGINC, /** Timer with prescaler and register is rolling over.*/
        INVALID /** Invalid State.*/
    }
    
    /**
     * Counting source; the counter modes differ by which pin edge is counted.
     */
    public enum AbstractMode {
        TIMER,
        COUNTER_RISE,
        TIMERX4,
        COUNTER_FALL        
    }
    
    /**
     * Concrete states a subclass dispatches on; WAIT_ONE_CYCLE and DELAY_REMOVAL are entered by
     * the delay helpers below and left through waitOneCycle and delayRemoval.
     */
    public enum TimerDiscreteState {
        TIMER_REGINCREMENT_NOPS,
        TIMER_ROLLOVER_NOPS,
        TIMER_PSINCREMENT,
        TIMER_REGINCREMENT_WITHPS,
        TIMER_ROLLOVERPSINCREMENT,
        TIMER_ROLLOVERREGINCREMENT_WITHPS,
        TIMERX4_REGINCREMENT_NOPS,
        TIMERX4_ROLLOVER_NOPS,
        TIMERX4_PSINCREMENT,
        TIMERX4_REGINCREMENT_WITHPS,
        TIMERX4_ROLLOVERPSINCREMENT,
        TIMERX4_ROLLOVERREGINCREMENT_WITHPS,
        COUNTER_REGINCREMENT_RISE_NOPS,
        COUNTER_ROLLOVER_RISE_NOPS,
        COUNTER_REGINCREMENT_FALL_NOPS,
        COUNTER_ROLLOVER_FALL_NOPS,
        COUNTER_PSINCREMENT_RISE,
        COUNTER_REGINCREMENT_RISE_WITHPS,
        COUNTER_ROLLOVER_PSINCREMENT_RISE,
        COUNTER_ROLLOVER_REGINCREMENT_RISE_WITHPS,
        COUNTER_PSINCREMENT_FALL,
        COUNTER_REGINCREMENT_FALL_WITHPS,
        COUNTER_ROLLOVER_PSINCREMENT_FALL,
        COUNTER_ROLLOVER_REGINCREMENT_FALL_WITHPS,
        INHIBIT_PERIOD,
        DELAY_REMOVAL,
        WAIT_ONE_CYCLE, 
        HLT_RESET, 
        HLT_OS_STOP,
    }
   
    /**
     * Immutable map key; equals compares enum constants by identity and hashCode uses the same two
     * fields, so equal keys hash alike.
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
                return obj.mode == this.mode && obj.state == this.state;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Enum hash codes are identity-based, so these values vary between runs and should not
            // be stored.
            int hash = 5;
            hash = 29 * hash + (this.mode != null ? this.mode.hashCode() : 0);
            hash = 29 * hash + (this.state != null ? this.state.hashCode() : 0);
            return hash;
        }
    }

    protected enum TimerArguments {

        /**
         * Names matched against parameter keys by getParameterValue.
         */
        PERIPH_OWNER,
        GSS_00_SOURCE,
        GSS_01_SOURCE,
        GSS_10_SOURCE,
        GSS_11_SOURCE,
    }

    /**
     * Private, so psEnabled changes only through the setCurrentState and setSavedState helpers.
     */
    private void setPSEnabled(boolean b) {
        psEnabled = b;
    }

    protected Pin.PinState getCounterPin() {
        return currentPinState;
    }

    /**
     * Leaves WAIT_ONE_CYCLE, so the delayed state runs one step after it was saved.
     */
    protected void waitOneCycle() {
        currentState = savedProcessState;
    }

    /**
     * Restores the saved state, runs update once more, and only then leaves the active list.
     */
    protected void delayRemoval() {
        currentState = savedProcessState;
        update();
        removeFromActiveList();
    }

    abstract protected void initStateTable();

    /**
     * Returns null for a pair that stateMap does not hold, and the setters store that null as is.
     */
    protected TimerDiscreteState getMappedState(AbstractMode m, AbstractState s) {
        ModeState ms = new ModeState(m, s);
        if (stateMap.containsKey(ms)) {
            return stateMap.get(ms);
        }
        return null;
    }

    /**
     * Mode, abstract state, resolved discrete state and prescaler flag are all changed together so
     * they stay consistent.
     */
    protected void setCurrentStateNoPS(AbstractMode m, AbstractState s) {
        timerMode = m;
        timerState = s;
        currentState = getMappedState(m, s);
        setPSEnabled(false);
    }

    protected void setCurrentStateWithPS(AbstractMode m, AbstractState s) {
        timerMode = m;
        timerState = s;
        currentState = getMappedState(m, s);
        setPSEnabled(true);
    }

    /**
     * Saved variants write savedTimerState but still change timerMode and timerState immediately.
     */
    protected void setSavedStateNoPS(AbstractMode m, AbstractState s) {
        timerMode = m;
        timerState = s;
        savedTimerState = getMappedState(m, s);
        setPSEnabled(false);
    }

    protected void setSavedStateWithPS(AbstractMode m, AbstractState s) {
        timerMode = m;
        timerState = s;
        savedTimerState = getMappedState(m, s);
        setPSEnabled(true);
    }

    /**
     * Configure a peripheral based on sfr configuration bits.
     * Implemented by the specific timers.
     */
    protected abstract void configure(long psCount);

    protected boolean isPSEnabled() {
        return psEnabled;
    }

    protected abstract void set8BitMode(boolean enable);

    protected abstract long getPrescalerValue();

    protected abstract void initCounter(long psCount);

    protected void setInternalTMR() {
        internalTimerValue = getTMR();
    }

    protected boolean isEnabled() {
        return timerEnabled;
    }

    protected void setEnabled(boolean e) {
        timerEnabled = e;

    }

    /**
     * Uses >=, so a count already past the ratio still reports full; with a ratio of 8 it is true
     * from count 8 on.
     */
    protected boolean prescaleIsMax() {
        return prescaleCycleCount >= getPrescalerValue();
    }

    protected void incPSCount() {
        ++prescaleCycleCount;
    }

    protected void setPSCount(int count) {
        prescaleCycleCount = count;
    }

    protected abstract void setInterrupt();

    protected abstract void setTMR(long count);


    protected void setRunInPowerSave(boolean run) {
        runInPowerSave = run;
    }

    protected boolean getRunInPowerSave() {
        return runInPowerSave;
    }

    /**
     * Each observer receives PERIPH_EVENT with a null payload.
     */
    protected void notifyObservers() {
        for (Peripheral.PeripheralObserver po : observers) {
            po.notify(this, Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
        }
    }

    abstract protected long getTMR();

    protected long getTMRMax() {
        return timerMax;
    }

    /**
     * processor must be assigned before this is called; isActive reads the flag set here, not the
     * processor's list.
     */
    protected void removeFromActiveList() {       
        processor.getPeripheralSet().removeFromActivePeripheralList(this);
        peripheralOnActiveList = false;
    }

    protected void addToActiveList() {
        processor.getPeripheralSet().addToActivePeripheralList(this);
        peripheralOnActiveList = true;
    }

    public boolean isActive() {
        return peripheralOnActiveList;
    }

    /**
     * Parks the timer in WAIT_ONE_CYCLE without touching the active list.
     */
    protected void delayExecution() {
        savedProcessState = currentState;
        currentState = TimerDiscreteState.WAIT_ONE_CYCLE;

        
    }

    /**
     * Joins the active list now, but the first step spent there only restores the saved state, so
     * counting starts one step later.
     */
    protected void delayedAddPeripheral() {
        savedProcessState = currentState;
        currentState = TimerDiscreteState.WAIT_ONE_CYCLE;

        addToActiveList();

        
    }

    /**
     * Delay the timer from being removed from the processor's active list
     */
    protected void delayedRemovePeripheral() {
        // Does nothing when inactive; the DELAY_REMOVAL check keeps a second call from saving
        // DELAY_REMOVAL itself as the state to restore.
        if (isActive() && currentState != TimerDiscreteState.DELAY_REMOVAL) {
            savedProcessState = currentState;
            currentState = TimerDiscreteState.DELAY_REMOVAL;

            
        }
    }

    /**
     * Clears only the prescaler count and leaves the active list. peripheralOnActiveList is
     * cleared with it, so isActive reports false after reset.
     */
    @Override
    public void reset() {
        // Register value, psVal and currentState are untouched; processor must already be set.
        prescaleCycleCount = 0;        
        removeFromActiveList();
    }

    protected void setPSVal(long value) {
        // Only a change clears the count: with psVal 4 and count 3, setting 4 keeps 3, setting 8
        // gives 0.
        if (psVal != value) {
            psVal = value;
            setPSCount(0);
        }
    }
    
    /**
     * Records whether the counter pin is currently low, for edge detection.
     */
    protected void reevaluatePrevPinState() {
        // Any state other than LOW, including null before a pin state is known, counts as not low.
        prevPinStateLow = (getCounterPin() == Pin.PinState.LOW);
    }

    protected void setPinName(TimerPin p) {
        // Resolves the pin name from the descriptor pattern; TimerPin values other than TXCKI and
        // TXG leave both names unchanged.
        SimulatorDataStore.PeriphPinDesc pinPeriphDesc = periphDesc.getPinWithKey(p.name());
        switch (p) {
            case TXCKI:
                clockPinName = dataStore.getPinNameMatchingPattern(pinPeriphDesc.getPattern());
                break;
            case TXG:
                gatePinName = dataStore.getPinNameMatchingPattern(pinPeriphDesc.getPattern());
                break;
            default:
                break;
        }
    }

    protected boolean isPinRisingEdge(Pin.PinState p) {
        // Needs the previous level LOW and the current HIGH; a null current state is never an
        // edge.
        return prevPinStateLow && Pin.PinState.HIGH == p;
    }

    protected boolean isPinFallingEdge(Pin.PinState p) {
        // Any previous level not recorded as LOW followed by LOW counts as a falling edge.
        return !prevPinStateLow && Pin.PinState.LOW == p;
    }

   public abstract void inputCaptureClear();

    protected TimerDiscreteState getCurrentState() {
        return currentState;
    }

    public enum PeripheralArguments {

        PERIPH_ORDINAL,
    }
}
