package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.debugger.mdb.MdbDebugger;

public class FunctionBreakpointImpl extends BreakpointImpl {

    /**
     * set() runs right after construction, so the function name goes to the debugger at once.
     */
    public FunctionBreakpointImpl(FunctionBreakpoint breakpoint, MdbDebugger debugger) {
        super(breakpoint, debugger);
        set();
    }

    /**
     * The command sent to the debugger is the function's name; validation reports its file and
     * line back.
     */
    protected String getBreakpointCommand() {
        return ((FunctionBreakpoint) getBreakpoint()).getFunctionName();
    }
}
