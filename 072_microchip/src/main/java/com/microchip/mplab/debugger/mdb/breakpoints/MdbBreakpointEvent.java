package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.util.EventObject;

/**
 * Sent to a breakpoint's listeners when the debugger (of the session that stopped) reached the
 * breakpoint, the event's source.
 */
@SuppressWarnings("serial")
public class MdbBreakpointEvent extends EventObject {

    /**
     * Transient, so a deserialized event has a null debugger.
     */
    private final transient MdbDebugger debugger;
    private final int code;

    public MdbBreakpointEvent(MdbBreakpoint breakpoint, MdbDebugger debugger, int code) {
        super(breakpoint);
        this.debugger = debugger;
        this.code = code;
    }

    public MdbDebugger getDebugger() {
        return debugger;
    }

    public int getCode() {
        return code;
    }
}
