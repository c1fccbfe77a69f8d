/*
 * Drives one NetBeans debugger session against an embedded target. The constructor binds the
 * session's engine provider. startDebugger attaches the tool on a worker thread, copies
 * breakpoints into the control point store, programs the device and then runs or resets it. Tool
 * events arriving through Update move the shared state, and state handling in propertyChange
 * rebuilds the call stack and shows the current line. Symbol, register and tooltip requests go
 * through providers looked up from the assembly and are resolved against the current PC or a
 * chosen frame.
 */
package com.microchip.mplab.debugger.mdb;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.debugger.mdb.actions.MdbActionHandler;
import com.microchip.mplab.debugger.mdb.breakpoints.AddressBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.ComplexBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.DataBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.LineBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.MdbBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.MdbBreakpointEvent;
import com.microchip.mplab.debugger.mdb.breakpoints.MdbPersistenceManager;
import com.microchip.mplab.debugger.mdb.disassembly.Disassembly;
import com.microchip.mplab.debugger.mdb.models.MdbWatchVariable;
import com.microchip.mplab.debugger.mdb.profile.MdbProfile;
import com.microchip.mplab.debugger.mdb.ui.CallStackFuncParamProcessingButton;
import com.microchip.mplab.debugger.mdb.ui.ChipMemoryView;
import com.microchip.mplab.debugger.mdb.ui.DebugPopupMsgUtils;
import com.microchip.mplab.debugger.mdb.utils.WinPath;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorException;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.translator.interfaces.CallStackSupport;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.debugger.DebugException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.registerview.exceptions.RegisterViewException;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegisters;
import com.microchip.mplab.mdbcore.simulator.CodeCoverage;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.CommonObjects;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProjectFileOwnerQuery;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.util.observers.Observer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerEngine;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.LazyActionsManagerListener;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.jellytools.Bundle;
import org.netbeans.modules.cnd.api.project.NativeProject;
import org.netbeans.spi.debugger.ContextProvider;
import org.netbeans.spi.debugger.DebuggerEngineProvider;
import org.netbeans.spi.project.FileOwnerQueryImplementation;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.LineCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.URLMapper;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.text.Line;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.util.RequestProcessor;
import org.openide.windows.InputOutput;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class MdbDebugger extends MCDebugger<MdbCallStackFrame> implements PropertyChangeListener, Observer {

    /**
     * Character budget for one expanded tooltip. expandMemberTooltipInfo checks the length only
     * after appending a whole member line and stops once the buffer is over this value, so the
     * returned text can run somewhat past 4096.
     */
    final int MAX_EXPANDED_EXPRESSION_SIZE = 4096;
    /**
     * A result of a {@link Lookup} query for registered
     * <code>FileOwnerQueryImplementation</code>s
     */
    private static Lookup.Result<FileOwnerQueryImplementation> implementations;
    /**
     * A cache of {@link FileOwnerQueryImplementation#getOwner}.
     */
    private static List<FileOwnerQueryImplementation> cache;
    private static List<MakeProjectFileOwnerQuery> makefileCache;
    /**
     * Logger shared by every instance and by the static helpers below; most recoverable failures
     * in this class are written here at INFO, FINE or FINEST instead of being shown to the user.
     */
    public static MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb");
    // The call stack topcomponent used to check for tabbed pane focus changes
    private static String callStackTCName =
            Bundle.getStringTrimmed("org.netbeans.modules.debugger.ui.views.Bundle", "CTL_Call_stack_view");
    //
    // Static Constants
    //
    public static final String SESSION_ID = "MdbSession";
    public static final String SESSION_PROVIDER_ID = "MdbSessionProvider";
    /**
     * Property name fired by finish only when it is called with killTerm set; the old value true
     * and new value false differ, so PropertyChangeSupport always delivers it.
     */
    public static final String PROP_KILLTERM = "killTerm";
    public static final String PROP_VALUE_CHANGED = "valueChanged";
    public static final String PROP_NO_BP_RESOURCES_WARN_OPTOUT = "DebuggerNoBPWarnOptout";
    /**
     * Property name for disassembly refresh events, fired by fireDisUpdate; outputBreakpointInfo
     * fires it when a stop matches an address breakpoint.
     */
    public static final String DIS_UPDATE = "dis_update";
    //
    // Instance Variables
    //
    private final PropertyChangeSupport pcs;
    /**
     * Run directory from the profile, normalized by startDebugger and exposed through
     * getRunDirectory.
     */
    private String runDirectory;
    /**
     * The only engine provider this debugger works with: the constructor keeps the last
     * MdbEngineProvider found in the lookup and refuses to build without one. Its session is made
     * current by startDebugger and restart, and its destructor kills the engine near the end of
     * finish.
     */
    private final MdbEngineProvider mdbEngineProvider;
    /**
     * Session output window from the lookup, which may be null; both uses inside this class check
     * for that: startDebugger merges its error stream and finish closes its output stream last.
     */
    private InputOutput iotab;
    /**
     * IOManager of the session's DebuggerOutput listener, taken at start; error text from step,
     * run, programming and startup failures is printed here, and ValidateControlPoints writes to
     * it only when it is non-null.
     */
    private IOManager debuggerIoTab;
    /**
     * Connection to the debug tool for the session's project. The startup thread obtains it from
     * ToolConnectionManager and attaches to it; getCurrentPC later replaces it with the Debugger
     * found in the assembly lookup. It stays null until startup reaches that point, which is why
     * abort and canUpload test it first.
     */
    private Debugger mdb;
    //
    // Referenced variable used for resolving object properties
    //
    private Assembly assembly = null;
    /**
     * Project of the launch event, set by the startup thread only when the project offers an
     * AssemblyProvider; it keys the tool connection that finish releases and the suppressible
     * warning dialog in ValidateControlPoints.
     */
    private Project project = null;
    /**
     * Per-session Disassembly instance handed out by getDisassembly; the stepping, run-to-cursor
     * and source display paths here consult the static Disassembly state (isInDisasm, getCurrent,
     * close) instead.
     */
    private Disassembly disassembly = null;
    /**
     * Cached translator, filled on the first getTranslator call. outputBreakpointInfo reads the
     * field directly, so it sees null until some call stack or cursor path has gone through
     * getTranslator at least once.
     */
    private ITranslator translator = null;
    /**
     * True from an ANIMATE_STEP tool event until the next HALT or KILL event; reported by
     * isAnimating. animate itself does not set it.
     */
    private boolean animating;
    public final Object LOCK = new Object();
    /**
     * Serializes finish; each call, once inside the lock, returns at once when the state is
     * already NONE or EXITED.
     */
    private final Object finishLock = "MDB debugger finish lock";
    /**
     * Guards the read-compare-set of the current call stack frame in
     * setCurrentCallStackFrameNoFire, so two threads cannot both see the same old frame and both
     * report a change.
     */
    private final Object callStackLock = "MDB CallStack lock";
    /**
     * Cached symbol view provider from the assembly lookup. propertyChange clears it on a
     * hot.configuration change, so the next getSymbolViewProvider call fetches the provider for
     * the new configuration.
     */
    private SymbolViewProvider symbolView;
    /**
     * Cached register view provider. getRegisterViewProvider fills it only while assembly is set;
     * the SFR methods fill it themselves from the assembly lookup.
     */
    private RegisterViewProvider registerView;
    /**
     * Monitor paired with setState: setState calls notifyAll on it after every real state change,
     * and halt and finish wait on it until the state reads STOPPED.
     */
    private final Object statechange = new Object();
    /**
     * Breakpoint set through setCurrentBreakpoint; showCurrentSource switches to the disassembly
     * view when it is an AddressBreakpoint.
     */
    private MdbBreakpoint currentBreakpoint = null;
    // code coverage functionality
    private CodeCoverageReport codecov = null;
    /**
     * Coverage reset policy from the codecoverage.enabled tool property: true when the value ends
     * in Run, so coverage is cleared before each run; false when it ends in POR, so it is cleared
     * on each reset instead. Run paths clear coverage only when this is true, and reset paths only
     * when it is false.
     */
    private boolean ccresetonrun = false;
    /**
     * Shared buffer for tooltip expansion, emptied at the start of each expandToolTipExpression;
     * evaluate holds the monitor of this object while using it, so one tooltip is built at a time.
     */
    private StringBuffer expandedExpressionBuf = new StringBuffer(MAX_EXPANDED_EXPRESSION_SIZE);
    /**
     * Opt-in manual refresh, read once from preferences at start. When true, a halt builds only
     * the placeholder frame that says a refresh is required, and the full stack is built only on a
     * user-driven currentThread change.
     */
    private boolean debugViewManualRefreshEnabled = false;
    /**
     * Tooltip mode reread from preferences on every evaluate call. When true, members are read as
     * integral values only, array depth defaults to 50 and the struct size limit is not applied.
     */
    private boolean ToolTipExpandFinalLevelMembersOnly = false;
    public static final String TOOLTIP_EXPAND_FINAL_LEVEL_MEMBERS_ONLY_OPTION_PREFERENCE =
            "EVALUATE_FINAL_LEVEL_MEMBERS_ONLY_ON_MOUSE_OVER_EXPRESSION";
    /**
     * Request processor with throughput 10 that runs the breakpoint-reporting half of
     * updateContext, so the call stack is built on the caller's thread and the reporting happens
     * afterwards off it.
     */
    RequestProcessor RPContextUpdate = new RequestProcessor("MDBUpdateContext", 10);

    public MdbDebugger(ContextProvider lookupProvider) {
        super(lookupProvider);
        animating = false;
        m_Logger.log(Level.FINE, "MdbDebugger<Init>:");
        pcs = new PropertyChangeSupport(this);
        // Registering on its own support means events fired through pcs come back to
        // propertyChange; setCurrentCallStackFrame relies on this, since its currentCallStackFrame
        // event returns here and is absorbed by setCurrentCallStackFrameNoFire seeing the same
        // frame.
        addPropertyChangeListener(this);
        // Static HotProject listener, so a configuration switch clears the cached symbol view;
        // finalize removes it again.
        HotProject.addPropertyChangeListener(this);
        MdbEngineProvider dep = null;
        // All engine providers of the session; when several are MdbEngineProvider instances, the
        // last one in lookup order is kept.
        List<? extends DebuggerEngineProvider> l = lookupProvider.lookup(null, DebuggerEngineProvider.class);
        for (DebuggerEngineProvider curDep : l) {
            if (curDep instanceof MdbEngineProvider) {
                dep = (MdbEngineProvider) curDep;
            }
        }
        // No matching provider means the session was not started through this debugger's engine,
        // so construction fails with IllegalArgumentException.
        if (dep == null) {
            throw new IllegalArgumentException("MdbEngineProvider must be used to start MdbDebugger!");
        }
        mdbEngineProvider = dep;
        disassembly = new Disassembly();
    }

    @Override
    protected void finalize() throws Throwable {
        HotProject.removePropertyChangeListener(this);
        super.finalize();
    }

    public ContextProvider getLookup() {
        return lookupProvider;
    }

    /**
     * Debugger of the current engine, or null when there is no current engine, as after
     * termination, or when that engine holds no MdbDebugger. Static helpers such as getFileOwners
     * use it to find the active project.
     */
    public static MdbDebugger getMdbDebugger() {
        DebuggerEngine currentEngine = DebuggerManager.getDebuggerManager().getCurrentEngine();
        if (currentEngine == null) { // this situation is possible after termination
            return null;
        }
        return currentEngine.lookupFirst(null, MdbDebugger.class);
    }

    public Project getProject() {
        return project;
    }

    public Assembly getAssembly() {
        return assembly;
    }

    /**
     * Current program counter, read through the Debugger found in the assembly lookup, which is
     * stored back into mdb. Returns 0 when there is no assembly or no Debugger, so callers cannot
     * tell that case from a real PC of 0.
     */
    public long getCurrentPC() {
        if (assembly != null) {
            mdb = assembly.getLookup().lookup(Debugger.class);
            if (mdb != null) {
                return mdb.GetPC();
            }
        }
        return 0;
    }

    public Disassembly getDisassembly() {
        return disassembly;
    }

    public void setCurrentBreakpoint (MdbBreakpoint currentBreakpoint) {
        this .currentBreakpoint = currentBreakpoint;
    }


    /**
     * Starts the session: reads the launch event's host, output, run directory, executable and
     * platform on the calling thread, then attaches, programs and starts the target on a new
     * thread, so the method returns as soon as that thread is started. Failures while reading the
     * launch data show a dialog and finish the session through warn.
     */
    public void startDebugger() {
        // Must not run on the event dispatch thread; the assert is only evaluated with assertions
        // enabled.
        assert !SwingUtilities.isEventDispatchThread();
        final ProjectActionEvent pae;
        final Observer observer;
        String termpath = null;

        // STARTING is set before anything else, so a finish arriving before attach takes the abort
        // path and skips detach and release.
        setStarting();
        // the platform makes a new session current only when there is none: this one is, also
        // beside another project's session
        DebuggerManager.getDebuggerManager().setCurrentSession(mdbEngineProvider.getSession());
        //get the DebuggerInfo specific properties
        try {
            //Initialize configured debug state
            debugViewManualRefreshEnabled = NbPreferences.root().getBoolean("OPT_IN_MANUAL_REFRESH_FOR_DEBUG_VIEWS_ENABLED", false);
            m_Logger.log(Level.FINE, "MdbDebugger.startdebugger: Starting");

            // The launch event drives everything below; if the lookup holds none, the dereference
            // on the next line throws and lands in the catch that warns and finishes.
            pae = lookupProvider.lookupFirst(null, ProjectActionEvent.class);
            setHostExecutionEnvironment(pae.getConfiguration().getDevelopmentHost().getExecutionEnvironment());
            iotab = lookupProvider.lookupFirst(null, InputOutput.class);
            if (iotab != null) {
                iotab.setErrSeparated(false);
            }
            debuggerIoTab = getDebuggerIOMgr();
            // Run directory normalized to forward slashes with a trailing slash, e.g. a\b\run
            // becomes a/b/run/.
            runDirectory = pae.getProfile().getRunDirectory().replace("\\", "/") + "/";
            setExecutableName(pae.getExecutable());
            final MdbProfile profile = (MdbProfile) pae.getConfiguration().getAuxObject("mdbdebugger");
            // Remote hosts get console type 2 whatever the profile says; local runs use the
            // profile's console type.
            int conType = getHostExecutionEnvironment().isLocal() ? pae.getProfile().getConsoleType().getValue() : 2; // force external for remote runs
            setPlatform(pae.getConfiguration().getPlatformInfo().getPlatform());
            // termpath is read only when the platform is not 3 and the console type is not 2; it
            // stays null otherwise.
            if (getPlatform() != 3 && conType != 2) {
                termpath = pae.getProfile().getTerminalPath();
            }

            //start up Debugger (actually attach)
            observer = this;
            final Thread t = new Thread(
                    new Runnable() {

                        public void run() {
                            try {
                                // Cleared first, so a project without an AssemblyProvider leaves
                                // both fields null after this start.
                                assembly = null;
                                project = null;
                                AssemblyProvider assemblyProvider = pae.getProject().getLookup().lookup(AssemblyProvider.class);

                                if (assemblyProvider != null) {
                                    project = pae.getProject();
                                    assembly = assemblyProvider.getAssembly();
                                    if (assembly != null) {
                                        MPLABLogger.mplog.log(
                                                Level.FINEST,
                                                String.format("Retrieved Assembly for %s", pae.getProject().toString()));
                                        // One tool connection per project; finish gives it back
                                        // through ToolConnectionManager.release with the same
                                        // project.
                                        mdb = ToolConnectionManager.getManager().getTool(project, Debugger.CONNECTION_TYPE.DEBUGGER);
                                        //Attach to MDB
                                        mdb.Attach(observer, null);
                                        // Order matters here: LOADING, then breakpoints are copied
                                        // into the control point store, then the device is
                                        // programmed unless this is a launch-only session.
                                        // ValidateControlPoints throws when the assembly has no
                                        // ControlPointMediator, and that ends the session through
                                        // the catch below.
                                        setLoading();
                                        // Add the saved break points to the ControlPoint manager before running
                                        ValidateControlPoints();
                                        // launch-only sessions do not program the target
                                        if (pae.getType() != ProjectActionEvent.PredefinedType.DEBUG_LAUNCH) {
                                            //Program MDB - always auto-select
                                            setProgramming();
                                            mdb.Program(Debugger.PROGRAM_OPERATION.AUTO_SELECT);
                                        }
                                        // Code coverage is set up only when the tool property
                                        // codecoverage.enabled starts with Enabled; the report
                                        // wraps the MDBDebugTool from the assembly lookup cast to
                                        // CodeCoverage. E.g. a value Enabled_Run creates the
                                        // report and sets reset-on-run, Enabled_POR creates it
                                        // with reset-on-reset, and a value with neither suffix
                                        // leaves ccresetonrun as it was.
                                        Properties props = assembly.GetToolProperties();
                                        if (props != null) {
                                            String ccen = props.getProperty("codecoverage.enabled");
                                            if ((null != ccen) && ccen.startsWith("Enabled")) {
                                                MDBDebugTool tool = assembly.getLookup().lookup(MDBDebugTool.class);
                                                CodeCoverage cc = (CodeCoverage) tool;
                                                if (null != cc) {
                                                    codecov = new CodeCoverageReport(cc, assembly, debuggerIoTab.getIO());
                                                }
                                                if (ccen.endsWith("POR")) {
                                                    ccresetonrun = false;
                                                } else if (ccen.endsWith("Run")) {
                                                    ccresetonrun = true;
                                                }
                                            }
                                        }

                                        // READY makes propertyChange hook watch variables up as
                                        // listeners before the target is started.
                                        setReady();
                                        // DEBUG_STARTUP preference, default Run. A DEBUG launch
                                        // with Run starts the target; Halt at main resets to main;
                                        // anything else, including a launch-only session whose
                                        // preference is Run, resets without running to main.
                                        // Coverage is cleared on the run path only in reset-on-run
                                        // mode and on the reset paths only otherwise.
                                        String runopt = NbPreferences.root().get("DEBUG_STARTUP", "Run");
                                        if (pae.getType() == ProjectActionEvent.PredefinedType.DEBUG
                                                && runopt.equalsIgnoreCase("Run")) {
                                            if (null != codecov) {
                                                if (ccresetonrun) {
                                                    codecov.Reset();
                                                }
                                            }
                                            mdb.Run();
                                        } else if (runopt.equalsIgnoreCase("Halt at main")) {
                                            if (null != codecov) {
                                                if (!ccresetonrun) {
                                                    codecov.Reset();
                                                }
                                            }
                                            try {
                                                mdb.Reset(true);
                                            } catch (DebugException e) {
                                                // Debug error code 10 is shown as a warning and the
                                                // session stays up; any other DebugException is
                                                // rethrown to the outer catch, which prints it and
                                                // kills the session.
                                                if (e.Code() == 10) {
                                                    DebugPopupMsgUtils.WarningDlg("Debug Error", e.getLocalizedMessage());
                                                } else {
                                                    throw e;
                                                }
                                            }
                                        } else {
                                            if (null != codecov) {
                                                if (!ccresetonrun) {
                                                    codecov.Reset();
                                                }
                                            }
                                            mdb.Reset(false);
                                        }
                                    } else {
                                        MPLABLogger.mplog.log(
                                                Level.WARNING,
                                                String.format("Could not find Assembly for %s", pae.getProject()));
                                        // Without an assembly nothing can be attached, so the
                                        // startup error is printed and the session is killed.
                                        debuggerIoTab.printErrln(NbBundle.getMessage(MdbDebugger.class, "ERR_DebuggerStartup"), null);
                                        killSession();
                                    }
                                } else {
                                    MPLABLogger.mplog.log(
                                            Level.WARNING,
                                            String.format("Could not find AssemblyProvider for %s", pae.getProject()));
                                    debuggerIoTab.printErrln(NbBundle.getMessage(MdbDebugger.class, "ERR_DebuggerStartup"), null);
                                    killSession();
                                }
                            } catch (Exception e) {
                                // Any failure from attach through the first run or reset lands
                                // here: it is logged, printed twice (the cause, then a generic
                                // startup message) and ends the session.
                                MPLABLogger.mplog.log(
                                        Level.INFO,
                                        "Failed to start debugger",
                                        e);
                                debuggerIoTab.printErrln(e.getLocalizedMessage(), null);
                                debuggerIoTab.printErrln(NbBundle.getMessage(MdbDebugger.class, "ERR_DebuggerStartup"), null);
                                killSession();
                            }
                        }
                    });

            t.start();
        } catch (Exception ex) {
            // Only failures while reading the launch data reach this catch; the worker thread
            // handles its own.
            m_Logger.log(Level.INFO, "MdbDebugger.startDebugger: Exception during start [" + ex.getClass().getName() + "]");
            String msg = ex.getLocalizedMessage();
            // The message falls back from localized text to the plain message to the bundle's
            // unspecified-error text, so warn never shows an empty dialog.
            if ((msg == null) || (msg.length() == 0)) {
                msg = ex.getMessage();
            }
            if (msg == null || msg.length() == 0) {
                msg = NbBundle.getMessage(MdbDebugger.class, "ERR_UnSpecifiedStartError");
            }
            warn(true, msg);
        }
    }

    /**
     * Logs msg at once and shows it in a dialog on the event dispatch thread; with finish true the
     * session is finished on that thread after notify returns, that is after the dialog is
     * dismissed.
     */
    private void warn(final boolean finish, final String msg) {
        m_Logger.log(Level.INFO, msg);
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg));
                if (finish) {
                    finish(false);
                }
            }
        });
    }

    /**
     * Aborts only once attached; a failing Abort is printed, but the session is still stopped
     * silently and killed.
     */
    public void abort() {
        if (mdb != null) {
            debuggerIoTab.printErrln(NbBundle.getMessage(getClass(), "OUTPUT_MSG_ABORTING"), null);
            try {
                mdb.Abort();
            } catch (Exception e) {
                debuggerIoTab.printErrln(e.getLocalizedMessage(), null);
            }
            setSilentStop();
            killSession();
        }
    }

    /**
     * Halts the target and blocks until the state is STOPPED. Halt is sent only while RUNNING;
     * when already STOPPED the call returns at once, and from any other state it waits for the
     * next transition to STOPPED. restart, program, selftest and upload call it first on their
     * worker threads.
     */
    public void halt() {
        if (state == State.RUNNING) {
            try {
                // A failing Halt prints the error, kills the session and returns without waiting,
                // since no STOPPED transition can be expected.
                mdb.Halt();
            } catch (Exception e) {
                debuggerIoTab.printErrln(e.getLocalizedMessage(), null);
                killSession();
                return;
            }
        }
        // wait until halt succeeded
        synchronized (statechange) {
            while (state != State.STOPPED) {
                try {
                    // wait releases statechange so setState can take it and call notifyAll; the
                    // loop re-checks because a notification comes for every state change, not only
                    // STOPPED. An interrupt is printed and the wait simply resumes.
                    statechange.wait();
                    // The 100 ms sleep runs with the monitor held again, so setState calls from
                    // other threads block during it.
                    Thread.sleep(100); // brief pause after the state change
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    /**
     * Tears the session down in a fixed order: optional killTerm event, stop a running target,
     * abort a start or programming in progress, detach and release the tool, setExited, kill the
     * engine, tell the action handler, close the disassembly and finally the output stream.
     */
    @Override
    public void finish(boolean killTerm) {
        synchronized (finishLock) {
            if (state == State.NONE || state == State.EXITED) {
                return;
            }
            if (killTerm) {
                firePropertyChange(PROP_KILLTERM, true, false);
            }
            // A running target is halted and waited for as in halt; if Halt throws, the state
            // field is written to STOPPED directly, without setState, so the wait loop ends at
            // once and no state notification happens.
            if (state == State.RUNNING) {
                try {
                    mdb.Halt();
                } catch (Exception e) {
                    state = State.STOPPED;
                }
                // wait until halt succeeded
                synchronized (statechange) {
                    while (state != State.STOPPED) {
                        try {
                            statechange.wait();
                            Thread.sleep(100); // brief pause after the state change
                        } catch (InterruptedException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                }
            } else if (state == State.PROGRAMMING || state == State.STARTING) {
                // Programming or starting is interrupted with Abort; any failure is ignored
                // because the teardown continues regardless.
                try {
                    mdb.Abort();
                } catch (Exception e) {
                }
            }
            // While still STARTING the tool may not be attached yet, so detach and the connection
            // release are skipped; in every other state the coverage report is dropped first.
            if (state != State.STARTING) {
                codecov=null;
                mdb.Detach(this, null);
                ToolConnectionManager.getManager().release(project);
            }
            setExited();
            mdbEngineProvider.getDestructor().killEngine();

            final MdbActionHandler mah = lookupProvider.lookupFirst(null, MdbActionHandler.class);
            // The action handler is told execution finished with code 0; the lookup must hold one.
            mah.executionFinished(0);
            Disassembly.close();
            if (iotab != null) {
                iotab.getOut().close();
            }
        }
    }

    /**
     * Makes this session current on the caller's thread, then on a new thread halts, reprograms,
     * goes READY and repeats startDebugger's run-or-reset choice, with the run flag taking the
     * place of the DEBUG launch test.
     */
    public void restart(final boolean run) {
        DebuggerManager.getDebuggerManager().setCurrentSession(mdbEngineProvider.getSession()); // the restarted session is acted on
        final Thread t = new Thread(
                new Runnable() {

                    public void run() {
                        try {
                            halt();
                            setProgramming();
                            mdb.Program(Debugger.PROGRAM_OPERATION.AUTO_SELECT);
                            setReady();
                            String runopt = NbPreferences.root().get("DEBUG_STARTUP", "Run");
                            if (run && runopt.equalsIgnoreCase("Run")) {
                                if (null != codecov) {
                                    if (ccresetonrun) {
                                        codecov.Reset();
                                    }
                                }
                                mdb.Run();
                            } else if (runopt.equalsIgnoreCase("Halt at main")) {
                                if (null != codecov) {
                                    if (!ccresetonrun) {
                                        codecov.Reset();
                                    }
                                }
                                mdb.Reset(true);
                            } else {
                                if (null != codecov) {
                                    if (!ccresetonrun) {
                                        codecov.Reset();
                                    }
                                }
                                mdb.Reset(false);
                            }
                        } catch (DebugException e) {
                            // Unlike startup, a DebugException here never kills the session: code
                            // 10 becomes a warning and anything else is logged and printed as a
                            // programming error.
                            if (e.Code() == 10) {
                                DebugPopupMsgUtils.WarningDlg("Debug Error", e.getLocalizedMessage());
                            } else {
                                MPLABLogger.mplog.log(
                                        Level.INFO,
                                        "Failed to program target device",
                                        e);
                                debuggerIoTab.printErrln(e.getLocalizedMessage(), null);
                                debuggerIoTab.printErrln(NbBundle.getMessage(MdbDebugger.class, "ERR_Programming"), null);
                            }
                        }
                    }
                });

        t.start();
    }

    /**
     * Reprograms the device on a new thread after halting; the state is set back to STOPPED
     * whether programming worked or not.
     */
    public void program() {
        final Thread t = new Thread(new Runnable() {

            public void run() {
                try {
                    halt();
                    setProgramming();
                    mdb.Program(Debugger.PROGRAM_OPERATION.AUTO_SELECT);
                } catch (Exception e) {
                    MPLABLogger.mplog.log(
                            Level.INFO,
                            "Failed to program target device",
                            e);
                    debuggerIoTab.printErrln(e.getLocalizedMessage(), null);
                    debuggerIoTab.printErrln(NbBundle.getMessage(MdbDebugger.class, "ERR_Programming"), null);
                }
                setStopped();
            }
        });
        t.start();
    }

    /**
     * Runs the tool's self test on a new thread after halting; the state is left as the halt made
     * it, and failures are only logged and printed.
     */
    public void selftest() {
        final Thread t = new Thread(new Runnable() {

            public void run() {
                try {
                    halt();
                    mdb.RunSelfTest();
                } catch (Exception e) {
                    MPLABLogger.mplog.log(
                            Level.INFO,
                            "Failed to run self tests",
                            e);
                    debuggerIoTab.printErrln(e.getLocalizedMessage(), null);
                }
            }
        });
        t.start();
    }

    /**
     * False until a tool is attached; afterwards whatever the tool reports for debug-mode reads.
     */
    public boolean canUpload() {
        return mdb != null ? mdb.SupportsDebugModeRead() : false;
    }

    /**
     * Reads the target on a new thread after halting: the state is LOADING during the read and
     * STOPPED afterwards, and done receives the Upload result, or -1 on failure.
     */
    public void upload(final Callback done) {
        final Thread t = new Thread(new Runnable() {

            public void run() {
                try {
                    halt();
                    setLoading();
                    done.Do(mdb.Upload());
                } catch (Exception e) {
                    MPLABLogger.mplog.log(
                            Level.INFO,
                            "Failed to read target device",
                            e);
                    debuggerIoTab.printErrln(e.getLocalizedMessage(), null);
                    debuggerIoTab.printErrln(NbBundle.getMessage(MdbDebugger.class, "ERR_Reading"), null);
                    done.Do(-1);
                }
                setStopped();
            }
        });
        t.start();
    }

    /**
     * In the disassembly view a step into is a single instruction step; otherwise a source-level
     * step in. Any failure kills the session.
     */
    public void stepInto() {
        try {
            if (Disassembly.isInDisasm()) {
                mdb.StepInstr();
            } else {
                mdb.StepIn();
            }
        } catch (Exception e) {
            debuggerIoTab.printErrln(e.getLocalizedMessage(), null);
            killSession();
        }
    }

    /**
     * Only failures other than DebugException end the session here.
     */
    public void stepOut() {
        try {
            mdb.StepOut();
        } catch (DebugException e) {
            // a refused step out (e.g. nowhere to return to) leaves the session halted where it was
            debuggerIoTab.printErrln(e.getLocalizedMessage(), null);
        } catch (Exception e) {
            debuggerIoTab.printErrln(e.getLocalizedMessage(), null);
            killSession();
        }
    }

    /**
     * Only DebugException is caught and shown as a warning; the session keeps going and other
     * exceptions propagate to the caller.
     */
    public void stepOver() {
        try {
            mdb.StepOver();
        } catch (DebugException ex) {
            DebugPopupMsgUtils.WarningDlg("Debug Error", ex.getLocalizedMessage());
        }
    }

    public void stepInstruction() {
        try {
            mdb.StepInstr();
        } catch (Exception e) {
            debuggerIoTab.printErrln(e.getLocalizedMessage(), null);
            killSession();
        }
    }

    public void animate() {
    }

    /**
     * Control points are rebuilt before every run so breakpoints added or changed while halted
     * reach the store; a failure there is only printed and the run still starts. Coverage is
     * cleared first in reset-on-run mode.
     */
    public void cont() {
        try {
            ValidateControlPoints();  // verify and set up PreFiltered Breakpoint List
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        if (null != codecov) {
            if (ccresetonrun) {
                codecov.Reset();
            }
        }
        mdb.Run();
    }

    /**
     * Resets the target using the RESET_BEHAVIOUR preference, default Main: Main resets to main,
     * any other value resets without running to main. Coverage is cleared first unless the mode is
     * reset-on-run. Error code 10 is a warning; any other DebugException kills the session.
     */
    public void reset() {
        //reset processor
        try {
            if (null != codecov) {
                if (!ccresetonrun) {
                    codecov.Reset();
                }
            }

            String behaviour = NbPreferences.root().get("RESET_BEHAVIOUR", "Main");
            mdb.Reset(behaviour.equalsIgnoreCase("Main"));
        } catch (DebugException e) {
            if (e.Code() == 10) {
                DebugPopupMsgUtils.WarningDlg("Debug Error", e.getLocalizedMessage());
            } else {
                debuggerIoTab.printErrln(e.getLocalizedMessage(), null);
                killSession();
            }
        }
    }

    /**
     * Runs to the address under the cursor. With a chip memory view active the address comes from
     * that view; otherwise it comes from the editor's current line, mapped either by the open
     * disassembly listing or by the translator from file and line. A TranslatorException is
     * ignored and other failures show a warning.
     */
    public void runToCursor() {
        TopComponent activeTopComponent = WindowManager.getDefault().getRegistry().getActivated();
        if (activeTopComponent instanceof ChipMemoryView) {
            ChipMemoryView chipView = (ChipMemoryView) activeTopComponent;
            if (chipView instanceof ChipMemoryView) {
                long lAddress = chipView.getProgramMemoryAddressAtCursor();
                try {
                    mdb.RunTo(lAddress);
                } catch (DebugException ex) {
                    DebugPopupMsgUtils.WarningDlg("Debug Error TC", ex.getLocalizedMessage());
                }
            }
        } else {
            try {
                // run to current line of text
                ITranslator tranny = assembly.getLookup().lookup(ITranslator.class);
                if (tranny != null) {
                    // Negative when the current editor text has no source line; the method then
                    // does nothing.
                    int line = EditorContextBridge.getContext().getCurrentLineNumber();
                    if (line < 0) {
                        return;
                    } // text has no source
                    long addr;
                    if (Disassembly.isInDisasm()) {
                        // The disassembly listing gives the line's address as text, parsed with
                        // Long.parseLong, so it must be decimal; e.g. 4096 runs to address 4096,
                        // while text the parser rejects ends in the warning dialog below. An empty
                        // string returns silently.
                        String address = Disassembly.getCurrent().getLineAddress(line);
                        if (address.isEmpty()) {
                            return;
                        }
                        addr = Long.parseLong(address);
                    } else {
                        // Editor URL to FileObject to java.io.File to canonical path, because
                        // sourceLineToAddress is queried with that file name; the start address of
                        // the mapped line is the run-to target.
                        String file = FileUtil.toFile(URLMapper.findFileObject(new URL(EditorContextBridge.getCurrentURL()))).getCanonicalPath();
                        if (file.isEmpty()) {
                            return;
                        }
                        addr = tranny.sourceLineToAddress(file, line).lStartAddr;
                    }
                    mdb.RunTo(addr);
                } else {
                    MPLABLogger.mplog.log(Level.WARNING, "Failed to get translator");
                }
            } catch (TranslatorException ex) {
            } catch (Exception ex) {
                DebugPopupMsgUtils.WarningDlg("Debug Error", ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Moves the PC to the cursor, deriving the address exactly as runToCursor does, then calls
     * propertyChange directly with a synthetic state event whose new value is STOPPED, so the call
     * stack and current line are rebuilt at the new PC without a real state change.
     */
    public void setPCAtCursor() {
        TopComponent activeTopComponent = WindowManager.getDefault().getRegistry().getActivated();
        if (activeTopComponent instanceof ChipMemoryView) {
            ChipMemoryView chipView = (ChipMemoryView) activeTopComponent;
            if (chipView instanceof ChipMemoryView) {
                long lAddress = chipView.getProgramMemoryAddressAtCursor();
                try {
                    // In the memory view branch a failing SetPC is ignored and the refresh below
                    // still runs.
                    mdb.SetPC(lAddress);
                } catch (Exception e) {
                }
                propertyChange(new PropertyChangeEvent(this, "state", null,
                        State.STOPPED));
            }
        } else {
            try {
                // set PC to current line of text
                ITranslator tranny = assembly.getLookup().lookup(ITranslator.class);
                if (tranny != null) {
                    int line = EditorContextBridge.getContext().getCurrentLineNumber();
                    if (line < 0) {
                        return;
                    } // text has no source
                    long addr;
                    if (Disassembly.isInDisasm()) {
                        String address = Disassembly.getCurrent().getLineAddress(line);
                        if (address.isEmpty()) {
                            return;
                        }
                        addr = Long.parseLong(address);
                    } else {
                        String file = FileUtil.toFile(URLMapper.findFileObject(new URL(EditorContextBridge.getCurrentURL()))).getCanonicalPath();
                        if (file.isEmpty()) {
                            return;
                        }
                        addr = tranny.sourceLineToAddress(file, line).lStartAddr;
                    }
                    mdb.SetPC(addr);
                    propertyChange(new PropertyChangeEvent(this, "state", null,
                            State.STOPPED));
                } else {
                    MPLABLogger.mplog.log(Level.WARNING, "Failed to get translator");
                }
            } catch (TranslatorException ex) {
            } catch (Exception ex) {
                DebugPopupMsgUtils.WarningDlg("Debug Error", ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Once the window system is ready, moves every open chip memory view's cursor to the PC and
     * then opens the editor on the PC's source line. Each missing piece, from translator to line,
     * stops quietly after a log entry; any exception is logged at FINE.
     */
    public void focusCursorAtPC() {
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            public void run () {
                try {
                    Set<TopComponent> tc = TopComponent.getRegistry().getOpened();
                    for (TopComponent t : tc) {
                        if (t instanceof ChipMemoryView) {
                            ChipMemoryView chipView = (ChipMemoryView) t;
                            if (chipView instanceof ChipMemoryView) {
                                chipView.focusCursorAtPC();
                            }
                        }
                    }

                    //code to focus code editor at PC
                    ITranslator tranny = assembly.getLookup().lookup(ITranslator.class);
                    if (tranny == null) {
                        //untranslatable
                        return;
                    }

                    long address = mdb.GetPC();
                    int line = (int) tranny.addressToSourceLine(address).lLine;
                    String file = tranny.addressToSourceLine(address).file;
                    if (file == null || "".equalsIgnoreCase(file) || line < 0) {
                        MPLABLogger.mplog.log(Level.SEVERE, "Not able to retrieve filename or line number");
                        return;
                    }

                    File myFile = new File(file);
                    if (myFile == null) {
                        MPLABLogger.mplog.log(Level.FINEST, "File cannot be opened as it does not exist - null");
                        return;
                    }
                    FileObject myFO = FileUtil.toFileObject(myFile);
                    if (myFO == null) {
                        MPLABLogger.mplog.log(Level.SEVERE, "File object was found to be null");
                        return;
                    }
                    DataObject myDO = null;
                    try {
                        myDO = DataObject.find(myFO);
                    } catch (DataObjectNotFoundException ex) {
                        MPLABLogger.mplog.log(Level.SEVERE, "DataObject was not found");
                    }
                    if (myDO == null) {
                        MPLABLogger.mplog.log(Level.SEVERE, "DataObject was found to be null");
                        return;
                    }
                    // get the LineCookie object, using the DataObject
                    LineCookie lc = myDO.getCookie(LineCookie.class);
                    if (lc == null) {
                        MPLABLogger.mplog.log(Level.FINEST, "FocusCursorAtPC:: LineCookies was null");
                        return;
                    }

                    Line l = lc.getLineSet().getOriginal(line - 1);
                    if (l != null) {
                        // show the line with focus
                        l.show(Line.ShowOpenType.OPEN, Line.ShowVisibilityType.FOCUS);
                    }
                    else {
                        MPLABLogger.mplog.log(Level.FINEST, "FocusCursorAtPC:: Line was null");
                        return;
                    }

                } catch (Exception ex) {
                    MPLABLogger.mplog.log(Level.FINE, "FocusCursorAtPC:: Unexpected exception");
                    return;
                }
            }
        });
    }

    /**
     * Halts unconditionally, whatever the state, without waiting; a failure kills the session.
     */
    public void interrupt() {
        try {
            mdb.Halt();
        } catch (Exception e) {
            debuggerIoTab.printErrln(e.getLocalizedMessage(), null);
            killSession();
        }
    }

    public void popTopmostCall() {
        if (getCallStackDepth() <= 0 || !isValidStackFrame(getCallStackFrame(1))) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(NbBundle.getMessage(MdbDebugger.class, "ERR_InvalidCallStackFrame")));
            return;
        }
    }

    /**
     * A frame counts as usable only when file name, full name and function name are all set.
     */
    private boolean isValidStackFrame(MdbCallStackFrame csf) {
        return csf.getFileName() != null && csf.getFullname() != null && csf.getFunctionName() != null;
    }

    /**
     * Resolves __FP and __SP at the current PC and passes one of fp and sp on as the frame
     * address. If __FP does not resolve, or __SP does not, fp is used; e.g. both at address 30
     * gives sp, while __FP at 30 and __SP at 32 gives fp.
     */
    private MdbCallStackFrame buildCallFrameEntry(long lPC, long fp, long sp, int frameNumber,
            boolean isFastStep) {

        long spAddr = 0;
        boolean useFP = true;
        SymbolInfo symbol = evaluateSymbolInfo("__FP", true);
        if (null != symbol) {
            spAddr = symbol.Address();
            // use the stack pointer only when __FP and __SP share an address
            symbol = evaluateSymbolInfo("__SP", true);
            if (null != symbol) {
                useFP = (symbol.Address() != spAddr);
            }

        }
        return buildCallFrameEntry(lPC, useFP ? fp : sp, frameNumber, isFastStep);
    }

    /*
     * isFastStep True if this call frame is being generated in response to a step instruction
     *  operation.  When true, certain more expensive computations will not be done.
     */
    private MdbCallStackFrame buildCallFrameEntry(long lPC, long frameAddress, int frameNumber,
            boolean isFastStep) {

        // Builds one frame: the function name from the translator at lPC, falling back to the
        // bundle's unknown-function text, plus an argument list when parameter display is on and
        // this is not a fast step. Returns null when no line record was obtained or anything
        // throws, since the exception is only logged.
        MdbCallStackFrame callFrame = null;
        SymbolInfo symbol = null;
        ITranslator trans = getTranslator();
        symbolView = getSymbolViewProvider();
        ITranslator.AddrToLn addrToSrcLn = null;
        long fcnaddr = 0;
        String fcnName = NbBundle.getMessage(MdbDebugger.class, "ERR_UnknownCallStackFunction");

        try {
            if (trans != null) {
                addrToSrcLn = trans.addressToSourceLine(lPC);
                if (addrToSrcLn != null && addrToSrcLn.bSuccess) {
                    fcnName = addrToSrcLn.function;
                    symbol = evaluateSymbolInfo(addrToSrcLn.function, true);
                    fcnaddr = (null != symbol) ? symbol.Address() : 0;
                }
            }

            //display variable types and their values?
            boolean firstParam = true;
            // Reading argument values touches target memory, so it is skipped for fast steps and
            // when the call stack parameter button is off.
            if (!isFastStep && CallStackFuncParamProcessingButton.CallStackFuncParamProcessingEnabled()) {
                SymbolInfo syminf = null;
                // Locals of the function at lPC; only argument classes contribute below, each
                // resolved relative to this frame so caller frames show their own values.
                for (Symbol var : symbolView.getLocalSymbols(lPC, false)) { // get variable symbols for this function
                    switch (SymbolType.eSymbolClasses.get((int) var.Class())) {
                        case SC_ARG:
                        case SC_REGPARM:
                        case SC_AUTOARG:
                            syminf = evaluateRelativeCSFrameSymbol(lPC, frameAddress, var.Name(), var.Address());
                            if (null != syminf) {
                                if (!firstParam) {
                                    fcnName += ", ";
                                } else {
                                    firstParam = false;
                                    fcnName += " ( ";
                                }
                                fcnName += syminf.getViewType() + " " + syminf.Name() + " = ";
                                symbolView.readValueInformation(syminf);
                                // continue here continues the for loop over symbols, skipping the
                                // break at the end of the case; a symbol without members is a
                                // plain scalar shown as its integral value.
                                if (syminf.getMemberCount() == 0) { // No expansion, just display current value
                                    fcnName += syminf.getFormattedIntegralValue();
                                    continue;
                                }
                                // Pointers show the value at the end of the dereference chain; if
                                // that throws, the first field member's view value is used.
                                if (syminf.isPointer()) {
                                    try {
                                        fcnName += syminf.getFinalPointerDereferenceValue();
                                    } catch (Exception ex) {
                                        fcnName += syminf.getFieldMember(0).getViewValue();
                                    }
                                    continue;
                                }
                                // Enums show the enumerator name for the view value, or the
                                // integral value when there is no view value.
                                if (syminf.isEnum() && (null != symbolView)) {
                                    String value = syminf.getViewValue();
                                    if (value == null || value.isEmpty()) {
                                        value = syminf.getFormattedIntegralValue();
                                    } else {
                                        value = symbolView.getEnumeratorFromValue(syminf, lPC, value);
                                    }
                                    fcnName += value;

                                    continue;
                                }
                                // Any other aggregate shows its address instead of its contents.
                                fcnName += syminf.getViewAddress(); // return address for objects

                            }
                            break;
                        case SC_AUTO:
                        case SC_ARTIFICIAL:
                        case SC_STAT:
                        case SC_REG:
                        case SC_EXT:
                        case SC_MOU:
                        case SC_MOE:
                        case SC_LABEL:
                        default:
                            break;
                    }
                }
            }
            // Closes the name: no arguments gives foo ( ), one argument gives foo ( int a = 3 );
            // further arguments are joined with a comma and space.
            if (addrToSrcLn != null) {
                if (firstParam) {
                    fcnName += " ( )";
                } else {
                    fcnName += " )";
                }
                // The source file serves as both file name and full name, and the line number is
                // passed as text.
                callFrame = new MdbCallStackFrame(this, fcnName, addrToSrcLn.file,
                        addrToSrcLn.file, Long.toString(addrToSrcLn.lLine), lPC, frameAddress, frameNumber, "");
            }
        } catch (Exception ex) {
            m_Logger.logp(Level.INFO, "MdbDebugger", "createCallFrame()", ex.getMessage());
        }
        return callFrame;
    }

    /**
     * Maps a register symbol such as __FP to an index into the core register array: its address
     * divided by the memory's word size, or by 4 when the word size is 1 or unknown; e.g. address
     * 120 with word size 4 gives index 30. A missing symbol or a TranslatorException gives 0.
     */
    private int getSymbolicStackPointerOffset(long lPC, String symbolicName) throws TranslatorException {
        ITranslator trans = getTranslator();
        int fp = 0;
        try {
            ISymbol symbol = trans.symbolFromName(symbolicName, lPC);
            if (symbol != null) {
                ITranslator.MemoryInfo meminf = trans.getSymbolMemoryInfo(symbol.Memory());
                if (meminf != null && meminf.wordSize != 1) {
                    fp = (int) ((symbol.Address()) / meminf.wordSize);
                } else {
                    fp = (int) ((symbol.Address()) / 4);
                }
            }
        } catch (TranslatorException ex) {
            m_Logger.logp(Level.FINE, "MdbDebugger", "getSymbolicStackPointerOffset()", ex.getMessage());
        }
        return fp;
    }

    /**
     * Unwinds with the translator's call frame information, for the one family tested here. The
     * translator first fills the core registers at the PC, the first frame is built from the
     * registers at the __FP and __SP indices, and unless only the current frame is wanted,
     * getCallFrame walks out one caller per pass.
     */
    private List<MdbCallStackFrame> unwindStackDWARF(boolean currentFrameOnly) {
        List<MdbCallStackFrame> callstack = new ArrayList<MdbCallStackFrame>();
        long lPC = mdb.GetPC();

        ITranslator trans = getTranslator();
        if (trans != null) {
            try {
                if (assembly.GetDevice().getFamily() == FamilyDefinitions.Family.PIC32) {
                    ICallFrames.DWARFCallFrameInfo CFInfo = trans.updateMIPSCallStack(lPC,32,
                            currentFrameOnly);
                    // register 31 holds the return address, register 29 is set to the CFA
                    callstack.add(buildCallFrameEntry(lPC & 0xfffffffeL, CFInfo.alCoreRegs[getSymbolicStackPointerOffset(lPC, "__FP")], CFInfo.alCoreRegs[getSymbolicStackPointerOffset(lPC, "__SP")], 0, currentFrameOnly));
                    // Walks callers until getCallFrame returns false; each caller's PC gets bit 0
                    // cleared like the first (257 becomes 256), and its frame number is the list
                    // size at that moment. Frames that cannot be built are left out.
                    if (!currentFrameOnly) {
                        while (trans.getCallFrame(lPC, CFInfo)) {
                            lPC = CFInfo.alCoreRegs[31];
                            MdbCallStackFrame cf;
                            CFInfo.alCoreRegs[29] = CFInfo.lCFA;
                            cf = buildCallFrameEntry(lPC & 0xfffffffeL, CFInfo.alCoreRegs[getSymbolicStackPointerOffset(lPC, "__FP")],
                                    CFInfo.alCoreRegs[getSymbolicStackPointerOffset(lPC, "__SP")], callstack.size(), false);
                            if (null != cf) {
                                callstack.add(cf);
                            }
                        }
                    }
                } else {
                    assert (false);
                }


            } catch (TranslatorException ex) {
                m_Logger.logp(Level.INFO, "MdbDebugger", "unwindStackDWARF()", ex.getMessage());
            }
        }
        return callstack;
    }

    /**
     * Unwinds for every other family. With a hardware return stack the translator's call stack
     * support lists the frames directly; otherwise updateCallStack gives the top frame and
     * popCallFrame steps to each caller until it returns false or the PC is not positive. A
     * TranslatorException is logged and whatever was unwound so far is returned.
     */
    private List<MdbCallStackFrame> unwindStack(boolean currentFrameOnly) {
        List<MdbCallStackFrame> callstack = new ArrayList<MdbCallStackFrame>();
        long lPC = mdb.GetPC();

        ITranslator trans = getTranslator();
        if (trans != null) {
            try {
                // a hardware return stack: the translator's call stack support reads its frames
                if (assembly.GetDevice().getMemTraits().hasHWStack()) {
                    for (CallStackSupport.Frame f : trans.getCallStackSupportProvider().getCallStackFrames(lPC, !currentFrameOnly)) {
                        callstack.add(buildCallFrameEntry(f.pcAddr, f.cfAddr, callstack.size(), currentFrameOnly));
                    }
                    return callstack;
                }
                ITranslator.CallStackInfo csInfo = trans.updateCallStack(lPC, currentFrameOnly);
                // A single top frame is returned when only the current frame is wanted and the PC
                // is positive; with a PC of 0 or less the loop below returns the empty list.
                if (currentFrameOnly && csInfo.pc > 0) {
                    callstack.add(buildCallFrameEntry(csInfo.pc, csInfo.fp,
                            csInfo.sp, callstack.size(), currentFrameOnly));
                    return callstack;
                }

                // do-while: the top frame from updateCallStack is added before the first pop, and
                // each later pass builds the frame the previous pop produced.
                do {
                    if (csInfo.pc <= 0) {
                        return callstack;
                    }
                    long sp = 0 != csInfo.sp ? csInfo.sp : 0;
                    callstack.add(buildCallFrameEntry(csInfo.pc, csInfo.fp, sp, callstack.size(), false));
                } while (trans.popCallFrame(csInfo.pc, csInfo));
                // When unwinding stopped unsuccessfully but the translator left an explanation, it
                // is appended as a text-only frame so the call stack view shows why the stack ends
                // there.
                if (!csInfo.bSuccess && csInfo.frameInfo.length() != 0) {
                    callstack.add(new MdbCallStackFrame(this,
                            csInfo.frameInfo, " ", " ", " ", 0, 0, callstack.size(), " "));
                }
            } catch (TranslatorException ex) {
                m_Logger.logp(Level.FINE, "MdbDebugger", "unwindStack()", ex.getMessage());
            }
        }
        return callstack;
    }

    /**
     * Top frame from a current-frame-only unwind, or null; unlike createCallFrames it leaves the
     * stored call stack untouched, so createDefaultCallFrame can borrow its frame address.
     */
    private MdbCallStackFrame updateCurrentCallStackFrame() {
        List<MdbCallStackFrame> lstCallStack = null;
        long address = mdb.GetPC();
        if (address >= 0 && assembly != null) {
            if (assembly.GetDevice().getFamily() == FamilyDefinitions.Family.PIC32) {
                lstCallStack = unwindStackDWARF(true);
            } else {
                lstCallStack = unwindStack(true);
            }
        }
        return (null == lstCallStack || lstCallStack.isEmpty())
                ? null : lstCallStack.get(0);
    }

    /**
     * Full unwind that replaces the stored call stack and makes frame 0 current through the base
     * class, so no currentCallStackFrame event is fired from this class. Returns whether any frame
     * was produced; the ANIMATE_STEP handler falls back to createDefaultCallFrame on false.
     */
    private boolean createCallFrames() {
        boolean status = false;
        List<MdbCallStackFrame> lstCallStack = null;
        long address = mdb.GetPC();
        if (address >= 0 && assembly != null) {
            if (assembly.GetDevice().getFamily() == FamilyDefinitions.Family.PIC32) {
                lstCallStack = unwindStackDWARF(false);
            } else {
                lstCallStack = unwindStack(false);
            }
            if (!lstCallStack.isEmpty()) {
                status = true;
            }
        }
        replaceCallStack(lstCallStack);
        super.setCurrentCallStackFrame((lstCallStack.isEmpty())
                ? null : lstCallStack.get(0));
        return status;
    }

    /**
     * Placeholder frame used when the full stack is not built: the message says either that this
     * is the fast default or, under manual refresh, that a refresh is required.
     */
    private MdbCallStackFrame createFastStepCallFrame(boolean useDefaultMessage) {
        if (useDefaultMessage) {
            return createDefaultCallFrame(NbBundle.getMessage(MdbDebugger.class, "ERR_CallFrame_FastDefault_Active"));
        }
        return createDefaultCallFrame(NbBundle.getMessage(MdbDebugger.class, "ERR_CallFrame_RefreshRequired_Active"));
    }

    private MdbCallStackFrame createDefaultCallFrame() {
        return createDefaultCallFrame(NbBundle.getMessage(MdbDebugger.class, "ERR_CallFrame_Unsupported"));
    }

    /**
     * Replaces the call stack with a short substitute: frame 0 for the first source line at the
     * PC, plus an entry carrying only infoMsg. Frame 0 takes its frame address from a
     * current-frame unwind, or 0 when that yields nothing. No translator or a negative PC leaves
     * the stack empty. Returns frame 0 of the new stack, possibly null.
     */
    private MdbCallStackFrame createDefaultCallFrame(String infoMsg) {
        List<MdbCallStackFrame> callstack = new ArrayList<MdbCallStackFrame>();
        ITranslator trans = getTranslator();
        long address = mdb.GetPC();

        if (trans != null && address >= 0) {
            try {
                Collection<ISourceLine> slines = trans.sourceLinesFromAddress(address, true).result;
                if (slines != null && !slines.isEmpty()) {
                    ISourceLine sline = slines.iterator().next();
                    Long line = new Long(sline.Line());
                    Long addr = new Long(sline.Address());
                    MdbCallStackFrame csf = updateCurrentCallStackFrame();
                    if (csf != null) {
                        callstack.add(0, new MdbCallStackFrame(this,
                                sline.Function(), sline.File(), sline.File(),
                                line.toString(), addr, csf.frameAddress, 0, ""));
                    } else { //untranslatable
                        callstack.add(0, new MdbCallStackFrame(this,
                                sline.Function(), sline.File(), sline.File(),
                                line.toString(), addr, 0, 0, ""));
                        m_Logger.logp(Level.INFO, "MdbDebugger",
                                "createDefaultCallFrame()",
                                "Unable to obtain default call stack frame. Creating limited default instance");
                    }
                    callstack.add(new MdbCallStackFrame(this, infoMsg, null, null, null, 0, 0, 1, null));
                }
            } catch (TranslatorException ex) {
                m_Logger.logp(Level.FINE, "MdbDebugger", "createDefaultCallFrame()", ex.getMessage());
                // On a TranslatorException a single message entry built from the PC replaces the
                // substitute, and the message is also printed to the debugger output when there is
                // one.
                String msg = String.format(NbBundle.getMessage(MdbDebugger.class, "FORMATTED_1X_ERR_CallFrame_InvalidLine"), mdb.GetPC());
                callstack.add(new MdbCallStackFrame(this, msg, null, null, null, 0, 0, 1, null));
                IOManager output = getDebuggerIOMgr();
                if (output != null) {
                    output.println(msg, null);
                }
            }
        }
        replaceCallStack(callstack);
        super.setCurrentCallStackFrame((callstack.isEmpty())
                ? null : callstack.get(0));
        return getCallStackFrame(0);
    }

    /**
     * Looked up once from the assembly and cached; the first call needs assembly set.
     */
    private ITranslator getTranslator() {
        if (translator == null) {
            translator = assembly.getLookup().lookup(ITranslator.class);
        }
        return translator;
    }

    /**
     * Fetched from the assembly on demand and cached; returns null while there is no assembly and
     * nothing cached.
     */
    private SymbolViewProvider getSymbolViewProvider() {

        if (assembly != null && symbolView == null) {
            symbolView = assembly.getLookup().lookup(SymbolViewProvider.class);
        }
        return symbolView;
    }

    private RegisterViewProvider getRegisterViewProvider() {

        if (assembly != null && registerView == null) {
            registerView = assembly.getLookup().lookup(RegisterViewProvider.class);
        }
        return registerView;
    }


    // If the call stack view is visible, build the full call stack frames, otherwise only the fast step frame.
    // The top frame is then reported to the breakpoint listeners.

    private void updateContext(boolean fromDebugStateChange) {
        // Only meant for a halted target; callers are the STOPPED and currentThread handlers and
        // the RESET event when already stopped.
        assert (isStopped());
        Set<TopComponent> tc;
        // The full unwind is built only when the call stack view is open and either showing
        // without manual refresh, or the request did not come from a state change. Otherwise,
        // including when the view is not open at all, a placeholder frame is used; e.g. manual
        // refresh on and a halt give the refresh-required placeholder.
        boolean fastFrame = true;
        tc = TopComponent.getRegistry().getOpened();  //get reference to all opened TopComponents
        for (TopComponent t : tc) { // search for the call stack TC
            // The view is found by comparing its name, ignoring case, with the call stack title
            // from the debugger UI bundle.
            if (0 == t.getName().compareToIgnoreCase(callStackTCName)) {
                if (t.isShowing() && !debugViewManualRefreshEnabled) { // Call stack TC is visible - build the complete stack
                    fastFrame = false;
                } else if (!fromDebugStateChange) { // This came from a user stack view change - build the complete stack
                    fastFrame = false;
                }
                break;

            }
        }
        if (fastFrame) {
            createFastStepCallFrame(!debugViewManualRefreshEnabled);
         } else {
            createCallFrames();
        }


        // The breakpoint report runs on RPContextUpdate after the frames are built. With a frame
        // 0, the breakpoint at its line is reported; without one, a default frame is built, its
        // source shown and reported, and only if that also fails is the invalid-frame error
        // printed and logged.
        RPContextUpdate.post(new Runnable() {
            synchronized public void run() {
                MdbCallStackFrame frame = getCallStackFrame(0);
                if (frame != null) {
                    outputBreakpointInfo(frame.getLineNumber(), frame.getFullname());
                } else {

                    IOManager output = getDebuggerIOMgr();
                    frame = createDefaultCallFrame();
                    if (frame != null) {
                        // the halt's state change found no frame to show: show this one's line
                        showCurrentSource(false);
                        outputBreakpointInfo(frame.getLineNumber(),
                                frame.getFullname());
                    } else {
                        if (output != null) {
                            output.printErrln(NbBundle.getMessage(MdbDebugger.class, "ERR_CallFrame_Invalid"), null);
                        }
                        m_Logger.logp(Level.INFO,
                                "MdbDebugger.class",
                                "updateContext()",
                                NbBundle.getMessage(MdbDebugger.class, "ERR_CallFrame_Invalid"));
                    }
                }
            }
        });
    }

    /**
     * Fires currentCallStackFrame only when the frame actually changes. Because this object
     * listens to its own support, the event comes back to propertyChange, which calls
     * setCurrentCallStackFrameNoFire with the same frame and so stops without firing again.
     */
    @Override
    public void setCurrentCallStackFrame(MdbCallStackFrame callStackFrame) {
        MdbCallStackFrame old = setCurrentCallStackFrameNoFire(callStackFrame);
        if (old == callStackFrame) {
            return;
        }
        pcs.firePropertyChange("currentCallStackFrame", old, callStackFrame);
    }

    /**
     * Returns the old frame, or the argument itself when it is already current, so the caller's
     * identity test sees no change and fires nothing.
     */
    private MdbCallStackFrame setCurrentCallStackFrameNoFire(MdbCallStackFrame callStackFrame) {
        synchronized (callStackLock) {
            MdbCallStackFrame old = getCurrentCallStackFrame();
            if (callStackFrame == old) {
                return callStackFrame;
            }
            super.setCurrentCallStackFrame(callStackFrame);
            return old;
        }
    }

    @Override
    public String getCallStackFrameArguments(int frameNumber) {
        return "";
    }

    @Override
    public String getCallStackFrameLocals(int frameNumber) {
        return "";
    }

    //-------------------------------------------------------------------------
    // MI COMMMANDS
    //-------------------------------------------------------------------------
    public boolean break_insert(int suspend, boolean temporary, String breakpointCommand, String threadID) {
        // The break_* commands all return false and do nothing; breakpoints reach the target
        // through ValidateControlPoints instead.
        return false;
    }

    public boolean break_insert(String breakpointCommand) {
        return false;
    }

    public boolean break_delete(int breakpointNumber) {
        return false;
    }

    public boolean break_enable(int breakpointNumber) {
        return false;
    }

    public boolean break_disable(int breakpointNumber) {
        return false;
    }

    public boolean break_condition(int breakpointNumber, String condition) {
        return false;
    }

    public boolean break_after(int breakpointNumber, int skipCount) {
        return false;
    }

    //-------------------------------------------------------------------------
    // UI CALLS
    //-------------------------------------------------------------------------
    public void killSession() {
        // Waits one second on the calling thread before killing the session found in the lookup,
        // so pending state events can be handled first; an interrupt is printed and the kill still
        // happens.
        try {
            Thread.sleep(1000);// sleep for 1 sec to make sure states are caught
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }
        lookupProvider.lookupFirst(null, Session.class
                ).kill();
    }

    /**
     * Converts with WinPath.win2cyg when the platform is 3, otherwise only turns backslashes into
     * slashes, e.g. a\b becomes a/b.
     */
    private String win2UnixPath(String path) {
        if (platform == 3) {
            return WinPath.win2cyg(path);
        }
        return path.replace('\\', '/');
    }

    @Override
    public InputOutput getIOTab() {
        return iotab;
    }

    @Override
    public String getRunDirectory() {
        return runDirectory;
    }

    /**
     * Opens the editor at the current frame on the event dispatch thread; no current frame means
     * nothing happens. dis is forced true when the disassembly view is active or the last
     * breakpoint was an address breakpoint, and is copied into a final local for the Runnable.
     */
    public void showCurrentSource(boolean dis) {
        final MdbCallStackFrame csf = getCurrentCallStackFrame();
        if (csf == null) {
            return;
        }
        if (!dis) {
            dis = Disassembly.isInDisasm() || (currentBreakpoint != null && currentBreakpoint instanceof AddressBreakpoint);
        }
        final boolean inDis = dis;
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                System.out.print("show source\n");
                EditorContextBridge.showSource(csf, inDis);
            }
        });
    }

    public String getDisplayType(String name) {
        return "";
    }

    @Override
    public void setDisplayType(String type) {
    }

    public String getRealType(String name) {
        return "";
    }



    /**
     * Resolves at the current PC; ignoreChildren is passed through, so true yields the symbol
     * without its members.
     */
    public SymbolInfo evaluateSymbolInfo(String expr, boolean ignoreChildren) {
         return evaluateSymbolInfo(expr, ignoreChildren, false);
    }

    /**
     * Resolves with a limit on how deep members are resolved; zero or less means 50. An expression
     * starting with lower-case 0x is resolved as a hex address, anything else in the scope of the
     * current PC. Out of scope, not found and other symbol view errors are logged and give null,
     * as do a null expression and a missing provider.
     */
    public SymbolInfo evaluateSymbolInfoWithDepthLimit(String expr, int  maxResolveDepth) {
        if (maxResolveDepth <= 0) {
            maxResolveDepth = 50;
        }
        symbolView = getSymbolViewProvider();
        try {

            if (null != symbolView && null != expr) {
                if (expr.startsWith("0x")) {
                    return symbolView.resolveHexAddress(expr);
                }
                return symbolView.resolve(expr, mdb.GetPC(), maxResolveDepth);
            }
        } catch (SymbolViewException ex) {
            if (ex.getInternalErrValue() == SymbolViewException.eSymbolViewException.E_OUTOFSCOPE) {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Symbol: " + expr + " Out Of Scope", ex);
                return null;
            } else if (ex.getInternalErrValue() == SymbolViewException.eSymbolViewException.E_NOT_FOUND) {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Symbol: " + expr + " Not Found", ex);
                return null;
            } else {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Error - Unexpected error resolving symbol", ex);
                return null;
            }
        }
        return null;
    }

    /**
     * Same resolution with an option to ignore the PC: ignorePC resolves with scope address 0
     * instead of the current PC. A NullPointerException, as GetPC throws while mdb is still null,
     * is logged and gives null.
     */
    public SymbolInfo evaluateSymbolInfo(String expr, boolean ignoreChildren, boolean ignorePC) {
        symbolView = getSymbolViewProvider();
        try {

            if (null != symbolView && null != expr) {
                if (expr.startsWith("0x")) {
                    return symbolView.resolveHexAddress(expr);
                }
                return symbolView.resolve(expr, (ignorePC)? 0:mdb.GetPC(), ignoreChildren);
            }
        } catch (SymbolViewException ex) {
            if (ex.getInternalErrValue() == SymbolViewException.eSymbolViewException.E_OUTOFSCOPE) {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Symbol: " + expr + " Out Of Scope", ex);
                return null;
            } else if (ex.getInternalErrValue() == SymbolViewException.eSymbolViewException.E_NOT_FOUND) {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Symbol: " + expr + " Not Found", ex);
                return null;
            } else {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Error - Unexpected error resolving symbol", ex);
                return null;
            }
        } catch (NullPointerException npex) {
            if (mdb == null) {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "NullPointerException Debugger instance is null ", npex);
                return null;
            }
            m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Symbol: " + expr + "NullPointerException ecountered ", npex);
            return null;
        }
        return null;
    }

    /**
     * Resolves in the scope of an explicit lPC, as needed for caller frames whose PC is not the
     * current one; errors give null as in the other overloads.
     */
    public SymbolInfo evaluateSymbolInfo(String expr, long lPC, boolean ignoreChildren) {
        symbolView = getSymbolViewProvider();
        try {

            if (null != symbolView && null != expr) {
                if (expr.startsWith("0x")) {
                    return symbolView.resolveHexAddress(expr);
                }
                return symbolView.resolve(expr, lPC, ignoreChildren);
            }
        } catch (SymbolViewException ex) {
            if (ex.getInternalErrValue() == SymbolViewException.eSymbolViewException.E_OUTOFSCOPE) {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Symbol: " + expr + " Out Of Scope", ex);
                return null;
            } else if (ex.getInternalErrValue() == SymbolViewException.eSymbolViewException.E_NOT_FOUND) {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Symbol: " + expr + " Not Found", ex);
                return null;
            } else {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Error - Unexpected error resolving symbol", ex);
                return null;
            }
        } catch (NullPointerException npex) {
            if (mdb == null) {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "NullPointerException Debugger instance is null ", npex);
                return null;
            }

            m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Symbol: " + expr + "NullPointerException ecountered ", npex);
            return null;
        }
        return null;
    }

    /**
     * Follows a linked list pointer one step: only symbols that report a resolvable linked list
     * pointer are followed, at the current PC; everything else, and any symbol view error, gives
     * null.
     */
    public SymbolInfo evaluateStructPointerMember(SymbolInfo symbol) {
        symbolView = getSymbolViewProvider();
        try {

            if ((null == symbolView) || (null == symbol)) {
                return null;
            }
            if (!symbol.isResolvableLinkedListPointer()) {
                return null;
            }
            return symbolView.resolveNextLinkedPointerMember(symbol, mdb.GetPC());
        } catch (SymbolViewException ex) {
            if (ex.getInternalErrValue() == SymbolViewException.eSymbolViewException.E_OUTOFSCOPE) {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Symbol: " + " Out Of Scope", ex);
                return null;
            } else if (ex.getInternalErrValue() == SymbolViewException.eSymbolViewException.E_NOT_FOUND) {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Symbol: " + " Not Found", ex);
                return null;
            } else {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Error - Unexpected error resolving symbol", ex);
                return null;
            }
        }
    }

    /**
     * Resolves var in the current frame's scope and, for argument and automatic classes with a
     * positive frame address, rewrites the symbol's address to an absolute one: frame address,
     * plus the first debug location offset when a location list is used, plus the variable's
     * offset. Other classes keep the resolved address.
     */
    public SymbolInfo evaluateCurrentCSFrameSymbol(long stackFrameAddr,
            MdbVariable var, boolean ignoreChildren) {
        SymbolInfo symbol = evaluateCSFrameSymbol(var.getName(), ignoreChildren);
        if ((null != symbol) && (stackFrameAddr > 0)) {
            switch (SymbolType.eSymbolClasses.get((int) symbol.Class())) {
                case SC_ARG:
                case SC_AUTOARG:
                case SC_AUTO:
                case SC_ARTIFICIAL:
                    if (symbol.usesDebugLocationList()) { // symbol uses a debug location list, readjust based on the frame offset
                        // Only the first location entry is used
                        long frameOffset = symbol.getDebugLocFrameOffset(0);
                        // Addition binds tighter than &, so the whole sum is masked to 32 bits;
                        // e.g. frame 4294967292 plus offset 8 gives 4294967300, masked to 4.
                        symbol.SetAddress(stackFrameAddr + frameOffset + var.address & 0x0ffffffffL);

                    } else { // use normal lookup scheme
                        // Same 32-bit mask without a location list: frame address plus the
                        // variable's offset.
                        symbol.SetAddress(stackFrameAddr + var.address & 0x0ffffffffL);
                    }
                    break;
                case SC_EXT:
                case SC_LABEL:
                case SC_MOC:
                case SC_MOE:
                case SC_MOU:
                case SC_REG:
                case SC_REGPARM:
                case SC_STAT:
                case SC_STRTAG:
                case SC_TPDEF:
                default:
                    break;
            }
        }
        return symbol;

    }

    /**
     * Resolves a symbol relative to the specified stack frame address.
     */
    public SymbolInfo evaluateRelativeCSFrameSymbol(long lPC, long frameAddr, String varName, long varAddress) {
        // Resolves at the caller's PC instead of the current one, then rebases argument and
        // automatic symbols onto frameAddr only when the symbol says its location needs adjusting;
        // the sum is masked to 32 bits as in evaluateCurrentCSFrameSymbol. buildCallFrameEntry
        // uses this to show each frame's own argument values.
        SymbolInfo symbol = evaluateSymbolInfo(varName, lPC, false);
        if ((null != symbol) && (frameAddr > 0)) {
            switch (SymbolType.eSymbolClasses.get((int) symbol.Class())) {
                case SC_ARG:
                case SC_AUTOARG:
                case SC_AUTO:
                case SC_ARTIFICIAL:
                    if (symbol.requiresLocationAdjustment()) { // readjust based on the frame address

                        symbol.SetAddress(frameAddr + varAddress & 0x0ffffffffL);
                    }
                    break;
                case SC_EXT:
                case SC_LABEL:
                case SC_MOC:
                case SC_MOE:
                case SC_MOU:
                case SC_REG:
                case SC_REGPARM:
                case SC_STAT:
                case SC_STRTAG:
                case SC_TPDEF:
                default:
                    break;
            }
        }
        return symbol;
    }


    /**
     * Resolves in the scope of the current frame's address, or -1 when no frame is current; unlike
     * evaluateSymbolInfo it has no hex-address shortcut. Errors give null.
     */
    public SymbolInfo evaluateCSFrameSymbol(String expr, boolean ignoreChildren) {
        symbolView = getSymbolViewProvider();
        try {

            if (null != symbolView && null != expr) {
                MdbCallStackFrame mdbcsf = getCurrentCallStackFrame();
                long scopeAddr = -1;
                if (null != mdbcsf) {
                    scopeAddr = mdbcsf.address;
                }
                return symbolView.resolve(expr, scopeAddr, ignoreChildren);
            }
        } catch (SymbolViewException ex) {
            if (ex.getInternalErrValue() == SymbolViewException.eSymbolViewException.E_OUTOFSCOPE) {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Symbol: " + expr + " Out Of Scope", ex);
                return null;
            } else if (ex.getInternalErrValue() == SymbolViewException.eSymbolViewException.E_NOT_FOUND) {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Symbol: " + expr + " Not Found", ex);
                return null;
            } else {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Error - Unexpected error resolving symbol", ex);
                return null;
            }
        }
        return null;
    }

    /**
     * Refreshes a symbol's value from the target; false for a null symbol, a missing provider or
     * any symbol view error.
     */
    public boolean updateSymbolValue(SymbolInfo symbol) {

        symbolView = getSymbolViewProvider();
        try {
            if ((null == symbolView) || (null == symbol)) {
                return false;
            }
            return symbolView.readValueInformation(symbol);
        } catch (SymbolViewException ex) {
            if (ex.getInternalErrValue() == SymbolViewException.eSymbolViewException.E_OUTOFSCOPE) {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Symbol: " + symbol.Name() + " Out Of Scope", ex);
                return false;
            } else if (ex.getInternalErrValue() == SymbolViewException.eSymbolViewException.E_NOT_FOUND) {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Symbol: " + symbol.Name() + " Not Found", ex);
                return false;
            } else {
                m_Logger.logp(Level.FINEST, "MdbDebugger.class", "evaluateSymbolInfo()", "Error - Unexpected error resolving symbol", ex);
                return false;
            }
        }
    }


    /**
     * Resolves an SFR by name and reads its value; null when there is no register provider, the
     * name does not resolve or resolving throws. On first use the provider comes from the
     * assembly, so a started session is required.
     */
    public SFRegister evaluateSFR(String expr) {
        if (registerView == null) {
            registerView = assembly.getLookup().lookup(RegisterViewProvider.class);
        }
        try {
            if (null != registerView) {
                SFRegister reg = registerView.resolve(expr);
                readSFRValue(reg);
                return reg;
            }
        } catch (RegisterViewException ex) {
            m_Logger.logp(Level.INFO, "MdbDebugger.class", "evaluateSFRInfo()", "Error - Unexpected error resolving sfr name", ex);
            return null;
        }
        return null;

    }

    /**
     * Reads from the target only when the register is marked refresh-pending, so repeated calls
     * reuse the stored value; returns the provider's refreshed register, or the argument
     * unchanged.
     */
    public SFRegister readSFRValue(SFRegister reg) {
        if (registerView == null) {
            registerView = assembly.getLookup().lookup(RegisterViewProvider.class);
        }
        try {
            if ((null != registerView) && (null != reg) && (reg.RefreshPending())) {
                reg = registerView.readSFRValue(reg, true);
            }
        } catch (RegisterViewException ex) {
            m_Logger.logp(Level.INFO, "MdbDebugger.class", "SFRInfo()", "Error - Unexpected error resolving sfr name", ex);
        }
        return reg;
    }

    /**
     * Writes the register's current value to the target; returns the provider's result, or the
     * argument when there is no provider or the write fails.
     */
    public SFRegister writeSFRValue(SFRegister reg) {
        if (registerView == null) {
            registerView = assembly.getLookup().lookup(RegisterViewProvider.class);
        }
        try {
            if (null != registerView) {
                reg = registerView.writeSFRValue(reg);
            }
        } catch (RegisterViewException ex) {
            m_Logger.logp(Level.INFO, "MdbDebugger.class", "SFRInfo()", "Error - Unexpected error resolving sfr name", ex);
        }
        return reg;
    }

    /**
     * Parses the text into the register object with applyRegisterValue, then writes it as the
     * other overload does.
     */
    public SFRegister writeSFRValue(SFRegister reg, String value) {
        if (registerView == null) {
            registerView = assembly.getLookup().lookup(RegisterViewProvider.class);
        }
        try {
            if (null != registerView) {
                reg.applyRegisterValue(value);
                reg = registerView.writeSFRValue(reg);
            }
        } catch (RegisterViewException ex) {
            m_Logger.logp(Level.INFO, "MdbDebugger.class", "SFRInfo()", "Error - Unexpected error resolving sfr name", ex);
        }
        return reg;
    }

    /**
     * Tooltip text for a register limited to maxChars; an empty string for a null register or a
     * provider error.
     */
    public String getSFRToolTipMsg(SFRegister regInfo, int maxChars) {
        if (null != regInfo) {
            if (registerView == null) {
                registerView = assembly.getLookup().lookup(RegisterViewProvider.class);
            }
            try {
               return registerView.getSFRToolTipInfo(regInfo, maxChars);
            } catch (RegisterViewException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return "";
    }

    // Get a string representation of the enumerator matching the value passed in.
    // if formatEnum is true, then append the value to the enumerator name.
    private String getEnumeration(SymbolInfo symInfo, String value, boolean formatEnum) {
        // Enumerator text for value: only enum symbols get one, and only while stopped; the lookup
        // uses the PC. Typedefs pass the outer test but produce an empty string. With formatEnum
        // the raw value is appended, e.g. RED for 1 becomes RED == (1); an empty enumerator is
        // returned without it. A lookup error returns value followed by the uninitialized-enum
        // text.
        String Enum = "";
        String EnumSuffix = NbBundle.getMessage(MdbDebugger.class, "ERR_UnitializedEnum");
        symbolView = getSymbolViewProvider();
        if (null != symInfo
                && (symInfo.getSymbolInfo().isTypedef() || symInfo.isEnum()) && isStopped()) {
            long lPC = mdb.GetPC();
            try {
                if (symInfo.isEnum()) {
                    Enum = symbolView.getEnumeratorFromValue(symInfo, lPC, value);
                    if (formatEnum && !Enum.isEmpty()) {
                        Enum += " == (" + value + ")";
                    }
                }

            } catch (SymbolViewException ex) {
                Enum = value;
                Enum += " " + EnumSuffix;
            }
        }

        return Enum;
    }

    /**
     * With IntegralsOnly, reads just integral member values and returns the view value, turning a
     * non-empty enum value into enumerator text; a read that reports false leaves the empty
     * string. Otherwise it defers to the full getSymbolValue. Errors are printed and give the
     * empty string.
     */
    public String getSymbolValue(SymbolInfo symInfo, boolean IntegralsOnly) {
        String value = "";
        symbolView = getSymbolViewProvider();
        if (null != symbolView) {
            try {
                if (IntegralsOnly) {
                    if (symbolView.readIntegralMemberValuesOnly(symInfo)) {
                        value = symInfo.getViewValue();
                        if (symInfo.isEnum()) {
                            if (!value.isEmpty()) {
                                value = getEnumeration(symInfo, symbolView.getFormattedValue(symInfo, symInfo.getViewFormat()), true);
                            }
                        }
                    }
                } else {
                    value = getSymbolValue(symInfo);
                }
            } catch (SymbolViewException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return value;
    }

    /**
     * Full read of the symbol. A pointer-like parent shows the value at the end of its dereference
     * chain; other symbols, and a read that reports false, show the formatted integral value.
     */
    public String getSymbolValue(SymbolInfo symInfo) {
        String value = "";
        symbolView = getSymbolViewProvider();
        if (null != symbolView) {
            try {
                if (symbolView.readValueInformation(symInfo)) {

                    if (symInfo.isPointerLikeObjectParent()) {
                        value = symInfo.getFinalPointerDereferenceValue();
                    } else if (symInfo.isEnum() && !value.isEmpty()) {
                        value = getEnumeration(symInfo, value, true);
                    } else {
                        value = symInfo.getFormattedIntegralValue();
                    }
                } else {
                    value = symInfo.getFormattedIntegralValue();
                }
            } catch (SymbolViewException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return value;
    }

    /**
     * Formats a symbol's value in the given numeric format; the literal Error is returned when
     * there is no provider or formatting throws.
     */
    public String getFormattedValueString(SymbolInfo symbol, CommonEnumerations.eNumericFormat format) {
        symbolView = getSymbolViewProvider();
        if (null != symbolView) {
            try {
                return symbolView.getFormattedValue(symbol, format);
            } catch (SymbolViewException ex) {
                Exceptions.printStackTrace(ex);
                return "Error";
            }
        }
        return "Error";
    }

    /**
     * Writes a text value into the symbol on the target; false when there is no provider or the
     * write throws.
     */
    public boolean updateSymbolValue(SymbolInfo symInfo, String value) {

        symbolView = getSymbolViewProvider();
        if (null != symbolView) {
            try {
                return symbolView.writeValue(symInfo, value);
            } catch (SymbolViewException ex) {
                Exceptions.printStackTrace(ex);
                return false;
            }
        }
        return false;
    }

    /**
     * Only initializes all registers in the provider and always returns null; getSFRList(boolean)
     * is the one that returns the list.
     */
    @Deprecated
    public LinkedList<SFRegister> getSFRList() {
        if (registerView == null) {
            registerView = assembly.getLookup().lookup(RegisterViewProvider.class);
        }
        try {
            if (null != registerView) {
                registerView.getInitializedRegisters(RegisterViewProvider.eRegisterMemFilter.eAllRegisters);
            }

        } catch (Exception ex) {
            m_Logger.logp(Level.INFO, "MdbDebugger.class", "getSFRList()", "Unexpected error retrieving sfr names", ex);
        }
        return null;
    }

    /**
     * includeNMMR true selects every register, false only special function registers; returns the
     * initialized registers, or null on error or with no provider.
     */
    public LinkedList<SFRegister> getSFRList(boolean includeNMMR) {
        if (registerView == null) {
            registerView = assembly.getLookup().lookup(RegisterViewProvider.class);
        }
        try {

            RegisterViewProvider.eRegisterMemFilter filter =
                    includeNMMR ? RegisterViewProvider.eRegisterMemFilter.eAllRegisters :
                    RegisterViewProvider.eRegisterMemFilter.eSFRegister;
            if (null != registerView) {
                SFRegisters regs = registerView.getInitializedRegisters(filter);
                return regs.getAllRegisters();
            }
        } catch (Exception ex) {
            m_Logger.logp(Level.INFO, "MdbDebugger.class", "getSFRList()", "Unexpected error retrieving sfr names", ex);
        }
        return null;
    }

    /**
     * Names of global symbols. The array is sized to all globals but only kept names are written,
     * in order, so trailing slots stay null; e.g. 5 globals with 2 kept give two names then three
     * nulls. Names that are empty or start with an underscore are skipped, and only static and
     * external classes are kept, statics with their file-qualified name when they have one. Any
     * error is logged and whatever was filled is returned.
     */
    public String[] getGlobalSymbolsList(boolean includeFunctions) {
        String[] names = null;
        symbolView = getSymbolViewProvider();
        if (null != symbolView) {
            try {

                LinkedList<Symbol> symbols = (LinkedList<Symbol>) symbolView.getSymbols(ISymbol.eSymbolScope.SYMBOLS_GLOBAL, 0);

                if (null != symbols) {
                    int idx = 0;
                    names = new String[symbols.size()];
                    for (Symbol sym : symbols) {
                        if (!sym.Name().isEmpty()) {
                            if (includeFunctions) {
                                // With functions: functions, or any symbol with an address of 0 or
                                // more; without: non-functions with such an address.
                                if (!sym.Name().startsWith("_") && (SymbolType.IsFcn(sym.Type()) || (sym.Address() >= 0))) {
                                    if (sym.Class() == SymbolType.eSymbolClasses.SC_STAT.value()) { // add scope to static file symbols
                                        if (!sym.fileScopeQualifiedName().isEmpty()) {
                                            names[idx++] = sym.fileScopeQualifiedName();
                                        } else {
                                            names[idx++] = sym.Name();
                                        }
                                    } else if (sym.Class() == SymbolType.eSymbolClasses.SC_EXT.value()) {
                                        names[idx++] = sym.Name();
                                    }

                                }
                            } else {
                                if (!SymbolType.IsFcn(sym.Type()) && !sym.Name().startsWith("_") && (sym.Address() >= 0)) {
                                    if (sym.Class() == SymbolType.eSymbolClasses.SC_STAT.value()) { // add scope to static file symbols
                                        if (!sym.fileScopeQualifiedName().isEmpty()) {
                                            names[idx++] = sym.fileScopeQualifiedName();
                                        } else {
                                            names[idx++] = sym.Name();
                                        }
                                    } else if (sym.Class() == SymbolType.eSymbolClasses.SC_EXT.value()) {
                                        names[idx++] = sym.Name();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                m_Logger.logp(Level.INFO, "MdbDebugger.class", "getSymbolList()", "Unexpected error retrieving symbol names", ex);
            }
        }
        return names;

	}

    /**
     * Locals of the given frame as name and offset pairs, looked up at the frame's scope address;
     * an empty list when the frame is null, there is no provider, or the lookup fails.
     */
    public LinkedList<MdbVariable> getCSFrameLocalVariables(MdbCallStackFrame mdbcsf) {
        LinkedList<MdbVariable> vars = new LinkedList<MdbVariable>();
        LinkedList<Symbol> locals = null;
        symbolView = getSymbolViewProvider();
        if (null != symbolView) {
            try {
                long scopeAddr = -1;
                if (null != mdbcsf) {
                    scopeAddr = mdbcsf.address;
                }
                if (scopeAddr != -1) { // frame is valid so look up its locals
                    locals = (LinkedList<Symbol>) symbolView.getLocalSymbols(scopeAddr);
                    if (null != locals) {
                        for (Symbol s : locals) {
                            MdbVariable var = new MdbVariable(s.Name(), s.Address(), null, null);
                            if (null != var) {
                                vars.add(var);
                            }
                        }
                    }
                }
            } catch (SymbolViewException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return vars;
	}

    /**
     * Text the symbol view logged for the last failure on this expression, or an empty string
     * without a provider.
     */
    public String getExpressionError(String expr) {
        symbolView = getSymbolViewProvider();
        if (null != symbolView) {
            return symbolView.getLoggedErrorMsg(expr);

        }
		return "";
	}

    /**
     * Error status for an expression: the symbol view's logged status, with NotRecognized
     * rechecked as a register name, which turns it into NoError when the register provider
     * resolves it.
     */
    public CommonObjects.eErrorLogTypes getExpressionErrorStatus(String expr) {
        CommonObjects.eErrorLogTypes error = CommonObjects.eErrorLogTypes.Unknown;
        SymbolViewProvider symbolView = getSymbolViewProvider();
        if (null != symbolView) {
            error = symbolView.getLoggedErrorStatus(expr);
        }
        if (error.equals(CommonObjects.eErrorLogTypes.NotRecognized)) {
            // Unrecognized so check to see if this is a valid SFR name
            RegisterViewProvider registerView = getRegisterViewProvider();
            if (null != registerView) {
                try {
                    SFRegister reg = registerView.resolve(expr);
                    if (null == reg) {
                        return error;
                    }
                    return CommonObjects.eErrorLogTypes.NoError;
                } catch (RegisterViewException ex) {
                    return error;
                }
            }
        }
        return error;
    }

    /**
     * Empties the shared buffer and expands from the top symbol; only evaluate calls it, under its
     * lock.
     */
    private String expandToolTipExpression(SymbolInfo symbolInfo) {
        expandedExpressionBuf.delete(0,expandedExpressionBuf.length());
        expandedExpressionBuf.ensureCapacity(MAX_EXPANDED_EXPRESSION_SIZE);
        return expandMemberTooltipInfo(symbolInfo);

    }

    /**
     * Appends one line per shown member, made of the address label, address, qualified name and
     * value, and recurses into members that have no value of their own but have children. Enums
     * and terminal pointers first get a line for the symbol itself. Once the buffer passes the
     * size limit after a line, the text so far is returned.
     */
    private String expandMemberTooltipInfo(SymbolInfo symbolInfo) {
        if (null == symbolInfo) { // not expanded any further
            return "";
        }
        // A pointer-like parent, or a pointer-like object with no members, is a terminal pointer:
        // its own formatted value is shown instead of an expansion.
        boolean artificialPtrMember = symbolInfo.isPointerLikeObjectParent() ||
               ( symbolInfo.isPointerLikeObject() &&  0 == symbolInfo.getMemberCount());
        if (symbolInfo.isEnum() || artificialPtrMember) { // enum or terminal pointer: show the value itself
                expandedExpressionBuf.append(NbBundle.getMessage(MdbDebugger.class,"LABEL_Address")).append(" = ").
                        append(symbolInfo.getViewAddress()).append(",   ").
                        append(symbolInfo.getQualifiedName()).append(" = ");
                // Called for its effect of reading the value into the symbol; the returned text is
                // ignored and the formatted value is taken from the symbol next.
                getSymbolValue(symbolInfo);
                if (artificialPtrMember) {
                   expandedExpressionBuf.append(symbolInfo.getFormattedIntegralValue());
                }
                else {
                   expandedExpressionBuf.append(getEnumeration(symbolInfo,
                           symbolInfo.getFormattedIntegralValue(), true) );
                }
               expandedExpressionBuf.append("\n");
        }
        for (SymbolInfo member : symbolInfo.getMembers()) {
            String memberValue = "";
            // Final-level mode reads only integral values; otherwise leaf items and memberless
            // pointer-like parents get a full read, including dereference.
            if (ToolTipExpandFinalLevelMembersOnly) {
                getSymbolValue(member, true); // just gather simple fundamental types
            }
            else {
                if (member.isLeafItem()) {
                    getSymbolValue(member);  // This will get value and perform deref if a pointer-like object
                }
                else if (member.isPointerLikeObjectParent() && 0 == member.getMemberCount()) {
                    getSymbolValue(member);
                }
             }
            // A member with an empty view value gets no line of its own and may be recursed into
            // below.
            memberValue = member.getViewValue();
            if (memberValue.length() != 0) {

                expandedExpressionBuf.append(NbBundle.getMessage(MdbDebugger.class,"LABEL_Address")).append(" = ").
                        append(member.getViewAddress()).append(",   ").
                        append(member.getQualifiedName()).append(" = ");
                if (member.isEnum()) {
                    expandedExpressionBuf.append(getEnumeration(member,
                            member.getFormattedIntegralValue(), true));
                }
                else {
                    expandedExpressionBuf.append(member.getViewValue());
                }
                expandedExpressionBuf.append("\n");
                // The size check follows the append, so the line that crosses the limit is kept
                // and the expansion then stops.
                if (expandedExpressionBuf.length() <= MAX_EXPANDED_EXPRESSION_SIZE) {
                    // For now only expand one level of pointers
                    if (member.isPointerLikeObjectParent() && member.getMemberCount() == 1) {
                        // Expand with the artificial member that holds the dereferenced value
                        expandMemberTooltipInfo(member.getFieldMember(0));
                    }
                    continue;
                }
                // Return the symbol with the last full member
                return expandedExpressionBuf.toString();

            } else if ((member.getMemberCount() > 0)) { // member without a value: expand its children
                if (expandedExpressionBuf.length() <= MAX_EXPANDED_EXPRESSION_SIZE) {
                    // In final-level mode nested members are not expanded when the parent has more
                    // than one member, and get a disabled-evaluation line instead; a single-member
                    // parent still recurses.
                    if (ToolTipExpandFinalLevelMembersOnly && symbolInfo.getMemberCount() > 1 ) { // don't expand while doing final element
                        expandedExpressionBuf.append(NbBundle.getMessage(MdbDebugger.class,"LABEL_Address")).append(" = ").
                                append(member.getViewAddress()).append(",   ").
                                append(member.getQualifiedName()).append(" = " +
                                NbBundle.getMessage(MdbDebugger.class,"CTL_Tooltip_Symbol_Member_Evaluation_Disabled") + "\n");
                        continue;
                    }
                   expandMemberTooltipInfo(member);
                    continue;
                }
                // Return the symbol with the last full member
                return expandedExpressionBuf.toString();
            }
        }
        return expandedExpressionBuf.toString();
    }

    /**
     * Counts nested members below the top level: each member with children adds its child count,
     * then recursion adds deeper levels; the top-level members themselves are not counted. E.g.
     * members A with 3 leaf children and a leaf B give 3.
     */
    private int getChildMemberCount(SymbolInfo symInfo, int count) {
        int accum = count;
        for (SymbolInfo s : symInfo.getMembers()) {
            if (s.getMemberCount() > 0) {
                accum += s.getMemberCount();
                accum = getChildMemberCount(s, accum);
            }
        }
        return accum;
    }

    /**
     * This is a fairly simple heuristic that determines if a variable should be displayed in a tool tip
     */
    private SymbolInfo symbolIsToolTipCandidate(String expr, int maxArrayDepth) {
        // A first shallow resolve decides the kind; arrays, structs, enums and pointers are then
        // resolved again with members. Null means no tooltip: the name does not resolve, or a
        // struct or enum has more than 768 nested members.
        SymbolInfo symbol = evaluateSymbolInfo(expr, true);
        ISymbol.ArrayInfo aryInfo = null;
        if (symbol != null) {
            if (symbol.isArray()) { // fully expand arrays unless told not to

                // Without a caller limit, arrays of structs get depth 30 and other arrays 50; in
                // final-level mode every array gets 50.
                if (maxArrayDepth <= 0) {
                    if (!ToolTipExpandFinalLevelMembersOnly) {
                        if (symbol.isStruct()){
                            maxArrayDepth = 30;
                        }
                        else {
                            maxArrayDepth = 50;
                        }
                    }
                    else {
                        maxArrayDepth = 50;
                    }
                }
                symbol = evaluateSymbolInfoWithDepthLimit(expr, maxArrayDepth);  // Does not set it as current symbol
                return symbol;
            } else if (symbol.isStruct()) {
                symbol = evaluateSymbolInfo(expr, false);
                // Structs are size-checked only outside final-level mode; enums are checked in
                // both modes.
                if (null != symbol && !ToolTipExpandFinalLevelMembersOnly) {// don't expand more than 768 members
                    if (getChildMemberCount(symbol, 0) > 768) {
                        return null;
                    }
                }
            } else if (symbol.isEnum()) {
                symbol = evaluateSymbolInfo(expr, false);
                if (null != symbol) {// don't expand more than 768 members
                    if (getChildMemberCount(symbol, 0) > 768) {
                        return null;
                    }
                }

            } else {
                // A pointer is resolved with members, and that result is kept only when it has
                // members; otherwise the shallow symbol stays.
                if (symbol.isPointer() || symbol.isPointerPointer()) {
                    SymbolInfo tempSymbol = evaluateSymbolInfo(expr, false);
                    if (null != tempSymbol && 0 != tempSymbol.getMemberCount()) {
                        symbol = tempSymbol;
                    }
                }
                // Fall back to the default data size when no size was derived
                if (0 == symbol.getDerivedIntrinsicSize()) {
                    // With no derived size the provider assigns its default data size so the value
                    // can still be read.
                    SymbolViewProvider svp = this.getSymbolViewProvider();
                    if (null != svp) {
                        svp.setDefaultDataSize(symbol);
                    }
                }
            }
        }
        return symbol;
    }

    // Flushes the values stored on all symbols within a member information chain
    private void flushSymbolInfoObject(SymbolInfo symInfo) {
        // Runs after each member expansion in evaluate, so values read for the tooltip are not
        // kept in the symbol tree.
        for (SymbolInfo s : symInfo.getMembers()) {
            s.clear(); // flush this level and anything lower
        }
    }

    /**
     * A preference read that throws gives false, not the Default passed in.
     */
    private boolean getBooleanProperty(String property, boolean Default) {
        try {
            return NbPreferences.root().getBoolean(property, Default);
        }
        catch (Exception ex){
            return false;
        }

    }
    /**
     * Builds tooltip text for an expression. Under the lock on this object the final-level mode is
     * reread and the expression checked as a tooltip candidate; failing that, it is tried as a
     * register, then as a logged expression error, and finally answered with the too-many-elements
     * message. A candidate gets a view format by type, then either one address and value line or a
     * member expansion.
     */
    public String evaluate(String expr, int maxArrayDepth) {
        SymbolInfo symbol = null;
        String toolTipMsg = "";
        // The lock makes tooltips one at a time, because the expansion buffer and the mode flag
        // are shared fields.
        synchronized (this) {    // ToolTip evaluates only one at a time
            ToolTipExpandFinalLevelMembersOnly =
                    getBooleanProperty(TOOLTIP_EXPAND_FINAL_LEVEL_MEMBERS_ONLY_OPTION_PREFERENCE,
                    false);
        if ((symbol = symbolIsToolTipCandidate(expr, maxArrayDepth)) == null) {

            // evaluateSFR returns null for unknown names and evaluate(SFRegister) turns that into
            // an empty string, so the next fallback is tried.
            toolTipMsg = evaluate(evaluateSFR(expr));
            if (!toolTipMsg.isEmpty()) {
                return toolTipMsg;
            }
            toolTipMsg = getExpressionError(expr);
            if (null != toolTipMsg && !toolTipMsg.isEmpty()) {
                return toolTipMsg;
            }
            return NbBundle.getMessage(MdbDebugger.class, "CTL_Debug_Symbol_Too_Many_Elements");
        } else if (null != symbol) {

            // View format by type: float IEEE, double the double format, char or unsigned char
            // arrays ASCII, everything else default.
            if (symbol.isFloat()) {
                symbol.setViewFormat(CommonEnumerations.eNumericFormat.eFmtIEEE, true);
            }
            else if (symbol.isDouble()) {
                 symbol.setViewFormat(CommonEnumerations.eNumericFormat.eFmtDouble, true);
            }
            else if (symbol.isArray() && !symbol.isStruct()) {
                SymbolType.eFundamentalType type =  SymbolType.eFundamentalType.get(SymbolType.BaseType(symbol.Type()));
                 if (type == SymbolType.eFundamentalType.ST_CHAR || type == SymbolType.eFundamentalType.ST_UCHAR) {
                     symbol.setViewFormat(CommonEnumerations.eNumericFormat.eFmtAscii, true);
                 }
                 else {
                    symbol.setViewFormat(CommonEnumerations.eNumericFormat.eFmtDefault, true);
                 }

            }
            else {
                symbol.setViewFormat(CommonEnumerations.eNumericFormat.eFmtDefault, true);
            }
            // Integral-only read of the top symbol; a non-empty value with no members makes a
            // single line.
            toolTipMsg = getSymbolValue(symbol, true);
            String address = symbol.getViewAddress();
            if (toolTipMsg.length() != 0 && symbol.getMemberCount() == 0) {
                // The expression as typed labels the value, except for dynamic expressions and
                // SC_MOC class symbols, which use the qualified name.
                if (!symbol.isDynamicExpression()
                        && symbol.Class() != SymbolType.eSymbolClasses.SC_MOC.value()) {
                    return NbBundle.getMessage(MdbDebugger.class, "LABEL_Address") + " = " + address + ",    "
                            + expr + " = " + toolTipMsg;
                } else {
                    return NbBundle.getMessage(MdbDebugger.class, "LABEL_Address") + " = " + address + ",    "
                            + symbol.getQualifiedName() + " = " + toolTipMsg;
                }
            } else { // Resolved symbol has members to display
                // Symbols with members, or with no value, are expanded into the shared buffer, and
                // the member values are flushed afterwards.
                toolTipMsg = expandToolTipExpression (symbol);
                flushSymbolInfoObject(symbol);
                if (toolTipMsg.length() != 0) {
                    return toolTipMsg;
                }

            }
        }

        return toolTipMsg;
        }
    }

    /**
     * Register tooltip at 80 columns; empty for a null register or a provider error. It uses the
     * cached registerView field directly.
     */
    public String evaluate(SFRegister reg) {
        try {
            if (null == reg) {
                return "";
            }
            return (null != reg) ? registerView.getSFRToolTipInfo(reg, 80) : "";      // 80 columns
        } catch (RegisterViewException ex) {
            Exceptions.printStackTrace(ex);
            return "";
        }
    }

    public boolean comparePaths(String path1, String path2) {
        return false;
    }

    public boolean isDisassemblyMode() {
        return false;
    }

    /**
     * IOManager of the first DebuggerOutput among the session's lazy action listeners, or null
     * when there is none.
     */
    public IOManager getDebuggerIOMgr() {
        List<? extends LazyActionsManagerListener> lamls = getContextProvider().lookup(null, LazyActionsManagerListener.class);
        if (null != lamls) {
            for (LazyActionsManagerListener lal : lamls) {
                if (lal instanceof DebuggerOutput) {
                    return ((DebuggerOutput) lal).getIOManager();
                }
            }
        }
        return null;
    }

    /**
     * Provides an instance of the make-project FileOwnerQueryImplementation
     */
    private static synchronized MakeProjectFileOwnerQuery getMakeProjectInstance() {
        // The lookup result is created once, with a listener that clears cache whenever the
        // registered implementations change.
        if (implementations == null) {
            implementations = Lookup.getDefault().lookupResult(FileOwnerQueryImplementation.class);
            implementations.addLookupListener(new LookupListener() {

                @Override
                public void resultChanged(LookupEvent ev) {
                    synchronized (FileOwnerQuery.class) {
                        cache = null;
                    }
                }
            });
        }

        // Scans the registered implementations for the make-project query while cache is null;
        // returns the first match or null.
        if (cache == null) {
            for (FileOwnerQueryImplementation impl : implementations.allInstances()) {
                if (impl instanceof MakeProjectFileOwnerQuery) {
                    return (MakeProjectFileOwnerQuery)impl;
                }
            }
        }

        return null;
    }

    /**
     * Project owners of a breakpoint's file. When the file does not map to a FileObject or has no
     * owners, every open project whose directory path the breakpoint's control UUID info contains
     * is taken instead.
     */
    public LinkedList<Project> getFileOwners(MdbBreakpoint mdbBP) throws MalformedURLException {
        assert (mdbBP instanceof MdbBreakpoint);
        FileObject fo = URLMapper.findFileObject(new URL(mdbBP.getURL()));
        LinkedList<Project> projectOwners = (null != fo) ? getFileOwners(fo) : new LinkedList<Project>();

        if (null == projectOwners || projectOwners.isEmpty()) { // Owner maybe null if not in a loaded project or directory, so check the control point resource string matches the project path
            Project[] projects = OpenProjects.getDefault().getOpenProjects();
            if (null != projects && projects.length != 0) {
                for (Project p : projects) {
                    if (mdbBP.containsProjectUUID(p.getProjectDirectory().getPath())) {
                        projectOwners.add(p);
                    }
                }
            }
        }
        return projectOwners;
    }

    /**
     * Owners of a file through the make-project query, with archive entries mapped to their
     * archive first. The active debug session's project goes to the front when it owns the file
     * itself, or replaces an owner that is one of its direct dependences; e.g. an owner lib of the
     * active app gives app. A null file throws NullPointerException.
     */
    public static LinkedList<Project> getFileOwners(FileObject file) {
        if (file == null) {
            throw new NullPointerException("Passed null to getFileOwners(FileObject)");   // NOI18N
        }

        LinkedList<Project> projectOwners = new LinkedList<Project>();
        FileObject archiveRoot = FileUtil.getArchiveFile(file);

        if (archiveRoot != null) {
            file = archiveRoot;
        }

        // check makefile specialization
        MakeProjectFileOwnerQuery mpfoi = getMakeProjectInstance();

        if (mpfoi != null) {
            Project activeDebugProject = null;
            MdbDebugger dbg = null;
            if ((dbg = getMdbDebugger()) != null) {
                activeDebugProject = dbg.getProject();
            }

            for (Project p : mpfoi.getOwners(file)) {
                if ((null != activeDebugProject && activeDebugProject.equals(p))) {
                    projectOwners.add(0, activeDebugProject);
                } else if ((null != activeDebugProject)
                        && (MdbDebugger.isSubProjectOfAnotherProject(p, activeDebugProject))) {
                    projectOwners.add(0, activeDebugProject); // Lowest level project
                } else {
                    projectOwners.add(p);
                }
            }
        }
        if (projectOwners.isEmpty()) {
            m_Logger.log(Level.FINE, "getOwner({0}) -> nil", file);
        }
        return projectOwners;
    }

    /**
     * True when the first argument is one of the direct native-project dependences of the second;
     * a NullPointerException, as from a project without a NativeProject, gives false.
     */
    private static boolean isSubProjectOfAnotherProject(Project parent, Project otherProjects) {
        try {
            NativeProject np = otherProjects.getLookup().lookup(NativeProject.class);
            for (NativeProject subNativeProject : np.getDependences()) {
                Project subproject = (Project) subNativeProject.getProject();
                if (subproject.equals(parent)) {
                    return true;

                }
            }
        } catch (NullPointerException ex) {
            return false;
        }
        return false;
    }

    /**
     * Returns the project of the given PAE if it owns the breakpoint, otherwise null.
     */
    private Project breakPointOwnerFromCurrentPAE(ProjectActionEvent pae, Breakpoint bp) {
        // Returns the launch event's project when it owns the breakpoint, else null; the active
        // project must be a MakeProject. Line breakpoints need a file owner that is the active
        // project or one of its direct dependences, and the breakpoint's UUID info must contain
        // the active project's directory path. Other breakpoints only need that info to contain
        // the active directory or a dependence's directory. Anything that is not an MdbBreakpoint
        // gives null.
        if (pae != null && bp instanceof MdbBreakpoint) {
            Project activeProj = pae.getProject();
            MdbBreakpoint mdbBP = (MdbBreakpoint)bp;
            // Must have target file owner to determine which project is being referenced by this break point
            if (mdbBP instanceof LineBreakpoint) {
                try {
                    LineBreakpoint lbp = (LineBreakpoint) mdbBP;
                    for (Project prj : getFileOwners((MdbBreakpoint) bp)) {
                        if ((null != prj && activeProj instanceof MakeProject)) {
                            if (prj.equals(activeProj)) {
                                FileObject fo = activeProj.getProjectDirectory();
                                if (null != fo && null != fo.getPath()) {
                                    if (mdbBP.containsProjectUUID(fo.getPath())) {
                                        return activeProj; // Current project contains owner of break point

                                    }
                                }
                            } else if (isSubProjectOfAnotherProject(prj, activeProj)) {
                                // the active project is a parent of the owning project
                                FileObject fo = activeProj.getProjectDirectory();
                                if (null != fo && null != fo.getPath()) {
                                    if (mdbBP.containsProjectUUID(fo.getPath())) {
                                        return activeProj; // Current project contains owner of break point
                                    }
                                }
                            }
                        }
                    }
                }  catch (MalformedURLException ex) {
                    Exceptions.printStackTrace(ex);
                }
           }
            // data breakpoints
            else if (activeProj instanceof MakeProject) {
                try {
                   if (mdbBP.containsProjectUUID(activeProj.getProjectDirectory().getPath())) {
                       return activeProj; // Current project contains data break point
                   }
                   // If a parent project use the dependencies to search for the project reference
                    NativeProject np = activeProj.getLookup().lookup(NativeProject.class);

                    for (NativeProject subNativeProject : np.getDependences()) {
                        Project subproject = (Project) subNativeProject.getProject();
                        if (mdbBP.containsProjectUUID(subproject.getProjectDirectory().getPath())) {
                           return activeProj; // Current project contains data break point
                        }

                    }
                   return null;
                }  catch (NullPointerException ex) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Creates a control point for a breakpoint that has none and copies its settings: file and
     * line, delay and pass counts, the trigger, interrupt and stopwatch options only where the
     * emulator supports them, the halt condition and the complex breakpoint sequence fields. With
     * an owner, the project name and new UUID are recorded on the breakpoint and breakpoints are
     * saved. Exceptions are ignored and the control point is still returned; without a store it is
     * null.
     */
    private WritableControlPoint addBPToCPMOnTheFly(Project Owner, WritableControlPointStore wcps, MdbBreakpoint cbp, EmulationCapabilities emuCap) {
        boolean ret = false;
        assert ((cbp instanceof LineBreakpoint) || (cbp instanceof DataBreakpoint));

        WritableControlPoint wcp = null;
        if (null != wcps) {
            wcp = wcps.getNewControlPoint();
        }
        try {
                if (null != wcp) {
                    wcp.setFileNameAndLine(cbp.getPath(),cbp.getLineNumber());
                    wcp.setDelayCount(cbp.getDelayCount());
                    wcp.setPassCount(cbp.getPassCount());
                     // only applied when the emulator supports it
                    if ((null != emuCap) && emuCap.getTriggerOutSupported()) {
                        wcp.setTriggerOut(cbp.getTriggerOut());
                    }
                     // only applied when the emulator supports it
                    if ((null != emuCap) && emuCap.getInterruptMatchSupported()) {
                        // Interrupt context maps as: break in interrupt to INT_ONLY, break in
                        // mainline to MAINLINE_ONLY, anything else to DONT_CONSIDER.
                        if (cbp.getBreakInterruptContext() == MdbBreakpoint.InterruptContextSettings.BreakInInterrupt  ) {
                            wcp.setInterruptMatch(ControlPoint.InterruptMatch.INT_ONLY);
                        }
                        else if (cbp.getBreakInterruptContext() == MdbBreakpoint.InterruptContextSettings.BreakInMainline) {
                            wcp.setInterruptMatch(ControlPoint.InterruptMatch.MAINLINE_ONLY);
                        }
                        else {
                             wcp.setInterruptMatch(ControlPoint.InterruptMatch.DONT_CONSIDER);
                        }

                    }
                   // only applied when the emulator supports it
                   if ((null != emuCap) && emuCap.getStopwatchSupported()) {
                       // Stopwatch toggle 0 is START, 1 is STOP, any other value NEITHER.
                       wcp.setStopwatchToggle((cbp.getStopwatchToggle() == 0) ?
                        ControlPoint.Toggle.START : (cbp.getStopwatchToggle() == 1) ?
                        ControlPoint.Toggle.STOP : ControlPoint.Toggle.NEITHER);
                   }
                   wcp.setHaltOnCondition(cbp.getHaltOnCondition());
                    wcp.setInSequence(Integer.valueOf(cbp.getComplexBreakpointComponentSequence()));
                    wcp.setSequencePosition(Integer.valueOf(cbp.getComplexBreakpointComponentSequencePos()));
                   wcp.setInAnd(Integer.valueOf(cbp.getComplexBreakpointComponentAnd()));
                   if (null != Owner) {
                       ProjectInformation prjInfo = Owner.getLookup().lookup(ProjectInformation.class);
                       if (prjInfo != null) {
                            cbp.addProjectUser(prjInfo.getDisplayName()); // add user now
                       }
                       cbp.setProjectControlUUIDInfo(Owner.getProjectDirectory().getPath(), wcp.getUUID());
                       // update the breakpoints on disk
                       MdbPersistenceManager.storeBreakpoints();
                   }
                  // The control point is enabled to match the breakpoint only when validation
                  // reports NO_FAIL, and a breakpoint that was invalid becomes valid then.
                  Object obj = wcp.validateNewEnabled(cbp.isEnabled());
                  if (ControlPointMediatorException.FailType.NO_FAIL.equals(obj)) {
                        wcp.setEnabled(cbp.isEnabled());// set the enable state
                        if (cbp.getValidity() == Breakpoint.VALIDITY.INVALID) {
                            cbp.setValid();
                        }
                  }
                }
            } catch (Exception ex) {
            }
        return wcp;
    }

    /**
     * Tells whether another live session's project owns bp. With one session or fewer nothing is
     * checked. The current session is tested first unless its launch event is this one's, then
     * every session other than the current one; a session whose engine or launch event is missing
     * is skipped, and a NullPointerException elsewhere gives false.
     */
    private boolean BreakpointIsActiveInAnotherDebugSession(Breakpoint bp) {
        try {

            // get the sessions
            Session[] sessions = DebuggerManager.getDebuggerManager().getSessions();
            ProjectActionEvent thisPAE=null;
            ContextProvider ctxt;
            // First test the current debug session because the project debug session maybe in the list twice
            if (lookupProvider != null) {
                thisPAE = lookupProvider.lookupFirst(null, ProjectActionEvent.class);
            }
            if (sessions != null && sessions.length > 1) {
                Session session = DebuggerManager.getDebuggerManager().getCurrentSession();
                MdbDebugger ActiveSessionDbgr =  (session.getCurrentEngine().lookupFirst(null, MdbDebugger.class));
                ctxt = ActiveSessionDbgr.getLookup();
                ProjectActionEvent paeCurrSession = ctxt.lookupFirst(null, ProjectActionEvent.class);
                if (!thisPAE.equals(paeCurrSession)) {
                    if (null != breakPointOwnerFromCurrentPAE(paeCurrSession, bp)) {
                        return true;

                    }
                }
            for (Session s: sessions) {
                if (!(s == null) && !s.equals(session)) {
                    try {

                        DebuggerEngine currentEngine = s.getCurrentEngine();
                        MdbDebugger sessionDbgr = currentEngine.lookupFirst(null, MdbDebugger.class);
                        ctxt = sessionDbgr.getLookup();
                        ProjectActionEvent pae = ctxt.lookupFirst(null, ProjectActionEvent.class);
                        if (null != breakPointOwnerFromCurrentPAE(pae, bp)) {
                            return true;

                        }
                    } catch (NullPointerException ex) {// session is not active or is being shut down
                        continue;
                    }
                }
            }
            }
        } catch (NullPointerException ex) {// session is not active or is being shut down
            return false;
        }
        return false;
    }

    /**
     * Project of the current session's launch event, or null when there is no session or any part
     * of the chain is missing.
     */
    public static Project getCurrentDebugSessionProject() {
        MdbDebugger sessionDbgr;
        ContextProvider ctxt;

        Session session = DebuggerManager.getDebuggerManager().getCurrentSession();
        if (session != null) {
            try {
                DebuggerEngine currentEngine = session.getCurrentEngine();
                sessionDbgr = currentEngine.lookupFirst(null, MdbDebugger.class);
                ctxt = sessionDbgr.getLookup();
                ProjectActionEvent pae  = ctxt.lookupFirst(null, ProjectActionEvent.class);
                return pae.getProject();
            } catch (NullPointerException ex) {// session is not active or is being shut down
               return null;
            }
        }
        return null;

    }

    /**
     * Copies the debugger manager's breakpoints into the assembly's control point store for this
     * session. Breakpoints owned by another session are skipped; those owned by this project and
     * enabled, or any when software breakpoints are on, are matched to their control point,
     * created when missing, and checked for resolvability and free resources. Breakpoints of other
     * projects are marked invalid. The store is committed and released at the end.
     */
    private void ValidateControlPoints() throws Exception {
        int bpInvalidCount = 0;
        int bpDisabledCount = 0;
        boolean softWareBPEnabled = false;
        // Throws NullPointerException without an assembly or mediator; cont only prints this,
        // while startup ends the session.
        if (null == assembly) {
            throw new NullPointerException ("ValidateControlPoints() - Error! ASSEMBLY object has not been initialized.");
        }
        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        if (null == cpm) {
           throw new NullPointerException ("ValidateControlPoints() - Assembly lookup of ControlPointMediator Failed!");
        }
        WritableControlPointStore wcps = null;
        if (null != DebuggerManager.getDebuggerManager() && null != cpm) {  // A bit paranoid
        try {
        // this gets an instance of the  interface which is used to change the
        // user's permanent settings
            wcps = cpm.getWritableControlPointStore();
            if (null == wcps) {
                m_Logger.log(
                    Level.INFO,
                    String.format("ValidateControlPoints() - Error! ControlPointMediator.getWritableControlPointStore() returned null!"));

            }
            else {
                // With software breakpoints on, disabled breakpoints are processed as well and the
                // hardware-resource warning at the end is skipped.
                softWareBPEnabled = wcps.getSoftwareBreakpointsEnabled();
            }


            Breakpoint[] bpts = DebuggerManager.getDebuggerManager().getBreakpoints();
            ProjectActionEvent pae = lookupProvider.lookupFirst(null, ProjectActionEvent.class);
            for (Breakpoint bp : bpts) {

                // skip breakpoints owned by another active debug session
                if (BreakpointIsActiveInAnotherDebugSession(bp)) {
                    continue;
                }
                // only add breakpoints owned by the current PAE project
                Project bpOwner = breakPointOwnerFromCurrentPAE(pae, bp);

               // Only breakpoints this project owns get control points; the outer else branch
               // below marks the rest invalid, except complex breakpoints.
               if (bp instanceof MdbBreakpoint && (null != bpOwner)) {
                    MdbBreakpoint cbp = (MdbBreakpoint)bp;
                  WritableControlPoint wcp = null;
                  // only valid actively enabled control points need WritableControlPoints assigned
                  if (cbp.isEnabled() || softWareBPEnabled) {
                        cbp.setValid();
                        if (null != wcps) {
                            // The control point is found by the UUID the breakpoint holds for the
                            // owner's directory path.
                            wcp = wcps.getWritableControlPoint(cbp.getProjectControlUUIDInfo(bpOwner.getProjectDirectory().getPath()));
                        }
                        // If there is no match and this is a line break point then try to revive it
                        if (null == wcp && cbp instanceof LineBreakpoint) {
                            FileObject fo = URLMapper.findFileObject(new URL(cbp.getURL()));
                            // A line breakpoint without a control point whose file has more than
                            // one owner may be shared between top-level projects, so the user is
                            // asked before one is allocated; with a single owner one is created
                            // without asking.
                            if (null != fo && getFileOwners(fo).size() > 1) {
                                String title = "";
                                String msg = "";
                                String projName = "";
                                // get the project name
                                ProjectInformation prjInfo = bpOwner.getLookup().lookup(ProjectInformation.class);
                                if (null != prjInfo) {
                                   projName = prjInfo.getDisplayName();
                                }

                                // this may be a break point shared by two or more top level projects
                                title = NbBundle.getMessage(MdbDebugger.class, "DLG_TITLE_SHARED_BP_INFORMATION");
                                if (cbp instanceof LineBreakpoint) {
                                    msg = String.format(NbBundle.getMessage(MdbDebugger.class, "FORMATTED_INFO_AUTO_ALLOCATED_SHARED_LINE_BP"),
                                        cbp.getLineNumber(), cbp.getPath(), projName);
                                }
                                else {
                                     msg = String.format(NbBundle.getMessage(MdbDebugger.class, "FORMATTED_INFO_AUTO_ALLOCATED_SHARED_DATA_BP"),
                                        ((DataBreakpoint)cbp).getAddress(), projName);
                                }

                                // Get confirmation that this breakpoint also belongs to the current project
                                int res = DebugPopupMsgUtils.InfoConfirmationDlgYesNo(title, msg);
                                // Yes: add this break point to the CPM and attach it to this project
                                if (0 == res) {
                                        // Answer 0 allocates a control point and attaches it to
                                        // this project; answer 1 disables the breakpoint with the
                                        // message; any other answer leaves it without a control
                                        // point.
                                        EmulationCapabilities emuCap = cpm.getEmulationCapabilities();
                                        wcp = addBPToCPMOnTheFly(bpOwner, wcps, cbp, emuCap);
                                    // No: disable this break point for this project only
                                } else if (1 == res) {
                                     cbp.setEnableStatus(false, msg);

                                }

                               if (null != wcp) {
                                   cbp.setProjectControlUUIDInfo(bpOwner.getProjectDirectory().getPath(), wcp.getUUID());
                               }
                            } else {
                                EmulationCapabilities emuCap = cpm.getEmulationCapabilities();

                                wcp = addBPToCPMOnTheFly(bpOwner, wcps, cbp, emuCap);
                            }
                        }
                        if (null != wcp) {
                           if (cbp instanceof LineBreakpoint ) {
                             // The breakpoint wins: a control point whose file or line differs is
                             // moved to the breakpoint's location.
                             if ((wcp.getFileName().compareTo(cbp.getPath()) != 0) || wcp.getFileLine() != cbp.getLineNumber()) {
                                  wcp.setFileNameAndLine(cbp.getPath(),cbp.getLineNumber());
                              }
                              // A resolvable control point is enabled only if resources allow: a
                              // disabled one, or one that fails validation for enabling, disables
                              // the breakpoint with the no-resources message and is counted;
                              // otherwise its break address is resolved.
                              if (wcp.resolvable()) {
                                 // test enable status - if no resources available can not enable - disable
                                ControlPointMediatorException.FailType ft = ControlPointMediatorException.FailType.NO_FAIL;
                                if (!wcp.getEnabled()) {
                                    bpDisabledCount++;
                                    cbp.setEnableStatus(false, NbBundle.getMessage(MdbPersistenceManager.class, "Breakpoint_Disabled_No_Resources" ));
                                 } else if ((ft = wcp.validateNewEnabled(true))
                                        != ControlPointMediatorException.FailType.NO_FAIL) {
                                    wcp.setEnabled(false);
                                    cbp.setEnableStatus(false, NbBundle.getMessage(MdbPersistenceManager.class, "Breakpoint_Disabled_No_Resources" ));
                                    bpDisabledCount++;
                                } else {
                                    wcp.resolveBreakAddress();
                                }
                            } else { //WritableControlPoint not resolvable
                                // An unresolvable location marks the breakpoint invalid and prints
                                // its line and path.
                                cbp.setInvalid(NbBundle.getMessage(MdbDebugger.class, "Breakpoint_Validity_Unresolvable"));
                                if (null != debuggerIoTab) {
                                    debuggerIoTab.printErrln(String.format(NbBundle.getMessage(MdbDebugger.class, "FORMATTED_ERR_Breakpoint_Invalid"),
                                        cbp.getLineNumber(), cbp.getPath()), null);
                                }
                           }

                        }
                        // Case Data Breakpoints
                        else if (cbp instanceof DataBreakpoint) {
                             // test enable status - if no resources available can not enable - disable
                            if (!wcp.getEnabled()) {
                                // Data breakpoints follow the same resource rule as line
                                // breakpoints.
                                bpDisabledCount++;
                                cbp.setEnableStatus(false, NbBundle.getMessage(MdbPersistenceManager.class, "Breakpoint_Disabled_No_Resources" ));
                            } else {
                                // test enable status - if no resources available can not enable - disable
                                ControlPointMediatorException.FailType ft = null;
                                if ((ft = wcp.validateNewEnabled(true))
                                        != ControlPointMediatorException.FailType.NO_FAIL) {
                                    wcp.setEnabled(false);
                                    cbp.setEnableStatus(false, NbBundle.getMessage(MdbPersistenceManager.class, "Breakpoint_Disabled_No_Resources" ));
                                    bpDisabledCount++;
                                } else {
                                    wcp.resolveBreakAddress();
                                    // Case: Debug symbol found at address
                                      if (!((DataBreakpoint) cbp).getSymbol().isEmpty()) {
                                            // For a symbol-based data breakpoint, the stored
                                            // address text is read with Long.decode, unparsable
                                            // text counting as 0, and replaced by the resolved
                                            // address as decimal text when they differ and the
                                            // resolved one is positive; e.g. stored 0x800 and
                                            // resolved 4096 store 4096.
                                            long bpAddr;
                                                try {
                                                    bpAddr = Long.decode(((DataBreakpoint) cbp).getAddress());
                                                } catch (NumberFormatException ex) {
                                                    bpAddr = 0;
                                                }
                                            long validatedBPAddr = wcp.getBreakAddress();
                                            if (validatedBPAddr != bpAddr && validatedBPAddr > 0) {
                                                String strVal;
                                                strVal = String.valueOf(validatedBPAddr);
                                                try {
                                                    if (!strVal.isEmpty()) {
                                                        if (Long.decode(strVal) >= 0) { // store the resolved address on the breakpoint
                                                            ((DataBreakpoint) cbp).setAddress(strVal);
                                                            if (validatedBPAddr == 34359738367L) { // no address can be found within the specified range
                                                                // mark bp invalid
                                                                String symbolName = ((DataBreakpoint) cbp).getSymbol();
                                                                cbp.setInvalid(NbBundle.getMessage(MdbDebugger.class, "FORMATTED_Data_Breakpoint_Validity_Unresolvable", symbolName));
                                                                if (null != debuggerIoTab) {
                                                                    debuggerIoTab.printErrln(NbBundle.getMessage(MdbDebugger.class, "FORMATTED_ERR_Data_Breakpoint_Invalid", symbolName), null);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (NumberFormatException ex) {
                                                }
                                            }
                                      }
                                }
                            }
                        }
                    // for now do not warn for complex BP type
                    } else if (!(cbp instanceof ComplexBreakpoint)) {
                        // No control point could be found or made: a breakpoint without a
                        // disabled-status message is marked unrecognized and counted invalid, and
                        // the log entry is written either way; complex breakpoints are left alone.
                        if (cbp.getDisabledStatusMessage() == null) {
                            cbp.setInvalid(NbBundle.getMessage(MdbDebugger.class, "Breakpoint_Unrecognized"));
                            bpInvalidCount++;
                        }
                        m_Logger.log(
                            Level.INFO,
                            String.format("Unexpected Error - Break point at line %d in file %s could not be found in the CPM Store.\nIt has been marked disabled\n",
                    cbp.getLineNumber(), cbp.getPath()));
                    }
                  }
                } else if (!(bp instanceof ComplexBreakpoint) && bp instanceof MdbBreakpoint ) { // break point is in a different project or file
                    // file not found so disable control point
                    MdbBreakpoint mdb = (MdbBreakpoint)bp;
                    // A breakpoint this project does not own is marked invalid with its general
                    // status text.
                    mdb.setInvalid(NbBundle.getMessage(MdbDebugger.class, "Status_Breakpoint_Unrecognized", mdb.getGeneralStatusInfo()));
                    bpInvalidCount++;
                    m_Logger.log(
                      Level.INFO,
                        String.format("Info - Break point could not be found in current project. It has been marked invalid\n"));
                }
            }
            // do this once if no break point resources available
            if (null !=  wcps) {
                // After the loop and only once: with software breakpoints off and no program
                // control points left, a suppressible warning is shown and printed, unless the
                // emulation capabilities report exactly one instruction breakpoint. The wording
                // depends on whether any breakpoint was disabled for lack of resources.
                if (!softWareBPEnabled && (0 ==  wcps.getNumberAvailableProgramControlPoints())) {
                    int maxProgramBP=0;
                    EmulationCapabilities emuCap = cpm.getEmulationCapabilities();
                    if (emuCap instanceof EmulationCapabilities){
                        maxProgramBP = emuCap.getMaxInstructionBPs();
                    }
                    if (maxProgramBP != 1) {
                        String title = NbBundle.getMessage(MdbPersistenceManager.class, "NO_HW_BP_RESOURCES_WARNING");
                        String msg;
                        if (bpDisabledCount > 0) {
                            msg = NbBundle.getMessage(MdbDebugger.class, "MSG_Max_Breakpoints_Exceeded");
                            DebugPopupMsgUtils.outputProjectSuppressiblePopupDlgMessage(msg, title, project, "NoBreakpointResourcesWarn", "NO_HW_BP_RESOURCES_WARN", 15);
                        } else { // resources not exceeded but no hardware breakpoints still available
                            msg = NbBundle.getMessage(MdbDebugger.class, "MSG_Max_Breakpoints_Exceeded_Only");
                            DebugPopupMsgUtils.outputProjectSuppressiblePopupDlgMessage(msg, title,
                                    project, "NoBreakpointResourcesWarn", "NO_HW_BP_RESOURCES_WARN", 15);
                        }
                        if (null != debuggerIoTab) {
                            debuggerIoTab.printErrln(NbBundle.getMessage(MdbDebugger.class, "MSG_Max_Breakpoints_Exceeded"), null);
                        }
                    }
                }
            }
        }  catch (ControlPointMediatorException ex) {
            // release the store so it is not leaked
            if (null != cpm && null != wcps) {
                cpm.releaseWritableControlPointStore(wcps);
            }
            m_Logger.log(
                    Level.INFO,
                    "Unexpected ControlPointMediatorException!",
                    ex);
            ex.printStackTrace();
        }
        finally {
            if (null != wcps) {
                // Commits the changes and releases the store; this runs after the exception
                // handler as well.
                cpm.commitAndReleaseWritableControlPointStore(wcps);
            }
        }
        }
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
        pcs.addPropertyChangeListener(propertyName, l);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener l) {
        pcs.removePropertyChangeListener(propertyName, l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    /**
     * Delegates to PropertyChangeSupport, which drops an event whose old and new values are equal
     * and non-null.
     */
    @Override
    public void firePropertyChange(String name, Object o, Object n) {
        pcs.firePropertyChange(name, o, n);
    }

    private static void fireBreakpointEvent(MdbBreakpoint breakpoint, MdbBreakpointEvent event) {
        breakpoint.fireCndBreakpointChange(event);
    }

    /**
     * open and its negation always differ, so this event is never dropped as unchanged.
     */
    public void fireDisUpdate(boolean open) {
        firePropertyChange(DIS_UPDATE, open, !open);
    }

    /**
     * Fires a breakpoint event on the first breakpoint matching the stop location and returns
     * true, or returns false when none matches. Line breakpoints match on line number and exact
     * path; address breakpoints match when their physical address equals the PC's, or when the
     * translator maps their address to the same line and file, and also trigger a disassembly
     * update.
     */
    private boolean outputBreakpointInfo(long lineno, String file) {
        Breakpoint[] bps = DebuggerManager.getDebuggerManager().getBreakpoints();


        for (Breakpoint bp : bps) {
            if (bp instanceof LineBreakpoint) {
                if (((MdbBreakpoint) bp).getLineNumber() == lineno && ((MdbBreakpoint) bp).getPath().compareTo(file) == 0) {
                    fireBreakpointEvent(((MdbBreakpoint) bp), new MdbBreakpointEvent(((MdbBreakpoint) bp), this, 0));
                    return true;
                }
            } else if (bp instanceof AddressBreakpoint) {
                String addr = ((AddressBreakpoint) bp).getAddress();
                // The address is parsed as decimal text, with an empty string taken as 0.
                long address = Long.parseLong((addr.isEmpty() ? "0" : addr));
                long PC = mdb.GetPC();
                long physAddress = address;
                // When the assembly offers a VATT, both the PC and the breakpoint address go
                // through GetPhysicalAddress before comparing; otherwise the raw values are
                // compared.
                VATT vatt = assembly.getLookup().lookup(VATT.class);
                if (vatt != null) {
                    PC = vatt.GetPhysicalAddress(PC);
                    physAddress = vatt.GetPhysicalAddress(address);
                }
                if (physAddress == PC) {
                    fireBreakpointEvent(((MdbBreakpoint) bp), new MdbBreakpointEvent(((MdbBreakpoint) bp), this, 0));
                    fireDisUpdate(true);
                    return true;
                } else {
                    // Fallback: the first source line at the breakpoint's address must have the
                    // same line number and file as the stop; a TranslatorException just moves on
                    // to the next breakpoint.
                    if (translator != null) {
                        try {
                            LinkedList<ISourceLine> slines = translator.sourceLinesFromAddress(address, true).result;
                            if (!slines.isEmpty() && slines.getFirst().Line() == lineno && file.equals(slines.getFirst().File())) {
                                fireBreakpointEvent(((MdbBreakpoint) bp), new MdbBreakpointEvent(((MdbBreakpoint) bp), this, 0));
                                fireDisUpdate(true);
                                return true;
                            }
                        } catch (TranslatorException ex) {
                        }
                    }
                }
            }
        }
        return false;
    }

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
        // Besides state changes, a currentThread change rebuilds the full context as a user
        // request, a currentCallStackFrame change is stored without firing again, and a
        // hot.configuration change from HotProject drops the cached symbol view.
        if (evt.getPropertyName().equals("state")) {
            // LOADING and PROGRAMMING need no action; READY hooks up watch listeners; STOPPED
            // rebuilds the call stack and shows the current line; RUNNING takes the current line
            // mark away; EXITED too, and ends the session.
            if (evt.getNewValue() == State.LOADING || evt.getNewValue() == State.PROGRAMMING) {
				// Do nothing, normal case immediately after program.
			} else if (evt.getNewValue() == State.READY) {

            // Each watch variable is added as a listener once; isListening keeps a second READY
            // from adding it twice.
            for (MdbWatchVariable mwatch : MdbWatchVariable.getMdbWatchVariables()) {
                if (!mwatch.isListening()) {
                    addPropertyChangeListener(mwatch);
                }
            }
            } else if (evt.getNewValue() == State.STOPPED) {
                // need to generate callstack
                updateContext(true);
                // The source view follows the freshly built frame; false lets showCurrentSource
                // choose disassembly by itself.
                showCurrentSource(false);
            } else if (evt.getNewValue() == State.RUNNING) {
                EditorContextBridge.removeCurrentLine();
            } else if (evt.getNewValue() == State.EXITED) {
                EditorContextBridge.removeCurrentLine();
				finish(false);
			}
		} else if (evt.getPropertyName().equals("currentThread")) {
            // false marks the rebuild as user-driven, so the full call stack is built whenever the
            // view is open, even under manual refresh.
            updateContext(false);
        } else if (evt.getPropertyName().equals("currentCallStackFrame")) {
            Object o = evt.getNewValue();
            if (o instanceof MdbCallStackFrame) {
                setCurrentCallStackFrameNoFire((MdbCallStackFrame)o);
            }
        } else if ((evt.getPropertyName().equals("watches")) ||
                (evt.getPropertyName().equals("watchesInit") ) ) {
            // watch changes need no handling here
        }
       else if (evt.getSource() instanceof HotProject) {
            if ((evt.getPropertyName().compareTo("hot.configuration")) == 0) {
                symbolView = null;
            }
		}
	}

    public boolean isAnimating() { // for bg display
        return animating;
    }

    /**
     * Receives tool events as the attached observer and turns them into state changes: HALT stops
     * and shows the coverage report, RUN marks running, KILL prints the last error and kills the
     * session, ANIMATE_STEP builds frames at once, and RESET either stops or refreshes. Other
     * objects are ignored.
     */
    public void Update(Object what) {
        if (what instanceof ToolEvent) { // event from the mdb
            ToolEvent.EVENTS e = ((ToolEvent) what).GetEvent();
            switch (e) {
                case HALT:
                    animating = false;
                    setStopped();
                    if (null != codecov)
                    {
                        // The coverage report is shown after every halt while coverage is enabled.
                        codecov.Display();
                    }
                break;
                case RUN:
                    setRunning();
                break;
                case KILL:
                    animating = false;
                    DebugException err = ((ToolEvent) what).GetLastError();
                    if (err != null) {
                        debuggerIoTab.printErrln(NbBundle.getMessage(MdbDebugger.class, "ERR_DebuggerError"), null);
                        debuggerIoTab.printErrln(err.getLocalizedMessage(), null);
                    }
                    setSilentStop();
                    killSession();
                break;
                case ANIMATE_STEP:
                    animating = true;
                    // Generate the new stepped to frame immediately so the user can see it got there
                    if (!createCallFrames()) {
                        // An empty unwind falls back to the default frame with the unsupported
                        // message.
                        createDefaultCallFrame();
                    }
                break;
                case RESET:
                    // A reset from READY moves to STOPPED through setStopped. When already
                    // STOPPED, setState would do nothing for an unchanged state, so the context is
                    // rebuilt directly.
                    if (state == State.READY) { 
                        setStopped();
                    }
                    else if (state == State.STOPPED) {
                        updateContext(true);
                    }
                break;
            }
        }
    }

    /**
     * Passes only real changes to the base class, under statechange, and wakes every thread
     * waiting on it; setting the current state again does nothing.
     */
    @Override
    public void setState(State state) {
        if (state != this.state) {
            synchronized (statechange) {
                super.setState(state);
                statechange.notifyAll();
            }
        }
    }
}
