package com.microchip.mplab.debugger.mdb.breakpoints;

/**
 * Event breakpoint on execution outside the program memory.
 */
public class EventExecOutOfBoundsBreakpoint extends EventBreakpoint {

    /**
     * Each call returns a new instance; the event has no settings of its own.
     */
    public static EventExecOutOfBoundsBreakpoint create() {
        return new EventExecOutOfBoundsBreakpoint();
    }
}
