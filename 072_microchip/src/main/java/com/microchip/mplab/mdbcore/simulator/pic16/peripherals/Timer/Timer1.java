/*
 * Simulates a PIC16 Timer1-style 16-bit timer/counter as a state machine. init wires the clock and
 * gate pins, SFR write observers and the CCP special event, then builds stateMap. Writes to TXCON,
 * gate pin changes and setTMRX4 call configure, which picks a mode (timer, x4 timer or rising-edge
 * counter) and a no-prescaler or prescaler state. Each update call dispatches on currentState,
 * advancing the prescaler count or the TMRXH:TMRXL value and setting TMRXIF on rollover. The low
 * byte lives in the TMRXL SFR, the high byte is cached in timerHighByte, and internalWrite keeps
 * the simulator's own writes from triggering observer reloads.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer;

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

    /**
     * When true, gate pin changes still update t1gState but do not call configure, so the enable
     * state is not re-evaluated.
     */
    protected boolean timerPinChangeInternal = false;
    /**
     * Owner argument read from the descriptor in init; containing "G" wires the gate pin, and
     * exactly "1GSNN" (any case) turns off gate inversion in isTimerEnabled.
     */
    protected String periphArg;
    public static final int SYSTEM_CLOCK_MULTIPLIER = 4;
    /**
     * Set by setTMRX4 and cleared by reset; when TXCS is 0, configure picks TIMERX4 instead of
     * TIMER if this is set.
     */
    protected boolean timerx4Mode;

    public Timer1(String name) {
        super(name);
    }

    private boolean isTMRX4() {
        return timerx4Mode;
    }

    /**
     * Substate of timerX4PSIncrement: TIMER_PSINC counts the prescaler, TIMER_INC bumps the
     * register on the next substep, TIMER_ROLLOVER counts the prescaler with the register at max,
     * and TIMER_INC_AND_ROLLOVER sets the flag and writes 0.
     */
    protected enum TimerX4CountState {

        IDLE, TIMER_PSINC, TIMER_INC, TIMER_ROLLOVER, TIMER_INC_AND_ROLLOVER
    };
    /**
     * Starts counting the prescaler; reset restores this value.
     */
    private TimerX4CountState x4CountState = TimerX4CountState.TIMER_PSINC;

    /**
     * Each source carries a "PIN:" or "PERIPH:" pattern string; in this class only TXG (init,
     * reset, CMCON TXGSS=1) and C2OUT (TXGSS=0) are ever assigned.
     */
    protected enum Timer1GateSource {

        TXG("PIN:TXG"), TMRA("PERIPH:TMRA"), TMRB("PERIPH:TMRB"),
        TMR0("PERIPH:TMR0"), TMR2("PERIPH:TMR2"), TMR4("PERIPH:TMR4"), TMR6("PERIPH:TMR6"),
        TMR10("PERIPH:TMR10"), C1OUT("PERIPH:C1OUT"), WDT("PERIPH:WDT"),
        C2OUT("PERIPH:C2OUT");
        private final String sourcePattern;

        Timer1GateSource(String sourcePattern) {
            this.sourcePattern = sourcePattern;
        }

        public String sourcePattern() {
            return sourcePattern;
        }
    }
    protected Timer1GateSource gateSource = null;

    /**
     * configure calls this on every TXCON write while the timer is on, so the inherited
     * reevaluatePrevPinState runs each time the timer is (re)enabled.
     */
    protected void enable() {
        timerEnabled = true;
        reevaluatePrevPinState();
    }

    /**
     * Only clears the flag; configure clears the prescaler count and schedules the removal itself.
     */
    protected void disable() {
        timerEnabled = false;
    }

    @Override
    protected void initStateTable() {
        // Keys combine a mode with an abstract state; each of the four modes gets two no-prescaler
        // and four prescaler entries, 24 in all. currentState values that update dispatches on
        // come from this table.
        stateMap = new HashMap<ModeState, TimerDiscreteState>(6 * 3);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.NOPS_REGINC), TimerDiscreteState.TIMER_REGINCREMENT_NOPS);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.NOPS_ROLLREG), TimerDiscreteState.TIMER_ROLLOVER_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.NOPS_REGINC), TimerDiscreteState.COUNTER_REGINCREMENT_RISE_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.NOPS_ROLLREG), TimerDiscreteState.COUNTER_ROLLOVER_RISE_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.NOPS_REGINC), TimerDiscreteState.COUNTER_REGINCREMENT_FALL_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.NOPS_ROLLREG), TimerDiscreteState.COUNTER_ROLLOVER_FALL_NOPS);
        stateMap.put(new ModeState(AbstractMode.TIMERX4, AbstractState.NOPS_REGINC), TimerDiscreteState.TIMERX4_REGINCREMENT_NOPS);
        stateMap.put(new ModeState(AbstractMode.TIMERX4, AbstractState.NOPS_ROLLREG), TimerDiscreteState.TIMERX4_ROLLOVER_NOPS);


        // With a prescaler the cycle has four states per mode: count the prescaler, bump the
        // register, and the same two while the register sits at max.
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

        stateMap.put(new ModeState(AbstractMode.TIMERX4, AbstractState.WITHPS_PSINC), TimerDiscreteState.TIMERX4_PSINCREMENT);
        stateMap.put(new ModeState(AbstractMode.TIMERX4, AbstractState.WITHPS_REGINC), TimerDiscreteState.TIMERX4_REGINCREMENT_WITHPS);
        stateMap.put(new ModeState(AbstractMode.TIMERX4, AbstractState.WITHPS_ROLLPSINC), TimerDiscreteState.TIMERX4_ROLLOVERPSINCREMENT);
        stateMap.put(new ModeState(AbstractMode.TIMERX4, AbstractState.WITHPS_ROLLREGINC), TimerDiscreteState.TIMERX4_ROLLOVERREGINCREMENT_WITHPS);
    }

    @Override
    public void update() {
        // The pin state is read once per step and only the counter cases use it, through the
        // rising or falling edge test matching their mode.
        Pin.PinState p = getCounterPin();
        switch (currentState) {
            case TIMERX4_PSINCREMENT: {
                // Four substeps per update call, matching the increment of 4 used without a
                // prescaler.
                timerX4PSIncrement(4);
                break;
            }
            case TIMERX4_REGINCREMENT_NOPS: {
                timerX4RegIncrementNoPS();
                break;
            }
            case TIMERX4_REGINCREMENT_WITHPS: {
                // The three remaining x4 prescaler states all collapse into TIMERX4_PSINCREMENT;
                // the pending work is carried over as x4CountState so the substep loop performs
                // the increment or rollover itself.
                timerState = AbstractState.WITHPS_PSINC;
                currentState = TimerDiscreteState.TIMERX4_PSINCREMENT;
                setX4CountState(TimerX4CountState.TIMER_INC);
                timerX4PSIncrement(4);
                break;
            }
            case TIMERX4_ROLLOVERPSINCREMENT: {
                timerState = AbstractState.WITHPS_PSINC;
                currentState = TimerDiscreteState.TIMERX4_PSINCREMENT;
                setX4CountState(TimerX4CountState.TIMER_ROLLOVER);
                timerX4PSIncrement(4);
                break;
            }
            case TIMERX4_ROLLOVERREGINCREMENT_WITHPS: {
                timerState = AbstractState.WITHPS_PSINC;
                currentState = TimerDiscreteState.TIMERX4_PSINCREMENT;
                setX4CountState(TimerX4CountState.TIMER_INC_AND_ROLLOVER);
                timerX4PSIncrement(4);
                break;
            }
            case TIMERX4_ROLLOVER_NOPS: {
                timerX4RolloverNoPS();
                break;
            }
            // Rise and fall cases differ only in the edge test and the state names handed to the
            // inherited counter helpers, which move to the given next state.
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
            // Delay and one-cycle wait states are handled by inherited helpers.
            case DELAY_REMOVAL: {
                delayRemoval();
                break;
            }
            case WAIT_ONE_CYCLE: {
                waitOneCycle();
                break;
            }
            // Plain timer states delegate one step each to inherited methods.
            case TIMER_PSINCREMENT: {
                timerPSIncrement();
                break;
            }
            case TIMER_REGINCREMENT_NOPS: {
                timerRegIncrementNoPS();
                break;
            }
            case TIMER_REGINCREMENT_WITHPS: {
                timerRegIncrementWithPS();
                break;
            }
            case TIMER_ROLLOVERPSINCREMENT: {
                timerRollOverPSIncrement();
                break;
            }
            case TIMER_ROLLOVERREGINCREMENT_WITHPS: {
                timerRollOverRegIncrementWithPS();
                break;
            }
            case TIMER_ROLLOVER_NOPS: {
                timerRollOverNoPS();
                break;
            }
        }//switch
    }//update

    /**
     * Entered after timerX4RegIncrementNoPS lands exactly on the maximum; this step writes 0 and
     * raises TMRXIF, then resumes counting by 4.
     */
    protected void timerX4RolloverNoPS() {
        setTMR(0L);
        setInterrupt();
        timerState = AbstractState.NOPS_REGINC;
        currentState = TimerDiscreteState.TIMERX4_REGINCREMENT_NOPS;
    }//timerX4RolloverNoPS

    /**
     * With no prescaler the x4 mode adds 4 per update. With a maximum of 65535: 65531 + 4 = 65535
     * lands on it and moves to rollover; 65533 + 4 = 65537 passes it, and setTMR keeps only the
     * low 16 bits, so the register holds 1.
     */
    protected void timerX4RegIncrementNoPS() {
        long tmrVal = getTMR();
        long tmrValMax = getTMRMax();
        tmrVal += 4;
        setTMR(tmrVal);
        // Passing the maximum sets the interrupt here. Landing exactly on it moves to the rollover
        // state instead.
        if (tmrVal >= tmrValMax) {//timer has rolled over
            if (tmrVal > tmrValMax) {
                setInterrupt();
            } else {
                timerState = AbstractState.NOPS_ROLLREG;
                currentState = TimerDiscreteState.TIMERX4_ROLLOVER_NOPS;
            }
        }
    }//timerX4RegIncrementNoPS

    /**
     * Runs multiplier substeps, each acting on x4CountState. If psVal is 3, TIMER_PSINC substeps
     * call incPSCount until prescaleCycleCount equals 3, clear it and switch to TIMER_INC, whose
     * substep adds 1 to the register. At max, the prescaler is counted out again before
     * TIMER_INC_AND_ROLLOVER writes 0 and raises TMRXIF.
     */
    protected void timerX4PSIncrement(int multiplier) {
        int i = multiplier;
        while (i > 0) {
            i--;
            switch (getX4CountState()) {
                case TIMER_INC_AND_ROLLOVER:
                    setInterrupt();
                    setTMR(0L);
                    setX4CountState(TimerX4CountState.TIMER_PSINC);
                    break;
                case TIMER_INC: {
                    setX4CountState(TimerX4CountState.TIMER_PSINC);
                    long tmrVal = getTMR();
                    long tmrMaxVal = getTMRMax();
                    tmrVal = tmrVal + 1;
                    setTMR(tmrVal);
                    // Reaching max exactly diverts to the rollover path, so the register is never
                    // incremented past max here; the wrap to 0 happens in TIMER_INC_AND_ROLLOVER.
                    if (tmrVal == tmrMaxVal) {
                        setX4CountState(TimerX4CountState.TIMER_ROLLOVER);
                    }
                    break;
                }
                case TIMER_ROLLOVER: {
                    incPSCount();
                    if (prescaleCycleCount == psVal) {
                        prescaleCycleCount = 0;
                        setX4CountState(TimerX4CountState.TIMER_INC_AND_ROLLOVER);
                    }
                    break;
                }
                case TIMER_PSINC: {
                    incPSCount();
                    if (prescaleCycleCount == psVal) {
                        prescaleCycleCount = 0;
                        setX4CountState(TimerX4CountState.TIMER_INC);
                    }
                    break;
                }
            }//switch
        }//while
    }//timerX4PSIncrement

    private long getTXSYNC(long txconVal) {
        // Devices without a TXSYNC field read as 0 here, so configure then turns power-save
        // running off.
        long retVal = 0L;
        if (data.isFieldAvailable(TimerField.TimerSFR.TXCON, TimerField.TXSYNC))
            retVal = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXSYNC, txconVal);
        return retVal;
    }

    @Override
    protected void configure(long txconVal) {
        AbstractState state = timerState;
        // Running in power save is set only when both TXSYNC and TXCS are 1, and is evaluated even
        // when the timer is off.
        if ((getTXSYNC(txconVal) == 1) && (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCS, txconVal) == 1))
            setRunInPowerSave(true);
        else {
            setRunInPowerSave(false);
        }
        if (isTimerEnabled()) {
            enable();
            // The counter path always uses rising edges; the falling-edge entries are never chosen
            // by configure.
            AbstractMode mode;
            // TMRXCS = 0 -> timer mode, = 1 -> counter mode
            if (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCS, txconVal) == 1) {
                mode = AbstractMode.COUNTER_RISE;
            } else {
                if (isTMRX4()) {
                    mode = AbstractMode.TIMERX4;
                } else {
                    mode = AbstractMode.TIMER;
                }
            }
            psVal = getPrescalerValue();
            // prescalerLookup.get(0) is 0, and getPrescalerValue also returns 0 for an
            // out-of-range TXCKPS, so both select the no-prescaler states.
            if (psVal == prescalerLookup.get(0)) {
                // The current state carries over unless it is INVALID or isPSEnabled() is true
                // here (false in the prescaler branch), in which case it restarts at the entry
                // state.
                if (isPSEnabled() || state == AbstractState.INVALID) {
                    state = AbstractState.NOPS_REGINC;
                }
                // If the register already holds its maximum, start in the rollover state so the
                // next step wraps to 0 instead of incrementing.
                if (getTMR() == getTMRMax() && state == AbstractState.NOPS_REGINC) {
                    state = AbstractState.NOPS_ROLLREG;
                }

                setCurrentStateNoPS(mode, state);
            } else { //withPS
                setPSVal(psVal);
                if (!isPSEnabled() || state == AbstractState.INVALID) {
                    state = AbstractState.WITHPS_PSINC;
                }
                // At max only the two counting states are promoted to their rollover versions;
                // rollover states are left as they are.
                if (getTMR() == getTMRMax()) {
                    if (state == AbstractState.WITHPS_PSINC) {
                        state = AbstractState.WITHPS_ROLLPSINC;
                    } else if (state == AbstractState.WITHPS_REGINC) {
                        state = AbstractState.WITHPS_ROLLREGINC;
                    }
                }
                setCurrentStateWithPS(mode, state);
            }
            // While enabled, registration with the simulator is deferred through the inherited
            // helper; on disable the prescaler count is cleared before the deferred removal.
            delayedAddPeripheral();
        } else // DISABLING TIMER
        {
            disable();
            setPSCount(0);
            delayedRemovePeripheral();
        }
    }

    @Override
    protected void set8BitMode(boolean mode8Bit) {
        // Only stores the flag; no reconfiguration or register change follows here.
        if (modeIs8Bit != mode8Bit) {
            modeIs8Bit = mode8Bit;
        }
    }//set8BitMode

    protected void setTMRX4(boolean b) {
        // Reconfigures at once from the current TXCON so the new mode applies to the next update;
        // the CMCON observer calls this with true when TXACS is 1.
        timerx4Mode = b;
        configure(sfrTXCON.read());
    }

    /**
     * Both constants carry 65535; init takes timerMax from Mode16Bit.
     */
    public enum Timer1Mode {

        Mode8Bit(65535), Mode16Bit(65535);
        int overflow;

        Timer1Mode(int overflow) {
            this.overflow = overflow;
        }

        public int overflow() {
            return this.overflow;
        }
    }

    @Override
    protected void initCounter(long tmr) {
        // Called after an external write to TMRXL or TMRXH: the prescaler count restarts at 0 and
        // the state is picked from whether the new value equals the maximum. Writing 0xFFFF with a
        // maximum of 65535 starts in NOPS_ROLLREG or WITHPS_ROLLPSINC, so the next counted step
        // wraps.
        setPSCount(0);
        setInternalTMR();
        if (isPSEnabled()) {
            if (tmr == getTMRMax()) {
                timerState = AbstractState.WITHPS_ROLLPSINC;
            } else {
                timerState = AbstractState.WITHPS_PSINC;
            }
            // The discrete state is looked up from the inherited timerMode and the chosen abstract
            // state.
            currentState = getMappedState(timerMode, timerState);
        } else { //PS Disabled
            if (tmr == getTMRMax()) {
                timerState = AbstractState.NOPS_ROLLREG;
            } else {
                timerState = AbstractState.NOPS_REGINC;
            }
            currentState = getMappedState(timerMode, timerState);
        }
    }//initCounter

    @Override
    protected void setTMR(long t) {
        // internalWrite brackets each SFR write so the TMRXL and TMRXH observers skip their
        // reload. For t = 0x1234, TMRXL gets 0x34 and timerHighByte 0x12; bits above 16 are
        // dropped.
        internalWrite = true;
        data.getMappedSFR(TimerField.TimerSFR.TMRXL).write(t & 0xFF);
        internalWrite = false;
        timerHighByte = (t & 0xFF00) >> 8;
        // Both halves are in place before setInternalTMR runs, since getTMR reads timerHighByte
        // and TMRXL.
        setInternalTMR();
        writeTMRH();
    }

    /**
     * Copies the TMRXH SFR into the cached high byte; the observers call this when the program or
     * user writes either timer register.
     */
    protected void writeTMRHighByte() {
        timerHighByte = data.getMappedSFR(TimerField.TimerSFR.TMRXH).read();
    }//writeTMRHighByte

    protected void writeTMRH() {
        internalWrite = true;
        data.getMappedSFR(TimerField.TimerSFR.TMRXH).write(timerHighByte);
        internalWrite = false;
    }//writeTMRH

    @Override
    protected void setInterrupt() {
        // Read-modify-write of the PIR register, so only TMRXIF is set and other bits keep their
        // values; nothing here clears it.
        SFR pir = data.getFieldSFR(TimerField.TMRXIF);
        long pirVal = pir.read();
        pirVal = data.setFieldValue(TimerField.TimerSFR.PIR, TimerField.TMRXIF, pirVal, 1L);
        pir.write(pirVal);
    }//setInterrupt

    @Override
    protected long getTMR() {
        // The upper bits come from the cached high byte, not the TMRXH SFR, so a TMRXH write
        // affects the count only after the observer copies it in.
        return timerHighByte << 8 | data.getMappedSFR(TimerField.TimerSFR.TMRXL).read();
    }//getTMR

    /**
     * CCP special-event resets reach this timer through CCPEventObserver and specialEventReset
     * instead.
     */
    @Override
    public void inputCaptureClear() {
        // ignore any events from CCP.
    }

    public enum ClockSource {

        EXTERNAL, INTERNAL
    };
    protected ClockSource clockSource = ClockSource.INTERNAL;

    /**
     * The gate pin maps LOW to t1gState 0 and any other state to 1, then reconfigures because the
     * gate level feeds isTimerEnabled; the clock pin only updates currentPinState.
     */
    protected class TimerPinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (generator.isNamed(gatePinName)) {
                if (generator.get() == Pin.PinState.LOW) {
                    t1gState = 0;
                } else {
                    t1gState = 1;
                }
                if (!timerPinChangeInternal) {
                    configure(sfrTXCON.read());
                }
            } else if (generator.isNamed(clockPinName)) {
                currentPinState = generator.get();
            }
        }
    }//TimerPinObserver

    protected void setGateSource(Timer1GateSource gs) {
        gateSource = gs;
    }

    /**
     * Only INTERNAL-source SFR_CHANGED events are acted on. A TXCON write reconfigures; TMRXL and
     * TMRXH writes not made by the simulator reload the high byte and restart the counter; CMCON
     * picks the gate source and x4 mode.
     */
    protected class TimerSFRObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));
            if (source == SFR.SFRObserver.SFREventSource.INTERNAL) {
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                    if (generator.getName().equals(sfrTXCON.getName())) {
                        configure(sfrTXCON.read());
                    } else if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TMRXL).getName())) {
                        if (!internalWrite) {//TMRH:TMRL written to manually from PIC internals, not from simulator code -or- simulator code has written to memory directly
                            writeTMRHighByte();//set internal simulator timerHighByte from memory TMRH state
                            initCounter(getTMR());
                            if (isEnabled()) {
                                // Only a low-byte write delays execution; a high-byte write alone
                                // reloads the counter without the delay.
                                delayExecution();
                            }
                        }
                    } else if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TMRXH).getName())) {
                        if (!internalWrite) {//TMRXH written to manually via GUI or direct user simulator code write
                            writeTMRHighByte();//set internal simulator timerHighByte from memory TMRH state
                            initCounter(getTMR());//set TMRX and PS count
                        }
                    } else if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.CMCON).getName())) {
                        // check output selection for Timer1 Gate Source Select bit
                        if (data.isFieldAvailable(TimerField.TimerSFR.CMCON, TimerField.TXGSS)) {
                            long gssVal = data.getFieldValue(TimerField.TimerSFR.CMCON, TimerField.TXGSS, generator.read());
                            // TXGSS 1 selects the gate pin and 0 the comparator source; other
                            // values leave the source unchanged.
                            if (gssVal == 1L) {
                                setGateSource(Timer1GateSource.TXG);
                            } else if (gssVal == 0L) {
                                setGateSource(Timer1GateSource.C2OUT);
                            }
                        }
                        if (data.isFieldAvailable(TimerField.TimerSFR.CMCON, TimerField.TXACS)) {
                            long acsVal = data.getFieldValue(TimerField.TimerSFR.CMCON, TimerField.TXACS, generator.read());
                            // Only a 1 turns x4 mode on; a 0 leaves timerx4Mode as it was.
                            if (acsVal == 1L) {
                                setTMRX4(true);
                            }
                        }
                    }
                }
            }
        }

    }//TimerSFRObserver

    /**
     * Only PERIPH_EVENT notifications are forwarded; other events from the CCP connection are
     * dropped.
     */
    protected class CCPEventObserver implements Peripheral.PeripheralObserver {

        @Override
        public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject) {
            if (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT) {
                specialEventReset(generator, event, eventObject);
            }
        }//notify
    }//CCPEventObserver

    public enum PeripheralConnect {

        /**
         * Each pattern is compiled once; matches needs the whole name to fit, so "CCP1" and
         * "ECCP3" match while "CCP4" and "CCP1A" do not.
         */
        CCP("(E)?CCP(1|2|3)"), IC1("IC1"), ADC("ADC");
        private final String periphExpression;
        private final Pattern pattern;

        PeripheralConnect(String periphExpression) {
            this.periphExpression = periphExpression;
            pattern = Pattern.compile(periphExpression);
        }

        public String periphName() {
            return periphExpression;
        }

        boolean matches(String s) {
            return pattern.matcher(s).matches();
        }
    }//PeripheralConnect
    protected SFR.SFRObserver controlObserver = null;
    protected CCPEventObserver eventObserver = null;
    protected Peripheral peripheralCCP = null;

    /**
     * Clears the register when a CCP-named peripheral sends a CCPEvent whose cTarget, as a string,
     * appears in the first descriptor parameter's pattern (a substring test). setTMR(0L) does not
     * set TMRXIF.
     */
    protected void specialEventReset(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject) {
        if (PeripheralConnect.CCP.matches(generator.getName())) {
            if (eventObject instanceof CCPEvent) {
                CCPEvent ccpEvent = (CCPEvent) eventObject;
                if (periphDesc.getParam(0).getPattern().contains(String.valueOf(ccpEvent.cTarget))) {
                    setTMR(0L);
                }
            }
        }
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        // Order matters: super.init and data come first because pin and SFR lookups use them, and
        // stateMap is built last.
        super.init(DS, PD);
        processor = DS.getProcessor();
        periphArg = getParameterValue(PD, TimerArguments.PERIPH_OWNER);
        data = new PeripheralSFRData<TimerField.TimerSFR, TimerField>(DS, PD, periphArg, TimerField.TimerSFR.class, TimerField.class, null);

        // Prescaler lookup values indexed by the TXCKPS field.
        prescalerLookup = Arrays.asList(0, 1, 3, 7);

        pinIn = new EnumMap<TimerPin, Pin>(TimerPin.class);
        // Registers for CCP special events, which arrive at CCPEventObserver.
        specialEventCCP = new PeripheralSpecialEvent(DS, PD, new CCPEventObserver());
        specialEventCCP.connectPeripheral(PeripheralSpecialEvent.SpecialEventKey.SPECIAL_EVENT_CCP);

        Pin.PinObserver pinObserver = new TimerPinObserver();

        try {
            // The clock input is wired only if the descriptor lists it; its current state seeds
            // currentPinState so the first edge test has a baseline.
            if (PD.getPinWithKey(TimerPin.TXCKI.name()) != null) {
                Pin txcki = getPin(TimerPin.TXCKI.name());
                assert (txcki != null) : "TXCKI pin not found.";
                setPinName(TimerPin.TXCKI);
                txcki.addObserver(pinObserver);
                pinIn.put(TimerPin.TXCKI, txcki);
                currentPinState = txcki.get();
            }

            // gate pin is only present for peripherals with a gate ("G") argument
            if (periphArg.contains("G")) {
                // Unlike TXCKI, the gate pin's state is not read here; t1gState stays at 0 until
                // the pin observer fires.
                Pin txg = getPin(TimerPin.TXG.name());
                assert (txg != null);
                setPinName(TimerPin.TXG);
                pinIn.put(TimerPin.TXG, txg);
                txg.addObserver(pinObserver);
            }

            sfrTXCON = data.getMappedSFR(TimerField.TimerSFR.TXCON);
            assert (sfrTXCON != null);

            SFR sfrTMRXL = data.getMappedSFR(TimerField.TimerSFR.TMRXL);
            assert (sfrTMRXL != null);

            SFR sfrTMRXH = data.getMappedSFR(TimerField.TimerSFR.TMRXH);
            assert (sfrTMRXH != null);

            // On a repeated init the old observer is detached first, so writes do not reach two
            // observers.
            if (controlObserver != null) {
                sfrTMRXL.removeObserver(controlObserver); //TMRXL
                sfrTMRXH.removeObserver(controlObserver); //TMRXH
                sfrTXCON.removeObserver(controlObserver); // TXCON
            }
            controlObserver = new TimerSFRObserver();
            // observe writes to Timer SFRs for
            // (1) TMRXL write reloads the counter from TMRXH:TMRXL.
            sfrTMRXL.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            // (2) TXCON register write causes configuration.
            sfrTXCON.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            // (3) TMRXH write reloads the internal high byte and the counter.
            sfrTMRXH.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        } catch (AssertionError ae) {
            SimulatorException.FailType failType = data.getInitFailType();
            String failMessage = data.getInitFailMessage();
            throw new SimulatorException(failType, failMessage);
        } catch (NullPointerException npe) {
            SimulatorException.FailType failType = data.getInitFailType();
            String failMessage = data.getInitFailMessage();
            throw new SimulatorException(failType, failMessage);
        }
        // Defaults are applied after wiring: gate from the pin, prescaler count 0, and a maximum
        // of 65535.
        gateSource = Timer1GateSource.TXG;
        setPSCount(0);
        timerMax = Timer1Mode.Mode16Bit.overflow();
        initStateTable();
    }//init

    boolean isTimerEnabled() {
        long txconVal = sfrTXCON.read();
        // Without a TMRXGE field the on bit alone decides; with gating enabled the gate signal can
        // hold an on timer off.
        boolean timerOn = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXON, txconVal) == 1L;
        if (!data.isFieldAvailable(TimerField.TimerSFR.TXCON, TimerField.TMRXGE)) {
            return timerOn;
        } else {
            long tmrgeVal = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXGE, txconVal);
            if (timerOn && tmrgeVal == 1L) {
                boolean signal;
                if (gateSource == Timer1GateSource.TXG) {
                    signal = t1gState == 1; // boolean value
                } else { // comparator C2 gate support for now
                    signal = getCMOutput();
                }
                boolean inverted;
                // T1GSNN requires no inversion, therefore...
                if (periphArg.equalsIgnoreCase("1GSNN")) {
                    inverted = false;
                } else {
                    inverted = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXGINV, txconVal) == 1L;
                }
                // Without inversion the timer runs while the gate signal is false: signal true
                // gives false, signal false gives true; with TXGINV set, signal true gives true.
                timerOn = !(signal ^ inverted);
            }
        }
        return timerOn;
    }//isTimerEnabled

    /**
     * Used as the gate signal for every non-TXG source; it is protected and may be overridden.
     */
    protected boolean getCMOutput() {
        return true; // Enhance to add access to CMCON peripheral
    }

    /**
     * Precondition: the gate pin is in pinIn only when periphArg contains "G"; otherwise pinT1G is
     * null and get() throws.
     */
    protected Pin.PinState getT1G() {
        Pin pinT1G = pinIn.get(TimerPin.TXG);
        return (pinT1G.get());
    }

    protected void setX4CountState(TimerX4CountState cs) {
        x4CountState = cs;
    }

    protected TimerX4CountState getX4CountState() {
        return x4CountState;
    }

    @Override
    public void reset() {
        // After the inherited reset, restores this class's own state: x4 mode off, gate from the
        // pin, the x4 substate, gate level and prescaler count. timerHighByte and stateMap are
        // left untouched.
        super.reset();
        timerx4Mode = false;
        gateSource = Timer1GateSource.TXG;
        x4CountState = TimerX4CountState.TIMER_PSINC;
        t1gState = 0;
        prescaleCycleCount = 0;
    }//reset

    protected boolean timerIsRunning() {
        // Reports the stored flag set by enable and disable; it does not re-evaluate the gate as
        // isTimerEnabled does.
        boolean timerRunning = false;
        timerRunning = timerEnabled;
        return timerRunning;
    }

    /*
     * Returns the prescaler lookup value for the current TXCON TXCKPS
     * setting, or 0 if the setting is out of range.
     */
    @Override
    public long getPrescalerValue() {
        long txconVal = sfrTXCON.read();
        long prescalerRatio = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCKPS, txconVal);
        // With TXCKPS 2 this returns 3 from the lookup; a value of 4 or more returns 0, the same
        // as TXCKPS 0.
        if ((prescalerRatio >= 0) && (prescalerRatio <= 3))
            return (prescalerLookup.get((int) prescalerRatio).shortValue());
        return (0L);
    }//getPrescalerValue

    protected void pulsePrescaler() {
        // For ratios above 1 the count runs 0 up to the ratio inclusive and then wraps: with ratio
        // 3 it goes 0, 1, 2, 3, 0. Ratio 1 holds it at 0 and ratio 0 leaves it unchanged.
        long currentPrescaleRatio = getPrescalerValue();
        if (currentPrescaleRatio > 1) {
            if (prescaleCycleCount == currentPrescaleRatio) {
                prescaleCycleCount = 0;
            } else {
                prescaleCycleCount++;
            }
        } else if (currentPrescaleRatio == 1) {
            prescaleCycleCount = 0;  // No prescaler enabled
        }
    }//pulsePrescaler

    /**
     * Upper byte of the counter, written by setTMR and by copies from the TMRXH SFR; getTMR
     * combines it with TMRXL.
     */
    protected long timerHighByte;
    protected boolean syncExternalClock = false;
    /**
     * Gate pin level as 0 or 1, set by the pin observer, cleared by reset and read by
     * isTimerEnabled when the gate source is TXG.
     */
    protected int t1gState = 0;
}//Timer1
