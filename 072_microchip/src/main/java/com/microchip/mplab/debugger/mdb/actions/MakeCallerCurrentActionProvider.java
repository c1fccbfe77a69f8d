/*
 * Provides the debugger action that makes the caller of the current call stack frame current, and
 * keeps it enabled only while the debugger is stopped on a frame that has a caller. The
 * constructor subscribes to the debugger's currentCallStackFrame changes. Each change recomputes
 * enablement from the current frame number and the call stack depth.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.MdbCallStackFrame;
import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Set;

import org.netbeans.api.debugger.ActionsManager;
import org.netbeans.spi.debugger.ActionsProviderSupport;
import org.netbeans.spi.debugger.ContextProvider;
import org.netbeans.spi.debugger.ActionsProvider;

@ActionsProvider.Registration(path = "MdbSession")
public class MakeCallerCurrentActionProvider extends ActionsProviderSupport implements PropertyChangeListener {
    /**
     * Session debugger found through the context lookup at construction; every method reads the
     * frame index and stack depth from it.
     */
    private MdbDebugger debugger;

    /**
     * Creates a new instance of MakeCallerCurrentActionProvider
     */
    public MakeCallerCurrentActionProvider(ContextProvider lookupProvider) {
        debugger = lookupProvider.lookupFirst(null, MdbDebugger.class);
        debugger.addPropertyChangeListener("currentCallStackFrame", this);
    }
    
    public Set getActions() {
        return Collections.singleton(ActionsManager.ACTION_MAKE_CALLER_CURRENT);
    }
    
    public void doAction(Object action) {
        // This action treats i + 1 as the caller. With depth 3 and current frame 1, frame 2
        // becomes current; at frame 2 the test 2 < 2 fails and nothing happens. With no current
        // frame i is -1, which selects frame 0 whenever the stack is non-empty.
        int i = getCurrentCallStackFrameIndex(debugger);
        if (i < debugger.getCallStackDepth() - 1)
            setCurrentCallStackFrameIndex(debugger, i + 1);
    }
    
    private void checkEnabled(boolean stoppped) {
        if (stoppped) {
            // If the current call stack frame is less than call stack depth - 1.
            int i = getCurrentCallStackFrameIndex(debugger);
            setEnabled(ActionsManager.ACTION_MAKE_CALLER_CURRENT, i < debugger.getCallStackDepth() - 1);
        }
        else {
            // Disable make caller current action.
            setEnabled(ActionsManager.ACTION_MAKE_CALLER_CURRENT, false);
        }
    }
    
    /**
     * Returns -1 when the debugger has no current frame, and the callers' i < depth - 1 tests
     * treat that as below every valid frame.
     */
    static int getCurrentCallStackFrameIndex(MdbDebugger debugger) {
        MdbCallStackFrame csf = debugger.getCurrentCallStackFrame();
        if (csf != null)
            return csf.getFrameNumber();
        return -1;
    }

    static void setCurrentCallStackFrameIndex(MdbDebugger debugger, int index) {
        // Indexes at or beyond the depth are ignored before the list lookup; negative indexes are
        // not checked here.
        if (index < debugger.getCallStackDepth()) {
            MdbCallStackFrame csf = debugger.getCallStack().get(index);
            csf.makeCurrent();
        }
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (!evt.getPropertyName().equals("currentCallStackFrame")) {
            System.err.println ("MakeCalleeCurrentAP.propertyChange: Not PCCSF");
        }
        // Any event recomputes enablement, including one with another property name, after that
        // message is printed.
        checkEnabled(debugger.isStopped());
    }
    
}
