package com.microchip.mplab.debugger.mdb.breakpoints;

/**
 * Event breakpoint on a watchdog timer time-out.
 */
public class EventWatchdogBreakpoint extends EventBreakpoint {

    /**
     * Each call returns a new instance; the event has no settings of its own.
     */
    public static EventWatchdogBreakpoint create() {
        return new EventWatchdogBreakpoint();
    }
}
