/*
 * Holds a target number and an event code; the two constants are the codes for SYNCCOUT changing
 * high or low.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Comparator;

public class ComparatorEvent {

    //Constants for trigger values generic ones
    public static final int COMPEVENT_SYNCCOUT_CHANGE_HIGH = 1;
    public static final int COMPEVENT_SYNCCOUT_CHANGE_LOW = 0;

    public int cTarget;
    public int cEvent;
    
    public ComparatorEvent(int target, int event) {        
        cTarget = target;
        cEvent = event;
    }

}
