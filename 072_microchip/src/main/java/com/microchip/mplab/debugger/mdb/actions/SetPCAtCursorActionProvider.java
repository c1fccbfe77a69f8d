/*
 * Offers one action, "setPCAtCursor", enabled only while the debugger state is READY or STOPPED.
 * When invoked, it calls the debugger's setPCAtCursor inside a block synchronized on the
 * debugger's LOCK, so the move does not interleave with other commands that use that lock.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.util.Collections;
import java.util.Set;

import org.netbeans.spi.debugger.ActionsProvider;
import org.netbeans.spi.debugger.ContextProvider;

/**
 * Set PC at Cursor: moves the PC to the editor's line, offered while the target is halted (READY or STOPPED).
 */
@ActionsProvider.Registration(path = "MdbSession")
public class SetPCAtCursorActionProvider extends MdbDebuggerActionProvider {

    public static final Object ACTION_SET_PC_AT_CURSOR = "setPCAtCursor";

    public SetPCAtCursorActionProvider(ContextProvider lookupProvider) {
        super(lookupProvider);
    }

    @Override
    protected void checkEnabled(MCDebugger.State debuggerState) {
        // Evaluated again on every "state" event delivered through the base class's listener; any
        // state other than these two disables it.
        setEnabled(ACTION_SET_PC_AT_CURSOR, debuggerState == MCDebugger.State.READY || debuggerState == MCDebugger.State.STOPPED);
    }

    @Override
    public void doAction(Object action) {
        MdbDebugger dbg = getDebugger();
        // A session without an MdbDebugger in its lookup leaves the action doing nothing; the
        // action id is not checked since only one is declared.
        if (dbg != null) {
            synchronized (dbg.LOCK) {
                dbg.setPCAtCursor();
            }
        }
    }

    @Override
    public Set getActions() {
        return Collections.singleton(ACTION_SET_PC_AT_CURSOR);
    }
}
