package com.microchip.mplab.debugger.mdb.breakpoints;

/**
 * Event breakpoint on the device waking from sleep.
 */
public class EventWakeupBreakpoint extends EventBreakpoint {

    /**
     * Each call returns a new instance; the event has no settings of its own.
     */
    public static EventWakeupBreakpoint create() {
        return new EventWakeupBreakpoint();
    }
}
