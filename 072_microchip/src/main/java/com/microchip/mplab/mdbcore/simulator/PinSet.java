/*
 * Keeps a device's physical pins and the Pin handles given out for them, creating both on demand.
 * getPin(String) first reuses a handle whose own signal matches the name, then looks for an
 * existing physical pin carrying that name, and only then builds a PinPhysical from the first
 * matching data-store descriptor. The result is wrapped in a PinVirtual or PinDefault and
 * remembered. init must set the data store before lookups can create new pins; deInit tears down
 * every pin and handle and nulls both lists.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.ArrayList;

public class PinSet {

	private SimulatorDataStore dataStore;
    private ArrayList<PinPhysical> physicalPins;
    private ArrayList<Pin> pins;

    public PinSet() {
    	dataStore = null;
        physicalPins = new ArrayList<>();
		pins = new ArrayList<>();

    }

	public void init(SimulatorDataStore DS){
    	dataStore = DS;
	}

    public void deInit(){
        for(PinPhysical pin : physicalPins){
        	pin.deInit();
        }
    	physicalPins.clear();
    	physicalPins = null;
        for(Pin pin : pins){
        	pin.deInit();
        }
        pins.clear();
        pins = null;

        dataStore = null;
    }

    public PinPhysical getPin(int index){
		PinPhysical retVal = null;
		// An index at or past the end returns null; a negative index reaches ArrayList.get, which
		// throws.
		if(index < physicalPins.size()){
			retVal = physicalPins.get(index);
		}
		return retVal;
	}

    public Pin getPin(String name) {
		SimulatorDataStore.PinDesc pinDesc = null;
		Pin retVal = null;
		String pinName;
		PinPhysical thePinPhysical = null;
		for(Pin pin : pins){
			// The cast needs every handle to be a PinDefault, which holds for handles created here
			// or added through addPin.
			pinName = ((PinDefault)pin).getSignal().getName();
			if(pinName != null){
				if(pinName.equalsIgnoreCase(name)){
					retVal = pin;
					return retVal;
				} else {
					pinName = pinName.replace('+','P');
					pinName = pinName.replace('-','N');
					if(pinName.equalsIgnoreCase(name)){
						retVal = pin;
						return retVal;
					}
				}
			}
		}

		for(PinPhysical pinPhysical : physicalPins){
			if ( pinPhysical.isNamed(name)) {
				thePinPhysical = pinPhysical;
				break;
			}
		}
		if ((thePinPhysical == null) && (dataStore != null)) {
			for (int i=0;i<dataStore.getNumPins();i++) {
				pinDesc = dataStore.getPinDesc(i);
				if (pinDesc.hasName(name)) {
					thePinPhysical  = new PinPhysical(dataStore.getNominalVoltage(),pinDesc);
					physicalPins.add(thePinPhysical);
					logPin(thePinPhysical);
					break;
				}
			}
		}

		if ( thePinPhysical != null) {
			if (thePinPhysical.getIsVirtual()) {
				retVal = new PinVirtual(thePinPhysical,thePinPhysical.getSignal(name));
			}else{
				retVal = new PinDefault(thePinPhysical,thePinPhysical.getSignal(name));
			}
			pins.add(retVal);
		}

		return retVal;
    }

	protected void logPin(PinPhysical pin){
		MPLABLogger.mplog.fine("Pin added: "+pin.toString());
	}


    public int getNumPins(){
    	return physicalPins.size();
    }

	public void addPhysicalPin(PinPhysical pin){
		physicalPins.add(pin);
	}

	public void addPin(PinDefault pin){
		pins.add(pin);
	}
}
