/*
 * Models a digital I/O port by tying each numbered bit of its latch, port and tris registers to a
 * simulator pin, with subclasses supplying the register access. initPins must run first: it fills
 * pinMap from pin descriptions and attaches a PortPinObserver to every matched pin. Register
 * writes flow outward through updatePortOutput and pinChange, which drive output pins, and through
 * updateTris, which switches pin directions. Pin events flow inward through the observer into
 * updatePortInput, which copies pin levels into the port register, while the shared internalWrite
 * flag keeps the port's own pin changes from echoing back.
 */
package com.microchip.mplab.mdbcore.simulator.peripheral;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinDefault;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class GenericPort extends PeripheralDefault {


    /**
     * Base constructor for all peripherals.
     * @param name - peripheral name
     */
    public GenericPort(String name) {
        super(name);
    }

    // Each PinAggregate is composed of a Pin instance,
    // a mask representing the bit number as it appears on port,
    // an int representing the bit enumeration, such as 0, 1, 2, ...
    // and the name of the matched signal
    public static class PinAggregate implements Comparable<PinAggregate> {

        private Pin pin;
        private long mask;
        private int number;
        private String signalName;

        public PinAggregate(Pin pin, long mask, int number, String signalName) {
            this.pin = pin;
            this.mask = mask;
            this.number = number;
            this.signalName = signalName;
        }

        public Pin getPin() {
            return pin;
        }

        public long getMask() {
            return mask;
        }

        public int getNumber() {
            return number;
        }

        public String getSignal() {
            return signalName;
        }

        /**
         * Orders aggregates by bit number alone, so two aggregates for the same bit compare equal.
         */
        @Override
        public int compareTo(PinAggregate o) {
            return Integer.valueOf(number).compareTo(o.getNumber());
        }
    };

    /**
     * Relates Pin instances from the PinSet to the bits of this port
     * and observes each of those pins.
     */
    protected void initPins() {
        // Reads dataStore and periphDesc, so the inherited peripheral setup must have run before
        // this.
        Processor processor = dataStore.getProcessor();
        PinSet pinSet = processor.getPinSet();
        // A fresh PinIterable is made on each call so its cached key set is rebuilt from the new
        // map on first use.
        pinMap = new HashMap<Integer,PinAggregate>();
        pinIterator = new PinIterable();

        // signal names are matched against the pin pattern keyed "RX"
        Pattern pinPattern = Pattern.compile(periphDesc.getPinWithKey("RX").getPattern());
        DecimalFormat.getNumberInstance();
        for (int p = 0; p < dataStore.getNumPins(); p++) {
            SimulatorDataStore.PinDesc pinDesc = dataStore.getPinDesc(p);
            // iterate the signals of the pin description
            for (SimulatorDataStore.SignalDesc signalDesc : pinDesc) {
                Matcher m = pinPattern.matcher(signalDesc.getName());
                // find() accepts a match anywhere in the signal name, not only across the whole
                // name.
                if (!m.find()) {
                    continue;
                }
                String pinNumber = m.group(1);
                String pinName = signalDesc.getName();
                int i = Integer.parseInt(pinNumber);
                // For example a first group of "5" gives bit number 5 and mask 0b100000; the Pin
                // itself is looked up by the full signal name.
                PinAggregate pag = new PinAggregate(pinSet.getPin(pinName), 1 << i, i, pinName);
                // If two pins yield the same bit number, the later one replaces the earlier entry.
                pinMap.put(i, pag);
                break; // Ok, we have a match on the pin's name
            }
        }
        // Runs after the map is complete because the iterator snapshots the keys on first use;
        // each observer keeps only the bit number and fetches its aggregate when an event arrives.
        for (PinAggregate pag : pinIterator) {
            if (pag != null) {
                Pin pin = pag.getPin();
                PortPinObserver po = new PortPinObserver(pag.getNumber());
                pin.addObserver(po);
            }
        }
    }

    /**
     * In enhanced mode the latch takes the full value; the port keeps its previous bits, the pin
     * levels, on input bits and takes the new value on output bits.
     */
    protected void updatePortOutput(long newValue, long oldValue) {
        if (isEnhanced()) {
            writeLatch(newValue);
        }

        long tris = readTris();

        // Example: new value 0b0101 with tris 0b0011 and old port 0b0010 gives high inputs 0b0010,
        // outputs 0b0100, and 0b0110 is written.
        long highInputs = (oldValue & tris);
        newValue &= ~tris;
        writePort(newValue | highInputs);
        long newPort = readPort();
        // Bits that differ between the previous and resulting port value mark the pins to drive.
        long change = oldValue ^ newPort;

        if (change > 0) {
            // internalWrite is raised around pinChange so the observer callbacks fired by Pin.set
            // return at once instead of re-reading the port.
            internalWrite = true;
            pinChange(change, newPort);
            internalWrite = false;
        }
    }

    /**
     * A clear tris bit means output and a set bit means input; only pins whose current direction
     * disagrees are switched, e.g. tris 0b011 turns an INPUT pin at bit 2 into OUTPUT.
     */
    protected void updateTris() {
        long trisValue = readTris();
        for (PinAggregate pag : pinIterator) {
            PinDefault pin = (PinDefault) pag.getPin();
            long trisState = (trisValue & pag.getMask());
            Pin.IOState io = pin.getIOState();
            if (io == Pin.IOState.INPUT && trisState == 0) {
                internalWrite = true;
                pin.setIOState(Pin.IOState.OUTPUT);
                internalWrite = false;
                continue;
            }
            if (io == Pin.IOState.OUTPUT && trisState != 0) {
                internalWrite = true;
                pin.setIOState(Pin.IOState.INPUT);
                internalWrite = false;
            }
        }
    }

    /**
     * Does nothing each cycle; the port reacts only to register writes and pin events.
     */
    @Override
    public void update() {
    }

    /**
     * Only digital output pins whose bit is set in change are driven, LOW when that bit is clear
     * in newPort and HIGH otherwise; analog or input pins keep their state.
     */
    protected void pinChange(long change, long newPort) {
        for (PinAggregate pag : pinIterator) {
            long pinMask = pag.getMask();
            if (pag != null && ((pinMask & change) > 0)) {
                Pin p = pag.getPin();
                if ((p.getADState() == Pin.ADState.DIGITAL) && (p.getIOState() == Pin.IOState.OUTPUT)) {
                    internalWrite = true;
                    if ((newPort & (pinMask)) == 0) {
                        p.set(Pin.PinState.LOW);
                    } else {
                        p.set(Pin.PinState.HIGH);
                    }
                    internalWrite = false;
                }
            }
        }
    }

    protected void updatePortInput() {
        // Starts from the current port value, so bits with no mapped pin, and pins in a state
        // other than LOW or HIGH, keep their old bit.
        long newValue = readPort();
        for (PinAggregate pag : pinIterator) {
            if (pag == null) {
                continue;
            }

            Pin p = pag.getPin();
            Pin.PinState ps = p.get();

            long pinMask = pag.getMask();
            // An analog pin reads as 0 whatever its level.
            if ((ps == Pin.PinState.LOW) || (p.getADState() == Pin.ADState.ANALOG)) {
                newValue &= ~pinMask;
                continue;
            }

            if (ps == Pin.PinState.HIGH) {
                newValue |= pinMask;
            }
        }
        writePort(newValue);
    }

    protected class PortPinObserver implements Pin.PinObserver {

        protected int pinNum = Integer.MAX_VALUE;
        public PortPinObserver(int pinNum) {
            this.pinNum = pinNum;
        }

        @Override
        public void update(Pin generator, PinEvent event) {
            // Ignores events caused by the port's own writes.
            if (internalWrite) {
                return;
            }
            MPLABLogger.mplog.log(Level.FINE, "Peripheral {0} received changed notice for {1}",
                                  new Object[]{GenericPort.this.name, generator.toString()}); //NOI18N
            // When a digital output pin's analog state or owner changes, it is re-driven from its
            // latch bit rather than its port bit; other external events only resync the port.
            if (((event == PinEvent.ANALOG_STATE_CHANGED) || (event == PinEvent.OWNER_CHANGE)) &&
                    ((generator.getADState() == Pin.ADState.DIGITAL) && (generator.getIOState() == Pin.IOState.OUTPUT))) {

                PinAggregate pag = getPinAggregate(pinNum);
                if (pag != null) {
                    if ((readLatch() & pag.getMask()) == 0) {
                        pag.getPin().set(Pin.PinState.LOW);
                    } else {
                        pag.getPin().set(Pin.PinState.HIGH);
                    }
                }
            }
           // Runs for every external event so the port register follows the latest pin levels.
           updatePortInput();
        }
    }

    /**
     * Subclasses map these six accessors onto their latch, port and tris registers, with bit n
     * standing for pin n.
     */
    protected abstract long readLatch();
    protected abstract void writeLatch(long value);
    protected abstract long readPort();
    protected abstract void writePort(long value);
    protected abstract long readTris();
    protected abstract void writeTris(long value);

    /**
     * In enhanced mode updatePortOutput also copies the full written value into the latch.
     */
    public boolean isEnhanced() {
        return enhancedMode;
    }

    protected void setEnhanced() {
        enhancedMode = true;
    }

    protected void clearEnhanced() {
        enhancedMode = false;
    }

    protected PinAggregate getPinAggregate(int n) {
        return pinMap.get(n);
    }

    /**
     * Iterates pinMap in ascending bit order using a key set copied from pinMap on the first
     * iterator() call that finds the set empty; keys added to pinMap after that are not seen.
     */
    protected class PinIterable implements Iterable<PinAggregate> {

        private SortedSet<Integer> keys = new TreeSet<Integer>();

        public PinIterable() {
        }

        @Override
        public Iterator<PinAggregate> iterator() {
            if (keys.isEmpty()) {
                keys.addAll(GenericPort.this.pinMap.keySet());
            }
            return new PinIterator();
        }

        private class PinIterator implements Iterator<PinAggregate> {

            private Iterator<Integer> keyIterator = null;
            private int currentKey = 0;

            public PinIterator() {
                keyIterator = keys.iterator();
            }

            @Override
            public boolean hasNext() {
                return keyIterator.hasNext();
            }

            @Override
            public PinAggregate next() {
                currentKey = keyIterator.next();
                return GenericPort.this.pinMap.get(currentKey);
            }

            @Override
            public void remove() {
                // Removes the entry from pinMap only; the key stays in the sorted snapshot, so
                // later iterations return null for it.
                GenericPort.this.pinMap.remove(currentKey);
            }
        }
    }
    public PinIterable pinIterator = null;
    private boolean enhancedMode = false;
    /**
     * The collection of PinAggregate objects.
     */
    protected Map<Integer,PinAggregate> pinMap = null;
    /**
     * True only while the port itself is setting pins, so PortPinObserver skips the resulting
     * events.
     */
    protected boolean internalWrite = false;
}
