package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.Timer;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DelayedInterrupt;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.Arrays;
import java.util.EnumMap;

/**
 * Definition of TimerA peripheral. Used in 16-bit timers/counters.
 */
public class TimerA extends Timer
{
    /**
     * Construct a TimerA object.
     *
     * @param name	name of the timer instance.
     */
    public TimerA(String name)
    {
        super(name);
    }

    /**
     * Internal state definitions. This internal enumerated data type
     * defines the various states that the timer state machine can be in.
     */
    public enum TimerState
    {
        /**
         * Initial State. No rollover. No prescaler values.
         */
        REGINCREMENT_NOPS,
        /**
         * Rollover State. No prescaler values.
         */
        ROLLOVER_NOPS,
        /**
         * Register increment state. With prescaler values.
         */
        REGINCREMENT_WITHPS,
        /**
         * Rollover State. With prescaler values.
         */
        ROLLOVER_WITHPS,
        /**
         * Prescaler increment.
         */
        PSINCREMENT,
        /**
         * External Clock Source Increment.
         */
        EXTCLOCKINC_NOPS,
        /**
         * External Clock Source Rollover.
         */
        EXTCLOCKROLLOVER_NOPS,
        /**
         * External clock increment state, with PS values.
         */
        EXTCLOCKINC_WITHPS,
        /**
         * External clock rollover state, with PS values.
         */
        EXTCLOCKROLLOVER_WITHPS,
        /**
         * External Clock with prescale values prepare for increment.
         */
        EXTCLOCKPSINCREMENT,
        /**
         * Gated Timer Increment
         */
        GATEDINCREMENT_NOPS,
        /**
         * Gated Counter Roll over Interrupt.
         */
        GATEDROLLOVER_NOPS,
        /**
         * Gated Timer with PS values incremental state
         */
        GATEDINCREMENT_WITHPS,
        /**
         * Gated Timer with PS-values, rollover state
         */
        GATEDROLLOVER_WITHPS,
        /**
         * Gated Timer, PS increment  State
         */
        GATEDPSINCREMENT,
        /**
         * 32 Bit Timer Register Increment.
         */
        TIMER32REGINCREMENT_NOPS,
        /**
         * 32 Bit Timer Rollover, no prescale values.
         */
        TIMER32ROLLOVER_NOPS,
        /**
         * 32 Bit Timer Register Increment with prescale values.
         */
        TIMER32REGINCREMENT_WITHPS,
        /**
         * 32 Bit Timer Roll over with prescale values.
         */
        TIMER32ROLLOVER_WITHPS,
        /**
         * 32 Bit Timer Prescaler Increment state.
         */
        TIMER32PSINCREMENT,
        /**
         * 32 Bit Timer External Clock increment, no prescale values.
         */
        EXTCLK32INCREMENT_NOPS,
        /**
         * 32 Bit Timer External Clock rollover, no prescale values.
         */
        EXTCLK32ROLLOVER_NOPS,
        /**
         * 32 Bit Timer External Clock increment, with prescale values.
         */
        EXTCLK32INCREMENT_WITHPS,
        /**
         * 32 Bit Timer External Clock rollover, with prescale values.
         */
        EXTCLK32ROLLOVER_WITHPS,
        /**
         * 32 Bit Timer External Clock Prescaler Increment State.
         */
        EXTCLK32PSINCREMENT,
        /**
         * 32 Bit Timers, Gated counter, with no rollover, no PS values.
         */
        GATED32INCREMENT_NOPS,
        /**
         * 32 Bit Timers, Gated counter, with rollover, no PS values.
         */
        GATED32ROLLOVER_NOPS,
        /**
         * 32 Bit Timers, Gated counter, with no rollover, with PS values.
         */
        GATED32INCREMENT_WITHPS,
        /**
         * 32 Bit Timers, Gated counter, with rollover, with PS values.
         */
        GATED32ROLLOVER_WITHPS,
        /**
         * 32 Bit Timers, Gated counter, Prescaler Increment State.
         */
        GATED32PSINCREMENT
    }

    /**
     * Timer mode. This timer mode defines the mode for the timers.
     *
     */
    public enum TimerAMode implements TimerMode
    {
        /**
         * 16 bit mode.
         */
        Mode16Bit(0xffff);
        
        /**
         * 0xffff (65535) is the largest count a 16-bit TMRX register can hold.
         */
        int overflow;

        TimerAMode(int overflow)
        {
            this.overflow = overflow;
        }
        
        public int overflow()
        {
            return overflow;
        }

    }

    /**
     * Internal class to watch SFR value writes to the timer's registers.
     *
     */
    private class TimerSFRObserver implements SFR.SFRObserver
    {
        /**
         * Updates the internal state values when the timer's control registers are changed.
         */
        @Override
        public  void update(SFR generator, SFREvent event, SFREventSource source)
        {    	
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));

            // Only SFR_CHANGED events from inside the simulator are handled. Externally sourced
            // changes and other event kinds are ignored.
            if (event != SFREvent.SFR_CHANGED ||
                    source == SFREventSource.EXTERNAL)
                return;

            // One observer serves TMRX, TXCON and PRX, so it tells them apart by the name of the
            // SFR that fired.
            if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TMRX).getName()))
            {
                // TMRX changed.
                if (!internalWrite )
                {
                	// A TMRX write from outside this class restarts the prescaler and checks the
                	// new count against PR at once. The timer's own writes set internalWrite and
                	// skip this, or every tick would clear the prescaler count.
                	clearInc();
                	resetPrescaleCount();
                	recheckTMR();
                }
            }
            else if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TXCON).getName()))
            {             
            	long genVal = generator.read();

                // update the stored value
                data.setStoredValue(TimerField.TimerSFR.TXCON, genVal);
                
                long txconVal = generator.read();
                
                // Only writes made outside this class reconfigure the timer. Writes made while
                // internalWrite is set just refresh the stored copy of TXCON.
                if (!internalWrite )
                {
                    // take a snapshot of the SFR and it's value for later use
                    data.takeSnapshot(TimerField.TimerSFR.TXCON);
                    
                    // update the stored TXCON registers
                    data.setStoredValue(TimerField.TimerSFR.TXCON, txconVal);
                    configure();
                }
                else
                {
                    data.setStoredValue(TimerField.TimerSFR.TXCON, txconVal);
                }
            }
            else if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.PRX).getName()))
            {

               // PRX changed. Update the stored values
               long genVal = generator.read();

               // PRX is only stored here, with no reconfigure. A new period takes effect at the
               // next comparison in processCurrentState or recheckTMR.
               data.setStoredValue(TimerField.TimerSFR.PRX, genVal);

            }
        }
    }

    /**
     *	Inner class used to pull CK signal from Pin.
     *      Used to detect clock and Gate signals coming from external pins.
     */
    protected class TimerPinObserver implements Pin.PinObserver
    {

        @Override
        public  void update(Pin generator, PinEvent event)
        {
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.toString(), event.name()));

            // Each HIGH level on the external pin advances the state machine by one step, but only
            // in external clock mode. In that mode the timer is off the active list, so this is
            // its only clock.
            if (generator.isNamed(pinExternalName) && generator.get()==Pin.PinState.HIGH && externalClockMode)
            {
                TimerA.this.update();
            }
        }
    }

    /**
     * Initialize the timer. Looks up SFR objects specific to this timer,
     * the TXCON, TMRX and PRX SFR. The interrupt delay is set to 4 instruction cycles.
     */
    @Override
	public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        super.init(DS, PD);

        // Initialize class fields
        this.processor = DS.getProcessor();

        String argPattern = PD.getParam(0).getPattern();

        // TXCKPS indexes this list. A value of n makes each count span n+1 updates: n prescaler
        // steps plus the increment. For example, 7 gives 1:8, 63 gives 1:64, 255 gives 1:256, and
        // 0 means no prescaling.
        this.prescalerLookup = Arrays.asList(0, 7, 63, 255);
        
        this.pinIn = new EnumMap<>(TimerPin.class);
        
        this.data = new PeripheralSFRData<>(DS, PD, argPattern, TimerField.TimerSFR.class, TimerField.class,null);

        try
        {
        	SimulatorDataStore.PeriphPinDesc pinDesc;      

        	// timerA peripherals
        	pinDesc = this.periphDesc.getPinWithKey(TimerPin.TXCKI.key());
        	// TXCKI is optional. Without it no pin observer is registered, so nothing drives the
        	// external clock or gate states from a pin.
        	if (pinDesc != null)
        	{
        		Pin p = this.getPin(TimerPin.TXCKI.key());
        		assert (p != null);
        		this.pinObserver = new TimerPinObserver();  
        		p.addObserver(pinObserver);
        		this.pinIn.put(TimerPin.TXCKI, p);

        		// Grab external pin name from the TXCKI pin.
        		this.pinExternalName = this.getRealPinNameFromKeyValue(TimerPin.TXCKI.key());
        	}

        	assert this.data.getMappedSFR(TimerField.TimerSFR.TXCON) != null;

        	assert  this.data.getMappedSFR(TimerField.TimerSFR.TMRX) != null;

        	assert this.data.getMappedSFR(TimerField.TimerSFR.PRX) != null;

        	// The observer is registered for writes only, so reads of these SFRs do not reach
        	// update().
        	this.controlObserver = new TimerSFRObserver();
        	this.data.getMappedSFR(TimerField.TimerSFR.PRX).addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        	this.data.getMappedSFR(TimerField.TimerSFR.TXCON).addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        	this.data.getMappedSFR(TimerField.TimerSFR.TMRX).addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        }
        catch (AssertionError ae)
        {
            // An assertion failure during lookup is rethrown as a SimulatorException with the
            // failure type and message recorded by the SFR data.
            SimulatorException.FailType failType = this.data.getInitFailType();
            String failMessage = this.data.getInitFailMessage();
            throw new SimulatorException(failType, failMessage);
        }

        inUpdate = false;
        cycleInhibitCount = 0;

        psVal = 0;
        // configure() picks the real starting state once TXCON is written. Until then the timer
        // starts as a plain incrementing timer.
        currentState = TimerState.REGINCREMENT_NOPS;

        this.delayedInterrupt = new DelayedInterrupt(this.name + "_IRQ");
        SFR interruptSFR = data.getFieldSFR(TimerField.TMRXIF);
        this.delayedInterrupt.init(DS, PD, interruptSFR, this.data.getMask(TimerField.TimerSFR.IFS, TimerField.TMRXIF));
        // A raised timer interrupt reaches the flag 4 instruction cycles later.
        this.delayedInterrupt.setDelayCount(4);

        // Starting as "low" stops the gated states from raising an interrupt before the gate pin
        // has been seen high.
        previousPinStateLow = true;

    }

    /**
     * Initialize the External pin.
     */
    protected  void initializeExtPinState()
    {

    }

    /**
     * Sets this timer to run in power save.
     *
     * @param p if true, timer runs in power save.
     */
    protected void setRunInPwrSave(boolean p)
    {
        runInPowerSave = p;
    }

    /**
     * Returns the value in the PR register.
     *
     * @return the value in the PRX register.
     */
    protected long getPR()
    {
        return data.getMappedSFR(TimerField.TimerSFR.PRX).read();
    }

    /**
     * Sets the PR register to the specified value.
     *
     * @param pr The value to place in the PR register
     */
    protected void setPR(long pr)
    {
        // The PRX observer stores the value whether or not internalWrite is set. The flag is
        // raised here the same way as in setTMR.
        this.internalWrite = true;
        data.getMappedSFR(TimerField.TimerSFR.PRX).write(pr);
        this.internalWrite = false;
    }

    /**
     * Returns the count value from the TMR register.
     *
     * @return count value in the TMRX register.
     */
    protected long getTMR()
    {
        return data.getMappedSFR(TimerField.TimerSFR.TMRX).read();
    }

    /**
     * Sets the timer count value in the TMR register.
     *
     * @param val The value to set to the TMRX register.
     */
    protected void setTMR(long val)
    {
        // internalWrite must be set before the write and cleared after it, so the TMRX observer
        // treats this as the timer's own tick and not as a user write.
        this.internalWrite = true;
        setInc();
        data.getMappedSFR(TimerField.TimerSFR.TMRX).write(val);
        this.internalWrite = false;
    }

    /**
     * configure configures the timer according to the stored value of the
     * TXCON SFR: on/off, stop in idle, gate mode, clock source and prescaler.
     * It selects the starting state of the state machine and adds the timer
     * to, or removes it from, the active list.
     */
    protected void configure()
    {
        // configure() reads the stored TXCON copy, so the observer must store the new value before
        // calling it.
        long txconVal = this.data.getStoredValue(TimerField.TimerSFR.TXCON);
        checkForAsynchMode();
        // External clock mode is cleared on every reconfigure and set again only by the external
        // clock branch.
        externalClockMode = false;

        this.timerOn = this.data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXON, txconVal) == 1;
        this.timerStopInIdle = this.data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXSIDL, txconVal) == 1;
        this.gateModeIsActive = this.data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TGATE, txconVal) == 1;

        // A clock value above zero selects the external clock source.
        boolean externalClockSelected = getClockValue(txconVal) > 0;

        if (timerOn)
        {
            // timerIsRunning recomputes runInPowerSave from the asynchronous and clock settings,
            // so this value only holds until that call.
            if (this.timerStopInIdle == true)
            {
                setRunInPwrSave(false);
            }
            else
            {
                setRunInPwrSave(true);
            }
            // TypeA Timer Logic
            // Check if the timer is in a no count state
            boolean noCountState = getPR() == 0 && getTMR() == 0;
            // psVal holds the lookup value (0, 7, 63 or 255). Anything above 0 selects a prescaled
            // state. If PR and TMR are both zero, the timer starts in a rollover state, which it
            // leaves only once PR is non-zero.
            psVal = getPrescalerValue();

            // When gate mode and the external clock are both requested, gating is dropped and the
            // external clock branch below is taken.
            if (gateModeIsActive && externalClockSelected)
            {
                warningHandler.outputWarning(MessageHandler.WARNING.TIMER_W001_GATE_AND_EXTCLOCK_ENABLED);
                gateModeIsActive = false;
            }

            if (this.gateModeIsActive)
            {
                if (getClockValue(txconVal) <= 0)
                {
                    if (hasExtPin())
                    {
                        if (psVal > prescalerLookup.get(0))
                        {
                            if (noCountState)
                            {
                                currentState = TimerState.GATEDROLLOVER_WITHPS;
                            }
                            else
                            {
                                currentState = TimerState.GATEDPSINCREMENT;
                            }
                        }
                        else
                        {
                            if (noCountState)
                            {
                                currentState = TimerState.GATEDROLLOVER_NOPS;
                            }
                            else
                            {
                                currentState = TimerState.GATEDINCREMENT_NOPS;
                            }
                        }
                    }
                    else
                    {
                        // Without a pin, currentState keeps its previous value, and the timer is
                        // still added to the active list.
                        warningHandler.outputWarning(MessageHandler.WARNING.TIMER_W002_NO_PIN_AVAILABLE);

                    }
                }
            }
            else if (externalClockSelected)
            {
                if (hasExtPin())
                {
                    externalClockMode = true;
                    if (psVal > prescalerLookup.get(0))
                    {
                        if (noCountState)
                        {
                            currentState = TimerState.EXTCLOCKROLLOVER_WITHPS;
                        }
                        else
                        {
                            currentState = TimerState.EXTCLOCKPSINCREMENT;
                        }
                    }
                    else
                    {
                        if (noCountState)
                        {
                            currentState = TimerState.EXTCLOCKROLLOVER_NOPS;
                        }
                        else
                        {
                            currentState = TimerState.EXTCLOCKINC_NOPS;
                        }
                    }
                }
                else
                {
                    // Without a pin, externalClockMode stays false, so the timer goes on the
                    // active list with its previous state.
                    warningHandler.outputWarning(MessageHandler.WARNING.TIMER_W001_GATE_AND_EXTCLOCK_ENABLED);
                }
            }
            else
            {
                if (!timerInAsynchMode)
                {
                }
                if (psVal > prescalerLookup.get(0))
                {
                    if (noCountState)
                    {
                        currentState = TimerState.ROLLOVER_WITHPS;
                    }
                    else
                    {
                        currentState = TimerState.PSINCREMENT;
                    }
                }
                else
                {
                    if (noCountState)
                    {
                        currentState = TimerState.ROLLOVER_NOPS;
                    }
                    else
                    {
                        currentState = TimerState.REGINCREMENT_NOPS;
                    }
                }
            }
            // The system clock drives the timer only when it is not clocked from the pin.
            // Otherwise it would count on both sources.
            if (!this.externalClockMode)
            {
                addToActiveList();
            }
            else
            {
                removeFromActiveList();
            }
        }
        else
        {
            // Turning the timer off clears the prescaler count, so counting restarts from a full
            // prescale period when it is turned on again.
            resetPrescaleCount();
            removeFromActiveList(); // Remove this from the update pool.
            clearInc();
        }

    }
    
    
    protected  void checkForAsynchMode()
    {
    	// Check to see if this peripheral is in Asynch mode.
    	if (data.isFieldAvailable(TimerField.TimerSFR.TXCON, TimerField.TXSYNC) )
    	{
    		// TXSYNC equal to 0 means asynchronous mode. On devices without the field,
    		// timerInAsynchMode keeps its previous value.
    		timerInAsynchMode = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXSYNC, data.getStoredValue(TimerField.TimerSFR.TXCON)) == 0;
    	}
    }

    /**
     * Reset for this timer peripheral. Starts everything off fresh. 
     */
    @Override
    public void reset()
    {
        // configure() recomputes psVal from TXCKPS when the timer is next turned on.
        psVal = 1;
        resetPrescaleCount();
        cycleInhibitCount = 0;
        inUpdate = false;
        this.setRunInPwrSave(false);
        removeFromActiveList();
        clearInc();
    }

    /**
     * Advances the state machine by one step. The gated states count only while currentPinState is
     * HIGH. The first LOW after a HIGH raises the interrupt once, and previousPinStateLow guards
     * against repeats.
     */
    protected  void processCurrentState(Pin.PinState currentPinState)
    {
        long tmrValue;
        long period;
        switch (currentState)
        {
            // Falls through on purpose. Both states increment the same way and differ only in the
            // state they move to next.
            case REGINCREMENT_WITHPS:

            case REGINCREMENT_NOPS:
               // Read the timer register
                tmrValue = getTMR();

                // read the period register
                period = getPR();

                tmrValue += 1;
                setTMR(tmrValue);

                // Entering a rollover state does not clear TMR. The next step clears it, so with
                // PR = 3 the count runs 0, 1, 2, 3, 0 and repeats every PR+1 steps.
                if (this.rolloverState(tmrValue, period))
                {
                    // Output Compare for Period State.
                    periodMatch();
                    // The interrupt is raised only on an exact match with a non-zero PR. A
                    // rollover caused by TMR already being past PR notifies observers but raises
                    // no interrupt.
                    if (period > 0 && tmrValue == period )
                    {
                        this.setInterrupt();
                    }
                    // The rollover state keeps the prescaled or unprescaled flavour of the state
                    // it came from.
                    if (currentState == TimerState.REGINCREMENT_NOPS)
                    {
                        currentState = TimerState.ROLLOVER_NOPS;
                    }
                    else
                    {
                        currentState = TimerState.ROLLOVER_WITHPS;
                    }

                }
                else if (currentState == TimerState.REGINCREMENT_WITHPS)
                {
                    currentState = TimerState.PSINCREMENT;
                }
                break;
            // With PR = 0 the state stays here and holds TMR at 0 on every step.
            case ROLLOVER_NOPS:
                // counter is reset
                setTMR(0);
                // Move to regular increment
                if (getPR() != 0)
                {
                    currentState = TimerState.REGINCREMENT_NOPS;
                }
                updateOC();
                break;
            case ROLLOVER_WITHPS:
                // TMR is held at PR for psVal steps before it is cleared, so the rollover count
                // lasts as long as any other prescaled count.
                prescaleCycleCount++;
                // once the prescaled rollover is reached, then the counter is reset, the prescaler cycle count is reset.
                if (prescaleCycleCount == psVal)
                {
                    setTMR(0);
                    resetPrescaleCount();
                    // Change the state to prescale increment if the period register is non-zero.
                    if (getPR() != 0)
                    {
                        currentState = TimerState.PSINCREMENT;
                    }
                    // MRO Event generated.
                    notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT,null);
                }
                break;
            case PSINCREMENT:
                // Prescaler value is incremented.
                prescaleCycleCount++;
                clearInc();
                // With psVal = 7 this runs 7 steps, and then REGINCREMENT_WITHPS adds the count on
                // the 8th step.
                if (prescaleCycleCount == psVal)
                {
                    // Prescaler resets and sets the state to standard increment
                    resetPrescaleCount();
                    currentState = TimerState.REGINCREMENT_WITHPS;
                }
                break;
            // The external clock states advance once per HIGH level reported by the pin observer,
            // not once per instruction cycle.
            case EXTCLOCKINC_NOPS:
                // Read the timer register
                tmrValue = getTMR();

                // read the period register
                period = getPR();

                tmrValue = tmrValue + 1;
                setTMR(tmrValue);
                // Clearing the low flag after each pin-driven step means a later LOW on the gated
                // path is seen as a new falling edge.
                previousPinStateLow = false;
                
                if (this.rolloverState(tmrValue, period))
                {
                    // Output Compare for PERIOD Match State.
                    periodMatch();
                    if (tmrValue  == period && period > 0)
                    {
                        setInterrupt();
                    }
                    currentState =
                            TimerState.EXTCLOCKROLLOVER_NOPS;
                }
                break;
            case EXTCLOCKROLLOVER_NOPS:
                // counter is reset
                setTMR(0);
                previousPinStateLow = false;
                // Move on to next state
                if (getPR() != 0)
                {
                    currentState =
                            TimerState.EXTCLOCKINC_NOPS;
                }
                updateOC();
                break;
            case EXTCLOCKINC_WITHPS:
                // Read the timer register
                tmrValue = getTMR();

                // read the period register
                period = getPR();
                tmrValue = tmrValue + 1;
                setTMR(tmrValue);
                previousPinStateLow = false;
                // Check to see whether or not the timer rolls over
                if (this.rolloverState(tmrValue, period))
                {
                    periodMatch();
                    if (period > 0 && tmrValue == period)
                    {
                        this.setInterrupt();
                    }

                    // Timer Needs to be rolled over
                    currentState =
                            TimerState.EXTCLOCKROLLOVER_WITHPS;
                }
                else
                {
                    currentState =
                            TimerState.EXTCLOCKPSINCREMENT;
                }
                break;
            case EXTCLOCKPSINCREMENT:
                // The prescaler is incremented until it hits the cycle count
                prescaleCycleCount++;
                clearInc();
                previousPinStateLow = false;
                if (prescaleCycleCount == psVal)
                {
                    // Prescaler resets and sets the state to standard increment
                    resetPrescaleCount();
                    this.currentState =
                            TimerState.EXTCLOCKINC_WITHPS;
                }
                break;
            case EXTCLOCKROLLOVER_WITHPS:

                prescaleCycleCount++;
                // once the prescaled rollover is reached, then the counter is reset, the prescaler cycle count is reset.
                previousPinStateLow = false;
                if (prescaleCycleCount == psVal)
                {
                    setTMR(0);
                    resetPrescaleCount();
                    // Change the state to prescale increment if the period register is non-zero.
                    if (getPR() > 0)
                    {
                        currentState =
                                TimerState.EXTCLOCKPSINCREMENT;
                    }
                    // MRO Event generated.
                    updateOC();
                }
                break;
            case GATEDINCREMENT_NOPS:
                // In gated mode reaching PR raises no interrupt. The interrupt comes only from the
                // gate pin going low.
                if (currentPinState == Pin.PinState.HIGH)
                {
                    // Read the timer register
                    tmrValue = getTMR();

                    // read the period register
                    period = getPR();

                    tmrValue = tmrValue + 1;
                    setTMR(tmrValue);
                    previousPinStateLow = false;
                    // Check to see whether or not the timer rolls over
                    if (this.rolloverState(tmrValue, period))
                    {
                        periodMatch();
                        currentState =
                                TimerState.GATEDROLLOVER_NOPS;
                    }
                }
                else if (!previousPinStateLow && currentPinState == Pin.PinState.LOW)
                {
                    // The gate closed after counting, so the interrupt is raised once for this
                    // falling edge.
                    setInterrupt();
                    previousPinStateLow = true;
                }
                break;
            case GATEDROLLOVER_NOPS:
                // counter is reset
                if (currentPinState == Pin.PinState.HIGH)
                {
                    setTMR(0);
                    previousPinStateLow = false;
                    // Move on to next state
                    if (getPR() != 0)
                    {
                        currentState =
                                TimerState.GATEDINCREMENT_NOPS;
                    }
                    notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT,null);
                }
                else if (!previousPinStateLow && currentPinState == Pin.PinState.LOW)
                {
                    setInterrupt();
                    previousPinStateLow = true;
                }
                break;
            case GATEDINCREMENT_WITHPS:
                if (currentPinState == Pin.PinState.HIGH)
                {
                    tmrValue = getTMR();

                    // read the period register
                    period = getPR();
                    tmrValue = tmrValue + 1;
                    setTMR(tmrValue);
                    previousPinStateLow = false;
                    // Check to see whether or not the timer rolls over
                    if (this.rolloverState(tmrValue, period))
                    {
                        // Timer Needs to be rolled over
                        periodMatch();
                        currentState =
                            TimerState.GATEDROLLOVER_WITHPS;
                    }
                    else
                    {
                        currentState =
                                        TimerState.GATEDPSINCREMENT;
                    }
                  
                }
                else if (!previousPinStateLow && currentPinState == Pin.PinState.LOW)
                {
                    setInterrupt();
                    previousPinStateLow = true;
                }
                break;
            case GATEDROLLOVER_WITHPS:
                if (currentPinState == Pin.PinState.HIGH)
                {

                    prescaleCycleCount++;
                    // once the prescaled rollover is reached, then the counter is reset, the prescaler cycle count is reset.
                    previousPinStateLow = false;
                    if (prescaleCycleCount == psVal)
                    {
                        setTMR(0);
                        resetPrescaleCount();
                        // Change the state to prescale increment if the period register is non-zero.
                        if (getPR() != 0)
                        {
                            currentState =
                                    TimerState.GATEDPSINCREMENT;
                        }
                        // MRO Event generated.
                        updateOC();
                    }

                }
                else if (!previousPinStateLow && currentPinState == Pin.PinState.LOW)
                {
                    setInterrupt();
                    previousPinStateLow = true;
                }
                break;
            case GATEDPSINCREMENT:
                // The prescaler is incremented until it hits the cycle count
                if (currentPinState == Pin.PinState.HIGH)
                {
                    prescaleCycleCount++;
                    previousPinStateLow = false;
                    if (prescaleCycleCount == psVal)
                    {
                        // Prescaler resets and sets the state to standard increment
                        resetPrescaleCount();
                        this.currentState =
                                TimerState.GATEDINCREMENT_WITHPS;
                    }
                }
                else if (!previousPinStateLow && currentPinState == Pin.PinState.LOW)
                {
                    setInterrupt();
                    previousPinStateLow = true;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Rechecks whether a rollover event has occurred, e.g. due to the PRx register
     * value being smaller than the current value, and moves the state machine
     * to the matching rollover state.
     */
    public void recheckTMR()
    {
        // Called after a user write to TMRX. A count already at or past PR moves the state machine
        // straight to the matching rollover state.
        long tmrValue = getTMR();
        long period = getPR();
        // This reads the live TXCON rather than the stored copy, so the interrupt depends on the
        // on bit as it is now.
        long txconVal = data.getMappedSFR(TimerField.TimerSFR.TXCON).read();
        boolean tmrOn = this.data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXON, txconVal) == 1;
        if (rolloverState(tmrValue, period))
        {
            periodMatch();
            if (tmrOn && period > 0)
            {
                this.setInterrupt();
            }

            switch (this.currentState)
            {
                case REGINCREMENT_WITHPS:
                case ROLLOVER_WITHPS:
                    currentState = TimerState.ROLLOVER_WITHPS;
                    break;
                case REGINCREMENT_NOPS:
                case ROLLOVER_NOPS:
                case PSINCREMENT:
                    currentState = TimerState.ROLLOVER_NOPS;
                    break;
                case EXTCLOCKINC_NOPS:
                case EXTCLOCKROLLOVER_NOPS:
                case EXTCLOCKPSINCREMENT:
                    currentState = TimerState.EXTCLOCKROLLOVER_NOPS;
                    break;
                case EXTCLOCKINC_WITHPS:
                case EXTCLOCKROLLOVER_WITHPS:
                    currentState = TimerState.EXTCLOCKROLLOVER_WITHPS;
                    break;
                case GATEDINCREMENT_NOPS:
                case GATEDROLLOVER_NOPS:
                case GATEDPSINCREMENT:
                    currentState = TimerState.GATEDROLLOVER_NOPS;
                    break;
                case GATEDINCREMENT_WITHPS:
                case GATEDROLLOVER_WITHPS:
                    currentState = TimerState.GATEDROLLOVER_WITHPS;
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Updates the timers according to the current state.
     */
    @Override
    public void update()
    {
        // The current TXCKI level is what the gated states test. The other states ignore it.
        processCurrentState(this.getPinValue(TimerPin.TXCKI));
    }

    /**
     * updateOC updates the currently set output compare modules on this timer
     */
    void updateOC()
    {
        // This sends the ROLLOVER event. periodMatch() below sends PERIOD_MATCH, so observers can
        // tell a PR match from the counter being cleared.
        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT,Timer.TimerEvent.ROLLOVER);
    }

    /**
     * periodMatch notifies the observers of this timer of a period match
     */
    void periodMatch()
    {
    	notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT,Timer.TimerEvent.PERIOD_MATCH);
    }

    @Override
    public short getPrescalerValue()
    {
        // This returns the lookup value (0, 7, 63 or 255), not the TXCKPS field itself.
        int prescalerRatio = (int) this.data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCKPS, this.data.getStoredValue(TimerField.TimerSFR.TXCON));
        // An out-of-range field falls back to index 0, meaning no prescaling.
        if ( prescalerRatio < 0 || prescalerRatio > 3 ) // error!
        {
            prescalerRatio = 0;
        }
        return prescalerLookup.get(prescalerRatio).shortValue();
    }

    
    @Override
    public void setMode(Enum<? extends TimerMode> mode)
    {
        // The cast throws ClassCastException for any mode that is not a TimerAMode.
        this.timerMode = (TimerAMode)mode;
    }

    /**
     * pulsePrescaler pulses the prescaler, incrementing the prescaler if the prescaler is not equal to the max.
     */
    protected void pulsePrescaler()
    {
        // 1. check current prescaler value
        int currentPrescaleRatio = getPrescalerValue();
        // With a ratio n above 1, the count climbs from 0 to n and is cleared on the next pulse.
        // For example, 7 gives one full cycle every 8 pulses.
        if (currentPrescaleRatio > 1)
        {
            // Prescaler is still incrementing.
            if (prescaleCycleCount == currentPrescaleRatio)
            {
                // Rollover occurs.
                resetPrescaleCount();
            }
            else
            {
                // increment prescaler
                prescaleCycleCount++;
            }
        }
        else if (currentPrescaleRatio == 1)
        {
            // rollover occurs for next pulse, so reset the psVal.
            resetPrescaleCount();
        }
    }

    @Override
    public void triggerTimer()
    {
        long timerValue = 0;
        int prescalerValue = getPrescalerValue();
        if ((prescalerValue > 1 && prescaleCycleCount == prescalerValue) ||
        		(prescalerValue == 1))
        {
        }
    }

    /**
     * incTimerCheckRollover checks the stored timer count against the period register.
     * On a match the observers are notified and, unless gate mode is active, the
     * interrupt is set.
     *
     * @return true if a rollover occurred.
     */
    @Override
    public boolean incTimerCheckRollover()
    {
        boolean rollover_occurred = false;
        long timerValue = this.data.getStoredValue(TimerField.TimerSFR.TMRX);
        // While cycleInhibitCount is non-zero, for cycles after a TMR write, no match check is
        // made.
        if (cycleInhibitCount == 0 )
        {       	
            if (timerValue == getPR())
            {
                notifyObservers();
                // In gate mode, observers are notified but the interrupt is left to the gate's
                // falling edge.
                if (!gateModeIsActive)
                    setInterrupt();
                rollover_occurred = true;
                timerValue = 0;
            }
            else
            {
            	timerValue++;
            }          
        }
        return rollover_occurred;
    }

    /**
     * resetPrescaleCount resets the prescaler cycle count so the next
     * prescale cycle starts over again.
     */
    @Override
    protected void resetPrescaleCount()
    {
        this.prescaleCycleCount = 0;
    }
    
    /**
     * Decides whether the timer counts in the processor's current operating mode. It overwrites
     * runInPowerSave on every call.
     */
    protected boolean timerIsRunning()
    {
        /*	The timer runs in power save only in asynchronous mode
         *  when it is on and clocked from the external pin.
         */
    	if (this.timerInAsynchMode)
        {
            if (this.timerOn)
            {
                if (this.externalClockMode)
                    this.runInPowerSave = true;
                else
                    this.runInPowerSave = false;
            }
            else
            {
              this.runInPowerSave = false;
            }

         }
    	else
    	{ //Synchronous timer mode
            runInPowerSave = false;
    	}
       
        boolean runState = false;
        // Sleep allows counting only with runInPowerSave. Idle allows it unless stop-in-idle is
        // set. Any mode that is not power saving always allows it.
        OperatingMode processorMode = processor.getOperatingMode();
        runState |= processorMode.isSleep() && runInPowerSave;
        runState |= (processorMode == OperatingMode.IDLE) && !timerStopInIdle; 
        runState |= !processorMode.isPowerSavingMode();
        return runState;
    }
  
    
    protected boolean runInPowerSave = false;
    protected SFR.SFRObserver controlObserver = null;
    protected Pin.PinObserver pinObserver = null;
    
    /*
     * pulse counts, used to tell if the prescaler has been reached, or the input signal has been pulsed.
     */
    protected short prescaleCycleCount;
    /*
     * cycleInhibitCount is the number of cycles remaining that the timer must be inhibited for
     * while the TMR is written.
     */
    protected short cycleInhibitCount;
    
    /*
     * timerMode defines the timer mode. This enumeration is cast based on the peripheral subtype.
     * For example, for the TimerA subtype, the timer mode will be cast as that of the timerA mode.
     */
    protected TimerMode timerMode;

    /*
     * previousPinStateLow is a boolean denoting whether the gate/clock pin was last seen low.
     */
    protected boolean previousPinStateLow;

    /**
     * inUpdate is a boolean denoting whether or not the timer update has been called.
     */
    protected boolean inUpdate;

    /**
     * timerStopInIdle denotes whether or not the timer should stop
     * in idle mode.
     */
    protected boolean timerStopInIdle;

    /**
     * denotes whether or not this timer's gate mode is active.
     */
    protected boolean gateModeIsActive;
    protected boolean gateSignal = false;
    protected boolean gateSignalPrev = false;

    protected boolean timerInAsynchMode;
   
    /**
     * Whether the timer is switched on.
     */
    protected boolean timerOn;
  
    /**
     * Whether the counter is clocked from the external pin.
     */
    protected boolean externalClockMode;

    /**
     * This is the lookup value from getPrescalerValue, compared with prescaleCycleCount. The value
     * 0 means no prescaling.
     */
    protected long psVal;
    protected TimerState currentState, savedState;

    protected long prevTXCONValue = 0;

   
}
