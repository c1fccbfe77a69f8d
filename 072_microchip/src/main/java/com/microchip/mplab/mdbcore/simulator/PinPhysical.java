/*
 * Models one physical device pin that can carry several named signals, tracking its externally
 * driven digital and analog level, its A/D mode and a stack of signals that currently own it.
 * Reads of level and direction go through that stack: when the effective direction is OUTPUT, get
 * and getAnalogValue return the top owner's value, otherwise the externally set value.
 * acquireOwnership and releaseOwnership reorder the stack and, like the external setters and
 * setADState, notify registered observers. deInit nulls the lists, after which only getSignal(int)
 * and getNumSignals check for that.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

/**
 * Iteration runs over the signals in descriptor order; signal 0 is the fallback owner and supplies
 * the direction when no owner has set one.
 */
public class PinPhysical implements Iterable<Signal> {
	protected Pin.ADState adState;
    protected Pin.IOState ioState;
    protected boolean isVirtual;
    protected double pinAnalogValue;
    protected Pin.PinState pinState;
    protected CopyOnWriteArrayList<Pin.PinObserver> observers;
    /**
     * The top of the stack is the active owner; acquireOwnership keeps a signal with a higher
     * index in signals above one with a lower index.
     */
    protected Stack<Signal> owners;
    protected ArrayList<Signal> signals;
    /**
     * Shared by every instance: each descriptor-based constructor overwrites it, so all pins use
     * the most recent value. It is the HIGH analog level and, halved, the digital threshold.
     */
    protected static double nominalVoltage = 5.0;
    
    public PinPhysical(double nominalvoltage,SimulatorDataStore.PinDesc pinDesc){
    	
    	adState = Pin.ADState.DIGITAL;
    	ioState = Pin.IOState.INPUT;
    	isVirtual = false;
		pinAnalogValue = 0.0;
		pinState = Pin.PinState.LOW;
        observers = new CopyOnWriteArrayList<>();
		owners = new Stack<>();
		signals = new ArrayList<>();
		nominalVoltage = nominalvoltage;
		// One signal per descriptor entry, in order, so the descriptor's first entry becomes
		// signal 0.
		for(SimulatorDataStore.SignalDesc signalDesc : pinDesc){
			signals.add(new SignalDefault(nominalvoltage,signalDesc));
		}
		isVirtual = pinDesc.getIsVirtual();
    }
    
    /**
     * Builds a single-signal pin; nominalVoltage keeps whatever value it already has.
     */
    public PinPhysical(String name, Pin.IOState state,boolean virtual){
    	adState = Pin.ADState.DIGITAL;
    	ioState = Pin.IOState.INPUT;
    	isVirtual = false;
		pinAnalogValue = 0.0;
		pinState = Pin.PinState.LOW;
		observers = new CopyOnWriteArrayList<>();
		owners = new Stack<>();
		signals = new ArrayList<>();
    	signals.add(new SignalDefault(name));
    	ioState = state;
    	isVirtual = virtual;
    }
    
    public void deInit(){
    	observers.clear();
    	observers = null;
    	owners.clear();
    	owners = null;
    	signals.clear();
    	signals = null;
    }
    
	public void addObserver(Pin.PinObserver observer) {
		observers.add(observer);
	}
    
	/**
	 * An output reports what its owner drives; an input reports the last external level.
	 */
	public Pin.PinState get(){
		Pin.PinState retVal = pinState;
		if (getIOState() == Pin.IOState.OUTPUT) {
			retVal = getOwner().get();
		}
		return retVal;
	}
	
	/**
	 * With no owner pushed, signal 0 acts as owner.
	 */
	public Signal getOwner(){
        Signal owner = signals.get(0);
        if(!owners.empty())
            owner = owners.peek();
		return owner;
	}
    
    public boolean isNamed(String name){
    	boolean retVal = false;
		String tempName;
    	for( Signal signal : signals){
    		tempName = signal.getName();
    		if(tempName != null){
    			if(tempName.equalsIgnoreCase(name)){
    				retVal = true;
    				break;
    			} else {
    				// Retry with '+' spelled as P and '-' as N, so a signal named AN0+ also
    				// matches the name AN0P.
    				tempName = tempName.replace('+','P');
    				tempName = tempName.replace('-','N');
    				if(tempName.equalsIgnoreCase(name)){
    					retVal = true;
    					break;
    				}
    			}
    		}
    	}
    	return retVal;
    }
	
	public void notifyObservers(Pin.PinObserver.PinEvent event) {
		// CopyOnWriteArrayList iterates over a snapshot, so observers may add or remove themselves
		// during notification; update always gets a null first argument.
		for(Pin.PinObserver observer : observers){
			observer.update(null,event);
		}
	}
	public void removeObserver(Pin.PinObserver observer) {
		observers.remove(observer);
	}
	
    public String pinName(){
        // Signals RA0 and AN0 give "RA0/AN0".
        StringBuilder retVal = new StringBuilder(100);
        for(int s = 0; s < signals.size(); s++){
            if(s != 0){
                retVal.append("/");
            }
            retVal.append(signals.get(s).getName());
        }
        return retVal.toString();
    }
	
	public Pin.ADState getADState(){
		return adState;
	}
	
	public void setADState(Pin.ADState state){
		adState = state;
        MPLABLogger.mplog.log(Level.FINE,"pin {0} A/D state {1}",new Object[]{pinName(),state});
		notifyObservers(Pin.PinObserver.PinEvent.ANALOG_STATE_CHANGED);
	}

	/**
	 * Walks down from the top owner to the first one whose direction was explicitly set. Example:
	 * owners A then B on top, B unset, A set to OUTPUT gives OUTPUT. Popped owners are pushed back
	 * in the same order, so the stack is unchanged afterwards.
	 */
	public Pin.IOState getIOState(){
		Pin.IOState retVal = signals.get(0).getIOState();
		if(!owners.empty()){
			boolean ownerFound = false;
			Stack<Signal> tempStack = new Stack<>();
			Signal tempSignal = null;
			while(!owners.empty() && !ownerFound){
				tempSignal = owners.peek();
				if(tempSignal.getIOStateSet()){
					retVal = tempSignal.getIOState();
					ownerFound = true;
				} else {
					tempStack.push(owners.pop());
				}
			}
			while(!tempStack.empty()){
				owners.push(tempStack.pop());
			}
		}
		return retVal;
	}
	/**
	 * Calling this directly throws; subclasses must supply their own version.
	 */
	public void setIOState(Pin.IOState state){
        throw new UnsupportedOperationException("Shouldn't get to this default method");
	}
	
	public double getAnalogValue(){
		double retVal = pinAnalogValue;
		if (getIOState() == Pin.IOState.OUTPUT) {
			retVal = getOwner().getAnalogValue();
		}
		return retVal;
	}

    /**
     * Returns true when the named signal is or becomes an owner, then reports OWNER_CHANGE and,
     * for outputs, PIN_CHANGED if the driven level moved.
     */
    public boolean acquireOwnership(String signalName){
        boolean retVal = false;
		Signal curOwner = null;
		if(!owners.empty())
			curOwner = owners.peek();
		// A null or empty name returns false and notifies nothing.
		if((signalName != null) && !signalName.contentEquals("")){
            if (owners.empty() || !owners.peek().getName().equalsIgnoreCase(signalName)) {
                Stack<Signal> tempStack = new Stack<>();
                Signal signal;
                // Scans signals from the highest index down, lifting matching owners aside. With
                // signals S0, S1, S2 and S2 owning, acquiring S1 pops S2, pushes S1, then restores
                // S2, leaving S2 on top. An unknown name pushes nothing and returns false.
                for (int s = signals.size() - 1; s >= 0; s--) {
                    signal = signals.get(s);
                    if (!owners.empty() && owners.peek().getName().equalsIgnoreCase(signal.getName())) {
						tempStack.push(owners.pop());
                    } else {
						if(signal.getName().equalsIgnoreCase(signalName)){
							owners.push(signal);
							retVal = true;
							break;
						}
                    }
                }
                while(!tempStack.empty()){
					owners.push(tempStack.pop());
                }
            } else {
				// Already the top owner: still reported as an ownership change.
				retVal = true;
            }
        }
		if(retVal){
            MPLABLogger.mplog.log(Level.FINE,"pin {0} now owned by {1}",new Object[]{pinName(),signalName});
			notifyObservers(Pin.PinObserver.PinEvent.OWNER_CHANGE);
			if (getIOState() == Pin.IOState.OUTPUT) {
				// Compares the previous owner, or signal 0 if none, with the new top.
				if ((curOwner != null ? curOwner : signals.get(0)).get() != owners.peek().get()) {
					notifyObservers(Pin.PinObserver.PinEvent.PIN_CHANGED);
				}
			}
		}
		return retVal;
    }
    
    public boolean isOwned(){
        return (!owners.empty());
    }
    
    /**
     * Removes the first match from the top down and restores the rest. Observers hear of it only
     * if the removed signal was the top owner.
     */
    public boolean releaseOwnership(String pinName){
		Signal curOwner = null;
		boolean ownerChange = false;
        boolean released = false;
		Stack<Signal> tempStack = new Stack<>();
		if(!owners.empty()){
			curOwner = owners.peek();
			ownerChange = owners.peek().getName().equalsIgnoreCase(pinName);
		}
        while (!owners.empty()) {
            if (owners.peek().getName().equalsIgnoreCase(pinName)) {
				owners.pop();
                MPLABLogger.mplog.log(Level.FINE,"pin {0} released by {1}",new Object[]{pinName(),pinName});
                released = true;
                break;
            }
			tempStack.push(owners.pop());
        }
		while (!tempStack.empty()) {
			owners.push(tempStack.pop());
		}
		if(ownerChange){
			if(MPLABLogger.mplog.isLoggable(Level.FINE)) {
				MPLABLogger.mplog.log(Level.FINE, "pin {0} new owner is {1}", new Object[]{pinName(), (owners.empty() ? "<none>" : owners.peek())});
			}
			notifyObservers(Pin.PinObserver.PinEvent.OWNER_CHANGE);
			if(getIOState() == Pin.IOState.OUTPUT){
				// For an output, an empty stack after release always counts as a level change.
				if (owners.empty() || (curOwner.get() != owners.peek().get())) {
					notifyObservers(Pin.PinObserver.PinEvent.PIN_CHANGED);
				}
			}
		}
        return released;
    }

    @Override
	public String toString(){
        return pinName();
    }

	public Signal getSignal(String name){
		Signal retVal = null;
		for(Signal signal : signals){
			if(signal.getName().equalsIgnoreCase(name)){
				retVal = signal;
				break;
			}
		}
		return retVal;
	}
	public Signal getSignal(int index){
		Signal retVal = null;
		if(signals != null){
			retVal = signals.get(index);
		}
		return retVal;
	}
	public int getNumSignals(){
		int numSignals = 0;

		if(signals != null){
			numSignals = signals.size();
		}
		return numSignals;
	}

	@Override
	public Iterator<Signal> iterator() {
		return signals.iterator();
	}

	public boolean getIsVirtual()
	{
		return isVirtual;
	}
	/**
	 * Repeating the same level does nothing; HIGH sets the analog value to nominalVoltage, LOW to
	 * 0.
	 */
	public void externalSet (Pin.PinState newState){
		if (pinState != newState) {
			pinState = newState;
			if (pinState == Pin.PinState.HIGH) {
				pinAnalogValue = nominalVoltage;
			} else {
				pinAnalogValue = 0;
			}
			// An output shows its owner's level, so only inputs report the change.
			if (getIOState() == Pin.IOState.INPUT) {
				notifyObservers(Pin.PinObserver.PinEvent.PIN_CHANGED);
			}
		}
	}

	public void externalSetAnalogValue (double newVal){
		if(pinAnalogValue != newVal){
			pinAnalogValue = newVal;
			// With 5.0 V nominal, 2.5 reads HIGH and 2.49 reads LOW.
			if(pinAnalogValue >= (nominalVoltage / 2.0)){
				pinState = Pin.PinState.HIGH;
			} else {
				pinState = Pin.PinState.LOW;
			}
			if (getIOState() == Pin.IOState.INPUT) {
				notifyObservers(Pin.PinObserver.PinEvent.PIN_CHANGED);
			}
		}
	}
}
