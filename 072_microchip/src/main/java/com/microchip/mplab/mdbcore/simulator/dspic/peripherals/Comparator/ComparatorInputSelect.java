package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Tracks which pin or internal reference drives the CxINm (inverting) comparator input and
 * forwards its analog value to cFeedTo as an event of type 2 whenever it changes.
 */
public class ComparatorInputSelect implements ComparatorIntermoduleInterface {

    //SimulatorDataStore
    protected SimulatorDataStore cDataStore;
    //describes nature of peripheral
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    //Component: general component interface functions
    protected PeripheralDefault cPeriphDefault;
    
    ComparatorConfiguration cCompConfig;
    
    //cVRCON SFR Observer and values
    protected CVRCONObserver cCVRCONObserver;
    protected boolean cCanAccessCVRCON;
    protected SFR cSfrCVRCON;
    
    //cPinCxINm Pin Observer and values
    protected Pin cPinCxINm;
    
    //VIN0-, VIN1-, VIN2- & VIN3- Pins, are set even though may not be in case comparator changes phases
    protected Pin cPinCxIN0m;
    protected Pin cPinCxIN1m;
    protected Pin cPinCxIN2m;
    protected Pin cPinCxIN3m;
    
    //CxINm input selection to pin map
    protected Map<Integer, Pin> cPinCxINMap;
    protected CxINmObserver cCxINmObserver;
    protected boolean cCanAccessCxINm;
    
    //VrefPlus Pin & observer
    protected Pin cPinVRefPlus;
    protected VRefPlusObserver cVRefPlusObserver;
    protected boolean cCanAccessVRefPlus;
    
    //Bit Info for the CMxCON and CVRCON registers
    protected long cBitNumCxNEG;
    protected long cBitMaskCxNEG;
    protected long cBitNumBGSEL;
    protected long cBitMaskBGSEL;
    
    //ComparatorUpdateEvent in order to reduce initializations
    protected ComparatorUpdateEvent cCompUpdateEvent;
    //Intermodule Communication ArrayLists
    protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;
    
    //Internal Voltage Reference information
    protected double cInternalVRef;
    protected double cInternalVRef0;
    protected double cInternalVRef1;
    protected double cInternalVRef2;
    
    //Analog Values
    protected double cCxINmPinValue;
    protected double cVRefPlusValue;
    
    //Remembers latest settings
    protected long cLastInSelect;
    protected long cIntRefSelect;
    
    //Constructor
    public ComparatorInputSelect(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc, PeripheralDefault pDef) {
        
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        cPeriphDefault = pDef;
        
        cCxINmObserver = null;
        cCanAccessCxINm = true;
        cCxINmPinValue = 0.0d;
        cVRefPlusValue = 0.0d;
        
        // -1 matches no valid selection, so the first event of type 0, 14 or 13 always runs
        // handleSelectionChanges and picks a pin.
        cLastInSelect = -1L;
        cIntRefSelect = -1L;
        // Defaults only; setInternalVRef replaces these per cCompInput once
        // initializeComparatorComponent runs.
        cInternalVRef = 0.6d;
        cInternalVRef0 = 1.2d;
        cInternalVRef1 = 0.6d;
        cInternalVRef2 = 0.2d;
        
        cSfrCVRCON = null;
        cCanAccessCVRCON = false;
        cPinVRefPlus = null;
        cCanAccessVRefPlus = false;
        
    }
    
    // CVRCONObserver
    protected class CVRCONObserver implements SFR.SFRObserver {
		
        @Override
       public void update(SFR generator, SFREvent event, SFREventSource source) {
            
            //here we are only observing changes
            //prevent circular updates
            if(cCanAccessCVRCON) {
                
                try {
                    // Cleared before updating so that an SFR write caused by this update is
                    // ignored instead of recursing; the finally block restores it even if the
                    // update throws.
                    cCanAccessCVRCON = false;
                    
                    switch(event) {
                        case SFR_CHANGED:
                            //update event data
                            cCompUpdateEvent.cEventType = 14;
                            cCompUpdateEvent.cSfrValue = cSfrCVRCON.read();
                            //perform actual update
                            updateComparatorComponent(cCompUpdateEvent, false);
                            break;
                        default:
                           /*
                            * no need to update: not a state altering operation
                            */
                            break;
                    }
                    
                } finally {
                    cCanAccessCVRCON = true;
                }
            }
            
        } //end update
            
    } //end CVRCONObserver

	//CxINmObserver
    protected class CxINmObserver implements Pin.PinObserver {
		
        @Override
       public void update(Pin generator, PinEvent event) {
            
            //here we are only observing changes
            //prevent circular updates
            if(cCanAccessCxINm) {
                
                try {
                    // Same re-entry guard as the CVRCON observer: pin changes raised while this
                    // update runs are dropped.
                    cCanAccessCxINm = false;
                    
                    switch(event) {
                        case PIN_CHANGED:
                            //update event data with cxINm Pin Analog Value
                            cCompUpdateEvent.cEventType = 2;
                            cCompUpdateEvent.cPinAnalogValue = cPinCxINm.getAnalogValue();
                            //perform actual update
                            updateComparatorComponent(cCompUpdateEvent, false);
                            break;
                        default:
                           /*
                            * no need to update: not a state altering operation
                            */
                            break;
                    }
                    
                } finally {
                    cCanAccessCxINm = true;
                }
            }
            
        } //end update
            
    } //end CxINmObserver
    
    //VRefPlusObserver
    protected class VRefPlusObserver implements Pin.PinObserver {
		
        @Override
       public void update(Pin generator, PinEvent event) {
            
            //here we are only observing changes
            //prevent circular updates
            if(cCanAccessVRefPlus) {
                
                try {
                    // Re-entry guard for the VREF+ pin, restored in finally.
                    cCanAccessVRefPlus = false;
                    
                    switch(event) {
                        case PIN_CHANGED:
                            //update event data with VRefPlus Pin Analog Value
                            cCompUpdateEvent.cEventType = 13;
                            cCompUpdateEvent.cPinAnalogValue = cPinVRefPlus.getAnalogValue();
                            //perform actual update
                            updateComparatorComponent(cCompUpdateEvent, false);
                            break;
                        default:
                           /*
                            * no need to update: not a state altering operation
                            */
                            break;
                    }
                    
                } finally {
                    cCanAccessVRefPlus = true;
                }
            }
            
        } //end update
            
    } //end VRefPlusObserver
    
    @Override
    public void initializeComparatorComponent(ComparatorConfiguration compConfig, 
                                              ArrayList<ComparatorIntermoduleInterface> feedFrom, ArrayList<ComparatorIntermoduleInterface> feedTo, 
                                              boolean internalUpdate) {
        
        cCompConfig = compConfig;
        
        cFeedFrom = feedFrom;
        cFeedTo = feedTo;
        
        String sCmxcon = "KEY_SFR_CMXCON";
        String sCvrcon = "KEY_SFR_CVRCON";
        cBitNumCxNEG = -1;
        cBitMaskCxNEG = -1;
        cBitNumBGSEL = -1;
        cBitMaskBGSEL = -1;
        
        //Comparator CxNEG Selection
        String field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CMXCON_NEG");
        cBitNumCxNEG = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, field);
        // For CCH0 the mask stays 0x3 instead of the configured mask, so a selection from 0 to 3
        // is always extracted.
        if(field.equals("CCH0")) { //special case where field only takes two bits
            cBitMaskCxNEG = 0x3;
        }
        else {
            cBitMaskCxNEG = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, field);
        }
        
        //CVRCON bandgap selection field
        try {
            // Some devices have no BGSEL field; either null or an exception leaves cBitNumBGSEL at
            // -1, which later makes event 14 default the selection to 1.
            field = cCompConfig.cCompCallback.getFieldName("KEY_SFR_CVRCON_BGSEL");
            if(field != null) {
                cBitNumBGSEL = cCompConfig.getFieldBitNumberFromKeys(sCvrcon, field);
                cBitMaskBGSEL = cCompConfig.getFieldBitMaskFromKeys(sCvrcon, field);
            }
        }
        //throws exception when field not available
        catch(Exception e) {
            cBitNumBGSEL = -1;
            cBitMaskBGSEL = -1;
        }
        
        //add CVRCON Observer
        //only if bit number valid, i.e. bandgap selection field exists
        if(cBitNumBGSEL != -1) {
            try {
                cSfrCVRCON = cCompConfig.getSFRFromKey(sCvrcon);
                if(cSfrCVRCON != null) {
                    cCVRCONObserver = this.new CVRCONObserver();
                    cSfrCVRCON.addObserver(cCVRCONObserver);
                    //allow access to SFR
                    cCanAccessCVRCON = true;
                }
            }
            //throws exception when sfr not available
            catch(Exception e) {
                cSfrCVRCON = null;
            }
        }
          
        //Comparator CxInm Input(s)
        try {
            // Any VINx- pin may be missing; it stays null in the map and selecting it gives a
            // value of 0.0.
            cPinCxIN0m = cCompConfig.getPinFromKey("KEY_PIN_VIN0-");
        }
        //throws exception when pin doesn't exist during this 'phase'
        catch(Exception e) { cPinCxIN0m = null; }
        try {
            cPinCxIN1m = cCompConfig.getPinFromKey("KEY_PIN_VIN1-");
        }
        //throws exception when pin doesn't exist during this 'phase'
        catch(Exception e) { cPinCxIN1m = null; }
        try {
            cPinCxIN2m = cCompConfig.getPinFromKey("KEY_PIN_VIN2-");
        }
        //throws exception when pin doesn't exist during this 'phase'
        catch(Exception e) { cPinCxIN2m = null; }
        try {
            cPinCxIN3m = cCompConfig.getPinFromKey("KEY_PIN_VIN3-");
        }
        //throws exception when pin doesn't exist during this 'phase'
        catch(Exception e) { cPinCxIN3m = null; }
        
        // No observer is attached here; handleSelectionChanges attaches one to the real selection
        // on the first event.
        cPinCxINm = cPinCxIN0m; //doesn't matter which is default
        
        //initialize CxINm Map
        cPinCxINMap = new HashMap<Integer, Pin>();
        // Keys 0 to 3 match the CxNEG values, so an extracted selection looks the pin up directly;
        // other values leave the input with no pin.
        cPinCxINMap.put(0x0, cPinCxIN0m);
        cPinCxINMap.put(0x1, cPinCxIN1m);
        cPinCxINMap.put(0x2, cPinCxIN2m);
        cPinCxINMap.put(0x3, cPinCxIN3m);
        
        //cVRef+ Pin and Observer
        cPinVRefPlus = null;
        
        //set internal voltage reference according to device configuration
        setInternalVRef(); 
        
        //ComparatorUpdateEvent pseudonym in order to reduce initialization
        cCompUpdateEvent = new ComparatorUpdateEvent();
        
    } //end initializeComparatorComponent

    @Override
    public void removeComparatorComponent(ComparatorConfiguration compConfig) {
        
        if(cPinCxINm != null) {
                if(cCxINmObserver != null) {
                    cPinCxINm.removeObserver(cCxINmObserver);
                }
            cCxINmObserver = null;
            cPinCxINm = null;
        }
        
        // Each observer is detached before its reference is nulled, so a later initialize starts
        // without a leftover observer.
        if(cSfrCVRCON != null) {
            if(cCVRCONObserver != null) {
                cSfrCVRCON.removeObserver(cCVRCONObserver);
            }
            cCVRCONObserver = null;
            cSfrCVRCON = null;
        }
        
        if(cPinVRefPlus != null) {
            if(cVRefPlusObserver != null) {
                cPinVRefPlus.removeObserver(cVRefPlusObserver);
            }
            cVRefPlusObserver = null;
            cPinVRefPlus = null;
        }

    } //end removeComparatorComponent
    
    @Override
    public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent, boolean internalUpdate) {
        
        //returns early while the gate reference state is 1
        if(cCompConfig.getGateReference().getState() == 1) { return; }
        
        long inSelect = cLastInSelect;
        long intRefSelect = cIntRefSelect;
        double newValue = cCxINmPinValue;
        double newRefValue = cVRefPlusValue;
        
        switch(compUpdateEvent.cEventType) {
            
            //update selection according to cmxcon SFR value and bitfield info
            case 0:
                // Example: with mask 0x3 and bit 0, an SFR value of 0x2 gives selection 2, pin
                // VIN2-.
                inSelect = (compUpdateEvent.cSfrValue & cBitMaskCxNEG) >>> cBitNumCxNEG;
                break;
                
            //update newValue according to pin analog values    
            case 2:
                newValue = compUpdateEvent.cPinAnalogValue;
                break;
                
            //change internal reference selection according to bandgap select event value
            case 14:
                if(cBitNumBGSEL != -1) {
                    intRefSelect = (compUpdateEvent.cSfrValue & cBitMaskBGSEL) >>> cBitNumBGSEL;
                }
                else { //defaults to 1 in case bandgap doesn't have selection
                    intRefSelect = 1;
                }
                break;
                
            //change new VRefPlus according to pin Analog Value    
            case 13:
                newRefValue = compUpdateEvent.cPinAnalogValue;
                break;
            
            default:
               /*
                * currently not handling any of these
                */
                break;
        
        } //end switch
        
        //handle changes in configuration according to changes in muxes
        if( (inSelect != cLastInSelect) || 
            (intRefSelect != cIntRefSelect) ||
            (newRefValue != cVRefPlusValue) ) {
            
            // The long to int cast is exact because the masked fields and default selections fit
            // in an int.
            newValue = handleSelectionChanges((int)inSelect, (int)intRefSelect, newRefValue);
            
            //updates last reading
            cLastInSelect = inSelect;
            cIntRefSelect = intRefSelect;
            cVRefPlusValue = newRefValue;
        }
        
        // Exact double comparison: an unchanged value is never forwarded, which also stops echo
        // loops between linked modules.
        if(newValue != cCxINmPinValue) {
            
            cCxINmPinValue = newValue;
            
            for(ComparatorIntermoduleInterface f : cFeedTo) {
                // A new event is built for each receiver, so cCompUpdateEvent, shared with the
                // observers, is never passed on.
                f.updateComparatorComponent(new ComparatorUpdateEvent(cCompConfig.cCompNumber, 
                                                                    2, 
                                                                    cCxINmPinValue), internalUpdate);
            }
            
        } //end if newValue

    } //end updateComparatorComponent
    
    //selects the CxINm input according to inSelect Bitfield and returns its value
    protected double handleSelectionChanges(int inSelect, int intRefSelect, double newRefValue) {
        
        double newValue = 0.0d;
        boolean useIntRef = false;
        
        //initialize observer if necessary and remove previous observer
        if(cCxINmObserver != null) {
            //if previously Pin is change, remove Observer so it's no longer from that list
            if(cPinCxINm != null) {
                cPinCxINm.removeObserver(cCxINmObserver);
            }
        }
        else {
            cCxINmObserver = this.new CxINmObserver();
        }
        
        //Get appropriate Pins, if they exist, or else just initialize with null
        switch(cCompConfig.cCompInput) {
            case 0x3:
            case 0x4:
            case 0x5:
            case 0x6:
                // For inputs 3 to 6, selection 3 means the internal reference instead of VIN3-,
                // and no pin is observed.
                if(inSelect == 0x3) {
                    useIntRef = true;
                    cPinCxINm = null;
                }
                else {
                    if(cPinCxINMap.containsKey(inSelect)) {
                        cPinCxINm = cPinCxINMap.get(inSelect);
                    }
                    else {
                        cPinCxINm = null;
                    }
                }
                break;
            default:
                //in this default case, note that all inputs are mapped to pins by default
                if(cPinCxINMap.containsKey(inSelect)) {
                    cPinCxINm = cPinCxINMap.get(inSelect);
                }
                else {
                    cPinCxINm = null;
                }
                break;
        }
            
        if(cPinCxINm != null) {
            cPinCxINm.addObserver(cCxINmObserver);
            newValue = cPinCxINm.getAnalogValue();
        }
        else { //cPinCxINm == null i.e. when internal reference selected or no pin available
            // A missing pin and a non-internal selection both give 0.0.
            if(useIntRef) {
                
                    switch(intRefSelect) {
                        //if select bit is in position 0
                        case 0x0:
                            newValue = cInternalVRef0;
                            break;
                        //if select bit is in position 1
                        case 0x1:
                            newValue = cInternalVRef1;
                            break;
                        //if select bit is in position 2
                        case 0x2:
                            newValue = cInternalVRef2;
                            break;
                        //VRef+ value
                        case 0x3:
                            // Selection 3 passes through the VREF+ value from the latest event 13.
                            newValue = newRefValue;
                            break;
                        default:
                            // A BGSEL value above 3 falls back to cInternalVRef.
                            newValue = cInternalVRef;
                            break;
                    }
                
            }
            //no input selected
            else {
                newValue = 0.0d;
            }
        }
        
        return newValue;
        
    } //end handleSelectionChanges
    
    //sets internal reference value according to device configuration
    protected void setInternalVRef() {
        
        // Only inputs 3 and 4 have their own reference table; 5, 6 and all others share the
        // defaults.
        switch(cCompConfig.cCompInput) {
            case 0x3:
                cInternalVRef = 0.6d;
                cInternalVRef0 = 1.18d;
                cInternalVRef1 = 0.59d;
                cInternalVRef2 = 0.197d;
                break;
            case 0x4:
                cInternalVRef = 1.2d;
                // For input 4, selections 0 and 1 give 0.0 and selection 2 gives 1.2.
                cInternalVRef0 = 0.0d;
                cInternalVRef1 = 0.0d;
                cInternalVRef2 = 1.2d;
                break;
            default:
                cInternalVRef = 0.6d;
                cInternalVRef0 = 1.2d;
                cInternalVRef1 = 0.6d;
                cInternalVRef2 = 0.2d;
                break;
        }
        
    } //end setInternalVRef

} //end ComparatorInputSelect
