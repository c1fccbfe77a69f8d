/*
 * Maps the platform's five run and step action ids onto the debugger's commands. The inherited
 * state listener calls checkEnabled on each "state" event, which switches all five on or off
 * together. doAction dispatches by comparing the action id and runs the command while holding the
 * debugger's LOCK monitor.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.netbeans.api.debugger.ActionsManager;
import org.netbeans.spi.debugger.ActionsProvider;
import org.netbeans.spi.debugger.ContextProvider;

/**
 * The platform's run actions for the debug session (Continue, Step Into, Step Over, Step Out,
 * Run to Cursor), offered while the target is halted; each calls the debugger's command of
 * that name.
 */
@ActionsProvider.Registration(path = "MdbSession")
public class MdbStepActionsProvider extends MdbDebuggerActionProvider {

    /**
     * One static set is both the list of handled actions and what getActions returns; as a
     * HashSet, its iteration order means nothing.
     */
    private static final Set<Object> ACTIONS = new HashSet<Object>(Arrays.asList(
            ActionsManager.ACTION_CONTINUE, ActionsManager.ACTION_STEP_INTO, ActionsManager.ACTION_STEP_OVER,
            ActionsManager.ACTION_STEP_OUT, ActionsManager.ACTION_RUN_TO_CURSOR));

    public MdbStepActionsProvider(ContextProvider lookupProvider) {
        super(lookupProvider);
    }

    @Override
    protected void checkEnabled(MCDebugger.State debuggerState) {
        // For example, RUNNING, LOADING or PROGRAMMING give false, so none of the five can be used
        // until the target halts again.
        boolean halted = debuggerState == MCDebugger.State.READY || debuggerState == MCDebugger.State.STOPPED;
        for (Object action : ACTIONS) {
            setEnabled(action, halted);
        }
    }

    @Override
    public void doAction(Object action) {
        MdbDebugger dbg = getDebugger();
        // Without an MdbDebugger in the session's lookup, the base class registered no listener
        // either, and every action does nothing.
        if (dbg == null) {
            return;
        }
        // Other code synchronizing on the same LOCK object waits until the command returns.
        synchronized (dbg.LOCK) {
            // Ids are compared by reference, so they must be the ActionsManager constants
            // themselves; an id matching none of the five does nothing.
            if (action == ActionsManager.ACTION_CONTINUE) {
                dbg.cont();
            } else if (action == ActionsManager.ACTION_STEP_INTO) {
                dbg.stepInto();
            } else if (action == ActionsManager.ACTION_STEP_OVER) {
                dbg.stepOver();
            } else if (action == ActionsManager.ACTION_STEP_OUT) {
                dbg.stepOut();
            } else if (action == ActionsManager.ACTION_RUN_TO_CURSOR) {
                dbg.runToCursor();
            }
        }
    }

    @Override
    public Set getActions() {
        // The same set object is returned on every call.
        return ACTIONS;
    }
}
