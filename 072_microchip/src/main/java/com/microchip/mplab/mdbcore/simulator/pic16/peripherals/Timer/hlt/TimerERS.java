/*
 * Forwards events from an external source, chosen by a timer's control value, to that timer's
 * listeners. setExternalResetSourceType picks the table for one timer, configure maps a control
 * value to an ExternalSource, and configureObserver attaches a pin or peripheral observer to the
 * matching object. The pins and peripherals come from a map that is built once per data store and
 * shared by every instance on that store. Each pin change or peripheral event from the attached
 * source reaches every registered ExternalSourceObserver as a PinState.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer.hlt;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.PinState;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class TimerERS extends PeripheralDefault {

    /**
     * Keyed weakly by data store, so a cached map can be dropped once its data store is no longer
     * referenced; because it is static, all instances on one data store share one map.
     */
    private static final Map<SimulatorDataStore, Map<ExternalSource, Object>> resetSourceFullSet
            = new WeakHashMap<>();

    public TimerERS(String name) {
        super(name);
    }

    /**
     * Receives the generating object, a Pin or a Peripheral, together with the level it reports.
     */
    public interface ExternalSourceObserver {
        void notifySourceEvent(Object source, PinState state);
    }

    /**
     * One constant per timer, each holding a table from control values 0 to 15 to sources. The
     * slot that holds this timer's postscaler output in the other two tables is INVALID in its own
     * table, e.g. slot 5 for TIMER2A, and slots 13 to 15 are INVALID in all three.
     */
    public enum SourceSetSelection {

        TIMER2A {
            @Override
            void initMap() {
                super.initMap();
                this.valueToSource.put(0, ExternalSource.T2AIN);
                this.valueToSource.put(1, ExternalSource.C1OUT);
                this.valueToSource.put(2, ExternalSource.C2OUT);
                this.valueToSource.put(3, ExternalSource.CCP1);
                this.valueToSource.put(4, ExternalSource.CCP2);
                this.valueToSource.put(5, ExternalSource.INVALID);
                this.valueToSource.put(6, ExternalSource.TIMER4A_POSTSC_OUT);
                this.valueToSource.put(7, ExternalSource.TIMER6A_POSTSC_OUT);
                this.valueToSource.put(8, ExternalSource.ZCD);
                this.valueToSource.put(9, ExternalSource.CWGA);
                this.valueToSource.put(10, ExternalSource.CWGB);
                this.valueToSource.put(11, ExternalSource.CWGC);
                this.valueToSource.put(12, ExternalSource.CWGD);
                this.valueToSource.put(13, ExternalSource.INVALID);
                this.valueToSource.put(14, ExternalSource.INVALID);
                this.valueToSource.put(15, ExternalSource.INVALID);
            }
        },
        TIMER4A {
            @Override
            void initMap() {
                super.initMap();
                this.valueToSource.put(0, ExternalSource.T4AIN);
                this.valueToSource.put(1, ExternalSource.C1OUT);
                this.valueToSource.put(2, ExternalSource.C2OUT);
                this.valueToSource.put(3, ExternalSource.CCP1);
                this.valueToSource.put(4, ExternalSource.CCP2);
                this.valueToSource.put(5, ExternalSource.TIMER2A_POSTSC_OUT);
                this.valueToSource.put(6, ExternalSource.INVALID);
                this.valueToSource.put(7, ExternalSource.TIMER6A_POSTSC_OUT);
                this.valueToSource.put(8, ExternalSource.ZCD);
                this.valueToSource.put(9, ExternalSource.CWGA);
                this.valueToSource.put(10, ExternalSource.CWGB);
                this.valueToSource.put(11, ExternalSource.CWGC);
                this.valueToSource.put(12, ExternalSource.CWGD);
                this.valueToSource.put(13, ExternalSource.INVALID);
                this.valueToSource.put(14, ExternalSource.INVALID);
                this.valueToSource.put(15, ExternalSource.INVALID);
            }
        },
        TIMER6A {
            @Override
            void initMap() {
                super.initMap();
                this.valueToSource.put(0, ExternalSource.T6AIN);
                this.valueToSource.put(1, ExternalSource.C1OUT);
                this.valueToSource.put(2, ExternalSource.C2OUT);
                this.valueToSource.put(3, ExternalSource.CCP1);
                this.valueToSource.put(4, ExternalSource.CCP2);
                this.valueToSource.put(5, ExternalSource.TIMER2A_POSTSC_OUT);
                this.valueToSource.put(6, ExternalSource.TIMER4A_POSTSC_OUT);
                this.valueToSource.put(7, ExternalSource.INVALID);
                this.valueToSource.put(8, ExternalSource.ZCD);
                this.valueToSource.put(9, ExternalSource.CWGA);
                this.valueToSource.put(10, ExternalSource.CWGB);
                this.valueToSource.put(11, ExternalSource.CWGC);
                this.valueToSource.put(12, ExternalSource.CWGD);
                this.valueToSource.put(13, ExternalSource.INVALID);
                this.valueToSource.put(14, ExternalSource.INVALID);
                this.valueToSource.put(15, ExternalSource.INVALID);
            }
        },;
        /**
         * Has no initializer, so the map that initMap assigns during construction is not
         * overwritten afterwards.
         */
        Map<Integer, ExternalSource> valueToSource;
        
        void initMap() {
            valueToSource = new HashMap<>();
        }

        /**
         * Calls the constant's overriding initMap, which first creates the map through
         * super.initMap and then fills it.
         */
        private SourceSetSelection() {
            initMap();
        }

        /**
         * Values outside 0 to 15, negatives included, also give INVALID, e.g. a control value of
         * 20.
         */
        public ExternalSource valueToSource(int value) {
            if (valueToSource.containsKey(value)) {
                return valueToSource.get(value);
            } else {
                return ExternalSource.INVALID;
            }
        }
    }

    /**
     * The lookup string is a pin name pattern for sources observed as a Pin and a peripheral name
     * for sources observed as a Peripheral. The observerType decides which observer
     * configureObserver attaches.
     */
    public enum ExternalSource {

        /**
         * INVALID never gets an entry in the source map, so selecting it leaves no source
         * attached.
         */
        INVALID("", Object.class),
        T2AIN("T2A?IN", Pin.class),
        T4AIN("T4A?IN", Pin.class),
        T6AIN("T6A?IN", Pin.class),
        C1OUT("C1OUT", Pin.class),
        C2OUT("C2OUT", Pin.class),
        CCP1("CCP1", Pin.class),
        CCP2("CCP2", Pin.class),
        TIMER2A_POSTSC_OUT("TMR2", Peripheral.class),
        TIMER4A_POSTSC_OUT("TMR4", Peripheral.class),
        TIMER6A_POSTSC_OUT("TMR6", Peripheral.class),
        ZCD("ZCD", Pin.class),
        CWGA("CWGA", Pin.class),
        CWGB("CWGB", Pin.class),
        CWGC("CWGC", Pin.class),
        CWGD("CWGD", Pin.class),;

        private final String lookup;
        private final Class<?> observerType;

        private ExternalSource(String lookup, Class<?> observerType) {
            this.lookup = lookup;
            this.observerType = observerType;

        }

        public String lookup() {
            return lookup;
        }

        public Class<?> observerType() {
            return observerType;
        }
    }
    private Pin.PinObserver pinObserver = null;
    private Peripheral.PeripheralObserver periphObserver = null;
    private ExternalSource externalSource = null;

    /**
     * Detaches the previous source first. When the map holds an object of the expected type, that
     * object becomes resetSource and receives the pin or peripheral observer; when the map holds
     * no object, resetSource is cleared.
     */
    void configureObserver(ExternalSource externalSource) {
        removeSourceObserver();
        Object objectSource = resetSourceSubset.get(externalSource);
        if (null != objectSource) {
            Class<?> observerType = externalSource.observerType();
            // Guards the cast below: the object must be an instance of the class the source names.
            boolean castPossible = observerType.isAssignableFrom(objectSource.getClass());
            if (castPossible) {
                resetSource = objectSource;
                if (observerType.equals(Pin.class)) {
                    Pin source = (Pin) objectSource;
                    source.addObserver(pinObserver);
                } else {
                    Peripheral source = (Peripheral) objectSource;
                    source.addObserver(periphObserver);
                }
            }
        } else {
            resetSource = null;
        }
    }

    ExternalSource getExternalSource() {
        return externalSource;
    }
    /**
     * Comes from getResetSources and belongs to the shared per-data-store cache, not to this
     * instance alone.
     */
    private Map<ExternalSource, Object> resetSourceSubset;
    /**
     * The object whose observer is currently attached; removeSourceObserver uses its runtime type
     * to detach the matching observer.
     */
    private Object resetSource;
    private SourceSetSelection sourceSetSelection;
    /**
     * Created in init, so addERSObserver and removeERSObserver need init to have run first.
     */
    private Set<ExternalSourceObserver> listeners;

    @Override
    public void deInit() {
        removeSourceObserver();
    }

    public void addERSObserver(ExternalSourceObserver o) {
        listeners.add(o);
    }

    public void removeERSObserver(ExternalSourceObserver o) {
        listeners.remove(o);
    }

    /**
     * Builds the map on the first call for a data store and returns the cached map on later calls.
     * The three postscaler outputs are looked up by name as peripherals, and every other source is
     * looked up as a pin through its name pattern.
     */
    Map<ExternalSource, Object> getResetSources(SimulatorDataStore DS) {
        Map<ExternalSource, Object> value = resetSourceFullSet.get(DS);
        if (null == value) {
            Set<ExternalSource> periphSources = EnumSet.noneOf(ExternalSource.class);
            periphSources.add(ExternalSource.TIMER2A_POSTSC_OUT);
            periphSources.add(ExternalSource.TIMER4A_POSTSC_OUT);
            periphSources.add(ExternalSource.TIMER6A_POSTSC_OUT);
            PeripheralSet periphSet = DS.getProcessor().getPeripheralSet();
            value = new EnumMap<>(ExternalSource.class);
            for (ExternalSource source : periphSources) {
                Peripheral periph = periphSet.getPeripheral(source.lookup());
                value.put(source, periph);
            }
            // INVALID is added only after the peripheral loop, so the complement below also leaves
            // it out and it is looked up as neither kind.
            periphSources.add(ExternalSource.INVALID);
            // The cast holds because periphSources was created by EnumSet.noneOf.
            Set<ExternalSource> remainingSources = EnumSet.complementOf((EnumSet<ExternalSource>) periphSources);
            for (ExternalSource source : remainingSources) {
                String pinLookup = source.lookup();
                String pinName = DS.getPinNameMatchingPattern(pinLookup);
                Pin p = DS.getProcessor().getPinSet().getPin(pinName);
                value.put(source, p);
            }
            resetSourceFullSet.put(DS, value);
        }
        return value;
    }

    @Override
    public void init(SimulatorDataStore DS, PeriphDesc PD) {
        // Sets the inherited fields directly instead of calling super.init, then creates both
        // observers once so that the same instances can be attached and detached later.
        this.dataStore = DS;
        this.periphDesc = PD;
        pinObserver = new ObservePinEvent();
        periphObserver = new ObservePeriphEvent();
        resetSourceSubset = getResetSources(DS);
        listeners = new HashSet<>();
    }

    /**
     * Picks the observer to detach by the runtime type of resetSource; the field itself is not
     * cleared here.
     */
    private void removeSourceObserver() {
        if (null != resetSource) {
            if (resetSource instanceof Pin) {
                Pin source = (Pin) resetSource;
                source.removeObserver(pinObserver);
            } else if (resetSource instanceof Peripheral) {
                Peripheral source = (Peripheral) resetSource;
                source.removeObserver(periphObserver);
            }
        }
    }

    Object getResetSource() {
        return resetSource;
    }

    /**
     * Must be called before configure, which reads its table from this selection.
     */
    public void setExternalResetSourceType(SourceSetSelection set) {
        this.sourceSetSelection = set;
    }

    /**
     * Casts the control value to int and looks it up in the selected table; the resulting source,
     * INVALID included, is stored, gets its observer attached and is returned.
     */
    public ExternalSource configure(long controlValue) {
        externalSource = sourceSetSelection.valueToSource((int) controlValue);
        configureObserver(externalSource);
        return externalSource;
    }

    /**
     * Iterates the listener set directly, so a listener must not add or remove listeners from
     * inside notifySourceEvent.
     */
    void externalSourceNotifyAll(Object generator, PinState state) {
        for (ExternalSourceObserver o : listeners) {
            o.notifySourceEvent(generator, state);
        }
    }

    class ObservePinEvent implements Pin.PinObserver {

        @Override
        public void update(Pin generator, PinEvent event) {
            // Forwards only level changes, each with the pin's level at the time of the event.
            if (Pin.PinObserver.PinEvent.PIN_CHANGED == event && generator != null) {
                PinState state = generator.get();
                externalSourceNotifyAll(generator, state);
            }
        }
    }

    class ObservePeriphEvent implements Peripheral.PeripheralObserver {

        @Override
        public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject) {
            // Other peripheral event types are ignored.
            if (Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT == event) {
                // peripheral events without a pin state count as a high level
                PinState state = PinState.HIGH;
                // An event object that is a PinState supplies the level to forward.
                if (null != eventObject && eventObject instanceof PinState) {
                    state = (PinState) eventObject;
                }
                externalSourceNotifyAll(generator, state);
            }
        }
    }
}
