package com.microchip.mplab.debugger.mdb.breakpoints;

/**
 * Event breakpoint on a reset through the MCLR pin.
 */
public class EventMCLRResetBreakpoint extends EventBreakpoint {

    /**
     * Each call returns a new instance; the event has no settings of its own.
     */
    public static EventMCLRResetBreakpoint create() {
        return new EventMCLRResetBreakpoint();
    }
}
