/*
 * Callback interface for code that must react when an MDB breakpoint is reached.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import java.util.EventListener;

public interface MdbBreakpointListener extends EventListener {
    
    void breakpointReached(final MdbBreakpointEvent breakpointEvent);
}
