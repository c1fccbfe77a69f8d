/*
 * Drives a simulated comparator's output pin and output notifications from the comparator's
 * control registers. Initialization picks, per output variant number, the register field names for
 * output enable and synchronization, registers observers on CMxCON0 and, for some variants,
 * CMxCON1, and looks up a timer peripheral. The register observers and the timer observer all
 * funnel into updateComparatorComponent. That method recomputes the enable and sync state,
 * attaches or detaches the timer observer when sync changes, then notifies this peripheral's
 * observers of the current output level and takes, drives or releases the output pin.
 * initializeComparatorComponent must run before any update, because updates read the configuration
 * and the shared event object it creates.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;
import java.util.Observer;
import java.util.regex.Pattern;

public class ComparatorOutputHandler implements ComparatorIntermoduleInterface {
    // Output handler for PIC16 comparators

    // Constants that indicate peripheral connections
    public enum PeripheralConnect {
        /**
         * Each expression is compiled as a regular expression and matched against the whole
         * peripheral name, so TMR1 matches a peripheral named exactly TMR1 but not one named
         * TMR10.
         */
        TIMER1 ("TMR1"),
        TIMER0 ("TMR0");

        private String periphExpression;
        private Pattern pattern;

        PeripheralConnect (String periphExpression) {
            this.periphExpression = periphExpression;
            // The pattern is compiled once per constant so that matching during the peripheral
            // search does not recompile it.
            pattern = Pattern.compile(periphExpression);
        }
        public String periphName() {
            return periphExpression;
        }
        boolean matches(String s) {
            // matches() requires the entire string to match, not just a substring.
            return pattern.matcher(s).matches();
        }
    }

    // Reference to configuration
    ComparatorConfiguration cCompConfig;

    // Observer for CMxCON0 sfr
    protected COMPCONObserver cCOMPxCONObserver;
    /**
     * Reentrancy guard: it is false while a CMxCON0 change is being handled, so register writes
     * made during that update do not recurse into this observer.
     */
    protected boolean cCanAccessCOMPCON;
    protected SFR cSfrCMCON;

    // Observer for CMxCON1 sfr
    protected COMPCON1Observer cCOMPxCON1Observer;
    protected boolean cCanAccessCOMPCON1;
    /**
     * When true, the sync bit is read from CMxCON1 (event type 1) rather than from CMxCON0 (event
     * type 0).
     */
    protected boolean cUseCon1;
    protected SFR cSfrCMCON1;

    // Comparator output-related information
    protected Pin cPinCxOUT;
    /**
     * Records whether acquireOwnership has been called, so ownership is taken or released only on
     * a change of enable state, not on every update.
     */
    protected boolean cPinOwned;
    /**
     * Each field is extracted as (value & mask) >>> bitNum; for example mask 0x20, bit 5 and
     * register value 0x24 give 0x20 >>> 5 = 1.
     */
    protected long cBitNumCxOE;
    protected long cBitMaskCxOE;
    protected long cBitNumCxSYNC;
    protected long cBitMaskCxSYNC;
    /**
     * The comparator mode occupies the low three bits of CMxCON0, so the mode ranges from 0 to 7.
     */
    protected long cBitNumCMode;
    protected long cBitMaskCMode;

    // Pointers to modules that affect output of this component
    protected ComparatorUpdateEvent cCompUpdateEvent;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;
    protected ArrayList<Observer> cSyncoutObserverList;
    protected boolean cSyncoutNotify;
    /**
     * When true, no output pin is looked up or driven; updates only notify observers.
     */
    protected boolean cSRLatch;

    // External peripheral (Timer1) observer
    protected Peripheral cTimer1Peripheral;
    protected Timer1EventObserver cTimer1EventObserver;
    /**
     * Last applied sync state; update compares a newly computed value against it to detect a
     * change and attach or detach the timer observer.
     */
    protected boolean cSYNCCxOUTSet;
    /**
     * Whether the output pin should be owned and driven by this component.
     */
    protected boolean cCOUTEnabled;

    // State of pin output
    protected Pin.PinState cCurrentCOUTState;
    protected String cPinCxOUTName;

    // PeriphDesc, PeriphDefault, Datastore references
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected PeripheralDefault cPeriphDefault;

    // Baseline product
    protected boolean cBaseline;

    /**
     * Set when CMxCON0 has no field with the chosen enable name; in that case the enable bit is
     * never read from the register value.
     */
    protected boolean noCXOE;

    // Inner class for timer observer
    protected class Timer1EventObserver implements Peripheral.PeripheralObserver {
        private boolean cCanAccessTimerClockEdge;

        public Timer1EventObserver() {
            cCanAccessTimerClockEdge = true;
        }

        /**
         * Only PERIPH_EVENT notifications count as timer clock edges; they reuse the single event
         * object created at initialization and tag it as type 8.
         */
        @Override
        public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject) {

            if (cCanAccessTimerClockEdge) {
                try {
                    if (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT) {
                        // Event type 8: timer clock edge
                        cCompUpdateEvent.cEventType = 8;

                        updateComparatorComponent(cCompUpdateEvent, false);
                    }
                } finally {
                    cCanAccessTimerClockEdge = true;
                }
            }
        }
    }

    // Inner class for CMxCON0 observer
    protected class COMPCONObserver implements SFR.SFRObserver {
        /**
         * Only SFR_CHANGED triggers work; a fresh type-0 event carries the register value read at
         * this moment.
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event,
                           SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessCOMPCON) {
                try {
                    // The guard is cleared before dispatch and restored in finally, so it is reset
                    // even if the update throws.
                    cCanAccessCOMPCON = false;
                    switch (event) {
                        case SFR_CHANGED:
                            // Event type 0: CMxCON0 update
                            updateComparatorComponent(new ComparatorUpdateEvent(
                                    cCompConfig.cCompNumber,
                                    0,
                                    cSfrCMCON.read()), false);
                            break;
                        default:
                            break;
                    }
                } finally {
                    cCanAccessCOMPCON = true;
                }
            }
        }
    }

    // Inner class for CMxCON1 observer
    protected class COMPCON1Observer implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event,
                           SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessCOMPCON1) {
                try {
                    // Same guard pattern as the CMxCON0 observer, applied to CMxCON1 (type-1
                    // events).
                    cCanAccessCOMPCON1 = false;
                    switch (event) {
                        case SFR_CHANGED:
                            // Event type 1: CMxCON1 update
                            updateComparatorComponent(new ComparatorUpdateEvent(
                                    cCompConfig.cCompNumber,
                                    1,
                                    cSfrCMCON1.read()), false);
                            break;
                        default:
                            break;
                    }
                } finally {
                    cCanAccessCOMPCON1 = true;
                }
            }
        }

    }

    /**
     * Only defaults are set here; no configuration, pin or register is bound until
     * initializeComparatorComponent runs.
     */
    public ComparatorOutputHandler(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc, PeripheralDefault pDef) {
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        cPeriphDefault = pDef;
        cCOMPxCONObserver = null;
        cCOMPxCON1Observer = null;
        cSYNCCxOUTSet = false;
        cCOUTEnabled = false;
        cSfrCMCON = null;
        cSfrCMCON1 = null;
        cCanAccessCOMPCON = true;
        cCanAccessCOMPCON1 = true;
        cUseCon1 = false;
        cPinCxOUT = null;
        cPinOwned = false;
        cSyncoutObserverList = new ArrayList<Observer>();
        cSyncoutNotify = false;
        cSRLatch = false;
        cCurrentCOUTState = Pin.PinState.LOW;
        cBitNumCMode = 0;
        cBitMaskCMode = 0x7;
    }

    /**
     * Resolves register fields, the pin and the timer for this comparator, then creates the event
     * object reused for timer edges. Fields are reset first, so calling this again starts from a
     * clean state; observers added by an earlier call are not removed.
     */
    @Override
    public void initializeComparatorComponent(ComparatorConfiguration compConfig,
                                              ArrayList<ComparatorIntermoduleInterface> feedFrom,
                                              ArrayList<ComparatorIntermoduleInterface> feedTo,
                                              boolean internalUpdate) {

        // Register SFR observers directly to receive notification of
        // changes to the CMxCON registers used by this module

        // Save config and pointers to input/feed from objects
        cCompConfig = compConfig;
        cFeedFrom = feedFrom;
        cFeedTo = feedTo;

        String CXOE = null;
        String CXSYNC = null;
        String CMODE = null;
        boolean acquireOwnershipImmediately = false;

        cBitNumCxOE = 0;
        cBitMaskCxOE = 0;
        cBitNumCxSYNC = 0;
        cBitMaskCxSYNC = 0;
        cPinCxOUT = null;
        cUseCon1 = false;
        cBaseline = false;
        cSyncoutNotify = false;
        cSRLatch = false;

        // This switch sets up key names for the output enable and sync bits
        // in the COMPxCON sfrs
        switch (cCompConfig.cCompOutput) {
            case 0:
            case 2:
            case 3:
                CXOE = "C" + cCompConfig.cCompNumber + "OE";
                CXSYNC = "C" + cCompConfig.cCompNumber + "SYNC";
                cSyncoutNotify = true;
                break;
            case 4:
                cUseCon1 = true;
                CXOE = "CMOE";
                CXSYNC = "CMSYNC";
                cSyncoutNotify = true;
                break;
            case 5:
                acquireOwnershipImmediately = true;
                break;
            case 7:
                cUseCon1 = true;
                CXOE = null;
                CXSYNC = "CMSYNC";
                cSyncoutNotify = true;
                acquireOwnershipImmediately = true;
                break;
            case 8:
            case 9:
                cUseCon1 = true;
                CXOE = null;
                CXSYNC = "C" + cCompConfig.cCompNumber + "SYNC";
                cSyncoutNotify = true;
                acquireOwnershipImmediately = true;
                break;
            case 10:
                acquireOwnershipImmediately = true;
                break;
            case 11:
                acquireOwnershipImmediately = true;
                break;
            case 12:
                CXOE = "C" + cCompConfig.cCompNumber + "OE";
                CXSYNC = null;
                break;
            case 13:
                cUseCon1 = true;
                CXOE = "C" + cCompConfig.cCompNumber + "OE";
                CXSYNC = "C" + cCompConfig.cCompNumber + "SYNC";
                cSyncoutNotify = true;
                break;
            case 14:
                CXOE = null;
                CXSYNC = null;
                cSyncoutNotify = true;
                cSRLatch = true;
                break;
            case 15:
                cUseCon1 = true;
                CXOE = null;
                CXSYNC = "C" + cCompConfig.cCompNumber + "SYNC";
                cSyncoutNotify = true;
                cSRLatch = true;
                break;
            case 16:
                acquireOwnershipImmediately = true;
                break;
            case 17:
                CXOE = null;
                CXSYNC = null;
                cSyncoutNotify = true;
                cSRLatch = true;
                break;
            case 18:
                cUseCon1 = true;
                CXOE = null;
                CXSYNC = "C" + cCompConfig.cCompNumber + "SYNC";
                cSyncoutNotify = true;
                cSRLatch = true;
                break;
            case 19:
                acquireOwnershipImmediately = true;
                break;
            case 20:
                CXOE = "C" + cCompConfig.cCompNumber + "OE";
                CXSYNC = null;
                break;
            case 21:
                cUseCon1 = true;
                CXOE = "C" + cCompConfig.cCompNumber + "OE";
                CXSYNC = "C" + cCompConfig.cCompNumber + "SYNC";
                cSyncoutNotify = true;
                break;
            case 22:
                CXOE = "nCOUTEN";
                CXSYNC = "nCMPT0CS";
                cSyncoutNotify = true;
                cBaseline = true;
                break;
            case 23:
                CXOE = "nC" + cCompConfig.cCompNumber + "OUTEN";
                CXSYNC = "nC" + cCompConfig.cCompNumber + "T0CS";
                cSyncoutNotify = true;
                cBaseline = true;
                break;
            case 24:
                CXOE = "nC" + cCompConfig.cCompNumber + "OUTEN";
                CXSYNC = null;
                cBaseline = true;
                break;
            default:
                break;
        }

        // 'CXOUT' is the key for the comparator output pin
        if (!cSRLatch) {
            String pinKey = "CXOUT";
            cPinCxOUT = cCompConfig.getPinFromKey(pinKey);
            cPinCxOUTName = cCompConfig.getPinNameFromKeyValue(pinKey);
        }

        if (CXOE != null) {
            // Save bit number and bit mask for 'CXOE'
            try {
                cBitNumCxOE = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXOE);
            }
            catch (Exception e) {
                if (cCompConfig.cCompOutput == 4) {
                    CXOE = "C1OE";
                    CXSYNC = "C1SYNC";
                }
            }

            // Save CMCONxSFR reference and register update notification
            cSfrCMCON = cCompConfig.getSFRFromKey("COMPXCON");
            // If the register lacks the enable field, the output starts enabled and the mask stays
            // 0.
            if (cSfrCMCON.hasField(CXOE)) {
                cBitNumCxOE = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXOE);
                // Save bit mask for 'CXOE'
                cBitMaskCxOE = cCompConfig.getFieldBitMaskFromKeys("COMPXCON", CXOE);
                noCXOE = false;
            }
            else {
                cCOUTEnabled = true;
                noCXOE = true;
            }

            cCOMPxCONObserver = new COMPCONObserver();
            cSfrCMCON.addObserver(cCOMPxCONObserver);
            cCanAccessCOMPCON = true;
        }
        else if (acquireOwnershipImmediately) {
            cSfrCMCON = cCompConfig.getSFRFromKey("COMPXCON");
            cCOMPxCONObserver = new COMPCONObserver();
            cSfrCMCON.addObserver(cCOMPxCONObserver);
            cCanAccessCOMPCON = true;
        }

        if (CXSYNC != null) {
            // CMxCON1 sync variants get a second observer that produces type-1 events.
            if (cUseCon1) {
                cBitNumCxSYNC = cCompConfig.getFieldBitNumberFromKeys("COMPXCON1", CXSYNC);
                cBitMaskCxSYNC = cCompConfig.getFieldBitMaskFromKeys("COMPXCON1", CXSYNC);

                cSfrCMCON1 = cCompConfig.getSFRFromKey("COMPXCON1");
                cCOMPxCON1Observer = new COMPCON1Observer();
                cSfrCMCON1.addObserver(cCOMPxCON1Observer);
                cCanAccessCOMPCON1 = true;
            }
            else {
                cBitNumCxSYNC = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXSYNC);
                cBitMaskCxSYNC = cCompConfig.getFieldBitMaskFromKeys("COMPXCON", CXSYNC);
                // may already have SFR from CXOE
                if (cSfrCMCON == null) {
                    cSfrCMCON = cCompConfig.getSFRFromKey("COMPXCON");
                    cCOMPxCONObserver = new COMPCONObserver();
                    cSfrCMCON.addObserver(cCOMPxCONObserver);
                    cCanAccessCOMPCON = true;
                }
            }

            // Get Timer1 (TMR0 for Baseline)
            cTimer1Peripheral = null;
            cTimer1EventObserver = null;
            Processor processor = cCompConfig.cDataStore.getProcessor();
            PeripheralSet perSet = processor.getPeripheralSet();
            for (int i = 0; i < perSet.getNumPeripherals(); i++) {
                if (cBaseline) {
                    if (PeripheralConnect.TIMER0.matches(perSet.getPeripheral(i).getName())) {
                        cTimer1Peripheral = perSet.getPeripheral(i);
                        break;
                    }
                }
                else {
                    if (PeripheralConnect.TIMER1.matches(perSet.getPeripheral(i).getName())) {
                        cTimer1Peripheral = perSet.getPeripheral(i);
                        break;
                    }
                }
            }
        }

        // This object is shared with the timer observer, which overwrites its event type on every
        // edge.
        cCompUpdateEvent = new ComparatorUpdateEvent(cCompConfig.cCompNumber);
    }

    /**
     * Nothing is undone here; observers registered during initialization stay attached.
     */
    @Override
    public void removeComparatorComponent(ComparatorConfiguration compConfig) {
    }

    /**
     * Applies one event to the enable and sync state, then propagates the output level unless sync
     * is holding it back for a timer edge.
     */
    @Override
    public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent,
                                          boolean internalUpdate) {

        // Ignore any input changes while the gate is in state 1
        if (cCompConfig.getGateReference().getState() == 1) {
            return;
        }

        // Starts from the previous sync state, so events that do not touch the sync bit leave it
        // unchanged.
        boolean coutSync = cSYNCCxOUTSet;
        boolean mTimer1Edge = false;

        // Event types handled: 0 is a CMxCON0 change, 1 a CMxCON1 change, 8 a timer edge, and 10 a
        // new output level. Others only re-run the propagation step below.
        switch (compUpdateEvent.cEventType) {
            case 1:
                // update for Con1 change which affects sync out
                if (cUseCon1 && cBitMaskCxSYNC != 0) {
                    // For example, mask 0x01 with bit 0 and register value 0x03 gives 1, so sync
                    // turns on.
                    coutSync = (compUpdateEvent.cSfrValue & cBitMaskCxSYNC) >>> cBitNumCxSYNC != 0;
                }
                break;
            case 0:
                // A change to CMxCON has occurred and the bit masks have
                // to be applied again
                if (cBitMaskCxOE != 0) {
                    if (!noCXOE) {
                        // The baseline enable field is active low: the output is enabled when the
                        // bit reads 0.
                        if (cBaseline) {
                            cCOUTEnabled = ((compUpdateEvent.cSfrValue & cBitMaskCxOE) >>> cBitNumCxOE) == 0;
                        }
                        else {
                            cCOUTEnabled = ((compUpdateEvent.cSfrValue & cBitMaskCxOE) >>> cBitNumCxOE) != 0;
                        }
                    }
                }
                else {
                    // Derive pin enable from the comparator mode bits
                    cCOUTEnabled = false;
                    long mode = compUpdateEvent.cSfrValue & cBitMaskCMode;
                    boolean acquireBit = false;
                    switch (cCompConfig.cCompOutput) {
                        // For these outputs comparator 1 enables its pin in modes 1, 3 and 5, other
                        // comparators only in modes 3 and 5.
                        case 5:
                        case 7:
                        case 16:
                        case 19:
                            // These have different cases for #1 or #2
                            if (cCompConfig.cCompNumber == 1) {
                                if (mode == 0x01 || mode == 0x03 || mode == 0x05) {
                                    acquireBit = true;
                                }
                            }
                            else {
                                if (mode == 0x03 || mode == 0x05) {
                                    acquireBit = true;
                                }
                            }
                            break;
                        case 8:
                        case 10:
                        case 11:
                            if (mode == 0x06) {
                                acquireBit = true;
                            }
                            break;
                        case 9:
                            if (mode == 0x05 || mode == 0x06) {
                                acquireBit = true;
                            }
                            break;
                        default:
                            break;
                    }
                    if (acquireBit) {
                        cCOUTEnabled = true;
                    }
                }

                // Sync comes from CMxCON0 only when CMxCON1 is not used; baseline again reads the
                // bit as active low.
                if (!cUseCon1 && cBitMaskCxSYNC != 0) {
                    if (cBaseline) {
                        coutSync = ((compUpdateEvent.cSfrValue & cBitMaskCxSYNC) >>> cBitNumCxSYNC) == 0;
                    }
                    else {
                        coutSync = ((compUpdateEvent.cSfrValue & cBitMaskCxSYNC) >>> cBitNumCxSYNC) != 0;
                    }
                }

                break;
            case 8:
                mTimer1Edge = true;
                break;
            case 10:
                // set local COUT state from compUpdateEvent value.
                cCurrentCOUTState = compUpdateEvent.cPinValue;
                break;
            default:
                break;
        }

        // If state of SYNC mask has changed then evaluate if we should monitor
        // for Timer 1 events
        // Want to register/remove event observers before COUT update notify
        if (coutSync != cSYNCCxOUTSet) {
            cSYNCCxOUTSet = coutSync; // save state for next time

            // if set - use Timer 1 clock
            if (cSYNCCxOUTSet && !cBaseline) {
                if (cTimer1EventObserver == null && cTimer1Peripheral != null) {
                    cTimer1EventObserver = new Timer1EventObserver();
                    cTimer1Peripheral.addObserver(cTimer1EventObserver);
                }
            }
            // if not set - stop observing Timer 1
            else {
                if (cTimer1EventObserver != null && cTimer1Peripheral != null) {
                    cTimer1Peripheral.removeObserver(cTimer1EventObserver);
                    cTimer1EventObserver = null;
                }
            }
        }
        // Propagation happens when sync is off, on every event for baseline, or on a timer edge
        // when synced. For example, a synced non-baseline comparator that receives a type-10 level
        // keeps the pin unchanged until the next type-8 edge.
        if ((cSYNCCxOUTSet && mTimer1Edge) || (cSYNCCxOUTSet && cBaseline) || !cSYNCCxOUTSet) {

            // If we currently have an edge and use timer, or don't use timer
            int event = 6;
            if (cCompConfig.cCompNumber == 1) {
                event = 10;
            }
            cPeriphDefault.notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, new ComparatorUpdateEvent(cCompConfig.cCompNumber, event, cCurrentCOUTState));

            // SR latch variants stop after notifying, since they have no pin.
            if (!cSRLatch) {
                // Take ownership of pin if cOUTEnabled, otherwise if pin is owned,
                // release it to the calling Simulator context
                if (cCOUTEnabled) {
                    // Take ownership if needed using registered control bit key
                    // name
                    if (!cPinOwned) {
                        // Ownership is taken once, under the pin name from the configuration,
                        // before the first write; this needs a pin returned at initialization.
                        cPinCxOUT.acquireOwnership(cPinCxOUTName);
                        cPinOwned = true;
                    }
                    // The pin is rewritten on every propagation while enabled, even if the level
                    // has not changed.
                    cPinCxOUT.set(cCurrentCOUTState);
                }
                else if (cPinOwned) {
                    // Disabling hands the pin back and clears the flag, so a later enable acquires
                    // it again.
                    cPinCxOUT.releaseOwnership(cPinCxOUTName);
                    cPinOwned = false;
                }
            }
        }

    }
}
