/*
 * A pin handle that can be mapped onto other, concrete pin handles and routes its behaviour
 * through them. Level, analog value, direction and A/D state are read from the first mapped pin
 * when there is one. Writes, external drives and ownership requests go to every mapped pin. The
 * owned flag records acquired ownership, so pins mapped later are acquired too and unmapped ones
 * released. Each mapped pin gets the inherited pinObserver, and mapping changes are announced as
 * PIN_MAPPING_CHANGED.
 */
package com.microchip.mplab.mdbcore.simulator;

import java.util.ArrayList;
import java.util.Iterator;

public class PinVirtual extends PinDefault {
    protected ArrayList<PinDefault> mappedPins;
	protected boolean owned;

    public PinVirtual(PinPhysical pinPhysical,Signal signal){
        super(pinPhysical,signal);
        mappedPins = new ArrayList<>();
        owned = false;
    }

	@Override
    public void deInit(){
        super.deInit();
        for(PinDefault pin : mappedPins){
            pin.deInit();
        }
        mappedPins.clear();
        mappedPins = null;
    }

    @Override
    public Pin.PinState get() {
        Pin.PinState pinState = super.get();
        if (!mappedPins.isEmpty()) {
            pinState = mappedPins.get(0).get();
        }
        return pinState;
    }

    @Override
    public double getAnalogValue(){
        double value =  super.getAnalogValue();
        if (!mappedPins.isEmpty()) {
            value = mappedPins.get(0).getAnalogValue();
        }
        return value;
    }

    @Override
    public Pin.ADState getADState() {
        // With nothing mapped this reports DIGITAL, whatever the inherited state.
        Pin.ADState state = Pin.ADState.DIGITAL;
        if (!mappedPins.isEmpty()) {
            state = mappedPins.get(0).getADState();
        }
        return state;
    }

    @Override
    public Pin.IOState getIOState() {
        Pin.IOState state = super.getIOState();
        if (!mappedPins.isEmpty()) {
            state = mappedPins.get(0).getIOState();
        }
        return state;
    }

    @Override
    public boolean isNamed(String name){
    	boolean retVal = super.isNamed(name);
		if (!retVal) {
			for (PinDefault pinDefault : mappedPins) {
				if (pinDefault.isNamed(name)) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
    }

    @Override
    public boolean isOwned(){
    	boolean retVal = super.isOwned();
    	if(!retVal){
    		for(PinDefault pinDefault : mappedPins){
    			if(pinDefault.isOwned()){
    				retVal = true;
    				break;
    			}
    		}
    	}
    	return retVal;
    }

    @Override
    public void releaseOwnership(String pinName){
		// Only the mapped pins release, each by its own signal name.
		for(PinDefault pinDefault : mappedPins){
			pinDefault.releaseOwnership(pinDefault.signal.getName());
		}
		owned = false;
    }

    @Override
    public void set(Pin.PinState state) {
    	super.set(state);
		for(PinDefault pinDefault : mappedPins){
			pinDefault.set(state);
		}
    }

	@Override
	@Deprecated
    public void set(String ownerPin, Pin.PinState state) {
    	set(state);
    }

    @Override
    public void setAnalogValue(double value){
    	super.setAnalogValue(value);
		for(PinDefault pinDefault : mappedPins){
			pinDefault.setAnalogValue(value);
		}
    }

	@Override
	@Deprecated
    public void setAnalogValue(String ownerPin,double value){
    	setAnalogValue(value);
    }

    @Override
    public void setADState(Pin.ADState state){
    	// The A/D state follows the mapped pins, so there is nothing to set here
    }

    /**
     * Returns the AND of every mapped acquisition, so true with nothing mapped. If two pins are
     * mapped and the second refuses, the result is false, yet the first stays acquired and driven.
     * An acquired pin copies this signal's direction only if that was explicitly set, then copies
     * its level.
     */
    @Override
    public boolean acquireOwnership(String pinName){
    	owned = true;
    	boolean acquired = true;
    	boolean result = true;
		for(PinDefault pinDefault : mappedPins){
			result = pinDefault.acquireOwnership(pinDefault.signal.getName());
			acquired &= result;
			if(result){
				if (signal.getIOStateSet()) {
					pinDefault.signal.setIOState(signal.getIOState());
				}
				pinDefault.set(signal.get());
			}
		}
		return acquired;
    }

    @Override
	public boolean getIsVirtual(){
    	return true;
    }

	@Override
	public void setIOState(Pin.IOState state){
		super.setIOState(state);
		if(owned){
			for (PinDefault p : mappedPins){
				// Only mapped pins whose own signal is their current owner take the new direction.
				if (p.isOwner(p.getSignal().getName())) {
					p.setIOState(state);
				}
			}
		}
	}

    public Iterator<PinDefault> getMapPinsIterator(){
    	return mappedPins.iterator();
    }

    public void mapPin(PinDefault pin){
        // When this pin's own direction is INPUT and exactly one pin on a different physical pin
        // is mapped, that pin is replaced: with RB0 mapped, mapping RB1 unmaps RB0 first. Mapping
        // a PinVirtual skips this step.
        if(!(pin instanceof PinVirtual)) {
            if (super.getIOState() == Pin.IOState.INPUT) {
                if (mappedPins.size() == 1 && mappedPins.get(0).pinPhysical != pin.pinPhysical) {
                    unmapPin(mappedPins.get(0));
                }
            }
        }
    	boolean alreadyInList = false;
		// Duplicates are found by physical pin, so a second handle for an already mapped physical
		// pin is ignored, with no notification.
		for(PinDefault pinDefault : mappedPins){
			if(pinDefault.pinPhysical == pin.pinPhysical){
				alreadyInList = true;
				break;
			}
    	}
    	if(!alreadyInList)	{
			mappedPins.add(pin);
    		if(owned){
				pin.acquireOwnership(pin.signal.getName());
    		}
			// The new pin takes this signal's level and gets the inherited pinObserver.
			pin.set(signal.get());
			pin.addObserver(pinObserver);
			notifyObservers(Pin.PinObserver.PinEvent.PIN_MAPPING_CHANGED);
			// An input's reading can now come from a different first pin, hence PIN_CHANGED.
			if (super.getIOState() == Pin.IOState.INPUT) {
				notifyObservers(Pin.PinObserver.PinEvent.PIN_CHANGED);
			}
    	}
    }

    public void unmapPin(PinDefault pin){
		PinDefault pinToDelete = null;
		for(PinDefault pinDefault : mappedPins){
			if(pinDefault.pinPhysical == pin.pinPhysical){
				pinToDelete = pinDefault;
				break;
			}
		}
        if(pinToDelete != null) {
            mappedPins.remove(pinToDelete);
            pinToDelete.removeObserver(pinObserver);
            if(owned){
                pinToDelete.releaseOwnership(pinToDelete.signal.getName());
            }
            notifyObservers(Pin.PinObserver.PinEvent.PIN_MAPPING_CHANGED);
            if(super.getIOState() == Pin.IOState.INPUT){
                notifyObservers(Pin.PinObserver.PinEvent.PIN_CHANGED);
            }
        }
    }

    @Override
    public void externalSet(Pin.PinState newState){
		for(PinDefault pinDefault : mappedPins){
			pinDefault.externalSet(newState);
		}
    }

    @Override
    public void externalSetAnalogValue(double newVal){
		for(PinDefault pinDefault : mappedPins){
			pinDefault.externalSetAnalogValue(newVal);
		}
    }
}
