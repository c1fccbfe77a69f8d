package com.microchip.mplab.debugger.mdb.breakpoints;

/**
 * Event breakpoint on a stack overflow or underflow.
 */
public class EventStackBreakpoint extends EventBreakpoint {

    /**
     * Each call returns a new instance; the event has no settings of its own.
     */
    public static EventStackBreakpoint create() {
        return new EventStackBreakpoint();
    }
}
