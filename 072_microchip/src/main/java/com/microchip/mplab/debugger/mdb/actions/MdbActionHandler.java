/*
 * Carries out debug, debug-launch, run, program-target and download-image requests for one project
 * action event. init stores the event, and execute then takes one of three paths. It reuses an
 * existing debugger session for the same project, or rejects the request with an error message
 * when the debug header setting conflicts. Otherwise it starts work later on the Swing thread: a
 * new session through the debugger manager, or a programming run through the shared programmer.
 * Registered execution listeners hear when work starts and the result code it finishes with, and
 * cancel aborts the session or programmer that owns the project.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.mplab.debugger.mdb.Callback;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.MdbProgrammer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.EmbeddedExecutionListener;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionHandler;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.HeaderConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.netbeans.api.debugger.DebuggerInfo;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Session;
import org.netbeans.modules.nativeexecution.api.ExecutionListener;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.windows.InputOutput;

public class MdbActionHandler implements ProjectActionHandler {

    @Override
    public void init(ProjectActionEvent pae) {
        this.pae = pae;
    }

    @Override
    public void execute(final InputOutput io) {
        // Both debug types share this branch. An existing session is restarted instead of a second
        // one being created, with true only for plain DEBUG, so step-into passes false. Result
        // code 2 reports that the existing session handled it, and -2 that a required debug header
        // is missing.
        if (pae.getType() == ProjectActionEvent.PredefinedType.DEBUG || pae.getType() == ProjectActionEvent.PredefinedType.DEBUG_STEPINTO) {
            MdbDebugger dbg = getDebugger();
            if (dbg != null) {
                dbg.restart(pae.getType() == ProjectActionEvent.PredefinedType.DEBUG);
                executionFinished(2);
            } else {
                if (isDebugHeaderRequired()) {
                    io.getErr().println(NbBundle.getMessage(MdbActionHandler.class, "ERR_DebugHeaderRequired"));
                    executionFinished(-2);
                } else {
                    executionStarted();
                    // The handler places itself in the session info along with the event and
                    // output window, so the session provider receives all three.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            DebuggerManager.getDebuggerManager().startDebugging(DebuggerInfo.create("MdbSessionProvider", new Object[]{pae, io, MdbActionHandler.this}));
                        }
                    });
                }
            }
        } else if (pae.getType() == ProjectActionEvent.PredefinedType.DEBUG_LAUNCH) {
            MdbDebugger dbg = getDebugger();
            if (dbg != null) {
                // Launch on an existing session reads the DEBUG_STARTUP preference, which defaults
                // to "Run". A case-insensitive "run" continues execution, and any other value
                // resets the target.
                String runopt = NbPreferences.root().get("DEBUG_STARTUP", "Run");
                if (runopt.equalsIgnoreCase("run")) {
                    dbg.cont();
                } else {
                    dbg.reset();
                }
                executionFinished(2);
            } else {
                if (isDebugHeaderRequired()) {
                    io.getErr().println(NbBundle.getMessage(MdbActionHandler.class, "ERR_DebugHeaderRequired"));
                    executionFinished(-2);
                } else {
                    executionStarted();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            DebuggerManager.getDebuggerManager().startDebugging(DebuggerInfo.create("MdbSessionProvider", new Object[]{pae, io, MdbActionHandler.this}));
                        }
                    });
                }
            }
        } else if (pae.getType() == ProjectActionEvent.PredefinedType.RUN
                || pae.getType() == ProjectActionEvent.PredefinedType.PROGRAM_TARGET
                || pae.getType() == ProjectActionEvent.PredefinedType.DOWNLOAD_IMAGE) {
            // Only MakeProject and SuiteProject supply a configuration here; the header value
            // checked below comes from it.
            MakeConfiguration makeConf = null;
            if (pae.getProject() instanceof MakeProject) {
                makeConf = ((MakeProject) pae.getProject()).getActiveConfiguration();
            } else if (pae.getProject() instanceof SuiteProject) {
                makeConf = ((SuiteProject) pae.getProject()).getActiveConfiguration();
            }
            HeaderConfiguration header = makeConf.getHeader();
            MdbDebugger dbg = getDebugger();
            // Cases are checked in order. Debug with a live session reprograms through it (2), and
            // debug with a required header missing fails (-2). A non-debug request whose
            // configuration names a debug header fails (-3). Everything else programs through the
            // shared programmer, whose callback code becomes the finish code.
            boolean debug = pae.isDebug();
            if (debug && dbg != null) {
                dbg.program();
                executionFinished(2);
            } else if (debug && isDebugHeaderRequired()) {
                io.getErr().println(NbBundle.getMessage(MdbActionHandler.class, "ERR_DebugHeaderRequired"));
                executionFinished(-2);
            } else if (!debug && !header.getValue().isEmpty()) {
                io.getErr().println(NbBundle.getMessage(MdbActionHandler.class, "ERR_ProgramDebugHeader"));
                executionFinished(-3);
            } else {
                // normal program operation
                executionStarted();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        MdbProgrammer.GetProgrammer().Program(pae, io, new Callback() {
                            @Override
                            public void Do(int code) {
                                executionFinished(code);
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void addExecutionListener(ExecutionListener l) {
        listeners.add(l);
    }

    @Override
    public void removeExecutionListener(ExecutionListener l) {
        listeners.remove(l);
    }
    
    @Override
    public boolean canCancel() {
        return true;
    }

    @Override
    public void cancel() {
        // Cancellation targets the debugger session for this project if one exists, otherwise the
        // programmer's work for this event.
        MdbDebugger debugger = getDebugger();
        if (debugger != null) {
            debugger.abort();
        } else {
            MdbProgrammer.GetProgrammer().Abort(pae);
        }
    }
    
    public void executionStarted() {
        for (ExecutionListener listener : listeners) {
            // Passes -1 in place of a process id.
            listener.executionStarted(-1);
        }
    }
    
    public void executionFinished(int rc) {
        for (ExecutionListener listener : listeners) {
            listener.executionFinished(rc);
        }
    }
    
    public void displayStatusMessage(String message) {
        for (ExecutionListener listener : listeners) {
            // Only listeners of the embedded subtype can show status text; others are skipped.
            if (listener instanceof EmbeddedExecutionListener) {
                ((EmbeddedExecutionListener)listener).displayStatusMessage(message);
            }
        }
    }

    @Override
    public void init(ProjectActionEvent pae, ProjectActionEvent[] paes) {
        // The array of events is not used; only the primary event is kept, as in the one-argument
        // form.
        this.pae = pae;
    }

    private MdbDebugger getDebugger() {
        // Returns the debugger of the first session whose stored project action event names the
        // same project as this handler's event, or null when none match.
        for (Session s : DebuggerManager.getDebuggerManager().getSessions()) {
            ProjectActionEvent p = s.lookupFirst(null, ProjectActionEvent.class);
            if (p.getProject().equals(pae.getProject())) {
                return s.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
            }
        }
        return null;
    }

    private boolean isDebugHeaderRequired() {
        // Answers true only when every check passes: the project has an assembly, the tool is not
        // the simulator, the device's first header entry is marked required, and the configuration
        // names no header. Any failed check, and a DeviceSupportException, yields false.
        try {
            AssemblyProvider assemblyProvider =
                    pae.getProject().getLookup().lookup(AssemblyProvider.class);
            if (assemblyProvider == null) return false;
            Assembly assembly = assemblyProvider.getAssembly();
            if (assembly == null || assembly.GetToolFlavor().equalsIgnoreCase("simulator")) return false;
            MakeConfiguration makeConf = null;
            if (pae.getProject() instanceof MakeProject) {
                MakeProject makeProject = (MakeProject)pae.getProject();
                makeConf = makeProject.getActiveConfiguration();
            } else if (pae.getProject() instanceof SuiteProject) {
                SuiteProject suiteProject = (SuiteProject)pae.getProject();
                makeConf = suiteProject.getActiveConfiguration();
            }
            DeviceSupport support = DeviceSupport.getInstance();
            List<DeviceSupport.HeaderInfoPerDevice> headers =
                    support.getHeaderInfoListForDevice(makeConf.getDevice().getName());
            if (headers.isEmpty() || !headers.get(0).getOptionalRequired().equalsIgnoreCase("required")) return false;
            if (!makeConf.getHeader().getValue().isEmpty()) return false;

        } catch (DeviceSupportException ex) {
            return false;
        }
        return true;
    }

    /**
     * The copy-on-write list lets the notification loops iterate while listeners are added or
     * removed.
     */
    private Collection<ExecutionListener> listeners = new CopyOnWriteArrayList<ExecutionListener>();

    /**
     * Set by init; every execute and cancel path reads it, so init must come first.
     */
    private ProjectActionEvent pae;
}
