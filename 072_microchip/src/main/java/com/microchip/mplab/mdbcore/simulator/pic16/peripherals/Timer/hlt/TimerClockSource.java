/*
 * Simulates the clock-source selection of a timer. A write to the TXCLK register is stored in the
 * peripheral data and decoded into a TimerClockSelection, and that choice also puts the peripheral
 * on the processor's active list or takes it off. One inner observer serves both the TXCLK writes
 * and the changes on the TXIN pin, so init must run before any other call, and deInit detaches
 * both. Each update call decides whether the current step is an active edge, which isActiveEdge
 * reports, and getClockFactor gives the factor of the chosen source.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer.hlt;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.PinState;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphPinDesc;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer.hlt.TimerClockSourceField.TimerClockSourceSFR;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer.hlt.TimerHLT.Polarity;

import java.util.HashMap;
import java.util.Map;

public class TimerClockSource extends PeripheralDefault {

    private SFR sfrTXCLK = null;
    private ControlObserver controlObserver = null;
    /**
     * Starts as INVALID, so getClockFactor returns 0 and the peripheral stays off the active list
     * until the first TXCLK write is configured.
     */
    private TimerClockSelection clockSelection = TimerClockSelection.INVALID;
    private Pin timerPin = null;
    /**
     * Latest level seen on the TXIN pin; the pin observer keeps it current and update samples it.
     */
    private PinState currentPinState = PinState.LOW;
    /**
     * Edge-detector memory: true once the pin has been seen low, so that the next high level
     * counts as a rising edge; configure resets it to true.
     */
    private boolean prevPinStateLow = false;
    private MessageHandler messageHandler = null;
    private Polarity currentPolarity;
    private static final String pinKey = "TXIN";

    PeripheralSFRData<TimerClockSourceSFR, TimerClockSourceField> data;

    public TimerClockSource(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, PeriphDesc PD) {
        super.init(DS, PD);

        controlObserver = new ControlObserver();

        // The pattern of the first parameter selects which registers this instance maps.
        String periphArg = PD.getParam(0).getPattern();

        data = new PeripheralSFRData<>(DS, PD, periphArg,
                TimerClockSourceSFR.class, TimerClockSourceField.class, null);

        // The pin is found by the TXIN key in the peripheral description and then resolved to a
        // processor pin through its name pattern.
        PeriphPinDesc ppd = PD.getPinWithKey(pinKey);
        Processor processor = DS.getProcessor();

        String timerPinPattern = ppd.getPattern();
        String pinName = DS.getPinNameMatchingPattern(timerPinPattern);
        this.timerPin = processor.getPinSet().getPin(pinName);

        sfrTXCLK = data.getMappedSFR(TimerClockSourceSFR.TXCLK);
        // Only writes are observed, so reading TXCLK never reconfigures the source.
        sfrTXCLK.addObserver(controlObserver, SFRObserver.SFRObserverType.WRITE);

        timerPin.addObserver(controlObserver);
        
        messageHandler = DS.getMessageHandler();
    }

    @Override
    public void deInit() {
        // Detaches both observers so that the register and the pin stop calling into this
        // instance.
        sfrTXCLK.removeObserver(controlObserver);
        timerPin.removeObserver(controlObserver);
    }

    public int getClockFactor() {
        return clockSelection.getFactor();
    }

    TimerClockSelection getClockSelection() {
        return clockSelection;
    }

    class ControlObserver implements SFRObserver, Pin.PinObserver {

        @Override
        public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
            // The written value is snapshotted and stored before decoding, so the peripheral data
            // holds the same value that configure decodes.
            long value = generator.read();
            data.takeSnapshot(TimerClockSourceSFR.TXCLK);
            data.setStoredValue(TimerClockSourceSFR.TXCLK, value);
            configure((int) value);
        }

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            // Other pin events are ignored; only a level change updates the sampled state.
            if (PinEvent.PIN_CHANGED == event) {
                currentPinState = generator.get();
            }
        }
    }

    /**
     * Each constant pairs a TXCS field value with a clock factor: FOSC carries 4, INVALID carries
     * 0 and every other constant carries 1.
     */
    public enum TimerClockSelection {
        INSTRUCTION_CLOCK(0, 1),
        FOSC(1, 4),
        HFINTOSC(2, 1),
        LFINTOSC(3, 1),
        ZCD(4, 1),
        MFINTOSC(5, 1),
        TXIN(6, 1),
        INVALID(7, 0);
        private final static Map<Integer, TimerClockSelection> valueToEnum
                = new HashMap<>();

        static {
            for (TimerClockSelection tcs : TimerClockSelection.values()) {
                valueToEnum.put(tcs.getValue(), tcs);
            }
        }

        /**
         * Values with no constant fall back to INVALID, e.g. 9 gives INVALID just as 7 does.
         */
        public static TimerClockSelection getSelectionForValue(int value) {
            TimerClockSelection result = valueToEnum.get(value);
            if (null == result) {
                result = INVALID;
            }
            return result;
        }
        private final int value;
        private final int factor;

        private TimerClockSelection(int value, int factor) {
            this.value = value;
            this.factor = factor;
        }

        public int getFactor() {
            return factor;
        }

        public int getValue() {
            return value;
        }
    }
    private boolean isActive;

    public boolean isActive() {
        return isActive;
    }

    /**
     * The isActive flag keeps the peripheral from being added to the active list twice, or removed
     * from it when it is not there.
     */
    public void addToActiveList() {
        if (!isActive) {
            dataStore.getProcessor().getPeripheralSet().addToActivePeripheralList(this);
            this.isActive = true;
        }
    }

    public void removeFromActiveList() {
        if (isActive) {
            dataStore.getProcessor().getPeripheralSet().removeFromActivePeripheralList(this);
            this.isActive = false;
        }
    }

    /**
     * Extracts TXCS from the written value and selects the source. An INVALID selection raises a
     * warning and leaves the active list, and any other selection joins it. The edge detector is
     * reset either way, so after a source change no edge is pending and the pin counts as
     * previously low.
     */
    void configure(int txclkValue) {
        int txcsVal = (int) data.getFieldValue(TimerClockSourceSFR.TXCLK,
                TimerClockSourceField.TXCS, txclkValue);
        clockSelection = TimerClockSelection.getSelectionForValue(txcsVal);
        if (TimerClockSelection.INVALID == clockSelection) {
            messageHandler.outputWarning(MessageHandler.WARNING.TIMER_W003_INVALID_CLOCK_SOURCE);
            removeFromActiveList();
        } else {
            addToActiveList();
        }
        
        prevPinStateLow = true;
        pinActiveEdge = false;
    }

    void setPolarity(Polarity clockPolarity) {
        this.currentPolarity = clockPolarity;
    }

    Polarity getPolarity() {
        return currentPolarity;
    }

    @Override
    public void update() {

        // On TXIN an edge counts once. After a rising edge prevPinStateLow stays false until the
        // pin is seen low again, e.g. after configure the samples LOW, HIGH, HIGH give false,
        // true, false.
        if (TimerClockSelection.TXIN == clockSelection) {
            // If setPolarity was never called the polarity is null, neither branch runs, and a
            // TXIN clock never reports an edge.
            if (Polarity.RISING_EDGE == getPolarity()) {
                pinActiveEdge = prevPinStateLow && PinState.HIGH == currentPinState;
                if (pinActiveEdge)
                    prevPinStateLow = false;
                else if (PinState.LOW == currentPinState)
                        prevPinStateLow = true;
            } else if (Polarity.FALLING_EDGE == getPolarity()) {
                // An edge needs a prior high and a current low. Right after configure
                // prevPinStateLow is true, so the pin must be seen high once before a LOW sample
                // counts.
                pinActiveEdge = !prevPinStateLow && PinState.LOW == currentPinState;
                if (pinActiveEdge)
                    prevPinStateLow = true;
                else if (PinState.HIGH == currentPinState)
                    prevPinStateLow = false;
            }
        } else {
            // With an internal source the polarity branches only toggle prevPinStateLow on each
            // call; the edge flag is then set to true below.
            if (Polarity.RISING_EDGE == getPolarity()) {
                pinActiveEdge = prevPinStateLow;
                prevPinStateLow = !pinActiveEdge;
            } else if (Polarity.FALLING_EDGE == getPolarity()) {
                pinActiveEdge = !prevPinStateLow;
                prevPinStateLow = pinActiveEdge;
            }
            // internal clock sources count on every cycle
            pinActiveEdge = true;
        }

    }

    private boolean pinActiveEdge = false;
    /**
     * Result of the most recent update call, or false right after configure.
     */
    public boolean isActiveEdge() {
        return pinActiveEdge;
    }

}
