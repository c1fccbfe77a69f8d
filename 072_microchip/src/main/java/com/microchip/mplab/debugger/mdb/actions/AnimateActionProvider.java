/*
 * Registers with MDB sessions a single animate action, enabled only while the debugger state is
 * READY or STOPPED, which starts animation on the session's debugger.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.util.Collections;
import java.util.Set;

import org.netbeans.spi.debugger.ContextProvider;
import org.netbeans.spi.debugger.ActionsProvider;

@ActionsProvider.Registration(path = "MdbSession")
public class AnimateActionProvider extends MdbDebuggerActionProvider {

    public static final Object ACTION_ANIMATE = "animate";

    public AnimateActionProvider(ContextProvider lookupProvider) {
        super(lookupProvider);
    }

    @Override
    protected void checkEnabled(MCDebugger.State debuggerState) {
        setEnabled(ACTION_ANIMATE, debuggerState == MCDebugger.State.READY || debuggerState == MCDebugger.State.STOPPED);
    }

    @Override
    public void doAction(Object action) {
        MdbDebugger dbg = getDebugger();
        if (dbg != null) {
            // The action argument is ignored; animate runs while holding the debugger's LOCK, and
            // nothing happens when no debugger is available.
            synchronized (dbg.LOCK) {
                dbg.animate();
            }
        }
    }

    @Override
    public Set getActions() {
        return Collections.singleton(ACTION_ANIMATE);
    }
}
