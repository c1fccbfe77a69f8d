/*
 * Simulates a 16-bit timer peripheral as a per-cycle state machine. Timer1SFRObserver catches
 * software writes to the control and counter registers, and configure decodes the stored control
 * value to pick a starting state. update, run once per cycle while timerRunning is true, advances
 * processCurrentState. That method counts the prescaler, increments the counter from the internal
 * clock, from rising edges of the external pin, or while the gate pin is high, and on a period
 * match notifies observers and sets the interrupt flag. Counter writes made by the timer itself go
 * through setTMR, which raises internalWrite so the observer does not treat them as software
 * writes. New configurations start one cycle late through WAITONECYCLE, and switching the timer
 * off ends through DELAYEDREMOVE.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Timer;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.Arrays;
import java.util.EnumMap;

/**
 * Peripheral Timer class. Manages configuration, control, and peripheral interfaces.
 *
 */
public class Timer1 extends Timer {

    /**
     * Gates update(): while false no state is processed and the current state is kept;
     * updateTimerRunning computes it from the processor operating mode.
     */
    protected boolean timerRunning;
    /**
     * updateTimerRunning recomputes this from asynch mode, on bit and external clock before it
     * reads it.
     */
    protected boolean runInPowerSave = false;                                       // Peripheral configuration that determines whether the timer will be able to run from a clock source external to it
    protected SFR.SFRObserver controlObserver = new Timer1SFRObserver();      // Observer for the TxCON SFR
    protected SFR.SFRObserver timerObserver = null;                          // Observer for the TMR SFR

    /**
     * Runs from 1 up to psVal: it is reset to 1 and each prescaler cycle increments it before
     * comparing with psVal.
     */
    protected short prescaleCycleCount;                                            // Number of prescale cycles executed so far
    /**
     * Read only by incrementInternalTimer, which counts only while this is zero; init and reset
     * set it to 0.
     */
    protected short cycleInhibitCount;                                             // Current cycle inhibit count

    protected TimerMode timerMode;                                       // Ref to timer mode being used
    /**
     * External-clock states use it to detect a rising edge; gated states use it to raise the
     * interrupt once per falling edge.
     */
    protected boolean previousPinStateLow;                                                // True if the previous value read on TxCK is low
    protected boolean inUpdate;
    
    /**
     * These flags are decoded from the stored TXCON value by configure and checkForAsynchMode, and
     * are read by updateTimerRunning and configure.
     */
    protected boolean timerStopInIdle;
    protected boolean gateModeIsActive;
    protected boolean gateSignal = false;
    protected boolean gateSignalPrev = false;
    protected boolean timerInAsynchMode;
    protected boolean timerOn;
    protected boolean timerClockExternal;
    /**
     * Prescaler ratio applied by the last configure; when a new configure sees a different ratio
     * it restarts the prescaler and increment state. reset sets it to 1.
     */
    protected long psVal;
    
    /**
     * State handled on the next processCurrentState call; configure, the states themselves and
     * recheckTMR move it.
     */
    protected TimerState currentState;
    /**
     * State to resume once WAITONECYCLE or DELAYEDREMOVE has run its single cycle.
     */
    protected TimerState savedState;
    protected long prevTXCONValue = 0;
    /**
     * Set by init from whether a PR SFR is mapped; when false getPR reports a period of 0.
     */
    protected boolean hasPRRegister = false;
    
    /**
     * Sent when WAITONECYCLE ends, unless the state being resumed is DELAYEDREMOVE.
     */
    private void notifyTimerStart() {
        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT,  Timer.TimerEvent.TIMER_START);
    }
    
    /**
     * Data, pins and observers stay unset until init runs.
     */
    public Timer1(String name) {
        super(name);
    }

    /**
     * NOPS states are used with a prescaler of 1 and WITHPS states with a larger one.
     * processCurrentState handles only the 16-bit states; the TIMER32, EXTCLK32 and GATED32 states
     * fall to its default branch and do nothing there.
     */
    public enum TimerState {
        REGINCREMENT_NOPS,
        ROLLOVER_NOPS,
        REGINCREMENT_WITHPS,
        ROLLOVER_WITHPS,
        PSINCREMENT,
        EXTCLOCKINC_NOPS,
        EXTCLOCKROLLOVER_NOPS,
        EXTCLOCKINC_WITHPS,
        EXTCLOCKROLLOVER_WITHPS,
        EXTCLOCKPSINCREMENT,
        GATEDINCREMENT_NOPS,
        GATEDROLLOVER_NOPS,
        GATEDINCREMENT_WITHPS,
        GATEDROLLOVER_WITHPS,
        GATEDPSINCREMENT,
        WAITONECYCLE,
        DELAYEDREMOVE,
        TIMER32REGINCREMENT_NOPS,
        TIMER32ROLLOVER_NOPS,
        TIMER32REGINCREMENT_WITHPS,
        TIMER32ROLLOVER_WITHPS,
        TIMER32PSINCREMENT,
        EXTCLK32INCREMENT_NOPS,
        EXTCLK32ROLLOVER_NOPS,
        EXTCLK32INCREMENT_WITHPS,
        EXTCLK32ROLLOVER_WITHPS,
        EXTCLK32PSINCREMENT,
        GATED32INCREMENT_NOPS,
        GATED32ROLLOVER_NOPS,
        GATED32INCREMENT_WITHPS,
        GATED32ROLLOVER_WITHPS,
        GATED32PSINCREMENT,
    }

    /**
     * Its only mode carries 65535, the largest 16-bit count.
     */
    public enum Timer1Mode implements TimerMode {
        Mode16Bit(65535);

        int overflow;

        Timer1Mode(int overflow) {
            this.overflow = overflow;
        }

        public int overflow() {
            return overflow;
        }
    }

    /**
     * Recomputes timerRunning when the processor wakes up or enters power save; it ignores all
     * other processor events.
     */
    private class Timer1ProcessorObserver implements Processor.ProcessorObserver {
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject) {
            switch (event) {
                case WAKEUP:
                case POWER_SAVE_ENTERED:
                    updateTimerRunning();
                    break;
            }
        }
    }

    /**
     * Attached for writes to TXCON, TMRX and, when present, PR. A PR write matches neither name
     * test below, so it is only logged.
     */
    private class Timer1SFRObserver implements SFR.SFRObserver {

        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));

            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                // Only writes from inside the simulator are handled; EXTERNAL sources are ignored.
                if (source != SFR.SFRObserver.SFREventSource.EXTERNAL) {
                    if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TMRX).getName())) {
                        // A software write to TMR clears the increment flag, restarts the
                        // prescaler at 1 and delays counting by one cycle. The timer's own writes
                        // through setTMR skip this.
                        if (!internalWrite) {
                            clearInc();
                            clearPSCount();
                            delayExecution();
                        }
                    }
                    else if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TXCON).getName())) {
                        // The raw value is stored before either branch so the stored value is
                        // never left stale.
                        long genVal = generator.read();
                        data.setStoredValue(TimerField.TimerSFR.TXCON, genVal);
                        if (!internalWrite) {
                            genVal = modifyOnTCONWrite(genVal);      //allow board/mgr to modify TCON write values
                            data.takeSnapshot(TimerField.TimerSFR.TXCON);      // update shadow snapshot with change
                            data.setStoredValue(TimerField.TimerSFR.TXCON, genVal);
                            // configure reads the value stored just above, so it must run after
                            // setStoredValue.
                            configure();
                        }
                        else {
                            // The timer's own TXCON writes are stored without reconfiguring.
                            data.setStoredValue(TimerField.TimerSFR.TXCON, genVal);
                        }
                    }
                }
            }
        }
    }

    /**
     * Caches the TXCKI level in currentPinState. update passes that cached level to
     * processCurrentState, so each cycle sees the pin as of its latest event.
     */
    protected class TimerPinObserver implements Pin.PinObserver {

        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.toString(), event.name()));
            if (generator == pinIn.get(Timer1Pin.TXCKI)) {
                currentPinState = generator.get();
            }        
        }
    }

    /**
     * Initialize the peripheral data from simulator data and add pin observers to control changes in pin state.
     *
     * @param DS    Data used to initialize the peripheral (dependent on peripheral type)
     * @param PD    The peripheral descriptor to use for peripheral initialization
     */
    @SuppressWarnings("unchecked")
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);

        //
        // Set up Properties
        //
        processor = DS.getProcessor();
        // The pattern from the first descriptor parameter is passed to PeripheralSFRData to
        // resolve this instance's SFRs.
        String argPattern = PD.getParam(0).getPattern();

        // Index is the TXCKPS field value. For example, field value 2 gives a ratio of 64; see
        // getPrescalerValue.
        prescalerLookup = Arrays.asList(1, 8, 64, 256);
        pinIn = new EnumMap<Timer1Pin, Pin>(Timer1Pin.class);
        data = new PeripheralSFRData<TimerField.TimerSFR, TimerField>(DS, PD, argPattern, TimerField.TimerSFR.class,
                TimerField.class, null);

        // Registered for the peripheral's lifetime so power-mode changes update timerRunning.
        processor.addObserver(new Timer1ProcessorObserver());

        try {
            // The external clock/gate pin is optional; when the descriptor has none, no pin
            // observer is added and TXCKI is absent from pinIn.
            SimulatorDataStore.PeriphPinDesc pinDesc = this.periphDesc.getPinWithKey(Timer1Pin.TXCKI.key());
            if (pinDesc != null) {
                Pin pin = this.getPin(Timer1Pin.TXCKI.key());
                assert pin != null;
                pinObserver = new TimerPinObserver();
                pin.addObserver(pinObserver);
                pinIn.put(Timer1Pin.TXCKI, pin);
                pinExternalName = getRealPinNameFromKeyValue(Timer1Pin.TXCKI.key());
            }

            // These asserts only fire when Java assertions are enabled. The catch below turns a
            // failed one into a SimulatorException carrying the data store's init failure type and
            // message.
            assert data.getMappedSFR(TimerField.TimerSFR.TXCON) != null;
            assert data.getMappedSFR(TimerField.TimerSFR.TMRX) != null;
            
            // PR is optional. When it is mapped the control observer watches it; otherwise the
            // descriptor must not list a PR either.
            SFR sfrPR = data.getMappedSFR(TimerField.TimerSFR.PR);
            if (sfrPR != null) {
                
                hasPRRegister = true;
                sfrPR.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            } else {
                assert PD.getSFRWithKey(TimerField.TimerSFR.PR.key()) == null : "PR register missing from peripheral.";
                hasPRRegister = false;
            }            
            
            
            // Both observers are registered for writes only, so reads do not trigger
            // reconfiguration.
            data.getMappedSFR(TimerField.TimerSFR.TXCON).addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            data.getMappedSFR(TimerField.TimerSFR.TMRX).addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        }
        catch (AssertionError ae) {
            SimulatorException.FailType failType = data.getInitFailType();
            String failMessage = data.getInitFailMessage();

            throw new SimulatorException(failType, failMessage);
        }

        // Starts in REGINCREMENT_NOPS with the pin taken as low, so a first high sample in an
        // external-clock state counts as a rising edge.
        inUpdate = false;
        cycleInhibitCount = 0;
        psVal = 0;
        currentState = TimerState.REGINCREMENT_NOPS;
        currentPinState = Pin.PinState.LOW;
        previousPinStateLow = true;

    }

    /**
     * Same effect as resetPrescaleCount: the count restarts at 1.
     */
    protected void clearPSCount() {
        prescaleCycleCount = 1;
    }

    protected void initializeExtPinState() {
         
    }
    
    protected void setRunInPwrSave(boolean run) {
        this.runInPowerSave = run;
    }

    /**
     * With no PR the period is 0. After configure this gives a rollover state whenever TMR is also
     * 0, and rollover states stay put while the period is 0.
     */
    protected long getPR() {
            if ( hasPRRegister )
                return data.getMappedSFR(TimerField.TimerSFR.PR).read(); 
            else
                return 0L;
    }
    
    protected long getTMR() {
        return data.getMappedSFR(TimerField.TimerSFR.TMRX).read();        
    }
    
    /**
     * internalWrite is true only around this write, so Timer1SFRObserver sees it and skips its
     * software-write handling of TMR. setInc is called before the write.
     */
    protected void setTMR(long val) {
        internalWrite = true;
        setInc();
        data.getMappedSFR(TimerField.TimerSFR.TMRX).write(val);        
        internalWrite = false;

    }
    
    /*
     * Configure the timer's properties.
     */
    protected void configure() {
        // Cleared only when an external-pin state is chosen. It stays true, falling back to the
        // internal clock, when gate or external clock is requested with no pin.
        boolean internalTimer = true;
        long txconVal = data.getStoredValue(TimerField.TimerSFR.TXCON);
        // Must run before updateTimerRunning, which reads timerInAsynchMode.
        checkForAsynchMode();        
        timerClockExternal = getClockIsExternal(txconVal);
        // TMRXON set to 1 means the timer is on.
        timerOn = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXON, txconVal) == 1; 
        timerStopInIdle = getSIDL(txconVal);
        gateModeIsActive = getGateOn(txconVal);
        
        // Runs on every TXCON write, on or off, using the flags just decoded.
        updateTimerRunning();        
        if(timerOn)
        {
            clearPSCount();     

            // Records the SIDL choice, but the next updateTimerRunning recomputes runInPowerSave.
            if (timerStopInIdle) {
                setRunInPwrSave(false);
            }
            else {
                setRunInPwrSave(true);
            }

            // When PR and TMR are both 0 the timer starts in a rollover state. For example, PR=0
            // and TMR=0 with prescaler 1 give ROLLOVER_NOPS, which keeps writing 0.
            boolean noCountState = ((getPR() == 0L) && (getTMR() == 0L));

            // A ratio change since the last configure restarts the prescaler count and clears the
            // increment flag before psVal takes the new value.
            if (psVal != getPrescalerValue()) {
                clearPSCount();
                clearInc();
            }
            psVal = getPrescalerValue();

            // Gate mode combined with an external clock raises a warning and returns before any
            // state is chosen or the timer is added to the active list.
            if(gateModeIsActive) {  
                    if(timerClockExternal) {
                        warningHandler.outputWarning(MessageHandler.WARNING.TIMER_W001_GATE_AND_EXTCLOCK_ENABLED);
                        return;
                    }
                    else if(hasExtPin()) {                        
                        // With a prescaler the gated timer starts by counting prescaler cycles
                        // rather than incrementing TMR.
                        if (getPrescalerValue() > 1) {
                            if (noCountState)
                                currentState = TimerState.GATEDROLLOVER_WITHPS;
                            else
                                currentState = TimerState.GATEDPSINCREMENT;
                        }
                        else {
                            if (noCountState)
                                currentState = TimerState.GATEDROLLOVER_NOPS;
                            else
                                currentState = TimerState.GATEDINCREMENT_NOPS;
                        }
                        internalTimer = false;
                    }
                    else {
                        warningHandler.outputWarning(MessageHandler.WARNING.TIMER_W002_NO_PIN_AVAILABLE);
                    }                
            }
            else {
                if (timerClockExternal) {
                    if (hasExtPin()) {
                        if (getPrescalerValue() > 1) {
                            if (noCountState)
                                currentState = TimerState.EXTCLOCKROLLOVER_WITHPS;
                            else
                                currentState = TimerState.EXTCLOCKPSINCREMENT;
                        }
                        else {
                            if (noCountState)
                                currentState = TimerState.EXTCLOCKROLLOVER_NOPS;
                            else
                                currentState = TimerState.EXTCLOCKINC_NOPS;
                        }
                        internalTimer = false;
                    }
                    else
                    {
                        warningHandler.outputWarning(MessageHandler.WARNING.TIMER_W002_NO_PIN_AVAILABLE);
                    }
                }               
            }

            // Chosen for the internal clock and for the no-pin fallbacks above.
            if (internalTimer) {
                boolean extAsyncResetRequest = false;
                if (!timerInAsynchMode) {
                    extAsyncResetRequest = true;
                }                    

                if (getPrescalerValue() > 1) {
                    if (noCountState)
                        currentState = TimerState.ROLLOVER_WITHPS;
                    else
                        currentState = TimerState.PSINCREMENT;
                }
                else {
                    if (noCountState)
                        currentState = TimerState.ROLLOVER_NOPS;
                    else
                        currentState = TimerState.REGINCREMENT_NOPS;
                }
            }
             
            // Joins the active list, then delayExecution parks the chosen state so counting begins
            // one update later.
            addToActiveList();

            if (currentState != TimerState.WAITONECYCLE)
                delayExecution();
        }
        else {
            // Turning the timer off removes it only after one more update, through DELAYEDREMOVE.
            clearPSCount();     
            delayedRemovePeripheral();
            clearInc();            
        }
    }
    
    /**
     * TXSYNC at 0 means asynchronous. If the field is absent, timerInAsynchMode keeps its previous
     * value.
     */
    protected void checkForAsynchMode()
    {
        if(data.isFieldAvailable(TimerField.TimerSFR.TXCON, TimerField.TXSYNC))
            timerInAsynchMode = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXSYNC, data.getStoredValue(TimerField.TimerSFR.TXCON)) == 0;
    }

    /**
     * Overwrites savedState with the chosen state. The WAITONECYCLE branch restores it on the next
     * processed cycle and sends TIMER_START.
     */
    protected void delayExecution() {

            savedState = currentState;
            currentState = TimerState.WAITONECYCLE;
    }

    /**
     * The guard keeps the state saved on the first call. A repeated call therefore cannot save
     * DELAYEDREMOVE, which would make the DELAYEDREMOVE branch resume itself through update.
     */
    protected void delayedRemovePeripheral() {
        if(currentState != TimerState.DELAYEDREMOVE)
            savedState = currentState;

        currentState = TimerState.DELAYEDREMOVE;
    }


    /**
     * Unlike switching off, this removes the timer from the active list at once. psVal becomes 1,
     * so the next configure with a larger ratio restarts the prescaler.
     */
    @Override
    public void reset() {
        psVal = 1;
        clearPSCount();
        cycleInhibitCount = 0;
        inUpdate = false;
        setRunInPwrSave(false);
        
        removeFromActiveList();
        clearInc();

    }
    
    /**
     * Advances one simulated cycle. pinState is the cached TXCKI level and is read only by the
     * external-clock and gated states.
     */
    protected void processCurrentState(Pin.PinState pinState) {
        switch(currentState) {
           
            case REGINCREMENT_WITHPS:
            // TMR counts up until it equals PR. The following cycle writes 0. For example, PR=3
            // from TMR=0 gives 1, 2, 3 (match and interrupt), then 0: a period of four cycles.
            case REGINCREMENT_NOPS: {
                long tmrVal = getTMR();
                long period = getPR();
                tmrVal++;
                setTMR(tmrVal);
                if (tmrVal == period) {
                    periodMatch();
                    // The interrupt flag is set only for a nonzero period; observers are notified
                    // on any match.
                    if (period > 0)
                        setInterrupt();

                    if (currentState == TimerState.REGINCREMENT_NOPS) {
                        currentState = TimerState.ROLLOVER_NOPS;
                    }
                    else {
                        currentState = TimerState.ROLLOVER_WITHPS;
                    }
                }
                else {
                    // Without a match, the prescaled timer goes back to counting prescaler cycles
                    // before the next increment.
                    if (currentState == TimerState.REGINCREMENT_WITHPS) {
                        currentState = TimerState.PSINCREMENT;
                    }
                }
                break;
            }
            // Clears TMR and sends PERIPH_DONE. While PR is 0 it stays here, holding TMR at 0 and
            // sending PERIPH_DONE each cycle.
            case ROLLOVER_NOPS:
                    setTMR(0);
                    notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE, null);
                    
                    if (getPR() != 0)
                        currentState = TimerState.REGINCREMENT_NOPS;
                    break;                   
            // Holds the matched value until the prescaler count reaches psVal. For example, with
            // 1:8 and the count at 1, TMR is cleared on the seventh cycle here.
            case ROLLOVER_WITHPS:
                prescaleCycleCount++;
                if (prescaleCycleCount == psVal) {
                    setTMR(0);
                    resetPrescaleCount();

                    if (getPR() != 0)
                        currentState = TimerState.PSINCREMENT;
                    notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE, null);
                }
                break;
            // Each cycle raises the count and clears the increment flag. With 1:8, seven cycles
            // here plus one in REGINCREMENT_WITHPS make eight cycles per TMR step.
            case PSINCREMENT:
                prescaleCycleCount++;
                clearInc();
                if (prescaleCycleCount == psVal) {
                    resetPrescaleCount();
                    currentState = TimerState.REGINCREMENT_WITHPS;
                }
                break;
            // The one-cycle delay used by configure and TMR writes ends here; the saved state runs
            // from the next cycle.
            case WAITONECYCLE:
                    currentState = savedState;
                    if(savedState != TimerState.DELAYEDREMOVE)
                        notifyTimerStart();
                break;
            // Counts rising edges only: a low sample arms previousPinStateLow and the next high
            // sample increments once. For example, samples L,H,H,L,H give two increments.
            case EXTCLOCKINC_NOPS:
                if(previousPinStateLow && (pinState == Pin.PinState.HIGH)) {
                    long tmrValue = getTMR();
                    long period = getPR();
                    tmrValue++;
                    setTMR(tmrValue);
                    previousPinStateLow = false;
                    if (tmrValue == period) {    
                        periodMatch();
                        if (period > 0)
                            setInterrupt();
                        currentState = TimerState.EXTCLOCKROLLOVER_NOPS;
                    }
                }
                else {
                    if(pinState == Pin.PinState.LOW)
                        previousPinStateLow = true;
                }
                break;
            // Clears TMR on the next rising edge after a match. PERIPH_EVENT is sent only when PR
            // is nonzero.
            case EXTCLOCKROLLOVER_NOPS:
                if(previousPinStateLow && (pinState == Pin.PinState.HIGH)) {
                    setTMR(0);
                    previousPinStateLow = false;

                    if (getPR() != 0) {
                        currentState = TimerState.EXTCLOCKINC_NOPS;

                        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
                    }
                }
                else {
                    if(pinState == Pin.PinState.LOW)
                        previousPinStateLow = true;
                }
                break;
            // Each edge-driven TMR increment returns to prescaler edge counting unless it hits the
            // period.
            case EXTCLOCKINC_WITHPS:
                if(previousPinStateLow && (pinState == Pin.PinState.HIGH)) {
                    long tmrValue = getTMR();
                    long period = getPR();
                    tmrValue++;
                    setTMR(tmrValue);
                    previousPinStateLow = false;
                    if (tmrValue == period) {    
                        periodMatch();
                        if (period > 0)
                            setInterrupt();
                        currentState = TimerState.EXTCLOCKROLLOVER_WITHPS;
                    }
                    else {
                            currentState = TimerState.EXTCLOCKPSINCREMENT;
                    }

                }
                else {
                    if(pinState == Pin.PinState.LOW)
                        previousPinStateLow = true;
                }
                break;
            // Edge-driven counterpart of ROLLOVER_WITHPS: TMR is cleared once psVal rising edges
            // have been counted.
            case EXTCLOCKROLLOVER_WITHPS:
                if(previousPinStateLow && (pinState == Pin.PinState.HIGH)) {
                    prescaleCycleCount++;
                    previousPinStateLow = false;
                    if (prescaleCycleCount == psVal) {
                        setTMR(0);
                        resetPrescaleCount();

                        if (getPR() != 0)
                            currentState = TimerState.EXTCLOCKPSINCREMENT;
                        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE, null);
                    }
                }
                else {
                    if(pinState == Pin.PinState.LOW)
                        previousPinStateLow = true;
                }
                break;
            // Counts rising edges into the prescaler; on reaching psVal the count restarts at 1
            // and the next edge increments TMR.
            case EXTCLOCKPSINCREMENT:
                if(previousPinStateLow && (pinState == Pin.PinState.HIGH)) {
                    prescaleCycleCount++;
                    clearInc();
                    previousPinStateLow = false;

                    if (prescaleCycleCount == psVal) {
                        resetPrescaleCount();
                        currentState = TimerState.EXTCLOCKINC_WITHPS;
                    }
                }
                else {
                    if(pinState == Pin.PinState.LOW)
                        previousPinStateLow = true;
                }
                break;
            // The gate is level-driven: TMR rises on every cycle the pin is high. The interrupt is
            // raised on the high-to-low transition, not on a period match. For example, samples
            // H,H,H,L give three increments, then an interrupt.
            case GATEDINCREMENT_NOPS:
                if (pinState == Pin.PinState.HIGH) {
                    long tmrValue = getTMR();
                    long period = getPR();
                    tmrValue++;
                    setTMR(tmrValue);
                    previousPinStateLow = false;
                    if (tmrValue == period) {    
                        periodMatch();
                        currentState = TimerState.GATEDROLLOVER_NOPS;
                    }
                }
                else {
                    if (!previousPinStateLow && pinState == Pin.PinState.LOW) {
                        setInterrupt();
                        previousPinStateLow = true;
                    }
                }
                break;
            // Clears TMR on the first high cycle after a match; a falling gate edge here still
            // sets the interrupt.
            case GATEDROLLOVER_NOPS:
                    if (pinState == Pin.PinState.HIGH) {
                        setTMR(0);
                        previousPinStateLow = false;
                        if (getPR() != 0)
                            currentState = TimerState.GATEDINCREMENT_NOPS;
                        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE, null);
                    }
                    else {
                        if (!previousPinStateLow && pinState == Pin.PinState.LOW) {
                            setInterrupt();
                            previousPinStateLow = true;
                        }
                    }                    
                    break;
            // Same as GATEDINCREMENT_NOPS, but a non-matching increment returns to prescaler
            // counting.
            case GATEDINCREMENT_WITHPS:
                if (pinState == Pin.PinState.HIGH) {    
                    long tmrValue = getTMR();
                    long period = getPR();
                    tmrValue++;
                    setTMR(tmrValue);
                    previousPinStateLow = false;

                    if (tmrValue == period) {
                        periodMatch();
                        currentState = TimerState.GATEDROLLOVER_WITHPS;
                    }
                    else {
                        currentState = TimerState.GATEDPSINCREMENT;
                    }
                }
                else {
                    if (!previousPinStateLow && pinState == Pin.PinState.LOW) {
                        setInterrupt();
                        previousPinStateLow = true;
                    }
                }
                break;
            // Counts high cycles into the prescaler and clears TMR once the count reaches psVal.
            case GATEDROLLOVER_WITHPS:
                if (pinState == Pin.PinState.HIGH) {
                    prescaleCycleCount++;
                    previousPinStateLow = false;
                    if (prescaleCycleCount == psVal) {
                        setTMR(0);
                        resetPrescaleCount();

                        if (getPR() != 0)
                            currentState = TimerState.GATEDPSINCREMENT;
                        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE, null);
                    }
                }
                else {
                    if (!previousPinStateLow && pinState == Pin.PinState.LOW) {
                        setInterrupt();
                        previousPinStateLow = true;
                    }
                }                    
                break;
            // High cycles advance the prescaler; low cycles only watch for the falling edge that
            // sets the interrupt.
            case GATEDPSINCREMENT:
                    if (pinState == Pin.PinState.HIGH) {
                        prescaleCycleCount++;
                        clearInc();
                        previousPinStateLow = false;
                        if (prescaleCycleCount == psVal) {
                            resetPrescaleCount();
                            currentState = TimerState.GATEDINCREMENT_WITHPS;
                        }
                    }
                    else {
                        if (!previousPinStateLow && pinState == Pin.PinState.LOW) {
                            setInterrupt();
                            previousPinStateLow = true;
                        }
                    }                    
                    break;
            case DELAYEDREMOVE:
                    // Do nothing but set current state to the previously saved state and
                    // call one more update, then remove ourselves from the active list of
                    // peripherals
                    currentState = savedState;
                    // update processes the restored state only if timerRunning is true, and the
                    // removal below follows in either case.
                    update();
                    this.removeFromActiveList();
                    break;
            default:
                break;
        }
    }


    @Override
    public void triggerCounter(Pin pin) {
        
    }

    /**
     * Checks the current TMR against PR and, on equality, notifies, sets the interrupt flag and
     * jumps to the rollover state of the same clock source and prescaler family. States not
     * listed, such as WAITONECYCLE, DELAYEDREMOVE and the 32-bit states, are left unchanged.
     */
    public void recheckTMR() {
        long tmrValue = getTMR();
        long period = getPR();
        switch(currentState) {
            case REGINCREMENT_WITHPS:
            case ROLLOVER_WITHPS:
            case PSINCREMENT:
                if (tmrValue == period) {
                    periodMatch();
                    setInterrupt();
                    currentState = TimerState.ROLLOVER_WITHPS;
                }
                break;
            case REGINCREMENT_NOPS:
            case ROLLOVER_NOPS:
                if (tmrValue == period) {
                    periodMatch();
                    setInterrupt();
                    currentState = TimerState.ROLLOVER_NOPS;
                }
                break;
            case EXTCLOCKINC_NOPS:
            case EXTCLOCKROLLOVER_NOPS:
                if (tmrValue == period) {    
                    periodMatch();
                    setInterrupt();
                    currentState = TimerState.EXTCLOCKROLLOVER_NOPS;
                }
                break;
            case EXTCLOCKINC_WITHPS:
            case EXTCLOCKROLLOVER_WITHPS:
            case EXTCLOCKPSINCREMENT:
                if (tmrValue == period) {    
                    periodMatch();
                    setInterrupt();
                    currentState = TimerState.EXTCLOCKROLLOVER_WITHPS;
                }
                break;
            case GATEDINCREMENT_NOPS:
            case GATEDROLLOVER_NOPS:
                if (tmrValue == period) {    
                    periodMatch();
                    setInterrupt();
                    currentState = TimerState.GATEDROLLOVER_NOPS;
                }
                break;
            case GATEDINCREMENT_WITHPS:
            case GATEDROLLOVER_WITHPS:
            case GATEDPSINCREMENT:
                if (tmrValue == period) {    
                    periodMatch();
                    setInterrupt();
                    currentState = TimerState.GATEDROLLOVER_WITHPS;
                }
                break;    
        }
    }
    
    /**
     * Called each cycle. A timer that is not running keeps its state and pin history untouched.
     */
    @Override
    public void update() {
        
        if(timerRunning)
            processCurrentState(currentPinState);
    }
   
    
    void updateOC() {
        
    }
    
    /**
     * Period match is reported as PERIPH_EVENT with no event object.
     */
    void periodMatch() {
        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT,  null);        
    }

    /**
     * Decodes TXCKPS from the stored TXCON, not from a fresh SFR read. Values 0 to 3 give 1, 8, 64
     * or 256; any other value gives 0, which configure treats like no prescaler.
     */
    public short getPrescalerValue() {
        int prescalerRatio = (int) data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCKPS, data.getStoredValue(TimerField.TimerSFR.TXCON));
        if (prescalerRatio >= 0 && prescalerRatio <= 3)
            return prescalerLookup.get(prescalerRatio).shortValue();
        else
            return 0;
    }

    /**
     * Sets the timer mode.
     * @param mode
     */
    public void setMode(Enum<? extends TimerMode> mode) {
        // Any other TimerMode enum fails this cast with a ClassCastException.
        timerMode = (Timer1Mode) mode;
    }

    /**
     * Pulse the prescaler
     */
    protected void pulsePrescaler() {
        // The count cycles 1 up to the ratio and then back to 1. For example, with 1:8 it goes 1
        // to 8, then 1. A ratio of 1 holds it at 1, and a ratio of 0 leaves it unchanged.
        int currentPrescaleRatio = getPrescalerValue();

        if (currentPrescaleRatio > 1) {
            if (prescaleCycleCount == currentPrescaleRatio) {
                clearPSCount();
            }
            else {
                prescaleCycleCount++;
            }
        }
        else if (currentPrescaleRatio == 1) {
            clearPSCount();
        }
    }

    public void triggerTimer() {
        long timerValue = 0;
        int prescalerValue = getPrescalerValue();
        if (((prescalerValue > 1) && (prescaleCycleCount == prescalerValue))
                || (prescalerValue == 1)) {

        }

    }

    /**
     * Returns the period register value.
     */
    protected long getPeriodValue() {
        return data.getMappedSFR(TimerField.TimerSFR.PR).read();
    }

    /**
     * Acts only while cycleInhibitCount is 0. It compares the stored TMRX with the period, and on
     * a match notifies observers, sets the interrupt unless gate mode is active, and returns true.
     */
    public boolean incrementInternalTimer() {
        boolean ret = false;
            long timerValue = data.getStoredValue(TimerField.TimerSFR.TMRX);
            if (cycleInhibitCount == 0) {
                if (timerValue == getPeriodValue()) {
                    notifyObservers();
                    if (!gateModeIsActive)
                        setInterrupt();
                    ret = true;
                    timerValue = 0;
                }

                else timerValue++;
        }
        return ret;
    }

    /**
     * Read-modify-write that sets the TMRXIF bit in whatever SFR holds it, keeping the register's
     * other bits.
     */
    protected void setInterrupt() {

        SFR sfr = data.getFieldSFR(TimerField.TMRXIF);
        long intRegVal = sfr.read();
        intRegVal = data.setFieldValue(TimerField.TimerSFR.IFS, TimerField.TMRXIF, intRegVal, 1);
        sfr.write(intRegVal);

    }

    /**
     * Updates the run condition for the peripheral based on configuration bits
     * and current operating mode (sleep, idle, normal).
     */
    protected void updateTimerRunning() {

            // Power-save running is allowed only for an asynchronous, switched-on timer clocked
            // from the external pin.
            if ((timerInAsynchMode) && (timerOn) && (timerClockExternal) ) {
                this.runInPowerSave = true;
            } else
                this.runInPowerSave = false;


        // In sleep the timer runs only if runInPowerSave is set; in IDLE it runs unless SIDL is
        // set; in any other mode it runs. For example, IDLE with SIDL set gives false. timerOn is
        // not part of this result.
        boolean runState = false;
        OperatingMode processorMode = processor.getOperatingMode();
        runState |= (processorMode.isSleep() && runInPowerSave);
        runState |= ((processorMode == OperatingMode.IDLE) && (!timerStopInIdle));
        runState |= (!(processorMode.isSleep()) && (!(processorMode == OperatingMode.IDLE)));
        this.timerRunning = runState;
    }


    @Override
    protected void resetPrescaleCount() {
        prescaleCycleCount = 1;
    }

}
