/*
 * Removes every breakpoint registered with the NetBeans DebuggerManager when the action fires,
 * regardless of which editor or debugger created it.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerManager;
import org.openide.cookies.EditorCookie;

public final class RemoveAllBreakpointsActionProvider implements ActionListener {

    private final EditorCookie context;

    public RemoveAllBreakpointsActionProvider(final EditorCookie context) {

        this.context = context;

    }

    @Override
    public void actionPerformed(ActionEvent ev) {

        DebuggerManager dm = DebuggerManager.getDebuggerManager();
        Breakpoint[] nodes = dm.getBreakpoints();
        // Iterates over the array fetched before any removal, so removing entries does not disturb
        // the loop.
        for (int i = 0, k = nodes.length; i < k; i++) {
            dm.removeBreakpoint(nodes[i]);
        }

    }
}
