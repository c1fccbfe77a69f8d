package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSpecialEvent;

import java.util.EnumMap;
import java.util.Map;

/**
 * Extends Timer 1 to add TMR1 modes with gating
 */
public class Timer1GateControl extends Timer1 {



    private boolean handlesWDTAsGSS;     // some PLs have WDT as a GS, some don't

    protected boolean prevGatePinLow = false;
    SFR sfrTXGCON = null;

    protected String gatePinName;
    protected Map<Timer1GateSource, Peripheral> gateSourcePeripherals;
    protected Map<TimerArguments, Timer1GateSource> gateSourceMap;
    protected Map<TimerArguments, PeripheralSpecialEvent> gateSourceSpecialEvent;

    protected boolean inAcqMode = false;

    protected long txgVal = 0;
    protected long prevTxgval = 0;
    protected long txgIn,           prevTXGin;
    protected long txg = 0;

    protected Timer1GateControlDelay delayGate = null;

    /**
     * Processes the current state of the TMRXGCON register
     */
    private void doGateChange() {
        long txgconVal = sfrTXGCON.read();
        long txgpol = data.getFieldValue(TimerSFRField.TimerSFR.TXGCON, TimerSFRField.TXGPOL, txgconVal); // get gate polarity
        long txgtm =  data.getFieldValue(TimerSFRField.TimerSFR.TXGCON, TimerSFRField.TXGTM, txgconVal); // get gate toggle mode
        long txgpsm =  data.getFieldValue(TimerSFRField.TimerSFR.TXGCON, TimerSFRField.TXGSPM, txgconVal); // get gate single pulse mode
        // The gate input is active when the raw gate signal equals the polarity bit, so with
        // polarity 0 a low signal counts as active.
        long newtxgIn = txg == txgpol ? (long)1:(long)0;
        long newtxgVal = 0;
        // Nothing happens unless the polarity-adjusted input actually changed; repeated events
        // with the same level leave the gate value and the acquisition state alone.
        if(newtxgIn != txgIn) { /// Check for valid change
            prevTXGin = txgIn;
            txgIn = newtxgIn;
            if ( txgpsm == 0) {  // single pulse is disabled
                clearAcqMode();
                if ( txgtm == 0) {   //   toggle mode is disabled
                    newtxgVal = txgIn;
                } else { // toggle mode is enabled
                    newtxgVal = txgVal;
                    if (txgIn == 1) {
                        // In toggle mode only a rising active input flips the gate value, so two
                        // active edges give one full gate period: 0 to 1 on the first, 1 to 0 on
                        // the second.
                        newtxgVal = 1 - txgVal;  // have txgval track txgin with toggle
                    }
                }
            } else { // single pulse is enabled
                // The acquisition flag is taken from TXGGO only when the input changed, so setting
                // TXGGO between edges has no effect until the next edge.
                updateAcqMode();
                if ( txgtm == 0) {   //   toggle mode is disabled
                    if(isInAcqMode() && txgIn == 1) {
                        // ready for pulse and input is high
                        newtxgVal = 1;
                    } else {
                        //not ready for pulse and input is low or input is high but not ready for pulse
                        newtxgVal = 0;
                    }
                } else {            // toggle mode is enabled
                    if(isInAcqMode()) {
                        if(txgIn == 1) {    // is txg pin high?  then handle toggle
                            newtxgVal = 1 - txgVal;
                            // In single pulse toggle mode the second active edge ends the pulse,
                            // and clearing TXGGO here stops a further pulse until software arms it
                            // again.
                            if(newtxgVal == 0) {// turning off acq mode bit if not high
                                clearAcqMode();
                            }
                        } else {
                            // An input going inactive while acquisition is armed forces the gate
                            // value to 1 rather than toggling it.
                            newtxgVal = 1;
                        }

                    }
                }
            }
            // Only a real change of the gate value is written back, which avoids extra register
            // writes and extra gate interrupts.
            if(newtxgVal != txgVal) {
                prevTxgval = txgVal;
                txgVal = newtxgVal;
                setTXGValBit();
            }
        }
    }




    /**
     * Updates the active gate source
     * @param gssVal
     */
    protected void updateGateSource(int gssVal) {
        // Values outside 0 to 3 leave the current gate source unchanged, and a selection with no
        // configured source sets the gate source to null.
        switch(gssVal) {
            case 0:
                gateSource = gateSourceMap.get(TimerArguments.GSS_00_SOURCE);
                break;
            case 1:
                gateSource = gateSourceMap.get(TimerArguments.GSS_01_SOURCE);
                break;
            case 2:
                gateSource = gateSourceMap.get(TimerArguments.GSS_10_SOURCE);
                break;
            case 3:
                gateSource = gateSourceMap.get(TimerArguments.GSS_11_SOURCE);
                break;
        }
    }

    /**
     * Configure the state of the timer
     */
    @Override
    protected void configure() {

        long txconVal = sfrTXCON.read();
        long txgconVal = sfrTXGCON.read();

        // The state starts from the current state so that changing a mode keeps the counter
        // position instead of restarting the state machine.
        AbstractState state = timerState;

        long txcsVal = data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXCS, txconVal);
        // Get gate source
        int gssVal = (int) data.getFieldValue(TimerSFRField.TimerSFR.TXGCON, TimerSFRField.TXGSS, txgconVal);
        updateGateSource(gssVal);

        // Setting run in power save
        if ((data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXSYNC, txconVal) == 1)
                && (txcsVal == 2)) {
            // Timer clocked from SOSC but not sync'd
            setRunInPowerSave(true);
        } else {
            setRunInPowerSave(false);
        }

        // If TMR1 is enabled, configure, otherwise disable and clean up.
        if (isTimerEnabled()) {
            enable();

            // Get clock source and set counter mode
            AbstractMode mode;
            // Bit 1 of the clock select field sets counter mode, so the values 2 and 3 both count
            // edges.
            if ((txcsVal & 2) > 0) {
                mode = AbstractMode.COUNTER_RISE;
            } else if (txcsVal == 1) {
                // The x4 flag is set here but never cleared in this method; only reset clears it.
                timerx4Mode = true;
                mode = AbstractMode.TIMERX4;
            } else {
                mode = AbstractMode.TIMER;
            }

            long ps = data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXCKPS, txconVal);
            // A prescale field of 0 means no prescaler, so the state machine must run in its
            // no-prescale states.
            if (ps == 0) // Choose the appropriate state
            {
                // Processor has switched to a no prescale mode
                if (isPSEnabled() || state == AbstractState.INVALID) {
                    // From a with prescale mode
                    state = AbstractState.NOPS_REGINC;
                }

                // When the counter is already at its maximum, the next increment must roll over,
                // so the rollover state is selected directly.
                if ((getTMR() == getTMRMax()) && (state == AbstractState.NOPS_REGINC)) {
                    //NOPS_REGINC always goes to NOPS_ROLLREG, not to INVALID
                    state = AbstractState.NOPS_ROLLREG;
                }

                // state is set. make the transitions and set the new state
                setCurrentStateNoPS(mode, state);
            } else // Transition to a mode with a prescaler
            {
                setPSVal(ps);
                if (!isPSEnabled() || (state == AbstractState.INVALID)) {
                    // From a no prescale mode
                    state = AbstractState.WITHPS_PSINC;
                }
                // At the maximum count the prescaled path also needs a rollover state; which one
                // depends on whether the prescaler or the register increments next.
                if (getTMR() == getTMRMax()) {
                    if (state == AbstractState.WITHPS_PSINC) {
                        state = AbstractState.WITHPS_ROLLPSINC;
                    } else {
                        state = AbstractState.WITHPS_ROLLREGINC;
                    }
                }

                // Set the transition map for the FSM
                setCurrentStateWithPS(mode, state);
            } // end else Transition to a mode with a prescaler

            // Enabling or disabling is deferred so that the active peripheral list is not changed
            // while it may be iterated.
            delayedAddPeripheral();
        } else { // Not enabled
            disable();
            setPSCount(0);

            delayedRemovePeripheral();
        }
        }

    /**
     * Keeps event-driven gate sources such as the timer match pulses high for a fixed number of
     * update ticks, then drops the gate signal back to 0.
     */
    public class Timer1GateControlDelay  extends PeripheralDefault {
        // Delays clearing the gate signal by one update tick
        private static final int T1G_PULSE_WIDTH = 1;
        private long count = T1G_PULSE_WIDTH;

        public Timer1GateControlDelay(String name){
            super(name);
            // The delay has to keep running in power save modes so that the gate signal is always
            // released.
            Timer1GateControl.this.setRunInPowerSave(true);
        }

        public void enable() {
            addToActiveList();
        }

        public void disable() {
            removeFromActiveList();
        }

        @Override
        public void update() {
            // With a pulse width of 1 the first update returns and the second clears the signal,
            // so the pulse lasts two ticks.
            if(count-- > 0) {
                return;
            }
            // reset all level sensitive signals
            txgClearSpecialEvent();
            removeFromActiveList();
            // The count is reloaded so the next pulse gets the same width.
            count = T1G_PULSE_WIDTH;
        }

        @Override
        public void reset() {
            removeFromActiveList();
            count = T1G_PULSE_WIDTH;
        }

        private void addToActiveList() {
            Timer1GateControl.this.processor.getPeripheralSet().addToActivePeripheralList(this);
        }

        private void removeFromActiveList() {
            Timer1GateControl.this.processor.getPeripheralSet().removeFromActivePeripheralList(this);
        }
    }
    /**
     * Is the TMR1 module enabled?
     * @return Current value of TMR1 enabled bit
     */
    @Override
    protected boolean isTimerEnabled() {

        long txconVal = sfrTXCON.read();
        long txgconVal = sfrTXGCON.read();
        // checking to make sure that timer is powered up
        boolean tmrOn = (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TMRXON, txconVal) == 1);
        boolean gateEnabled = (data.getFieldValue(TimerSFRField.TimerSFR.TXGCON, TimerSFRField.TMRXGE, txgconVal) == 1);
        if(tmrOn) {
            if (!gateEnabled) {
                tmrOn = true;
            } else {
                // With the gate enabled, the timer counts only while the gate value is 1, even if
                // TMRxON is set.
                tmrOn = txgVal == 1;
            }
        }
        return tmrOn;
    }

    protected void tmrXSpecialEvent(Timer1GateSource source) {
        txg = 1;
        if(gateSource == source) {
            doGateChange();
            configure();
        }
        // The delay runs even when this source is not selected, so that txg, set to 1 above, is
        // always cleared again.
        delayGate.enable();
    }

    /**
     * handles comparator special events
     * @param source
     * @param negTransition
     */
    protected void cmxSpecialEvent(Timer1GateSource source, boolean negTransition) {
        // A comparator falling edge drives the gate low and a rising edge drives it high.
        txg = negTransition?0:1;
        if(gateSource == source) {
            doGateChange();
            configure();
        }
    }

    /**
     * handles TMR0 special events
     */
    protected void tmr0SpecialEvent() {
        txg = 1;
        if(gateSource == Timer1GateSource.TMR0) {
            doGateChange();
            configure();
        }
        // Timer 0 overflow is a single event with no level, so the input is cleared right away so
        // that the next overflow counts as a change again.
        txgIn = 0; // overflow resets txgin
    }

    /**
     * handles WDT special events
     *  skips WDT if PL doesn't configure WDT as a gate source
     *  handles level sensitivity as well
     */
    protected void wdtSpecialEvent() {
        if(handlesWDTAsGSS) {
            txg = 1;
            if(gateSource == Timer1GateSource.WDT) {
                doGateChange();
                configure();
            }
            txgIn = 0;  // overflow resets txgin
        }
    }

    // called always to reset level sensitivities
    protected void txgClearSpecialEvent() {
        txg = 0;
        doGateChange();
        configure();
        // The delay is only stopped after the gate has been processed, so a pulse is never cut
        // short before its clear is applied.
        delayGate.disable();
    }

    /**
     * Resets a Timer1GateControl module and sets all signals back to initial state<br>

     */
    @Override
    public void reset() {
        super.reset();
        txg = 0;
        txgIn = 0;
        txgVal = 0;
        // Setting the previous values opposite to the current ones makes the next update of the
        // acquisition state treat this as a change.
        prevTXGin = 1;  // trigger prev != current
        prevTxgval = 1;
        setTMRX4(false);
        setX4CountState(TimerX4CountState.TIMER_PSINC);
        // Processes the gate with the cleared signal and then rebuilds the timer state from the
        // reset register values.
        doGateChange();
        configure();
    }

    /**
     * Constructor - Main constructor used to declare the Timer1GateControl instance.
     *
     * @param name  Name identifying the new timer instance.
     */
    public Timer1GateControl(String name) {
        super(name);
        delayGate = new Timer1GateControlDelay(name);
    }

    protected void setTXGValBit() {

        // The gate value and its previous value are only 0 or 1, so the XOR is positive exactly
        // when the value changed.
        if( (txgVal ^ prevTxgval) > 0) { // Change in latches
            writeGateField(TimerSFRField.TXGVAL, txgVal);
            // The gate interrupt is raised only on the falling edge of the gate value, which is
            // when a gated measurement is done.
            if(txgVal == 0) {
                setGateInterrupt();
            }
        }
    }

    protected void setGateInterrupt() {
        SFR pir = data.getFieldSFR(TimerSFRField.TMRXGIF);
        long pirVal = pir.read();
        // Only the interrupt flag is set here; it is never cleared, which is left to software.
        pirVal = data.setFieldValue(TimerSFRField.TimerSFR.PIR, TimerSFRField.TMRXGIF, pirVal, 1);  // raise interrupt
        pir.write(pirVal);
    }
    protected void updateAcqMode() {
        // only change if the txgin did change
        if( (txgIn ^ prevTXGin) > 0) {
            inAcqMode = (readGateField(TimerSFRField.TXGGO) == 1);
        }
    }

    protected void clearAcqMode() {
        writeGateField(TimerSFRField.TXGGO, 0);
        inAcqMode = false;
    }

    protected boolean isInAcqMode() {
        return inAcqMode;
    }

    protected void writeGateField(TimerSFRField f, long value) {
        long txgconVal = sfrTXGCON.read();
        txgconVal = data.setFieldValue(TimerSFRField.TimerSFR.TXGCON, f, txgconVal, value);
        // The flag marks the write as coming from the simulator so observers can tell it apart
        // from a user write; it is cleared right after the write.
        internalWrite = true;
        sfrTXGCON.privilegedWrite(txgconVal);
        internalWrite = false;
    }

    protected long readGateField(TimerSFRField f) {
        long txgconVal = sfrTXGCON.read();
        return data.getFieldValue(TimerSFRField.TimerSFR.TXGCON, f, txgconVal);
    }

    // Gate pin
    protected class TimerGatePin implements Pin.PinObserver {
        public TimerGatePin() {
        }

        @Override
        public void update(Pin generator, PinEvent event) {
            if (generator.isNamed(pinName) && (event == PinEvent.PIN_CHANGED)) {
                // A falling edge is detected only when the previous state was not low and the pin
                // is now low.
                boolean negTransition = !prevPinStateLow && (generator.get() == Pin.PinState.LOW);
                txg = negTransition?0:1;
            }
            if(gateSource == Timer1GateSource.TXG) {
                doGateChange();
                configure();
            }
        }
    }

    /**
     * Initialise a timer1GateControl peripheral instance.
     *
     * Description
     * The initializer is called by the simulator before simulation starts but after construction
     * of all PIC components. In order to interconnect PIC components, and thereby furnish the
     * interconnect of this timer to other peripherals properly resolvable, the interconnect can
     * be done here in the initializer.
     * @param DS Data store required for initialization
     * @param PD Peripheral descriptor required for initialization
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        super.init(DS, PD);
        try {
            // map existing gate pin
            Pin pinTXG = getPin(TimerPin.TXG.name());
            // A failing assertion is changed into a SimulatorException below, so missing resources
            // stop initialization with the data store's failure type and message.
            assert(pinTXG != null):TimerPin.TXG.name() + " not found.";
            setPinName(TimerPin.TXG);
            pinIn.put(TimerPin.TXG,pinTXG);

            //map TXGCON and add observer to control gate
            sfrTXGCON = data.getMappedSFR(TimerSFRField.TimerSFR.TXGCON);
            assert(sfrTXGCON != null):TimerSFRField.TimerSFR.TXGCON.name() + " not found.";
            // Gate changes written to TXGCON by the simulator are processed at once through this
            // observer.
            sfrTXGCON.addObserver(new GateSFRObserver());

        }
        catch(AssertionError ae)
        {
            SimulatorException.FailType failType = data.getInitFailType();
            String failMessage = data.getInitFailMessage();
            throw new SimulatorException(failType, failMessage);
        }
        // Gate sources are mapped after the pin and register so that the pin observer can use the
        // TXG pin stored above.
        mapGateSourceValues();
    }

    protected void mapGateSourceValues() {
        gateSourceMap = new EnumMap<>(TimerArguments.class);
        for(int i = 0; i < periphDesc.getNumParams(); i++)
        {
            SimulatorDataStore.PeriphParamDesc paramDesc = periphDesc.getParam(i);
            TimerArguments gs = null;

            if (TimerArguments.GSS_00_SOURCE.name().equals(paramDesc.getKey()))
            {
                gs = TimerArguments.GSS_00_SOURCE;
            }
            else if (TimerArguments.GSS_01_SOURCE.name().equals(paramDesc.getKey())) {
                gs = TimerArguments.GSS_01_SOURCE;
            }
            else if (TimerArguments.GSS_10_SOURCE.name().equals(paramDesc.getKey())) {
                gs = TimerArguments.GSS_10_SOURCE;
            }
            else if (TimerArguments.GSS_11_SOURCE.name().equals(paramDesc.getKey())) {
                gs = TimerArguments.GSS_11_SOURCE;
            }

            if(gs != null) {
                String source = getParameterValue(periphDesc, gs);
                String periphID = null;
                String pinID = null;

                // An empty parameter means that gate select value has no source, and it stays out
                // of the map.
                if (!"".equals(source)) {
                    for (Timer1GateSource g: Timer1GateSource.values()) {
                        if (source.equals(g.sourcePattern())) {
                            gateSourceMap.put(gs, g);
                            if (g == Timer1GateSource.WDT) {
                                handlesWDTAsGSS = true;
                            }
                            // connect to the gate source peripheral or pin
                            periphID = getPeriphConnection(source);
                            pinID = getPinConnection(source);
                            // A source is either a peripheral or a pin; the peripheral connection
                            // is tried first.
                            if (!"".equals(periphID)) {
                                connectGateSourcePeripheral(periphID);
                                break;
                            } else if (!"".equals(pinID)) {
                                Pin.PinObserver p = new GatePinObserver();
                                Pin gatePin = pinIn.get(TimerPin.TXG);
                                if (gatePin != null) {
                                    gatePin.addObserver(p);
                                    setGatePinName(TimerPin.TXG);
                                    // The gate pin is claimed by this timer so that its level
                                    // comes from this input path.
                                    setGatePinOwnership(true);
                                }
                            }
                            break;
                        }
                    }
                }
            }

        }
    }

    // Observer of gate source peripheral events
    protected void connectGateSourcePeripheral(String s) {

        for (int i = 0; i < dataStore.getNumPeriphs(); ++i) {
            if (dataStore.getPeriph(i).getPeriphID().equals(s)) {
                Peripheral.PeripheralObserver po = new GateSourceObserver();
                SimulatorDataStore.PeriphDesc periphPD = dataStore.getPeriph(i);
                Peripheral p = processor.getPeripheralSet().getPeripheral(periphPD.getPeriphID());
                p.addObserver(po);
                break;
            }
        }
    }

    private class GateSourceObserver implements Peripheral.PeripheralObserver {

        public GateSourceObserver() {
        }

        @Override
        public void notify(Peripheral generator, PeripheralEvent event, Object eventObject) {
            // Events are handled only from the peripheral whose name matches the selected gate
            // source; others are ignored.
            if ((event == PeripheralEvent.PERIPH_EVENT) && (gateSource != null) && (generator.getName().equals(gateSource.name()))){
                switch(gateSource){
                    case TMR0:
                        tmr0SpecialEvent();
                        break;
                    case C1OUT:
                    case C2OUT:
                        // The internal write flag passed here decides whether the comparator edge
                        // is handled as a falling edge.
                        cmxSpecialEvent(gateSource, internalWrite);
                        break;

                    case TMR2:
                    case TMR4:
                    case TMR6:
                    case TMR10:
                        tmrXSpecialEvent(gateSource);
                        break;
                    case WDT:
                        wdtSpecialEvent();
                        break;
                }
            }
        }
    }
    private class GateSFRObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Only internal changes to TXGCON are handled here.
            if(generator.getName().equals(sfrTXGCON.getName()) &&
                    (event == SFREvent.SFR_CHANGED) && (source == SFREventSource.INTERNAL)) {
                // process gate conditions
                doGateChange();
                configure();
            }
        }
    }


    //Set and Use Gate Name
    protected void setGatePinName(TimerPin p) {
        SimulatorDataStore.PeriphPinDesc pinPeriphDesc = periphDesc.getPinWithKey(p.name());
        gatePinName = dataStore.getPinNameMatchingPattern(pinPeriphDesc.getPattern());
    }

    protected void setGatePinOwnership(boolean o) {
        if(o) {
            pinIn.get(TimerPin.TXG).acquireOwnership(gatePinName);
        } else {
            pinIn.get(TimerPin.TXG).releaseOwnership(gatePinName);
        }
    }


    // Gate pin
    private class GatePinObserver implements Pin.PinObserver {
        public GatePinObserver() {
        }

        @Override
        public void update(Pin generator, PinEvent event) {
            if (generator.isNamed(gatePinName) && (event == PinEvent.PIN_CHANGED)) {
                // Any state that is not high counts as low here, so the edge test differs from the
                // one in TimerGatePin.
                boolean negativeTransition = !prevGatePinLow && (generator.get() != Pin.PinState.HIGH);
                txg = negativeTransition?0:1;
                if(gateSource == Timer1GateSource.TXG) {
                    doGateChange();
                    configure();
                }
                // The previous level is stored after processing, so the next event compares
                // against this one.
                setPrevGatePinLow();         // Refresh last value for reference
            }
        }
    } // End GatePinObserver class
    protected void setPrevGatePinLow() {
        prevGatePinLow = pinIn.get(TimerPin.TXG).get() == Pin.PinState.LOW;
    }
}
