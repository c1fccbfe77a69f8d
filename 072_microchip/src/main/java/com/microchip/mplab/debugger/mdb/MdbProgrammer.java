/*
 * Runs device programming, memory upload, self-test, reset hold and release, and erase, each on
 * its own background thread, against a tool obtained from ToolConnectionManager for a project.
 * Every public operation except Abort first wraps its request in a Session, adds it to the shared
 * session list and fires BEGIN_PROGRAM_SESSION on the caller's thread. The worker thread then
 * acquires the tool, does the work and releases the tool on both success and failure. It then
 * removes the session and fires END_PROGRAM_SESSION. Program, Upload and SelfTest report to a
 * Callback: -1 on failure, and on success 0, or the tool's Upload result for Upload. Abort finds a
 * running session by its action event and asks the Debugger in the project's assembly to stop.
 */
package com.microchip.mplab.debugger.mdb;

import com.microchip.mplab.debugger.mdb.actions.HoldInResetAction;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.project.Project;
import org.openide.util.NbBundle;
import org.openide.windows.InputOutput;

public class MdbProgrammer {

    /**
     * Lazily creates the single shared instance on first call; later calls return the same object,
     * so listeners and sessions are shared by all callers.
     */
    public static MdbProgrammer GetProgrammer() {
        if (programmer == null) {
            programmer = new MdbProgrammer();
        }
        return programmer;
    }

    public void AddProgrammerListener(PropertyChangeListener l) {
        listeners.add(l);
    }

    public void RemoveProgrammerListener(PropertyChangeListener l) {
        listeners.remove(l);
    }

    /**
     * Delivers the event synchronously on the calling thread, which is the caller's thread for
     * BEGIN events but the worker thread for END events.
     */
    private void Notify(PropertyChangeEvent e) {
        for (PropertyChangeListener l : listeners) {
            l.propertyChange(e);
        }
    }
    
    /**
     * Returns the live list, not a copy; being a CopyOnWriteArrayList, it can be iterated while
     * worker threads add and remove sessions without a ConcurrentModificationException.
     */
    public List<Session> GetSessions() {
        return sessions;
    }


    /**
     * Returns at once; the outcome arrives through done, with 0 on success or -1 on any exception.
     */
    public void Program(final ProjectActionEvent pae, final InputOutput iotab, Callback done) {
        final Session s;
        s = new Session(pae, iotab, done);
        // The session is registered and BEGIN announced before the thread starts, so listeners and
        // Abort can see it while the work runs.
        sessions.add(s);
        Notify(new PropertyChangeEvent(this, BEGIN_PROGRAM_SESSION, null, s));
        Thread t;
        t = new Thread(new Runnable() {
            @Override
            public void run() {
                MPLABLogger.mplog.log(Level.FINEST, String.format("MdbProgrammer: Programming target with %s", s.pae.getExecutable()));
                try {
                    s.PrintOutputMessage(NbBundle.getMessage(MdbProgrammer.class, "CTL_ConnectingToProgrammer"));
                    // DOWNLOAD_IMAGE always connects as PROGRAMMER_TO_GO, whatever its debug flag;
                    // otherwise a debug action connects as DEBUGGER and any other as PROGRAMMER.
                    // For example, a RUN action that is not debug gets PROGRAMMER.
                    Debugger.CONNECTION_TYPE connType = s.GetProjectActionEvent().getType() == ProjectActionEvent.PredefinedType.DOWNLOAD_IMAGE ? Debugger.CONNECTION_TYPE.PROGRAMMER_TO_GO : s.GetProjectActionEvent().isDebug() ? Debugger.CONNECTION_TYPE.DEBUGGER : Debugger.CONNECTION_TYPE.PROGRAMMER;
                    Debugger mdb = ToolConnectionManager.getManager().getTool(s.GetProject(), connType);
                    HoldInResetAction hir = HoldInResetAction.get(HoldInResetAction.class);
                    // When the Hold In Reset toggle is on, the device is put in reset before
                    // programming, and the release after a RUN is then skipped.
                    if (hir.getBooleanState()) {
                        mdb.HoldInReset();
                    }
                    s.PrintOutputMessage(NbBundle.getMessage(MdbProgrammer.class, "CTL_StartingProgram"));
                    // DOWNLOAD_IMAGE writes a programmer-to-go image; every other action lets the
                    // tool auto-select the program operation.
                    mdb.Program(s.GetAction() == ProjectActionEvent.PredefinedType.DOWNLOAD_IMAGE ? Debugger.PROGRAM_OPERATION.PROGRAMMER_TO_GO : Debugger.PROGRAM_OPERATION.AUTO_SELECT);
                    s.PrintOutputMessage(NbBundle.getMessage(MdbProgrammer.class, "CTL_FinishedProgram"));
                    // Only a RUN action lets the target start running, and only when Hold In Reset
                    // is off; the toggle is read again here, so a change made during programming
                    // affects this choice.
                    if (s.GetAction() == ProjectActionEvent.PredefinedType.RUN && !hir.getBooleanState()) {
                        mdb.ReleaseFromReset();
                        s.PrintOutputMessage(NbBundle.getMessage(MdbProgrammer.class, "CTL_RunningTarget"));
                    }
                    // The tool is released before the callback runs, so the connection is already
                    // handed back when done is notified.
                    ToolConnectionManager.getManager().release(s.GetProject());
                    s.DoCallback(0);
                } catch (Exception e) {
                    // Any failure, including one inside getTool, is logged, shown on the error
                    // stream and reported as -1, and the tool is still released.
                    MPLABLogger.mplog.log(Level.INFO, "MdbProgrammer: Failed to start programmer", e);
                    s.PrintErrorMessage(
                            NbBundle.getMessage(MdbProgrammer.class, "ERR_ProgrammerStartup"),
                            e.getLocalizedMessage());
                    ToolConnectionManager.getManager().release(s.GetProject());
                    s.DoCallback(-1);
                }
                
                // Runs after either path, so the session is removed and END fired whether the
                // operation succeeded or failed.
                sessions.remove(s);
                Notify(new PropertyChangeEvent(this, END_PROGRAM_SESSION, null, s));
            }
        });
        t.start();
    }

    /**
     * Reads target memory back over a PROGRAMMER connection; the session carries a project but no
     * action event.
     */
    public void Upload(final Project prj, final InputOutput iotab, Callback done) {
        final Session s = new Session(prj, iotab, done);
        sessions.add(s);
        Notify(new PropertyChangeEvent(this, BEGIN_PROGRAM_SESSION, null, s));
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                MPLABLogger.mplog.log(Level.FINEST, "MdbProgrammer: Uploading target memory");
                try {
                    s.PrintOutputMessage(NbBundle.getMessage(MdbProgrammer.class, "CTL_ConnectingToProgrammer"));
                    Debugger mdb = ToolConnectionManager.getManager().getTool(s.GetProject(), Debugger.CONNECTION_TYPE.PROGRAMMER);
                    s.PrintOutputMessage(NbBundle.getMessage(MdbProgrammer.class, "CTL_StartingUpload"));
                    // The value returned by the tool's Upload is passed unchanged to the callback
                    // as the success code.
                    int dbg = mdb.Upload();
                    s.PrintOutputMessage(NbBundle.getMessage(MdbProgrammer.class, "CTL_FinishedUpload"));
                    ToolConnectionManager.getManager().release(s.GetProject());
                    s.DoCallback(dbg);
                } catch (Exception e) {
                    MPLABLogger.mplog.log(Level.INFO, "MdbProgrammer: Failed to start programmer", e);
                    s.PrintErrorMessage(
                            NbBundle.getMessage(MdbProgrammer.class, "ERR_ProgrammerStartup"),
                            e.getLocalizedMessage());
                    ToolConnectionManager.getManager().release(s.GetProject());
                    s.DoCallback(-1);
                }
                
                sessions.remove(s);
                Notify(new PropertyChangeEvent(this, END_PROGRAM_SESSION, null, s));
            }
        });
        t.start();
    }

    /**
     * No output tab is given, so nothing is printed; failures are only logged, and done gets 0 or
     * -1.
     */
    public void SelfTest(Project pjt, Callback done) {
        final Session s = new Session(pjt, done);
        sessions.add(s);
        Notify(new PropertyChangeEvent(this, BEGIN_PROGRAM_SESSION, null, s));
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Debugger mdb = ToolConnectionManager.getManager().getTool(s.GetProject(), Debugger.CONNECTION_TYPE.SELF_TEST);
                    mdb.RunSelfTest();
                    ToolConnectionManager.getManager().release(s.GetProject());
                    s.DoCallback(0);
                } catch (Exception e) {
                    MPLABLogger.mplog.log(Level.INFO, "MdbProgrammer: Failed to start programmer", e);
                    ToolConnectionManager.getManager().release(s.GetProject());
                    s.DoCallback(-1);
                }
                
                sessions.remove(s);
                Notify(new PropertyChangeEvent(this, END_PROGRAM_SESSION, null, s));
            }
        });

        t.start();
    }

    /**
     * Has no callback, so callers learn of completion only through the END_PROGRAM_SESSION event,
     * and failures are only logged.
     */
    public void HoldReset(Project pjt) {
        final Session s = new Session(pjt);
        sessions.add(s);
        Notify(new PropertyChangeEvent(this, BEGIN_PROGRAM_SESSION, null, s));
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Debugger mdb = ToolConnectionManager.getManager().getTool(s.GetProject(), Debugger.CONNECTION_TYPE.PROGRAMMER);
                    mdb.HoldInReset();
                    ToolConnectionManager.getManager().release(s.GetProject());
                } catch (Exception e) {
                    MPLABLogger.mplog.log(Level.INFO, "MdbProgrammer: Failed to start programmer", e);
                    ToolConnectionManager.getManager().release(s.GetProject());
                } 
                
                sessions.remove(s);
                Notify(new PropertyChangeEvent(this, END_PROGRAM_SESSION, null, s));
            }
        });

        t.start();
    }

    /**
     * Same flow as HoldReset, but lets the device run by releasing it from reset.
     */
    public void ReleaseReset(Project pjt) {
        final Session s = new Session(pjt);
        sessions.add(s);
        Notify(new PropertyChangeEvent(this, BEGIN_PROGRAM_SESSION, null, s));
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Debugger mdb = ToolConnectionManager.getManager().getTool(s.GetProject(), Debugger.CONNECTION_TYPE.PROGRAMMER);
                    mdb.ReleaseFromReset();
                    ToolConnectionManager.getManager().release(s.GetProject());
                } catch (Exception e) {
                    MPLABLogger.mplog.log(Level.INFO, "MdbProgrammer: Failed to start programmer", e);
                    ToolConnectionManager.getManager().release(s.GetProject());
                } 
                
                sessions.remove(s);
                Notify(new PropertyChangeEvent(this, END_PROGRAM_SESSION, null, s));
            }
        });

        t.start();
    }

    /**
     * Erases the device over a PROGRAMMER connection, with the same event-only completion and
     * log-only failures as HoldReset.
     */
    public void Erase(Project pjt) {
        final Session s = new Session(pjt);
        sessions.add(s);
        Notify(new PropertyChangeEvent(this, BEGIN_PROGRAM_SESSION, null, s));
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Debugger mdb = ToolConnectionManager.getManager().getTool(s.GetProject(), Debugger.CONNECTION_TYPE.PROGRAMMER);
                    mdb.Erase();
                    ToolConnectionManager.getManager().release(s.GetProject());
                } catch (Exception e) {
                    MPLABLogger.mplog.log(Level.INFO, "MdbProgrammer: Failed to start programmer", e);
                    ToolConnectionManager.getManager().release(s.GetProject());
                } 
                
                sessions.remove(s);
                Notify(new PropertyChangeEvent(this, END_PROGRAM_SESSION, null, s));
            }
        });
        t.start();
    }

    /**
     * Does nothing unless a matching session exists, its project yields an assembly, and that
     * assembly's lookup holds a Debugger.
     */
    public void Abort(ProjectActionEvent pae) {
        Session s = FindSession(pae);
        if (s != null) {
            Assembly assembly = s.GetAssembly();
            if (assembly != null) {

                Debugger mdb = assembly.getLookup().lookup(Debugger.class);
                if (mdb != null) {
                    s.PrintOutputMessage("Aborting operation...");
                    try {
                        mdb.Abort();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Matches by reference identity, so only the same ProjectActionEvent object that was passed to
     * Program finds its session; returns null if none matches.
     */
    private Session FindSession(ProjectActionEvent pae) {
        for (Session s : sessions) {
            if (s.GetProjectActionEvent() == pae) {
                return s;
            }
        }
        return null;
    }

    /**
     * Returns true when any NetBeans debugger session's ProjectActionEvent belongs to a project
     * equal to this session's project.
     */
    private boolean IsActiveDebugSession(Session ps) {
        for (org.netbeans.api.debugger.Session ds : DebuggerManager.getDebuggerManager().getSessions()) {
            ProjectActionEvent p = ds.lookupFirst(null, ProjectActionEvent.class);
            if (p.getProject().equals(ps.GetProject())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the context of one operation; fields are set only in the constructors, and pae, iotab
     * and cb may be null, which the accessors and print methods allow for.
     */
    public class Session {

        /**
         * The project is taken from the event, so pae must not be null here.
         */
        public Session(ProjectActionEvent pae, InputOutput io, Callback cb) {
            this.pae = pae;
            this.iotab = io;
            this.cb = cb;
            this.pjt = pae.getProject();
        }

        public Session(Project pjt, InputOutput io, Callback cb) {
            this.pae = null;
            this.iotab = io;
            this.cb = cb;
            this.pjt = pjt;
        }

        public Session(Project pjt, Callback cb) {
            this.pae = null;
            this.iotab = null;
            this.cb = cb;
            this.pjt = pjt;
        }

        public Session(Project pjt) {
            this.pae = null;
            this.iotab = null;
            this.cb = null;
            this.pjt = pjt;
        }

        /**
         * Resolves the assembly on each call through the project's lookup; returns null and logs a
         * warning when the provider or its assembly is absent.
         */
        public Assembly GetAssembly() {
            Assembly assembly = null;
            AssemblyProvider assemblyProvider = pjt.getLookup().lookup(AssemblyProvider.class);
            if (assemblyProvider != null) {
                assembly = assemblyProvider.getAssembly();
                if (assembly == null) {
                    MPLABLogger.mplog.log(Level.WARNING, String.format("MdbProgrammer: Could not find Assembly for %s", pjt));
                }
            } else {
                MPLABLogger.mplog.log(Level.WARNING, String.format("MdbProgrammer: Could not find AssemblyProvider for %s", pjt));
            }
            return assembly;

        }

        public ProjectActionEvent.Type GetAction() {
            if (pae != null) {
                return pae.getType();
            }
            return null;
        }

        /**
         * Returns pae, which is null for every session built from a project alone.
         */
        public ProjectActionEvent GetProjectActionEvent() {
            if (pae != null) {
                return pae;
            }
            return null;
        }

        public Project GetProject() {
            return pjt;
        }

        public void PrintOutputMessage(String msg) {
            if (iotab != null) {
                iotab.getOut().println(msg);
            }
        }

        /**
         * printf adds no newline, so println ends the line afterward; does nothing without an
         * output tab.
         */
        public void PrintOutputMessage(String fmt, Object... args) {
            if (iotab != null) {
                iotab.getOut().printf(fmt, args);
                iotab.getOut().println();
            }
        }

        public void PrintErrorMessage(String msg) {
            if (iotab != null) {
                iotab.getErr().println(msg);
            }
        }

        /**
         * Program and Upload call this with the localized error header as the format and the
         * exception message as the argument.
         */
        public void PrintErrorMessage(String fmt, Object... args) {
            if (iotab != null) {
                iotab.getErr().printf(fmt, args);
                iotab.getErr().println();
            }
        }

        /**
         * Calls cb only when it is set; sessions from HoldReset, ReleaseReset and Erase have none.
         */
        public void DoCallback(int code) {
            if (cb != null) {
                cb.Do(code);
            }
        }
        private ProjectActionEvent pae;
        private Project pjt;
        private InputOutput iotab;
        private Callback cb;
    }
    private static MdbProgrammer programmer = null;
    /**
     * Shared between callers and worker threads; the copy-on-write list lets FindSession and
     * GetSessions iterate while threads add and remove entries.
     */
    private List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private List<PropertyChangeListener> listeners = new LinkedList<PropertyChangeListener>();
    /**
     * Property names for the events fired when each session starts and ends; the new value is the
     * Session and the old value is null.
     */
    public static String BEGIN_PROGRAM_SESSION = "BeginProgramSession";
    public static String END_PROGRAM_SESSION = "EndProgramSession";
}
