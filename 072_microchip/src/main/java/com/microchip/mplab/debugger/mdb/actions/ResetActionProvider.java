/*
 * Offers one action, "reset", and enables it from the inherited state listener only in READY or
 * STOPPED. When invoked, it calls the debugger's reset while holding the debugger's LOCK monitor.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.util.Collections;
import java.util.Set;

import org.netbeans.spi.debugger.ActionsProvider;
import org.netbeans.spi.debugger.ContextProvider;

/**
 * Reset: resets the target, offered while the target is halted (READY or STOPPED).
 */
@ActionsProvider.Registration(path = "MdbSession")
public class ResetActionProvider extends MdbDebuggerActionProvider {

    public static final Object ACTION_RESET = "reset";

    public ResetActionProvider(ContextProvider lookupProvider) {
        super(lookupProvider);
    }

    @Override
    protected void checkEnabled(MCDebugger.State debuggerState) {
        // This is recomputed on each "state" event; until the first one arrives, nothing here
        // calls setEnabled.
        setEnabled(ACTION_RESET, debuggerState == MCDebugger.State.READY || debuggerState == MCDebugger.State.STOPPED);
    }

    @Override
    public void doAction(Object action) {
        MdbDebugger dbg = getDebugger();
        // The action argument is not checked because this provider declares only ACTION_RESET;
        // with no debugger, nothing happens.
        if (dbg != null) {
            synchronized (dbg.LOCK) {
                dbg.reset();
            }
        }
    }

    @Override
    public Set getActions() {
        return Collections.singleton(ACTION_RESET);
    }
}
