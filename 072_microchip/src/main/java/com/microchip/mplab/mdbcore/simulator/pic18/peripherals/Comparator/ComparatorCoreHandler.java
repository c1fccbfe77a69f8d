/*
 * Simulates one comparator core. It reads enable and polarity from the control register, keeps the
 * latest two analog input values, and drives an output bit in the output register and, optionally,
 * a mirror register. initializeComparatorComponent must run before any update: it finds register
 * fields by trying several names in turn and registers an observer, so writes to the control
 * register call updateComparatorComponent. Each update first records what the event carries.
 * Unless the update is internal, it then compares the inputs, writes the output with the shared
 * gate closed, and passes the result to the components in cFeedTo. cCanAccessCOMPCON and
 * cInternalProceed stop re-entry while the handler writes registers itself.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

public class ComparatorCoreHandler implements ComparatorIntermoduleInterface {

    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected PeripheralDefault cPeriphDefault;
    protected ComparatorConfiguration cCompConfig;

    protected COMPCONObserver cCOMPxCONObserver;
    protected boolean cCanAccessCOMPCON;

    protected SFR cSfrCMCON;
    protected SFR cSfrCOUT;
    protected SFR cSfrMCOUT;

    /**
     * Bit number of the enable field and its in-place mask in the control register; both stay -1
     * until initializeComparatorComponent resolves them.
     */
    protected long cBitNumCxON;
    protected long cBitMaskCxON;
    /**
     * Enable-field values that mean off; the comparator counts as enabled when the extracted value
     * is not in this list, which always holds 0.
     */
    protected ArrayList<Long> cCxONOffValues;

    protected long cBitNumCxOUT;
    protected long cBitMaskCxOUT;

    protected long cBitNumCxPOL;
    protected long cBitMaskCxPOL;

    protected long cBitNumMCxOUT;
    protected long cBitMaskMCxOUT;


    protected ComparatorUpdateEvent cCompUpdateEvent;

    protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;

    /**
     * Output written by the previous update; it is the output again whenever the comparator is
     * disabled, so a disabled comparator keeps its last level.
     */
    protected boolean cLastSetBit;
    
    /**
     * Enabled state at the last forward to cFeedTo; it lets one more forward go out after a
     * disable, so fed components see the change.
     */
    protected boolean cLasEnabledState;
    
    protected boolean cCMEnabled;
    protected boolean cCMOutputInverted;

    /**
     * cVINmPinValue is set by COMP_VINP_CHANGED events and cVINpRefPinValue by COMP_VINP2_CHANGED
     * events; both start at 0.0.
     */
    protected double cVINmPinValue;
    protected double cVINpRefPinValue;

    /**
     * False while updateComparatorComponent writes outputs and notifies fed components, so
     * observer callbacks and nested external updates made meanwhile stop early.
     */
    protected boolean cInternalProceed;
        
    /**
     * Only stores references and resets state; the configuration, registers and bit positions stay
     * unset until initializeComparatorComponent.
     */
    public ComparatorCoreHandler(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc, PeripheralDefault pDef) {
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        cPeriphDefault = pDef;
        
        cCMEnabled = false;
        cCMOutputInverted = false;
        cVINmPinValue = 0.0;
        cVINpRefPinValue = 0.0;
        
        cLastSetBit = false;

        cCanAccessCOMPCON = true;
        cInternalProceed = true;
        
        cLasEnabledState = false;
    }

    protected class COMPCONObserver implements SFR.SFRObserver {

        /**
         * Drops callbacks while a control register change is already being handled or outputs are
         * being written. A SFR_CHANGED event rereads the register and runs a full, non-internal
         * update.
         */
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (!(cCanAccessCOMPCON) || !(cInternalProceed)) {
                return;
            }
            try {
                cCanAccessCOMPCON = false;
                switch (event) {
                    case SFR_CHANGED:
                        cCompUpdateEvent.cEventType = ComparatorConstants.COMP_CMCON_CHANGED;
                        cCompUpdateEvent.cSfrValue = cSfrCMCON.read();
                        updateComparatorComponent(cCompUpdateEvent, false);
                        break;
                    default:
                        break;
                }
            } finally {
                // Runs in finally, so an exception inside the update cannot leave the observer
                // blocked.
                cCanAccessCOMPCON = true;
            }
        }
    }
    

    
    /**
     * The internalUpdate argument is not read here.
     */
    public void initializeComparatorComponent(ComparatorConfiguration compConfig, ArrayList<ComparatorIntermoduleInterface> feedFrom, ArrayList<ComparatorIntermoduleInterface> feedTo, boolean internalUpdate)  {

        boolean modalOn = false;
        
        cCompConfig = compConfig;
        cFeedFrom = feedFrom;
        cFeedTo = feedTo;
        
        cBitNumCxON = -1;
        cBitMaskCxON = -1;
        cBitNumCxPOL = -1;
        cBitMaskCxPOL = -1;
        cBitNumCxOUT = -1;
        cBitMaskCxOUT = -1;
        cBitNumMCxOUT = -1;
        cBitMaskMCxOUT = -1;
        
        String CXON = null;
        cCxONOffValues = new ArrayList<>();
        cCxONOffValues.add(0L);

        String CXPOL = null;

        String CXOUT = "C"+cCompConfig.cCompNumber+"OUT";
        String MCXOUT = "MC"+cCompConfig.cCompNumber+"OUT";
        

        /*Set is Modal*/
        switch (cCompConfig.cCompInput) {
            // Inputs V3 and V5 use a three-bit mode field at bit 0 as the enable, with 0 and 7
            // meaning off; V4 and V6 also treat 1 as off. For example, V4 with mode 1 is disabled.
            // These cases skip the CxON name search below.
            case ComparatorConfiguration.COMP_INPUT_SELECTION_V3:
            case ComparatorConfiguration.COMP_INPUT_SELECTION_V5:
                cBitNumCxON = 0;
                cBitMaskCxON = 0x7;
                modalOn = true;
                cCxONOffValues.add(7L);
                break;                
            case ComparatorConfiguration.COMP_INPUT_SELECTION_V4:
            case ComparatorConfiguration.COMP_INPUT_SELECTION_V6:
                cBitNumCxON = 0;
                cBitMaskCxON = 0x7;
                modalOn = true;
                cCxONOffValues.add(1L);
                cCxONOffValues.add(7L);
                break;
            default:
                break;
        }

        /*Get the CMCON or associated register*/
        cSfrCMCON = cCompConfig.getSFRFromKey("COMPXCON");
        cCOMPxCONObserver = new COMPCONObserver();
        cSfrCMCON.addObserver(cCOMPxCONObserver);
        cCanAccessCOMPCON = true;

        /*Get the CxOUT on CXOUTCON*/
        cSfrCOUT = cCompConfig.getSFRFromKey("CXOUTCON");

        /*Get CxON*/
        if (modalOn == false) {
            // Tries CxON, then plain CON. If both throw and the core is C3, it uses bit number
            // minus one, e.g. comparator 2 gives bit 1 and mask 0x2; otherwise the fields stay -1.
            // Setting f to 5 ends the loop.
            int f = 0;
            CXON = "C"+cCompConfig.cCompNumber+"ON";
            while (f < 3) {
                try {
                    cBitNumCxON = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXON);
                    cBitMaskCxON = cCompConfig.getFieldBitMaskFromKeys("COMPXCON", CXON);
                    f = 5;
                } catch (Exception e) {
                    if (f == 0) {
                        f = 1;
                        CXON = "CON";
                    } else if ((f == 1) && (cCompConfig.cCompCore == ComparatorConfiguration.COMP_CORE_SELECTION_C3)) {
                        cBitNumCxON = cCompConfig.cCompNumber - 1;
                        cBitMaskCxON = 1 << (cCompConfig.cCompNumber - 1);
                        f = 5;
                    } else {
                        f = 5;
                    }

                }
            }
        } 
        
        /*Get CxPOL or CxINV*/
        int f = 0;
        // Tries CxPOL, then CxINV, then CPOL. If none resolves, the polarity bit stays -1, the
        // update never reads it, and the output stays non-inverted.
        CXPOL = "C"+cCompConfig.cCompNumber+"POL";
        while (f < 3) {
            try {
                cBitNumCxPOL = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXPOL);
                cBitMaskCxPOL = cCompConfig.getFieldBitMaskFromKeys("COMPXCON", CXPOL);
                f = 5;
            } catch (Exception e) {
                if (f == 0) {
                    f = 1;
                    CXPOL = "C"+cCompConfig.cCompNumber+"INV";
                } else if (f == 1) {
                    f = 2;
                    CXPOL = "CPOL";
                } else {
                    f = 5;
                }
            }
        }

        /*Get CxOUT on CXOUTCON*/
        f = 0;
        // For core C3 the first name tried is the previous comparator's, e.g. comparator 3 looks
        // for C2OUT. The fallbacks COUTn and CMPnOUT use the comparator's own number.
        if (cCompConfig.cCompCore == ComparatorConfiguration.COMP_CORE_SELECTION_C3) {
            CXOUT = "C"+(cCompConfig.cCompNumber-1)+"OUT";
        } else {
            CXOUT = "C"+cCompConfig.cCompNumber+"OUT";
        }
        while (f < 3) {
            try {
                cBitNumCxOUT = cCompConfig.getFieldBitNumberFromKeys("CXOUTCON", CXOUT);
                cBitMaskCxOUT = cCompConfig.getFieldBitMaskFromKeys("CXOUTCON", CXOUT);
                f = 5;
            } catch (Exception e) {
                if (f == 0) {
                    f = 1;
                    CXOUT = "COUT"+cCompConfig.cCompNumber;
                } else if (f == 1) {
                    f = 2;
                    CXOUT = "CMP"+cCompConfig.cCompNumber+"OUT";
                } else {
                    f = 5;
                }
            }
        }

        /*Get MCxOUT on MCXOUT*/
        try {
            // Optional mirror output. cSfrMCOUT becomes null only if the lookup throws. If the
            // field is not found, cBitNumMCxOUT stays -1 and updates skip the mirror.
            cSfrMCOUT = cCompConfig.getSFRFromKey("MCXOUT");
            MCXOUT = "MC"+cCompConfig.cCompNumber+"OUT";
            try {
                cBitNumMCxOUT = cCompConfig.getFieldBitNumberFromKeys("MCXOUT", MCXOUT);
                cBitMaskMCxOUT = cCompConfig.getFieldBitMaskFromKeys("MCXOUT", MCXOUT);
            } catch (Exception e) {
                //Not found
            }
        } catch (Exception e) {
            cSfrMCOUT = null;
        }
        
        // The observer reuses this one event for every control register change, overwriting its
        // type and value each time.
        cCompUpdateEvent = new ComparatorUpdateEvent();
        
    }
    
    /**
     * Does nothing; no state is released.
     */
    public void removeComparatorComponent(ComparatorConfiguration compConfig) {
    }
    
    public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent, boolean internalUpdate) {

        // Returns at once while the configuration's gate is closed; this method closes it around
        // its own output writes.
        if (cCompConfig.getGateReference().getState() == ComparatorGate.COMPGATE_STATE_CLOSED) {
            return;
        }
        
        boolean setBit = cLastSetBit;
        switch (compUpdateEvent.cEventType) {

            case ComparatorConstants.COMP_CMCON_CHANGED:
                
                // Extracts the enable field: with mask 0x7 at bit 0, a register value of 0x05
                // gives 5, which is not in {0, 7}, so the comparator is enabled.
                long cmcon = (compUpdateEvent.cSfrValue & cBitMaskCxON) >>> cBitNumCxON;
                cCMEnabled = !(cCxONOffValues.contains(cmcon));
                
                if (cBitNumCxPOL != -1) {
                    cCMOutputInverted = cSfrCMCON.isBitSet(cBitNumCxPOL);
                }

                /*Inform the feeding components of the new state*/
                for (ComparatorIntermoduleInterface f : cFeedFrom) {
                    // Sent as internal updates, so these components record the new control value
                    // but return before computing an output.
                    ComparatorUpdateEvent cue = new ComparatorUpdateEvent(cCompConfig.cCompNumber, ComparatorConstants.COMP_CMCON_CHANGED, compUpdateEvent.cSfrValue);
                    f.updateComparatorComponent(cue, true);
                }
                
                break;
                
            case ComparatorConstants.COMP_VINP_CHANGED:
                cVINmPinValue = compUpdateEvent.cPinAnalogValue;
                break;

            case ComparatorConstants.COMP_VINP2_CHANGED:
                cVINpRefPinValue = compUpdateEvent.cPinAnalogValue;
                break;


            default:
                break;
        }
        

        /*Modify values, inform changes IN -> OUT*/
        if ((internalUpdate) || !(cInternalProceed)) {
            // Internal updates only record state. The compare and output write happen only for
            // external events, and never while this handler is already writing.
            return;
        }
        
        // With normal polarity the output is set when cVINpRefPinValue > cVINmPinValue, e.g. 1.2
        // against 0.8 gives 1. Inverted polarity needs less-than. Equal inputs give 0 either way.
        if (cCMEnabled) {
            
            setBit = false;

            if (cCMOutputInverted) {
                if (cVINpRefPinValue < cVINmPinValue) {
                    setBit = true;
                }
            } else {
                if (cVINpRefPinValue > cVINmPinValue) {
                    setBit = true;
                }
            }
            
        }
        
        // Closing the gate and clearing cInternalProceed make the observers triggered by the
        // privileged writes below return early.
        cInternalProceed = false;
        cCompConfig.getGateReference().setState(ComparatorGate.COMPGATE_STATE_CLOSED);
        if (setBit) {
            
            cSfrCOUT.privilegedSetBit(cBitNumCxOUT);
            if ((cSfrMCOUT != null) && (cBitNumMCxOUT != -1)) {
                cSfrMCOUT.privilegedSetBit(cBitNumMCxOUT);
            }
        } else {
            cSfrCOUT.privilegedClearBit(cBitNumCxOUT);
            if ((cSfrMCOUT != null) && (cBitNumMCxOUT != -1)) {
                cSfrMCOUT.privilegedClearBit(cBitNumMCxOUT);
            }
        }
        cCompConfig.getGateReference().setState(ComparatorGate.COMPGATE_STATE_OPENED);
        
        // Forwards while enabled, and once more on the first update after a disable; later
        // disabled updates send nothing, because cLasEnabledState is then false.
        if ( (cCMEnabled) || (cLasEnabledState) ) {
            /*Inform the fed components of the output state*/
            for (ComparatorIntermoduleInterface f : cFeedTo) {
                ComparatorUpdateEvent cue = new ComparatorUpdateEvent(cCompConfig.cCompNumber, 10, setBit);
                // Copies the value of the reused observer event, not of the incoming event.
                cue.cSfrValue = cCompUpdateEvent.cSfrValue;
                // internalUpdate is always false here, because internal updates returned earlier,
                // so fed components also compute their outputs.
                f.updateComparatorComponent(cue, internalUpdate);
            }
            cLasEnabledState = cCMEnabled;
        }
        
        
        if (setBit != cLastSetBit) {
            cLastSetBit = setBit;
        }
        
        // Reopened only at the end, so nested updates started by the forwards above stop before
        // their output stage.
        cInternalProceed = true;
        
    }

}
