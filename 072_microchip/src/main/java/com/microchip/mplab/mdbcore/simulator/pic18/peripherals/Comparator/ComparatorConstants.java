/*
 * Event type codes carried in ComparatorUpdateEvent.cEventType; the switch in
 * ComparatorCoreHandler handles only the CMCON, VINP and VINP2 codes.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Comparator;

public class ComparatorConstants {
    
    //Event Types
    public final static int COMP_CMCON_CHANGED = 0;
    public final static int COMP_VINM_CHANGED = 1;
    public final static int COMP_VINP_CHANGED = 2;
    public final static int COMP_VINP2_CHANGED = 3;
    public final static int COMP_SRCON_CHANGED = 4;
    public final static int COMP_SYNCC2OUT_CHANGED = 5;
    public final static int COMP_INIT = 6;
    public final static int COMP_TIMER1_CLOCK_EDGE = 7;
    public final static int COMP_CMCONAUX_CHANGED = 8;

}
