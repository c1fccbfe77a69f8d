package com.microchip.mplab.debugger.mdb.breakpoints;

/**
 * Event breakpoint on the device entering sleep.
 */
public class EventSleepBreakpoint extends EventBreakpoint {

    /**
     * Each call returns a new instance; the event has no settings of its own.
     */
    public static EventSleepBreakpoint create() {
        return new EventSleepBreakpoint();
    }
}
