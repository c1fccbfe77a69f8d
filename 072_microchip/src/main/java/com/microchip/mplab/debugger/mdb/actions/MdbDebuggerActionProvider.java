package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.netbeans.spi.debugger.ActionsProviderSupport;
import org.netbeans.spi.debugger.ContextProvider;

/**
 * Base of the debug session's action providers: each follows the debugger's state (and any
 * other property it listens to) and enables its actions as checkEnabled decides.
 */
public abstract class MdbDebuggerActionProvider extends ActionsProviderSupport implements PropertyChangeListener {

    private final MdbDebugger debugger;

    protected MdbDebuggerActionProvider(ContextProvider lookupProvider) {
        debugger = lookupProvider.lookupFirst(null, MdbDebugger.class);
        if (debugger != null) {
            debugger.addPropertyChangeListener("state", this);
        }
    }

    protected MdbDebugger getDebugger() {
        return debugger;
    }

    /**
     * Enables or disables the provider's actions for the debugger's state.
     */
    protected abstract void checkEnabled(MCDebugger.State debuggerState);

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (debugger != null) {
            checkEnabled(debugger.getState());
        }
    }
}
