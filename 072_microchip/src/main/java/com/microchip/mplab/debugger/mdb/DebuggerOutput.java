package com.microchip.mplab.debugger.mdb;

import org.netbeans.spi.debugger.ContextProvider;
import org.netbeans.api.debugger.LazyActionsManagerListener;
import org.netbeans.api.debugger.Session;
import org.openide.util.NbBundle;
import org.openide.windows.IOProvider;

/**
 * Opens the debug session's console tab (named after the session) when the session starts; the
 * debugger writes its messages there through {@link #getIOManager()}.
 */
@LazyActionsManagerListener.Registration(path = "MdbSession")
public class DebuggerOutput extends LazyActionsManagerListener {

    private final IOManager ioManager;

    public DebuggerOutput(ContextProvider contextProvider) {
        Session session = contextProvider.lookupFirst(null, Session.class);
        // Without a session the console tab gets its bundle title instead.
        String name = session != null ? session.getName() : NbBundle.getMessage(DebuggerOutput.class, "CTL_DebuggerConsole_Title");
        // false asks for an existing tab of that name before making a new one, so sessions of the
        // same name share a tab.
        ioManager = new IOManager(IOProvider.getDefault().getIO(name, false));
    }

    public IOManager getIOManager() {
        return ioManager;
    }

    /**
     * Nothing to release; the tab stays open after the session ends.
     */
    @Override
    protected void destroy() {
    }

    @Override
    public String[] getProperties() {
        // No properties, so no action changes are delivered here.
        return new String[0];
    }
}
