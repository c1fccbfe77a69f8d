/*
 * Gives the NetBeans debugger framework the engine identity for the MDB debugger: C and C++ as its
 * languages, a type ID, and one request processor as its only service. The constructor takes the
 * session from the context provider. The framework passes in a destructor through setDestructor,
 * and getDestructor returns it later.
 */
package com.microchip.mplab.debugger.mdb;

import java.util.logging.Logger;

import org.netbeans.api.debugger.DebuggerEngine;
import org.netbeans.api.debugger.Session;
import org.netbeans.spi.debugger.ContextProvider;
import org.netbeans.spi.debugger.DebuggerEngineProvider;
import org.openide.util.RequestProcessor;

public class MdbEngineProvider extends DebuggerEngineProvider {
    private DebuggerEngine.Destructor destructor;
    private Session session;
    /**
     * A throughput of 7 lets up to seven tasks run on this processor at once.
     */
    private RequestProcessor mdbRP = new RequestProcessor("Mdb Debugger", 7);
    private static final Logger log = Logger.getLogger("mdb.logger");

    public MdbEngineProvider (ContextProvider contextProvider) {
        session = contextProvider.lookupFirst (null, Session.class);
        log.fine("MdbEngineProvider<Init>:");
    }

    public String[] getLanguages () {
        return new String[] {"C", "C++"};
    }

    public String getEngineTypeID () {
        return "MdbDebuggerEngine";
    }

    public Object[] getServices() {
        Object [] services = {
            mdbRP
        };
        return services;
    }

    public void setDestructor (DebuggerEngine.Destructor destructor) {
        this.destructor = destructor;
    }
    
    public DebuggerEngine.Destructor getDestructor() {
        return destructor;
    }
    
    public Session getSession() {
        return session;
    }
    
    public RequestProcessor getRequestProcessor() {
        return mdbRP;
    }
}
