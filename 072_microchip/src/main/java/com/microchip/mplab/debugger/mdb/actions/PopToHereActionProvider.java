/*
 * Provides the action that pops the topmost call of an MDB debugger session. Besides the base
 * setup, it registers for currentCallStackFrame changes. doAction runs off the Swing thread under
 * the debugger lock, posted through a request processor. Enablement requires a stopped target with
 * a caller to return to.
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
public class PopToHereActionProvider extends MdbDebuggerActionProvider {
    
    /**
     * Creates a new instance of PopToHereActionProvider
     */
    public PopToHereActionProvider(ContextProvider lookupProvider) {
        super(lookupProvider);
        // Registers this provider for changes of the current frame, in addition to what the base
        // constructor sets up.
        getDebugger().addPropertyChangeListener("currentCallStackFrame", this);
    }
    
    @Override
    public Set getActions() {
        return Collections.singleton(ActionsManager.ACTION_POP_TOPMOST_CALL);
    }
    
    @Override
    public void doAction(Object action) {
        assert !SwingUtilities.isEventDispatchThread();
        if (getDebugger() != null) {
            // The lock keeps the pop from overlapping other code that synchronizes on the same
            // object.
            synchronized (getDebugger().LOCK) {
                if (action == ActionsManager.ACTION_POP_TOPMOST_CALL) {
                    getDebugger().popTopmostCall();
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
                    actionPerformedNotifier.run();
                }
            }
        });
    }
    
    @Override
    protected void checkEnabled(MCDebugger.State debuggerState) {
        // A depth above 1 means a caller frame exists. At depth 1 there is nothing to pop, so the
        // action stays disabled even when stopped.
        boolean enable = debuggerState == MCDebugger.State.STOPPED &&
                getDebugger().getCallStackDepth() > 1;
        for (Object action: getActions()) {
            setEnabled(action, enable);
        }
    }
}
