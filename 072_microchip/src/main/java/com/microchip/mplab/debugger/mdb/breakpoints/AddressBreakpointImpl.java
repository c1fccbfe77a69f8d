/*
 * Debugger-side form of an AddressBreakpoint: it registers itself by calling set() as it is built,
 * and uses the address text as its breakpoint command.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.debugger.mdb.MdbDebugger;

public class AddressBreakpointImpl extends BreakpointImpl {

    public AddressBreakpointImpl(AddressBreakpoint breakpoint, MdbDebugger debugger) {
        super(breakpoint, debugger);
        set();
    }

    protected String getBreakpointCommand() {
        return ((AddressBreakpoint)getBreakpoint()).getAddress();
    }
}
