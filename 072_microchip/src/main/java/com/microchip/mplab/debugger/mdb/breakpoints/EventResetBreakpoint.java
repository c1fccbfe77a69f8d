package com.microchip.mplab.debugger.mdb.breakpoints;

/**
 * Event breakpoint on a device reset.
 */
public class EventResetBreakpoint extends EventBreakpoint {

    /**
     * Each call returns a new instance; the event has no settings of its own.
     */
    public static EventResetBreakpoint create() {
        return new EventResetBreakpoint();
    }
}
