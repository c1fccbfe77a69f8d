/*
 * Simulates a timer peripheral that counts as a 16-bit timer through the inherited Timer1 logic,
 * or as a 32-bit timer when the T32 field of TXCON is set, with TMRY and PRH as the high halves of
 * count and period. init picks a prescaler table by datasheet, finds the paired high peripheral
 * (TMR3 or TMR5), and attaches Timer2SFRObserver to the timer registers. TXCON writes reach
 * configure(), which chooses a TimerState from gate, clock source, prescaler and whether period
 * and count are both zero. update() then advances update32bit() one step per call while running,
 * and TMRX writes re-run the match check.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Timer;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Reuses Timer1 for all 16-bit behaviour: configure, reset and update delegate to the superclass.
 * This class only adds the 32-bit path and the postscaler.
 */
public class Timer2 extends Timer1 {

    /**
     * Maps each modifier to the datasheet numbers it applies to. init only consults
     * PRESCALER_RANGE, to choose the prescaler lookup table.
     */
    private enum DataSheetModifiers
    {
        /**
         * Datasheets in this set get a three-entry prescaler table in init instead of the
         * four-entry default.
         */
        PRESCALER_RANGE(31037);

        private final Set<Integer> dataSheetNumbers;

        DataSheetModifiers(Integer... dataSheetNumber) {
            // The varargs constructor lets one modifier list several datasheet numbers; the set
            // gives containsDataSheet a direct membership test.
            dataSheetNumbers = new HashSet<Integer>(Arrays.asList(dataSheetNumber));
        }

        public boolean containsDataSheet(int dsNumber)
        {
            return (dataSheetNumbers.contains(dsNumber));
        }
    }

    public Timer2(String name) {
        super(name);

    }

    protected SFR.SFRObserver timerHighObserver = null;
    /**
     * Read only by disableIn32BitMode, where it is combined with the 32-bit timer mode.
     */
    protected boolean timerIsHighComponent = false;
    /**
     * True between set32BitMode and clearTimer32BitMode; configure and reset use it to decide
     * whether 32-bit mode must be left.
     */
    protected boolean timer24Is32BitMode = false;
    /**
     * Set in init to TMR3 or TMR5, depending on the instance parameter; it stays null for other
     * instances, so set32BitMode then has no partner to switch.
     */
    protected Timer highPeripheral = null;
    /**
     * True only when a PRH register is mapped. Every TMRY and PRH accessor below checks it,
     * writing nothing and reading 0 when it is false.
     */
    protected boolean timerHasHighComponent = false;
    
    /**
     * overflow is the count mask for each width: 0xFFFF for 16 bits, and all 32 bits set for
     * 32-bit mode (-1 as an int).
     */
    public enum Timer2Mode implements TimerMode{ Mode16Bit(0x0000FFFF), Mode32Bit(0xFFFFFFFF);
        int overflow;
        Timer2Mode(int overflow){ this.overflow = overflow;}
        public int overflow(){return overflow;}
    }

    //Post-scaler
    private boolean postscalerEnabled = false;
    /**
     * Number of period matches seen since the last postscaled interrupt; setInterrupt resets it to
     * 0 when the flag is raised.
     */
    private int postscalerCount = 0;
    /**
     * Matches needed per interrupt, taken from the TOUTPS field by configure.
     */
    private int postscalerValue = 0;

    private boolean isPostScalerEnabled()
    {
        return postscalerEnabled;
    }

    /**
     * Single observer for TMRX reads and writes and for TXCON, PR and PRH writes. It reacts only
     * to internal change events and to TMRX reads.
     */
    private class Timer2SFRObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource src) {
            // Logs every notification, including ones that are then ignored.
            MPLABLogger.mplog.fine(Timer.peripheralObserverNotice(name, generator.getName(), event.name()));

            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && src == SFR.SFRObserver.SFREventSource.INTERNAL) {
                String tmrxName = data.getMappedSFR(TimerField.TimerSFR.TMRX).getName();
                if (generator.getName().equals(tmrxName)) {
                    // internalWrite marks changes made by the timer's own register updates, so
                    // these are not handled again as user writes.
                    if(!internalWrite) {
                        // In 32-bit mode a write to TMRX also loads the high half from the holding
                        // register TMRXH into TMRY. This happens before the recheck below, so
                        // recheckTimer32 sees the full 32-bit value.
                        if ( getT32Value() == 1) {
                            long tmrhld = data.getMappedSFR( TimerField.TimerSFR.TMRXH ).read();
                            setTMRY(tmrhld);
                        }
                        // Any write to the count restarts the prescaler count, so the next
                        // increment takes a full prescale period.
                        clearPSCount();
                        // After a count write, the match check uses the 32-bit or 16-bit path
                        // according to T32.
                        if( getT32Value() == 1 ) {
                            recheckTimer32();
                        } else {
                            recheckTMR();
                        }

                        delayExecution();
                    }

                } else if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TXCON).getName())) {
                    // For TXCON the register's current value is the starting point; only external
                    // writes go through modifyOnTCONWrite.
                    long genVal = generator.read();
                    //if it was an external write, we need to readjust the value.
                    if (!internalWrite) {
                        genVal = modifyOnTCONWrite(genVal);
                        // The snapshot is taken and the adjusted value stored before configure
                        // runs, because configure reads the stored value, not the register.
                        data.takeSnapshot(TimerField.TimerSFR.TXCON);
                        data.setStoredValue(TimerField.TimerSFR.TXCON, genVal);
                        configure();
                    } else {
                        //we already adjusted the value internally, just store it
                        data.setStoredValue(TimerField.TimerSFR.TXCON, genVal);
                    }
                }

            } else if (event == SFR.SFRObserver.SFREvent.SFR_READ && generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TMRX).getName())) {
                // Reading TMRX in 32-bit mode copies the current TMRY into TMRXH without
                // notifying, so a later TMRXH read returns the high half that matches the low half
                // just read.
                if (timerHasHighComponent && getT32Value() == 1) {
                    long tmry = getTMRY();
                    data.getMappedSFR(TimerField.TimerSFR.TMRXH).writeWithoutNotify(tmry);
                }
            }

        }
    }
    /**
     * Writes TMRY without notifying its observers, unlike setTMRH, which uses a notifying write.
     * Does nothing when there is no high component.
     */
    protected void setTMRY(long val)
    {
        if(timerHasHighComponent) {
            data.getMappedSFR(TimerField.TimerSFR.TMRY).writeWithoutNotify(val);
        }
    }
    /**
     * Returns 0 when no high register is mapped, so combined values reduce to the low 16 bits.
     */
    protected long getTMRY()
    {
        if(timerHasHighComponent) {
            return data.getMappedSFR(TimerField.TimerSFR.TMRY).read();
        }
        return 0;
    }
    /**
     * Sets up the timer for the current processor. It can run more than once: observers from a
     * previous call are removed before new ones are added.
     */
    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc) {
        super.init(dataStore, periphDesc);

        //grab the processor object
        processor = dataStore.getProcessor();
        
        //get timers based on the selected datasheet
        int datasheetVal = dataStore.getDatasheet();
        
        // The table is indexed by the TXCKPS field. For example, index 2 gives a ratio of 64 with
        // the default table and 16 with the three-entry table.
        if (DataSheetModifiers.PRESCALER_RANGE.containsDataSheet(datasheetVal)) {
            //data sheet 31037 uses 16, 4, 1
            prescalerLookup = Arrays.asList(1, 4, 16);
        } else {
            //base prescalerLookup values, used by all datasheets except 31037
            prescalerLookup = Arrays.asList(1, 8, 64, 256);
        }
        
        // Parameter 0 of the peripheral description selects the partner timer. Any pattern other
        // than "2" or "4" leaves highPeripheral null.
        if (periphDesc.getParam(0).getPattern().equals("2")) {
            highPeripheral = (Timer) processor.getPeripheralSet().getPeripheral("TMR3");
		} else if(periphDesc.getParam(0).getPattern().equals("4")) {
            highPeripheral = (Timer) processor.getPeripheralSet().getPeripheral("TMR5");
		}

        // Assertions are checked only when the JVM runs with assertions enabled. A failure is
        // turned into a SimulatorException carrying the data store's init failure type and
        // message.
        try {
            SFR sfrTMRX = data.getMappedSFR(TimerField.TimerSFR.TMRX);
            SFR sfrTXCON = data.getMappedSFR(TimerField.TimerSFR.TXCON);
            SFR sfrPR = data.getMappedSFR(TimerField.TimerSFR.PR);
            SFR sfrPRH = data.getMappedSFR(TimerField.TimerSFR.PRH);



            assert sfrTMRX != null : TimerField.TimerSFR.TMRX + " not found.";
            assert sfrTXCON != null : TimerField.TimerSFR.TXCON + " not found.";
            assert sfrPR != null : TimerField.TimerSFR.PR + "not found.";


            // A mapped PRH is what makes this instance capable of 32-bit operation.
            if (sfrPRH == null) {
                timerHasHighComponent = false;
            } else {
                timerHasHighComponent = true;
            }

            // The old pin observer is removed before a new one is attached, so repeated init calls
            // leave exactly one observer on the external clock pin.
            if (hasExtPin()) {
                //The extenal clock pin
                Pin p = pinIn.get(Timer1Pin.TXCKI);
                p.removeObserver(pinObserver);
                pinObserver = new TimerPinObserver();
                p.addObserver(pinObserver);
            }
            // Removing the previous observer first keeps a re-run of init from delivering each SFR
            // event twice.
            if (controlObserver != null) {
                sfrTMRX.removeObserver(controlObserver);
                sfrTXCON.removeObserver(controlObserver);
                sfrPR.removeObserver(controlObserver);

                if (sfrPRH != null && timerHasHighComponent)
                    sfrPRH.removeObserver(controlObserver);
            }

            controlObserver = new Timer2SFRObserver();
           
            // TMRX needs a READ registration as well, for the TMRXH latch done in the observer.
            sfrTMRX.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.READ);
            sfrTMRX.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrTXCON.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrPR.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            if (sfrPRH != null && timerHasHighComponent) {
                sfrPRH.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            }
        } catch (AssertionError ae) {
            SimulatorException.FailType failType = data.getInitFailType();
            String failMessage = data.getInitFailMessage();
            throw new SimulatorException(failType, failMessage);
        }

        // Every init ends in 16-bit mode with no pending inhibit; configure switches to 32 bits
        // later if T32 is set.
        inUpdate = false;
        cycleInhibitCount = 0;
        timer24Is32BitMode = false;
        timerMode = Timer2Mode.Mode16Bit;
    }
    /**
     * Reads the live T32 bit from the SFR that holds it, not the stored TXCON value. Returns 0
     * when no SFR carries the T32 field.
     */
    private long getT32Value() {
        SFR t32SFR = data.getFieldSFR( TimerField.T32 );
        if( t32SFR != null ) {
        long t32Val = t32SFR.read();
        return data.getFieldValue( TimerField.TimerSFR.TXCON, TimerField.T32, t32Val );
        }
        return 0;
    }
    /**
     * Applies the stored TXCON value. With T32 clear it falls back to the inherited 16-bit
     * configure; with T32 set it chooses one of the 32-bit states and activates or deactivates the
     * timer.
     */
    @Override
    protected void configure() {
        long txconVal = data.getStoredValue(TimerField.TimerSFR.TXCON);

        // A TOUTPS value above 0 enables the postscaler with that count; 0 disables it. If the
        // field does not exist, the previous postscaler setting is kept.
        if( data.isFieldAvailable(TimerField.TimerSFR.TXCON, TimerField.TOUTPS) ) {
            long postVal = data.getFieldValue( TimerField.TimerSFR.TXCON, TimerField.TOUTPS, txconVal );
            if( postVal > 0 ) {
                postscalerEnabled = true;
                postscalerValue = (int)postVal;
            } else {
                postscalerEnabled = false;
            }
        }
        /*
         * The timer can run in either 16 bit mode or 32 bit mode.
         * if T32 is off, then we run in 16 bit mode
         * If T32 is on then we run in 32 bit mode
         */
        if( getT32Value() == 0) {
            // Leaving 32-bit mode first makes the inherited configure see Mode16Bit, so
            // getPeriodValue uses PR alone.
            if(isTimer32BitMode()) {
                clearTimer32BitMode();
            }
            super.configure();
            return;
        }
        else {

            timerClockExternal = getClockIsExternal(txconVal);

            // The TMRXON, gate and idle settings are decoded from the same stored value used for
            // the clock source.
            timerOn = (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXON, txconVal) == 1);
            timerStopInIdle = getSIDL(txconVal);
            boolean gateOn = (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXGE, txconVal) == 1);

            /*
             * When the timer is enabled, we need to set inactive until we
             * need to do something.  Then later we check state
             * to determine how to handle.
             */
            if (timerOn) {
                // Turning on or reconfiguring the timer restarts the prescaler count.
                clearPSCount();
                /*
                 * Timer can run in powersave if TSIDL is 0 because
                 * it can be driven by an external interrupt
                 */
                if (timerStopInIdle) {
                    // TSIDL set means the timer must stop in idle, so it is not kept running in
                    // power-save modes.
                    setRunInPwrSave(false);
                } else {
                    setRunInPwrSave(true);
                }

                /*
                 * We use this in determining what to do in cases where
                  * the period is zero.
                 */
                set32BitMode();
                // set32BitMode runs first so that getPeriodValue combines PRH as well. Example:
                // TMR 0x1234 and TMRH 0x0001 give 0x00011234.
                long timerVal = (getTMR() | (getTMRH() << 16));
                // When period and count are both zero, the rollover state is chosen. It holds the
                // count at zero until a non-zero period appears.
                boolean noCountState = (getPeriodValue() == 0 && timerVal == 0);
                // psRead is the raw TXCKPS index and only decides between the with-prescaler and
                // no-prescaler states. psVal is the ratio that prescaleCycleCount counts up to,
                // and the count is cleared if that ratio changes.
                int psRead = (int)data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCKPS, txconVal);
                if( psVal != getPrescalerValue() )
                    clearPSCount();
                psVal = getPrescalerValue();

                // A gate with an external clock returns here without choosing a state or joining
                // the active list.
                if (gateOn) {
                    if (timerClockExternal) {
                        return;
                    } else {
                        /*
                         * gate is on but clock is internal.  Set behaviors based on
                         * prescalerLookup value
                         */
                        if (psRead > 0) {
                            //gate on, with prescaler
                            if (noCountState) {
                                // Example: TXCKPS 1 with PR, PRH, TMR and TMRH all 0 selects
                                // GATED32ROLLOVER_WITHPS; any non-zero period or count selects
                                // GATED32PSINCREMENT instead.
                                currentState = TimerState.GATED32ROLLOVER_WITHPS;
                            } else {
                                currentState = TimerState.GATED32PSINCREMENT;
                            }

                        } else {
                            //gate on, no prescaler
                            if (noCountState) {
                                currentState = TimerState.GATED32ROLLOVER_NOPS;
                            } else {
                                currentState = TimerState.GATED32INCREMENT_NOPS;
                            }
                        }
                    }
                } else {
                    if (timerClockExternal) {
                        if (psRead > 0) {
                            //External clock with prescaler
                            if (noCountState) {
                                currentState = TimerState.EXTCLK32ROLLOVER_WITHPS;
                            } else {
                                currentState = TimerState.EXTCLK32PSINCREMENT;
                            }

                        } else {
                            //External clock, no prescaler
                            if (noCountState) {
                                currentState = TimerState.EXTCLK32ROLLOVER_NOPS;
                            } else {
                                currentState = TimerState.EXTCLK32INCREMENT_NOPS;
                            }
                        }
                    } else {
                        //internal clock
                        if (psRead > 0) {
                            if (noCountState) {
                                // Example: gate off, internal clock, TXCKPS 2 and a period of
                                // 0x100 select TIMER32PSINCREMENT, so the count advances once
                                // every psVal update steps.
                                currentState = TimerState.TIMER32ROLLOVER_WITHPS;
                            } else {
                                currentState = TimerState.TIMER32PSINCREMENT;
                            }
                        } else {
                            if (noCountState) {
                                currentState = TimerState.TIMER32ROLLOVER_NOPS;
                            } else {
                                currentState = TimerState.TIMER32REGINCREMENT_NOPS;
                            }
                        }

                    }

                }
                // The timer joins the active list so update is called, and then execution is
                // delayed.
                addToActiveList();
                delayExecution();
            } else {
                // Turning the timer off also leaves 32-bit mode, so later period reads use PR
                // alone.
                if (isTimer32BitMode()) {
                    clearTimer32BitMode();
                }

                //Clear our prescaler count value
                clearPSCount();
                //If it's turned off, remove it from the processor list
                delayedRemovePeripheral();
            }
        }
    }

    /**
     * Overridden to do nothing for this timer.
     */
    @Override
    protected void checkForAsynchMode() {
        /*
         *When timer is used to generate an asynchronous event  
         *it should not be involved with any other timer's function
         *The peripheral that uses this timer in Async mode should take 
         *care of this. 
         */
    }

    /**
     * Writes TMRY with a notifying write; does nothing when no high register is mapped.
     */
    protected void setTMRH(long value) {
        if(timerHasHighComponent) {
            data.getMappedSFR(TimerField.TimerSFR.TMRY).write(value);
        }

    }

    /**
     * A 32-bit period match is reported to peripheral observers as a PERIPH_EVENT with no data.
     */
    private void set32BitPeriodMatch() {
        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
    }

    /**
     * Read-modify-write of the IFS register that holds TMRYIF, so the other flag bits in that
     * register are kept.
     */
    private void set32bitInterrupt()
    {

        SFR sfrIFS = data.getFieldSFR(TimerField.TMRYIF);
        long intconVal = sfrIFS.read();
        intconVal = data.setFieldValue(TimerField.TimerSFR.IFS, TimerField.TMRYIF, intconVal, 1);
        sfrIFS.write(intconVal);
    }

    /**
     * In 32-bit mode the period is PRH in the high half and PR in the low half. Example: PR 0xFFFF
     * and PRH 0x0002 give 0x2FFFF. Otherwise PR alone is used.
     */
    @Override
    protected long getPeriodValue() {
        long periodValue = 0;
        if(timerMode == Timer2Mode.Mode32Bit ) {
            periodValue = (getPR() | (getPRH() << 16));
        }
        else {
            periodValue = getPR();
        }
        return periodValue;
    }

    protected boolean isTimer32BitMode() {
        return timer24Is32BitMode;
    }

    protected void clearTimer32BitMode() {
        timerMode = Timer2Mode.Mode16Bit;
        timer24Is32BitMode = false;
    }

    /**
     * Also puts the partner peripheral into 32-bit mode through a Timer3 cast, when init found
     * one.
     */
    protected void set32BitMode() {
        timer24Is32BitMode = true;
        timerMode = Timer2Mode.Mode32Bit;

        if (highPeripheral != null) {
            //The highPeripheral is the seccond 16 bits that combine with this one to form our 32bit mode
            ((Timer3) highPeripheral).set32BitMode();
        }
    }
    protected long getPRH() {
        if( timerHasHighComponent ) {
        return (data.getMappedSFR(TimerField.TimerSFR.PRH).read());
        }
        return 0;
    }

    protected long getTMRH() {
        if( timerHasHighComponent ) {
            return (data.getMappedSFR(TimerField.TimerSFR.TMRY).read());
        }
        return 0;
    }

    protected void setPRH(long value) {
        if(timerHasHighComponent) {
            data.getMappedSFR(TimerField.TimerSFR.PRH).write(value);
        }

    }

    /**
     * 32-bit mode is cleared before the inherited reset, so that reset runs in 16-bit mode.
     */
    @Override
    public void reset() {
        clearTimer32BitMode();
        super.reset();
    }

    @Override
    public void triggerCounter(Pin pin) {
        pin.get();

        switch(currentState) {
            
        }

    }

    /**
     * The 32-bit step runs only while timerRunning and comes first; the inherited update runs on
     * every call.
     */
    @Override
    public void update() {
        if(timerRunning)
            update32bit();
        super.update();
    }

    /**
     * Advances the 32-bit state machine by one step. Gated states count while the gate pin is high
     * and set TMRYIF on the first low step after a high one. External-clock states act only on a
     * rising edge (low then high). Internal states act on every call. previousPinStateLow keeps
     * the edge state and makes each low phase raise the flag only once.
     */
    public void update32bit() {
         Pin.PinState pinState = currentPinState;

        switch (currentState) {
            case GATED32INCREMENT_NOPS:
                if (pinState == Pin.PinState.HIGH) {
                    // Example: count 0x0000FFFF plus 1 is 0x10000; TMR becomes 0 and TMRH becomes
                    // 1.
                    long tmr = (getTMR() | (getTMRH() << 16));
                    long pr = (getPR() | (getPRH() << 16));
                    tmr += 1;
                    setTMR(tmr & 0xFFFF);
                    setTMRH(tmr >> 16);
                    previousPinStateLow = false;

                    // On a match the next high step clears the count through the rollover state.
                    if (tmr == pr) {
                        set32BitPeriodMatch();
                        currentState = TimerState.GATED32ROLLOVER_NOPS;

                    }
                } else if (!previousPinStateLow && pinState == Pin.PinState.LOW) {
                    set32bitInterrupt();
                    previousPinStateLow = true;
                }
                break;
            // Reached after psVal prescaled high steps. It makes one increment, then returns to
            // prescale counting unless the count matched the period.
            case GATED32INCREMENT_WITHPS:
                if (pinState == Pin.PinState.HIGH) {

                    long tmr = (getTMR() | (getTMRH() << 16));
                    long pr = (getPR() | (getPRH() << 16));

                    tmr = tmr + 1;
                    setTMR(tmr & 0xFFFF);
                    setTMRH(tmr >> 16);


                    previousPinStateLow = false;
                    if (tmr == pr) {
                        set32BitPeriodMatch();
                        currentState = TimerState.GATED32ROLLOVER_WITHPS;
                    } else {
                        currentState = TimerState.GATED32PSINCREMENT;
                    }
                } else if (!previousPinStateLow && pinState == Pin.PinState.LOW) {
                    set32bitInterrupt();
                    previousPinStateLow = true;
                }
                break;
            case GATED32PSINCREMENT:
                if (pinState == Pin.PinState.HIGH) {
                    prescaleCycleCount++;
                    clearInc();

                    previousPinStateLow = false;

                    // Example: with psVal 8, the eighth high step resets the prescale count and
                    // lets the next high step increment the count.
                    if (prescaleCycleCount == psVal) {

                        resetPrescaleCount();
                        currentState = TimerState.GATED32INCREMENT_WITHPS;
                    }
                } else if (!previousPinStateLow && pinState == Pin.PinState.LOW) {

                    set32bitInterrupt();
                    previousPinStateLow = true;
                }
                break;
            // Clears the count on each high step and stays here while the combined period is zero,
            // so the count cannot advance past zero.
            case GATED32ROLLOVER_NOPS:
                if (pinState == Pin.PinState.HIGH) {
                    long pr = (getPR() | (getPRH() << 16));

                    setTMR(0);
                    setTMRH(0);

                    previousPinStateLow = false;

                    if (pr != 0) {
                        currentState = TimerState.GATED32INCREMENT_NOPS;
                    }
                } else if (!previousPinStateLow && pinState == Pin.PinState.LOW) {
                    set32bitInterrupt();
                    previousPinStateLow = true;
                }
                break;
            // The clear waits for a full prescale period, so the value that matched the period
            // stays visible for psVal high steps.
            case GATED32ROLLOVER_WITHPS:
                if (pinState == Pin.PinState.HIGH) {
                    prescaleCycleCount++;

                    previousPinStateLow = false;
                    if (prescaleCycleCount == psVal) {
                        long pr = getPR() | (getPRH() << 16);
                        setTMR(0);
                        setTMRH(0);

                        resetPrescaleCount();
                        if (pr != 0L) {
                            currentState = TimerState.GATED32PSINCREMENT;

                        }
                    }

                } else if (!previousPinStateLow && pinState == Pin.PinState.LOW) {
                    set32bitInterrupt();
                    previousPinStateLow = true;
                }
                break;
            case EXTCLK32INCREMENT_NOPS:
                //Count on rising edge of external clock when there's no prescaleCountValue
                if (previousPinStateLow && pinState == Pin.PinState.HIGH)
                {

                    previousPinStateLow = false;
                    boolean rollover = incrementInternalTimer();
                    //when we get a rollover, we clear the timer values, then in EXTCLK_NOPS_ROLLOVER mode when the timer goes high, we clear the inc var
                    //and start again with EXTCLK_NOPS_INCREMENT mode
                    if (rollover) {
                        currentState = TimerState.EXTCLK32ROLLOVER_NOPS;
                    }
                } else if (pinState == Pin.PinState.LOW) {
                    previousPinStateLow = true;
                }
                break;
            // The count is zeroed on the next rising edge after a match; with a zero period the
            // count stays at zero.
            case EXTCLK32ROLLOVER_NOPS:
                //Rising edge of external clock when there's no prescaleCountValue
                if (previousPinStateLow && pinState == Pin.PinState.HIGH)
                {
                    setTMR( 0 );
                    setTMRH( 0 );
                    previousPinStateLow = false;
                    if (getPeriodValue() != 0L) {
                        currentState = TimerState.EXTCLK32INCREMENT_NOPS;
                    }
                } else if (pinState == Pin.PinState.LOW) {
                    previousPinStateLow = true;
                }

                break;
            case EXTCLK32INCREMENT_WITHPS:
                if (previousPinStateLow && pinState == Pin.PinState.HIGH)
                {

                    previousPinStateLow = false;
                    if (incrementInternalTimer()) {
                        currentState = TimerState.EXTCLK32ROLLOVER_WITHPS;

                    } else {
                        currentState = TimerState.EXTCLK32PSINCREMENT;
                    }
                } else if (pinState == Pin.PinState.LOW) {
                    previousPinStateLow = true;
                }
                break;
            // The counter is zeroed only after psVal rising edges, matching the prescaled count
            // rate.
            case EXTCLK32ROLLOVER_WITHPS:
                //Rising edge of external clock, counted by the prescaler
                if (previousPinStateLow && pinState == Pin.PinState.HIGH) {
                    prescaleCycleCount++;
                    previousPinStateLow = false;

                    if (prescaleCycleCount == psVal) {
                        setTMR(0);
                        setTMRH(0);

                        resetPrescaleCount();
                        if (getPeriodValue() != 0L) {
                            currentState = TimerState.EXTCLK32PSINCREMENT;
                        }
                    }
                } else if (pinState == Pin.PinState.LOW) {
                    previousPinStateLow = true;
                }
                break;
            case EXTCLK32PSINCREMENT:
                // Counts rising edges until the prescale ratio is reached; the next rising edge
                // then increments the timer.
                if (previousPinStateLow && pinState == Pin.PinState.HIGH)
                {
                    prescaleCycleCount++;
                    clearInc();
                    previousPinStateLow = false;

                    if (prescaleCycleCount == psVal) {
                        resetPrescaleCount();
                        currentState = TimerState.EXTCLK32INCREMENT_WITHPS;
                    }
                } else if (pinState == Pin.PinState.LOW) {
                    previousPinStateLow = true;
                }
                break;
            // Example: with period 3 and no prescaler, calls give counts 1, 2, 3 (match, rollover
            // state), then 0, then 1. Each cycle therefore takes period plus one calls.
            case TIMER32REGINCREMENT_NOPS:
                //Increment when there's no prescaleCountValue
                if (incrementInternalTimer()) {
                    currentState = TimerState.TIMER32ROLLOVER_NOPS;
                }
                break;
            // The combined PR and PRH are read here, not through getPeriodValue, so the test does
            // not depend on timerMode.
            case TIMER32ROLLOVER_NOPS: {
                long periodVal = (getPR() | (getPRH() << 16));
                //rollover, stop timer and do nothing until periodValue changes
                setTMR( 0 );
                setTMRH( 0 );
                if (periodVal != 0) {
                    currentState = TimerState.TIMER32REGINCREMENT_NOPS;
                }
                break;
            }
            case TIMER32REGINCREMENT_WITHPS:
                //Increment when there's a prescaleCountValue
                if (incrementInternalTimer()) {
                    currentState = TimerState.TIMER32ROLLOVER_WITHPS;
                } else {
                    currentState = TimerState.TIMER32PSINCREMENT;
                }
                break;
            // Holds the matched value for psVal calls, then zeros the count and resumes prescale
            // counting unless the period is zero.
            case TIMER32ROLLOVER_WITHPS:

                prescaleCycleCount++;
                if (prescaleCycleCount == psVal) {
                    setTMR(0);
                    setTMRH(0);

                    resetPrescaleCount();
                    if (getPeriodValue() != 0L) {
                        currentState = TimerState.TIMER32PSINCREMENT;
                    }
                }

                break;
            // Each call adds one prescale cycle; after psVal calls the next state makes one
            // increment of the count.
            case TIMER32PSINCREMENT:
                prescaleCycleCount++;
                clearInc();

                if (prescaleCycleCount == psVal) {
                    resetPrescaleCount();
                    currentState = TimerState.TIMER32REGINCREMENT_WITHPS;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Called after a user write to TMRX in 32-bit mode. If the written 32-bit value equals the
     * period, it reports the match, sets TMRYIF and moves to the rollover state of the same gated,
     * external or internal family, so the next step clears the count.
     */
    protected void recheckTimer32() {
        long timerVal = (getTMR() | (getTMRH() << 16));

        switch (currentState) {
            // These gated states signal a match when the written value equals the period.
            case GATED32INCREMENT_NOPS:
            case GATED32ROLLOVER_NOPS:
                if (timerVal == getPeriodValue()) {
                    set32BitPeriodMatch();
                    set32bitInterrupt();
                    currentState = TimerState.GATED32ROLLOVER_NOPS;
                }
                break;
            case GATED32INCREMENT_WITHPS:
            case GATED32ROLLOVER_WITHPS:
            case GATED32PSINCREMENT:
                if (timerVal == getPeriodValue()) {
                    set32BitPeriodMatch();
                    set32bitInterrupt();
                    currentState = TimerState.GATED32ROLLOVER_WITHPS;
                }
                break;
            case EXTCLK32INCREMENT_NOPS:
            case EXTCLK32ROLLOVER_NOPS:
                if (timerVal == getPeriodValue()) {
                    set32BitPeriodMatch();
                    set32bitInterrupt();
                    currentState = TimerState.EXTCLK32ROLLOVER_NOPS;
                }
                break;
            case EXTCLK32INCREMENT_WITHPS:
            case EXTCLK32ROLLOVER_WITHPS:
            case EXTCLK32PSINCREMENT:
                if (timerVal == getPeriodValue()) {
                    set32BitPeriodMatch();
                    set32bitInterrupt();
                    currentState = TimerState.EXTCLK32ROLLOVER_WITHPS;
                }
                break;
            case TIMER32REGINCREMENT_NOPS:
            case TIMER32ROLLOVER_NOPS:
                if (timerVal == getPeriodValue()) {
                    set32BitPeriodMatch();
                    set32bitInterrupt();
                    currentState = TimerState.TIMER32ROLLOVER_NOPS;
                }
                break;
            case TIMER32REGINCREMENT_WITHPS:
            case TIMER32ROLLOVER_WITHPS:
            case TIMER32PSINCREMENT:
                if (timerVal == getPeriodValue()) {
                    set32BitPeriodMatch();
                    set32bitInterrupt();
                    currentState = TimerState.TIMER32ROLLOVER_WITHPS;
                }
                break;
            default:
                break;

        }
    }

    /**
     * Uses the TXCKPS value from the stored TXCON as an index into the table chosen in init.
     * Example: index 3 gives 256 with the four-entry table but 0 with the three-entry one.
     */
    @Override
    public short getPrescalerValue() {
        long txconVal = data.getStoredValue(TimerField.TimerSFR.TXCON);
        int prescalerRatio = (int) data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCKPS, txconVal);

        // Only indexes within the lookup table are accepted; any other index returns 0.
        if (prescalerRatio >= 0 && prescalerRatio < prescalerLookup.size()) {
            return (short) prescalerLookup.get(prescalerRatio).intValue();
        } else {
            return 0;
        }
    }

    /**
     * The cast throws ClassCastException for any mode that is not a Timer2Mode.
     */
    @Override
    public void setMode(Enum<? extends TimerMode> mode) {
        timerMode = (Timer2Mode) mode;
    }

    // In 32 bit mode the low and high timer registers are incremented together
    @Override
    public boolean incrementInternalTimer() {
        long timerVal = (getTMR() | (getTMRH() << 16));
        timerVal += 1;
        setTMR(timerVal & 0xFFFF);
        setTMRH(timerVal >> 16);
        if ((timerVal & 0xFFFFFFFFl) == getPeriodValue()) {
            set32BitPeriodMatch();
            if( getPeriodValue() > 0)
                set32bitInterrupt();
            return true;
        }
        return false;
    }


    /**
     * True only when the high half of a 32-bit pair is running in 32-bit mode.
     */
    protected boolean disableIn32BitMode() {
        if (timerMode == Timer2Mode.Mode32Bit && timerIsHighComponent) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the period is zero. Without a postscaler, each call sets TMRXIF, and
     * TMRYIF first in 32-bit mode. With a postscaler, only TMRXIF is set, once every
     * postscalerValue calls.
     */
    @Override
    protected void setInterrupt() {

        if( getPeriodValue() > 0 ) {
            if (!isPostScalerEnabled())
            {
                if(timerMode == Timer2Mode.Mode32Bit) {
                    SFR sfrIFS = data.getFieldSFR(TimerField.TMRYIF);
                    long ifsVal = sfrIFS.read();
                    ifsVal = data.setFieldValue(TimerField.TimerSFR.IFS, TimerField.TMRYIF, ifsVal, 1);
                    sfrIFS.write(ifsVal);
                }
                SFR sfrIFS2 = data.getFieldSFR( TimerField.TMRXIF );
                long intVal = sfrIFS2.read();
                intVal = data.setFieldValue(TimerField.TimerSFR.IFS, TimerField.TMRXIF, intVal, 1);
                sfrIFS2.write(intVal);
            }
            else {
                // The postscaler counts period matches and raises the interrupt when it reaches the postscaler value
                if (++postscalerCount >= postscalerValue)
                {
                    SFR sfrIFS = data.getFieldSFR( TimerField.TMRXIF );
                    long intVal = sfrIFS.read();
                    intVal = data.setFieldValue(TimerField.TimerSFR.IFS, TimerField.TMRXIF, intVal, 1);
                    sfrIFS.write(intVal);
                    postscalerCount = 0;
                }
            }
        }
    }
}
