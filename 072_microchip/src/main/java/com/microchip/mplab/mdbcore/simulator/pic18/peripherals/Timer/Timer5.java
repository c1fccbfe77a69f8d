/*
 * Simulates a 16-bit timer and counter. The low byte of the count lives in the TMRXL register and
 * the high byte is latched in a field. A register observer reruns configure whenever TXCON is
 * written. configure chooses timer or pin-counter mode, single-shot or continuous operation, and
 * whether the prescaler is used, then looks up a discrete state in a table keyed by mode and
 * abstract state. Each simulation step, update dispatches on currentState to a handler that
 * advances the prescaler or the count and moves to the next state. On rollover a handler zeroes
 * the count, sets the interrupt flag and notifies peripheral observers. init must run first to
 * bind the registers, pin, observers and state table.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Timer;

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

/**
 * Extends the shared PIC18 Timer base, which supplies the state fields used here, such as data,
 * currentState, timerState, timerMode and internalWrite, and the prescaler helpers.
 */
public class Timer5 extends com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Timer.Timer {

    public Timer5(String name) {
        super(name);
    }

    /**
     * Joins the latched high byte with the live TMRXL value: timerHighByte 0x12 and TMRXL 0x34
     * give 0x1234. A write to TMRXH only affects the count once writeTMRHighByte has copied it
     * into the field.
     */
    @Override
    protected long getTMR() {
        // what about 16 bit mode? Meaningless in 8 bit mode?
        return timerHighByte << 8 | data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL).read();
    }

    /**
     * Only sets the flag and refreshes the edge-detection pin reference; the state machine and the
     * active peripheral list are left as they are.
     */
    protected void enable() {
        timerEnabled = true;
        setPrevPinStateLow();
    }

    protected void disable() {
        timerEnabled = false;
    }

    /**
     * init registers this observer for writes to TXCON, TMRXL and TMRXH and for reads of TMRXL.
     */
    protected class TimerSFRObserver implements com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // only check internal updates for TMRxx update triggers.
            if (source == SFREventSource.INTERNAL) {
                MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));
                if (event == SFREvent.SFR_CHANGED) {
                    // Any change to TXCON reruns configure, so mode, prescaler and enable are
                    // always derived from the register's latest value.
                    if (generator.getName().equals(sfrTXCON.getName())) {
                        configure();
                    } else if (generator.getName().equals(data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL).getName())) {
                        /**
                         * Update TMRH only when 16bit mode is enable. This
                         * check is added to handle write operations to TMRxL in
                         * 8 bit mode.
                         */
                        if (!internalWrite && !modeIs8Bit) {
                            // TMRXH must be latched before getTMR, so the restarted count joins
                            // the new low byte with the high byte the program last wrote.
                            writeTMRHighByte();
                            /*
                             * On any write to TMRxL, the value of TMRxH is
                             * copied into an internal latch. When TMRxL is
                             * read, the high byte of TMRxH is mapped into TMRxH
                             */
                            initCounter(getTMR());
                            // initCounter, just above, has already chosen the state from the new
                            // count; delayExecution is only requested while the timer runs.
                            if (isEnabled()) // only perform task if timer is running
                            {
                                delayExecution();
                            }
                        }
                    } else if (generator.getName().equals(data.getMappedSFR(TimerSFRField.TimerSFR.TMRXH).getName())) {
                        // A program write to TMRXH latches the new high byte and restarts the
                        // state selection from the combined count.
                        if (!internalWrite) {
                            // latch the new high byte and restart the counter from it
                            writeTMRHighByte();
                            initCounter(getTMR());
                        }
                    }
                } else if (event == SFREvent.SFR_READ) {
                    // A read of TMRXL copies the latched high byte into TMRXH, so the pair reads
                    // as one consistent 16-bit value.
                    writeTMRH();
                }
            }
        }
    }

    @Override
    protected void initStateTable() {
        // The capacity of 18 matches the entries put below. COUNTER_FALL keys map to the same
        // discrete states as COUNTER_RISE, so both counter modes step through the rising-edge
        // handlers.
        stateMap = new HashMap<ModeState, TimerDiscreteState>(18);
        // NO Prescaler counter definitions
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.NOPS_REGINC), TimerDiscreteState.COUNTERREGINCREMENT_RISE_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.NOPS_ROLLREG), TimerDiscreteState.COUNTERROLLOVER_RISE_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.NOPS_REGINC), TimerDiscreteState.COUNTERREGINCREMENT_RISE_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.NOPS_ROLLREG), TimerDiscreteState.COUNTERROLLOVER_RISE_NOPS);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.NOPS_REGINC), TimerDiscreteState.TIMER_REGINCREMENT_NOPS);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.NOPS_ROLLREG), TimerDiscreteState.TIMER_ROLLOVER_NOPS);

        // WITH Prescaler counter definitions
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_PSINC), TimerDiscreteState.TIMER_PSINCREMENT);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_REGINC), TimerDiscreteState.TIMER_REGINCREMENT_WithPS);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_ROLLPSINC), TimerDiscreteState.TIMER_ROLLOVERPSINCREMENT);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_ROLLREGINC), TimerDiscreteState.TIMER_ROLLOVERREGINCREMENT_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_PSINC), TimerDiscreteState.COUNTER_PSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_REGINC), TimerDiscreteState.COUNTER_REGINCREMENT_RISE_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_ROLLPSINC), TimerDiscreteState.COUNTER_ROLLOVERPSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_ROLLREGINC), TimerDiscreteState.COUNTER_ROLLOVERREGINCREMENT_RISE_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_PSINC), TimerDiscreteState.COUNTER_PSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_REGINC), TimerDiscreteState.COUNTER_REGINCREMENT_RISE_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_ROLLPSINC), TimerDiscreteState.COUNTER_ROLLOVERPSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_ROLLREGINC), TimerDiscreteState.COUNTER_ROLLOVERREGINCREMENT_RISE_WITHPS);

    }

    /**
     * Runs once per simulation step. Each handler does one unit of work and may move currentState
     * on, so a prescaled increment spans several calls. DELAY_REMOVAL and WAIT_ONE_CYCLE go to
     * inherited handlers, and an unlisted state does nothing.
     */
    @Override
    public void update() {
        switch (currentState) {
            case COUNTERREGINCREMENT_RISE_NOPS:
                counterRegIncrementRiseNoPS();
                break;
            case COUNTERROLLOVER_RISE_NOPS:
                counterRollOverRiseNoPS();
                break;
            // c/t W prescaler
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
            // cs removal
            case DELAY_REMOVAL:
                delayRemoval();
                break;
            case WAIT_ONE_CYCLE:
                waitOneCycle();
                break;
            // T W prescaler
            case TIMER_PSINCREMENT:
                timerPSIncrement();
                break;
            // timers NO prescaler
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
            default:
                // unknown state
                break;
        }
    }

    /**
     *
     * Called by observer
     */
    @Override
    protected void configure() {
        // Set only in counter mode; it is true when both TXSYNC and TXSEN are 1.
        boolean p;  // sync
        // TXCON is read once, so every field below is decoded from the same snapshot.
        long txconVal = data.getMappedSFR(TimerSFRField.TimerSFR.TXCON).read();
        AbstractState lastState = timerState;
        if (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TMRXON, txconVal) == 1L) {
            setEnabled(true);
            // TXMOD 1 selects single-shot mode, in which the first rollover disables the timer.
            if (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXMOD, txconVal) == 1L) {
                setSingleShotMode();
            } else {
                setContCountMode();
            }
            // TXCS 1 selects counting rising edges on the counter pin; otherwise the timer
            // advances on each update call.
            if (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXCS, txconVal) == 1L) {
                timerMode = AbstractMode.COUNTER_RISE;
                long txsync = data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXSYNC, txconVal);
                long txsen = data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXSEN, txconVal);
                p = (txsync == 1) && (txsen == 1);
                setRunInPowerSave(p);
            } else {
                timerMode = AbstractMode.TIMER;
                setRunInPowerSave(false);
            }
            // A lookup result of 0 comes from TXCKPS 0 and takes the no-prescaler path; ratios 1,
            // 3 and 7 take the prescaler path.
            long pval = getPrescalerValue();
            if (pval == 0) {
                // The no-prescaler sequence restarts at NOPS_REGINC when the prescaler is still
                // marked enabled or no state has been chosen yet (INVALID); otherwise the current
                // NOPS state carries on.
                if (isPSEnabled() || timerState == AbstractState.INVALID) {
                    timerState = AbstractState.NOPS_REGINC;
                }
                // check for special case of reg already at max, but using NoPS
                if ((getTMR() == getTMRMax()) && (timerState == AbstractState.NOPS_REGINC)) {
                    timerState = AbstractState.NOPS_ROLLREG;
                }
                setPSCount(0);
                setCurrentStateNoPS(timerMode, timerState);
            } else {
                // The prescaler count restarts on every TXCON change, so a partial prescale period
                // is discarded.
                setPSCount(0);
                if (!isPSEnabled() || timerState == AbstractState.INVALID) {
                    timerState = AbstractState.WITHPS_PSINC;
                }
                // A count equal to PR moves a PSINC or REGINC state to its roll counterpart, so
                // the next completed prescale period wraps instead of incrementing.
                if (getTMR() == getPR()) {
                    if (timerState == AbstractState.WITHPS_PSINC) {
                        timerState = AbstractState.WITHPS_ROLLPSINC;
                    } else {
                        if (timerState == AbstractState.WITHPS_REGINC) {
                            timerState = AbstractState.WITHPS_ROLLREGINC;
                        }
                    }
                }
                setCurrentStateWithPS(timerMode, timerState);
            }
            // The timer joins the active peripheral list through the delayed path rather than at
            // once, and leaves it the same way when switched off below.
            delayedAddPeripheral();
        } else {
            // Clearing TMRXON stops the timer, drops any partial prescale count and turns off
            // power-save running.
            setEnabled(false);
            setPSCount(0);
            delayedRemovePeripheral();
            setRunInPowerSave(false);
        }
    }

    /**
     * Ignores its argument and always clears modeIs8Bit, so the TMRXL observer always latches
     * TMRXH and restarts the counter.
     */
    @Override
    protected void set8BitMode(boolean mode8Bit) {
        modeIs8Bit = false;

    }

    /**
     * After the base class loads the count, clears the prescaler and chooses a state. A count
     * already equal to PR enters a roll state: with PR 0x00FF and tmr 0x00FF the result is
     * WITHPS_ROLLPSINC or NOPS_ROLLREG, depending on isPSEnabled.
     */
    @Override
    protected void initCounter(long tmr) {
        super.initCounter(tmr);
        setPSCount(0);
        if (isPSEnabled()) {
            if (tmr == getPR()) {
                timerState = AbstractState.WITHPS_ROLLPSINC;
            } else {
                timerState = AbstractState.WITHPS_PSINC;
            }
            currentState = getMappedState(timerMode, timerState);
        } else {
            if (tmr == getPR()) {
                timerState = AbstractState.NOPS_ROLLREG;
            } else {
                timerState = AbstractState.NOPS_REGINC;
            }
            currentState = getMappedState(timerMode, timerState);
        }
    }

    /**
     * Joins the two period registers: PRH 0x01 and PRL 0xF4 give 0x01F4, which is 500.
     */
    protected long getPR() {
        long prl = data.getMappedSFR(TimerSFRField.TimerSFR.PRL).read();
        long prh = data.getMappedSFR(TimerSFRField.TimerSFR.PRH).read();
        return (prh << 8) | prl;
    }

    /**
     * Splits the value across the two registers: 0x1234 writes 0x34 to PRL and 0x12 to PRH. Bits
     * above 15 are dropped.
     */
    protected void setPR(long val) {
        data.getMappedSFR(TimerSFRField.TimerSFR.PRL).write(val & 0xFF);
        data.getMappedSFR(TimerSFRField.TimerSFR.PRH).write((val & 0xFF00) >> 8);
    }

    protected void setSingleShotMode() {
        singleShotMode = true;
    }

    protected void setContCountMode() {
        singleShotMode = false;
    }

    // update methods for Timer, reg will inc, and reg rolls over
    /* private timer methods **********************************************
     *
     */
    private void timerRegIncrementNoPS() {
        long pr = getPR(); // PR==0 disables operation all for consistency.
        if (pr != 0) {
            long tmrVal = getTMR();
            tmrVal++;
            setTMR(tmrVal);
            // The roll happens on the following step, not this one. With PR 3 the count goes 1, 2,
            // 3 and then wraps to 0 on the next call, so one period takes PR+1 steps.
            if ((tmrVal == pr) || (tmrVal == getTMRMax())) {
                timerState = AbstractState.NOPS_ROLLREG;
                currentState = TimerDiscreteState.TIMER_ROLLOVER_NOPS;
            }
        }
    }

    private void timerRollOverNoPS() {
        long pr = getPR(); // PR==0 disables operation all for consistency.
        if (pr != 0) {
            // Wrapping to zero happens before the interrupt and observer notification, so
            // observers see the cleared count.
            setTMR(0); // rolled over
            setInterrupt();
            adcSpecialEvent();
            // In single-shot mode the timer leaves the active list after this first rollover,
            // although the state below is still reset for the next enable.
            if (singleShotMode) {
                singleShotDisable();
            }
            timerState = AbstractState.NOPS_REGINC;
            currentState = TimerDiscreteState.TIMER_REGINCREMENT_NOPS;
        }
    }

    private void timerRegIncrementWithPS() {
        long pr = getPR(); // PR==0 disables operation all for consistency.
        if (pr != 0) {
            long tmrVal = getTMR();
            tmrVal++;
            setTMR(tmrVal);
            // Landing on PR switches to the roll variant of the prescale state, so the next full
            // prescale period wraps the count instead of incrementing it.
            if (tmrVal == pr) {
                timerState = AbstractState.WITHPS_ROLLPSINC;
                currentState = TimerDiscreteState.TIMER_ROLLOVERPSINCREMENT;
            } else {
                timerState = AbstractState.WITHPS_PSINC;
                currentState = TimerDiscreteState.TIMER_PSINCREMENT;
            }
            // Each register increment starts a fresh prescale period.
            setPSCount(0);
        }
    }

    /**
     * Stops the timer without writing TXCON: it clears the enable flag and prescaler count and
     * removes the timer from the active list right away.
     */
    private void singleShotDisable() {
        setEnabled(false);
        setPSCount(0);
        removeFromActiveList();
    }

    /**
     * Broadcasts PERIPH_EVENT with this timer as the source to every registered peripheral
     * observer; it is sent on every rollover.
     */
    private void adcSpecialEvent() {
        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, this);
    }

    /**
     * While the count sits at PR, prescaler steps accumulate until prescaleIsMax, and then the
     * next step performs the wrap.
     */
    private void timerRollOverPSIncrement() {
        if (getPR() != 0) { // PR==0 disables operation all for consistency.
            incPSCount();
            if (prescaleIsMax()) {
                timerState = AbstractState.WITHPS_ROLLREGINC;
                currentState = TimerDiscreteState.TIMER_ROLLOVERREGINCREMENT_WITHPS;
            }
        }
    }

    /**
     * The interrupt and the observer notification are raised before the single-shot check and
     * before the count and prescaler are zeroed.
     */
    private void timerRollOverRegIncrementWithPS() {
        long pr = getPR(); // PR==0 disables operation all for consistency.
        if (pr != 0) {
            setInterrupt();
            adcSpecialEvent();
            if (singleShotMode) {
                singleShotDisable();
            }
            setTMR(0);
            setPSCount(0);
            timerState = AbstractState.WITHPS_PSINC;
            currentState = TimerDiscreteState.TIMER_PSINCREMENT;
        }
    }

    /**
     * Counts one prescaler step per call; the register only increments once prescaleIsMax reports
     * a full period.
     */
    private void timerPSIncrement() {
        long pr = getPR(); // PR==0 disables operation all for consistency.
        if (pr != 0) {
            incPSCount();
            if (prescaleIsMax()) {
                timerState = AbstractState.WITHPS_REGINC;
                currentState = TimerDiscreteState.TIMER_REGINCREMENT_WithPS;
            }
        }
    }

    /* private counter methods *********************************************
     *
     */
    private void counterRegIncrementRiseNoPS() {
        long pr = getPR(); // PR==0 disables operation all for consistency.
        if (pr != 0) {
            // The pin is sampled on every step, but the count only advances on a rising edge: the
            // previous sample was low and this one is HIGH.
            Pin pin = getCounterPin();
            Pin.PinState p = pin.get();
            if (prevPinStateLow && (p == Pin.PinState.HIGH)) {
                long tmrVal = getTMR();
                tmrVal++;
                setTMR(tmrVal);
                // Only PR ends the count in counter mode; unlike the timer handler, getTMRMax is
                // not checked here.
                if (tmrVal == pr) {
                    timerState = AbstractState.NOPS_ROLLREG;
                    currentState = TimerDiscreteState.COUNTERROLLOVER_RISE_NOPS;
                }
            }
            // The reference level is refreshed on every step whether or not an edge was counted,
            // so a pin held HIGH counts only once.
            setPrevPinStateLow();
        }
    }

    private void counterRollOverRiseNoPS() {
        long pr = getPR(); // PR==0 disables operation all for consistency.
        if (pr != 0) {
            Pin pin = getCounterPin();
            Pin.PinState p = pin.get();
            // The wrap waits for a rising edge, so a counter at PR stays there until the pin next
            // goes from low to high.
            if (prevPinStateLow && (p == Pin.PinState.HIGH)) {
                setTMR(0); // rolled over
                setInterrupt();
                adcSpecialEvent();
                if (singleShotMode) {
                    singleShotDisable();
                }
                timerState = AbstractState.NOPS_REGINC;
                currentState = TimerDiscreteState.COUNTERREGINCREMENT_RISE_NOPS;
            }
            setPrevPinStateLow();
        }
    }

    private void counterRegIncrementRiseWithPS() {
        long pr = getPR(); // PR==0 disables operation all for consistency.
        if (pr != 0) {
            Pin pin = getCounterPin();
            Pin.PinState p = pin.get();
            // One rising edge both increments the count and restarts the prescaler. The next state
            // depends on whether the new count has reached PR.
            if (prevPinStateLow && (p == Pin.PinState.HIGH)) {
                long tmrVal = getTMR();
                tmrVal++;
                setTMR(tmrVal);
                if (tmrVal == pr) {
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
    }

    private void counterRollOverPSIncrementRise() {
        if (getPR() != 0) { // PR==0 disables operation all for consistency.
            Pin pin = getCounterPin();
            Pin.PinState p = pin.get();
            // At PR, each rising edge adds one prescaler step until prescaleIsMax, and then the
            // wrap state is entered.
            if (prevPinStateLow && (p == Pin.PinState.HIGH)) {
                incPSCount();
                if (prescaleIsMax()) {
                    timerState = AbstractState.WITHPS_ROLLREGINC;
                    currentState = TimerDiscreteState.COUNTER_ROLLOVERREGINCREMENT_RISE_WITHPS;
                }
            }
            setPrevPinStateLow();
        }
    }

    private void counterRollOverRegIncrementRiseWithPS() {
        long pr = getPR(); // PR==0 disables operation all for consistency.
        if (pr != 0) {
            Pin pin = getCounterPin();
            Pin.PinState p = pin.get();
            // The wrap itself also waits for a rising edge, after which the count and prescaler
            // restart from zero.
            if (prevPinStateLow && (p == Pin.PinState.HIGH)) {
                setInterrupt();
                adcSpecialEvent();
                if (singleShotMode) {
                    singleShotDisable();
                }
                setTMR(0);
                setPSCount(0);
                timerState = AbstractState.WITHPS_PSINC;
                currentState = TimerDiscreteState.COUNTER_PSINCREMENT_RISE;
            }
            setPrevPinStateLow();
        }
    }

    private void counterPSIncrementRise() {
        long pr = getPR(); // PR==0 disables operation all for consistency.
        if (pr != 0) {
            Pin pin = getCounterPin();
            Pin.PinState p = pin.get();
            // Prescaler steps are counted per rising edge; a full period hands over to the
            // register-increment state.
            if (prevPinStateLow && (p == Pin.PinState.HIGH)) {
                incPSCount();
                if (prescaleIsMax()) {
                    timerState = AbstractState.WITHPS_REGINC;
                    currentState = TimerDiscreteState.COUNTER_REGINCREMENT_RISE_WITHPS;
                }
            }
            setPrevPinStateLow();
        }
    }

    /**
     * Increments the stored count and returns true when the new value equals getTMRMax, for
     * example 0xFFFE becoming 0xFFFF.
     */
    private boolean incrementTimer() {
        long tmrVal = getTMR();
        long tmrMax = getTMRMax();
        tmrVal++;
        setTMR(tmrVal);
        return tmrVal == tmrMax;
    }

    /**
     * The low byte goes straight to TMRXL, with internalWrite raised so the observer ignores the
     * write. The high byte is kept in timerHighByte and reaches TMRXH only when TMRXL is read.
     * Example: 0x1234 writes 0x34 and latches 0x12.
     */
    @Override
    protected void setTMR(long t) {
        internalWrite = true;
        data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL).write(t & 0xFF);
        internalWrite = false;
        timerHighByte = (t & 0xFF00) >> 8;
        setInternalTMR();
        if (modeIs8Bit) {
        }
    }

    /**
     * internalWrite keeps this write from re-entering the TMRXH branch of the observer.
     */
    protected void writeTMRH() {
        internalWrite = true;
        data.getMappedSFR(TimerSFRField.TimerSFR.TMRXH).write(timerHighByte);
        internalWrite = false;
    }

    /**
     * Read-modify-write of the PIR register that sets only TMRXIF and keeps its other bits.
     */
    @Override
    protected void setInterrupt() {
        SFR pirSFR = data.getFieldSFR(TimerSFRField.TMRXIF);
        long pirVal = pirSFR.read();
        pirVal = data.setFieldValue(TimerSFRField.TimerSFR.PIR, TimerSFRField.TMRXIF, pirVal, 1);
        pirSFR.write(pirVal);
    }
    /**
     * This initial observer is deregistered and replaced by a fresh one in init.
     */
    protected SFR.SFRObserver controlObserver = new TimerSFRObserver();

    @Override
    public void inputCaptureClear() {
    }

    public enum ClockSource {

        EXTERNAL, INTERNAL
    };

    /**
     * Copies the program-written TMRXH into the latch that getTMR combines with TMRXL.
     */
    protected void writeTMRHighByte() {
        timerHighByte = data.getMappedSFR(TimerSFRField.TimerSFR.TMRXH).read();
    }

    /**
     * Binds the registers, pin and observers, clears the count, then builds the state table and
     * sets the overflow limit; the later helpers assume these steps are done.
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        processor = DS.getProcessor();
        // The first parameter's pattern tells PeripheralSFRData which instance's registers to map.
        String periphArg = PD.getParam(0).getPattern();
        // called only for its side effect on the peripheral set
        processor.getPeripheralSet();
        data = new PeripheralSFRData<>(DS, PD, periphArg, TimerSFRField.TimerSFR.class, TimerSFRField.class, null);
        // Index is the TXCKPS field: 0, 1, 2, 3 give 0, 1, 3, 7.
        prescalerLookup = Arrays.asList(0, 1, 3, 7);
        pinIn = new EnumMap<TimerPin, Pin>(TimerPin.class);
        try {
            // With assertions enabled, a missing pin or register raises AssertionError, which the
            // catch below turns into a SimulatorException carrying the data store's failure type
            // and message.
            Pin txcki = getPin(TimerPin.TXCKI.name());
            assert (txcki != null);
            pinIn.put(TimerPin.TXCKI, txcki);
            setPinName(TimerPin.TXCKI);
            sfrTXCON = data.getMappedSFR(TimerSFRField.TimerSFR.TXCON);
            assert (sfrTXCON != null);
            SFR sfrTMRXL = data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL);
            assert (sfrTMRXL != null);
            SFR sfrTMRXH = data.getMappedSFR(TimerSFRField.TimerSFR.TMRXH);
            assert (sfrTMRXH != null);
            // Old registrations are removed first, so repeating init does not leave each register
            // with two observers.
            if (controlObserver != null) {
                sfrTMRXL.removeObserver(controlObserver);
                sfrTMRXH.removeObserver(controlObserver);
                sfrTXCON.removeObserver(controlObserver);
            }
            controlObserver = (SFR.SFRObserver) (new TimerSFRObserver());
            // TMRXL is watched for both writes and reads, because a read triggers the TMRXH
            // refresh; TMRXH and TXCON are watched for writes only.
            sfrTMRXL.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrTMRXL.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.READ);
            sfrTXCON.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrTMRXH.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        } catch (AssertionError ae) {
            SimulatorException.FailType failType = data.getInitFailType();
            String failMessage = data.getInitFailMessage();
            throw new SimulatorException(failType, failMessage);
        }
        // Clears TMRXL and the high-byte latch before the state table exists; setTMR also calls
        // setInternalTMR.
        setTMR(0L);
        initStateTable();
        // Only the 16-bit overflow is used, so timerMax is 0xFFFF.
        timerMax = Timer1Mode.Mode16Bit.overflow();
    }

    /**
     * Both constants carry 0xFFFF; init reads only Mode16Bit.
     */
    public enum Timer1Mode {

        Mode8Bit(0xFFFF), Mode16Bit(0xFFFF);
        int overflow;

        private Timer1Mode(int overflow) {
            this.overflow = overflow;
        }

        public int overflow() {
            return overflow;
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Reports the enable flag directly, without consulting TXCON.
     */
    protected boolean timerIsRunning() {
        boolean timerRunning = false;
        timerRunning = timerEnabled;
        return timerRunning;
    }

    /**
     * Decodes TXCKPS through prescalerLookup: a field value of 2 returns 3. Any value outside 0 to
     * 3 returns 0, which configure treats as no prescaler.
     */
    @Override
    public long getPrescalerValue() { // TXCON & TXPRE
        long txconVal = sfrTXCON.read();
        long prescalerRatio = data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXCKPS, txconVal);
        if (prescalerRatio >= 0 && prescalerRatio <= 3) {
            return prescalerLookup.get((int) prescalerRatio).shortValue();
        } else {
            return 0;
        }
    }

    /**
     * With ratio 3 the count goes 1, 2, 3 and then back to 0, so it cycles every four calls. Ratio
     * 1 holds it at 0, and ratio 0 leaves it unchanged.
     */
    protected void pulsePrescaler() {
        long currentPrescaleRatio = getPrescalerValue();
        if (currentPrescaleRatio > 1) {
            if (prescaleCycleCount == currentPrescaleRatio) {
                prescaleCycleCount = 0;
            } else {
                prescaleCycleCount++;
            }
        } else if (currentPrescaleRatio == 1) {
            prescaleCycleCount = 0;
        }
    }
    /**
     * Bits 8 to 15 of the count. setTMR and writeTMRHighByte set it, and getTMR and writeTMRH read
     * it.
     */
    protected long timerHighByte = 0;
    /**
     * Set from TXMOD by configure and checked at every rollover to decide whether the timer stops.
     */
    private boolean singleShotMode;

}
