package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSpecialEvent;

import java.util.EnumMap;
import java.util.Map;

/*
    This extension of Timer1 models the gate control functions of the timer.
    The gate determines whether and how the timer should count.
*/
public class Timer1GateControl extends Timer1 {
    // Gate Control members

    private boolean handlesWDTAsGSS;
    protected Map<Timer1GateSource, Peripheral> gateSourcePeripherals;

    /**
     * Maps timer arguments to Timer1GateSource values, populated at Timer
     * instantiation.
     */
    protected Map<TimerArguments, Timer1GateSource> gateSourceMap;
    protected Map<TimerArguments, PeripheralSpecialEvent> gateSourceSpecialEvent;



    /**
     * Selects the gate source mapped to the given TXGSS field value.
     *
     * @param gssVal value of the TXGSS field
     */
    protected void updateGateSource(int gssVal) {
        // this method is different from the Timer1 equivalent
        // since gate source is defined by physical register value
        // and the same gate source could represent a number of digital
        // sources
        switch (gssVal) {
            // The 2-bit TXGSS value selects among four configured sources; a value whose key was
            // not configured yields null and the gate then matches no source.
            case 0x0:
                gateSource = gateSourceMap.get(TimerArguments.GSS_00_SOURCE);
                break;
            case 0x1:
                gateSource = gateSourceMap.get(TimerArguments.GSS_01_SOURCE);
                break;
            case 0x2:
                gateSource = gateSourceMap.get(TimerArguments.GSS_10_SOURCE);
                break;
            case 0x3:
                gateSource = gateSourceMap.get(TimerArguments.GSS_11_SOURCE);
                break;
        }
    }

    /**
     * Configures the timer from the TXCON and TXGCON values.
     *
     */
    @Override
    protected void configure(long txconVal) {
        long txgconVal = sfrTXGCON.read();
        AbstractState state = timerState;
        long txcsVal, txgssVal;
        // extract bits

        txcsVal = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCS, txconVal);
        txgssVal = data.getFieldValue(TimerField.TimerSFR.TXGCON, TimerField.TXGSS, txgconVal);

        int gssVal = (int)txgssVal;
        updateGateSource(gssVal);
        long tsync = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXSYNC, txconVal);
        // Power-save running is enabled only when TXSYNC is 1 and TXCS is 2; every other
        // combination clears it.
        if( tsync == 1 && txcsVal == 2 ) {  // synchronization bit only matters for this clock source
            setRunInPowerSave(true);
        } else {
            setRunInPowerSave(false);
        }
        AbstractMode mode;

        if (isTimerEnabled()) {
            enable(); // add peripheral as observer of instr cycle
            // Any TXCS value with bit 1 set (2 or 3) selects external rising-edge counting; 1
            // selects the 4x internal clock and 0 the plain internal clock.
            if ((txcsVal & 0x2) > 0) { // External clock, rising edge
                mode = AbstractMode.COUNTER_RISE;
            } else if (txcsVal == 1) { // 4x of the internal clock
                // timerx4Mode is only ever set here, never cleared in this method.
                timerx4Mode = true;
                mode = AbstractMode.TIMERX4;
            } else { // internal clock
                mode = AbstractMode.TIMER;
            }

            long ps = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCKPS, txconVal);
            if (ps == 0) {                  // no prescaler
                // configure State Machine for no PS
                if (isPSEnabled() || state == AbstractState.INVALID) {
                    state = AbstractState.NOPS_REGINC;
                }
                // If the register already holds its maximum, the state machine starts at the
                // rollover step so the next increment wraps instead of being lost.
                if (getTMR() == getTMRMax() && state == AbstractState.NOPS_REGINC) {
                    state = AbstractState.NOPS_ROLLREG;
                }
                setCurrentStateNoPS(mode, state);
            } else {                             // using prescaler
                // configure State Machine for PS
                setPSVal(ps);
                if (!isPSEnabled() || state == AbstractState.INVALID) {
                    state = AbstractState.WITHPS_PSINC;
                }
                // At the maximum count the rollover variant is chosen, keeping whether the
                // prescaler or the register increments next.
                if (getTMR() == getTMRMax()) {
                    if (state == AbstractState.WITHPS_PSINC) {
                        state = AbstractState.WITHPS_ROLLPSINC;
                    } else {
                        state = AbstractState.WITHPS_ROLLREGINC;
                    }
                }
                setCurrentStateWithPS(mode, state);
            }
            delayedAddPeripheral();
        } else {
            // When disabled the prescaler count is reset to 0 so a restart begins with a fresh
            // prescale period.
            disable();
            setPSCount(0);
            delayedRemovePeripheral();
        }
    }

    /*
    This class provides one instruction cycle delay for the Gate Source to
    return to low after a valid Gate Source has been detected
    */
    public class Timer1GateControlDelay extends PeripheralDefault {

        private static final int T1G_PULSE_WIDTH = 0x1;
        private long count = T1G_PULSE_WIDTH;

        public Timer1GateControlDelay(String name) {
            super(name);
            // Constructing the delay also makes the enclosing timer run in power save mode.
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
            // Post-decrement: with a pulse width of 1, the first update returns and the second
            // clears the gate, giving the one instruction cycle delay.
            if (count-- > 0) {
                return;
            }
            txgClearSpecialEvent(); // this event causes Timer configuration
            removeFromActiveList();
            // The count is restored so the next gate pulse gets the same delay.
            count = T1G_PULSE_WIDTH;   // clears for next gate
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
     * Addition to isTimerEnabled takes into account Gate State only in gated mode
     *
     * @return boolean representing whether the timer is enabled or not.
     */
    @Override
    protected boolean isTimerEnabled() {
        long txconVal = sfrTXCON.read();
        long txgconVal = sfrTXGCON.read();
        boolean tmrOn = (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXON, txconVal) == 1);
        boolean gateEnabled = (data.getFieldValue(TimerField.TimerSFR.TXGCON, TimerField.TMRXGE, txgconVal) == 1);

        if (tmrOn) {
            if (!gateEnabled) {
                tmrOn = true;
            } else {
                // With the gate enabled the timer runs only while the computed gate value is 1, so
                // configure must run after every doGateChange to start or stop counting.
                tmrOn = (txgVal == 1);
            }
        }
        return tmrOn;
    }

    /**
     * Receives the transition signal from the TMRx modules.
     *
     */
    protected void tmrXSpecialEvent(Timer1GateSource source) {
        // Timer events always produce a high pulse; the gate is evaluated only if this timer is
        // the selected source, but the delayed clear is scheduled either way.
        txg = 1;
        if (gateSource == source) {
            doGateChange();
            configure(sfrTXCON.read());
        }
        // txgClearSpecialEvent, reached through the delay, returns the source low and disables the
        // delay again.
        delayGate.enable(); // timer will set TXG low on the next instruction cycle
    }

    /**
     * Multiple CMx modules may be connected to this timer and this method is
     * for receiving their events.
     *
     * @param source
     * @param negTransition
     */
    protected void cmxSpecialEvent(Timer1GateSource source, boolean negTransition) {
        // A negative transition drives the raw gate level to 0, anything else to 1.
        txg = (negTransition) ? 0 : 1;
        if (gateSource == source) {
            doGateChange();
            configure(sfrTXCON.read());
        }
    }

    /**
     * Handles overrun from TMR0/TMRA/TMRB.
     */
    protected void timerOverflowEvent() {
        // Overflow events are applied without checking the selected source, since the observer
        // dispatches them only when the source matches.
        txg = 1;
        doGateChange();
        configure(sfrTXCON.read());
        // txgIn is forced low without re-running doGateChange, so the next overflow is seen as a
        // new edge.
        txgIn = 0;
    }

    /**
     * Handles the WDT as gate source, only when this timer treats the WDT
     * as a gate source.
     */
    protected void wdtSpecialEvent() {
        // The WDT is ignored entirely unless handlesWDTAsGSS is set.
        if (handlesWDTAsGSS) {
            txg = 1;
            if (gateSource == Timer1GateSource.WDT) {
                doGateChange();
                configure(sfrTXCON.read());
            }
            txgIn = 0;
        }
    }

    /**
     * this event signifies the clock source being set low on the next
     * instruction cycle
     */
    protected void txgClearSpecialEvent() {
        txg = 0;
        doGateChange();
        configure(sfrTXCON.read());
        delayGate.disable();
    }

    /**
     * overridden because the gate state also needs to be cleared
     */
    @Override
    public void reset() {
        super.reset();
        txg = 0;
        txgIn = 0;

        txgVal = 0;
        // The previous values are set to 1 while the current ones are 0, so the first comparisons
        // see a change.
        prevTXGin = 1;
        prevTxgval = 1;

        // x4 mode initializes in a specific manner
        setTMRX4(false);
        setX4CountState(TimerX4CountState.TIMER_PSINC);

        // cause gate change
        doGateChange();
        // cause default configuration
        configure(sfrTXCON.read());
    }

    public Timer1GateControl(String name) {
        super(name);
        delayGate = new Timer1GateControlDelay(name);
    }

    protected void setTXGValBit() {
        // The XOR is nonzero only when the gate value changed; the interrupt flag is set only on a
        // falling gate value, i.e. at the end of a gate period.
        if ((txgVal ^ prevTxgval) > 0) {
            writeGateField(TimerField.TXGVAL, txgVal);
            if (txgVal == 0) {
                setGateInterrupt();
            }
        }
    }

    protected void setGateInterrupt() {
        SFR pir = data.getMappedSFR(TimerField.TimerSFR.PIR);
        long pirVal = pir.read();
        pirVal = data.setFieldValue(TimerField.TimerSFR.PIR, TimerField.TMRXGIF, pirVal, 1);
        pir.write(pirVal);
    }

    protected void updateAcqMode() {

        if ((txgIn ^ prevTXGin) > 0) {
            inAcqMode = readGateField(TimerField.TXGGO) == 1;
        }
    }

    protected void clearAcqMode() {
        writeGateField(TimerField.TXGGO, 0L);
        inAcqMode = false;
    }

    protected boolean isInAcqMode() {
        return inAcqMode;
    }

    protected void writeGateField(TimerField f, long value) {
        long txgconVal = sfrTXGCON.read();
        txgconVal = data.setFieldValue(TimerField.TimerSFR.TXGCON, f, txgconVal, value);
        // internalWrite suppresses GateSFRObserver for this write, so updating TXGGO or TXGVAL
        // from inside doGateChange does not re-enter doGateChange.
        internalWrite = true;
        sfrTXGCON.privilegedWrite(txgconVal);
        internalWrite = false;

    }

    protected long readGateField(TimerField f) {
        long txgconVal = sfrTXGCON.read();
        return data.getFieldValue(TimerField.TimerSFR.TXGCON, f, txgconVal);
    }

    /**
     * Handles state PIC gate is in based on gate source and gate control bit.
     */
    private void doGateChange() {
        long txgconVal = sfrTXGCON.read();
        long txgpol = data.getFieldValue(TimerField.TimerSFR.TXGCON, TimerField.TXGPOL, txgconVal);
        long txgtm = data.getFieldValue(TimerField.TimerSFR.TXGCON, TimerField.TXGTM, txgconVal);
        long txgpsm = data.getFieldValue(TimerField.TimerSFR.TXGCON, TimerField.TXGSPM, txgconVal);
        // The gate input is active only when the raw source level equals TXGPOL, so polarity 0
        // makes a low source count as active.
        long newtxgIn = ((txg == txgpol)) ? 1 : 0;
        long newtxgVal = 0;
        // Nothing below runs unless the polarity-adjusted input actually changed, so repeated
        // events at the same level leave TXGVAL, TXGGO and the interrupt untouched.
        if (newtxgIn != txgIn) {

            prevTXGin = txgIn;
            txgIn = newtxgIn;

            // With TXGSPM clear, any pending acquisition is cancelled on each input edge before
            // the gate value is computed.
            if (txgpsm == 0) {
                clearAcqMode();

                // Single pulse acquisition mode off
                if (txgtm == 0) {
                    // simple output based on gate selection and polarity
                    newtxgVal = txgIn; // pass signal through
                } else if (txgIn == 1) {
                    // simply toggle the gate value
                    newtxgVal = 1 - txgVal;
                }
            } else {
                // In single pulse mode the acquisition flag is re-read from TXGGO only on an input
                // edge, so a TXGGO write between edges takes effect on the next edge.
                updateAcqMode();
                // Single pulse acquisition mode on
                if (txgtm == 0) {
                    // Simple mode on, active only while acquiring and the gate input is on
                    if (isInAcqMode() == true && txgIn == 1) {
                        newtxgVal = 1;
                    } else {
                        newtxgVal = 0;
                    }
                } else {
                    // Toggle mode on
                    if (isInAcqMode()) {
                        // clears on rise of TXG and acquisition ended
                        if (txgIn == 1) {
                            // In toggle plus single pulse mode, the second active edge drops
                            // TXGVAL and ends the acquisition by clearing TXGGO.
                            newtxgVal = 1 - txgVal;
                            if (newtxgVal == 0) {
                                clearAcqMode();
                            }
                        } else {
                            newtxgVal = 1;
                        }
                    }
                }
            }
            // prevTxgval must be saved before txgVal changes, because setTXGValBit only writes
            // TXGVAL when the two differ.
            if (newtxgVal != txgVal) {
                prevTxgval = txgVal;
                txgVal = newtxgVal;
                setTXGValBit();
            }
        }
    }

    protected class TimerGatePin implements Pin.PinObserver {

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (generator.isNamed(clockPinName) && event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                // The level becomes 0 only on a high-to-low change of the clock pin; any other pin
                // change sets it to 1.
                boolean negTransition = prevPinStateLow == false && generator.get() == Pin.PinState.LOW;
                txg = ((negTransition)) ? 0 : 1;
            }

            // The gate is re-evaluated on every pin event while TXG is the source, even for events
            // from other pins.
            if (gateSource == Timer1GateSource.TXG) {
                doGateChange();
                configure(sfrTXCON.read());
            }
        }
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        try {
            // required pins
            Pin pinTXG = getPin(TimerPin.TXG.name());

            // Assertion failures are turned into a SimulatorException carrying the data store's
            // init failure type and message.
            assert pinTXG != null : TimerPin.TXG.name() + " not found.";
            setPinName(TimerPin.TXG);
            pinIn.put(TimerPin.TXG, pinTXG);

            // required SFRs
            sfrTXGCON = data.getMappedSFR(TimerField.TimerSFR.TXGCON);
            assert sfrTXGCON != null : TimerField.TimerSFR.TXGCON.name() + " not found.";
            sfrTXGCON.addObserver(new GateSFRObserver());
        } catch (AssertionError ae) {
            SimulatorException.FailType failType = data.getInitFailType();
            String failMessage = data.getInitFailMessage();
            throw new SimulatorException(failType, failMessage);
        }

        // Set up mapping for peripheral inputs
        mapGateSourceValues();
    }

    protected void mapGateSourceValues() {
        gateSourceMap = new EnumMap<TimerArguments, Timer1GateSource>(TimerArguments.class);

        for (int i = 0; i < periphDesc.getNumParams(); ++i) {
            SimulatorDataStore.PeriphParamDesc paramDesc = periphDesc.getParam(i);
            TimerArguments gs = null;

            if (TimerArguments.GSS_00_SOURCE.name().equals(paramDesc.getKey())) {
                gs = TimerArguments.GSS_00_SOURCE;
            } else if (TimerArguments.GSS_01_SOURCE.name().equals(paramDesc.getKey())) {
                gs = TimerArguments.GSS_01_SOURCE;
            } else if (TimerArguments.GSS_10_SOURCE.name().equals(paramDesc.getKey())) {
                gs = TimerArguments.GSS_10_SOURCE;
            } else if (TimerArguments.GSS_11_SOURCE.name().equals(paramDesc.getKey())) {
                gs = TimerArguments.GSS_11_SOURCE;
            }

            if (gs != null) {
                String source = getParameterValue(periphDesc, gs);
                // An empty parameter value leaves that TXGSS setting unmapped.
                if (!"".equals(source)) {
                    for (Timer1GateSource g : Timer1GateSource.values()) {
                        // Only the first gate source whose pattern matches is used; a peripheral
                        // connection takes precedence over a pin connection.
                        if (source.equals(g.sourcePattern())) {
                            gateSourceMap.put(gs, g);
                            if (g == Timer1GateSource.WDT) {
                                handlesWDTAsGSS = true;
                            }
                            String periphID = getPeriphConnection(source);
                            String pinID = getPinConnection(source);
                            if (!"".equals(periphID)) {
                                connectGateSourcePeripheral(periphID);
                            } else if (!"".equals(pinID)) {
                                // if this source value is represented by a pattern containing a specific pin name
                                // then that pin's state can directly affect the timer gate.
                                Pin.PinObserver p = new GatePinObserver();
                                Pin gatePin = pinIn.get(TimerPin.TXG);
                                if (gatePin != null) {
                                    gatePin.addObserver(p);
                                    setGatePinName(TimerPin.TXG);  // sets gatePinName
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    protected void connectGateSourcePeripheral(String periphID) {
        boolean periphFound = false;

        // Only the first peripheral with a matching ID gets an observer.
        for (int i = 0; i < dataStore.getNumPeriphs() && periphFound == false; ++i) {
            if (!dataStore.getPeriph(i).getPeriphID().equals(periphID)) {
                continue;
            } else {
                periphFound = true;

                Peripheral.PeripheralObserver po = new GateSourceObserver();
                SimulatorDataStore.PeriphDesc periphPD = dataStore.getPeriph(i);
                Peripheral p = processor.getPeripheralSet().getPeripheral(periphPD.getPeriphID());
                p.addObserver(po);
            }
        }
    }

    private class GateSFRObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (generator.getName().equals(sfrTXGCON.getName())) {
                // Only changes with an INTERNAL source not caused by writeGateField re-evaluate
                // the gate; other writes are ignored here.
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && source == SFR.SFRObserver.SFREventSource.INTERNAL && !internalWrite) {
                    doGateChange();
                    configure(sfrTXCON.read()); // pass in sfr TXCON value
                }
            }
        }
    }

    private class GateSourceObserver implements Peripheral.PeripheralObserver {

        /**
         * Gate source has been changed.
         *
         * @param generator the peripheral generating change
         * @param event the event that was generated
         * @param eventObject information about the event, like which field
         * changed value etc
         */
        @Override
        public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject) {
            if (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT) {
                // Events are acted on only from the peripheral named after the currently selected
                // source.
                if (gateSource != null && generator.getName().equals(gateSource.name())) {
                    switch (gateSource) {
                        case TMRA:
                        case TMRB:
                        case TMR0:
                            timerOverflowEvent();
                            break;
                        case WDT:
                            wdtSpecialEvent();
                            break;
                        case C1OUT:
                        case C2OUT:
                            // The comparator transition direction is taken from internalWrite.
                            cmxSpecialEvent(gateSource, internalWrite);
                            break;
                        case TMR2:
                        case TMR4:
                        case TMR6:
                        case TMR10:
                            tmrXSpecialEvent(gateSource);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    protected void setGatePinName(TimerPin p) {
        // map the pattern configured for timer input pin to the specific name
        // required for setting observer for the correct pin, and passing the gate pin name
        // to the Pin variable.
        SimulatorDataStore.PeriphPinDesc pinPeriphDesc = periphDesc.getPinWithKey(p.name());
        gatePinName = dataStore.getPinNameMatchingPattern(pinPeriphDesc.getPattern());
    }

    protected void setGatePinOwnership(boolean o) {
        // acquire or release ownership of the gate pin by the timer
        timerPinChangeInternal = true;
        if (o) {
            pinIn.get(TimerPin.TXG).acquireOwnership(gatePinName);
        } else {
            pinIn.get(TimerPin.TXG).releaseOwnership(gatePinName);
        }
        timerPinChangeInternal = false;
    }

    private class GatePinObserver implements Pin.PinObserver {

        /**
         * Gate Pin has been changed.
         *
         * @param generator the pin generating change
         * @param event the event that was generated
         */
        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (generator.isNamed(gatePinName)) {
                if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                    txg = ((generator.get() == Pin.PinState.HIGH)) ? 1 : 0;
                    if (gateSource == Timer1GateSource.TXG) {
                        doGateChange();
                        // Pin changes caused by this timer's own ownership changes update the gate
                        // but skip reconfiguration.
                        if (!timerPinChangeInternal) {
                        configure(sfrTXCON.read()); // pass in sfr TXCON value
                        }
                    }
                    // Records the current level as the previous one for later edge detection.
                    setPrevGatePinLow();
                }
            }
        }
    }

    protected void setPrevGatePinLow() {
        prevGatePinLow = pinIn.get(TimerPin.TXG).get() == Pin.PinState.LOW;
    }

    protected boolean prevGatePinLow = false;

    SFR sfrTXGCON = null;
    protected boolean inAcqMode = false;

    protected long txgVal = 0;
    protected long prevTxgval = 0;
    protected long txgIn;
    protected long prevTXGin;
    protected long txg = 0;

    protected Timer1GateControlDelay delayGate = null;
}
