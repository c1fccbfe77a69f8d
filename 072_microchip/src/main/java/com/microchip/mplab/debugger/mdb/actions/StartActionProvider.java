package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.util.Collections;
import java.util.Set;

import org.netbeans.api.debugger.ActionsManager;
import org.netbeans.spi.debugger.ActionsProvider;
import org.netbeans.spi.debugger.ActionsProviderListener;
import org.netbeans.spi.debugger.ContextProvider;

/**
 * Start: the debugger manager posts it to a new session's engine (off the event thread); it
 * attaches the session's tool, programs it and runs or resets as the startup option says.
 */
@ActionsProvider.Registration(path = "MdbSession")
public class StartActionProvider extends ActionsProvider {

    private final MdbDebugger debugger;

    public StartActionProvider(ContextProvider lookupProvider) {
        debugger = lookupProvider.lookupFirst(null, MdbDebugger.class);
    }

    @Override
    public Set getActions() {
        return Collections.singleton(ActionsManager.ACTION_START);
    }

    @Override
    public void doAction(Object action) {
        if (debugger != null) {
            debugger.startDebugger();
        }
    }

    @Override
    public boolean isEnabled(Object action) {
        return debugger != null;
    }

    @Override
    public void addActionsProviderListener(ActionsProviderListener l) {
    }

    @Override
    public void removeActionsProviderListener(ActionsProviderListener l) {
    }
}
