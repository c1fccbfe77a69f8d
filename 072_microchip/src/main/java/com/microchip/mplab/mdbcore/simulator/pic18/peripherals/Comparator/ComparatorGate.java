/*
 * A mutable state-and-value pair. ComparatorCoreHandler closes it around its output register
 * writes and skips updates while it is closed. setState and setValue store the new content and
 * return the previous one. The class has no synchronization.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Comparator;

public class ComparatorGate {
    
    
    public static final int COMPGATE_STATE_OPENED = 0;
    public static final int COMPGATE_STATE_CLOSED = 1;
    public static final int COMPGATE_STATE_CHECK_VALUE = 2;
    
    private int cState;
    private int cValue;

    public ComparatorGate () {
        cState = COMPGATE_STATE_OPENED;
        cValue = 0;
    }

    public ComparatorGate (int initialState) {
        cState = initialState;
        cValue = 0;
    }
     
    public ComparatorGate (int initialState, int initialValue) {
        cState = initialState;
        cValue = initialValue;
    }
    
    public int getState() {
        return cState;
    }
    
    /**
     * Returns the state held before this call, e.g. closing an open gate returns
     * COMPGATE_STATE_OPENED.
     */
    public int setState(int newState) {
        int state = cState;
        
        cState = newState;

        return state;
    }

    public int getValue() {
        return cValue;
    }

    public int setValue(int newValue) {
        int value = cValue;
        
        cValue = newValue;

        return value;
    }



}
