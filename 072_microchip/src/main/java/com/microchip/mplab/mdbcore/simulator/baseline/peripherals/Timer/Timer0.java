/*
 * Simulates a TMR0-style timer/counter as a state machine that advances one step for each update()
 * call. configure() runs on reset and on each qualifying TXCON change. It uses computeMode() and
 * the PSA bit to choose a clock source (instruction cycle, TXCKI pin edge or comparator output
 * edge) and an abstract state, which initStateTable() maps to the TimerDiscreteState that update()
 * dispatches on. Each handler counts prescaler ticks or increments TMR on its clock event, moves
 * to a rollover state once TMR reaches the timer maximum, and on the next event clears TMR and
 * sets TXIF. A TMRX write restarts counting through initCounter() and inhibitTimer(), which park
 * the resume state in savedTimerState during a short inhibit period.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralNMMRData;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.EnumMap;
import java.util.HashMap;

/**
 * TMR0 timer/counter module, with optional prescaler.
 *
 * Clocked by the instruction cycle, the TXCKI pin or the comparator output.
 */

public class Timer0 extends Timer
{
    /**
     * Last level reported for the counter pin by TimerPinObserver. Most pin-counter handlers read
     * it through getPinState() instead of polling the pin, while counterRolloverRiseNoPS and
     * counterPSIncrementFall read the pin directly through getCounterPin().
     */
    private Pin.PinState currentPinState = Pin.PinState.LOW;

    /**
     * Update calls left in the inhibit period. inhibitTimer() loads 2, and inhibitPeriod() resumes
     * savedTimerState when the count reaches 0.
     */
    protected long inhibitCycles = 0;

    // Control Observer
    protected SFR.SFRObserver controlObserver = new TimerSFRObserver();
    protected NMMR.NMMRObserver nmmrObserver = new TimerNMMRObserver();
    protected SFR.SFRObserver timerObserver = null;
    protected short cycleInhibitCount;
    protected short timerValue;
    protected boolean timerOn = false;
    protected boolean timerInterruptEnabled = false;
    protected boolean timerExternalClock = false;
    protected boolean timerEdgeSelect = false;
    /**
     * Set in init() when the device maps INTCON. Without it, an overflow still clears TMR but no
     * flag is written.
     */
    private boolean hasInterrupt;
    private final ProcessorEventObserver processorObserver = new ProcessorEventObserver();

    /**
     * Drops the timer from the active list when the processor enters power save. In this class
     * only configure() calls addToActiveList(), so the timer stays off until a reset or a TXCON
     * change reconfigures it.
     */
    private class ProcessorEventObserver implements Processor.ProcessorObserver
    {
        @Override
        public void notify(ProcessorEvent event, Object eventObject)
        {
            if (ProcessorEvent.POWER_SAVE_ENTERED == event)
            {
                removeFromActiveList();
            }
        }
    }

    /**
     * Each key pairs a clock mode with an abstract state. The prescaled states split counting into
     * a prescaler phase (PSINC) and a register phase (REGINC). Their ROLL variants are used while
     * TMR holds its maximum, so the next register step becomes an overflow rather than an
     * increment.
     */
    @Override
    protected void initStateTable()
    {
        stateMap = new HashMap<>(TimerDiscreteState.values().length);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.NOPS_REGINC),
                     TimerDiscreteState.TIMERREGINCREMENT_NOPS);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.NOPS_ROLLREG),
                     TimerDiscreteState.TIMERROLLOVER_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.NOPS_REGINC),
                     TimerDiscreteState.COUNTERREGINCREMENT_RISE_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.NOPS_ROLLREG),
                     TimerDiscreteState.COUNTERROLLOVER_RISE_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.NOPS_REGINC),
                     TimerDiscreteState.COUNTERREGINCREMENT_FALL_NOPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.NOPS_ROLLREG),
                     TimerDiscreteState.COUNTERROLLOVER_FALL_NOPS);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_PSINC),
                     TimerDiscreteState.TIMERPSINCREMENT);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_REGINC),
                     TimerDiscreteState.TIMERREGINCREMENT_WITHPS);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_ROLLPSINC),
                     TimerDiscreteState.TIMERROLLOVERPSINCREMENT);
        stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_ROLLREGINC),
                     TimerDiscreteState.TIMERROLLOVERREGINCREMENT_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_PSINC),
                     TimerDiscreteState.COUNTERPSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_REGINC),
                     TimerDiscreteState.COUNTERREGINCREMENT_RISE_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_ROLLPSINC),
                     TimerDiscreteState.COUNTERROLLOVERPSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.COUNTER_RISE, AbstractState.WITHPS_ROLLREGINC),
                     TimerDiscreteState.COUNTERROLLOVERREGINCREMENT_RISE_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_PSINC),
                     TimerDiscreteState.COUNTERPSINCREMENT_FALL);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_REGINC),
                     TimerDiscreteState.COUNTERREGINCREMENT_FALL_WITHPS);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_ROLLPSINC),
                     TimerDiscreteState.COUNTERROLLOVERPSINCREMENT_FALL);
        stateMap.put(new ModeState(AbstractMode.COUNTER_FALL, AbstractState.WITHPS_ROLLREGINC),
                     TimerDiscreteState.COUNTERROLLOVERREGINCREMENT_FALL_WITHPS);
        stateMap.put(new ModeState(AbstractMode.CMPOUT_RISE, AbstractState.WITHPS_PSINC),
                     TimerDiscreteState.COMPOUTPSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.CMPOUT_RISE, AbstractState.WITHPS_REGINC),
                     TimerDiscreteState.COMPOUTREGINCREMENT_RISE_WITHPS);
        stateMap.put(new ModeState(AbstractMode.CMPOUT_RISE, AbstractState.WITHPS_ROLLPSINC),
                     TimerDiscreteState.COMPOUTROLLOVERPSINCREMENT_RISE);
        stateMap.put(new ModeState(AbstractMode.CMPOUT_RISE, AbstractState.WITHPS_ROLLREGINC),
                     TimerDiscreteState.COMPOUTROLLOVERREGINCREMENT_RISE_WITHPS);
        stateMap.put(new ModeState(AbstractMode.CMPOUT_FALL, AbstractState.WITHPS_PSINC),
                     TimerDiscreteState.COMPOUTPSINCREMENT_FALL);
        stateMap.put(new ModeState(AbstractMode.CMPOUT_FALL, AbstractState.WITHPS_REGINC),
                     TimerDiscreteState.COMPOUTREGINCREMENT_FALL_WITHPS);
        stateMap.put(new ModeState(AbstractMode.CMPOUT_FALL, AbstractState.WITHPS_ROLLPSINC),
                     TimerDiscreteState.COMPOUTROLLOVERPS_INCREMENT_FALL);
        stateMap.put(new ModeState(AbstractMode.CMPOUT_FALL, AbstractState.WITHPS_ROLLREGINC),
                     TimerDiscreteState.COMPOUTROLLOVERREGINCREMENT_FALL_WITHPS);
    }

    /**
     * Called with the value just written to TMRX. The prescale count restarts at 0, and a value
     * already equal to the maximum starts in a rollover state so the next register step overflows.
     * Example: writing 255 in 8-bit mode without the prescaler selects NOPS_ROLLREG, so the next
     * counted event clears TMR to 0 and sets TXIF instead of producing 256.
     */
    @Override
    protected void initCounter(long tmr)
    {
        prescaleCycleCount = 0;
        if (prescalerEnabled)
        {
            if (tmr == getTimerMax())
            {
                timerState = AbstractState.WITHPS_ROLLPSINC;
            }
            else
            {
                timerState = AbstractState.WITHPS_PSINC;
            }
            setCurrentStateWithPS(timerMode, timerState);
        }
        else
        {
            if (tmr == getTimerMax())
            {
                timerState = AbstractState.NOPS_ROLLREG;
            }
            else
            {
                timerState = AbstractState.NOPS_REGINC;
            }
            setCurrentStateNoPS(timerMode, timerState);
        }
    }

    /**
     * Remembers whether CXOUT was 0. The comparator handlers compare this remembered level with
     * the next reading to detect an edge.
     */
    private void setPrevCompOutStateLow()
    {
        long cmconVal = sfrData.getMappedSFR(TimerField.TimerSFR.CMCON).read();
        prevCMPOUTStateLow =
                (sfrData.getFieldValue(TimerField.TimerSFR.CMCON, TimerField.CXOUT, cmconVal) == 0);
    }

    /**
     * True once the count equals prescalerRatioValue. Callers set the count back to 0 at that
     * point, so it climbs from 0 up to the ratio.
     */
    private boolean prescaleIsMax()
    {
        return (prescaleCycleCount == prescalerRatioValue);
    }

    private void setPSCount(int i)
    {
        prescaleCycleCount = i;
    }

    private void incPSCount()
    {
        prescaleCycleCount++;
    }

    /**
     * Prescaler phase for the instruction clock. Example with prescalerRatioValue 4: the count
     * goes 1, 2, 3, 4 on four calls, and the fourth resets it and hands the next call to
     * timerRegIncrementWithPS(). Each TMR increment therefore costs ratio plus one update calls.
     */
    private void timerPSIncrement()
    {
        incPSCount();
        if (prescaleCycleCount == prescalerRatioValue)
        {
            prescaleCycleCount = 0;
            timerState = AbstractState.WITHPS_REGINC;
            currentState = TimerDiscreteState.TIMERREGINCREMENT_WITHPS;
        }
    }

    public Timer0(String name)
    {
        super(name);
    }

    /**
     * Binds the register and pin helpers, looks up TXCKI, TXCON, TMRX and the optional CMCON and
     * INTCON, and attaches the observers. Only then are the state table built and TMR zeroed.
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        super.init(DS, PD);
        processor = DS.getProcessor();

        // The first parameter's pattern is passed to both register-data helpers to select this
        // instance's registers.
        String periphArg = PD.getParam(0).getPattern();

        pinIn = new EnumMap<>(TimerPin.class);
        sfrData = new PeripheralSFRData<>(DS, PD, periphArg,
                                          TimerField.TimerSFR.class, TimerField.class, null);
        nmmrData = new PeripheralNMMRData<>(DS, PD, periphArg,
                                          TimerNMMRField.TimerNMMR.class, TimerNMMRField.class, null);

        TimerPinObserver pinObserver = new TimerPinObserver();
        currentPinState = Pin.PinState.LOW;

        try
        {
            TimerPin p = TimerPin.TXCKI;
            Pin newPin = getPin(p.name());

            // With assertions enabled, a missing TXCKI pin raises AssertionError, which the catch
            // below turns into a SimulatorException.
            assert newPin != null : p + " not found.";
            pinIn.put(p, newPin);
            setPinName(p);

            // setup handlers for timer regs

            nmmrTXCON = nmmrData.getMappedNMMR(TimerNMMRField.TimerNMMR.TXCON);
            SFR sfrTMRXL = sfrData.getMappedSFR(TimerField.TimerSFR.TMRX);
            // One SFR observer instance serves both TMRX and CMCON; its name check only acts on
            // TMRX.
            SFR.SFRObserver sfrObserver = new TimerSFRObserver();

            sfrCMCON = sfrData.getMappedSFR(TimerField.TimerSFR.CMCON);
            // A missing CMCON mapping is accepted only when the peripheral description has no
            // CMCON entry either. Otherwise, with assertions enabled, the assertion fails and init
            // reports the failure.
            if (sfrCMCON == null)
            {
                SimulatorDataStore.PeriphSFRDesc sfrDesc = periphDesc.getSFRWithKey(TimerField.TimerSFR.CMCON.key());
                assert (sfrDesc == null);
            }
            else
            {
                sfrCMCON.addObserver(sfrObserver);
            }
            hasInterrupt = ( sfrData.getMappedSFR(TimerField.TimerSFR.INTCON) != null );

            nmmrObserver = new TimerNMMRObserver();
            nmmrTXCON.addObserver(nmmrObserver);
            sfrTMRXL.addObserver(sfrObserver);
            newPin.addObserver(pinObserver);

        }
        catch (AssertionError ae)
        {
            // Assertion failures from this block are reported with the failure type and message
            // recorded by sfrData during setup, not as a raw AssertionError.
            SimulatorException.FailType failType = sfrData.getInitFailType();
            String failMessage = sfrData.getInitFailMessage();
            throw new SimulatorException(failType, failMessage);
        }

        // Registered after the try block, so it is attached only once the pin and registers were
        // resolved without an exception.
        processor.addObserver(processorObserver);

        cycleInhibitCount = 0;
        initStateTable();
        setTMR(0);
        timerOn = true;
    }

    /**
     * Overflow action shared by the ROLLREG and ROLLREGINC handlers. TMR returns to 0 first, and
     * then TXIF is set.
     */
    private void timerClearAndInterrupt()
    {
        setTMR(0);
        setInterrupt();
    }

    /**
     * Reads the register that holds TXIF, sets only that field to 1 through setFieldValue with
     * INTCON's layout, and writes the value back. Skipped when INTCON is not mapped.
     */
    private void setInterrupt()
    {
        if (hasInterrupt)
        {
            SFR ifs = sfrData.getFieldSFR(TimerField.TXIF);
            long valIFS = ifs.read();
            valIFS = sfrData.setFieldValue(TimerField.TimerSFR.INTCON, TimerField.TXIF, valIFS, 1);
            ifs.write(valIFS);
        }
    }

        /**
         * Switches the maximum between 255 and 65535, and does nothing when the width is
         * unchanged. configure() passes true on each call.
         */
        private void setEightBitMode(boolean eight)
        {
            if (eightBitMode != eight)
            {
                AbstractMode mode = timerMode;

                eightBitMode = eight;
                if (eightBitMode)
                {
                    setTimerMax(Timer0Mode.Mode8Bit.overflow());
                }
                else
                {
                    setTimerMax(Timer0Mode.Mode16Bit.overflow());

                    // Raising the maximum means a count that sat at 255 is no longer at the top,
                    // so a rollover state is moved back to the matching increment state.
                    AbstractState state = timerState;
                    if (prescalerEnabled)
                    {
                        if (state == AbstractState.WITHPS_ROLLPSINC)
                        {
                            state = AbstractState.WITHPS_PSINC;
                            setCurrentStateWithPS(mode, state);
                        }
                        else if (state == AbstractState.WITHPS_ROLLREGINC)
                        {
                            state = AbstractState.WITHPS_REGINC;
                            setCurrentStateWithPS(mode, state);
                        }
                    }
                    else
                    {
                        if (state == AbstractState.NOPS_ROLLREG)
                        {
                            state = AbstractState.NOPS_REGINC;
                            setCurrentStateNoPS(mode, state);
                        }
                    }
                }
                // While an inhibit period runs, currentState has to stay INHIBIT_PERIOD. Only the
                // saved state, which inhibitPeriod() later restores, is rewritten here.
                if (currentState == TimerDiscreteState.INHIBIT_PERIOD)
                {
                    if (getTMR() == getTimerMax())
                    {
                        if (prescalerEnabled)
                        {
                            timerState = AbstractState.WITHPS_ROLLPSINC;
                            setSavedStateWithPS(mode, timerState);
                        }
                        else
                        {
                            timerState = AbstractState.NOPS_ROLLREG;
                            setSavedStateWithPS(mode, timerState);
                        }
                    }
                    else
                    {
                        if (prescalerEnabled)
                        {
                            timerState = AbstractState.WITHPS_PSINC;
                            setSavedStateWithPS(mode, timerState);
                        }
                        else
                        {
                            timerState = AbstractState.NOPS_ROLLREG;
                            setSavedStateWithPS(mode, timerState);
                        }
                    }
                }
            }
        }

    /**
     * Resolves the device pin name from the pattern in the peripheral description;
     * TimerPinObserver ignores events from pins without this name.
     */
    private void setPinName(TimerPin p)
    {
        SimulatorDataStore.PeriphPinDesc pinPeriphDesc = periphDesc.getPinWithKey(p.name());
        pinName = dataStore.getPinNameMatchingPattern(pinPeriphDesc.getPattern());
    }

    /**
     * Decides the clock source from TXCS, CMCON's CXTXCS and the edge select TXSE. TXCS 0 gives
     * the instruction-clock TIMER mode and releases the pin. Otherwise, CXTXCS 1, or a device
     * without that field, counts TXCKI edges and claims the pin, while CXTXCS 0 counts
     * comparator-output edges with pin ownership left as it was. TXSE 1 selects the falling edge.
     * Example: TXCS 1, CXTXCS 0, TXSE 1 gives CMPOUT_FALL.
     */
    private AbstractMode computeMode()
    {
        AbstractMode mode = null;
        boolean cmconAvail = sfrData.isFieldAvailable(TimerField.TimerSFR.CMCON, TimerField.CXTXCS);
        long cmconVal = 0;
        long txconVal = nmmrData.getMappedNMMR(TimerNMMRField.TimerNMMR.TXCON).read();

        if (cmconAvail)
        {
            cmconVal = sfrCMCON.read();
        }
        if (nmmrData.getFieldValue(TimerNMMRField.TimerNMMR.TXCON, TimerNMMRField.TXCS, txconVal) == 0)
        {
            // timer mode
            mode = AbstractMode.TIMER;
            setPinOwnership(false);
        }
        else if ( (cmconAvail &&
                (sfrData.getFieldValue(TimerField.TimerSFR.CMCON, TimerField.CXTXCS, cmconVal) == 1))
                 || (!cmconAvail) )
        {
            if (nmmrData.getFieldValue(TimerNMMRField.TimerNMMR.TXCON, TimerNMMRField.TXSE, txconVal) == 1)
            {
                mode = AbstractMode.COUNTER_FALL;
            }
            else
            {
                mode = AbstractMode.COUNTER_RISE;
            }
            setPinOwnership(true);
        }
        else if (cmconAvail &&
                (sfrData.getFieldValue(TimerField.TimerSFR.CMCON, TimerField.CXTXCS, cmconVal) == 0) )
        {
            if (nmmrData.getFieldValue(TimerNMMRField.TimerNMMR.TXCON, TimerNMMRField.TXSE, txconVal) == 1)
            {
                mode = AbstractMode.CMPOUT_FALL;
            }
            else
            {
                mode = AbstractMode.CMPOUT_RISE;
            }
        }
        return mode;
    }


        /**
         * Rebuilds mode and state from TXCON and the current count, then puts the timer back on
         * the active list. The previous timerState is kept where possible. In each branch it is
         * replaced by that phase's increment state when prescalerEnabled disagrees with the new
         * PSA setting or the state is INVALID. A count already at the maximum is moved to the
         * rollover variant. During an inhibit period the result goes to the saved state, so the
         * inhibit countdown is not cut short.
         */
        @Override
        protected void configure()
        {
            long txconVal = nmmrTXCON.read();

            boolean cmconAvail = sfrData.isFieldAvailable(TimerField.TimerSFR.CMCON, TimerField.CXTXCS);
            long cmconVal = 0;

            if (cmconAvail)
            {
                cmconVal = sfrCMCON.read();
            }
            AbstractMode mode = AbstractMode.TIMER;
            AbstractState state = timerState;

            // Selects the 8-bit maximum of 255 before the count is compared with getTimerMax()
            // below.
            setEightBitMode(true);

            enabled = true;
            mode = computeMode();

            // PSA 0 assigns the prescaler to this timer.
            boolean timerPrescaler = timerHasPrescaler(txconVal);
            if (!timerPrescaler)
            {
                if (prescalerEnabled || (state == AbstractState.INVALID))
                {
                    state = AbstractState.NOPS_REGINC;
                }
                // Example: TMR at 255 with state NOPS_REGINC becomes NOPS_ROLLREG, so the next
                // counted event overflows.
                if ((getTMR() == getTimerMax()) && (state == AbstractState.NOPS_REGINC))
                {
                    state = AbstractState.NOPS_ROLLREG;
                }
                if (currentState == TimerDiscreteState.INHIBIT_PERIOD)
                {
                    setSavedStateNoPS(mode, state);
                }
                else
                {
                    setCurrentStateNoPS(mode, state);
                }
            } else
            {
                // The ratio looked up from TXPS is handed to setPSVal before the prescaled state
                // is chosen.
                long p = getPrescalerValue();

                setPSVal(p);
                if (!prescalerEnabled || (state == AbstractState.INVALID))
                {
                    state = AbstractState.WITHPS_PSINC;
                }
                if (getTMR() == getTimerMax())
                {
                    if (state == AbstractState.WITHPS_PSINC)
                    {
                        state = AbstractState.WITHPS_ROLLPSINC;
                    }
                    else if (state == AbstractState.WITHPS_REGINC)
                    {
                        state = AbstractState.WITHPS_ROLLREGINC;
                    }
                }
                if (currentState == TimerDiscreteState.INHIBIT_PERIOD)
                {
                    setSavedStateWithPS(mode, state);
                }
                else
                {
                    setCurrentStateWithPS(mode, state);
                }
            }
            // Also re-adds a timer that power save had removed.
            addToActiveList();

        }

    /**
     * configure() runs after super.reset(), so it reads TXCON and TMR as the base reset left them.
     * The inhibit counter is cleared last.
     */
    @Override
    public void reset()
    {
        super.reset();
        configure();
        cycleInhibitCount = 0;
    }

    /**
     * Runs one step of the current discrete state. Handlers read TMR themselves or take the tmr
     * and tmrMax sampled here. Each handler picks the next state, so a transition takes effect on
     * the following call. States without a case fall to default and do nothing.
     */
    @Override
    public void update()
    {
        long tmrMax = getTimerMax();
        long tmr = getTMR();

        switch (currentState)
        {
            case COMPOUTPSINCREMENT_FALL:
                compOutPSIncrementFall();
                break;
            case COMPOUTPSINCREMENT_RISE:
                compOutPSIncrementRise();
                break;
            case COMPOUTREGINCREMENT_FALL_NOPS:
                compOutRegIncrementFallNoPS(tmr, tmrMax);
                break;
            case COMPOUTREGINCREMENT_FALL_WITHPS:
                compOutRegIncrementFallWithPS(tmr, tmrMax);
                break;
            case COMPOUTREGINCREMENT_RISE_NOPS:
                compOutRegIncrementRiseNoPS(tmr, tmrMax);
                break;
            case COMPOUTREGINCREMENT_RISE_WITHPS:
                compOutRegIncrementRiseWithPS(tmr, tmrMax);
                break;
            case COMPOUTROLLOVERPSINCREMENT_RISE:
                compOutRollOverPSIncrementRise();
                break;
            case COMPOUTROLLOVERPS_INCREMENT_FALL:
                compOutRollOverPSIncrementFall();
                break;
            case COMPOUTROLLOVERREGINCREMENT_FALL_WITHPS:
                compOutRollOverRegIncrementFallWithPS();
                break;
            case COMPOUTROLLOVERREGINCREMENT_RISE_WITHPS:
                compOutRollOverRegIncrementRiseWithPS();
                break;
            case COMPOUTROLLOVER_FALL_NOPS:
                compOutRollOverFallNoPS();
                break;
            case COMPOUTROLLOVER_RISE_NOPS:
                compOutRollOverRiseNoPS();
                break;
            case TIMERPSINCREMENT:
                timerPSIncrement();
                break;
            case TIMERREGINCREMENT_NOPS:
                timerRegIncrementNoPS();
                break;
            case TIMERREGINCREMENT_WITHPS:
                timerRegIncrementWithPS();
                break;
            case TIMERROLLOVERPSINCREMENT:
                timerRollOverPSIncrement();
                break;
            case TIMERROLLOVERREGINCREMENT_WITHPS:
                timerRollOverRegIncrementWithPS();
                break;
            case TIMERROLLOVER_NOPS:
                timerRollOverNoPS();
                break;
            case COUNTERPSINCREMENT_FALL:
                counterPSIncrementFall();
                break;
            case COUNTERPSINCREMENT_RISE:
                counterPSIncrementRise();
                break;
            case COUNTERREGINCREMENT_FALL_NOPS:
                counterRegIncrementFallNoPS(tmr, tmrMax);
                break;
            case COUNTERREGINCREMENT_FALL_WITHPS:
                counterRegIncrementFallWithPS(tmr, tmrMax);
                break;
            case COUNTERREGINCREMENT_RISE_NOPS:
                counterRegIncrementRiseNoPS(tmr, tmrMax);
                break;
            case COUNTERREGINCREMENT_RISE_WITHPS:
                counterRegIncrementRiseWithPS(tmr, tmrMax);
                break;
            case COUNTERROLLOVERPSINCREMENT_FALL:
                counterRollOverPSIncrementFall();
                break;
            case COUNTERROLLOVERPSINCREMENT_RISE:
                counterRollOverPSIncrementRise();
                break;
            case COUNTERROLLOVERREGINCREMENT_FALL_WITHPS:
                counterRollOverRegIncrementFallWithPS();
                break;
            case COUNTERROLLOVERREGINCREMENT_RISE_WITHPS:
                counterRollOverRegIncrementRiseWithPS();
                break;
            case COUNTERROLLOVER_FALL_NOPS:
                counterRollOverFallNoPS();
                break;
            case COUNTERROLLOVER_RISE_NOPS:
                counterRolloverRiseNoPS();
                break;
            case INHIBIT_PERIOD:
                inhibitPeriod();
                break;
            case WAIT_ONE_CYCLE:
                waitOneCycle();
                break;
            default:
                break;
        }
    }

    /**
     * TXPS values 0 to 7 index prescalerLookup; any other field value yields 0.
     */
    @Override
    public long getPrescalerValue()
    {
        long txconVal = nmmrTXCON.read();
        long prescalerRatio = nmmrData.getFieldValue(TimerNMMRField.TimerNMMR.TXCON, TimerNMMRField.TXPS, txconVal);

        if ((prescalerRatio >=0) && (prescalerRatio <= 7))
        {
            return prescalerLookup.get((int) prescalerRatio).shortValue();
        }
        return 0;
    }

    /**
     * Each call spends one inhibit cycle. On the last one the saved state resumes and both
     * remembered levels are resampled, so a pin or comparator change during the inhibit period is
     * not taken as an edge on the next step. A disabled timer also leaves the active list at that
     * point.
     */
    protected void inhibitPeriod()
    {
        inhibitCycles--;
        if (inhibitCycles == 0)
        {
            currentState = savedTimerState;
            setPrevPinStateLow();

            if (sfrData.isFieldAvailable(TimerField.TimerSFR.CMCON, TimerField.CXOUT))
            {
                setPrevCompOutStateLow();
            }

            if (!enabled)
            {
                //if simulatorTimer stops, we remove it from active list
                // because it is not able to do anything
                removeFromActiveList();
            }
        }
    }

    /**
     * Chooses the resume state from the written count and PSA, taking the rollover variant when
     * tmr equals the maximum. It stores that state and arms a two-cycle inhibit. delayExecution()
     * then moves INHIBIT_PERIOD into savedProcessState and makes WAIT_ONE_CYCLE the live state, so
     * the next update() call runs waitOneCycle() rather than inhibitPeriod().
     */
    protected void inhibitTimer(long tmr)
    {
        long txconVal = nmmrData.getMappedNMMR(TimerNMMRField.TimerNMMR.TXCON).read();
        boolean timerPrescaler = timerHasPrescaler(txconVal);
        AbstractMode mode = computeMode();

        if (tmr == getTimerMax())
        {
            if (!timerPrescaler)
            {
                setSavedStateNoPS(mode, AbstractState.NOPS_ROLLREG);
            }
            else
            {
                setSavedStateWithPS(mode, AbstractState.WITHPS_ROLLPSINC);
            }
        }
        else
        {
            if (!timerPrescaler)
            {
                setSavedStateNoPS(mode, AbstractState.NOPS_REGINC);
            }
            else
            {
                setSavedStateWithPS(mode, AbstractState.WITHPS_PSINC);
            }
        }
        currentState = TimerDiscreteState.INHIBIT_PERIOD;
        inhibitCycles = 2;

        delayExecution();
    }

    /**
     * PSA 0 means the prescaler belongs to this timer. Any other value means TMR counts each clock
     * event directly.
     */
    protected boolean timerHasPrescaler(long txconVal)
    {
        boolean psForTimer =
                nmmrData.getFieldValue(TimerNMMRField.TimerNMMR.TXCON, TimerNMMRField.PSA, txconVal) == 0;
        return psForTimer;
    }

    /**
     * savedProcessState is kept apart from savedTimerState, which holds the counting state to
     * resume after the inhibit period.
     */
    protected void delayExecution()
    {
        savedProcessState = currentState;
        currentState = TimerDiscreteState.WAIT_ONE_CYCLE;
    }

    /**
     * Instruction-clock increment without prescaler. In 8-bit mode TMR goes from 254 to 255,
     * equals the maximum and switches to TIMERROLLOVER_NOPS. The value 255 is visible for one step
     * and the following call clears it, so a full cycle from 0 takes 256 calls.
     */
    protected void timerRegIncrementNoPS()
    {
        long tmr = getTMR();
        long tmrMax = getTimerMax();

        tmr++;
        setTMR(tmr);
        if (tmr == tmrMax)
        {
            timerState = AbstractState.NOPS_ROLLREG;
            currentState = TimerDiscreteState.TIMERROLLOVER_NOPS;
        }
    }

    /**
     * The overflow step: clears TMR, sets TXIF and returns to plain increments.
     */
    protected void timerRollOverNoPS()
    {
        timerClearAndInterrupt();
        timerState = AbstractState.NOPS_REGINC;
        currentState = TimerDiscreteState.TIMERREGINCREMENT_NOPS;
    }

    /**
     * Each register step hands control back to the prescaler phase. It chooses the rollover
     * variant when the count has just reached the maximum.
     */
    protected void timerRegIncrementWithPS()
    {
        long tmr = getTMR();
        long tmrMax = getTimerMax();

        tmr++;
        setTMR(tmr);
        if (tmr == tmrMax)
        {
            timerState = AbstractState.WITHPS_ROLLPSINC;
            currentState = TimerDiscreteState.TIMERROLLOVERPSINCREMENT;
        }
        else
        {
            timerState = AbstractState.WITHPS_PSINC;
            currentState = TimerDiscreteState.TIMERPSINCREMENT;
        }
    }

    /**
     * Same prescale count as timerPSIncrement(), but completion leads to the overflow step instead
     * of an increment.
     */
    protected void timerRollOverPSIncrement()
    {
        prescaleCycleCount++;
        if (prescaleCycleCount == prescalerRatioValue)
        {
            prescaleCycleCount = 0;
            timerState = AbstractState.WITHPS_ROLLREGINC;
            currentState = TimerDiscreteState.TIMERROLLOVERREGINCREMENT_WITHPS;
        }
    }

    /**
     * Overflow after the final prescale period; the prescale count was already reset to 0 on the
     * way here.
     */
    protected void timerRollOverRegIncrementWithPS()
    {
        timerClearAndInterrupt();
        timerState = AbstractState.WITHPS_PSINC;
        currentState = TimerDiscreteState.TIMERPSINCREMENT;
    }

    /**
     * Returns the cached level, not a live read of the pin.
     */
    private Pin.PinState getPinState()
    {
        return currentPinState;
    }

    /**
     * Rising edge on the counter pin while TMR is at the maximum: the remembered level was low and
     * getCounterPin() now reads HIGH. This handler reads the pin directly, while the remembered
     * level is refreshed from the cached currentPinState.
     */
    private void counterRolloverRiseNoPS()
    {
        Pin p = getCounterPin();
        if (prevPinStateLow)
        {
            if (p.get() == Pin.PinState.HIGH)
            {
                timerClearAndInterrupt();
                timerState = AbstractState.NOPS_REGINC;
                currentState = TimerDiscreteState.COUNTERREGINCREMENT_RISE_NOPS;
            }
        }
        setPrevPinStateLow();
    }

    /**
     * Falling edge in the prescaler phase: the remembered level was high and the pin now reads
     * other than HIGH. Each such edge advances the prescale count, and the edge that reaches the
     * ratio moves to the register phase.
     */
    private void counterPSIncrementFall()
    {
        Pin p = getCounterPin();
        if (!prevPinStateLow)
        {
            if (p.get() != Pin.PinState.HIGH)
            {
                prescaleCycleCount++;
                if (prescaleIsMax())
                {
                    setPSCount(0);
                    timerState = AbstractState.WITHPS_REGINC;
                    currentState = TimerDiscreteState.COUNTERREGINCREMENT_FALL_WITHPS;
                }
            }
        }
        setPrevPinStateLow();
    }

    /**
     * Rising-edge prescaler phase. It works like timerPSIncrement() but counts only calls where
     * the cached level goes from low to HIGH.
     */
    private void counterPSIncrementRise()
    {
        if (prevPinStateLow)
        {
            if (getPinState() == Pin.PinState.HIGH)
            {
                incPSCount();
                if (prescaleIsMax())
                {
                    setPSCount(0);
                    timerState = AbstractState.WITHPS_REGINC;
                    currentState = TimerDiscreteState.COUNTERREGINCREMENT_RISE_WITHPS;
                }
            }
        }
        setPrevPinStateLow();
    }

    /**
     * Falling edge without prescaler: the cached level was high on the last call and is LOW now.
     * Example: levels HIGH, HIGH, LOW on three calls increment TMR once, on the third.
     */
    private void counterRegIncrementFallNoPS(long tmrVal, long tmrMax)
    {
        if (!prevPinStateLow)
        {
            if (getPinState() == Pin.PinState.LOW)
            {
                tmrVal++;
                setTMR(tmrVal);
                if (tmrVal == tmrMax)
                {
                    timerState = AbstractState.NOPS_ROLLREG;
                    currentState = TimerDiscreteState.COUNTERROLLOVER_FALL_NOPS;
                }
            }
        }
        setPrevPinStateLow();
    }

    /**
     * After each counted edge the prescale count restarts at 0 for the next prescale period.
     */
    private void counterRegIncrementFallWithPS(long tmrVal, long tmrMax)
    {
        if (!prevPinStateLow)
        {
            if (getPinState() != Pin.PinState.HIGH)
            {
                tmrVal++;
                setTMR(tmrVal);
                if (tmrVal == tmrMax)
                {
                    timerState = AbstractState.WITHPS_ROLLPSINC;
                    currentState = TimerDiscreteState.COUNTERROLLOVERPSINCREMENT_FALL;
                }
                else
                {
                    timerState = AbstractState.WITHPS_PSINC;
                    currentState = TimerDiscreteState.COUNTERPSINCREMENT_FALL;
                }
                setPSCount(0);
            }
        }
        setPrevPinStateLow();
    }

    /**
     * Rising-edge twin of counterRegIncrementFallNoPS(). It counts when the remembered level was
     * low and the cached level is HIGH.
     */
    private void counterRegIncrementRiseNoPS(long tmrVal, long tmrMax)
    {
        if (prevPinStateLow)
        {
            if (getPinState() == Pin.PinState.HIGH)
            {
                tmrVal++;
                setTMR(tmrVal);
                if (tmrVal == tmrMax)
                {
                    timerState = AbstractState.NOPS_ROLLREG;
                    currentState = TimerDiscreteState.COUNTERROLLOVER_RISE_NOPS;
                }
            }
        }
        setPrevPinStateLow();
    }

    private void counterRegIncrementRiseWithPS(long tmrVal, long tmrMax)
    {
        if (prevPinStateLow)
        {
            if (getPinState() == Pin.PinState.HIGH)
            {
                tmrVal++;
                setTMR(tmrVal);
                if (tmrVal == tmrMax)
                {
                    timerState = AbstractState.WITHPS_ROLLPSINC;
                    currentState = TimerDiscreteState.COUNTERROLLOVERPSINCREMENT_RISE;
                }
                else
                {
                    timerState = AbstractState.WITHPS_PSINC;
                    currentState = TimerDiscreteState.COUNTERPSINCREMENT_RISE;
                }
                setPSCount(0);
            }
        }
        setPrevPinStateLow();

    }

    /**
     * Overflow on a falling edge; until that edge arrives, TMR stays at the maximum.
     */
    private void counterRollOverFallNoPS()
    {
        if ((!prevPinStateLow) && (getPinState() == Pin.PinState.LOW))
        {
            timerClearAndInterrupt();
            timerState = AbstractState.NOPS_REGINC;
            currentState = TimerDiscreteState.COUNTERREGINCREMENT_FALL_NOPS;
        }
        setPrevPinStateLow();
    }

    /**
     * Prescaling while TMR sits at the maximum; completion leads to the overflow step rather than
     * an increment.
     */
    private void counterRollOverPSIncrementFall()
    {
        if (!prevPinStateLow)
        {
            if (getPinState() == Pin.PinState.LOW)
            {
                incPSCount();
                if (prescaleIsMax())
                {
                    setPSCount(0);
                    timerState = AbstractState.WITHPS_ROLLREGINC;
                    currentState = TimerDiscreteState.COUNTERROLLOVERREGINCREMENT_FALL_WITHPS;
                }
            }
        }
        setPrevPinStateLow();
    }

    private void counterRollOverPSIncrementRise()
    {
        if (prevPinStateLow)
        {
            if (getPinState() == Pin.PinState.HIGH)
            {
                incPSCount();
                if (prescaleIsMax())
                {
                    setPSCount(0);
                    timerState = AbstractState.WITHPS_ROLLREGINC;
                    currentState = TimerDiscreteState.COUNTERROLLOVERREGINCREMENT_RISE_WITHPS;
                }
            }
        }
        setPrevPinStateLow();
    }

    /**
     * Falling-edge overflow that also restarts the prescale count before the prescaler phase
     * resumes.
     */
    private void counterRollOverRegIncrementFallWithPS()
    {
        if ((!prevPinStateLow) && (getPinState() == Pin.PinState.LOW))
        {
            timerClearAndInterrupt();
            setPSCount(0);
            timerState = AbstractState.WITHPS_PSINC;
            currentState = TimerDiscreteState.COUNTERPSINCREMENT_FALL;
        }
        setPrevPinStateLow();
    }

    private void counterRollOverRegIncrementRiseWithPS()
    {
        if (prevPinStateLow)
        {
            if (getPinState() == Pin.PinState.HIGH)
            {
                timerClearAndInterrupt();
                timerState = AbstractState.WITHPS_PSINC;
                currentState = TimerDiscreteState.COUNTERPSINCREMENT_RISE;
            }
        }
        setPrevPinStateLow();
    }

    /**
     * Each pin-counter handler calls this last, whether or not it counted, so each call compares
     * against the level seen on the previous call.
     */
    private void setPrevPinStateLow()
    {
        prevPinStateLow = (currentPinState == Pin.PinState.LOW);
    }

    /**
     * Reads CMCON afresh on each call; CXOUT 1 counts as high.
     */
    private boolean isCompOutHigh()
    {
        long cmconVal = sfrData.getMappedSFR(TimerField.TimerSFR.CMCON).read();

        return (sfrData.getFieldValue(TimerField.TimerSFR.CMCON, TimerField.CXOUT, cmconVal) == 1);
    }


    /**
     * Comparator falling edge: !(prevCMPOUTStateLow || compHigh) holds only when the output was
     * high on the last call and is low now. Example: CXOUT 1 then 0 increments TMR on the second
     * call, while 0 then 0, or 1 then 1, does not.
     */
    private void compOutRegIncrementFallNoPS(long tmr, long tmrMax)
    {
        boolean compHigh = isCompOutHigh();

        if (!(prevCMPOUTStateLow || (compHigh)))
        {
            tmr++;
            setTMR(tmr);
            if (tmr == tmrMax)
            {
                timerState = AbstractState.NOPS_ROLLREG;
                currentState = TimerDiscreteState.COMPOUTROLLOVER_FALL_NOPS;
            }
        }
        setPrevCompOutStateLow();
    }

    private void compOutRollOverFallNoPS()
    {
        boolean compHigh = isCompOutHigh();

        if (!(prevCMPOUTStateLow || (compHigh)))
        {
            timerClearAndInterrupt();
            timerState = AbstractState.NOPS_REGINC;
            currentState = TimerDiscreteState.COMPOUTREGINCREMENT_FALL_NOPS;
        }
        setPrevCompOutStateLow();
    }

    /**
     * The prescale count is not cleared here; compOutPSIncrementFall() already set it to 0 when
     * the prescaler phase completed.
     */
    private void compOutRegIncrementFallWithPS(long tmr, long tmrMax)
    {
        boolean compHigh = isCompOutHigh();

        if (!(prevCMPOUTStateLow || (compHigh)))
        {
            tmr++;
            setTMR(tmr);
            if (tmr == tmrMax)
            {
                timerState = AbstractState.WITHPS_ROLLPSINC;
                currentState = TimerDiscreteState.COMPOUTROLLOVERPS_INCREMENT_FALL;
            }
            else
            {
                timerState = AbstractState.WITHPS_PSINC;
                currentState = TimerDiscreteState.COMPOUTPSINCREMENT_FALL;
            }
        }
        setPrevCompOutStateLow();
    }

    private void compOutRollOverPSIncrementFall()
    {
        boolean compHigh = isCompOutHigh();

        if (!(prevCMPOUTStateLow || (compHigh)))
        {
            incPSCount();
            if (prescaleIsMax())
            {
                setPSCount(0);
                timerState = AbstractState.WITHPS_ROLLREGINC;
                currentState = TimerDiscreteState.COMPOUTROLLOVERREGINCREMENT_FALL_WITHPS;
            }
        }
        setPrevCompOutStateLow();
    }

    private void compOutRollOverRegIncrementFallWithPS()
    {
        boolean compHigh = isCompOutHigh();

        if (!(prevCMPOUTStateLow || (compHigh)))
        {
            timerClearAndInterrupt();
            timerState = AbstractState.WITHPS_PSINC;
            currentState = TimerDiscreteState.COMPOUTPSINCREMENT_FALL;
        }
        setPrevCompOutStateLow();
    }

    /**
     * Comparator falling-edge prescaler phase. With prescalerRatioValue 2, two falling edges lead
     * to COMPOUTREGINCREMENT_FALL_WITHPS, and the third edge increments TMR.
     */
    private void compOutPSIncrementFall()
    {
        boolean compHigh = isCompOutHigh();

        if (!(prevCMPOUTStateLow || (compHigh)))
        {
            incPSCount();
            if (prescaleIsMax())
            {
                prescaleCycleCount = 0;
                timerState = AbstractState.WITHPS_REGINC;
                currentState = TimerDiscreteState.COMPOUTREGINCREMENT_FALL_WITHPS;
            }
        }
        setPrevCompOutStateLow();
    }

    /**
     * Comparator rising edge: counts only when the remembered level was low and CXOUT now reads 1.
     */
    private void compOutRegIncrementRiseNoPS(long tmr, long tmrMax)
    {
        boolean compHigh = isCompOutHigh();

        if (prevCMPOUTStateLow && (compHigh))
        {
            tmr++;
            setTMR(tmr);
            if (tmr == tmrMax)
            {
                timerState = AbstractState.NOPS_ROLLREG;
                currentState = TimerDiscreteState.COMPOUTROLLOVER_RISE_NOPS;
            }
        }
        setPrevCompOutStateLow();
    }

    private void compOutRollOverRiseNoPS()
    {
        boolean compHigh = isCompOutHigh();

        if (prevCMPOUTStateLow && (compHigh))
        {
            timerClearAndInterrupt();
            timerState = AbstractState.NOPS_REGINC;
            currentState = TimerDiscreteState.COMPOUTREGINCREMENT_RISE_NOPS;
        }
        setPrevCompOutStateLow();
    }

    private void compOutRegIncrementRiseWithPS(long tmr, long tmrMax)
    {
        boolean compHigh = isCompOutHigh();

        if (prevCMPOUTStateLow && (compHigh))
        {
            tmr++;
            setTMR(tmr);
            if (tmr == tmrMax)
            {
                timerState = AbstractState.WITHPS_ROLLPSINC;
                currentState = TimerDiscreteState.COMPOUTROLLOVERPSINCREMENT_RISE;
            }
            else
            {
                timerState = AbstractState.WITHPS_PSINC;
                currentState = TimerDiscreteState.COMPOUTPSINCREMENT_RISE;
            }
        }
        setPrevCompOutStateLow();
    }

    private void compOutRollOverPSIncrementRise()
    {
        boolean compHigh = isCompOutHigh();

        if (prevCMPOUTStateLow && (compHigh))
        {
            incPSCount();
            if (prescaleIsMax())
            {
                prescaleCycleCount = 0;
                timerState = AbstractState.WITHPS_ROLLREGINC;
                currentState = TimerDiscreteState.COMPOUTROLLOVERREGINCREMENT_RISE_WITHPS;
            }
        }
        setPrevCompOutStateLow();
    }

    private void compOutRollOverRegIncrementRiseWithPS()
    {
        boolean compHigh = isCompOutHigh();

        if (prevCMPOUTStateLow && (compHigh))
        {
            timerClearAndInterrupt();
            timerState = AbstractState.WITHPS_PSINC;
            currentState = TimerDiscreteState.COMPOUTPSINCREMENT_RISE;
        }
        setPrevCompOutStateLow();
    }

    private void compOutPSIncrementRise()
    {
        boolean compHigh = isCompOutHigh();

        if (prevCMPOUTStateLow && (compHigh))
        {
            incPSCount();
            if (prescaleIsMax())
            {
                prescaleCycleCount = 0;
                timerState = AbstractState.WITHPS_REGINC;
                currentState = TimerDiscreteState.COMPOUTREGINCREMENT_RISE_WITHPS;
            }
        }
        setPrevCompOutStateLow();
    }


    /**
     * Acts only on SFR_CHANGED events from an INTERNAL source for the TMRX register while
     * internalWrite is clear. Events from CMCON, which also notifies this observer, fail the name
     * check. A qualifying write restarts counting from the written value and starts the inhibit
     * period.
     */
    protected class TimerSFRObserver implements SFR.SFRObserver
    {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            if (!((event != SFREvent.SFR_CHANGED) || (source != SFREventSource.INTERNAL) ||
                  (!generator.getName().equals(sfrData.getMappedSFR(TimerField.TimerSFR.TMRX).getName()))
                  || internalWrite
                    )
               )
            {
                // initCounter() runs first so the prescale count is cleared. inhibitTimer() then
                // sets the live state to INHIBIT_PERIOD and saves the state to resume.
                initCounter(generator.read());
                inhibitTimer(getTMR());
            }
        }
    }

    /**
     * Filters TXCON events the same way as the TMRX observer and calls configure() on each
     * qualifying change.
     */
    protected class TimerNMMRObserver implements NMMR.NMMRObserver
    {
        @Override
        public void update(NMMR generator, NMMREvent event, NMMREventSource source)
        {
            if (!((event != NMMREvent.NMMR_CHANGED) || (source != NMMREventSource.INTERNAL) ||
                  (!generator.getName().equals(nmmrData.getMappedNMMR(TimerNMMRField.TimerNMMR.TXCON).getName()))
                  || internalWrite
                    )
               )
            {
                configure();
            }
        }
    }

    /**
     * Keeps currentPinState in step with the pin named in setPinName(); events from other pins are
     * ignored.
     */
    protected class TimerPinObserver implements Pin.PinObserver
    {
        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event)
        {
            if (generator.isNamed(pinName))
            {
                currentPinState = generator.get();
            }
        }
    }


    /**
     * Maximum TMR values for the two widths. setEightBitMode() passes the selected value to
     * setTimerMax(), and the handlers switch to a rollover state when TMR reaches it.
     */
    public static enum Timer0Mode
    {
        Mode8Bit (255),
        Mode16Bit (65535);

        int overflow;
        Timer0Mode(int overflow)
        {
            this.overflow = overflow;
        }
        public int overflow()
        {
            return overflow;
        }
    }
}
