package com.microchip.mplab.debugger.mdb.breakpoints;

/**
 * Breakpoint on a device event rather than a code or data address (reset, watchdog time-out,
 * sleep, ...); each event is its own subclass. The break action says whether reaching it halts,
 * pulses the trigger out, or both.
 */
public abstract class EventBreakpoint extends ComplexBreakpointComponent {

    /**
     * BreakOnly is first because MdbBreakpoint uses it as the default break action.
     */
    public enum BreakAction {
        BreakOnly, TriggerOnly, BreakAndTrigger
    }
}
