package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Comparator;

/* Class encapsulating two states of a gate used in communication
 * between two or more Comparator Modules for avoiding infinite looping.
 * In general, when a gate is open value of the simulated module
 * is transferred to other connected module(s) by the currently
 * simulated module. When the gate is closed value is not transferred
 * to other modules.
 * The class also offers the possibility of saving a value to a gate so
 * the value can be transmitted to other modules.  */
public class ComparatorGate {
    /* Constants defining possible states of Comparator Gate. */
    public static final int COMPGATE_STATE_OPENED = 0;
    /**
     * While the gate is closed, updateComparatorComponent returns without doing anything.
     */
    public static final int COMPGATE_STATE_CLOSED = 1;
    /**
     * setState does not treat this value as closing, so setting it decrements the count like
     * opening does.
     */
    public static final int COMPGATE_STATE_CHECK_VALUE = 2;

    /* Current state of a Comparator Gate. Allowed values are
     * COMPGATE_STATE_OPENED and COMPGATE_STATE_CLOSED. */
    private int cState;
    /* A variable connected to a particular gate */
    private int cValue;
    /* Keeps count how deep do we go in the cross and intermodule
     * transmissions and takes care we don't unlock a gate before
     * the transmission is finished.*/
    private int cRefCount = 0;

    /* Constructor assigning initial value of gate State to OPENED and
     * value to 0.  */
    public ComparatorGate() {
	cState = COMPGATE_STATE_OPENED;
	cValue = 0;
    }

    /* Constructor creating a Comparator Gate and assigning supplied
     * value to it as its initial state. The Comparator Gate value is
     * set to 0.  */
    public ComparatorGate(int initialState)
    {
	cState = initialState;
	cValue = 0;
	cRefCount = (initialState == COMPGATE_STATE_CLOSED) ? 1 : 0;
    }

    /* Constructor creating a Comparator Gate and assigning supplied
     * values to it as its initial state and value.  */
    public ComparatorGate(int initialState, int initialValue) {
	cState = initialState;
	cValue = initialValue;
	cRefCount = (initialState == COMPGATE_STATE_CLOSED) ? 1 : 0;
    }

    /* Returns the current state of the Comparator Gate. */
    public int getState() {
	return cState;
    }

    /* Sets the state of a Comparator Gate to the received value and
     * returns the previous state. Closing always takes effect and
     * increments the reference count; any other state decrements it
     * and only takes effect once the count is back at 0.
     */
    public int setState(int newState) {
	// Example: close, close, open leaves the count at 1 and the state CLOSED. A second open brings
	// the count to 0 and sets OPENED. Every close must be matched by exactly one other call, or
	// the gate stays closed.
	int state = cState;

	if (newState == COMPGATE_STATE_CLOSED) {
	    cRefCount++;
	} else {
	    // Extra open calls drive the count below 0. Further opens are then ignored until enough
	    // closes bring the count back to exactly 0.
	    cRefCount--;
	}
	// The first close takes effect immediately, even when the gate is nested inside another close.
	if ((cRefCount == 0) || (newState == COMPGATE_STATE_CLOSED)) {
	    cState = newState;
	}
	return state;
    }

    /* Returns the value of the current gate. If nothing else was
     * set, returned value is 0.  */
    public int getValue() {
	return cValue;
    }

    /* Sets the value of the current gate and returns gate old
     * value.  */
    public int setValue(int newValue) {
	int value = cValue;
	cValue = newValue;
	return value;
    }
}
