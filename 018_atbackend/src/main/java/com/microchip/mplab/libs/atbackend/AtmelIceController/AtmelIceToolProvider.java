/*
 * Connects to a debug backend over the TCF protocol and offers tool, device and on-chip-debug
 * operations on top of that link. Init opens a channel to the peer named ATBACKEND, first on the
 * managed backend's local port and then on a host and port taken from the environment or system
 * properties. onChannelOpen runs on the TCF thread: it stores the channel, builds the service
 * proxies and wakes the waiting Init. Requests go out through syncCommand. Context and run-control
 * events arrive in two TcfListener instances, whose cached contexts and RunState objects the tool
 * and device classes read. Callers run Init, then setupTool, then SetDevice and
 * SetCommunicationMethod, and only then ConnectDevice, which returns the device interface; a timer
 * started by Init reconnects when the channel drops.
 */
package com.microchip.mplab.libs.atbackend.AtmelIceController;

import com.microchip.mplab.libs.atbackend.ATBackendManager;
import com.microchip.mplab.libs.atbackend.TCFSupport.IStream;
import com.microchip.mplab.libs.atbackend.TCFSupport.StreamProxy;
import com.microchip.mplab.libs.atbackend.TCFSupport.SyncCommand;
import com.microchip.mplab.libs.atbackend.TCFSupport.TCFEventQueue;
import com.microchip.mplab.libs.atbackend.TCFSupport.TCFOpenChannel;
import com.microchip.mplab.libs.atbackend.TCFSupport.TCFSupport;
import com.microchip.mplab.libs.atbackend.TCFSupport.ToolProxy;
import com.microchip.mplab.libs.atbackend.exceptions.AtmelIceToolException;
import com.microchip.mplab.libs.atbackend.interfaces.AtmelIceToolInterface;
import com.microchip.mplab.libs.atbackend.interfaces.BreakpointType;
import com.microchip.mplab.logger.MPLABLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import org.eclipse.tcf.internal.services.remote.BreakpointsProxy;
import org.eclipse.tcf.internal.services.remote.MemoryProxy;
import org.eclipse.tcf.internal.services.remote.ProcessesProxy;
import org.eclipse.tcf.internal.services.remote.RegistersProxy;
import org.eclipse.tcf.internal.services.remote.RunControlProxy;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.ILogger;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.JSON;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.services.ILocator;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * One instance acts as the TCF logger (log), the channel-open listener (onChannelOpen) and a
 * Runnable whose run starts the backend manager, so logging, connection and backend start-up all
 * meet in this object.
 */
@SuppressWarnings({"unchecked", "unchecked"})
public class AtmelIceToolProvider
        implements AtmelIceToolInterface, ILogger,
        Protocol.ChannelOpenListener, Runnable {

    // Milliseconds passed to Object.wait for channel open, log-level changes and run-state events.
    // The RunState loops wait again in slices of this length instead of treating it as a total
    // limit.
    static final int MAX_TCF_RESPONSE_TIME = 1000;
    // Period in milliseconds between BackendRestartTimer checks; the first check runs with no
    // delay.
    static final int ATBACKEND_RESTART_INTERVAL = 15000;
    // Set only when Protocol had no event queue yet; otherwise it stays null and the existing
    // queue is used.
    TCFEventQueue TCFEvents = null;
    TCFSupport tcfSupport = new TCFSupport();
    IChannel channel = null;
    // Copy of the channel state, written by onChannelOpen and BackendRestartTimer. Init and
    // getConnectedTools read it to decide whether a connection exists.
    int channelState = IChannel.STATE_CLOSED;
    // Maps each service name to its remote service; it is cleared and filled again on every
    // channel open.
    Map<String, IService> remoteServices = new HashMap<>();
    final ATBackendManager atbackendManager = new ATBackendManager();
    private ToolProxy toolProxy = null;
    private ProcessesProxy procProxy = null;
    private BreakpointsProxy brkProxy = null;
    private MemoryProxy memProxy = null;
    private RegistersProxy regsProxy = null;
    private RunControlProxy runCtrlProxy = null;
    private StreamProxy streamProxy = null;
    // Serializes getConnectedTools so concurrent listings do not interleave their requests.
    public final Object connectedToolsLock = new Object();
    // Serializes Init, including the calls the restart timer makes, so two reconnect attempts
    // never overlap.
    public final Object initLock = new Object();
    // Created by the first Init that gets past both connection attempts, and never replaced after
    // that.
    protected volatile Timer backendRestartTimer = null;

    @Override
    public void finalize() throws Throwable
    {
        super.finalize();
        // Runs on the TCF dispatch thread, where Protocol listeners, channels and the locator are
        // handled. It removes this listener, closes the channel and drops the peer named ATBACKEND
        // from the locator's peer map.
        Protocol.invokeAndWait(
            new Runnable() {
                public void run() {
                Protocol.removeChannelOpenListener(AtmelIceToolProvider.this);
                if (channel != null) {
                    channel.close();
                }
                ILocator locator = Protocol.getLocator();
                if (locator != null){
                        Map<String,IPeer> peers = locator.getPeers();
                        if (peers != null){
                            peers.remove("ATBACKEND");
                        }
                    }
                }
        });
        // The backend manager is stopped only after invokeAndWait has returned, so the channel
        // close has been issued first.
        atbackendManager.stop();
    }
    MPLABLogger mplabLogger = MPLABLogger.getLogger("com.microchip.mplab.libs.atbackend.AtmelIceController");
    @Override
    public void run() {

        try{
            // A failed start is only logged. Init then skips its first attempt, which needs a
            // running manager, and goes straight to the configured host and port.
            atbackendManager.start();
        }catch(IOException ex){
            doLogging(Level.ALL, "atbackendManager.start()", NbBundle.getMessage(this.getClass(),"ATBackend_StartFailure"));
            doLogging(Level.FINEST, ex.getMessage());
        }
    }

    // Receives TCF protocol log output, because Init calls Protocol.setLogger(this), and forwards
    // it to the MPLAB logger at Level.ALL.
    @Override
    public void log(String msg, Throwable x) {
        if(mplabLogger!=null)
            mplabLogger.log(Level.ALL, msg, x);
    }

    // Monitor on which setLogLevel waits and which the setLogBits callback notifies.
    Object wait = new Object();
    Object resp;
    // Context id returned by the most recent setupTool. A later setupTool overwrites it, so
    // tearDownTool acts on the last tool that was set up.
    String toolCtxId;
    public String[] stringifiedData;
    public Exception error = null;
    // Receives events from the tool, processes, breakpoints, memory and run-control services.
    // regListener gets register events only, so AtmelOcdProvider can scan a map that holds nothing
    // but register contexts.
    public TcfListener genericListener = new TcfListener();
    public TcfListener regListener = new TcfListener();
    
    // Holds initLock for the whole sequence: two connection attempts, then starting the restart
    // timer once.
    @Override
    public void Init() throws AtmelIceToolException {
        synchronized (initLock) {
            String atbackendHost = "localhost";
            // First attempt: only when the managed backend runs and no channel is open, it
            // connects on localhost at the port the manager reports. A failure is logged and
            // swallowed so the second attempt can still run.
            if (atbackendManager.isRunning() && channelState == IChannel.STATE_CLOSED) {
                String atbackendPort = Integer.toString(atbackendManager.getPort());
                try {
                    Init(atbackendHost, atbackendPort);
                } catch (AtmelIceToolException ex) {
                    doLogging(Level.ALL, "Init()", NbBundle.getMessage(this.getClass(), "FormattedError_InitFailure", atbackendHost, atbackendPort));
                }
            }
            // channelState is still closed when the first attempt was skipped or failed. Host and
            // port then come from ATBACKEND_HOST and ATBACKEND_PORT, or else from the
            // atbackend_host and atbackend_port properties with defaults localhost and 4711. A
            // failure here is rethrown, which also leaves the restart timer unstarted.
            if (channelState == IChannel.STATE_CLOSED) {
                atbackendHost = System.getenv("ATBACKEND_HOST");
                String atbackendPort = System.getenv("ATBACKEND_PORT");
                if (atbackendHost == null) {
                    atbackendHost = System.getProperty("atbackend_host", "localhost");
                }
                if (atbackendPort == null) {
                    atbackendPort = System.getProperty("atbackend_port", "4711");
                }
                try {
                    Init(atbackendHost, atbackendPort);
                } catch (AtmelIceToolException ex) {
                    doLogging(Level.ALL, "Init()", NbBundle.getMessage(this.getClass(), "FormattedError_InitFailure", atbackendHost, atbackendPort));
                    throw ex;
                }
            }
            // With delay 0 and period ATBACKEND_RESTART_INTERVAL, the first check runs at once and
            // later ones every 15000 ms.
            if(backendRestartTimer == null) {
                backendRestartTimer = new Timer("ATBackendRestart");
                backendRestartTimer.scheduleAtFixedRate(new BackendRestartTimer(), 0, ATBACKEND_RESTART_INTERVAL);
            }
        }
    }

    // printf-style debug output used by RunState and the run-control methods; it prints nothing in
    // runs without assertions.
    void debugSysOutFmt(String format, Object... args) {
        boolean debugActive = false;
        assert debugActive = true; // only true when assertions are enabled
        if (debugActive) {
            System.out.format(format, args);
        }
    }

    void debugSysOut(String msg) {
        boolean debugActive = false;
        assert debugActive = true; // only true when assertions are enabled
        if (debugActive) {
            System.out.println(msg);
        }
    }

    private void doLogging(Level level, String msg) {
        doLogging(level, null, msg);
    }

    // With no source method the message is logged as is; otherwise logp records this class name
    // together with the given method name. In assertion-enabled runs the message is also echoed to
    // stdout.
    private void doLogging(Level level, String sourceMethod, String msg) {
        boolean debugActive = false;
        assert debugActive = true; // only true when assertions are enabled
        if (debugActive) {
            System.out.println(msg);
        }
        if ((sourceMethod == null || sourceMethod.isEmpty())) {
            mplabLogger.log(level, msg);
        } else {
            mplabLogger.logp(level, AtmelIceToolProvider.this.getClass().getName(), sourceMethod, msg);
        }
    }

    // Makes one connection attempt. Success is judged by channelState after the wait, not by
    // whether the thread was woken.
    private void Init(String host, String port) throws AtmelIceToolException {

        try {
            // Sends TCF's own log messages to log().
            Protocol.setLogger(this);
            // Installs a new event queue only when Protocol has none; a queue that already exists
            // is kept.
            if (Protocol.getEventQueue() == null) {
                TCFEvents = tcfSupport.createTCFEventQueue();
                Protocol.setEventQueue(TCFEvents);
            } else if (!(Protocol.getEventQueue().equals(TCFEvents))) {
            }

            /**
             * establish the peer
             */
            tcfSupport.InitializePeer("ATBACKEND", host, port);
            /**
             * open the channel
             */
            Protocol.invokeAndWait(new TCFOpenChannel("ATBACKEND", this));
            // Waits up to MAX_TCF_RESPONSE_TIME ms for onChannelOpen to notify this object. If
            // onChannelOpen ran before the wait began, the notify is missed and the wait runs out,
            // but channelState is already open, so the check below still passes.
            waitForResponse(this);
            // Any state other than open after the wait is reported as an open timeout, including a
            // channel that is still opening.
            if (channelState != IChannel.STATE_OPEN) {
                throw new AtmelIceToolException(NbBundle.getMessage(this.getClass(), "ErrorInitOpenChannelTimedOut"));
            }
        } catch (NullPointerException ex) {
            // A NullPointerException raised while setting up the peer or channel reaches the
            // caller as AtmelIceToolException.
            throw new AtmelIceToolException(ex);
        }
    }

    // Builds a SyncCommand on the current channel with the given service, command name and
    // arguments, and returns its resp field. The shorter overloads pass timeout 0.
    public Object syncCommand(IService service, String command, Object[] args, final int timeout) throws AtmelIceToolException {
        return (new SyncCommand(channel, service, command, args, timeout)).resp;
    }

    public Object syncCommand(IService service, String command, Object[] args) throws AtmelIceToolException {
        return syncCommand(service, command, args, 0);
    }

    // Puts a single argument into a one-element array; this is how ToolCtxId is sent for connect
    // and disconnect.
    public Object syncCommand(IService service, String command, Object arg) throws AtmelIceToolException {
        Object[] args = new Object[1];
        args[0] = arg;
        return syncCommand(service, command, args, 0);
    }

    @Override
    public String GetDLLVersion() throws AtmelIceToolException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String GetFirmwareString() throws AtmelIceToolException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // Sends the tool type, connection type and connection properties to setupTool and casts the
    // reply to String as the tool context id. The returned AtmelToolProvider keeps its own copy of
    // that id.
    @Override
    public ToolInterface setupTool(ToolInfo t) throws AtmelIceToolException {
        Object resp = syncCommand(toolProxy, "setupTool", new Object[]{t.toolType, t.connectionType, t.connectionProperties});
        toolCtxId = (String) resp;
        return new AtmelToolProvider(toolCtxId);
    }

    @Override
    public void tearDownTool() throws AtmelIceToolException {
        // Tears down the tool whose id setupTool stored last.
        syncCommand(toolProxy, "tearDownTool", new Object[]{toolCtxId});
    }

    // In assertion-enabled runs, prints the JSON encoding of obj to stdout as characters and skips
    // zero bytes. Once an index that is a multiple of 50 is reached, the next comma ends the line.
    // Index 0 arms this at once, so the first comma breaks the line, and later breaks follow the
    // first comma after index 50, 100 and so on.
    private void dump(Object obj, String command) {
        boolean wrapOK = false;
        boolean debug = false;
        assert debug = true;
        if (debug) {
            try {
                byte[] data = JSON.toJASONBytes(obj);
                doLogging(Level.ALL, "Command Response: " + command);
                for (int i = 0; i < data.length; i++) {
                    if (data[i] != 0) {
                        System.out.print(((char) data[i]));
                        if (i % 50 == 0) {
                            wrapOK = true;
                        }
                        if (wrapOK && ((char) data[i]) == ',') {
                            System.out.print("\n");
                            wrapOK = false;
                        }
                    }
                }
                System.out.println("\n");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    @Override
    public ArrayList<ToolInfo> getConnectedTools() throws AtmelIceToolException {
        // Only one thread at a time runs the listing and its getAttachedTools request.
        synchronized (this.connectedToolsLock) {
            ArrayList<ToolInfo> toolsInfo = null;
            try {
                // Requires channelState to be open. Otherwise the exception thrown here is caught
                // by the generic handler below and wrapped a second time.
                if (channelState == IChannel.STATE_OPEN) {
                    // The reply is a list with one property map per attached tool; an empty list
                    // gives an empty, non-null result.
                    Object resp = syncCommand(toolProxy, "getAttachedTools", "");
                    ToolInfo toolInfo = null;
                    boolean fetchPrev = false;
                    List<Object> tools = (List<Object>) resp;
                    toolsInfo = new ArrayList<>();
                    for (Object toolInfoDescr : tools) {
                        ToolInfo ti = new ToolInfo();
                        // Each map supplies ConnectionType, ToolType and ConnectionProperties; a
                        // missing key leaves that field null.
                        Map<String, Object> tiObj = (Map<String, Object>) toolInfoDescr;
                        ti.connectionType = (String) tiObj.get("ConnectionType");
                        ti.toolType = (String) tiObj.get("ToolType");
                        ti.connectionProperties = (Map<String, Object>) tiObj.get("ConnectionProperties");
                        toolsInfo.add(ti);
                    }

                } else {
                    throw new AtmelIceToolException(NbBundle.getMessage(this.getClass(), "ErrorNoRemoteServiceConnection"));
                }
            } catch (NullPointerException ex) {
                // A NullPointerException, for example from a null reply list, is converted to
                // AtmelIceToolException.
                throw new AtmelIceToolException(ex);
            } catch (Exception ex) {
                // In assertion-enabled runs the stack trace is logged with one frame per line, by
                // turning commas into newlines, before rethrowing.
                boolean debugging = false;
                assert debugging = true;
                if (debugging) {
                    doLogging(Level.ALL, "AtmelIceToolProvider.Init()",
                            ex.getLocalizedMessage() + "\n" + Arrays.toString(ex.getStackTrace()).replace(",", "\n"));
                }
                throw new AtmelIceToolException(ex);
            }
            return toolsInfo;
        }
    }

    // Blocks the caller on waitObject's monitor until a notify or a timeout. Notify, timeout and
    // interrupt all return normally with no sign of which one happened.
    public static void waitForResponse(Object waitObject) {
        /**
         * Artifical wait, we need to be sure TCF got the channel open response
         * and acted on it, it it's not back in this time, it may never be so
         * the calling methods need to know what to do if this fails
         */
        long timeout = MAX_TCF_RESPONSE_TIME;
        synchronized (waitObject) {
            try {
                // Because timeout is fixed at MAX_TCF_RESPONSE_TIME, the wait lasts at most 1000
                // ms.
                waitObject.wait((timeout > 0 ? timeout : MAX_TCF_RESPONSE_TIME));
            } catch (InterruptedException e) {
            }
        }
    }

    // Runs on the TCF thread and synchronizes on this, so the notify at the end can wake Init's
    // waitForResponse(this).
    @Override
    public void onChannelOpen(IChannel channel) {

        synchronized (this) {

            this.channel = channel;
            // Services of an earlier channel are dropped before the new list is stored.
            remoteServices.clear();
            Collection<String> remoteSvcs = channel.getRemoteServices();
            if (remoteSvcs != null && !(remoteSvcs.isEmpty())) {

                for (String service : remoteSvcs) {
                    remoteServices.put(service, channel.getRemoteService(service));
                }
            }

            // channelState is set before the notify, so Init finds the open state whether it wakes
            // from the notify or from its timeout.
            channelState = channel.getState();
            // A fresh set of proxies is built for each opened channel, and the proxy fields refer
            // to those of the latest channel.
            toolProxy = new ToolProxy(channel);
            procProxy = new ProcessesProxy(channel);
            brkProxy = new BreakpointsProxy(channel);
            memProxy = new MemoryProxy(channel);
            regsProxy = new RegistersProxy(channel);
            runCtrlProxy = new RunControlProxy(channel);
            streamProxy = new StreamProxy(channel);

            // Events from five services go to genericListener and register events go to
            // regListener; streamProxy gets no event listener here.
            channel.addEventListener(toolProxy, genericListener);
            channel.addEventListener(procProxy, genericListener);
            channel.addEventListener(brkProxy, genericListener);
            channel.addEventListener(memProxy, genericListener);
            channel.addEventListener(runCtrlProxy, genericListener);
            channel.addEventListener(regsProxy, regListener);

            // Wakes the Init thread waiting in waitForResponse(this).
            this.notify();
        }

    }

    // Sends the log bits on the TCF thread, then waits on wait for the done callback for up to
    // MAX_TCF_RESPONSE_TIME ms. It returns after the timeout even if no reply arrives, and the
    // callback's error is not passed on.
    public void setLogLevel(final EnumSet<IStream.LogLevel> level) {
        Protocol.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                streamProxy.setLogBits(level, new IStream.DoneSetLogBits() {
                    @Override
                    public void doneSetLogBits(IToken token, Exception error) {
                        synchronized (wait) {
                            wait.notify();
                        }
                    }
                });
            }
        });
        waitForResponse(wait);
    }

    // Caches context property maps by ID and one RunState per run-control context. Events fill it
    // on the TCF thread and caller threads read it; contexts is guarded by this listener's
    // monitor, runStates by the runStates map's monitor.
    class TcfListener implements IChannel.IEventListener {

        private final Map<String, GenericObject> contexts = new HashMap<>();
        private final Map<String, RunState> runStates = new HashMap<>();

        public void event(String name, byte[] data) {
            try {
                // The event data is a JSON sequence. Each branch expects a fixed number of
                // arguments, checked only by assert; unknown event names fall through and are
                // ignored.
                Object[] args = JSON.parseSequence(data);
                if (name.equals("contextAdded")) {
                    assert(args.length == 1);
                    contextAdded(toGenericObjectArray(args[0]));
                } else if (name.equals("contextChanged")) {
                    assert(args.length == 1);
                    contextChanged(toGenericObjectArray(args[0]));
                } else if (name.equals("contextRemoved")) {
                    assert(args.length == 1);
                    contextRemoved(toStringArray(args[0]));
                } else if (name.equals("contextSuspended")) {
                    assert(args.length == 4);
                    String contextId = (String) args[0];
                    // Number.longValue accepts whatever numeric type the JSON parser produced for
                    // the program counter.
                    long pc = ((Number) args[1]).longValue();
                    String reason = (String) args[2];
                    Object params = args[3];
                    contextSuspended(contextId, pc, reason, params);
                } else if (name.equals("contextResumed")) {
                    assert(args.length == 1);
                    contextResumed((String) args[0]);
                }
            } catch (Throwable x) {
                // Any failure while decoding or handling an event terminates the channel with that
                // error. The restart timer then finds it not open.
                channel.terminate(x);
            }
        }

        /**
         * A null argument gives null; otherwise the collection is copied into an array in
         * iteration order.
         */
        private String[] toStringArray(Object o) {
            if (o == null) {
                return null;
            }
            Collection<String> c = (Collection<String>) o;
            return c.toArray(new String[c.size()]);
        }

        /**
         * Wraps each property map in a GenericObject in iteration order; a list of two maps gives
         * an array of length 2.
         */
        private GenericObject[] toGenericObjectArray(Object o) {
            if (o == null) {
                return null;
            }
            Collection<Map<String, Object>> c = (Collection<Map<String, Object>>) o;
            GenericObject[] objArray = new GenericObject[c.size()];
            int n = 0;
            for (Map<String, Object> obj : c) {
                objArray[n++] = new GenericObject(obj);
            }
            return objArray;
        }

        /**
         * Stores each context under its ID property, so an ID that arrives again replaces the
         * earlier entry.
         */
        public synchronized void contextAdded(GenericObject[] contexts) {
            for (GenericObject ctx : contexts) {
                this.contexts.put(ctx.getID(), ctx);
            }
        }

        /**
         * Like contextAdded, the new property map replaces the cached one whole; the two are not
         * merged.
         */
        public synchronized void contextChanged(GenericObject[] contexts) {
            for (GenericObject ctx : contexts) {
                this.contexts.put(ctx.getID(), ctx);
            }
        }

        /**
         * Map.remove silently ignores ids that are not cached.
         */
        public synchronized void contextRemoved(String[] context_ids) {
            for (String ctxId : context_ids) {
                this.contexts.remove(ctxId);
            }
        }

        /**
         * Throws UnsupportedOperationException when ctxId is not cached. The property itself must
         * be present, because toString is called on it.
         */
        public synchronized String getStringProperty(String ctxId, String propId) {
            if (!this.contexts.containsKey(ctxId)) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            return this.contexts.get(ctxId).get(propId).toString();
        }

        /**
         * Returns null while no contextAdded for the id has arrived yet.
         */
        public synchronized GenericObject getContextOrNull(String id) {
            if (!this.contexts.containsKey(id)) {
                return null;
            }
            return this.contexts.get(id);
        }

        /**
         * The first suspend for a context creates its RunState and notifies a thread waiting in
         * getRunState. Later suspends update the existing object, which notifies its own waiters.
         */
        public void contextSuspended(String contextId, long pc, String reason, Object params) {
            synchronized (runStates) {
                if (!runStates.containsKey(contextId)) {
                    runStates.put(contextId, new RunState(contextId));
                    runStates.notify();
                }
                runStates.get(contextId).setSuspended(pc, reason, params);
            }

        }

        /**
         * A resume for a context that has never suspended creates no entry and is dropped.
         */
        public void contextResumed(String contextId) {
            synchronized (runStates) {
                if (runStates.containsKey(contextId)) {
                    runStates.get(contextId).setResumed();
                }
            }
        }

        /**
         * Loops on runStates.wait in MAX_TCF_RESPONSE_TIME slices until a suspend for contextId
         * has created its entry. The result is null only after an interrupt.
         */
        public RunState getRunState(String contextId) {
            synchronized (runStates) {
                try {
                    while (!runStates.containsKey(contextId)) {
                        runStates.wait(MAX_TCF_RESPONSE_TIME);
                    }
                    return runStates.get(contextId);
                } catch (InterruptedException ex) {
                    debugSysOutFmt("Timed out waiting for run state events for context %s.%n", contextId);
                }

            }
            return null;
        }

    }

    // State of one run-control context. pending marks a request that has been sent but not yet
    // confirmed by an event; callers set it before a command and then wait on this object, which
    // setSuspended and setResumed notify.
    public class RunState {
        String contextId;
        boolean pending;
        boolean suspended;
        long pc;
        String reason;
        Object params;
        String[] breakpointIds;

        static final String RUN_CTRL_PARAM_BREAKPOINT_ID = "BreakpointID";
        static final String RUN_CTRL_PARAM_BREAKPOINTS_HIT = "BreakpointsHit";
        public RunState(String contextId) {
            this.contextId = contextId;
            pending = true;
        }

        /**
         * Right after setPending this reads false until the suspend event arrives, even if the
         * target was already halted.
         */
        public boolean isSuspended() {
            return !pending && suspended;
        }

        public String getReason() {
            return reason;
        }

        public String[] getBreakpointIds() {
            return breakpointIds;
        }

        /**
         * Setting pending before the command is sent means the following wait completes only on an
         * event that arrives after this call.
         */
        public void setPending() {
            synchronized (this) {
                pending = true;
            }
        }

        /**
         * Records the program counter, reason and params, clears pending, marks the context
         * suspended and wakes waiters.
         */
        public void setSuspended(long pc, String reason, Object params) {
            synchronized (this) {
                debugSysOutFmt("Context %s suspended execution at %08x with reason '%s'.%n", contextId, pc, reason);
                pending = false;
                suspended = true;
                this.pc = pc;
                this.reason = reason;
                this.params = params;

                // Breakpoint ids are taken only when the reason is Breakpoint and params is a map:
                // first the BreakpointsHit collection, else the single BreakpointID, else none.
                // For example, params {BreakpointID: "P1-bp-256"} gives ["P1-bp-256"]; every other
                // reason leaves an empty array.
                if (this.reason.equals("Breakpoint") && params instanceof Map<?, ?>) {
                    Map<String, Object> paramsMap = (Map<String, Object>) params;

                    if (paramsMap.containsKey(RUN_CTRL_PARAM_BREAKPOINTS_HIT)) {
                        Collection<String> ids = (Collection<String>) paramsMap.get(RUN_CTRL_PARAM_BREAKPOINTS_HIT);
                        breakpointIds = ids.toArray(new String[ids.size()]);

                    } else if (paramsMap.containsKey(RUN_CTRL_PARAM_BREAKPOINT_ID)) {
                        breakpointIds = new String[]{(String) paramsMap.get(RUN_CTRL_PARAM_BREAKPOINT_ID)};

                    } else {
                        breakpointIds = new String[0];
                    }

                    if (breakpointIds.length > 0) {
                        debugSysOutFmt("Suspended because of %d breakpoint(s), the first is '%s'.%n", breakpointIds.length, breakpointIds[0]);
                    }

                } else {
                    breakpointIds = new String[0];
                }
                notify();
            }
        }

        /**
         * Clears both pending and suspended and wakes waiters.
         */
        public void setResumed() {
            synchronized (this) {
                debugSysOutFmt("Context %s resumed execution.%n", contextId);
                pending = false;
                suspended = false;
                notify();
            }
        }

        /**
         * Keeps waiting while a request is pending or the context runs. timeout limits each single
         * wait, not the total, and an interrupt ends the loop early. A suspend whose reason is
         * "Error" is turned into an exception.
         */
        public void waitUntilSuspended(int timeout) throws AtmelIceToolException {
            synchronized (this) {
                try {
                    while (pending || !suspended) {
                        wait(timeout);
                    }
                } catch (InterruptedException ex) {
                    debugSysOutFmt("Timed out waiting for context %s to suspend.%n", contextId);
                }
                
                if ("Error".equals(reason)) {
                    throw new AtmelIceToolException("Lost connection to target");
                }
            }
        }

        /**
         * Returns as soon as pending is cleared, by either a resume or a suspend event. This lets
         * Step and Reset continue even when the target stops again right away.
         */
        public void waitUntilResumed(int timeout) {
            synchronized (this) {
                try {
                    while (pending) {
                        wait(timeout);
                    }
                } catch (InterruptedException ex) {
                    debugSysOutFmt("Timed out waiting for context %s to resume.%n", contextId);
                }
            }
        }
    }


    // Wraps a context property map from the backend and keeps the same map, which SetBPEx fills
    // directly. The typed getters cast without checking, so a value of another type raises
    // ClassCastException.
    class GenericObject {
     private final Map<String, Object> props;

        GenericObject(Map<String, Object> props) {
            this.props = props;
        }

        public String getID() {
            return (String) props.get("ID");
        }

        public Object get(String key) {
            return props.get(key);
        }

        public String getStringProp(String key) {
            return (String) props.get(key);
        }

        public Number getNumProp(String key) {
            return (Number) props.get(key);
        }
    }

    // Operations on one set-up tool, addressed by the context id from setupTool. Device settings
    // stored by SetDevice, SetCommunicationMethod and SetChipEraseAndBootSegment take effect at
    // the next ConnectDevice, which creates a device process and an AtmelOcdProvider for it.
    public class AtmelToolProvider implements ToolInterface {

        private String ToolCtxId;
        /**
         * Id of the process created by the last ConnectDevice, which DisconnectDevice terminates;
         * it is null before the first connect.
         */
        private String ProcessCtxId;

        private AtmelOcdInterface atmelDevice;
        private boolean chipErase = false;
        /**
         * Boot segment sent with the process start only when chipErase is true.
         */
        private int bootSegment = 2;
        private String deviceName;
        private String deviceInterface;
        private int deviceCommSpeed;
        private Map<String, Object> deviceCommProps;

        public AtmelToolProvider(String id) {
            ToolCtxId = id;
        }

        @Override
        public AtmelOcdInterface GetCoreInterface() throws AtmelIceToolException {
            return atmelDevice;
        }
        
        /**
         * Reads DeviceId from the tool context cached by genericListener, so a contextAdded event
         * for the tool must have arrived first.
         */
        @Override
        public String getDeviceId() throws AtmelIceToolException {
            return AtmelIceToolProvider.this.genericListener.getStringProperty(ToolCtxId, "DeviceId");
        }

        @Override
        public void connectTool() throws AtmelIceToolException {
            AtmelIceToolProvider.this.syncCommand(toolProxy, "connect", ToolCtxId);
        }

        @Override
        public void disconnectTool() throws AtmelIceToolException {
            AtmelIceToolProvider.this.syncCommand(toolProxy, "disconnect", ToolCtxId);
        }

        /**
         * Sends a raw four-byte request through the tool service's cmd command, using the
         * target-name index when prop is the "name" literal and the interfaces index otherwise.
         * For "name", a reply longer than 6 bytes whose byte 5 is 0x10 is returned as text from
         * offset 6; otherwise the raw bytes are returned, and any decoding failure gives null.
         */
        @Override
        public Object getKitProperty(String prop) throws AtmelIceToolException {
            final int EDBG_CONFIG_INTERFACES = 0x08;
            final int EDBG_CONFIG_TARGET_NAME = 0x04;
            final int EDBG_CONFIG_BOARD_TYPE = 0x13;
            final int EDBG_CONFIG_FAMILY_NAME = 0x14;

            byte idx = prop == "name" ? (byte) EDBG_CONFIG_TARGET_NAME : (byte) EDBG_CONFIG_INTERFACES;
            byte param = 0;
            SyncCommand sc = new SyncCommand(false, channel, toolProxy, "cmd", new Object[]{ToolCtxId, new JSON.Binary(new byte[]{(byte) 0x83, 0x01, idx, param}, 0, 4)}, 0);
            Object[] resp = (Object[]) sc.resp;
            try {
                byte[] kitProperty = JSON.toByteArray(resp[0]);
                if (prop == "name" && kitProperty.length > 6 && kitProperty[5] == (byte) 0x10) {
                    return propToString(kitProperty);
                }
                return kitProperty;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Reads single-byte characters from offset 6 up to the first zero or the end; bytes
         * 'S','A',0,'x' starting at offset 6 give "SA".
         */
        String propToString(byte[] prop) {
            StringBuilder sb = new StringBuilder();
            /* Target interface property returns the name at offset 6 */
            for (int i = 6; i < prop.length && prop[i] != 0; i++) {
                sb.append((char) prop[i]);
            }
            return sb.toString();
        }
        /**
         * Passes the map unchanged to the tool's setProperties command; ConnectDevice sends its
         * device and interface configuration this way.
         */
        @Override
        public void SetToolProperties(Map<String, Object> properties) throws AtmelIceToolException {
            AtmelIceToolProvider.this.syncCommand(toolProxy, "setProperties", new Object[]{ToolCtxId, properties});
        }

        /**
         * Only stores the values; they take effect in CreateDeviceProcess during the next
         * ConnectDevice.
         */
        @Override
        public void SetChipEraseAndBootSegment(boolean doChipErase, int bootSeg) {
            chipErase = doChipErase;
            bootSegment = bootSeg;
        }

        @Override
        public void EraseChip() throws AtmelIceToolException {
            boolean oldChipErase = chipErase;
            int oldBootSegment = bootSegment;
            // Forces a chip erase for one connect and disconnect cycle. The earlier settings come
            // back afterwards, also when an exception is thrown.
            SetChipEraseAndBootSegment(true, 2);

            // The connect creates a process with the forced erase settings and the disconnect
            // terminates it, so no device process is left afterwards.
            try {
                ConnectDevice();
                DisconnectDevice();
            } catch (NullPointerException ex) {
                throw new AtmelIceToolException(ex);
            } catch (Exception ex) {
                boolean debugging = false;
                assert debugging = true;
                if (debugging) {
                    doLogging(Level.ALL, "AtmelIceToolProvider.EraseChip()",
                            ex.getLocalizedMessage() + "\n" + Arrays.toString(ex.getStackTrace()).replace(",", "\n"));
                }
                throw new AtmelIceToolException(ex);
            } finally {
                SetChipEraseAndBootSegment(oldChipErase, oldBootSegment);
            }
        }

        /**
         * Same forced erase as EraseChip, in reverse order: the current process is terminated
         * first, then a new, erased one is created and its provider returned. A failing disconnect
         * skips the connect, and the previous settings are restored in finally either way.
         */
        @Override
        public AtmelOcdInterface EraseChipWhileConnected() throws AtmelIceToolException {
            boolean oldChipErase = chipErase;
            int oldBootSegment = bootSegment;
            SetChipEraseAndBootSegment(true, 2);
            AtmelOcdInterface ocdProvider = null;
            try {
                DisconnectDevice();
                ocdProvider = ConnectDevice();
            } catch (NullPointerException ex) {
                throw new AtmelIceToolException(ex);
            } catch (Exception ex) {
                boolean debugging = false;
                assert debugging = true;
                if (debugging) {
                    doLogging(Level.ALL, "AtmelIceToolProvider.EraseChip()",
                            ex.getLocalizedMessage() + "\n" + Arrays.toString(ex.getStackTrace()).replace(",", "\n"));
                }
                throw new AtmelIceToolException(ex);
            } finally {
                SetChipEraseAndBootSegment(oldChipErase, oldBootSegment);
            }

            return ocdProvider;
        }

        /**
         * Starts a process on the device named by the tool's DeviceId, launched suspended and with
         * CacheFlash off. With chipErase set it sends EraseRule 0 and BootSegment; otherwise
         * EraseRule 2. The start command gets two empty strings and an empty array ahead of the
         * property map, and the reply is the new process id.
         */
        public String CreateDeviceProcess() throws AtmelIceToolException {
            Map<String, Object> procProps = new HashMap<String, Object>();

            procProps.put("DeviceContext", getDeviceId());
            procProps.put("LaunchSuspended", true);

            if (chipErase) {
                procProps.put("EraseRule", 0);
                procProps.put("BootSegment", bootSegment);
            } else {
                procProps.put("EraseRule", 2);
            }
            procProps.put("CacheFlash", false);

            Object resp = AtmelIceToolProvider.this.syncCommand(procProxy, "start", new Object[]{"", "", new String[]{}, procProps, true});
            String procId = (String) resp;

            return procId;
        }

        public void TerminateDeviceProcess(String processId) throws AtmelIceToolException {            
            AtmelIceToolProvider.this.syncCommand(procProxy, "terminate", new Object[]{processId});
        }

        /**
         * Only stored. ConnectDevice sends iface as InterfaceName and kHertz as the clock value.
         */
        @Override
        public void SetCommunicationMethod(String iface, int kHertz, Map<String, Object> properties) throws AtmelIceToolException {
            deviceInterface = iface;
            deviceCommSpeed = kHertz;
            deviceCommProps = properties;
        }

        @Override
        public void SetDevice(String devName) throws AtmelIceToolException {
            deviceName = devName;
        }

        /**
         * SetDevice and SetCommunicationMethod must run first, or DeviceName and InterfaceName go
         * out as null. The order matters: the tool is configured, then the process is started,
         * then the provider is built from the process context cached from events.
         */
        @Override
        public AtmelOcdInterface ConnectDevice() throws AtmelIceToolException {
            Map<String, Object> cfgDevice = new HashMap<String, Object>();
            Map<String, Object> ifaceProps = new HashMap<String, Object>();

            cfgDevice.put("DeviceName", deviceName);
            cfgDevice.put("InterfaceName", deviceInterface);
            cfgDevice.put("ProgFlashFromRam", false);

            // The clock value is stored under a key chosen from the interface name, with Clock as
            // the fallback.
            String clockProp = "Clock";
            if (deviceInterface == "SWD") {
                clockProp = "SwdClock";
            } else if (deviceInterface == "JTAG") {
                clockProp = "JtagDbgClock";
            }

            ifaceProps.put(clockProp, deviceCommSpeed);
            ifaceProps.put("KeepTimersRunning", true);

            cfgDevice.put("InterfaceProperties", ifaceProps);

            SetToolProperties(cfgDevice);

            ProcessCtxId = CreateDeviceProcess();
            // Replaces any earlier provider. The earlier process is not terminated here; that is
            // left to DisconnectDevice.
            this.atmelDevice =  new AtmelOcdProvider(ProcessCtxId);

            return this.atmelDevice;
        }

        /**
         * Terminates the process from the last ConnectDevice.
         */
        @Override
        public void DisconnectDevice() throws AtmelIceToolException {
            TerminateDeviceProcess(ProcessCtxId);
        }
    }


    // Debug access to one device process: memory, registers, run control and breakpoints. The
    // constructor resolves the process, device, memory and register contexts from the listener
    // caches. It then blocks until the run-control context has reported its first suspend, so the
    // object exists only after that event.
    public class AtmelOcdProvider implements AtmelOcdInterface {

        GenericObject process;
        GenericObject device;
        String memories[];
        GenericObject baseMem;
        GenericObject dataMem;
        GenericObject fuseMem;
        Map<String, GenericObject> regs;
        String runControlId;
        RunState runState;

        public AtmelOcdProvider(String procId) throws AtmelIceToolException {
            // The process context must already be cached by genericListener when the constructor
            // runs.
            this.process = AtmelIceToolProvider.this.genericListener.getContextOrNull(procId);
            long signature = GetSignature();
            doLogging(Level.ALL, "Device signature: 0x" + Long.toHexString(signature));

            device = AtmelIceToolProvider.this.genericListener.getContextOrNull(process.getStringProp("DeviceId"));

            // getChildren lists the process's memory contexts by id, and each of them must also be
            // cached.
            Object childrenResp = AtmelIceToolProvider.this.syncCommand(memProxy, "getChildren", procId);
            memories = SyncCommand.toStringArray(childrenResp);
            int i = 0;
            for (String memId : memories) {
                GenericObject mem = AtmelIceToolProvider.this.genericListener.getContextOrNull(memId);
                // base or prog becomes baseMem, fuses becomes fuseMem and data becomes dataMem;
                // other names are only logged. After each memory, data and fuse spaces still unset
                // fall back to baseMem. For children [prog, data], after prog both dataMem and
                // fuseMem are prog; then data replaces dataMem, and fuseMem stays prog.
                switch (mem.getStringProp("Name")) {
                    case "base":
                    case "prog":
                        baseMem = mem;
                        break;
                    case "fuses":
                        fuseMem = mem;
                        break;
                    case "data":
                        dataMem = mem;
                    default:
                        break;
                }
                if (dataMem == null) {
                    dataMem = baseMem;
                }
                if (fuseMem == null) {
                    fuseMem = baseMem;
                }

                doLogging(Level.FINEST, "Device mem : " +
                        memId + " range " +
                        mem.getNumProp("StartBound") + "-" +
                        mem.getNumProp("EndBound"));
            }

            regs = new HashMap<String, GenericObject>();
            // Holding regListener's monitor blocks its synchronized contextAdded, contextChanged
            // and contextRemoved while the map is iterated, so the map cannot change during the
            // loop.
            synchronized (AtmelIceToolProvider.this.regListener) {
            for(Map.Entry<String, GenericObject> reg : AtmelIceToolProvider.this.regListener.contexts.entrySet()){
                String regName = reg.getValue().getStringProp("Name");
                String procID = reg.getValue().getStringProp("ProcessID");
                // Only registers whose ProcessID equals this process id are kept, keyed by Name; a
                // later register with the same name replaces the earlier one.
                if (procID != null && procID.equals(procId)){
                    regs.put(regName, reg.getValue());
                    doLogging(Level.FINEST, "Device reg:" + regName + " (ProcessID: " + procId + ")");
                }else{
                    doLogging(Level.FINEST, "Skipped device reg not for this process:" + regName + " (ProcessID:" + procID + ")");
                }
            }
            }

            runControlId = process.getStringProp("RunControlId");
            doLogging(Level.FINEST, "Device runcontrol :" + runControlId);
            Map<String, Object> rcProps = new HashMap<String, Object>();
            // Sends Reconnect 0 to the run-control context's setProperties before its run state is
            // fetched.
            rcProps.put("Reconnect", 0);
            AtmelIceToolProvider.this.syncCommand(runCtrlProxy, "setProperties", new Object[]{runControlId, rcProps});
            // Blocks in getRunState until a suspend event for runControlId has been seen.
            runState = AtmelIceToolProvider.this.genericListener.getRunState(runControlId);
        }

        /**
         * Parses the Signature property with Long.decode, so both "0x1F" and "31" give 31. A
         * missing property logs an error and returns 0, while a non-numeric value throws
         * NumberFormatException.
         */
        @Override
        public long GetSignature() throws AtmelIceToolException {
            String signature = process.getStringProp("Signature");
            if (signature == null) {
                doLogging(Level.ALL,"Error: Couldn't get Signature property");
                return 0;
            }
            return Long.decode(signature);
        }

        /**
         * Both download hooks do nothing; writes go straight to the backend.
         */
        @Override
        public void BeginDownload() throws AtmelIceToolException {
        }

        @Override
        public void EndDownload() throws AtmelIceToolException {
        }

        @Override
        public int ReadMem(long Address, byte[] Data) throws AtmelIceToolException {
            return ReadMem(baseMem, Address, Data);
        }

        /**
         * Reads Data.length bytes from Address in memSpace with the memory service's get command.
         * The first element of the reply array is decoded into Data, and Data.length is returned.
         */
        public int ReadMem(GenericObject memSpace, long Address, byte[] Data) throws AtmelIceToolException {
            SyncCommand cmd = new SyncCommand(false, channel, memProxy, "get", new Object[]{
                memSpace.getID(), Long.valueOf(Address), Integer.valueOf(1), Integer.valueOf(Data.length), Integer.valueOf(1)
            }, 0);
            Object val = ((Object[]) cmd.resp)[0];
            JSON.toByteArray(Data, 0, Data.length, val);
            return Data.length;
        }

        @Override
        public int WriteMem(long Address, byte[] Data) throws AtmelIceToolException {
            return WriteMem(baseMem, Address, Data);
        }

        /**
         * Sends all of Data as JSON binary to Address with set and returns Data.length; the reply
         * is not inspected.
         */
        public int WriteMem(GenericObject memSpace, long Address, byte[] Data) throws AtmelIceToolException {
            AtmelIceToolProvider.this.syncCommand(memProxy, "set", new Object[]{
                memSpace.getID(), Address, 1, Data.length, 1, new JSON.Binary(Data, 0, Data.length)
            });
            return Data.length;
        }

        /**
         * Finds the register by name among this process's registers and builds the reply bytes as
         * little-endian unsigned. For example, {0x34, 0x12} gives 0x1234, and byte 0xFF counts as
         * 255, not -1.
         */
        @Override
        public long ReadReg(String regName) throws AtmelIceToolException {
            GenericObject reg = regs.get(regName);
            Object resp = AtmelIceToolProvider.this.syncCommand(regsProxy, "get", reg.getID());
            byte[] r = JSON.toByteArray(resp);
            long val = 0;
            for (int i = 0; i < r.length; i++) {
                val = val * 256 + (r[r.length - i - 1] < 0 ? 256 + r[r.length - i - 1] : r[r.length - i - 1]);
            }
            return val;
        }

        /**
         * Splits val into Size bytes, lowest first; val 0x1234 with Size 2 gives {0x34, 0x12}, and
         * bytes beyond Size are dropped.
         */
        @Override
        public void WriteReg(String regName, long val) throws AtmelIceToolException {
            GenericObject reg = regs.get(regName);
            int regSize = (int) reg.getNumProp("Size");
            byte value[] = new byte[regSize];
            for (int i = 0; i < regSize; i++) {
                value[i] = ((byte) (val & 0xFF));
                val >>= 8;
            }
            AtmelIceToolProvider.this.syncCommand(regsProxy, "set", new Object[]{
               reg.getID(), new JSON.Binary(value, 0, value.length)
            });
        }

        /**
         * Reflects the last run-control event, and reads false while a request is pending.
         */
        @Override
        public boolean IsHalted() throws AtmelIceToolException {
            return runState.isSuspended();
        }

        /**
         * haltReason is 1 for Breakpoint, 2 for Watchpoint and 0 otherwise. index is the bps slot
         * whose ID equals the first reported breakpoint id, or -1 if none matches: with bps [A,
         * null, B] and B's id reported, index is 2.
         */
        @Override
        public MOEInfo GetMOE() throws AtmelIceToolException {
            MOEInfo moe = new MOEInfo();
            moe.haltReason = 0;
            moe.index = -1;

            String reason = runState.getReason();
            if (reason.equals("Breakpoint")) {
                moe.haltReason = 1;
            }
            if (reason.equals("Watchpoint")) {
                moe.haltReason = 2;
            }
            if (moe.haltReason == 1 || moe.haltReason == 2) {
                String[] ids = runState.getBreakpointIds();
                if (ids.length > 0) {
                    for (int i = 0; i < bps.size(); i++) {
                        if (bps.get(i) != null && ids[0].equals(bps.get(i).getID())) {
                            moe.index = i;
                            break;
                        }
                    }
                }
            }

            return moe;
        }

        @Override
        public void Halt() throws AtmelIceToolException {
            debugSysOutFmt("Requesting context %s to suspend execution.%n", runControlId);
            // pending is set before the suspend command so the wait below ends only on the event
            // this request causes.
            runState.setPending();
            AtmelIceToolProvider.this.syncCommand(runCtrlProxy, "suspend", runControlId);
            runState.waitUntilSuspended(MAX_TCF_RESPONSE_TIME);
        }

        @Override
        public void GoEx() throws AtmelIceToolException {
            debugSysOutFmt("Requesting context %s to resume execution.%n", runControlId);
            // Returns once a resume or suspend event clears pending, not when the target later
            // stops.
            runState.setPending();
            AtmelIceToolProvider.this.syncCommand(runCtrlProxy, "resume", new Object[]{runControlId, 0, 0});
            runState.waitUntilResumed(MAX_TCF_RESPONSE_TIME);
        }

        @Override
        public void Step() throws AtmelIceToolException {
            debugSysOutFmt("Requesting context %s to single step.%n", runControlId);
            runState.setPending();
            // Sends resume with values 2 and 1, then waits first for the resume event and then for
            // the suspend that follows it.
            AtmelIceToolProvider.this.syncCommand(runCtrlProxy, "resume", new Object[]{runControlId, 2, 1});
            runState.waitUntilResumed(MAX_TCF_RESPONSE_TIME);
            runState.waitUntilSuspended(MAX_TCF_RESPONSE_TIME);
        }

        @Override
        public void Reset() throws AtmelIceToolException {
            debugSysOutFmt("Requesting context %s to reset.%n", runControlId);
            runState.setPending();
            // Sends resume with values 16 and 0, then waits for the resume event and the following
            // suspend.
            AtmelIceToolProvider.this.syncCommand(runCtrlProxy, "resume", new Object[]{runControlId, 16, 0});
            runState.waitUntilResumed(MAX_TCF_RESPONSE_TIME);
            runState.waitUntilSuspended(MAX_TCF_RESPONSE_TIME);
        }

        /**
         * Breakpoint slots indexed by handle. Cleared slots hold null and are reused, so clearing
         * one breakpoint never shifts the handles of the others.
         */
        private ArrayList<GenericObject> bps = new ArrayList<GenericObject>();

        /**
         * Defaults the access mode to 4.
         */
        @Override
        public int SetBPEx(long address, BreakpointType type) throws AtmelIceToolException {
            return SetBPEx(address, type, 4);
        }

        /**
         * Location holds the address in decimal, and ID is the process id plus "-bp-" plus that
         * address; process "P1" at address 256 gives "P1-bp-256".
         */
        public int SetBPEx(long address, BreakpointType type, int accessMode) throws AtmelIceToolException {
            GenericObject bp = new GenericObject(new HashMap<String, Object>());
            Map<String, Object> bpProps = bp.props;

            String[] processes = {process.getID()};
            String id = processes[0] + "-bp-" + Long.toString(address);
            bpProps.put("Location", Long.toString(address));
            bpProps.put("ContextIds", processes);
            bpProps.put("ID", id);
            bpProps.put("Enabled", true);
            bpProps.put("BreakpointType", type.getValue());
            bpProps.put("AccessMode", accessMode);

            // The first null slot receives the breakpoint, otherwise it is appended: [A, null, C]
            // gives handle 1, and [A, C] gives handle 2.
            int insertAt = 0;
            for (; insertAt < bps.size() && null != bps.get(insertAt); insertAt++);
            if (insertAt == bps.size()) {
                bps.add(insertAt, bp);
            } else {
                bps.set(insertAt, bp);
            }

            AtmelIceToolProvider.this.syncCommand(brkProxy, "add", bp.props);
            return insertAt;
        }

        /**
         * Removes the breakpoint from the backend by its ID, then nulls its slot so a later
         * SetBPEx can reuse the handle.
         */
        @Override
        public void ClearBPEx(int handleToBP) throws AtmelIceToolException {
            Object bpList = new Object[]{bps.get(handleToBP).getID()};

            AtmelIceToolProvider.this.syncCommand(brkProxy, "remove", bpList);
            bps.set(handleToBP, null);
        }

        /**
         * Compares the address, written in decimal, with each stored Location and returns the
         * first matching handle, or -1.
         */
        @Override
        public int FindBP(long adr) throws AtmelIceToolException {
            for (int bpIndex = 0; bpIndex < bps.size(); bpIndex++) {
                GenericObject bp = bps.get(bpIndex);
                if (bp != null) {
                    String location = bp.getStringProp("Location");
                    if (Long.toString(adr).equals(location)) {
                        return bpIndex;
                    }
                }
            }
            return -1;
        }

        /**
         * Data events are hardware breakpoints with access mode 2 by default. They share the bps
         * slots with SetBPEx, so ClearDataEvent is ClearBPEx.
         */
        @Override
        public int SetDataEvent(long location) throws AtmelIceToolException {
            return SetDataEvent(location, 2);
        }

        public int SetDataEvent(long location, int accessMode) throws AtmelIceToolException {
            return SetBPEx(location, BreakpointType.Hardware, accessMode);
        }

        @Override
        public void ClearDataEvent(int handle) throws AtmelIceToolException {
            ClearBPEx(handle);
        }

        /**
         * Masks off the low four mode bits and compares what remains. 0xFFFFFFF1 masks to
         * 0xFFFFFFF0 and gives Auto; 0xFFFFFF00 gives Hardware; 0xF0, 0x10 and 0x20 give Software;
         * anything else throws.
         */
        public BreakpointType seggerTypeToBreakpointType(int type) throws AtmelIceToolException {
        final int JLINKARM_BP_MODE_MASK      = 0x0F;
        final int JLINKARM_BP_IMP_SW_RAM     = 0x10;
        final int JLINKARM_BP_IMP_SW_FLASH   = 0x20;
        final int JLINKARM_BP_IMP_SW         = 0xF0;
        final int JLINKARM_BP_IMP_HW         = 0xFFFFFF00;
        final int JLINKARM_BP_IMP_ANY        = JLINKARM_BP_IMP_HW | JLINKARM_BP_IMP_SW;
        final int JLINKARM_BP_IMP_MASK       = JLINKARM_BP_IMP_ANY;

        if ((type & ~JLINKARM_BP_MODE_MASK) == JLINKARM_BP_IMP_ANY) {
            return BreakpointType.Auto;
        } else if ((type & ~JLINKARM_BP_MODE_MASK) == JLINKARM_BP_IMP_HW) {
            return BreakpointType.Hardware;
        } else if ((type & ~JLINKARM_BP_MODE_MASK) == JLINKARM_BP_IMP_SW) {
            return BreakpointType.Software;
        } else if ((type & ~JLINKARM_BP_MODE_MASK) == JLINKARM_BP_IMP_SW_RAM) {
            return BreakpointType.Software;
        } else if ((type & ~JLINKARM_BP_MODE_MASK) == JLINKARM_BP_IMP_SW_FLASH) {
            return BreakpointType.Software;
        }
        throw new AtmelIceToolException("Failed to map breakpoint to internal type");
    }
    }

    // Runs on the Timer thread every ATBACKEND_RESTART_INTERVAL ms and reconnects when the channel
    // has dropped.
    class BackendRestartTimer extends TimerTask{
        @Override
        public void run()
        {
            // Every exception is swallowed. One escaping run would end the Timer's thread and
            // cancel all later checks.
            try {
                int state = AtmelIceToolProvider.this.channel.getState();
                // Open and opening channels are left alone; any other state leads to a restart.
                if(state != IChannel.STATE_OPEN
                    && //will restart backend unless the channel is open or opening
                    state != IChannel.STATE_OPENING) {
                       // Copying the state into channelState lets Init see the connection as gone;
                       // otherwise it would still hold the old open state and skip reconnecting.
                       AtmelIceToolProvider.this.channelState = state;
                    try{
                        // stop is called only when isRunning reports false, and start always
                        // follows. An IOException from either is ignored, and Init is tried
                        // anyway.
                        if(!AtmelIceToolProvider.this.atbackendManager.isRunning())//only stop if the application isn't running
                            AtmelIceToolProvider.this.atbackendManager.stop();
                        AtmelIceToolProvider.this.atbackendManager.start();
                    }catch(IOException ex){

                    }
                    // Init takes initLock, so this reconnect cannot overlap a caller's Init.
                    AtmelIceToolProvider.this.Init();
                }
            }catch (Exception ex) {
            }
        }
    }
}
