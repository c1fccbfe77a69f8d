/*
 * Simulates a PIC18 Timer0 as a state machine that advances one step per call to update(). Each
 * step runs the handler for currentState, which bumps the prescaler count or the counter and picks
 * the next discrete state. A rollover step clears the count and sets TMRXIF. init() must run
 * first, because it maps the SFRs and pins, registers the observers and builds the mode/state
 * table. Internal writes to TXCON re-run configure(), which chooses timer or edge-counter mode and
 * a prescaler path, while writes to TMRXL reload the count and start a two-update inhibit; the
 * high byte lives in timerHighByte and reaches TMRXH only when TMRXL is read.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Timer;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.EnumMap;
import java.util.HashMap;

public class Timer0 extends Timer {

    public Timer0(String name) {
        super(name);
    }

    /**
     * Highest count of each width. Once an increment reaches it, the next step is a rollover
     * rather than an increment. set8BitMode copies it into timerMax.
     */
    public enum Timer0Mode {

        Mode8Bit(255), Mode16Bit(65535);
        int overflow;

        Timer0Mode(int overflow) {
            this.overflow = overflow;
        }

        public int overflow() {
            return overflow;
        }
    };

    /**
     * Reads the clock pin when it changes but counts nothing here. Edges are detected by the
     * counter handlers, which sample the pin through getCounterPin on each update.
     */
    protected class TimerPinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                generator.get();
            }
        }
    };

    /**
     * One class serves as both the write observer on TXCON, TMRXH and TMRXL and the read observer
     * on TMRXL. It acts only on INTERNAL events and tells the SFRs apart by name.
     */
    protected class TimerSFRObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && source == SFR.SFRObserver.SFREventSource.INTERNAL) {
                // A write to TMRXL reloads the whole counter. The internalWrite guard skips this
                // when setTMR itself writes the low byte, so a normal count step does not restart
                // the counter.
                if (generator.getName().equals(data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL).getName())) {
                    // If 8 bit mode, high byte is set to 0
                    if (!internalWrite) {
                        // In 16-bit mode the high byte comes from the value last written to TMRXH,
                        // so TMRXH has to be written before TMRXL; a TMRXH write on its own
                        // changes nothing. Example: TMRXH holds 0x12 and 0x34 is written to TMRXL,
                        // so getTMR gives 0x1234.
                        if (!modeIs8Bit) {
                            timerHighByte = (short) (data.getMappedSFR(TimerSFRField.TimerSFR.TMRXH).read() & 0xff);
                        }
                        // initCounter resets the prescaler count and picks a state for the new
                        // value. inhibitTimer then replaces currentState with INHIBIT_PERIOD and
                        // computes, from TXCON, the state to resume in.
                        initCounter(getTMR());
                        inhibitTimer(getTMR());

                        timerLValue = (short) (generator.read() & 0xff);
                    }
                } else if (generator.getName().equals(data.getMappedSFR(TimerSFRField.TimerSFR.TXCON).getName())) {
                    // Any internal write to TXCON re-applies the whole configuration.
                    configure();
                }
            } else if (event == SFR.SFRObserver.SFREvent.SFR_READ && source == SFR.SFRObserver.SFREventSource.INTERNAL) {
                // Update timer high byte whenever PIC reads from timer low
                if (generator.getName().equals(data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL).getName())) {
                    // Latches the high byte into TMRXH at the moment the low byte is read, so both
                    // bytes describe the same count; internalWrite is raised around this write.
                    internalWrite = true;
                    data.getMappedSFR(TimerSFRField.TimerSFR.TMRXH).write(timerHighByte & 0xff);
                    internalWrite = false;
                }
            }
        }
    };
    /**
     * Updates left before the state saved by inhibitTimer is restored; 0 when no inhibit is
     * pending.
     */
    private long inhibitCycles = 0;
    protected SFR.SFRObserver controlObserver = null;
    protected SFR.SFRObserver timerObserver = null;
    /**
     * Low byte last written to TMRXL, as recorded by the observer after it reloads the counter.
     */
    protected short timerLValue = 0;
    /**
     * High byte of the count, held here rather than in TMRXH. setTMR sets it and set8BitMode
     * clears it in 8-bit mode.
     */
    protected long timerHighByte = 0;
    /**
     * Set true when configure finds TMRXON set and false when it finds it clear.
     */
    protected boolean timerOn = false;

    @Override
    protected void initStateTable () {
        // Pairs each of the three modes with two no-prescaler and four prescaler abstract states,
        // 18 pairs in all. Each pair maps to the discrete state that update() dispatches on.
        stateMap = new HashMap<>(18);

        //No Prescaler
        // Timer
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.NOPS_REGINC), TimerDiscreteState.TIMER_REGINCREMENT_NOPS);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.NOPS_ROLLREG), TimerDiscreteState.TIMER_ROLLOVER_NOPS);

        // Counter Rise
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.NOPS_REGINC), TimerDiscreteState.COUNTERREGINCREMENT_RISE_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.NOPS_ROLLREG), TimerDiscreteState.COUNTERROLLOVER_RISE_NOPS);

        // Counter Fall
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.NOPS_REGINC), TimerDiscreteState.COUNTERREGINCREMENT_FALL_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.NOPS_ROLLREG), TimerDiscreteState.COUNTERROLLOVER_FALL_NOPS);

        // With Prescaler
        // Timer
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_PSINC), TimerDiscreteState.TIMER_PSINCREMENT);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_REGINC), TimerDiscreteState.TIMER_REGINCREMENT_WithPS);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_ROLLPSINC), TimerDiscreteState.TIMER_ROLLOVERPSINCREMENT);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_ROLLREGINC), TimerDiscreteState.TIMER_ROLLOVERREGINCREMENT_WITHPS);

        // Counter Rise
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_PSINC), TimerDiscreteState.COUNTER_PSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_REGINC), TimerDiscreteState.COUNTER_REGINCREMENT_RISE_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_ROLLPSINC), TimerDiscreteState.COUNTER_ROLLOVERPSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_ROLLREGINC), TimerDiscreteState.COUNTER_ROLLOVERREGINCREMENT_RISE_WITHPS);

        // Counter Fall
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_PSINC), TimerDiscreteState.COUNTER_PSINCREMENT_FALL);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_REGINC), TimerDiscreteState.COUNTER_REGINCREMENT_FALL_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_ROLLPSINC), TimerDiscreteState.COUNTER_ROLLOVERPSINCREMENT_FALL);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_ROLLREGINC), TimerDiscreteState.COUNTER_ROLLOVERREGINCREMENT_FALL_WITHPS);
    }

    @Override
    protected long getTMR() {
        // Combines the stored high byte with the live TMRXL value. For example, timerHighByte 0x01
        // and TMRXL 0xFF give 0x1FF (511).
        return (timerHighByte << 8) | data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL).read();
    }

    @Override
    public void inputCaptureClear() {
    }

    /****************************************************************************
     * Counter
     ****************************************************************************/

    private void counterRegIncrementFallNoPS(long tmrVal, long tmrMax) {
        Pin p = getCounterPin();
        // A falling edge means the pin was not LOW at the previous sample and is LOW now. Each
        // counter handler makes this test once per update.
        if (!prevPinStateLow && (p.get() == Pin.PinState.LOW)) {
            tmrVal += 1;
            setTMR(tmrVal);
            if (tmrVal == tmrMax) {
                timerState = AbstractState.NOPS_ROLLREG;
                currentState = TimerDiscreteState.COUNTERROLLOVER_FALL_NOPS;
            }
        }

        // Records the current level after every update, whether or not an edge occurred, so a
        // single edge is counted only once.
        setPrevPinStateLow();
    }

    /**
     * After an edge increments the counter, the prescaler count restarts at zero. The state then
     * returns to prescaler counting, or to the prescaler rollover path if this increment reached
     * the maximum.
     */
    private void counterRegIncrementFallWithPS(long tmrVal, long tmrMax) {
        Pin p = getCounterPin();
        if (!prevPinStateLow && (p.get() == Pin.PinState.LOW)) {
            tmrVal += 1;
            setTMR(tmrVal);
            if (tmrVal == tmrMax) {
                timerState = AbstractState.WITHPS_ROLLPSINC;
                currentState = TimerDiscreteState.COUNTER_ROLLOVERPSINCREMENT_FALL;
            } else {
                timerState = AbstractState.WITHPS_PSINC;
                currentState = TimerDiscreteState.COUNTER_PSINCREMENT_FALL;
            }
            setPSCount(0);
        }

        setPrevPinStateLow();
    }

    private void counterRegIncrementRiseNoPS(long tmrVal, long tmrMax) {
        Pin p = getCounterPin();
        if (prevPinStateLow && (p.get() == Pin.PinState.HIGH)) {
            tmrVal += 1;
            setTMR(tmrVal);
            if (tmrVal == tmrMax) {
                timerState = AbstractState.NOPS_ROLLREG;
                currentState = TimerDiscreteState.COUNTERROLLOVER_RISE_NOPS;
            }
        }

        setPrevPinStateLow();
    }

    private void counterRegIncrementRiseWithPS(long tmrVal, long tmrMax) {
        Pin p = getCounterPin();
        if (prevPinStateLow && (p.get() == Pin.PinState.HIGH)) {
            tmrVal += 1;
            setTMR(tmrVal);
            if (tmrVal == tmrMax) {
                timerState = AbstractState.WITHPS_ROLLPSINC;
                currentState = TimerDiscreteState.COUNTER_ROLLOVERPSINCREMENT_RISE;
            } else {
                timerState = AbstractState.WITHPS_PSINC;
                currentState = TimerDiscreteState.COUNTER_PSINCREMENT_RISE;
            }
            setPSCount(0);
        }

        setPrevPinStateLow();
    }

    /**
     * Counts falling edges into the prescaler. Once prescaleIsMax reports true, the next falling
     * edge goes to the counter instead.
     */
    private void counterPSIncrementFall() {
        Pin p = getCounterPin();
        if (!prevPinStateLow && (p.get() == Pin.PinState.LOW)) {
            incPSCount();
            if (prescaleIsMax()) {
                timerState = AbstractState.WITHPS_REGINC;
                currentState = TimerDiscreteState.COUNTER_REGINCREMENT_FALL_WITHPS;
            }
        }

        setPrevPinStateLow();
    }

    private void counterPSIncrementRise() {
        Pin p = getCounterPin();
        if (prevPinStateLow && (p.get() == Pin.PinState.HIGH)) {
            incPSCount();
            if (prescaleIsMax()) {
                timerState = AbstractState.WITHPS_REGINC;
                currentState = TimerDiscreteState.COUNTER_REGINCREMENT_RISE_WITHPS;
            }
        }

        setPrevPinStateLow();
    }

    /**
     * On the first falling edge after the counter reached its maximum, this clears the count,
     * raises TMRXIF and returns to normal counting.
     */
    private void counterRollOverFallNoPS() {
        Pin p = getCounterPin();
        if (!prevPinStateLow && (p.get() == Pin.PinState.LOW)) {
            setTMR(0);
            setInterrupt();
            timerState = AbstractState.NOPS_REGINC;
            currentState = TimerDiscreteState.COUNTERREGINCREMENT_FALL_NOPS;
        }

        setPrevPinStateLow();
    }

    private void counterRollOverPSIncrementFall() {
        Pin p = getCounterPin();
        if (!prevPinStateLow && (p.get() == Pin.PinState.LOW)) {
            incPSCount();
            if (prescaleIsMax()) {
                timerState = AbstractState.WITHPS_ROLLREGINC;
                currentState = TimerDiscreteState.COUNTER_ROLLOVERREGINCREMENT_FALL_WITHPS;
            }
        }

        setPrevPinStateLow();
    }

    private void counterRollOverPSIncrementRise() {
        Pin p = getCounterPin();
        if (prevPinStateLow && (p.get() == Pin.PinState.HIGH)) {
            incPSCount();
            if (prescaleIsMax()) {
                timerState = AbstractState.WITHPS_ROLLREGINC;
                currentState = TimerDiscreteState.COUNTER_ROLLOVERREGINCREMENT_RISE_WITHPS;
            }
        }

        setPrevPinStateLow();
    }

    /**
     * Last step of a prescaled rollover. The edge that would go past the maximum instead sets
     * TMRXIF, zeroes both the counter and the prescaler count, and restarts prescaler counting.
     */
    private void counterRollOverRegIncrementFallWithPS() {
        Pin p = getCounterPin();
        if (!prevPinStateLow && (p.get() == Pin.PinState.LOW)) {
            setInterrupt();
            setTMR(0);
            setPSCount(0);
            timerState = AbstractState.WITHPS_PSINC;
            currentState = TimerDiscreteState.COUNTER_PSINCREMENT_FALL;
        }

        setPrevPinStateLow();
    }

    private void counterRollOverRegIncrementRiseWithPS() {
        Pin p = getCounterPin();
        if (prevPinStateLow && (p.get() == Pin.PinState.HIGH)) {
            setInterrupt();
            setTMR(0);
            setPSCount(0);
            timerState = AbstractState.WITHPS_PSINC;
            currentState = TimerDiscreteState.COUNTER_PSINCREMENT_RISE;
        }

        setPrevPinStateLow();
    }

    /****************************************************************************
     * Timer
     ****************************************************************************/
    private void timerRegIncrementNoPS(long tmrVal, long tmrMax) {
        // Without a prescaler the timer counts on every update. Example in 8-bit mode starting
        // from 0: updates 1 to 255 raise the count to 255 and switch to the rollover state, and
        // update 256 zeroes it and sets TMRXIF.
        tmrVal += 1;
        setTMR(tmrVal);
        if (tmrVal == tmrMax) {
            timerState = AbstractState.NOPS_ROLLREG;
            currentState = TimerDiscreteState.TIMER_ROLLOVER_NOPS;
        }
    }

    /**
     * tmrVal was read before this step, so comparing the incremented value with tmrMax detects
     * that this very increment reached the maximum.
     */
    private void timerRegIncrementWithPS(long tmrVal, long tmrMax) {
        tmrVal += 1;
        setTMR(tmrVal);
        if (tmrVal == tmrMax) {
            timerState = AbstractState.WITHPS_ROLLPSINC;
            currentState = TimerDiscreteState.TIMER_ROLLOVERPSINCREMENT;
        } else {
            timerState = AbstractState.WITHPS_PSINC;
            currentState = TimerDiscreteState.TIMER_PSINCREMENT;
        }
        setPSCount(0);
    }

    /**
     * Writes zero before setting the interrupt flag, whereas the prescaled rollover handlers set
     * the flag first.
     */
    private void timerRollOverNoPS() {
        setTMR(0);
        setInterrupt();
        timerState = AbstractState.NOPS_REGINC;
        currentState = TimerDiscreteState.TIMER_REGINCREMENT_NOPS;
    }

    /**
     * Prescaler counting while the counter sits at its maximum. Once the prescaler is full, the
     * next update performs the rollover.
     */
    private void timerRollOverPSIncrement() {
        incPSCount();
        if (prescaleIsMax()) {
            timerState = AbstractState.WITHPS_ROLLREGINC;
            currentState = TimerDiscreteState.TIMER_ROLLOVERREGINCREMENT_WITHPS;
        }
    }

    private void timerRollOverRegIncrementWithPS() {
        setInterrupt();
        setTMR(0);
        setPSCount(0);
        timerState = AbstractState.WITHPS_PSINC;
        currentState = TimerDiscreteState.TIMER_PSINCREMENT;
    }

    private void timerPSIncrement() {
        incPSCount();
        if (prescaleIsMax()) {
            timerState = AbstractState.WITHPS_REGINC;
            currentState = TimerDiscreteState.TIMER_REGINCREMENT_WithPS;
        }
    }

    /**
     * Rising-edge rollover without a prescaler. It mirrors counterRollOverFallNoPS with the edge
     * test inverted.
     */
    private void controlRolloverRiseNoPS() {
        Pin p = getCounterPin();
        if (prevPinStateLow && (p.get() == Pin.PinState.HIGH)) {
            setTMR(0);
            setInterrupt();
            timerState = AbstractState.NOPS_REGINC;
            currentState = TimerDiscreteState.COUNTERREGINCREMENT_RISE_NOPS;
        }

        setPrevPinStateLow();
    }


    /**
     * Applies the current TXCON settings to the timer state.
     */
    @Override
    protected void configure() {
        // TXCON is read once, and every field below is decoded from this snapshot except edge
        // polarity, which isFallingEdge reads again.
        long txconVal = sfrTXCON.read(); // get value of Timer control register
        AbstractMode mode;

        // Check for 8-bit mode
        set8BitMode(data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TX8BIT, txconVal) == 1);
        // Starts from the present abstract state, so reconfiguring without changing the prescaler
        // path keeps the timer's position in its cycle.
        AbstractState state = timerState;

        if (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TMRXON, txconVal) == 1) {
            setEnabled(true);

            // Timer or counter determined by TXCS
            if (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXCS, txconVal) == 1) {
                // Counter - Counter edge polarity determined by TXSE
                if (isFallingEdge()) {
                    mode = AbstractMode.COUNTER_FALL;
                } else {
                    mode = AbstractMode.COUNTER_RISE;
                }
            } else {
                // Timer
                mode = AbstractMode.TIMER;
                setPrevPinStateLow();
            }

            // Check if Prescaler is enabled
            if (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.PSA, txconVal) == 1) {
                // Prescaler Disabled
                if (isPSEnabled() || (timerState == AbstractState.INVALID)) {
                    // PSA set means no prescaler. If isPSEnabled() reports true or the state is
                    // INVALID, the no-prescaler path restarts at its increment state; otherwise
                    // the current state is kept.
                    state = AbstractState.NOPS_REGINC;
                }

                // Timer at roll over state?
                if ((getTMR() == getTMRMax()) && (state == AbstractState.NOPS_REGINC)) {
                    // A count already at the maximum must roll over on the next step, so the
                    // increment state becomes the rollover state; for example, a count of 255 in
                    // 8-bit mode.
                    state = AbstractState.NOPS_ROLLREG;
                }

                // During an inhibit, the new mode and state replace only the saved state. The
                // inhibit still runs its remaining updates before the new state takes effect.
                if (currentState == TimerDiscreteState.INHIBIT_PERIOD) {
                    setSavedStateNoPS(mode, state);
                } else {
                    setCurrentStateNoPS(mode, state);
                }
            } else {
                // Prescaler Enabled
                setPSVal(getPrescalerValue());
                // Entering the prescaler path while isPSEnabled() reports false, or from INVALID,
                // begins with prescaler counting.
                if (!isPSEnabled()  || (state == AbstractState.INVALID)) {
                    state = AbstractState.WITHPS_PSINC;
                }

                // Timer at roll over state?
                if (getTMR() == getTMRMax()) {
                    // Check if prescaler is at its max
                    if (state == AbstractState.WITHPS_PSINC) {
                        // At the maximum, the matching rollover variant is chosen: WITHPS_PSINC
                        // becomes WITHPS_ROLLPSINC and WITHPS_REGINC becomes WITHPS_ROLLREGINC.
                        // Other states are left unchanged.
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

            addToActiveList();
            timerOn = true;
        } else {
            setEnabled(false);
            removeFromActiveList();
            timerOn = false;
            timerObserver = null;
        }
    }


    @Override
    public void reset() {
        super.reset();
        // A reset during an inhibit still restores the saved state, so currentState does not stay
        // at INHIBIT_PERIOD. The 8-bit flag below is set directly; timerMax and timerHighByte
        // change only when set8BitMode runs.
        if (inhibitCycles > 0) {
            inhibitCycles = 0;
            restoreStateAfterInhibit();
        }

        // T0CON resets with T08BIT set: 8-bit mode.
        modeIs8Bit = true;
    }

    @Override
    public void initCounter(long tmr) {
        // The prescaler count restarts at zero. The new state depends on whether tmr is already at
        // the maximum and on which prescaler path is active, and is mapped through the state table
        // using the current timerMode.
        super.initCounter(tmr);
        setPSCount(0);

        if (isPSEnabled()) {
            // Prescaler is enabled
            if (tmr == getTMRMax()) {
                timerState = AbstractState.WITHPS_ROLLPSINC;
            } else {
                timerState = AbstractState.WITHPS_PSINC;
            }

            currentState = getMappedState(timerMode, timerState);
        } else {
            // Prescaler is disabled
            if (tmr == getTMRMax()) {
                timerState = AbstractState.NOPS_ROLLREG;
            } else {
                timerState = AbstractState.NOPS_REGINC;
            }

            currentState = getMappedState(timerMode, timerState);
        }
    }

    /**
     *
     * @return true if timer0 edge select is on falling edge
     */
    private boolean isFallingEdge() {
        // Reads TXCON afresh. It returns false when the device has no TXSE field, and configure
        // then selects rising-edge counting.
        long txconVal = data.getMappedSFR(TimerSFRField.TimerSFR.TXCON).read();
        return ((data.isFieldAvailable(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXSE))
                && (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXSE, txconVal) == 1));
    }

    public void inhibitPeriod() {
        // Called from update() while in INHIBIT_PERIOD. Starting from the 2 set by inhibitTimer,
        // the first update leaves 1 and the second reaches 0 and restores the saved state, so
        // counting resumes on the third update.
        --inhibitCycles;

        // Run code after minimum number of inhibit cycles reached
        if (inhibitCycles == 0) {
            restoreStateAfterInhibit();
        }
    }

    private void restoreStateAfterInhibit() {
        // The pin is resampled after the state is restored, so a level change during the inhibit
        // is not counted as an edge.
        currentState = savedTimerState;
        setPrevPinStateLow();
        // If the timer was disabled during the inhibit, it leaves the active list now.
        if (!isEnabled()) {
            removeFromActiveList();
        }
    }

    /**
     *  Initialises the Timer0 peripheral and its member variables.
     *
     * @param DS Current Simulator Data stored in the SimulatorDataStorage
     * @param PD PeripheralDescriptor for the timer being instantiated
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        processor = DS.getProcessor();
        // The first descriptor parameter selects which SFRs and pins belong to this instance. Only
        // pins whose owner matches it are put into pinIn.
        String periphArg = PD.getParam(0).getPattern();
        pinIn = new EnumMap(TimerPin.class);

        data = new PeripheralSFRData(DS, PD, periphArg, TimerSFRField.TimerSFR.class, TimerSFRField.class, null);


        for (TimerPin p: TimerPin.values()) {
            if (p.ownerMatches(periphArg)) {
                pinIn.put(p, getPin(p.name()));
            }
        }

        try {
            // These assert statements throw only when Java assertions are enabled. In that case a
            // missing pin or SFR becomes a SimulatorException carrying the failure type and
            // message recorded by data.
            assert (pinIn.get(TimerPin.TXCKI) != null) : TimerPin.TXCKI.name() + " not found.";
            pinIn.get(TimerPin.TXCKI).addObserver(new TimerPinObserver());

            sfrTXCON = data.getMappedSFR(TimerSFRField.TimerSFR.TXCON);
            assert (sfrTXCON != null);

            SFR sfrTMRXL = data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL);
            assert (sfrTMRXL != null);

            SFR sfrTMRXH = data.getMappedSFR(TimerSFRField.TimerSFR.TMRXH);
            assert (sfrTMRXH != null);

            // The same observer instance receives writes to TXCON, TMRXH and TMRXL.
            controlObserver = new TimerSFRObserver(); // single control observer for multiple SFRs

            setPinName(TimerPin.TXCKI);

            sfrTXCON.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrTMRXH.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrTMRXL.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        } catch (AssertionError ae) {
            SimulatorException.FailType failType = data.getInitFailType();
            String failMessage = data.getInitFailMessage();
            throw new SimulatorException(failType, failMessage);
        }

        // Runs after the observers are registered. setTMR(0) raises internalWrite, so its TMRXL
        // write does not trigger a reload and inhibit.
        initStateTable();
        setTMR(0);

        // Applies the width held in modeIs8Bit, which sets timerMax and, in 8-bit mode, clears the
        // high byte.
        set8BitMode(modeIs8Bit);

        // A second observer instance watches reads of TMRXL, which drive the TMRXH latch.
        if (timerObserver == null) {
            timerObserver = new TimerSFRObserver();
            data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL).addObserver(timerObserver, SFR.SFRObserver.SFRObserverType.READ);
        }

    }

    /**
     * Timer0-specific set timer routine
     * @param t new timer value
     */
    @Override
    protected void setTMR(long t) {
        // Only the low byte goes to TMRXL, under the internalWrite guard; the high byte stays in
        // timerHighByte. Example: t = 0x1234 writes 0x34 and keeps 0x12. Bits above 15 are
        // dropped.
        internalWrite = true;
        data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL).write(t & 0xff);
        internalWrite = false;
        timerHighByte = ((t & 0xff00) >> 8);
        setInternalTMR();
    }

    /**
     * Advances the timer state machine by one step.
     */
    @Override
    public void update() {
        // The count and maximum are read once before dispatch and handed to the increment
        // handlers, so one update advances the count by at most one.
        long tmrVal = getTMR();
        long tmrMax = getTMRMax();

        // Exactly one handler runs per call. A discrete state with no case here leaves everything
        // unchanged.
        switch (currentState) {
            case INHIBIT_PERIOD:
                inhibitPeriod();
                break;
            case WAIT_ONE_CYCLE:
                waitOneCycle();
                break;

            // Timer Mode, prescaler disabled
            case TIMER_REGINCREMENT_NOPS:
                timerRegIncrementNoPS(tmrVal, tmrMax);
                break;
            case TIMER_ROLLOVER_NOPS:
                timerRollOverNoPS();
                break;


            // Timer Mode, prescaler enabled
            case TIMER_REGINCREMENT_WithPS:
                timerRegIncrementWithPS(tmrVal, tmrMax);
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


            // Counter Fall, no prescaler
            case COUNTERREGINCREMENT_FALL_NOPS:
                counterRegIncrementFallNoPS(tmrVal, tmrMax);
                break;
            case COUNTERROLLOVER_FALL_NOPS:
                counterRollOverFallNoPS();
                break;


            // Counter Fall, prescaler enabled
            case COUNTER_REGINCREMENT_FALL_WITHPS:
                counterRegIncrementFallWithPS(tmrVal, tmrMax);
            break;
            case COUNTER_ROLLOVERPSINCREMENT_FALL:
                counterRollOverPSIncrementFall();
            break;
            case COUNTER_ROLLOVERREGINCREMENT_FALL_WITHPS:
                counterRollOverRegIncrementFallWithPS();
            break;
            case COUNTER_PSINCREMENT_FALL:
                counterPSIncrementFall();
            break;


            // Counter Rise, no prescaler
            case COUNTERREGINCREMENT_RISE_NOPS:
                counterRegIncrementRiseNoPS(tmrVal, tmrMax);
                break;
            case COUNTERROLLOVER_RISE_NOPS:
                controlRolloverRiseNoPS();
                break;


            // Counter Rise, prescaler enabled
            case COUNTER_REGINCREMENT_RISE_WITHPS:
                counterRegIncrementRiseWithPS(tmrVal, tmrMax);
            break;
            case COUNTER_ROLLOVERPSINCREMENT_RISE:
                counterRollOverPSIncrementRise();
            break;
            case COUNTER_ROLLOVERREGINCREMENT_RISE_WITHPS:
                counterRollOverRegIncrementRiseWithPS();
            break;
            case COUNTER_PSINCREMENT_RISE:
                counterPSIncrementRise();
            break;
        }
    }


    @Override
    protected void setPrevPinStateLow() {
        // Stores whether the clock pin reads LOW right now. The edge tests compare the next sample
        // against this value.
        Pin p = getCounterPin();
        prevPinStateLow = (p.get() == Pin.PinState.LOW);
    }


    @Override
    protected void setInterrupt() {
        // Read-modify-write of the SFR that holds TMRXIF. Only that field, laid out as in INTCON,
        // is set to 1, and the other bits are written back unchanged.
        SFR intSFR = data.getFieldSFR(TimerSFRField.TMRXIF);
        long intconVal = intSFR.read();
        intconVal = data.setFieldValue(TimerSFRField.TimerSFR.INTCON, TimerSFRField.TMRXIF, intconVal, 1);
        intSFR.write(intconVal);
    }


    /***
     * Timer-specific inhibit timer access routine
     */
    protected void inhibitTimer(long t) {
        // Every program write to TMRXL is followed by two updates of inhibit; see inhibitPeriod.
        inhibitCycles = 2;

        currentState = TimerDiscreteState.INHIBIT_PERIOD;
        long txconVal = sfrTXCON.read();
        AbstractMode mode;
        // The mode is rebuilt from TXCS and TXSE. With TXCS set, a set TXSE selects falling edges.
        if (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXCS, txconVal) == 1) {
            if (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXSE, txconVal) == 1) {
                mode = AbstractMode.COUNTER_FALL;
            } else {
                mode = AbstractMode.COUNTER_RISE;
            }
        } else {
            mode = AbstractMode.TIMER;
        }

         // The saved state is the one counting resumes in: the rollover variant when t is at the
         // maximum, otherwise the increment variant. It uses the prescaler path unless PSA is set.
         // Example: 8-bit mode, PSA set and t = 255 saves the rollover state.
         if (t == getTMRMax()) {
            if (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.PSA, txconVal) == 1) {
                savedTimerState = getMappedState(mode, AbstractState.NOPS_ROLLREG);
            } else {
                savedTimerState = getMappedState(mode, AbstractState.WITHPS_ROLLPSINC);
            }
         } else {
             if (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.PSA, txconVal) == 1) {
                 savedTimerState = getMappedState(mode, AbstractState.NOPS_REGINC);
             } else {
                 savedTimerState =  getMappedState(mode, AbstractState.WITHPS_PSINC);
             }
         }

        delayExecution();
    }

    /**
     *
     * @return The prescaler value.
     */
    @Override
    public long getPrescalerValue() {
        // TXCKPS serves as an index into prescalerLookup; field values outside 0 to 7 return 0.
        long txconVal = sfrTXCON.read();
        long prescalerRatio = data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXCKPS, txconVal);
        // Prescaler lookup table takes values 0 to 7
        if (prescalerRatio >= 0 && prescalerRatio <= 7) {
            return prescalerLookup.get((int)prescalerRatio).shortValue();
        } else {
            return 0;
        }
    }

    /**
     *
     * @param mode8Bit true for 8-bit operation, false for 16-bit
     */
    @Override
    protected void set8BitMode(boolean mode8Bit) {
        // Mode and state are captured before the change and used for every remap below.
        AbstractMode mode = timerMode;
        AbstractState state = timerState;
        modeIs8Bit = mode8Bit;

        // 8-bit mode drops the high byte, so getTMR then returns the TMRXL value alone.
        if (modeIs8Bit) {
            timerMax = Timer0Mode.Mode8Bit.overflow();
            timerHighByte = 0;
        } else {
            // 16-bit operation
            timerMax = Timer0Mode.Mode16Bit.overflow();

            // If in update due to dynamic mode switch,
            // change state to increment instead of roll-over
            if (isPSEnabled()) {
                // Widening to 16 bits means a count of 255 is no longer at the maximum, so
                // rollover states become increment states. Example: 255 in NOPS_ROLLREG becomes
                // NOPS_REGINC, and the next step counts to 256 (TMRXL 0, high byte 1). With the
                // prescaler, any state other than WITHPS_ROLLPSINC becomes WITHPS_REGINC.
                if (state == AbstractState.WITHPS_ROLLPSINC) {
                    timerState = AbstractState.WITHPS_PSINC;
                    currentState = getMappedState(mode, timerState);
                } else {
                    timerState = AbstractState.WITHPS_REGINC;
                    currentState = getMappedState(mode, timerState);
                }
            } else {
                if (state == AbstractState.NOPS_ROLLREG) {
                    timerState = AbstractState.NOPS_REGINC;
                    currentState = getMappedState(mode, timerState);
                }
            }
        }

        // During an inhibit, only savedTimerState is recalculated against the new maximum;
        // currentState stays at INHIBIT_PERIOD.
        if (currentState == TimerDiscreteState.INHIBIT_PERIOD) {
            if (getTMR() == getTMRMax()) {
                if (isPSEnabled()) {
                    timerState = AbstractState.WITHPS_ROLLPSINC;
                    savedTimerState = getMappedState(mode, timerState);
                } else {
                    timerState = AbstractState.NOPS_ROLLREG;
                    savedTimerState = getMappedState(mode, timerState);
                }
            } else {
                if (isPSEnabled()) {
                    timerState = AbstractState.WITHPS_PSINC;
                    savedTimerState = getMappedState(mode, timerState);
                } else {
                    timerState = AbstractState.NOPS_REGINC;
                    savedTimerState = getMappedState(mode, timerState);
                }
            }
        }
    }
}
