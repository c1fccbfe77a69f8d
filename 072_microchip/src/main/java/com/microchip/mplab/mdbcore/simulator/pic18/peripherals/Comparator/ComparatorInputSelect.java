package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This external ComparatorComponent controls the input source to the Comparator and the voltage value of the source to
 * the comparator. When signaled to do so, this component will update to the proper voltage pin value. When the value
 * changes according to the selected comparator pin, then the updated value is sent to the Comparator. The event is sent
 * to the Comparator. This component can only notify a host instance (class that implements the
 * ComparatorIntermoduleInterface).
 */
public class ComparatorInputSelect implements ComparatorIntermoduleInterface {
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected PeripheralDefault cPeriphDefault;
    ComparatorConfiguration cCompConfig;
    // stuff to monitor COMPxCON changes
    protected COMPCONObserver cCOMPxCONObserver;
    protected boolean cCanAccessCOMPCON;
    protected SFR cSfrCMCON;
    protected Pin cPinCxINm;
    protected Pin cPinCxIN0m;
    protected Pin cPinCxIN1m;
    protected Pin cPinCxIN2m;
    protected Pin cPinCxIN3m;
    protected Pin cPinCxIN4m;
    protected Pin cPinCxIN5m;
    protected Pin cPinCxIN6m;
    protected Pin cPinCxIN7m;
    protected Map<Integer, Pin> cPinCxINMap;
    protected CxINmObserver cCxINmObserver;
    protected boolean cCanAccessCxINm;
    protected long cBitNumCxCM;
    protected long cBitMaskCxCM;
    protected long cBitNumCxIS;
    protected long cBitMaskCxIS;
    protected ComparatorUpdateEvent cCompUpdateEvent;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;
    protected boolean cSpecialCaseA;
    protected double cCxINmPinValue;
    protected long cLastMode;
    protected boolean cLastSwitch;

    /**
     * Constructor
     *
     * @param dStore Simulator's data store.
     * @param pDesc The PeriphDesc instance for the Comparator with which this input select is associated
     * @param pDef The PeriphDefault instance for the Comparator with which this input select is associated
     */
    public ComparatorInputSelect(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc,
            PeripheralDefault pDef) {
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        cPeriphDefault = pDef;

        // initialize
        cCxINmObserver = null;
        cCxINmPinValue = 0.0;
        // A value of -1 is never produced by the CM/CH field mask, so the first COMPXCON event
        // always counts as a mode change and runs handleSelectionChanges.
        cLastMode = -1;
        cLastSwitch = false;
        cSfrCMCON = null;
        cCanAccessCOMPCON = true;
        cCanAccessCxINm = true;
        cSpecialCaseA = false;
    }

    /**
     * This class monitors for changes to the SFR COMPxCON.
     */
    protected class COMPCONObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessCOMPCON) {
                try {
                    // Cleared before the switch and restored in finally, so a nested update from
                    // the same SFR is ignored and an exception cannot leave the observer
                    // permanently muted.
                    cCanAccessCOMPCON = false; // This flag prevents recursion
                    switch (event) {
                        default:
                            break;
                    }
                } finally {
                    cCanAccessCOMPCON = true;
                }
            }
        }
    }

    /**
     * This class monitors for changes to the selected VIN- pin.
     */
    protected class CxINmObserver implements Pin.PinObserver {
        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (cCanAccessCxINm) {
                try {
                    // Re-entrant PIN_CHANGED events, raised while this update propagates, are
                    // dropped; the finally block re-arms the flag even if the update throws.
                    cCanAccessCxINm = false; // This flag prevents recursion
                    switch (event) {
                        case PIN_CHANGED:
                            // The shared event object is reused; type 2 carries a pin analog
                            // value, which updateComparatorComponent copies into newValue.
                            cCompUpdateEvent.cEventType = 2;
                            cCompUpdateEvent.cPinAnalogValue = cPinCxINm.getAnalogValue();
                            updateComparatorComponent(cCompUpdateEvent, false);
                            break;
                        default:
                            break;
                    }
                } finally {
                    cCanAccessCxINm = true;
                }
            }
        }
    }

    /**
     * This is the initialization method that is called automatically when external ComparatorComponents are
     * instantiated and when switching to a different comparator (so a comparator that was previously not external
     * becomes external, or vice-versa)
     *
     * @param compConfig This instance references the ComparatorConfiguration for this component
     * @param feedFrom An ArrayList of ComparatorIntermoduleInterface objects that this component receives information
     * from
     * @param feedTo An ArrayList of ComparatorIntermoduleInterface objects that this component notifies
     */
    @Override
    public void initializeComparatorComponent(ComparatorConfiguration compConfig,
            ArrayList<ComparatorIntermoduleInterface> feedFrom, ArrayList<ComparatorIntermoduleInterface> feedTo,
            boolean createStep) {
        cCompConfig = compConfig;
        cFeedFrom = feedFrom;
        cFeedTo = feedTo;
        // determine the COMPXCON selection fields
        String CXCM = null;
        String CXIS = null;
        cBitNumCxCM = 0;
        cBitMaskCxCM = 0;
        cBitNumCxIS = 0;
        cBitMaskCxIS = 0;
        // Input type 11 takes no COMPXCON field and instead selects input 0 once at the end of
        // initialization; types 2 to 5 also read the CIS switch bit.
        switch (cCompConfig.cCompInput) {
            case 11:
                cSpecialCaseA = true;
                break;
            case 0:
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                CXCM = "C" + cCompConfig.cCompNumber + "CH";
                cBitNumCxCM = 0;
                // The CH field takes two bits at bit 0, so mode ranges 0 to 3 and indexes VIN0- to
                // VIN3-.
                cBitMaskCxCM = 0x03;
                CXIS = null;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                CXCM = "CM";
                cBitNumCxCM = 0;
                // The CM field takes three bits at bit 0, giving modes 0 to 7.
                cBitMaskCxCM = 0x07;
                CXIS = "CIS";
                break;
            default:
                break;
        }
        // Only types that set CXCM observe COMPXCON; for type 11 and unknown types cSfrCMCON may
        // stay null.
        if (CXCM != null) {
            cSfrCMCON = cCompConfig.getSFRFromKey("COMPXCON");
            cCOMPxCONObserver = new COMPCONObserver();
            cSfrCMCON.addObserver(cCOMPxCONObserver);
            cCanAccessCOMPCON = true;
            if (CXIS != null) {
                cBitNumCxIS = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXIS);
                cBitMaskCxIS = cCompConfig.getFieldBitMaskFromKeys("COMPXCON", CXIS);
            }
        }
        // assign VIN- pins information to the map
        try {
            cPinCxIN0m = cCompConfig.getPinFromKey("VIN0-");
        } catch (Exception e) {
            cPinCxIN0m = null;
        }
        try {
            cPinCxIN1m = cCompConfig.getPinFromKey("VIN1-");
        } catch (Exception e) {
            cPinCxIN1m = null;
        }
        try {
            cPinCxIN2m = cCompConfig.getPinFromKey("VIN2-");
        } catch (Exception e) {
            cPinCxIN2m = null;
        }
        try {
            cPinCxIN3m = cCompConfig.getPinFromKey("VIN3-");
        } catch (Exception e) {
            cPinCxIN3m = null;
        }
        try {
            cPinCxIN4m = cCompConfig.getPinFromKey("VIN4-");
        } catch (Exception e) {
            cPinCxIN4m = null;
        }
        try {
            cPinCxIN5m = cCompConfig.getPinFromKey("VIN5-");
        } catch (Exception e) {
            cPinCxIN5m = null;
        }
        try {
            cPinCxIN6m = cCompConfig.getPinFromKey("VIN6-");
        } catch (Exception e) {
            cPinCxIN6m = null;
        }
        try {
            cPinCxIN7m = cCompConfig.getPinFromKey("VIN7-");
        } catch (Exception e) {
            cPinCxIN7m = null;
        }
        // Input 0 starts as the selected pin, so removeObserver has a pin to detach from on the
        // first selection change.
        cPinCxINm = cPinCxIN0m;
        cPinCxINMap = new HashMap<Integer, Pin>();
        cPinCxINMap.put(0, cPinCxIN0m);
        cPinCxINMap.put(1, cPinCxIN1m);
        cPinCxINMap.put(2, cPinCxIN2m);
        cPinCxINMap.put(3, cPinCxIN3m);
        cPinCxINMap.put(4, cPinCxIN4m);
        cPinCxINMap.put(5, cPinCxIN5m);
        cPinCxINMap.put(6, cPinCxIN6m);
        cPinCxINMap.put(7, cPinCxIN7m);
        // create update event
        cCompUpdateEvent = new ComparatorUpdateEvent();
        // calculate common stuff & store result
        if (cSpecialCaseA) { // special case: select the default input
            // Type 11 never receives mode events, so its value is fixed here from VIN0-; cLastMode
            // stays -1 until an event arrives.
            cCxINmPinValue = handleSelectionChanges(0, false);
        }
    }

    /**
     * This is the method that is called automatically when external ComparatorComponents are removed. It is not called
     * when an inactive component is removed.
     *
     * @param compConfig This instance references the ComparatorConfiguration for this component
     */
    @Override
    public void removeComparatorComponent(ComparatorConfiguration compConfig) {
        if (cSfrCMCON != null && cCOMPxCONObserver != null) {
            cSfrCMCON.removeObserver(cCOMPxCONObserver);
            cCOMPxCONObserver = null;
        }
        if (cPinCxINm != null && cCxINmObserver != null) {
            cPinCxINm.removeObserver(cCxINmObserver);
        }
        // The next COMPXCON event after reinitialization counts as a mode change again.
        cLastMode = -1;
        cLastSwitch = false;
    }

    /**
     * This method is used when a ComparatorIntermoduleInterface client notifies this component of changes to its state.
     *
     * @param event This is a reference to the ComparatorUpdateEvent, containing specific information associated with
     * the update
     */
    @Override
    public void updateComparatorComponent(ComparatorUpdateEvent event, boolean undoUpdate) {
        // check that component isn't shutdown
        if (cCompConfig.getGateReference().getState() == 1) {
            return;     // do nothing
        }
        // determine new states
        double newValue;
        // Starting from the last values means an event that carries neither mode nor switch leaves
        // the selection unchanged.
        long mode = cLastMode;
        boolean bSwitch = cLastSwitch;
        newValue = cCxINmPinValue;
        switch (event.cEventType) {
            case 0:
                // Example with mask 0x07 at bit 0: an SFR value of 0x16 gives mode 6.
                mode = (event.cSfrValue & cBitMaskCxCM) >>> (int) cBitNumCxCM;
                if (cBitMaskCxIS != 0) {
                    // The switch is read from the live register, not from event.cSfrValue, and
                    // only when a CIS field was found.
                    bSwitch = cSfrCMCON.isBitSet(cBitNumCxIS);
                }
                break;
            case 2:
                newValue = event.cPinAnalogValue;
                break;
            default:
                break;
        }
        // Reselecting only on a real change avoids re-attaching the pin observer on every COMPXCON
        // write.
        if ((mode != cLastMode) || (bSwitch != cLastSwitch)) {    // handle changes
            newValue = handleSelectionChanges((int) mode, bSwitch);
            // save new values
            cLastMode = mode;
            cLastSwitch = bSwitch;
        }
        // check for changes to notify Comparator
        if (newValue != cCxINmPinValue) {
            cCxINmPinValue = newValue;
            for (ComparatorIntermoduleInterface f : cFeedTo) {
                // A new event is built for each listener, so listeners never share a mutable event
                // object.
                f.updateComparatorComponent(
                        new ComparatorUpdateEvent(cCompConfig.cCompNumber, 2, cCxINmPinValue),
                        undoUpdate);
            }
        }
    }

    /**
     * This method selects the CxIN- pin according to the selected mode and CXIS and returns its voltage.
     *
     * @param mode Indicates the new mode of comparator pin selection that is selected in the COMPXCON (either CXCH or
     * CM)
     * @param bSwitch Indicates whether CXIS is true or false
     * @return the voltage of the selected input
     */
    protected double handleSelectionChanges(int mode, boolean bSwitch) {
        double newValue = 0;
        boolean calculate = true;
        // set Cx_INm_
        if (cCxINmObserver != null) {    // remove previous observer
            if (cPinCxINm != null) {
                cPinCxINm.removeObserver(cCxINmObserver);
            }
        } else {
            cCxINmObserver = new CxINmObserver();
        }
        switch (cCompConfig.cCompInput) {
            case 0:
                // The map holds keys 0 to 7, and a missing VIN pin maps to null, so the pin may
                // become null here; no value is then read and the result is 0.
                cPinCxINm = cPinCxINMap.get(mode);
                break;
            case 1:
                if (mode == 0) {
                    // Mode 0 keeps the previous pin, which is now unobserved, and the result is 0.
                    calculate = false;
                } else {
                    cPinCxINm = cPinCxINMap.get(mode);
                }
                break;
            case 2:
            case 4:
                // VIN1- is used only when mode 6 and CIS are both set; every other mode uses
                // VIN0-.
                if (mode == 6 && bSwitch) {
                    cPinCxINm = cPinCxINMap.get(1);
                } else {
                    cPinCxINm = cPinCxINMap.get(0);
                }
                // In these modes the pin is still chosen but not observed, so the result is 0.
                if (mode == 0 || mode == 7) {
                    calculate = false;
                }
                break;
            case 3:
            case 5:
                if (mode == 6 && bSwitch) {
                    cPinCxINm = cPinCxINMap.get(1);
                } else {
                    cPinCxINm = cPinCxINMap.get(0);
                }
                if (mode == 0 || mode == 1 || mode == 7) {
                    calculate = false;
                }
                break;
            case 6:
            case 7:
            case 9:
                if (mode == 3) {
                    // Mode 3 uses a fixed 0.6 instead of a pin, and the pin chosen earlier stays
                    // detached.
                    newValue = 0.6;    // arbitrary reference voltage
                    calculate = false;
                } else {
                    cPinCxINm = cPinCxINMap.get(mode);
                }
                break;
            default:
                break;
        }
        // set appropriate reference and value
        if (cPinCxINm != null && calculate) {
            // Attaching happens only when a value is read, so pin changes are tracked for
            // calculating selections and nowhere else.
            cPinCxINm.addObserver(cCxINmObserver);
            newValue = cPinCxINm.getAnalogValue();
        }
        return newValue;
    }
}
