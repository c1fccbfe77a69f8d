/*
 * Provides the pause action for an MDB debugger session, interrupting the target while it runs.
 * Requests are posted to a background request processor, which calls doAction under the debugger's
 * lock and then signals completion. Enablement follows the debugger state and is on only while the
 * state is RUNNING.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.MCDebugger;

import java.util.Collections;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.netbeans.api.debugger.ActionsManager;
import org.netbeans.spi.debugger.ContextProvider;
import org.openide.util.RequestProcessor;
import org.netbeans.spi.debugger.ActionsProvider;

@ActionsProvider.Registration(path = "MdbSession")
public class PauseActionProvider extends MdbDebuggerActionProvider {
    
    /**
     * Creates a new instance of PauseActionProvider
     */
    public PauseActionProvider(ContextProvider lookupProvider) {
        super(lookupProvider);
    }
    
    @Override
    public Set getActions() {
        return Collections.singleton(ActionsManager.ACTION_PAUSE);
    }
    
    @Override
    public void doAction(Object action) {
        // Must not run on the Swing thread; postAction keeps it off by posting to the request
        // processor.
        assert !SwingUtilities.isEventDispatchThread();
        if (getDebugger() != null) {
            // Holding the debugger's LOCK serializes the interrupt with other code that
            // synchronizes on the same object.
            synchronized (getDebugger().LOCK) {
                if (action == ActionsManager.ACTION_PAUSE) {
                    getDebugger().interrupt();
                }
            }
        }
    }
    
    @Override
    public void postAction(final Object action, final Runnable actionPerformedNotifier) {
        RequestProcessor.getDefault().post(new Runnable() {
            public void run() {
                try {
                    doAction(action);
                }
                finally {
                    // The notifier runs in finally, so completion is reported even when doAction
                    // throws.
                    actionPerformedNotifier.run();
                }
            }
        });
    }
    
    @Override
    protected void checkEnabled(MCDebugger.State debuggerState) {
        boolean enable = debuggerState == MCDebugger.State.RUNNING;
        for (Object action: getActions()) {
            setEnabled(action, enable);
        }
    }
}
