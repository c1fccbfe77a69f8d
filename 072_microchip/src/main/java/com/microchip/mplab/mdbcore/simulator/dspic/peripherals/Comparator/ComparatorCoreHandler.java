/*
 * Simulates one comparator core. It tracks the module's control register for internal writes and
 * the processor for idle and wake events, and it stores analog input values that arrive as update
 * events. From these it recomputes the output and event bits. initializeComparatorComponent must
 * run before any update, because it resolves registers and bit positions, attaches the register
 * observer and creates the single update event that the observers reuse. updateComparatorComponent
 * applies an event and, for non-internal updates, writes the result to CMxCON and AUXCON while the
 * configuration's gate is closed. It then forwards the result to cFeedTo modules, and sends
 * configuration changes to cFeedFrom modules. cCMIdle and cObserveIdleState are static, so every
 * instance shares them, with one bit per comparator number.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

public class ComparatorCoreHandler implements ComparatorIntermoduleInterface {

    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected PeripheralDefault cPeriphDefault;
    protected ComparatorConfiguration cCompConfig;
    protected SFR cSfrCMCON;
    protected COMPCONObserver cCOMPxCONObserver;
    protected boolean cCanAccessCOMPCON;
    /**
     * Each bit number and mask pair holds -1 until initialization resolves the field. It stays -1
     * when an optional field is not defined, and the code checks for that before using the
     * optional bits.
     */
    protected long cBitNumCxON;
    protected long cBitMaskCxON;
    protected long cBitNumCxPOL;
    protected long cBitMaskCxPOL;
    protected long cBitNumCxOUT;
    protected long cBitMaskCxOUT;
    protected long cBitNumCxEVT;
    protected long cBitMaskCxEVT;
    protected long cBitNumCxIDLE;
    protected long cBitMaskCxIDLE;
    protected SFR cSfrRCON;
    protected RCONObserver cRCONObserver;
    protected boolean cCanAccessRCON;
    protected long cBitNumSLEEP;
    protected long cBitMaskSLEEP;
    protected long cBitNumIDLE;
    protected long cBitMaskIDLE;
    protected SFR cSfrAUXCON;
    protected long cBitNumAUXxOUT;
    protected long cBitMaskAUXxOUT;
    protected long cBitNumAUXxEVT;
    protected long cBitMaskAUXxEVT;
    protected ComparatorUpdateEvent cCompUpdateEvent;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;
    /**
     * Output bit from the previous evaluation. Comparing a new result against it detects an edge,
     * which sets the event bits when cCompInterrupt is 1.
     */
    protected boolean cLastSetBit;
    /**
     * Enabled state as of the last forwarding. Because of it, one more evaluation runs after the
     * module is turned off, and that pass clears OUT and forwards the false result.
     */
    protected boolean cLasEnabledState;
    protected boolean cCMEnabled;
    protected boolean cCMOutputInverted;
    /**
     * When true, the output is high for VIN- > VIN+ instead of VIN+ > VIN-.
     */
    protected boolean cComparisonReversed;
    protected double cVINmPinValue;
    protected double cVINpRefPinValue;
    /**
     * Set when CxEVT reads as cleared in CMxCON, so that the AUXCON event bit gets cleared to
     * match.
     */
    protected boolean cClearCEVT;
    /**
     * False while this handler writes registers itself. During that time COMPCONObserver ignores
     * register changes and updateComparatorComponent skips recomputing.
     */
    protected boolean cInternalProceed;
    /**
     * Every constructor resets this shared mask to 0. Comparator n uses bit n-1.
     */
    protected static int cCMIdle;            /* Bit mask of CM modules which
                                             * observed the CPU idle state */
    protected static int cObserveIdleState;
    protected Processor.ProcessorObserver cProcessorObserver;
    /**
     * Starts as WAKEUP and becomes IDLED on entry to IDLE mode. A later wakeup from IDLED triggers
     * a re-evaluation.
     */
    protected Processor.ProcessorObserver.ProcessorEvent cCurrentProcessorState;

    /**
     * The processor observer is registered at once, so it can fire before initialization. Its wake
     * path is guarded by the cSfrCMCON null check. cCanAccessRCON starts false, so the body of
     * RCONObserver does nothing until it is set.
     */
    public ComparatorCoreHandler(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc,
                                 PeripheralDefault pDef) {
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        cPeriphDefault = pDef;
        cCMEnabled = false;
        cCMOutputInverted = false;
        cVINmPinValue = 0d;
        cVINpRefPinValue = 0d;
        cLastSetBit = false;
        cCanAccessCOMPCON = true;
        cInternalProceed = true;
        cComparisonReversed = false;
        cClearCEVT = false;
        cCanAccessRCON = false;
        cCMIdle = 0;
        cObserveIdleState = 0;
        cLasEnabledState = false;
        cCurrentProcessorState = Processor.ProcessorObserver.ProcessorEvent.WAKEUP;
        cProcessorObserver = new ProcessorStateObserver();
        cDataStore.getProcessor().addObserver(cProcessorObserver);
    }

    /**
     * Only a power-save entry whose OperatingMode is IDLE marks the core as idled, and other modes
     * leave the state as it is. On the following wakeup the output is recomputed as a non-internal
     * update.
     */
    protected class ProcessorStateObserver implements Processor.ProcessorObserver {
        @Override
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject) {
            if (event.equals(Processor.ProcessorObserver.ProcessorEvent.POWER_SAVE_ENTERED)) {
                OperatingMode om = (OperatingMode) eventObject;
                if (om.compareTo(OperatingMode.IDLE) == 0) {
                    cCurrentProcessorState = Processor.ProcessorObserver.ProcessorEvent.IDLED;
                }
            } else if (event.equals(Processor.ProcessorObserver.ProcessorEvent.WAKEUP)) {
                if (cCurrentProcessorState == Processor.ProcessorObserver.ProcessorEvent.IDLED
                        && cSfrCMCON != null) {
                    cCurrentProcessorState = Processor.ProcessorObserver.ProcessorEvent.WAKEUP;
                    // Event type 20 falls to the default case of the switch, so no stored input
                    // changes. Only the output recomputation runs, and it rereads the operating
                    // mode to refresh cCMIdle.
                    cCompUpdateEvent.cEventType = 20;
                    updateComparatorComponent(cCompUpdateEvent, false);
                }
            }
        }
    }

    /**
     * Reacts only to SFR_CHANGED events whose source is INTERNAL. cCanAccessCOMPCON is cleared
     * while an update runs, so register writes made during that update are ignored instead of
     * re-entering. The finally block restores the flag even if the update throws.
     */
    protected class COMPCONObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR sfr, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessCOMPCON) {
                if (cInternalProceed) {
                    try {
                        if (!source.equals(SFR.SFRObserver.SFREventSource.INTERNAL)) {
                            return;
                        }
                        cCanAccessCOMPCON = false;
                        switch (event) {
                        case SFR_CHANGED:
                            cCompUpdateEvent.cEventType = 0;
                            // Passes the whole register value, from which case 0 extracts the ON
                            // and CxIDLE fields.
                            cCompUpdateEvent.cSfrValue = cSfrCMCON.read();
                            updateComparatorComponent(cCompUpdateEvent, false);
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
    }

    /**
     * Only tags the shared event with type 19, which updateComparatorComponent treats as default.
     * The flag guards against re-entry in the same way as COMPCONObserver.
     */
    protected class RCONObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR sfr, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessRCON) {
                try {
                    cCanAccessRCON = false;
                    switch (event) {
                    case SFR_CHANGED:
                        cCompUpdateEvent.cEventType = 19;
                        break;
                    default:
                        break;
                    }
                } finally {
                    cCanAccessRCON = true;
                }
            }
        }
    }

    @Override
    public void initializeComparatorComponent(ComparatorConfiguration compConfig,
                                              ArrayList<ComparatorIntermoduleInterface> feedFrom,
                                              ArrayList<ComparatorIntermoduleInterface> feedTo,
                                              boolean internalUpdate) {
        cCompConfig = compConfig;
        cFeedFrom = feedFrom;
        cFeedTo = feedTo;
        // Core type 0 selects the reversed comparison used when the output is computed.
        if (cCompConfig.cCompCore == 0) {
            cComparisonReversed = true;
        }
        String sCmxcon = "KEY_SFR_CMXCON";
        String sAuxcon = "KEY_SFR_AUXCON";
        String sRcon = "KEY_SFR_RCON";
        String fEnable = "KEY_SFR_CMXCON_ENABLE";
        String fInvert = "KEY_SFR_CMXCON_INV";
        String fOut = "KEY_SFR_CMXCON_OUT";
        String fEvent = "KEY_SFR_CMXCON_EVENT";
        String fAuxEvent = "KEY_SFR_AUXCON_EVENT";
        String fAuxOut = "KEY_SFR_AUXCON_OUT";
        String fRconSleep = "KEY_SFR_RCON_SLEEP";
        String fRconIdle = "KEY_SFR_RCON_IDLE";
        String fIdleFlag = "KEY_SFR_CMXCON_IDLE";

        /* Initialize bit masks and SFR's */
        cBitNumCxON = -1l;
        cBitMaskCxON = -1l;
        cBitNumCxPOL = -1l;
        cBitMaskCxPOL = -1l;
        cBitNumCxOUT = -1l;
        cBitMaskCxOUT = -1l;
        cBitNumCxIDLE = -1l;
        cBitMaskCxIDLE = -1l;
        cBitNumCxEVT = -1l;
        cBitMaskCxEVT = -1l;
        cBitNumAUXxOUT = -1l;
        cBitMaskAUXxOUT = -1l;
        cBitNumAUXxEVT = -1l;
        cBitMaskAUXxEVT = -1l;
        // The CMXCON lookups and the ON, INV and OUT field lookups are not inside try blocks, so
        // an exception from any of them ends initialization.
        cSfrCMCON = cCompConfig.getSFRFromKey(sCmxcon);
        cCOMPxCONObserver = new COMPCONObserver();
        cSfrCMCON.addObserver(cCOMPxCONObserver);
        cCanAccessCOMPCON = true;
        /* Initialize MDB-side bit masks and SFR's */
        String field = cCompConfig.cCompCallback.getFieldName(fEnable);
        cBitNumCxON = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, field);
        cBitMaskCxON = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, field);
        field = cCompConfig.cCompCallback.getFieldName(fInvert);
        cBitNumCxPOL = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, field);
        cBitMaskCxPOL = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, field);
        field = cCompConfig.cCompCallback.getFieldName(fOut);
        cBitNumCxOUT = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, field);
        cBitMaskCxOUT = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, field);
        // CxEVT is optional. Without it, the event-bit and AUXCON event-clearing logic is skipped.
        try {
            field = cCompConfig.cCompCallback.getFieldName(fEvent);
            cBitNumCxEVT = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, field);
            cBitMaskCxEVT = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, field);
        } catch (Exception e) { /* Ignore not defined */
            cBitNumCxEVT = -1l;
            cBitMaskCxEVT = -1l;
        }
        // AUXCON is all or nothing. If any lookup in this block fails, the register reference and
        // both of its fields are dropped together.
        try {
            cSfrAUXCON = cCompConfig.getSFRFromKey(sAuxcon);
            field = cCompConfig.cCompCallback.getFieldName(fAuxOut);
            cBitNumAUXxOUT = cCompConfig.getFieldBitNumberFromKeys(sAuxcon, field);
            cBitMaskAUXxOUT = cCompConfig.getFieldBitMaskFromKeys(sAuxcon, field);
            field = cCompConfig.cCompCallback.getFieldName(fAuxEvent);
            cBitNumAUXxEVT = cCompConfig.getFieldBitNumberFromKeys(sAuxcon, field);
            cBitMaskAUXxEVT = cCompConfig.getFieldBitMaskFromKeys(sAuxcon, field);
        } catch (Exception e) { /* Ignore not defined */
            cSfrAUXCON = null;
            cBitNumAUXxOUT = -1l;
            cBitMaskAUXxOUT = -1l;
            cBitNumAUXxEVT = -1l;
            cBitMaskAUXxEVT = -1l;
        }
        try {
            field = cCompConfig.cCompCallback.getFieldName(fRconIdle);
            cBitNumIDLE = cCompConfig.getFieldBitNumberFromKeys(sRcon, field);
            cBitMaskIDLE = cCompConfig.getFieldBitMaskFromKeys(sRcon, field);
        } catch (Exception e) { /* Ignore not defined */
            cBitNumIDLE = -1l;
            cBitMaskIDLE = -1l;
        }
        // CxIDLE is only resolved in interrupt mode 0, the only mode in which the idle-tracking
        // code reads it.
        if (cCompConfig.cCompInterrupt == 0) {
            try {
                field = cCompConfig.cCompCallback.getFieldName(fIdleFlag);
                cBitNumCxIDLE = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, field);
                cBitMaskCxIDLE = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, field);
            } catch (Exception e) { /* Ignore not defined */
                cBitNumCxIDLE = -1l;
                cBitMaskCxIDLE = -1l;
            }
        }
        // Created last, so a wake event that arrives before this point but after cSfrCMCON is set
        // would see no event object. Both observers mutate and reuse this one instance.
        cCompUpdateEvent = new ComparatorUpdateEvent();
    }

    /**
     * After this, a processor wakeup no longer triggers an update, because the wake path checks
     * cSfrCMCON for null.
     */
    @Override
    public void removeComparatorComponent(ComparatorConfiguration compConfig) {
        /* Remove observers */
        if (cSfrCMCON != null) {
            if (cCOMPxCONObserver != null) {
                cSfrCMCON.removeObserver(cCOMPxCONObserver);
            }
            cCOMPxCONObserver = null;
            cSfrCMCON = null;
        }
        if (cSfrAUXCON != null) {
            cSfrAUXCON = null;
        }
    }

    @Override
    public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent,
                                          boolean internalUpdate) {
        ComparatorUpdateEvent cue;
        boolean obs;
        OperatingMode op;
        // Starts from the previous output, so a path that skips evaluation keeps the old value.
        boolean setBit = cLastSetBit;

        // A closed gate rejects every event. The gate is closed while this method writes registers
        // and forwards results, which stops those writes from looping back.
        if (cCompConfig.getGateReference().getState() == ComparatorGate.COMPGATE_STATE_CLOSED) {
            return;
        }
        switch (compUpdateEvent.cEventType) {
        case 0:
            // Assumes a one-bit field. For example, mask 0x8000, bit 15 and value 0x8001 give
            // 0x8000 >>> 15 = 1, which means enabled.
            cCMEnabled = ((compUpdateEvent.cSfrValue & cBitMaskCxON) >>>
                                                        (int) cBitNumCxON) == 1;
            if (cBitNumCxPOL != -1) {
                // Polarity is read from the live register rather than from the event's value.
                cCMOutputInverted = cSfrCMCON.isBitSet(cBitNumCxPOL);
            }
            if (cCompConfig.cCompInterrupt == 0) {
                obs = ((compUpdateEvent.cSfrValue & cBitMaskCxIDLE) >>>
                                                        (int) cBitNumCxIDLE) == 1;
                if (obs) {
                    // For comparator 3 this sets bit 1 << 2 = 0x4 in the shared mask.
                    cObserveIdleState |= 1 << (cCompConfig.cCompNumber - 1);
                } else {
                    cObserveIdleState &= ~(1 << (cCompConfig.cCompNumber - 1));
                }
            }
            /* Send CMXCON to other modules if it was a SFR change, */
            /* because that might mean a configuration change */
            for (ComparatorIntermoduleInterface f : cFeedFrom) {
                cue = new ComparatorUpdateEvent(cCompConfig.cCompNumber,
                                                0,
                                                compUpdateEvent.cSfrValue);
                cue.cSfrValue = compUpdateEvent.cSfrValue;
                f.updateComparatorComponent(cue, true);
            }
            break;
        case 2:
            // Types 2 and 3 store the VIN- and VIN+ reference voltages. The output is recomputed
            // below only when the update is not internal.
            cVINmPinValue = compUpdateEvent.cPinAnalogValue;
            break;
        case 3:
            cVINpRefPinValue = compUpdateEvent.cPinAnalogValue;
            break;
        default:
            break;
        }
        // Internal updates, and updates that arrive while this handler is writing registers, stop
        // after the state change.
        if (!internalUpdate && cInternalProceed) {
            if (cCompConfig.cCompInterrupt == 0) {
                op = cDataStore.getProcessor().getOperatingMode();
                obs = op.compareTo(OperatingMode.IDLE) == 0;
                if (obs) {
                    cCMIdle |=  1 << (cCompConfig.cCompNumber - 1);
                } else {
                    // A single non-idle observation clears the whole shared mask, including the
                    // bits of other comparators.
                    cCMIdle = 0;
                }
            }
            /* A cleared CxEVT in CMxCON is mirrored to the AUXCON */
            /* event bit below. */
            if (cBitNumCxEVT != -1) {
                cClearCEVT = !cSfrCMCON.isBitSet(cBitNumCxEVT);
            }
            if (cCMEnabled || cLasEnabledState) {
                // Output is frozen only when both masks are nonzero, and the bits need not belong
                // to the same comparator. For example, cCMIdle 0x1 with cObserveIdleState 0 still
                // evaluates.
                if ((cCMIdle == 0) || (cObserveIdleState == 0)) {
                    setBit = false;
                    if (!cComparisonReversed) {
                        // The comparison is strict, so equal inputs give false before inversion.
                        // For example, VIN+ 1.2 and VIN- 1.0 give true, and the reversed
                        // comparison gives false.
                        if (cVINpRefPinValue > cVINmPinValue) {
                            setBit = true;
                        }
                    } else {
                        if (cVINmPinValue > cVINpRefPinValue) {
                            setBit = true;
                        }
                    }
                    if (cCMOutputInverted) {
                        setBit = !setBit;
                    }
                    // A disabled module always drives false, which is what the final pass allowed
                    // by cLasEnabledState writes out.
                    setBit = setBit && cCMEnabled;
                    if (cBitNumCxEVT != -1) {
                        if (cClearCEVT) {
                            if (cSfrAUXCON != null) {
                                // Closing the gate and clearing cInternalProceed around the
                                // privileged write stops the resulting register notification from
                                // recursing here.
                                cInternalProceed = false;
                                cCompConfig.getGateReference().setState(1);
                                cSfrAUXCON.privilegedClearBit(cBitNumAUXxEVT);
                                cClearCEVT = false;
                                cCompConfig.getGateReference().setState(0);
                                cInternalProceed = true;
                            }
                        }
                    }
                    cInternalProceed = false;
                    cCompConfig.getGateReference().setState(1);
                    if (setBit) {
                        cSfrCMCON.privilegedSetBit(cBitNumCxOUT);
                        if (cSfrAUXCON != null) {
                            if (cBitNumAUXxOUT != -1) {
                                cSfrAUXCON.privilegedSetBit(cBitNumAUXxOUT);
                            }
                        }
                    } else {
                        cSfrCMCON.privilegedClearBit(cBitNumCxOUT);
                        if (cSfrAUXCON != null) {
                            if (cBitNumAUXxOUT != -1) {
                                cSfrAUXCON.privilegedClearBit(cBitNumAUXxOUT);
                            }
                        }
                    }
                    cCompConfig.getGateReference().setState(0);
                    if (cCMEnabled || cLasEnabledState) {
                        // Sends type 10 with the computed bit and internalUpdate false, so each
                        // receiver recomputes its own output. cSfrValue is copied from the shared
                        // event, not from compUpdateEvent.
                        for (ComparatorIntermoduleInterface f : cFeedTo) {
                            cue = new ComparatorUpdateEvent(cCompConfig.cCompNumber,
                                                            10,
                                                            setBit);
                            cue.cSfrValue = cCompUpdateEvent.cSfrValue;
                            f.updateComparatorComponent(cue, internalUpdate);
                        }
                        cLasEnabledState = cCMEnabled;
                    }
                    // Both rising and falling changes count as an edge. cLastSetBit is updated in
                    // every mode, but the event bits are set only in interrupt mode 1 when CxEVT
                    // exists.
                    if (setBit != cLastSetBit) {
                        cLastSetBit = setBit;
                        if (cCompConfig.cCompInterrupt == 1) {
                            if (cBitNumCxEVT != -1) {
                                cCompConfig.getGateReference().setState(1);
                                cSfrCMCON.privilegedSetBit(cBitNumCxEVT);
                                if (cSfrAUXCON != null) {
                                    if (cBitNumAUXxEVT != -1) {
                                        cSfrAUXCON.privilegedSetBit(cBitNumAUXxEVT);
                                    }
                                }
                                cCompConfig.getGateReference().setState(0);
                            }
                        }
                    }
                    // Writes are finished, so register changes reach COMPCONObserver again.
                    cInternalProceed = true;
                }
            }
        }
    }

}
