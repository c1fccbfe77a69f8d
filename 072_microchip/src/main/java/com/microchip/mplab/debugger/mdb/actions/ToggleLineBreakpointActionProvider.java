package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.EditorContextBridge;
import com.microchip.mplab.debugger.mdb.breakpoints.LineBreakpoint;

import java.util.Collections;
import java.util.Set;

import org.netbeans.api.debugger.ActionsManager;
import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.spi.debugger.ActionsProvider;
import org.netbeans.spi.debugger.ActionsProviderSupport;

/**
 * Toggle Line Breakpoint (Debug menu, Ctrl+F8, a click in the editor's glyph gutter): removes the
 * line breakpoint at the editor's current file and line, or adds one there. Global, so breakpoints
 * are set before a debug session starts; for every file, as the C, header and assembler sources
 * have no MIME type of their own here (they open in the plain-text editor).
 */
@ActionsProvider.Registration(actions = "toggleBreakpoint")
public class ToggleLineBreakpointActionProvider extends ActionsProviderSupport {

    public ToggleLineBreakpointActionProvider() {
        setEnabled(ActionsManager.ACTION_TOGGLE_BREAKPOINT, true);
    }

    @Override
    public Set getActions() {
        return Collections.singleton(ActionsManager.ACTION_TOGGLE_BREAKPOINT);
    }

    @Override
    public void doAction(Object action) {
        String url = EditorContextBridge.getCurrentURL();
        int line = EditorContextBridge.getContext().getCurrentLineNumber();
        if (url == null || url.isEmpty() || line < 1) {
            return;
        }
        DebuggerManager dm = DebuggerManager.getDebuggerManager();
        for (Breakpoint b : dm.getBreakpoints()) {
            if (b instanceof LineBreakpoint && ((LineBreakpoint) b).getLineNumber() == line
                    && url.equals(((LineBreakpoint) b).getURL())) {
                dm.removeBreakpoint(b);
                return;
            }
        }
        dm.addBreakpoint(LineBreakpoint.create(url, line));
    }
}
