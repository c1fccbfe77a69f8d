package com.microchip.mplab.debugger.mdb.breakpoints;

/**
 * Event breakpoint on a clock switch.
 */
public class EventClockswitchBreakpoint extends EventBreakpoint {

    /**
     * Each call returns a new instance; the event has no settings of its own.
     */
    public static EventClockswitchBreakpoint create() {
        return new EventClockswitchBreakpoint();
    }
}
