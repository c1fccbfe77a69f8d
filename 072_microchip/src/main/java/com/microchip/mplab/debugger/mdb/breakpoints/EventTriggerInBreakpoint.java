package com.microchip.mplab.debugger.mdb.breakpoints;

/**
 * Event breakpoint on a signal on the trigger input.
 */
public class EventTriggerInBreakpoint extends EventBreakpoint {

    /**
     * Each call returns a new instance; the event has no settings of its own.
     */
    public static EventTriggerInBreakpoint create() {
        return new EventTriggerInBreakpoint();
    }
}
