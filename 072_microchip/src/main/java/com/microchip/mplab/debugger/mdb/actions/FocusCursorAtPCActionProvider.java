/*
 * Registers one action for MDB debugger sessions, ACTION_FOCUS_CURSOR_AT_PC, which calls
 * focusCursorAtPC on the session's MdbDebugger. checkEnabled receives the debugger state and
 * enables the action only in READY or STOPPED. doAction holds the debugger's LOCK around the call.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.util.Collections;
import java.util.Set;

import org.netbeans.spi.debugger.ContextProvider;
import org.netbeans.spi.debugger.ActionsProvider;

@ActionsProvider.Registration(path = "MdbSession")
public class FocusCursorAtPCActionProvider extends MdbDebuggerActionProvider {

    /**
     * The action key is this string object; getActions publishes it and checkEnabled enables it
     * under the same reference.
     */
    public static final Object ACTION_FOCUS_CURSOR_AT_PC = "focusCursorAtPC";

    public FocusCursorAtPCActionProvider(ContextProvider lookupProvider) {
        super(lookupProvider);
    }

    @Override
    protected void checkEnabled(MCDebugger.State debuggerState) {
        setEnabled(ACTION_FOCUS_CURSOR_AT_PC,
                (debuggerState == MCDebugger.State.READY) ||
                (debuggerState == MCDebugger.State.STOPPED));
    }

    @Override
    public void doAction(Object action) {
        MdbDebugger dbg = getDebugger();

        // Without a debugger the action silently does nothing; holding LOCK serializes the call
        // with other code that synchronizes on that lock.
        if (dbg != null) {
            synchronized (dbg.LOCK) {
                dbg.focusCursorAtPC();
            }
        }
    }

    @Override
    public Set getActions() {
        return Collections.singleton(ACTION_FOCUS_CURSOR_AT_PC);
    }
}
