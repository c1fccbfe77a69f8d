/*
 * Tracks simulator breakpoints and event breaks, and decides each step whether the simulated
 * processor must halt. Control points from the store are sorted by address into per-address maps
 * keyed by break attributes, and registered with OR, AND and sequence combination controllers;
 * events of type OTHER become enabled flags. The simulator reports program-counter, data and table
 * accesses through the notify methods, which set an access context and test every breakpoint at
 * that address, while a processor observer turns processor events into event hits.
 * catchBreakpoints then advances delay counters and, if anything was hit, asks the combination
 * controllers whether to halt and re-arms fired breakpoints. Store changes rebuild all tables
 * through the store observer.
 */
package com.microchip.mplab.mdbcore.simulator.breakpoint;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.AccessType;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.BreakType;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.DataBus;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.DataWidth;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.TBLXXBP;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.Processor.ProcessorObserver;
import com.microchip.mplab.mdbcore.simulator.breakpoint.ComplexBreakpoint.BreakpointState;
import com.microchip.mplab.mdbcore.simulator.breakpoint.ComplexBreakpoint.CountType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.openide.util.NbBundle;

/**
 * Iterating yields one attribute-keyed map per address that holds breakpoints, read live from the
 * address table.
 */
public class BreakpointController implements Iterable<Map<BreakpointAggregate, List<ComplexBreakpoint>>> {
    private final static ResourceBundle bundle = NbBundle.getBundle(MessageHandler.class);
    /**
     * Sticky flag set by any hit, delay reached or enabled event; it stays true across notify
     * calls until resetActiveBreakpoints clears it.
     */
    private boolean breakpointHit = false;
    /**
     * Set alongside breakpointHit by an enabled processor event, and cleared only when
     * resetActiveBreakpoints halts on that event.
     */
    private boolean eventHit = false;
    /**
     * The context fields describe the access being tested; setContext writes them just before each
     * checkBreakpoint call, and testForHit reads them.
     */
    private AccessType accessTypeContext;
    private BreakType breakTypeContext;
    private DataBus dataBusContext;
    private DataWidth dataWidthContext;
    private TBLXXBP tableAccessContext;
    private ComplexBreakpointController sequenceController = null;
    private ComplexBreakpointController andController = null;
    private ComplexBreakpointController orController = null;
    /**
     * Address to (break attributes to breakpoints) table; an address key exists only once a
     * breakpoint has been inserted there.
     */
    private Map<Long, Map<BreakpointAggregate, List<ComplexBreakpoint>>> addressBreakpoints = null;
    /**
     * Applied to a read or written value before it is compared with a breakpoint's match value.
     */
    private long dataMask;
    private MessageHandler messageHandler;
    /**
     * Breakpoints with delay counting that have matched at least once; each is held once and
     * advanced on every catchBreakpoints call until its delay is reached.
     */
    private List<ComplexBreakpoint> delayingBreakpoints = null;
    /**
     * Breakpoints that have fired and are waiting for resetActiveBreakpoints to re-arm them.
     */
    private List<ComplexBreakpoint> activeBreakpoints = null;
    /**
     * Enabled flag per processor event; an event missing from the map is treated as disabled.
     */
    private Map<BreakpointEvent, Boolean> activeEvents = null;
    /**
     * Text for the latest enabled event, appended to the halt message by resetActiveBreakpoints.
     */
    private StringBuilder eventMessage = null;
    ProcessorObserver processorEventObserver = null;
    private ControlPointStoreObserver controlPointStoreObserver = null;

    /**
     * Delays only advance when there is at least one delaying breakpoint. The return value is
     * only whether a delay count was reached in this call.
     */
    private boolean incrementActiveDelays() {
        if (delayingBreakpoints.isEmpty()) {
            return false;
        }

        // Counts are advanced before the check so that a breakpoint reaching its delay in this
        // step is found in the same call.
        incrementDelayCounts();
        boolean delayReached = hasDelayCountBeenReached();
        breakpointHit |= delayReached;

        return delayReached;
    }

    /**
     * Rebuilds the tables from scratch. The lists are cleared before enumerate runs so that
     * removed or disabled control points do not survive. The combination controllers and events
     * are recreated here, as in init.
     */
    private synchronized void updateControlPoints(ControlPointStore controlPointStore) {
        addressBreakpoints.clear();
        activeBreakpoints.clear();
        delayingBreakpoints.clear();
        enumerateAfresh(controlPointStore);
    }

    /**
     * All events are first set to false so that only OTHER control points found by enumerate can
     * enable them. The controllers are recreated before enumerate because insertBreakpoint
     * registers breakpoints with them; they are reset afterwards.
     */
    private void enumerateAfresh(ControlPointStore controlPointStore) {
        for (BreakpointEvent e : BreakpointEvent.values()) {
            activeEvents.put(e, false);
        }

        orController = new OrController();
        andController = new AndController();
        sequenceController = new SequenceController();

        enumerate(controlPointStore);

        orController.reset();
        andController.reset();
        sequenceController.reset();
    }

    /**
     * Reacts only to store-changed events, rebuilding every table from the store that sent the
     * event.
     */
    private class BreakpointControlPointStoreObserver implements ControlPointStoreObserver {

        @Override
        public void update(ControlPointStore eventGenerator, ControlPointStoreObserver.ControlPointStoreEvent event) {
            if (event == ControlPointStoreEvent.CPS_STORE_CHANGED) {
                updateControlPoints(eventGenerator);
            }
        }
    }

    /**
     * Receives processor events, maps them to breakpoint events and records a hit if that event is
     * enabled.
     */
    protected class ProcessorEventObserver implements ProcessorObserver {

        @Override
        public void notify(ProcessorEvent event, Object eventObject) {

            BreakpointEvent interpretedEvent = null;

            interpretedEvent = interpretProcessorEvent(event, eventObject);

            // A null result, for processor events with no mapping, is ignored by checkBreakEvent.
            checkBreakEvent(interpretedEvent);
        }

        /**
         * Processor events not listed in the switch, and power-save entries whose mode is not a
         * power-saving one, return null.
         */
        private BreakpointEvent interpretProcessorEvent(ProcessorObserver.ProcessorEvent event, Object eventObject) {
            BreakpointEvent interpretedEvent = null;

            switch (event) {
            case WAKEUP:
                interpretedEvent = BreakpointEvent.PROCESSOR_WAKE_UP;
                break;
            case RESET_INSTRUCTION:
                interpretedEvent = BreakpointEvent.RESET_INSTRUCTION;
                break;
            case POWER_SAVE_ENTERED:
                // The event object must be an OperatingMode; any other payload leaves the event
                // unmapped.
                if (eventObject instanceof OperatingMode) {
                    OperatingMode mode = (OperatingMode) eventObject;
                    if (mode.isPowerSavingMode()) {
                        interpretedEvent = BreakpointEvent.SLEEP_INSTRUCTION;
                    }
                }
                break;
            case WATCHDOG_TIMER_EXPIRED:
                interpretedEvent = BreakpointEvent.WDT_EXPIRED;
                break;
            case STACK_ERROR:
                interpretedEvent = BreakpointEvent.STACK_CONDITION;
                break;
            }
            return interpretedEvent;
        }

        /**
         * Sets both hit flags and builds the event text; the actual halt decision is made later in
         * resetActiveBreakpoints.
         */
        private void checkBreakEvent(BreakpointEvent interpretedEvent) {
            if (interpretedEvent != null) {
                Boolean eventEnabled = activeEvents.get(interpretedEvent);
                // Before init has filled the map, get returns null, so the null check keeps an
                // unset event from counting as enabled.
                if (eventEnabled != null && eventEnabled == true) {
                    breakpointHit = true;
                    eventHit = true;
                    // A new builder replaces any earlier text, so if two enabled events occur
                    // before a reset only the later one is reported.
                    eventMessage = new StringBuilder(25);

                    eventMessage.append("\n");
                    eventMessage.append(bundle.getString("BREAKPOINT_EVENT"));

                    switch (interpretedEvent) {
                    case STACK_CONDITION:
                        eventMessage.append(bundle.getString("STACK_OVER_UNDERFLOW"));
                        break;
                    case PROCESSOR_WAKE_UP:
                        eventMessage.append(bundle.getString("PROCESSOR_WAKEUP"));
                        break;
                    case RESET_INSTRUCTION:
                        eventMessage.append(bundle.getString("RESET_INSTRUCTION"));
                        break;
                    case SLEEP_INSTRUCTION:
                        eventMessage.append(bundle.getString("SLEEP_INSTRUCTION"));
                        break;
                    case WDT_EXPIRED:
                        eventMessage.append(bundle.getString("WATCHDOG_TIMER_HAS_EXPIRED"));
                        break;
                    }
                }
            }
        }

    }

    /**
     * Builds empty tables and controllers so that the notify methods can run before init, finding
     * no breakpoints.
     */
    public BreakpointController() {
        addressBreakpoints = new HashMap<Long, Map<BreakpointAggregate, List<ComplexBreakpoint>>>();
        delayingBreakpoints = new ArrayList<ComplexBreakpoint>();
        activeBreakpoints = new ArrayList<ComplexBreakpoint>();
        orController = new OrController();
        andController = new AndController();
        sequenceController = new SequenceController();
        // Messages go to a handler built with null until init supplies the real handler.
        messageHandler = new MessageHandler(null);
        activeEvents = new EnumMap<BreakpointEvent, Boolean>(BreakpointEvent.class);

    }

    /**
     * Everything after the lookup depends on a ControlPointMediator. Without one, the controller
     * keeps the empty tables from the constructor. The observers are added only once, so calling
     * init again does not register duplicates. The events and controllers are then rebuilt by
     * enumerateAfresh.
     */
    public void init(Processor processor, Assembly assembly, MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
        // The mediator comes from the assembly lookup; when it is absent, the rest of init is
        // skipped.
        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        if (cpm != null) {
            ControlPointStore cpts = cpm.getControlPointStore();
            if (controlPointStoreObserver == null) {
                controlPointStoreObserver = new BreakpointControlPointStoreObserver();
                cpts.addObserver(controlPointStoreObserver);
            }
            if (processorEventObserver == null) {
                processorEventObserver = new ProcessorEventObserver();
                processor.addObserver(processorEventObserver);
            }
            int storeSize = cpts.getNumberControlPoints();

            // The tables are replaced with ones sized to the store's control-point count before
            // enumerateAfresh fills them.
            addressBreakpoints = new HashMap<Long, Map<BreakpointAggregate, List<ComplexBreakpoint>>>(storeSize);
            delayingBreakpoints = new ArrayList<ComplexBreakpoint>(storeSize);
            activeBreakpoints = new ArrayList<ComplexBreakpoint>(storeSize);
            enumerateAfresh(cpts);
        }
    }

    /**
     * Fires only an armed breakpoint without counting: it marks it HIT and queues it for
     * re-arming, so it cannot fire again before resetActiveBreakpoints.
     */
    private boolean hasLineBreakpointFired(ComplexBreakpoint cbp) {
        if ((cbp.getState() == BreakpointState.ARMED) && (cbp.getCounting() == CountType.NONE)) {
            cbp.setState(BreakpointState.HIT);
            activateBreakpoint(cbp);
            return true;
        }
        return false;
    }

    /**
     * The contains check keeps a breakpoint that matches again while delaying from being listed
     * twice and having its delay advanced twice per step.
     */
    private void activateDelayingBreakpoint(ComplexBreakpoint cbp) {
        assert (cbp.getCounting() == CountType.DELAY);
        if (!delayingBreakpoints.contains(cbp)) {
            delayingBreakpoints.add(cbp);
        }
    }

    /**
     * Breakpoints with no counting are left untouched here and handled by hasLineBreakpointFired.
     */
    private void processCountingBreakpoint(ComplexBreakpoint cbp) {
        assert (cbp != null) : "updateCountingBreakpoints : ComplexBreakpoint null";
        switch (cbp.getCounting()) {
        case DELAY:
            activateDelayingBreakpoint(cbp);
            break;
        case PASS:
            // Each valid match adds one to the pass count; the breakpoint only counts as hit once
            // hasBreakpointReachedPassCount sees the count reached.
            cbp.setState(BreakpointState.HIT_COUNTING);
            cbp.incrementPassCount();
            break;
        }
    }

    /**
     * Breakpoints whose delay is already reached are skipped, so their count does not go past the
     * target while they wait to be activated.
     */
    private void incrementDelayCounts() {
        for (ComplexBreakpoint dbp : delayingBreakpoints) {
            if (!dbp.isDelayCountReached()) {
                dbp.setState(BreakpointState.HIT_DELAYING);
                dbp.incrementDelayCount();
            }
        }
    }

    private void activateBreakpoint(ComplexBreakpoint cbp) {
        activeBreakpoints.add(cbp);
    }

    /**
     * Called right after the pass count has been incremented, so the match that reaches the count
     * is also the one that fires.
     */
    private boolean hasBreakpointReachedPassCount(ComplexBreakpoint cbp) {
        if (cbp.getCounting() == CountType.PASS) {
            if (cbp.isPassCountReached()) {
                cbp.setState(BreakpointState.HIT);
                activateBreakpoint(cbp);
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first breakpoint found reached, so at most one delaying breakpoint is activated
     * per call.
     */
    private boolean hasDelayCountBeenReached() {
        for (ComplexBreakpoint dbp : delayingBreakpoints) {
            if (dbp.isDelayCountReached()) {
                dbp.setState(BreakpointState.HIT);
                activateBreakpoint(dbp);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs once per simulated instruction step: it tests program breakpoints at the new program
     * counter, advances delays, and then settles any hits.
     */
    public boolean catchBreakpoints(long address) {
        notifyProgramCounter(address);

        // The non-short-circuit OR makes both calls run, left to right, so delays are advanced
        // even when the step already halts, and a delay reached now is settled in the same call.
        return incrementActiveDelays() | resetActiveBreakpoints();
    }

    /**
     * Returns an immutable empty map for an address with no breakpoints, so callers can iterate
     * without null checks but must not modify the result.
     */
    private Map<BreakpointAggregate, List<ComplexBreakpoint>> retrieveComplexBP(long address) {
        if (addressBreakpoints.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<BreakpointAggregate, List<ComplexBreakpoint>> result = addressBreakpoints.get(address);
        if (result == null) {
            result = Collections.emptyMap();
        }
        return result;
    }

    /**
     * The value passed as tableAccess is stored but not read by the hit tests in this class.
     */
    private void setContext(AccessType accessType, BreakType breakType, DataWidth width, DataBus bus, TBLXXBP tableAccess) {
        accessTypeContext = accessType;
        breakTypeContext = breakType;
        dataWidthContext = width;
        dataBusContext = bus;
        tableAccessContext = tableAccess;
    }

    /**
     * Data reads and writes always use the X bus and no table access; the width of the access must
     * equal the breakpoint's width for a value match.
     */
    public boolean notifyDataRead(long address, long value, DataWidth width) {
        setContext(AccessType.READ, BreakType.DATA, width, DataBus.X, TBLXXBP.NEITHER);
        return checkBreakpoint(address, value);
    }

    public boolean notifyDataWrite(long address, long value, DataWidth width) {
        setContext(AccessType.WRITE, BreakType.DATA, width, DataBus.X, TBLXXBP.NEITHER);
        return checkBreakpoint(address, value);
    }

    /**
     * Program-counter checks pass value 0 and BYTE width, so value matching has no real data to
     * compare for program breakpoints.
     */
    public boolean notifyProgramCounter(long address) {
        setContext(AccessType.NEITHER, BreakType.PROGRAM, DataWidth.BYTE, DataBus.X, TBLXXBP.NEITHER);
        return checkBreakpoint(address, 0);
    }

    /**
     * Table reads and writes are tested as PROGRAM accesses at the table address, differing from
     * notifyProgramCounter only in the recorded table-access context.
     */
    public boolean notifyTBLRD(long address) {
        setContext(AccessType.NEITHER, BreakType.PROGRAM, DataWidth.BYTE, DataBus.X, TBLXXBP.RD);
        return checkBreakpoint(address, 0);
    }

    public boolean notifyTBLWT(long address) {
        setContext(AccessType.NEITHER, BreakType.PROGRAM, DataWidth.BYTE, DataBus.X, TBLXXBP.WT);
        return checkBreakpoint(address, 0);
    }

    /**
     * AND and sequence breakpoints are registered under their position in the group; every OR
     * breakpoint uses position 0, and other complex types are not registered.
     */
    private void addBreakpointToCheck(ComplexBreakpoint cbp) {
        switch (cbp.getComplexType()) {
        case AND:
            andController.addComplexBreakpoint(cbp, cbp.getInAnd());
            break;
        case OR:
            orController.addComplexBreakpoint(cbp, 0);
            break;
        case SEQUENCE:
            sequenceController.addComplexBreakpoint(cbp, cbp.getInSequence());
            break;
        }
    }

    /**
     * Tests every breakpoint in every attribute group at the address against the current context,
     * not only those whose attributes match it.
     */
    protected boolean checkBreakpoint(long address, long value) {
        Map<BreakpointAggregate, List<ComplexBreakpoint>> cbpCollection = null;
        if (!(cbpCollection = retrieveComplexBP(address)).isEmpty()) {
            for (Map.Entry<BreakpointAggregate, List<ComplexBreakpoint>> cbpMap : cbpCollection.entrySet()) {
                List<ComplexBreakpoint> cbpList = cbpMap.getValue();
                for (ComplexBreakpoint cbp : cbpList) {
                    breakpointHit |= testForHit(cbp, value);
                }

            }
        }
        // Returns the accumulated flag, so a hit from an earlier notify in the same step also
        // makes this return true.
        return breakpointHit;

    }

    /**
     * True whenever any breakpoint is stored at the address, whatever its state.
     */
    public boolean addressHasActiveBreakpoint(long address) {
        return !retrieveComplexBP(address).isEmpty();
    }

    /**
     * Disabled breakpoints are rejected first; the others need access type, break type and value
     * all to agree with the context before counting begins.
     */
    private boolean testForHit(ComplexBreakpoint cbp, long value) {
        if (cbp.getState() == BreakpointState.DISABLED) {
            return false;
        }

        boolean accessValid = validateAccess(cbp.getAccessType(), accessTypeContext, cbp.getBreakType());
        boolean breakValid = validateBreakType(cbp.getBreakType(), breakTypeContext);
        boolean valueValid = validateValue(cbp.getMatchBP(), cbp.getMatch(), value, dataWidthContext, cbp.getDataWidth());

        if (accessValid && breakValid && valueValid) {
            // Do counting breakpoint updates first
            processCountingBreakpoint(cbp);
            // Both checks run thanks to the non-short-circuit OR; at most one can succeed, since
            // one needs no counting and the other needs pass counting.
            return hasLineBreakpointFired(cbp) | hasBreakpointReachedPassCount(cbp);
        }
        return false;
    }

    public void setDataMask(long mask) {
        dataMask = mask;
    }

    public long getDataMask() {
        return dataMask;
    }

    /**
     * A breakpoint without value matching accepts any value. With matching, for example mask 0xFF
     * and value 0x1A7, the masked value 0xA7 must equal the match value and the widths must be
     * equal.
     */
    private boolean validateValue(boolean isMatch, long controlPointValue, long value, DataWidth width, DataWidth controlPointWidth) {

        return (isMatch && ((value & dataMask) == controlPointValue) && (width == controlPointWidth)) || !isMatch;
    }

    @SuppressWarnings("unused")
    private void sendBreakInfoToOutput(ComplexBreakpoint cbp) {
        StringBuilder controlPointMessage = new StringBuilder(50);

        if (!isLineBreakpoint(cbp)) {
            messageHandler.outputMessage(controlPointMessage.toString());
        }
    }

    /**
     * Program breakpoint with both pass and delay counts zero; only sendBreakInfoToOutput uses it.
     */
    private boolean isLineBreakpoint(ComplexBreakpoint cbp) {
        return cbp.getBreakType() == BreakType.PROGRAM &&
                cbp.getPassCount() == 0 && cbp.getDelayCount() == 0;
    }

    /**
     * Does nothing unless a hit was recorded; otherwise it collects halt messages from all three
     * combination controllers into one builder and then re-arms fired breakpoints.
     */
    boolean resetActiveBreakpoints() {
        boolean halt = false;

        if (breakpointHit) {
            StringBuilder message = new StringBuilder(25);
            if (orController.checkForHalt(message)) {
                halt = true;
            }
            if (andController.checkForHalt(message)) {
                halt = true;
            }
            if (sequenceController.checkForHalt(message)) {
                halt = true;
            }
            // An event halts only when its message was built, and the event flag is cleared here
            // so that the next step does not halt again.
            if (eventHit && eventMessage != null && eventMessage.length() > 0) {
                halt = true;
                eventHit = false;
                message.append(eventMessage);
            }
            if (message.length() > 0) {
                messageHandler.outputMessage(message.toString());
            }

            // The loop works on a copy because deactivateBreakpoint removes entries from
            // activeBreakpoints while iterating.
            List<ComplexBreakpoint> copyList = new ArrayList<ComplexBreakpoint>(activeBreakpoints);
            for (ComplexBreakpoint cbp : copyList) {
                // Only fully fired breakpoints are reset to ARMED and dropped from both lists;
                // breakpoints still counting stay as they are.
                if (cbp.getState() == BreakpointState.HIT) {
                    cbp.reset();
                    cbp.setState(BreakpointState.ARMED);
                    deactivateBreakpoint(cbp);
                    delayingBreakpoints.remove(cbp);
                }
            }

            // Clearing the flag here is what lets the next step start without a hit.
            breakpointHit = false;

        }
        return halt;
    }

    /**
     * A breakpoint's break type must equal the context's; any other pairing, including OTHER,
     * gives false.
     */
    private boolean validateBreakType(BreakType controlPoint, BreakType context) {
        switch (controlPoint) {
        case DATA:
            switch (context) {
            case PROGRAM:
                return false;
            case DATA:
                return true;
            }
            return false;
        case PROGRAM:
            switch (context) {
            case PROGRAM:
                return true;
            case DATA:
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * For DATA breakpoints, NEITHER matches only NEITHER, READ matches READ or EITHER, WRITE
     * matches WRITE or EITHER, and EITHER matches everything except NEITHER.
     */
    private boolean validateAccess(AccessType controlPointAccess, AccessType context, BreakType breakType) {
        if (breakType == BreakType.DATA) {
            switch (controlPointAccess) {
            case NEITHER:
                switch (context) {
                case NEITHER:
                    return true;
                case READ:
                    return false;
                case WRITE:
                    return false;
                case EITHER:
                    return false;
                }
                return false;
            case READ:
                switch (context) {
                case NEITHER:
                    return false;
                case READ:
                    return true;
                case WRITE:
                    return false;
                case EITHER:
                    return true;
                }
                return false;
            case WRITE:
                switch (context) {
                case NEITHER:
                    return false;
                case READ:
                    return false;
                case WRITE:
                    return true;
                case EITHER:
                    return true;
                }
                return false;
            case EITHER:
                switch (context) {
                case NEITHER:
                    return false;
                case READ:
                    return true;
                case WRITE:
                    return true;
                case EITHER:
                    return true;
                }
                return false;
            }
            return false;
        }

        // Access type is not checked for non-DATA breakpoints.
        return true;
    }

    private void deactivateBreakpoint(ComplexBreakpoint cbp) {
        activeBreakpoints.remove(cbp);
    }

    /**
     * Enabled program and data control points become breakpoints; OTHER control points only switch
     * their event flag, whether they are enabled or not.
     */
    private void enumerate(ControlPointStore cpts) {
        for (ControlPoint cp : cpts) {
            if (cp.getEnabled()) {
                switch (cp.getBreakType()) {
                case PROGRAM:
                case DATA:
                    // The break address is resolved before insertBreakpoint reads it as the table
                    // key.
                    cp.resolveBreakAddress();
                    insertBreakpoint(cp);
                    break;
                case OTHER:
                    setupControlPointEvent(cp, true);
                    break;
                }
            } else {
                // Because disabled OTHER control points also write their flag, the last control
                // point in store order for a given event decides its value.
                if (cp.getBreakType() == BreakType.OTHER) {
                    setupControlPointEvent(cp, false);
                }
            }
        }
    }

    /**
     * Package-private view of eventHit, which stays true until a reset halts on the event.
     */
    boolean hasEventTriggered() {
        return eventHit;
    }

    /**
     * The if-else chain sets at most one event per control point, taking the first flag that is
     * true in the order stack, reset, sleep, clock switch, wakeup, watchdog.
     */
    void setupControlPointEvent(ControlPoint cp, boolean enabled) {
        if (cp.getBreakOnStack()) {
            activeEvents.put(BreakpointEvent.STACK_CONDITION, enabled);
        } else if (cp.getBreakOnReset()) {
            activeEvents.put(BreakpointEvent.RESET_INSTRUCTION, enabled);
        } else if (cp.getBreakOnSleep()) {
            activeEvents.put(BreakpointEvent.SLEEP_INSTRUCTION, enabled);
        } else if (cp.getBreakOnClockswitch()) {
            // Clock switch events are ignored
        } else if (cp.getBreakOnWakeup()) {
            activeEvents.put(BreakpointEvent.PROCESSOR_WAKE_UP, enabled);
        } else if (cp.getBreakOnWatchdog()) {
            activeEvents.put(BreakpointEvent.WDT_EXPIRED, enabled);
        }
        // Following events are always disabled
        activeEvents.put(BreakpointEvent.MCLR_RESET, false);
        activeEvents.put(BreakpointEvent.TRIGGER_IN_SIGNAL, false);
        activeEvents.put(BreakpointEvent.EXECUTION_OUT_OF, false);
    }

    /**
     * Wraps the control point, files it under its address and attribute group, and registers it
     * with the matching combination controller.
     */
    void insertBreakpoint(ControlPoint cp) {
        assert (cp != null) : "ControlPoint passed to insertBreakpoint is null";

        ComplexBreakpoint cbp = new ComplexBreakpoint(cp, BreakpointState.ARMED);

        // syncState runs before the attributes are read, so the grouping key uses the synchronised
        // values.
        cbp.syncState();
        BreakpointAggregate breakpointKey = BreakpointAggregate.getBreakpointAggregate(cbp.getBreakType(), cbp.getAccessType(), cbp.getDataWidth(), cbp.getDataBus(), cbp.getTblXXBP());
        long breakAddressKey = cp.getBreakAddress();

        Map<BreakpointAggregate, List<ComplexBreakpoint>> breakpointMap = getBreakpointMap(breakAddressKey);
        addBreakpointToMap(breakpointKey, cbp, breakpointMap);
        addBreakpointToCheck(cbp);
    }

    /**
     * Appends to an existing list, so several control points with the same address and attributes
     * are all kept and all tested.
     */
    private void addBreakpointToMap(BreakpointAggregate bt, ComplexBreakpoint cbp, Map<BreakpointAggregate, List<ComplexBreakpoint>> breakpointMap) {
        if (breakpointMap.containsKey(bt)) {
            Collection<ComplexBreakpoint> cbpCollection = breakpointMap.get(bt);
            cbpCollection.add(cbp);
        } else {
            List<ComplexBreakpoint> cbpCollection = new ArrayList<ComplexBreakpoint>();
            cbpCollection.add(cbp);
            breakpointMap.put(bt, cbpCollection);
        }
    }

    /**
     * Creates and stores an empty per-address map on first use, so insertBreakpoint can always add
     * to the returned map.
     */
    private Map<BreakpointAggregate, List<ComplexBreakpoint>> getBreakpointMap(long address) {
        Map<BreakpointAggregate, List<ComplexBreakpoint>> breakpointMap = null;
        if (addressBreakpoints.containsKey(address)) {
            breakpointMap = addressBreakpoints.get(address);
        } else {
            breakpointMap = new EnumMap<BreakpointAggregate, List<ComplexBreakpoint>>(BreakpointAggregate.class);
            addressBreakpoints.put(address, breakpointMap);
        }
        return breakpointMap;
    }

    /**
     * The iterator reads the live address table, so a store change rebuilding the tables during
     * iteration affects what it sees.
     */
    @Override
    public Iterator<Map<BreakpointAggregate, List<ComplexBreakpoint>>> iterator() {
        return addressBreakpoints.values().iterator();
    }
}
