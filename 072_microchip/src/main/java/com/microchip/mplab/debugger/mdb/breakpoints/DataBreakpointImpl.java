package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.debugger.mdb.MdbDebugger;

public class DataBreakpointImpl extends BreakpointImpl {

    /**
     * set() runs once the superclass constructor has stored the breakpoint and debugger, so the
     * breakpoint is sent to the debugger as soon as it is built.
     */
    public DataBreakpointImpl(DataBreakpoint breakpoint, MdbDebugger debugger) {
        super(breakpoint, debugger);
        set();
    }

    /**
     * The command sent to the debugger is the data address as entered.
     */
    protected String getBreakpointCommand() {
        return ((DataBreakpoint) getBreakpoint()).getAddress();
    }
}
