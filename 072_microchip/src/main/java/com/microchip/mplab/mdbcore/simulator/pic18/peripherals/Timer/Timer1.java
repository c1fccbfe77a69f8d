/*
 * Simulates a PIC18 Timer1-style 16-bit timer/counter: the count lives in the TMRXL SFR plus a
 * latched high byte, and each update() call moves it one tick through a discrete state machine.
 * Writes to TXCON reach configure(), which reads the enable, RD16, clock-source, sync and
 * prescaler fields and picks a state from the table built by initStateTable(). Writes and reads of
 * TMRXL and TMRXH reinitialise the count or move the high byte between the latch and TMRXH. On
 * each tick the timer counts a prescaler cycle, increments the count, or, once the count has
 * reached its maximum, clears it and sets TMRXIF. External-clock states count only rising edges of
 * the TXCKI pin, and a CCP special event aimed at this timer clears the count without setting the
 * flag. init() must run first, because it creates the SFR data, pin map, observers and state table
 * that the other methods use.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Timer;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSpecialEvent;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP.CCPEvent;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.regex.Pattern;

public class Timer1 extends Timer {

    // PUBLIC INNER CLASSES
    public enum Timer1Mode {

        // Definition: Name: (Mode, overflow value)
        Mode8Bit(0xffff), Mode16Bit(0xffff);
        /**
         * Value at which the count is treated as full; init() copies the Mode16Bit value into
         * timerMax.
         */
        int overflow;

        Timer1Mode(int overflow) {
            this.overflow = overflow;
        }

        public int overflow() {
            return overflow;
        }
    }
    ;

    public enum ClockSource {

        EXTERNAL, INTERNAL
    };

    public enum PeripheralConnect {

        /**
         * Each constant holds a regular expression; CCP accepts CCP1 to CCP3 with an optional
         * leading E, such as ECCP2.
         */
        CCP("(E)?CCP(1|2|3)"), IC1("IC1"), ADC("ADC");

        // PRIVATE CONSTRUCTORS
        private PeripheralConnect(String periphExpression) {
            this.periphExpression = periphExpression;
            // Compiled once per constant, so matches() does not recompile the expression on every
            // special event.
            this.pattern = Pattern.compile(periphExpression);
        }

        // CLASS INTERFACE
        public String periphName() {
            // Returns the raw expression, not a concrete peripheral name.
            return periphExpression;
        }

        // PACKAGE INTERFACE
        boolean matches(String s) {
            // Uses Matcher.matches(), so the whole name must fit the expression; "CCP12" is
            // rejected by CCP.
            return pattern.matcher(s).matches();
        }

        // PRIVATE INSTANCE VARIABLES
        private final String periphExpression;
        private final Pattern pattern;

    }

    // PRIVATE INNER CLASSES
    protected class TimerSFRObserver implements SFR.SFRObserver {

        /**
         * Routes SFR notifications to the timer: TXCON writes reconfigure it, TMRXL/TMRXH writes
         * reload the count, and TMRXL reads refresh TMRXH in 16-bit access mode.
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event,
                           SFR.SFRObserver.SFREventSource source) {

            MPLABLogger.mplog.fine(Timer.peripheralObserverNotice(name,
                                                                  generator.getName(), event.name()));
            // Only notifications whose source is INTERNAL are handled; any other source is logged
            // above and then ignored.
            if (source == SFR.SFRObserver.SFREventSource.INTERNAL) {

                // update
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {

                    // Handle T1CON writes
                    if (generator.getName().equals(sfrTXCON.getName())) {
                        // Any TXCON write re-derives enable, access width, clock source and
                        // prescaler from the new register value.
                        configure();
                        // Handle TMR1L writes
                    } else if (generator.getName().equals(
                            data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL)
                            .getName())) {
                        // internalWrite is true while setTMR() or writeTMRH() is writing, so the
                        // timer's own updates do not restart the counter here.
                        if (!internalWrite) {
                            if (modeIs8Bit) {
                                // With RD16 clear, the latch already follows every TMRXH write, so
                                // the count is rebuilt directly from the latch and TMRXL.
                                initCounter(getTMR());
                                if (isEnabled()) {
                                    delayExecution();
                                }
                            } else {
                                // With RD16 set, a TMRXH write only buffers the byte in the SFR;
                                // it is copied into the latch here, so the high and low bytes take
                                // effect together.
                                writeTMRHighByte();
                                initCounter(getTMR());
                                if (isEnabled()) {
                                    delayExecution();
                                }
                            }
                        }
                        // Handle TMR1H writes
                    } else if (generator.getName().equals(
                            data.getMappedSFR(TimerSFRField.TimerSFR.TMRXH)
                            .getName())) {
                        // In 16-bit access mode a TMRXH write is left in the SFR buffer until the
                        // next TMRXL write; only 8-bit mode applies it at once.
                        if (!internalWrite && modeIs8Bit) {
                            writeTMRHighByte();
                            initCounter(getTMR());
                        }
                    }
                    // access
                } else if (event == SFR.SFRObserver.SFREvent.SFR_READ) {
                    if (generator.getName().equals(
                            data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL)
                            .getName())) {
                        // In 16-bit access mode a TMRXL read copies the latched high byte into
                        // TMRXH, so a following TMRXH read matches the low byte just read.
                        if (!modeIs8Bit) {
                            writeTMRH();
                        }
                    }
                }
            }
        }
    }
    ;

    /**
     * Does nothing for this timer.
     */
    @Override
    public void inputCaptureClear() {
    }

    ;

    protected class SpecialEventObserver implements Peripheral.PeripheralObserver {

        /**
         * Only PERIPH_EVENT notifications are passed on to specialEventReset(); other event kinds
         * are dropped.
         */
        public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event,
                           Object eventObject) {
            if (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT) {
                specialEventReset(generator, event, eventObject);
            }
        }
    }

    /*
   set TMR1 to 0 when a matching CCP module generates a Special Event Trigger.

   Note: The Special Event Trigger does not set the interrupt flag bit TMR1IF.
     */
    protected void specialEventReset(Peripheral generator,
                                     Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject) {
        // Three checks must all pass: the sender's name fully matches the CCP expression, the
        // payload is a CCPEvent, and this timer's first descriptor parameter contains the event's
        // cTarget as text.
        if (PeripheralConnect.CCP.matches(generator.getName())) {
            if (eventObject instanceof CCPEvent) {
                CCPEvent ccpEvent = (CCPEvent) eventObject;
                // A substring test: cTarget 1 passes whenever the parameter pattern contains the
                // character "1".
                if (periphDesc.getParam(0).getPattern().contains(
                        String.valueOf(ccpEvent.cTarget))) {
                    setTMR(0);
                    // setTMR() writes TMRXH only in 8-bit mode, so this call makes TMRXH read 0 in
                    // 16-bit mode as well.
                    writeTMRH();
                }
            }
        }
    }

    protected enum Timer1GateSource {

        /**
         * Each constant pairs a gate source with a pattern string prefixed "PIN:" or "PERIPH:".
         */
        TXG("PIN:TXG"), TMR0("PERIPH:TMR0"), TMR2("PERIPH:TMR2"), TMR4(
                "PERIPH:TMR4"), TMR6("PERIPH:TMR6"), TMR10("PERIPH:TMR10"), C1OUT(
                "PERIPH:C1OUT"), WDT("PERIPH:WDT"), C2OUT("PERIPH:C2OUT");

        Timer1GateSource(String source) {
            sourcePattern = source;
        }

        public String sourcePattern() {
            return sourcePattern;
        }

        private final String sourcePattern;
    }
    protected Timer1GateSource gateSource = null;

    protected enum TimerX4CountState {

        /**
         * Sub-step states used by timerX4PSIncrement(); IDLE falls into its default branch and
         * changes nothing.
         */
        IDLE, TIMER_PSINC, TIMER_INC, TIMER_ROLLOVER, TIMER_INC_AND_ROLLOVER
    }
    protected SFR.SFRObserver controlObserver = null;
    protected SpecialEventObserver eventObserver = null;
    // CCP notification
    protected Peripheral peripheralCCP = null;
    /**
     * Latched high byte of the count; getTMR() combines it with TMRXL, so in 16-bit access mode
     * the live high byte lives here rather than in TMRXH.
     */
    protected long timerHighByte;
    protected ClockSource clockSource = ClockSource.INTERNAL;
    protected boolean timerx4Mode;
    protected boolean syncExternalClock = false;
    protected int t1gState = 0;
    /**
     * Read and written only by timerX4PSIncrement() and the TIMERX4 branches of update(), which
     * set it before each call.
     */
    private TimerX4CountState x4CountState;

    // PUBLIC CONSTRUCTORS
    public Timer1(String name) {
        super(name);
    }

    // PACKAGE INTERFACE
    protected void enable() {
        // The remembered pin level is reset only on the off-to-on transition, so the repeated
        // configure() calls made on every TXCON write while running do not disturb edge detection.
        if (timerEnabled == false) {
            setPrevPinStateLow(); // reset clock state
        }
        timerEnabled = true;
    }

    protected void disable() {
        timerEnabled = false;
    }

    /**
     * Builds the lookup used by getMappedState(): each pair of mode and abstract state names the
     * discrete state update() dispatches on. COUNTER_FALL entries map to the same rising-edge
     * states as COUNTER_RISE.
     */
    protected void initStateTable() {
        // Holds the no-prescaler pair (increment, rollover) and the four prescaled states for each
        // of the TIMER, COUNTER_RISE, COUNTER_FALL and TIMERX4 modes.
        stateMap = new HashMap<ModeState, TimerDiscreteState>(18);

        // no Prescaler
        // Timer
        stateMap.put(new ModeState(AbstractMode.TIMER,
                                   AbstractState.NOPS_REGINC),
                     TimerDiscreteState.TIMER_REGINCREMENT_NOPS);
        stateMap.put(new ModeState(AbstractMode.TIMER,
                                   AbstractState.NOPS_ROLLREG),
                     TimerDiscreteState.TIMER_ROLLOVER_NOPS);

        // Counter Rise
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE,
                                   AbstractState.NOPS_REGINC),
                     TimerDiscreteState.COUNTERREGINCREMENT_RISE_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE,
                                   AbstractState.NOPS_ROLLREG),
                     TimerDiscreteState.COUNTERROLLOVER_RISE_NOPS);

        // Counter Fall
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL,
                                   AbstractState.NOPS_REGINC),
                     TimerDiscreteState.COUNTERREGINCREMENT_RISE_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL,
                                   AbstractState.NOPS_ROLLREG),
                     TimerDiscreteState.COUNTERROLLOVER_RISE_NOPS);

        // TimerX4
        stateMap.put(new ModeState(AbstractMode.TIMERX4,
                                   AbstractState.NOPS_REGINC), TimerDiscreteState.TIMERX4_REGINCREMENT_NOPS);
        stateMap.put(new ModeState(AbstractMode.TIMERX4,
                                   AbstractState.NOPS_ROLLREG), TimerDiscreteState.TIMERX4_ROLLOVER_NOPS);

        // with Prescaler
        // Timer
        stateMap.put(new ModeState(AbstractMode.TIMER,
                                   AbstractState.WITHPS_PSINC),
                     TimerDiscreteState.TIMER_PSINCREMENT);
        stateMap.put(new ModeState(AbstractMode.TIMER,
                                   AbstractState.WITHPS_REGINC),
                     TimerDiscreteState.TIMER_REGINCREMENT_WithPS);
        stateMap.put(new ModeState(AbstractMode.TIMER,
                                   AbstractState.WITHPS_ROLLPSINC),
                     TimerDiscreteState.TIMER_ROLLOVERPSINCREMENT);
        stateMap.put(new ModeState(AbstractMode.TIMER,
                                   AbstractState.WITHPS_ROLLREGINC),
                     TimerDiscreteState.TIMER_ROLLOVERREGINCREMENT_WITHPS);

        // Counter Rise
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE,
                                   AbstractState.WITHPS_PSINC),
                     TimerDiscreteState.COUNTER_PSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE,
                                   AbstractState.WITHPS_REGINC),
                     TimerDiscreteState.COUNTER_REGINCREMENT_RISE_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE,
                                   AbstractState.WITHPS_ROLLPSINC),
                     TimerDiscreteState.COUNTER_ROLLOVERPSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE,
                                   AbstractState.WITHPS_ROLLREGINC),
                     TimerDiscreteState.COUNTER_ROLLOVERREGINCREMENT_RISE_WITHPS);

        // Counter Fall
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL,
                                   AbstractState.WITHPS_PSINC),
                     TimerDiscreteState.COUNTER_PSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL,
                                   AbstractState.WITHPS_REGINC),
                     TimerDiscreteState.COUNTER_REGINCREMENT_RISE_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL,
                                   AbstractState.WITHPS_ROLLPSINC),
                     TimerDiscreteState.COUNTER_ROLLOVERPSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL,
                                   AbstractState.WITHPS_ROLLREGINC),
                     TimerDiscreteState.COUNTER_ROLLOVERREGINCREMENT_RISE_WITHPS);

        // TimerX4
        stateMap.put(new ModeState(AbstractMode.TIMERX4,
                                   AbstractState.WITHPS_PSINC),
                     TimerDiscreteState.TIMERX4_PSINCREMENT);
        stateMap.put(new ModeState(AbstractMode.TIMERX4,
                                   AbstractState.WITHPS_REGINC),
                     TimerDiscreteState.TIMERX4_REGINCREMENT_WITHPS);
        stateMap.put(new ModeState(AbstractMode.TIMERX4,
                                   AbstractState.WITHPS_ROLLPSINC),
                     TimerDiscreteState.TIMERX4_ROLLOVERPSINCREMENT);
        stateMap.put(new ModeState(AbstractMode.TIMERX4,
                                   AbstractState.WITHPS_ROLLREGINC),
                     TimerDiscreteState.TIMERX4_ROLLOVERREGINCREMENT_WITHPS);
    }

    protected void setTMRX4(boolean b) {
        timerx4Mode = b;
        // configure() recomputes the state from the current TXCON value after the flag changes.
        configure(); // need to re-configure on change.
    }

    protected void setX4CountState(TimerX4CountState cs) {
        x4CountState = cs;
    }

    @Override
    public void update() {

        // Each case runs one tick of the current state; the handler it calls decides which state
        // the next tick uses.
        switch (currentState) {

            case TIMERX4_PSINCREMENT:
                timerX4PSIncrement();
                break;
            case TIMERX4_REGINCREMENT_NOPS:
                timerX4RegIncrementNoPS();
                break;
            case TIMERX4_REGINCREMENT_WITHPS:
                // The three prescaled TIMERX4 entry states all fold into TIMERX4_PSINCREMENT; the
                // sub-step state set here tells timerX4PSIncrement() where to resume.
                timerState = AbstractState.WITHPS_PSINC;
                currentState = TimerDiscreteState.TIMERX4_PSINCREMENT;
                setX4CountState(TimerX4CountState.TIMER_INC);       // do one increment.
                timerX4PSIncrement();
                break;
            case TIMERX4_ROLLOVERPSINCREMENT:
                timerState = AbstractState.WITHPS_PSINC;
                currentState = TimerDiscreteState.TIMERX4_PSINCREMENT;
                setX4CountState(TimerX4CountState.TIMER_ROLLOVER);  // set rollover.
                timerX4PSIncrement();
                break;
            case TIMERX4_ROLLOVERREGINCREMENT_WITHPS:
                timerState = AbstractState.WITHPS_PSINC;
                currentState = TimerDiscreteState.TIMERX4_PSINCREMENT;
                setX4CountState(TimerX4CountState.TIMER_INC_AND_ROLLOVER);  // do INC and set rollover
                timerX4PSIncrement();
                break;
            case TIMERX4_ROLLOVER_NOPS:
                timerX4RolloverNoPS();
                break;
            case COUNTERREGINCREMENT_RISE_NOPS:
                counterRegIncrementRiseNoPS();
                break;
            case COUNTERROLLOVER_RISE_NOPS:
                counterRollOverRiseNoPS();
                break;
            case COUNTER_PSINCREMENT_RISE:
                counterPSIncrementRise();
                break;
            case COUNTER_REGINCREMENT_RISE_WITHPS:
                counterRegIncrementRiseWithPS();
                break;
            case COUNTER_ROLLOVERPSINCREMENT_RISE:
                counterRollOverPSIncrementRise();
                break;
            case COUNTER_ROLLOVERREGINCREMENT_RISE_WITHPS:
                counterRollOverRegIncrementRiseWithPS();
                break;
            // DELAY_REMOVAL and WAIT_ONE_CYCLE are handled by methods outside this class.
            case DELAY_REMOVAL:
                delayRemoval();
                break;
            case WAIT_ONE_CYCLE:
                waitOneCycle();
                break;
            case TIMER_PSINCREMENT:
                timerPSIncrement();
                break;
            case TIMER_REGINCREMENT_NOPS:
                timerRegIncrementNoPS();
                break;
            case TIMER_REGINCREMENT_WithPS:
                timerRegIncrementWithPS();
                break;
            case TIMER_ROLLOVERPSINCREMENT:
                timerRollOverPSIncrement();
                break;
            case TIMER_ROLLOVERREGINCREMENT_WITHPS:
                timerRollOverRegIncrementWithPS();
                break;
            case TIMER_ROLLOVER_NOPS:
                timerRollOverNoPS();
                break;
        } // switch (currentState)
    } // update()

    protected TimerX4CountState getX4CountState() {
        return x4CountState;
    }

    /**
     * Completes a rollover on the tick after the count reached its maximum: clears the count, sets
     * TMRXIF, and returns to stepping by four.
     */
    protected void timerX4RolloverNoPS() {
        setTMR(0x0000);
        setInterrupt();
        timerState = AbstractState.NOPS_REGINC;
        currentState = TimerDiscreteState.TIMERX4_REGINCREMENT_NOPS;
    }

    protected void timerX4RegIncrementNoPS() {
        long tmrVal = getTMR();
        long tmrValMax = getTMRMax();
        // Four counts per tick: 0xFFFB becomes 0xFFFF here, which selects the rollover state, so
        // the next tick writes 0 and sets the flag.
        tmrVal = tmrVal + 4; // add 4
        setTMR(tmrVal);
        if (tmrVal >= tmrValMax) {
            // When the sum passes the maximum, such as 0xFFFE + 4 = 0x10002, setTMR() keeps only
            // bits 0 to 15 and stores 0x0002, so the flag is set at once without a rollover tick.
            if (tmrVal > tmrValMax) {
                setInterrupt();
            } else {
                timerState = AbstractState.NOPS_ROLLREG;
                currentState = TimerDiscreteState.TIMERX4_ROLLOVER_NOPS;
            }
        }
    }

    /**
     * Runs four sub-steps per tick, so one update() in TIMERX4 mode advances the prescaler and
     * count as much as four single steps would.
     */
    protected void timerX4PSIncrement() {
        for (int i = 4; i-- > 0; ) {    // do this 4 times
            switch (getX4CountState()) {

                // A pending rollover spends one sub-step to clear the count and set TMRXIF, then
                // prescaling resumes.
                case TIMER_INC_AND_ROLLOVER:
                    setInterrupt();
                    setTMR(0);
                    setX4CountState(TimerX4CountState.TIMER_PSINC);
                    break;
                case TIMER_INC: {
                    // The sub-step state falls back to prescaling before the count is raised, so
                    // one increment happens per completed prescaler period.
                    setX4CountState(TimerX4CountState.TIMER_PSINC);
                    long tmrVal = getTMR();
                    long tmrMaxVal = getTMRMax();
                    tmrVal += 1;
                    setTMR(tmrVal);
                    // Reaching the maximum does not wrap yet; it arms TIMER_ROLLOVER, so the wrap
                    // happens after the next full prescaler period.
                    if (tmrVal == tmrMaxVal) {
                        setX4CountState(TimerX4CountState.TIMER_ROLLOVER);
                    }
                    break;
                }
                // Both rollover-pending and prescaling count prescaler ticks. When the count
                // equals psVal it resets to 0 and the next sub-step increments TMR, or rolls it over
                // when rollover is pending.
                case TIMER_ROLLOVER:
                case TIMER_PSINC:
                    incPSCount();
                    if (prescaleCycleCount == psVal) {
                        prescaleCycleCount = 0;
                        setX4CountState(getX4CountState() == TimerX4CountState.TIMER_ROLLOVER
                                        ? TimerX4CountState.TIMER_INC_AND_ROLLOVER
                                        : TimerX4CountState.TIMER_INC);
                    }
                    break;
                default:
                    break;
            } // switch
        } // for()
    } // timerX4PSIncrement()

    /**
     * Translates the TXCON value into the timer's run state; called on every TXCON write and from
     * setTMRX4().
     */
    @Override
    protected void configure() {
        long t1val = 0;
        // Working copy of the current abstract state, so the existing state carries over when the
        // prescaler family does not change.
        AbstractState state = timerState;

        // retrieve actual value of SFR
        t1val = data.getMappedSFR(TimerSFRField.TimerSFR.TXCON).read();

        /*
         * configure timer for a given condition
         */
        if ((data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TMRXON,
                                t1val) == 1)) { // timer enabled

            // enable() only touches the pin history when the timer was off before.
            this.enable();

            // RD16 = 1 selects buffered 16-bit access to TMRXH; RD16 = 0 makes each byte write
            // take effect directly.
            if (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.RD16,
                                   t1val) == 1) {
                this.set8BitMode(false); // 16-bit access
            } else {
                this.set8BitMode(true); // 8-bit access
            }

            AbstractMode mode;

            // TXCS = 1 counts edges on the TXCKI pin; the TXSYNC value then decides whether the
            // timer runs in power-save.
            if (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXCS,
                                   t1val) == 1) {
                mode = AbstractMode.COUNTER_RISE; // external clock

                long tsyncVal = data.getFieldValue(TimerSFRField.TimerSFR.TXCON,
                                                   TimerSFRField.TXSYNC, t1val);
                this.setRunInPowerSave(tsyncVal == 1);

            } else {
                mode = AbstractMode.TIMER; // internal clock
                this.setRunInPowerSave(false); // insure reset
            }

            // psVal is compared with prescaleCycleCount by the prescaler states, so it must be
            // updated before any state is chosen.
            psVal = this.getPrescalerValue();
            // prescalerLookup.get(0) is 0, the value that means no prescaler: TXCKPS 0, or a field
            // value outside 0..3, lands here.
            if (psVal == prescalerLookup.get(0)) {
                // The state is reset to NOPS_REGINC when isPSEnabled() is true or no valid state
                // exists yet; otherwise the current state carries over.
                if (isPSEnabled() || (state == AbstractState.INVALID)) {
                    state = AbstractState.NOPS_REGINC;

                }
                // A count already at the maximum must roll over on the next tick instead of
                // incrementing past it.
                if ((this.getTMR() == getTMRMax())
                    && (state == AbstractState.NOPS_REGINC)) {
                    state = AbstractState.NOPS_ROLLREG;
                }
                setPSCount(0);
                setCurrentStateNoPS(mode, state);
            } else {
                setPSCount(0);
                // The prescaled branch restarts at WITHPS_PSINC when isPSEnabled() is false or the
                // state is INVALID; a stored WITHPS_REGINC or WITHPS_ROLLREGINC is otherwise kept.
                if ((!isPSEnabled()) || (state == AbstractState.INVALID)) {
                    state = AbstractState.WITHPS_PSINC;
                }
                // At the maximum, the counting and incrementing states turn into their rollover
                // forms so the next count step wraps to 0.
                if (this.getTMR() == getTMRMax()) {
                    if (state == AbstractState.WITHPS_PSINC) {
                        state = AbstractState.WITHPS_ROLLPSINC;
                    } else if (state == AbstractState.WITHPS_REGINC) {
                        state = AbstractState.WITHPS_ROLLREGINC;
                    }
                }
                // setCurrentStateNoPS and setCurrentStateWithPS come from outside this class; each
                // receives the mode and the abstract state chosen above.
                setCurrentStateWithPS(mode, state);
            }
            // insure that the timer peripheral is attached if enabled

            delayedAddPeripheral();

        } else { // timer not enabled
            // When TMRXON is clear the timer stops, its prescaler count is discarded and it is
            // detached from the simulator.
            this.disable(); // disable timer
            this.setPSCount(0);
            delayedRemovePeripheral();
            setRunInPowerSave(false);
        }
    } // configure()

    @Override
    protected void set8BitMode(boolean mode8Bit) {
        // modeIs8Bit is true when RD16 is clear.
        if (modeIs8Bit != mode8Bit) {
            modeIs8Bit = mode8Bit;
        }
    }

    /**
     * Reloads the count after a user write to TMRXL or TMRXH, choosing the first state of
     * whichever prescaler family is active for the value written.
     */
    @Override
    protected void initCounter(long tmr) {
        super.initCounter(tmr);
        // A write to the count also restarts the prescaler, so the next increment needs a full
        // prescaler period.
        setPSCount(0);
        if (isPSEnabled()) {
            // Writing the maximum, 0xFFFF, selects the rollover state, so the next completed step
            // wraps to 0 and sets TMRXIF.
            if (tmr == getTMRMax()) {
                timerState = AbstractState.WITHPS_ROLLPSINC;
            } else {
                timerState = AbstractState.WITHPS_PSINC;
            }
            // timerMode is kept, so the mapped state stays in the same mode family: timer, counter
            // or TIMERX4.
            currentState = getMappedState(timerMode, timerState);
        } else {
            if (tmr == getTMRMax()) {
                timerState = AbstractState.NOPS_ROLLREG;
            } else {
                timerState = AbstractState.NOPS_REGINC;
            }
            currentState = getMappedState(timerMode, timerState);
        }
    } // initCounter(long)

    /*
     * increment TMR register and roll over if max'd
     */
    private void timerRegIncrementNoPS() {
        // incrementTimer() returns true when the new count equals the maximum; the wrap to 0 is
        // left to the next tick.
        boolean maxReached = this.incrementTimer();
        if (maxReached) {
            timerState = AbstractState.NOPS_ROLLREG;
            currentState = TimerDiscreteState.TIMER_ROLLOVER_NOPS;
        }
    } // timerRegIncrementNoPS()

    /**
     * Two ticks cover 0xFFFF to 0: this one writes 0 and sets TMRXIF, after the previous tick
     * reached 0xFFFF.
     */
    private void timerRollOverNoPS() {
        this.setTMR(0);
        setInterrupt();
        timerState = AbstractState.NOPS_REGINC;
        currentState = TimerDiscreteState.TIMER_REGINCREMENT_NOPS;
    }

    /*
     * increment TMR register and roll over if max'd
     */
    private void timerRegIncrementWithPS() {

        // Runs once per prescaler period, after timerPSIncrement() has seen the prescaler reach
        // its maximum.
        boolean maxReached = this.incrementTimer();
        if (maxReached) {
            timerState = AbstractState.WITHPS_ROLLPSINC;
            currentState = TimerDiscreteState.TIMER_ROLLOVERPSINCREMENT;
        } else {
            timerState = AbstractState.WITHPS_PSINC;
            currentState = TimerDiscreteState.TIMER_PSINCREMENT;
        }
        // Clearing the prescaler count here starts the next period, whichever state comes next.
        setPSCount(0);
    } // timerRegIncrementWithPS()

    /**
     * When the count is at its maximum, the prescaler still runs a full period before the wrap.
     */
    private void timerRollOverPSIncrement() {
        incPSCount();
        if (prescaleIsMax()) {
            timerState = AbstractState.WITHPS_ROLLREGINC;
            currentState = TimerDiscreteState.TIMER_ROLLOVERREGINCREMENT_WITHPS;
        }

    }

    /**
     * Wraps the count, sets TMRXIF and restarts the prescaler in one tick; the next period begins
     * from 0.
     */
    private void timerRollOverRegIncrementWithPS() {
        setInterrupt();
        setTMR(0);
        setPSCount(0);
        timerState = AbstractState.WITHPS_PSINC;
        currentState = TimerDiscreteState.TIMER_PSINCREMENT;
    }

    /*
     * increment Prescaler
     */
    private void timerPSIncrement() {
        // When prescaleIsMax() reports a full period, the next tick increments the count.
        incPSCount();
        if (prescaleIsMax()) {
            timerState = AbstractState.WITHPS_REGINC;
            currentState = TimerDiscreteState.TIMER_REGINCREMENT_WithPS;
        }
    } // timerPSIncrement()

    /*
     * have rising CLK
     */
    /*
     * increment TMR register and roll over if max'd
     */
    private void counterRegIncrementRiseNoPS() {
        // Counter states act only on a rising edge: the previous sample was low and the TXCKI pin
        // now reads HIGH.
        Pin pin = this.getCounterPin();
        Pin.PinState p = pin.get();
        if ((prevPinStateLow) && (p == Pin.PinState.HIGH)) {
            boolean maxReached = this.incrementTimer();
            if (maxReached) {
                timerState = AbstractState.NOPS_ROLLREG;
                currentState = TimerDiscreteState.COUNTERROLLOVER_RISE_NOPS;
            }
        }
        // Runs on every sample, edge or not, so the next call compares the pin against this
        // sample.
        setPrevPinStateLow();
    } // counterRegIncrementRiseNoPS()

    /*
     * increment TMR register and roll over if max'd
     */
    private void counterRollOverRiseNoPS() {
        // Like the timer rollover, the wrap to 0 and TMRXIF wait for the edge after the count
        // reached its maximum.
        Pin pin = this.getCounterPin();
        Pin.PinState p = pin.get();
        if ((prevPinStateLow) && (p == Pin.PinState.HIGH)) {
            setTMR(0);
            setInterrupt();
            timerState = AbstractState.NOPS_REGINC;
            currentState = TimerDiscreteState.COUNTERREGINCREMENT_RISE_NOPS;
        }
        setPrevPinStateLow();
    } // counterRollOverRiseNoPS()

    /*
     * increment TMR register and roll over if max'd
     */
    private void counterRegIncrementRiseWithPS() {
        // One rising edge per prescaler period increments the count; edges between them go to
        // counterPSIncrementRise().
        Pin pin = this.getCounterPin();
        Pin.PinState p = pin.get();
        if ((prevPinStateLow) && (p == Pin.PinState.HIGH)) {
            boolean maxReached = this.incrementTimer();
            if (maxReached) {
                timerState = AbstractState.WITHPS_ROLLPSINC;
                currentState = TimerDiscreteState.COUNTER_ROLLOVERPSINCREMENT_RISE;
            } else {
                timerState = AbstractState.WITHPS_PSINC;
                currentState = TimerDiscreteState.COUNTER_PSINCREMENT_RISE;
            }
            // The prescaler count is cleared only when an edge is counted, so a tick without an
            // edge leaves the period unchanged.
            setPSCount(0);
        }
        setPrevPinStateLow();
    } // counterRegIncrementRiseWithPS()

    /*
     * increment Prescaler
     */
    private void counterRollOverPSIncrementRise() {
        // Edge-driven version of timerRollOverPSIncrement(): the prescaler period is counted in
        // pin edges, not ticks.
        Pin pin = this.getCounterPin();
        Pin.PinState p = pin.get();
        if ((prevPinStateLow) && (p == Pin.PinState.HIGH)) {
            incPSCount();
            if (prescaleIsMax()) {
                timerState = AbstractState.WITHPS_ROLLREGINC;
                currentState = TimerDiscreteState.COUNTER_ROLLOVERREGINCREMENT_RISE_WITHPS;
            }
        }
        setPrevPinStateLow();
    }

    /**
     * The wrap, the TMRXIF flag and the prescaler restart all wait for one more rising edge.
     */
    private void counterRollOverRegIncrementRiseWithPS() {
        Pin pin = this.getCounterPin();
        Pin.PinState p = pin.get();
        if ((prevPinStateLow) && (p == Pin.PinState.HIGH)) {
            setInterrupt();
            setTMR(0);
            setPSCount(0);
            timerState = AbstractState.WITHPS_PSINC;
            currentState = TimerDiscreteState.COUNTER_PSINCREMENT_RISE;
        }
        setPrevPinStateLow();
    }

    /*
     * increment Prescaler
     */
    private void counterPSIncrementRise() {
        // Each rising edge counts one prescaler cycle; when prescaleIsMax() is true the next edge
        // increments the count.
        Pin pin = this.getCounterPin();
        Pin.PinState p = pin.get();
        if ((prevPinStateLow) && (p == Pin.PinState.HIGH)) {
            incPSCount();
            if (prescaleIsMax()) {
                timerState = AbstractState.WITHPS_REGINC;
                currentState = TimerDiscreteState.COUNTER_REGINCREMENT_RISE_WITHPS;
            }
        }
        setPrevPinStateLow();
    } // counterPSIncrementRise()

    /**
     * The new value is stored before the check, so the maximum, 0xFFFF, is written and visible for
     * one step: 0xFFFE becomes 0xFFFF and true is returned.
     */
    private boolean incrementTimer() {
        long tmrVal = getTMR();
        long tmrMax = getTMRMax();
        tmrVal += 1;
        setTMR(tmrVal);
        return (tmrVal == tmrMax);
    }

    /**
     * Splits the count into bytes: 0x1234 stores 0x12 in timerHighByte and writes 0x34 to TMRXL.
     * Only bits 0 to 15 are kept.
     */
    @Override
    protected void setTMR(long t) {
        // store high byte
        timerHighByte = (t & 0xFF00) >> 8;

        // In 8-bit access mode TMRXH shows the high byte at once; in 16-bit mode it is refreshed
        // only when TMRXL is read.
        if (modeIs8Bit) {
            writeTMRH();
        }

        // access lower byte
        internalWrite = true;
        // internalWrite is raised around this write so the TMRXL observer does not treat it as a
        // program write and restart the counter.
        data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL).write((t & 0x00FF));
        internalWrite = false;

        // write Timer register
        setInternalTMR();
    }

    /*
     * latch High Byte of TMR1 register
     */
    protected void writeTMRHighByte() {
        // read from TMR1H register
        timerHighByte = data.getMappedSFR(TimerSFRField.TimerSFR.TMRXH).read();
    }

    /*
     * write High Byte of TMR1 register
     */
    protected void writeTMRH() {
        // Copies the latch into TMRXH with privilegedWrite(); internalWrite keeps the TMRXH
        // observer from reloading the counter from its own write.
        internalWrite = true;
        data.getMappedSFR(TimerSFRField.TimerSFR.TMRXH).privilegedWrite(
                timerHighByte);
        internalWrite = false;
    }

    /**
     * Sets only TMRXIF: the PIR register is read, the field set to 1 and the value written back,
     * so other flags in the register keep their values.
     */
    @Override
    protected void setInterrupt() {
        // get the Interrupt Flag Status SFR field
        SFR pirSFR = data.getFieldSFR(TimerSFRField.TMRXIF);
        long pirVal = pirSFR.read();
        pirVal = data.setFieldValue(TimerSFRField.TimerSFR.PIR, TimerSFRField.TMRXIF, pirVal, 1);
        pirSFR.write(pirVal);
    }

    /**
     * Builds the count from the latch and the live low byte: a latch of 0x12 and TMRXL of 0x34
     * give 0x1234. In 16-bit access mode TMRXH is not consulted.
     */
    @Override
    protected long getTMR() {
        long tmr = 0;

        tmr = timerHighByte;
        tmr = (tmr << 8) | (data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL).read());
        return tmr;
    }

    /**
     * Always returns true here.
     */
    protected boolean getCMOutput() {
        return true;
    }

    /**
     * Do the basic initialization from the supplied objects
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        // Must run before any other call: it creates the SFR data, pin map, special-event link,
        // observers and state table used elsewhere.
        super.init(DS, PD);

        processor = DS.getProcessor(); // do this first

        // The first descriptor parameter selects which timer instance's SFRs and fields are
        // mapped; specialEventReset() checks CCP targets against the same parameter.
        String periphArg = PD.getParam(0).getPattern();
        data = new PeripheralSFRData<>(DS, PD, periphArg, TimerSFRField.TimerSFR.class, TimerSFRField.class, null);

        // Indexed by the TXCKPS field: values 0, 1, 2 and 3 give psVal 0, 1, 3 and 7, with 0
        // meaning no prescaler.
        prescalerLookup = Arrays.asList(0, 1, 3, 7);
        // Holds the input pins; getCounterPin() is not shown here, and TXCKI is the only entry
        // added.
        pinIn = new EnumMap<TimerPin, Pin>(TimerPin.class);

        // CCP special events arrive through SpecialEventObserver and end in specialEventReset().
        specialEventCCP = new PeripheralSpecialEvent(DS, PD,
                                                     new SpecialEventObserver());
        specialEventCCP.connectPeripheral(
                PeripheralSpecialEvent.SpecialEventKey.SPECIAL_EVENT_CCP);

        // A failed lookup check raises AssertionError, which the catch below rethrows as a
        // SimulatorException built from the failure details kept by data.
        try {

            Pin txcki = getPin(TimerPin.TXCKI.name());
            assert (txcki != null);
            this.setPinName(TimerPin.TXCKI);
            pinIn.put(TimerPin.TXCKI, txcki);

            sfrTXCON = data.getMappedSFR(TimerSFRField.TimerSFR.TXCON);
            assert (sfrTXCON != null);
            SFR sfrTMRXL = data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL);
            assert (sfrTMRXL != null);
            SFR sfrTMRXH = data.getMappedSFR(TimerSFRField.TimerSFR.TMRXH);
            assert (sfrTMRXH != null);

            // Observers
            if (controlObserver != null) {
                // On a repeated init the old observer is detached first, so each SFR change is not
                // delivered twice.
                sfrTMRXL.removeObserver(controlObserver);
                sfrTMRXH.removeObserver(controlObserver);
                sfrTXCON.removeObserver(controlObserver);
            }
            controlObserver = new TimerSFRObserver();
            // TMRXL is watched for reads as well as writes, because reads in 16-bit access mode
            // must refresh TMRXH.
            sfrTMRXL.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.BOTH);
            sfrTXCON.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrTMRXH.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);

        } catch (AssertionError ae) {
            SimulatorException.
                    FailType failType = data.getInitFailType();
            String failMessage = data.getInitFailMessage();
            throw new SimulatorException(failType,
                                         failMessage);
        }
        // Set after the SFRs are mapped; getTMRMax() is used by the increment and rollover checks.
        timerMax = Timer1Mode.Mode16Bit.overflow();
        // Built last; the states chosen by initCounter() through getMappedState() use this table.
        initStateTable();
    }

    @Override
    public void reset() {
        // Only the prescaler count is cleared; the count, state and enable flag are left as they
        // are.
        prescaleCycleCount = 0;
    }

// data access

    protected boolean timerIsRunning() {
        // Returns the enable flag cached by configure(), which can differ from TXCON until
        // configure() next runs.
        boolean timerRunning = false;

        timerRunning = timerEnabled;

        return timerRunning;
    }

    /**
     * Reads TMRXON straight from TXCON, unlike timerIsRunning(), which uses the cached flag.
     */
    boolean isTimerEnabled() {
        long txconVal = sfrTXCON.read();
        boolean timerOn = data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TMRXON, txconVal)
                          == 1;
        return timerOn;
    }

    /*
     * the value stored in TXCKPS is translated through prescalerLookup;
     * values outside 0..3 give 0
     */
    @Override
    public long getPrescalerValue() {
        // For example, a TXCKPS value of 2 gives prescalerLookup.get(2) = 3; a value of 0 gives 0,
        // which configure() treats as no prescaler.
        long prescalerRatio;
        long psValue = 0;

        long txconVal = sfrTXCON.read();
        prescalerRatio = data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXCKPS, txconVal);

        // Guards the list index: prescalerLookup has four entries, so only field values 0 to 3 are
        // looked up.
        if (prescalerRatio >= 0 && prescalerRatio <= 3) {
            psValue = prescalerLookup.get((int) prescalerRatio);
        }
        return psValue;
    } // getPrescalerValue()
}
