/*
 * Keeps the debugger's MdbBreakpoint objects stored in the NetBeans debugger properties and
 * mirrored as control points in the ControlPointMediator of each owning project's assembly.
 * Registered as a lazy DebuggerManager listener, it restores the stored array at start-up. It then
 * reacts to breakpoint add, remove and property-change events, and to hot-project and editor
 * events, by turning each breakpoint into writable control-point store entries and rewriting the
 * stored array. Each breakpoint tracks its projects by project directory path, which keys its
 * project-to-UUID map. Bulk reinitialization runs on background RequestProcessor tasks, and store
 * access follows get, modify, then commit-and-release, with the update handlers releasing without
 * commit when they catch an exception.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import org.netbeans.spi.debugger.DebuggerServiceRegistration;
import com.microchip.mplab.debugger.mdb.EditorContextBridge;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.breakpoints.MdbBreakpoint.InterruptContextSettings;
import com.microchip.mplab.debugger.mdb.breakpoints.MdbBreakpoint.PanelBreakContext;
import com.microchip.mplab.debugger.mdb.models.BreakpointsNodeModel;
import com.microchip.mplab.debugger.mdb.ui.DebugPopupMsgUtils;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.Combiner;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.BreakType;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.PanelSelect;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.Toggle;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorException;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointQuery;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProjectFileOwnerQuery;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.beans.PropertyChangeEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerEngine;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.LazyDebuggerManagerListener;
import org.netbeans.api.debugger.Properties;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.debugger.Watch;
import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.modules.cnd.api.project.NativeProject;
import org.netbeans.spi.debugger.ui.EditorContextDispatcher;
import org.netbeans.spi.project.FileOwnerQueryImplementation;
import org.netbeans.spi.viewmodel.NodeModel;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.URLMapper;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

// break point type dispatcher class
@DebuggerServiceRegistration(types = LazyDebuggerManagerListener.class)
public class MdbPersistenceManager implements LazyDebuggerManagerListener {

    /**
     * Number of MDB breakpoints counted as stored: set from the restored array in initBreakpoints,
     * lowered for each dropped entry, and moved by one on every add or remove event.
     */
    private int m_persistedBPCount = 0;
    private MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb");
    /**
     * Shared global control-point init task. It is created on the first dispatch and afterwards
     * only rescheduled, so at most one such task object exists per instance.
     */
    private RequestProcessor.Task Task = null;
    /**
     * Processor for project-based reinit jobs, allowing up to 20 concurrent runs. Each hot-project
     * change posts a fresh runnable, and the DispatchPBCPMTask lock keeps those runs from
     * overlapping.
     */
    private RequestProcessor PBCPMTask = new RequestProcessor("ProjectBasedCPMInitTask", 20);
    /**
     * Monitor held for the whole of a global init pass, so overlapping schedules of the shared
     * task cannot interleave their updates.
     */
    private final Object DispatchCPMTask = new Object();
    /**
     * Monitor held for the whole of a project-based reinit pass; jobs posted for different
     * projects still run one at a time.
     */
    private final Object DispatchPBCPMTask = new Object();
    /**
     * Failed global init passes since the last reset. A failure only counts as worth retrying
     * while this is at most 3. A pass that fails at count 0, 1, 2 or 3 increments it and
     * reschedules; the fifth pass, at count 4, no longer reschedules, so there are at most five
     * passes.
     */
    private int m_CPMInitCount = 0;
    /**
     * Retry bound compared with m_CPMInitCount using less-or-equal, which is why four retries
     * follow the first pass rather than three.
     */
    private final int Max_ControlPoint_Init_Attemtps = 3;
    /**
     * Last non-null project reported by a hot.project event; an event naming the same project
     * again is ignored.
     */
    private Project m_mostRecentHotProject = null;
    /**
     * Becomes true as soon as a global init pass starts running. Until then a hot.configuration
     * change starts the global init for every breakpoint instead of the project-based one.
     */
    private boolean m_StartupCPMInitPerformed = false;
    /**
     * New URL values from breakpoint "url" property events, held until a hot.project.content event
     * applies them. The copy-on-write list lets the handler remove entries while iterating,
     * because iteration walks a snapshot.
     */
    private CopyOnWriteArrayList<String> pendingBreakpointURLChanges = new CopyOnWriteArrayList<>();

    //copy of project file owner implementation...
    private static Lookup.Result<FileOwnerQueryImplementation> implementations;
    /**
     * Cleared to null by the lookup listener whenever the set of registered
     * FileOwnerQueryImplementation instances changes; getMakeProjectInstance only scans the
     * implementations while it is null.
     */
    private static List<FileOwnerQueryImplementation> cache;
    private List<MakeProjectFileOwnerQuery> makefileCache;

    /**
     * Listens to the static HotProject notifications and to the editor context, so propertyChange
     * receives hot.* and editor events besides the per-breakpoint events registered later.
     */
    public MdbPersistenceManager() {
        HotProject.addPropertyChangeListener(this);
        EditorContextBridge.getContext().addPropertyChangeListener(this);
    }

    /**
     * Restores the stored array, drops line breakpoints whose URL no longer maps to a file,
     * subscribes to each remaining MdbBreakpoint and starts the global control-point init. The
     * returned array is what the debugger manager registers, so dropped entries vanish from the
     * session.
     */
    @Override
    /**
     * Called to restore breakpoints from stored storage. Has to return a
     * breakpoint array, so there is no reason to call super.
     *
     * @return array of restored breakpoints
     */
    public synchronized Breakpoint[] initBreakpoints() {
        // Same debugger/breakpoints key that storeBreakpoints writes; a missing entry gives a
        // zero-length array and the loop does nothing.
        Breakpoint[] breakpoints = getPersistedBreakpoints();
        Breakpoint[] breakpoints2;

        // The count doubles as the loop bound and shrinks with the array, which keeps the index
        // inside the shortened array.
        m_persistedBPCount = breakpoints.length;

        for (int i = 0; i < m_persistedBPCount; i++) {
            if ((breakpoints[i] instanceof LineBreakpoint)) {
                LineBreakpoint lb = (LineBreakpoint) breakpoints[i];

                try {
                    // A file that has been deleted or moved maps to null, and its breakpoint is
                    // removed from the result rather than restored.
                    FileObject fo = URLMapper.findFileObject(new URL(lb.getURL()));
                    if (fo == null) {
                        //decrement breakpoints count and delete item from breakpoints array...
                        if (m_persistedBPCount > 0) {
                            m_persistedBPCount--;
                        }
                        // Builds a copy without element i. Example: [A,B,C] with i = 1 gives a
                        // two-slot array. A is copied to slot 0, then breakpoints2.length - i = 1
                        // element starting at C fills slot 1, giving [A,C].
                        breakpoints2 = new Breakpoint[breakpoints.length - 1];
                        if (i > 0) {
                            System.arraycopy(breakpoints, 0, breakpoints2, 0, i);
                        }
                        if (i < breakpoints2.length) {
                            System.arraycopy(breakpoints, i + 1, breakpoints2, i,
                                    breakpoints2.length - i);
                        }
                        breakpoints = breakpoints2;
                        // Stepping back makes the next pass look at index i again, which now holds
                        // the element that followed the removed one; continue skips the listener
                        // for the dropped breakpoint.
                        i--;
                        continue;
                    }
                } catch (MalformedURLException ex) {
                    ErrorManager.getDefault().notify(ex);
                }
            } else if (breakpoints[i] instanceof DataBreakpoint) {
            } else if (breakpoints[i] instanceof AddressBreakpoint) {
            }

            // Subscribing here is what later routes user edits of a restored breakpoint through
            // propertyChange to the control points.
            if (breakpoints[i] instanceof MdbBreakpoint) {
                breakpoints[i].addPropertyChangeListener(this);
            }
        }
        // Resets the retry budget so the init started below gets its full set of passes.
        m_CPMInitCount = 0;
        // Control points are not written on this thread. The shared init task does it in the
        // background, and is posted if it does not exist yet or rescheduled otherwise.
        DispatchControlPointMediatorInitThread(1000);
        return breakpoints;
    }

    /**
     * Returns the MDB breakpoints currently known to the debugger manager and unsubscribes from
     * each, so edits made after unloading no longer reach propertyChange or the control points.
     */
    public synchronized Breakpoint[] unloadBreakpoints() {
        Breakpoint[] bpts = DebuggerManager.getDebuggerManager().getBreakpoints();
        ArrayList<Breakpoint> unloaded = new ArrayList<Breakpoint>();

        for (Breakpoint b : bpts) {
            if (b instanceof MdbBreakpoint) {
                unloaded.add(b);
                b.removePropertyChangeListener(this);
            }
        }
        return unloaded.toArray(new Breakpoint[unloaded.size()]);
    }

    @Override
    /**
     * Called to restore watches from stored storage. Does nothing.
     */
    public void initWatches() {
    }

    /**
     * The two DebuggerManager property names this lazy listener registers interest in: the
     * breakpoint initialization and breakpoint list properties.
     */
    @Override
    public String[] getProperties() {
        return new String[]{"breakpointsInit", "breakpoints"};
    }

    /**
     * The control points are updated first, which can show dialogs and disable or delete the
     * breakpoint. The array is stored next, and only then does this instance subscribe, so
     * property events raised during the update do not reach propertyChange. Non-MDB breakpoints
     * are ignored.
     */
    @Override
    /**
    * Called when a breakpoint is added. Updates the control points and stores
    * the new breakpoint to persistent storage.
    *
    * @param breakpoint added breakpoint
    */
    public void breakpointAdded(Breakpoint breakpoint) {
        if (breakpoint instanceof MdbBreakpoint) {
            m_persistedBPCount++;
            UpdateControlPoints(breakpoint, BP_TO_CP_ACTION.ADD_BP);
            storeBreakpoints();
            breakpoint.addPropertyChangeListener(this);
        }
    }

    /**
     * Mirror of breakpointAdded: the project control points are removed before the stored array is
     * rewritten, and the subscription is dropped last.
     */
    @Override
    /**
     * Called when a breakpoint is removed. Updates the control points and
     * stores the remaining breakpoints to persistent storage.
     *
     * @param breakpoint removed breakpoint
     */
    public void breakpointRemoved(Breakpoint breakpoint) {
        if (breakpoint instanceof MdbBreakpoint) {
            m_persistedBPCount--;
            UpdateControlPoints(breakpoint, BP_TO_CP_ACTION.REMOVE_BP);
            storeBreakpoints();
            breakpoint.removePropertyChangeListener(this);
        }
    }

    @Override
    /**
     * Called when a watch is added. Does nothing.
     *
     * @param watch added by user
     */
    public void watchAdded(Watch watch) {
    }

    @Override
    /**
     * Called when a watch is removed. Does nothing.
     *
     * @param watch removed by user
     */
    public void watchRemoved(Watch watch) {
    }

    /**
     * Finds the make-project file-owner query in the global Lookup. The lookup result is created
     * once per class, with a listener that clears the cache on change. While the cache is null,
     * the registered implementations are scanned and the first MakeProjectFileOwnerQuery is
     * returned, or null when none is registered.
     */
    private static synchronized MakeProjectFileOwnerQuery getMakeProjectInstance() {
        if (implementations == null) {
            implementations = Lookup.getDefault().lookupResult(FileOwnerQueryImplementation.class);
            implementations.addLookupListener(new LookupListener() {
                public void resultChanged(LookupEvent ev) {
                    synchronized (FileOwnerQuery.class) {
                        cache = null;
                    }
                }
            });
        }
        if (cache == null) {
            // allInstances reflects the current registration, so a module that adds or removes a
            // query is seen on the next call.
            for (FileOwnerQueryImplementation impl : implementations.allInstances()) {
                if (impl instanceof MakeProjectFileOwnerQuery) {
                    return (MakeProjectFileOwnerQuery) impl;
                }
            }
            return null;
        }
        return null;
    }

    // remove the passed project's ID from all persisted line breakpoints and
    // drop the project from their user list
    private boolean removeProjectIDFromAllLineBPEntries(Project proj) {
        // Detaches one project from every stored line breakpoint. Its directory-path entry is
        // dropped from the breakpoint's control map and, when that entry existed, its display name
        // is dropped from the user list and the breakpoints view node is refreshed. The array is
        // then stored again. A null project does nothing.
        if (proj != null) {

            String projectName = null;
            ProjectInformation prjInfo = proj.getLookup().lookup(ProjectInformation.class);
            if (prjInfo != null) {
                projectName = prjInfo.getDisplayName();
            }
            // The project directory path is the key under which every breakpoint records its
            // control point for that project.
            String projID = proj.getProjectDirectory().getPath();

            BreakpointsNodeModel bpNode = getBreakpointsNodeModel();
            // Walks the array held in the debugger properties, not the debugger manager's list.
            for (Breakpoint bp : getPersistedBreakpoints()) {

                if (bp instanceof LineBreakpoint) {
                    MdbBreakpoint mbp = (MdbBreakpoint) bp;

                    // The user name is removed only when the control entry was there, so
                    // breakpoints never attached to this project stay unchanged and cause no node
                    // refresh.
                    if (mbp.removeProjectControlUserEntry(projID)) {
                        mbp.removeProjectUser(projectName);
                        if ((bpNode != null) && (bp instanceof MdbBreakpoint)) {
                            bpNode.fireNodeChanged((MdbBreakpoint) bp);
                        }
                    }
                }
            }
            //save updated break point collection
            storeBreakpoints();

        }
        return false;
    }

    /**
     * Empties a project's writable control-point store before it is repopulated: every control
     * point that is not a data-capture one is deleted, then the store is committed. Returns true
     * only when both the mediator and the store were obtained and committed. A project with no
     * assembly provider makes getAssembly throw before the try, so that exception reaches the
     * caller.
     */
    public boolean clearAssemblyCPMStore( Project p) {
        Assembly session = null;
        ControlPointMediator cpm = null;
        WritableControlPointStore wcps = null;
        int count;
        if (p != null) {
            session = getAssembly(p);
        }

        if (session != null) {
            try {
                cpm = session.getLookup().lookup(ControlPointMediator.class);
                if (cpm != null) {
                    WritableControlPoint wcp = null;
                    wcps = cpm.getWritableControlPointStore();
                    if (wcps != null) {
                        count = wcps.getNumberControlPoints();
                        for (int i = 0; i < count; i++) {
                            ControlPoint cp = wcps.getControlPoint(i);
                            // Data-capture control points are kept; every other kind is deleted.
                            if(!cp.getDataCapture()) {
                                wcps.deleteControlPoint(i);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                m_logger.logp(Level.FINE, getClass().getName(), "clearAssemblyCPMStore()", "\n*** Unexpected condition! acquiring or modifying the CPM WritableControlPoint Store object! ***\n");
            } finally {
                // Runs after normal completion and after the logged exception alike, so a store
                // that was obtained is always committed and released; the returns here decide the
                // result.
                if ((wcps != null) && (cpm != null)) {
                    cpm.commitAndReleaseWritableControlPointStore(wcps);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /** Invoked when a breakpoint, the hot project or the editor context changes.
     * @param evt The <tt>PropertyChangeEvent</tt> object that describes the event source
     * and the property that has changed.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Breakpoint events: "validity" is skipped, "url" changes are queued rather than applied,
        // and "disposed" only stores. Every other property pushes a property-change update to the
        // control points. Every non-validity breakpoint event ends with the array being stored.
        if (evt.getSource() instanceof MdbBreakpoint) {
            // skip validity change
            if (!"validity".equals(evt.getPropertyName())) {
                if (evt.getPropertyName().equals("url")) {
                    // Only the URL string is kept; the hot.project.content handler later matches
                    // it against getURL of breakpoints recorded for the hot project.
                    pendingBreakpointURLChanges.add(evt.getNewValue().toString());
                } else if (!"disposed".equals(evt.getPropertyName())) {
                    UpdateControlPoints((Breakpoint) evt.getSource(), BP_TO_CP_ACTION.PROP_CHANGE_EVT_BP);
                }
                storeBreakpoints();
            }
        } else {
            //create breakpoints on hot project actions...
            if (evt.getSource() instanceof HotProject) {
                // A configuration switch clears and rebuilds the hot project's control points. If
                // the startup pass has not run yet, or there is no hot project, the global init
                // runs instead.
                if (evt.getPropertyName().compareTo("hot.configuration") == 0) {
                    //reinitialize control points on configuration change
                    Project p = ((HotProject) evt.getSource()).getHotProject();
                    if (!m_StartupCPMInitPerformed) {
                        //startup initialization not yet done -- initialize all
                        DispatchControlPointMediatorInitThread(0);
                    } else if (p!=null) {
                        // Clearing runs synchronously on the event thread, while repopulation is
                        // posted to the project-based processor, so the store is empty before any
                        // rebuild can start.
                        clearAssemblyCPMStore(p);
                        DispatchProjectBasedCPMInitThread(0,p);
                    } else {
                        DispatchControlPointMediatorInitThread(0);
                    }
                } else if (evt.getPropertyName().compareTo("hot.project") == 0) {

                    Project p = ((HotProject) evt.getSource()).getHotProject();
                    // Null projects and repeats of the last seen project are ignored, so only a
                    // real switch clears and rebuilds the store.
                    if ((p != null) && (!p.equals(m_mostRecentHotProject))) {
                        m_mostRecentHotProject = p;
                        BreakpointEnvironment.setHotProject(this, p);
                        clearAssemblyCPMStore(p);
                        DispatchProjectBasedCPMInitThread(0,p);
                    }
                } else if (evt.getPropertyName().compareTo("hot.project.content") == 0) {

                    //apply pending URL changes of breakpoints owned by the hot project

                    HotProject hotProj = (HotProject)evt.getSource();
                    // Applies queued URL changes. Every visible MDB breakpoint recorded for the
                    // hot project whose URL equals a queued one is pushed as a property change,
                    // and the URL is dequeued. URLs matching no such breakpoint stay queued for a
                    // later content event.
                    if(hotProj != null ) {
                        String projID = hotProj.getHotProject().getProjectDirectory().getPath();
                        // Iteration runs over a snapshot of the copy-on-write list, so the remove
                        // below neither throws nor affects this loop.
                        for(final String url : pendingBreakpointURLChanges) {
                            for(Breakpoint bp :getBreakpoints()) {
                                if (bp instanceof MdbBreakpoint) {
                                    MdbBreakpoint mbp = (MdbBreakpoint) bp;
                                    if(mbp.containsProjectUUID(projID) && mbp.getURL().equals(url)) {
                                        UpdateControlPoints(mbp, BP_TO_CP_ACTION.PROP_CHANGE_EVT_BP);
                                        pendingBreakpointURLChanges.remove(url);
                                    }
                                }
                            }
                        }

                    }
                } else if (evt.getPropertyName().compareTo("hot.project.subproject") == 0) {
                    evt.getOldValue();
                    Object valnew = evt.getNewValue();

                    Project p = ((HotProject) evt.getSource()).getHotProject();
                    // Loadable-item events with action code 0 or 1 rebuild the hot project's
                    // control points; every other action code is ignored.
                    if (valnew instanceof MakeConfigurationBook.LoadableItemChangeEvent) {
                        switch (((MakeConfigurationBook.LoadableItemChangeEvent) valnew).getAction()) {
                            case 0:
                            case 1:
                                if (p != null) {
                                    clearAssemblyCPMStore(p);
                                    DispatchProjectBasedCPMInitThread(0,p);
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (valnew instanceof MakeConfigurationBook.LibraryItemChangeEvent) {
                        // Same rule for library items: action codes 0 and 1 clear and rebuild,
                        // others are ignored.
                        switch (((MakeConfigurationBook.LibraryItemChangeEvent) valnew).getAction()) {
                            case 0:
                            case 1:
                                if (p != null) {
                                    clearAssemblyCPMStore(p);
                                    DispatchProjectBasedCPMInitThread(0,p);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                }
            } else if (evt.getSource() instanceof EditorContextDispatcher) {
                if (evt.getPropertyName().equals("file")) {
                }
            }
        }
    }

    /**
     * Looks through the Properties.Reader services registered with the debugger manager and
     * returns the one whose only supported class name is MdbBreakpoint's, cast to
     * BreakpointsReader. Returns null when no reader matches.
     */
    static BreakpointsReader findBreakpointsReader() {
        BreakpointsReader breakpointsReader = null;

        List<? extends Properties.Reader> readers = DebuggerManager.getDebuggerManager().lookup(null, Properties.Reader.class);

        for (Properties.Reader r : readers) {
            String[] ns = r.getSupportedClassNames();
            if ((ns.length == 1) && (MdbBreakpoint.class.getName().equals(ns[0]))) {
                breakpointsReader = (BreakpointsReader) r;
                break;
            }
        }
        return breakpointsReader;
    }

    /**
     * Rewrites the whole stored array from the visible MDB breakpoints, under the same key
     * getPersistedBreakpoints reads. Hidden breakpoints are never stored because getBreakpoints
     * filters them out.
     */
    public static void storeBreakpoints() {
        Breakpoint[] currBPList = getBreakpoints();

        synchronized (currBPList) {
            final Properties p = Properties.getDefault().getProperties("debugger");
            p.getProperties("breakpoints").setArray(
                    "mdb[gdb]",
                    (currBPList));
        }
    }

    @Override
    public void sessionAdded(Session session) {
    }

    @Override
    public void sessionRemoved(Session session) {
    }

    @Override
    public void engineAdded(DebuggerEngine engine) {
    }

    @Override
    public void engineRemoved(DebuggerEngine engine) {
    }

    /**
     * Routes by breakpoint type. The tests run in this order, so a breakpoint matching several
     * types takes the first branch. Unrecognized types return false without touching any store.
     * The handlers synchronize on the same instance, which works because Java monitors are
     * reentrant.
     */
    private synchronized boolean UpdateControlPoints(Breakpoint bp, BP_TO_CP_ACTION action) {
        if (bp instanceof LineBreakpoint) {
            return UpdateLineBPControlPoint(bp, action);
        } else if (bp instanceof DataBreakpoint) {
            return UpdateDataBPControlPoint(bp, action);
        } else if (bp instanceof AddressBreakpoint) {
            return UpdateAddressBPControlPoint(bp, action);
        } else if (bp instanceof ComplexBreakpoint) {
            return UpdateComplexBPControlPoint(bp, action, null);
        } else if (bp instanceof EventBreakpoint) {
            return UpdateEventBPControlPoint(bp, action);
        } else {
            return false;
        }
    }

    /**
     * True when MdbDebugger reports more than one project owning the file.
     */
    private boolean fileHasMultipleOwners(FileObject fo) {
        ArrayList<Project> projects = new ArrayList<Project>();
        projects.addAll(MdbDebugger.getFileOwners(fo));
        return projects.size() > 1;
    }

    /**
     * Copies the owners reported by MdbDebugger into a new list the caller may change.
     */
    private ArrayList<Project> getAllProjectOwners(FileObject fo) {
        ArrayList<Project> projects = new ArrayList<Project>();
        projects.addAll(MdbDebugger.getFileOwners(fo));
        return projects;
    }

    /**
     * Owners according to the make-project query rather than MdbDebugger; an empty list when that
     * query cannot be found.
     */
    private LinkedList<Project> getAllProjectOwnersOfLineBPFile(FileObject fo) {
        LinkedList<Project> projectOwners = new LinkedList<Project>();

        MakeProjectFileOwnerQuery mpfoi = getMakeProjectInstance();
        if (mpfoi != null) {
            for (Project p : mpfoi.getOwners(fo)) {
                projectOwners.add(p);
            }
        }
        return projectOwners;
    }

    // get project refs which own file -- for files inside an archive, the
    // owners of the archive file are returned.
    private LinkedList<Project> getAllProjectOwnersOfLineBPFile(LineBreakpoint bp) {
        // Asks the make-project query about the resolved file, or about its archive when there is
        // one. A malformed URL prints a stack trace and yields an empty list.
        LinkedList<Project> projectOwners = new LinkedList<Project>();

        try {
            FileObject fo = URLMapper.findFileObject(new URL(((MdbBreakpoint) bp).getURL()));
            FileObject archiveRoot = FileUtil.getArchiveFile(fo);

            if (archiveRoot != null) {
                fo = archiveRoot;
            }
            projectOwners = getAllProjectOwnersOfLineBPFile(fo);
        } catch (MalformedURLException ex) {
            Exceptions.printStackTrace(ex);
        }
        return projectOwners;
    }

    /**
     * Membership test over the owners found for the breakpoint's file, with archive substitution
     * included.
     */
    private boolean projectIsOwnerOfLineBPFile(Project proj, LineBreakpoint bp) {
        LinkedList<Project> projects = new LinkedList<Project>();

        projects.addAll(getAllProjectOwnersOfLineBPFile(bp));

        return projects.contains(proj);
    }

    /**
     * Same test for a plain file, with no archive substitution.
     */
    private boolean projectIsOwnerOfFile(Project proj, FileObject fo) {
        LinkedList<Project> projects = new LinkedList<Project>();

        projects.addAll(getAllProjectOwnersOfLineBPFile(fo));

        return projects.contains(proj);
    }

    /**
     * True when a project owning the breakpoint's file is a dependency of proj, judged by the
     * first open project that subProjectParent finds listing it.
     */
    private boolean FileOwnerIsSubproject(Project proj, LineBreakpoint bp) {
        LinkedList<Project> projects = getAllProjectOwnersOfLineBPFile(bp);

        if (projects != null) {
            for (Project p : projects) {
                if ((subProjectParent(p) != null) && (subProjectParent(p).equals(proj))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks every control point in the store. For each enabled one that is not a software
     * breakpoint, it disables the control point and the visible enabled breakpoints carrying its
     * UUID. The result is the value from the last disableBreakpoint call, false when none matched.
     */
    private boolean disableFirstEnabledBP(WritableControlPointStore wcps) {
        boolean ret = false;
        int bpcnt = wcps.getNumberControlPoints();

        for (int i = 0; i < bpcnt; i++) {
            UUID bpID = wcps.getControlPoint(i).getUUID();
            WritableControlPoint twcp = wcps.getWritableControlPoint(bpID);

            if ((twcp != null) && (twcp.getIsSoftwareBreakpoint() == false) && (twcp.getEnabled())) {
                twcp.setEnabled(false);
                ret = disableBreakpoint(bpID);
            }
        }
        return ret;
    }

    /**
     * Shows the shared-file warning. The message key is formatted with the file path, and the
     * hint, when its key is given and found, is appended after a blank line. A combo lists the
     * file's owners followed by their parent projects. Only result 0 returns a project, the one
     * whose display name was picked; any other result, or a name with no mapping, gives null.
     */
    private Project displayBreakPointSharedFileDialog(String msgRes, String titleRes, String HintRes, FileObject fo) {
        int res = new Integer(-1);
        String msg = "";
        String title = "";

        try {
            msg = NbBundle.getMessage(MdbPersistenceManager.class, msgRes, fo.getPath());
            title = NbBundle.getMessage(MdbPersistenceManager.class, titleRes);

        } catch (MissingResourceException ex) {
            msg = "Development Warning - Unable to locate string resource for message!";
            title = "String resource not found!";
        }

        String Hint = null;
        // An empty or null key skips the hint, and a missing hint resource leaves the message as
        // it is.
        if ((HintRes != null) && (!HintRes.isEmpty())) {
            try {
                Hint = NbBundle.getMessage(MdbPersistenceManager.class, HintRes);
                msg = msg + "\n\n" + Hint;
            } catch (MissingResourceException ex) {
            }
        }

        //Set up breakpoint owner project selection dialog
        ArrayList<Project> projs = determineMultImageProjectsBPOwners(getAllProjectOwners(fo));
        // The list keeps the combo order while the map turns the chosen name back into a project.
        // Projects lacking ProjectInformation are not offered, and when two projects share a
        // display name the map keeps the later one.
        Collection<String> orderMaintained = new ArrayList<String>();
        Map<String, Project> prjmap = new TreeMap<String, Project>();
        for (Project p : projs) {
            ProjectInformation prjInfo = p.getLookup().lookup(ProjectInformation.class);
            if (prjInfo != null) {
                orderMaintained.add(prjInfo.getDisplayName());
                prjmap.put(prjInfo.getDisplayName(), p);
            }
        }
        DebugPopupMsgUtils popupUtils = new DebugPopupMsgUtils();
        popupUtils.dialogOptionsObject.createComboBoxObjects(1);
        popupUtils.dialogOptionsObject.setComboBoxItems(0,
                NbBundle.getMessage(MdbPersistenceManager.class, "BP_DLG_CONTROL_PROJECTS_LABEL") + " ", orderMaintained);

        // Blocks until the dialog closes, so the breakpoint update that called it waits for the
        // user.
        res = DebugPopupMsgUtils.ComboConfirmationOkCancel(title, msg, popupUtils.dialogOptionsObject);

        if (0 == res) {
            Project selPrj = prjmap.get(popupUtils.dialogOptionsObject.getSelectedComboItem(0));
            if (selPrj != null) {
                return selPrj;
            }
        } else if (2 == res) {
            return null;
        }
        return null;
    }

    /**
     * Same dialog pattern for projects chosen by the caller, without adding parent projects;
     * returns the picked project on result 0 and null otherwise.
     */
    private Project displayBreakPointMultProjectTargetSelectionDialog(Collection<Project> projects, FileObject fo) {
        int res = new Integer(-1);
        String msg = "";
        String title = "";

        try {
            msg = NbBundle.getMessage(MdbPersistenceManager.class, "FORMATTED_SELECT_Multiple_Project_Targets", fo.getPath());
            title = NbBundle.getMessage(MdbPersistenceManager.class, "BP_DLG_MULTIPLE_PROJECT_TARGETS_WARNING");

        } catch (MissingResourceException ex) {
            msg = "Development Warning - Unable to locate string resource for message!";
            title = "String resource not found!";
        }

        //Set up breakpoint owner project selection dialog
        Collection<String> orderMaintained = new ArrayList<String>();
        Map<String, Project> prjmap = new TreeMap<String, Project>();
        for (Project p : projects) {
            ProjectInformation prjInfo = p.getLookup().lookup(ProjectInformation.class);
            if (prjInfo != null) {
                orderMaintained.add(prjInfo.getDisplayName());
                prjmap.put(prjInfo.getDisplayName(), p);
            }
        }
        DebugPopupMsgUtils popupUtils = new DebugPopupMsgUtils();
        popupUtils.dialogOptionsObject.createComboBoxObjects(1);
        popupUtils.dialogOptionsObject.setComboBoxItems(0,
                NbBundle.getMessage(MdbPersistenceManager.class, "BP_DLG_CONTROL_PROJECTS_LABEL") + " ", orderMaintained);

        res = DebugPopupMsgUtils.ComboConfirmationOkCancel(title, msg, popupUtils.dialogOptionsObject);

        if (0 == res) {
            Project selPrj = prjmap.get(popupUtils.dialogOptionsObject.getSelectedComboItem(0));
            if (selPrj != null) {
                return selPrj;
            }
        } else if (2 == res) {
            return null;
        }
        return null;
    }

    /*
     * returns the projects which control the breakpoint in the passed file
     */
    private LinkedList<Project> determineProjectTargetForBreakpoint(MdbBreakpoint mdbBP, FileObject fo, BP_TO_CP_ACTION action) {
        LinkedList<Project> projects = new LinkedList<Project>();
        MdbDebugger dbg = null;
        Project activeDebugProject = null;

        // The debug session's project, if a debugger exists; it is used only on add.
        if ((dbg = MdbDebugger.getMdbDebugger()) != null) {
            activeDebugProject = dbg.getProject();
        }

        // A file owned by several projects or subprojects is removed from every such image; only
        // when no owner is found do the breakpoint's recorded project IDs decide.
        if (action == BP_TO_CP_ACTION.REMOVE_BP) {
            //first rule -- if file has multiple owners, delete based upon it.
            projects.addAll(determineMultImageProjectsBPOwners(getAllProjectOwners(fo)));

            if (projects.isEmpty()) { // check breakpoint persisted owners stored in project meta-data
                projects.addAll(getProjectOwnerFromBreakpointPropertyInfo(mdbBP));
            }
        } else if ((action == BP_TO_CP_ACTION.INIT_PERSISTED_BP) || (action == BP_TO_CP_ACTION.PROP_CHANGE_EVT_BP)) {
            // Restored and edited breakpoints follow the projects already recorded in them, so no
            // dialog appears during init or property changes.
            projects.addAll(getProjectOwnerFromBreakpointPropertyInfo(mdbBP));
        } else if (action == BP_TO_CP_ACTION.ADD_BP) {

            // Example: main project M does not own the file, and its sole owner S is a dependency
            // of M, so the second branch below picks M. If S were not M's dependency, S itself
            // would be picked.
            boolean multOwners = fileHasMultipleOwners(fo);
            int res = new Integer(-1);
            Project main = OpenProjects.getDefault().getMainProject();
            boolean mainProjectIsOwnerOfFile = (main != null) ? projectIsOwnerOfFile(main, fo) : false;

            // trivial case -- file is not shared between projects and main project is owner
            if ((!multOwners) && (mainProjectIsOwnerOfFile)) {
                if (projects.isEmpty()) {
                    projects.addAll(getAllProjectOwners(fo));
                }
                if (projects.size() > 1) {
                    Project proj = displayBreakPointMultProjectTargetSelectionDialog(projects, fo);
                    if (proj != null) {
                        projects.clear();
                        projects.add(proj);
                    }
                }
            } // main project isn't owner -- if main is parent of an owner, set main as target of break point,
            // otherwise select among several owners with a dialog, or take the single owner
            else if ((main != null) && !mainProjectIsOwnerOfFile) {
                Project p = null;

                ArrayList<Project> projs = new ArrayList<Project>();
                projs.addAll(getAllProjectOwners(fo));

                // Both sizes lead to the main project here, which then holds the breakpoint for
                // its subproject's file.
                if (projectIsParentOf(main, projs)) {
                    if (projs.size() > 1) {
                        p = main;
                    } else {
                        p = main;
                    }
                } else {
                    if (projs.size() > 1) {
                        p = displayBreakPointSharedFileDialog("FORMATTED_WARN_File_Shared_By_Multiple_Proj_Invalid_Main_Set",
                                "BP_DLG_SHARED_FILE_WARNING", "File_Owned_By_Multiple_Proj_Hint", fo);

                    } else if (projs.size() == 1) {
                        p = projs.get(0);
                    }
                }
                // No target: the assert fires only with assertions enabled, the problem is logged
                // and the breakpoint is disabled; the returned list stays empty.
                if (p != null) {
                    projects.add(p);
                } else {
                    assert false : "determineProjectTargetForBreakpoint() " + NbBundle.getMessage(this.getClass(), "ADD_BP_GENERAL_ERROR_MSG");
                    m_logger.logp(Level.FINE, getClass().getName(), "determineProjectTargetForBreakpoint()", NbBundle.getMessage(this.getClass(), "ADD_BP_GENERAL_ERROR_MSG"));
                    mdbBP.disable();
                }

            } // fallthrough case -- no main project, or main project is owner of a shared file
            else {
                // Reached when there is no main project, or when the main project owns a file that
                // other projects share as well.
                boolean bShowSelectDlg = false;
                if (main == null) {
                    // The file's single FileOwnerQuery owner plus any projects that list it as a
                    // dependency.
                    ArrayList<Project> projs = determineMultImageProjectBPOwners(FileOwnerQuery.getOwner(fo));
                    Project proj = null;

                    // if more than one file owner, prefer the active debug project;
                    // if there is none or it isn't an owner, have a select dlg
                    if (getAllProjectOwners(fo).size() > 1) {
                        if (activeDebugProject == null) {
                            bShowSelectDlg = true;
                        } else {
                            if (projectIsOwnerOfFile(activeDebugProject, fo)) {
                                proj = activeDebugProject;
                            } else {
                                bShowSelectDlg = true;
                            }
                        }
                        if (bShowSelectDlg) {
                            proj = displayBreakPointMultProjectTargetSelectionDialog(determineMultImageProjectsBPOwners(getAllProjectOwners(fo)), fo);
                        }
                    } else if (projs.size() > 1) {
                        bShowSelectDlg = true;
                        proj = displayBreakPointMultProjectTargetSelectionDialog(determineMultImageProjectsBPOwners(getAllProjectOwners(fo)), fo);
                    } else if (projs.size() == 1) {
                        proj = projs.get(0);
                    }
                    if (proj != null) {
                        projects.add(proj);
                    } else {
                        // A cancelled dialog only logs and disables; the assert applies only when
                        // no dialog was shown at all.
                        if (!bShowSelectDlg) {
                            assert false : "determineProjectTargetForBreakpoint() " + NbBundle.getMessage(this.getClass(), "ADD_BP_GENERAL_ERROR_MSG");
                        }
                        m_logger.logp(Level.FINE, getClass().getName(), "determineProjectTargetForBreakpoint()", NbBundle.getMessage(this.getClass(), "ADD_BP_GENERAL_ERROR_MSG"));
                        mdbBP.disable();
                    }
                } else {
                    // if there is no debug project, use main project;
                    // if debug project is file owner, set it as target;
                    // otherwise use main project if it is file owner
                    if (activeDebugProject == null) {
                        // In this branch the main project already owns the file, so one of the
                        // three cases always adds exactly one project.
                        projects.add(main);
                    } else if (projectIsOwnerOfFile(activeDebugProject, fo)) {
                        projects.add(activeDebugProject);
                    } else if (projectIsOwnerOfFile(main, fo)) {
                        projects.add(main);
                    }
                }
            }
        } else {
            // Any other action is logged and yields an empty list.
            m_logger.logp(Level.FINE, getClass().getName(), "determineProjectTargetForBreakpoint()", "Unsupported BP Action");
        }
        return projects;
    }

    /**
     * Deletes the line breakpoint's control point from one project's store. It first tries the
     * UUID recorded for that project; when that UUID is not in the store, it scans program control
     * points for the same file path and line. Returns true after the first deletion, false when
     * nothing matched.
     */
    private static boolean removeCPMLineBP(WritableControlPointStore wcps, MdbBreakpoint lbp, Project prj) {

        assert (lbp instanceof LineBreakpoint);

        if (wcps.getControlPoint(lbp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath())) != null) {
            wcps.deleteControlPoint(lbp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
            return true;
        } else {
            int numControlPoints = wcps.getNumberControlPoints();
            for (int i = 0; i < numControlPoints; i++) {
                ControlPoint cp = wcps.getControlPoint(i);
                if (cp.getBreakType().equals(ControlPoint.BreakType.PROGRAM)) {
                    // The fallback needs an exact path string and line match; only the first match
                    // is deleted.
                    if ((cp.getFileName().compareTo(lbp.getPath()) == 0) && (cp.getFileLine() == lbp.getLineNumber())) {
                        wcps.deleteControlPoint(cp);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the first recorded project that is open and has a store is handled; the method returns
     * straight after it. Projects later in the map are not touched. The store this method obtains
     * is committed and released before it returns.
     */
    public static boolean removeLineBPFromProjectAssembly(Breakpoint bp) {
        // The breakpoint must be a LineBreakpoint, because it is cast to one below. Project IDs
        // from its control map are matched against the open projects by directory path; IDs of
        // closed projects are skipped.
        WritableControlPointStore wcps;

        if ((bp != null) && (bp instanceof MdbBreakpoint)) {
            MdbBreakpoint lbp = (LineBreakpoint) bp;
            Map<String, UUID> cpMap = lbp.getProjectToControlPointMap();

            if (cpMap != null) {
                Set<String> proj = cpMap.keySet();

                Iterator<String> it = proj.iterator();

                while (it.hasNext()) {
                    String projID = it.next();
                    for (Project p : OpenProjects.getDefault().getOpenProjects()) {
                        if (p.getProjectDirectory().getPath().compareTo(projID) == 0) {
                            AssemblyProvider assemblyProvider = p.getLookup().lookup(AssemblyProvider.class);
                            ControlPointMediator cpm = assemblyProvider.getAssembly().lookup(ControlPointMediator.class);
                            wcps = null;
                            if (cpm != null) {
                                wcps = cpm.getWritableControlPointStore();
                            }
                            if (wcps != null) {
                                try {
                                    // The removal result is returned from inside try, and the
                                    // finally still commits the store before the method exits,
                                    // whether or not a control point was found.
                                    return removeCPMLineBP(wcps, lbp, p);
                                } finally {
                                    cpm.commitAndReleaseWritableControlPointStore(wcps);
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Resolves the file, asks determineProjectTargetForBreakpoint for the target projects, and for
     * each one gets that assembly's writable store, applies the action and commits. A missing
     * provider, assembly, mediator, store or project is logged and raised as NullPointerException,
     * so the single catch releases the current store and returns false. A URL that maps to no file
     * changes nothing and returns true.
     */
    private synchronized boolean UpdateLineBPControlPoint(Breakpoint bp, BP_TO_CP_ACTION action) {
        ControlPointMediator cpm = null;
        WritableControlPointStore wcps = null;

        // Thrown before the try, so a wrong type reaches the caller instead of becoming a false
        // result.
        if (!(bp instanceof LineBreakpoint)) {
            throw new InvalidParameterException("UpdateLineBPControlPoint() - Invalid parameter type. LineBreakpoint type required.");
        }
        LineBreakpoint lbp = (LineBreakpoint) bp;

        try {
            FileObject fo = URLMapper.findFileObject(new URL(lbp.getURL()));

            // A null file object skips all work; the method still returns true.
            if (fo != null) {
                //first, let's determine projects which own this BP --
                Collection<Project> projects = determineProjectTargetForBreakpoint(lbp, fo, action);

                //
                // clear out old state...
                lbp.clearProjectUsers();
                String projectName = "";
                for (Project prj : projects) {
                    if (prj != null) {
                        ProjectInformation prjInfo = prj.getLookup().lookup(ProjectInformation.class);
                        if (prjInfo != null) {
                            projectName = prjInfo.getDisplayName();
                        }
                        AssemblyProvider assemblyProvider = prj.getLookup().lookup(AssemblyProvider.class);

                        if (assemblyProvider != null) {
                            Assembly asm = assemblyProvider.getAssembly();

                            if (asm != null) {
                                cpm = asm.getLookup().lookup(ControlPointMediator.class);
                                if (cpm != null) {
                                    WritableControlPoint wcp = null;
                                    // Each project gets its own store, committed before the next
                                    // project is processed.
                                    wcps = cpm.getWritableControlPointStore();
                                    int maxProgramBP = 0;
                                    // Without EmulationCapabilities the instance check fails and
                                    // maxProgramBP stays 0, so the single-resource and
                                    // last-resource branches below treat the device as having no
                                    // known limit.
                                    EmulationCapabilities emuCap = cpm.getEmulationCapabilities();

                                    if (emuCap instanceof EmulationCapabilities) {
                                        maxProgramBP = emuCap.getMaxInstructionBPs();
                                    }

                                    boolean isNewCPResource = false;

                                    if (wcps != null) {
                                        switch (action) {
                                            case ADD_BP:
                                            case INIT_PERSISTED_BP:
                                                // An existing control point recorded under this
                                                // project is reused, so repeated init or add does
                                                // not take another hardware resource. Only when none
                                                // exists is a new one allocated and marked as a new
                                                // resource.
                                                if ((cpm.getControlPointStore().getControlPoint(lbp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath())) != null)) {
                                                    wcp = wcps.getWritableControlPoint(lbp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
                                                }

                                                if (wcp == null) {
                                                    wcp = wcps.getNewControlPoint();
                                                    if (wcp != null) {
                                                        isNewCPResource = true;
                                                    }
                                                }

                                                if (wcp != null) {

                                                    // On a device with exactly one program breakpoint
                                                    // resource and none free, enabling a new breakpoint
                                                    // first frees the resource by disabling the enabled
                                                    // hardware control points and their breakpoints.
                                                    if ((maxProgramBP == 1)
                                                            && (cpm.getControlPointStore().getNumberAvailableProgramControlPoints() == 0)
                                                            && (isNewCPResource == true)
                                                            && (lbp.isEnabled())) {

                                                        disableFirstEnabledBP(wcps);
                                                    }

                                                    // The control point takes every setting the device
                                                    // supports from the breakpoint; optional features
                                                    // are written only when the capabilities report
                                                    // them.
                                                    wcp.setFileNameAndLine(lbp.getPath(), lbp.getLineNumber());
                                                    wcp.setDelayCount(Integer.valueOf(lbp.getDelayCount()));
                                                    wcp.setPassCount(Integer.valueOf(lbp.getPassCount()));
                                                    if ((emuCap != null) && (emuCap.getTriggerOutSupported())) {
                                                        wcp.setTriggerOut(Boolean.valueOf(lbp.getTriggerOut()));
                                                    }
                                                    if ((emuCap != null) && (emuCap.getInterruptMatchSupported())) {
                                                        if (lbp.getBreakInterruptContext() == InterruptContextSettings.BreakInInterrupt) {
                                                            wcp.setInterruptMatch(ControlPoint.InterruptMatch.INT_ONLY);
                                                        } else if (lbp.getBreakInterruptContext() == InterruptContextSettings.BreakInMainline) {
                                                            wcp.setInterruptMatch(ControlPoint.InterruptMatch.MAINLINE_ONLY);
                                                        } else {
                                                            wcp.setInterruptMatch(ControlPoint.InterruptMatch.DONT_CONSIDER);
                                                        }
                                                    }
                                                    if ((emuCap != null) && emuCap.getStopwatchSupported()) {
                                                        // Stopwatch code 0 maps to START, 1 to STOP and any
                                                        // other value to NEITHER.
                                                        wcp.setStopwatchToggle((lbp.getStopwatchToggle() == 0) ? Toggle.START : (lbp.getStopwatchToggle() == 1) ? Toggle.STOP : Toggle.NEITHER);
                                                    }
                                                    wcp.setHaltOnCondition(lbp.getHaltOnCondition());
                                                    // Complex-breakpoint membership (sequence, position
                                                    // in it and AND group) travels with the control
                                                    // point so combiners can find it.
                                                    wcp.setInSequence(Integer.valueOf(lbp.getComplexBreakpointComponentSequence()));
                                                    wcp.setSequencePosition(Integer.valueOf(lbp.getComplexBreakpointComponentSequencePos()));
                                                    wcp.setInAnd(Integer.valueOf(lbp.getComplexBreakpointComponentAnd()));

                                                    if (emuCap != null) {
                                                        if (emuCap.getBreakpointPanelSelectSupported()) {
                                                            MdbBreakpoint.PanelBreakContext PBC = lbp.getBreakPanel();
                                                            if (PBC == PanelBreakContext.EitherPanel) {
                                                                wcp.setPanelSelect(PanelSelect.EITHER);
                                                            } else if (PBC == PanelBreakContext.PanelOne) {
                                                                wcp.setPanelSelect(PanelSelect.ONE);
                                                            } else if (PBC == PanelBreakContext.PanelTwo) {
                                                                wcp.setPanelSelect(PanelSelect.TWO);
                                                            }
                                                        }
                                                    }

                                                    // The UUID is recorded under the project path before
                                                    // validation, so later remove and property events
                                                    // find this control point even when enabling fails.
                                                    lbp.setProjectControlUUIDInfo(prj.getProjectDirectory().getPath(), wcp.getUUID());
                                                    lbp.addProjectUser(projectName);
                                                    // Validation checks the intended enabled state
                                                    // before the control point is actually enabled.
                                                    Object ret = wcp.validateNewEnabled(lbp.isEnabled());

                                                    if (ControlPointMediatorException.FailType.NO_FAIL.equals(ret)) {
                                                        boolean userCancel = false;

                                                        // Warns when this enabled, newly allocated hardware
                                                        // breakpoint would take the last free resource on a
                                                        // device with more than one. Example: maxProgramBP 4
                                                        // with one resource left shows the dialog; with two
                                                        // left, or for a software breakpoint, it does not.
                                                        if (lbp.isEnabled() && (maxProgramBP != 1)
                                                                && isNewCPResource && (!wcp.getIsSoftwareBreakpoint())
                                                                && (cpm.getControlPointStore().getNumberAvailableProgramControlPoints() == 1)) {
                                                            String msg = NbBundle.getMessage(MdbPersistenceManager.class, "FORMATTED_ERR_Last_Breakpoint_Resource",
                                                                    projectName, lbp.getLineNumber(), lbp.getPath());
                                                            String title = NbBundle.getMessage(MdbPersistenceManager.class, "LAST_HW_BP_RESOURCE_WARNING");

                                                            int res = DebugPopupMsgUtils.outputProjectSuppressiblePopupDlgMessage(msg, title,
                                                                    prj, "LastBreakpointResourceWarn", "LAST_HW_BP_RESOURCE_WARN", 19);

                                                            // Result 0 or -1 keeps the breakpoint enabled,
                                                            // result 2 deletes it and skips enabling, and any
                                                            // other result disables it.
                                                            if ((0 != res) && (-1 != res)) {
                                                                if (2 == res) {
                                                                    // Deleting through the debugger manager calls
                                                                    // breakpointRemoved on this listener, which
                                                                    // re-enters the synchronized update on the same
                                                                    // thread to remove the control point.
                                                                    deleteBreakpoint(lbp);
                                                                    userCancel = true;
                                                                } else {
                                                                    lbp.disable();
                                                                }
                                                            } else {
                                                                lbp.enable();
                                                            }
                                                        }
                                                        if (!userCancel) {
                                                            // The control point's enabled state is set only
                                                            // after the dialog outcome has been applied to the
                                                            // breakpoint.
                                                            wcp.setEnabled(lbp.isEnabled());

                                                            // mark breakpoint invalid if it cannot be resolved while debugging
                                                            try {
                                                                // While the debugger is running or halted, a control
                                                                // point that cannot be resolved marks the breakpoint
                                                                // invalid; the NullPointerException thrown when
                                                                // there is no debugger is swallowed.
                                                                if (((MdbDebugger.getMdbDebugger().isRunning()) || (MdbDebugger.getMdbDebugger().isStopped())) && (!wcp.resolvable())) {
                                                                    lbp.setInvalid(NbBundle.getMessage(MdbDebugger.class, "Breakpoint_Validity_Unresolvable"));
                                                                }
                                                            } catch (NullPointerException npe) {
                                                            }
                                                            break;
                                                        } else {
                                                            break;
                                                        }
                                                    } else {

                                                        // Validation failed: both the control point and the
                                                        // breakpoint are disabled with a reason, and running
                                                        // out of control points also shows a suppressible
                                                        // popup.
                                                        wcp.setEnabled(false);
                                                        lbp.setEnableStatus(false, NbBundle.getMessage(MdbPersistenceManager.class, "Breakpoint_Disabled_No_Resources"));
                                                        if (ControlPointMediatorException.FailType.OUT_OF_CPS.equals(ret)) {
                                                            String title = NbBundle.getMessage(MdbPersistenceManager.class, "NO_HW_BP_RESOURCES_WARNING");
                                                            String msg = NbBundle.getMessage(MdbPersistenceManager.class, "FORMATTED_ERR_Zero_Breakpoint_Resource",
                                                                    projectName, lbp.getLineNumber(), lbp.getPath());

                                                            DebugPopupMsgUtils.outputProjectSuppressiblePopupDlgMessage(msg, title, prj,
                                                                    "NoBreakpointResourcesWarn", "NO_HW_BP_RESOURCES_WARN", 15);
                                                        }
                                                        break;
                                                    }
                                                }

                                                // Reached only when no control point could be
                                                // obtained, because every path that has one breaks
                                                // earlier.
                                                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateLineBPControlPoint()",
                                                        String.format("Unexpected condition! cannot get writeable Control Point from writable CP store.\n"));
                                                break;

                                            // Removal deletes the control point, drops the project
                                            // name and, for a component of a complex breakpoint,
                                            // detaches it from its parent and rebuilds that
                                            // parent's combiner.
                                            case REMOVE_BP:
                                                if (!removeCPMLineBP(wcps, lbp, prj)) {
                                                    m_logger.logp(Level.FINEST, getClass().getName(), "UpdateLineBPControlPoint()",
                                                            String.format("Unexpected condition! failed to remove Control Point from writable CP store.\n"));
                                                }
                                                lbp.removeProjectUser(projectName);

                                                // The complex cleanup works in this project's store
                                                // before it is committed below.
                                                if (bp instanceof ComplexBreakpointComponent) {
                                                    deleteComplexBreakpointComponent(bp, wcps, cpm, prj);
                                                }
                                                break;

                                            case PROP_CHANGE_EVT_BP:
                                                // Property changes look up the control point
                                                // recorded for this project and allocate one when
                                                // none exists, recording its UUID at once.
                                                wcp = wcps.getWritableControlPoint(lbp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
                                                if (wcp == null) {
                                                    wcp = wcps.getNewControlPoint();
                                                    if (wcp != null) {
                                                        isNewCPResource = true;
                                                        lbp.setProjectControlUUIDInfo(prj.getProjectDirectory().getPath(), wcp.getUUID());
                                                    }
                                                }

                                                if (wcp != null) {

                                                    // Unlike the add path, this frees the single
                                                    // resource whenever the breakpoint is enabled and
                                                    // none is free, whether or not the control point is
                                                    // new.
                                                    if ((maxProgramBP == 1)
                                                            && (lbp.isEnabled()) && (cpm.getControlPointStore().getNumberAvailableProgramControlPoints() == 0)) {

                                                        disableFirstEnabledBP(wcps);
                                                    }

                                                    wcp.setFileNameAndLine(lbp.getPath(), lbp.getLineNumber());
                                                    wcp.setDelayCount(Integer.valueOf(lbp.getDelayCount()));
                                                    wcp.setPassCount(Integer.valueOf(lbp.getPassCount()));
                                                    if ((emuCap != null) && (emuCap.getTriggerOutSupported())) {
                                                        wcp.setTriggerOut(Boolean.valueOf(lbp.getTriggerOut()));
                                                    }
                                                    if ((emuCap != null) && (emuCap.getInterruptMatchSupported())) {
                                                        if (lbp.getBreakInterruptContext() == InterruptContextSettings.BreakInInterrupt) {
                                                            wcp.setInterruptMatch(ControlPoint.InterruptMatch.INT_ONLY);
                                                        } else if (lbp.getBreakInterruptContext() == InterruptContextSettings.BreakInMainline) {
                                                            wcp.setInterruptMatch(ControlPoint.InterruptMatch.MAINLINE_ONLY);
                                                        } else {
                                                            wcp.setInterruptMatch(ControlPoint.InterruptMatch.DONT_CONSIDER);
                                                        }
                                                    }
                                                    if ((emuCap != null) && (emuCap.getStopwatchSupported())) {
                                                        wcp.setStopwatchToggle((lbp.getStopwatchToggle() == 0) ? Toggle.START : (lbp.getStopwatchToggle() == 1) ? Toggle.STOP : Toggle.NEITHER);
                                                        wcp.setHaltOnCondition(lbp.getHaltOnCondition());
                                                    }
                                                    if (emuCap != null) {
                                                        if (emuCap.getBreakpointPanelSelectSupported()) {
                                                            MdbBreakpoint.PanelBreakContext PBC = lbp.getBreakPanel();
                                                            if (PBC == PanelBreakContext.EitherPanel) {
                                                                wcp.setPanelSelect(PanelSelect.EITHER);
                                                            } else if (PBC == PanelBreakContext.PanelOne) {
                                                                wcp.setPanelSelect(PanelSelect.ONE);
                                                            } else if (PBC == PanelBreakContext.PanelTwo) {
                                                                wcp.setPanelSelect(PanelSelect.TWO);
                                                            }
                                                        }
                                                    }
                                                    wcp.setInSequence(Integer.valueOf(lbp.getComplexBreakpointComponentSequence()));
                                                    wcp.setSequencePosition(Integer.valueOf(lbp.getComplexBreakpointComponentSequencePos()));
                                                    wcp.setInAnd(Integer.valueOf(lbp.getComplexBreakpointComponentAnd()));

                                                    Object ret = wcp.validateNewEnabled(lbp.isEnabled());
                                                    if (ControlPointMediatorException.FailType.NO_FAIL.equals(ret)) {
                                                        // Same last-resource warning as on add, but any
                                                        // result other than 0 or -1 only disables; there is
                                                        // no delete outcome here.
                                                        if (lbp.isEnabled() && (maxProgramBP != 1)
                                                                && isNewCPResource && (!wcp.getIsSoftwareBreakpoint())
                                                                && (cpm.getControlPointStore().getNumberAvailableProgramControlPoints() == 1)) {
                                                            String msg = NbBundle.getMessage(MdbPersistenceManager.class, "FORMATTED_ERR_Last_Breakpoint_Resource",
                                                                    projectName, lbp.getLineNumber(), lbp.getPath());
                                                            String title = NbBundle.getMessage(MdbPersistenceManager.class, "LAST_HW_BP_RESOURCE_WARNING");

                                                            int res = DebugPopupMsgUtils.outputProjectSuppressiblePopupDlgMessage(msg, title,
                                                                    prj, "LastBreakpointResourceWarn", "LAST_HW_BP_RESOURCE_WARN", 19);

                                                            if ((0 != res) && (-1 != res)) {
                                                                lbp.disable();
                                                            } else {
                                                                lbp.enable();
                                                            }
                                                        }
                                                        // The outcome of the warning decides which enabled
                                                        // state is written to the hardware.
                                                        wcp.setEnabled(lbp.isEnabled());

                                                        break;
                                                    } else {

                                                        wcp.setEnabled(false);
                                                        lbp.setEnableStatus(false, NbBundle.getMessage(MdbPersistenceManager.class, "Breakpoint_Disabled_No_Resources"));

                                                        if (ControlPointMediatorException.FailType.OUT_OF_CPS.equals(ret)) {
                                                            String title = NbBundle.getMessage(MdbPersistenceManager.class, "BP_RESOURCES_INIT_WARNING");
                                                            String msg = NbBundle.getMessage(MdbPersistenceManager.class, "FORMATTED_ERR_Zero_Breakpoint_Resource",
                                                                    projectName, lbp.getLineNumber(), lbp.getPath());

                                                            DebugPopupMsgUtils.outputProjectSuppressiblePopupDlgMessage(msg, title, prj,
                                                                    "LastBreakpointResourceWarn", "LAST_HW_BP_RESOURCE_WARN", 21);
                                                        }
                                                        break;
                                                    }
                                                }

                                                // Reached only when neither an existing nor a new
                                                // control point was available.
                                                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateLineBPControlPoint()",
                                                        String.format("Unexpected condition! Line BP with UUID=%s not found in control point store\n",
                                                        lbp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()).toString()));
                                                break;
                                        }
                                        if (wcps != null) {
                                            cpm.commitAndReleaseWritableControlPointStore(wcps);
                                        } else {
                                            m_logger.logp(Level.FINEST, getClass().getName(), "UpdateLineBPControlPoint()",
                                                    "\n*** Unexpected condition!  WritableControlPoint Store object is null! ***\n");
                                            throw new java.lang.NullPointerException();
                                        }
                                    } else {
                                        m_logger.logp(Level.FINEST, getClass().getName(), "UpdateLineBPControlPoint()",
                                                "\n*** Unexpected condition! Unable to get WritableControlPointStore object ***\n");
                                        throw new java.lang.NullPointerException();
                                    }
                                } else {
                                    m_logger.logp(Level.FINEST, getClass().getName(), "UpdateLineBPControlPoint()",
                                            "\n*** Unexpected condition!  Lookup of ControlPointMediator object failed! ***\n");
                                    throw new java.lang.NullPointerException();
                                }
                            } else {
                                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateLineBPControlPoint()",
                                        "\n*** Unexpected condition!  Assembly object cannot be located! ***\n");
                                throw new java.lang.NullPointerException();
                            }
                        } else {
                            m_logger.logp(Level.FINEST, getClass().getName(), "UpdateLineBPControlPoint()",
                                    "\n*** Unexpected condition! Lookup of AssemblyProvider object failed! ***\n");
                            throw new java.lang.NullPointerException();
                        }
                    } else {
                        m_logger.logp(Level.FINEST, getClass().getName(), "UpdateLineBPControlPoint()",
                                String.format("\n*** Unexpected condition! Unable to determine Project owner for file %s ***\n", fo.getPath()));
                        throw new java.lang.NullPointerException();
                    }
                }
            }
        } catch (Exception ex) {
            // Changes made for the project being processed are released without commit; stores of
            // projects handled earlier have already been committed and stay changed.
            if ((cpm != null) && (wcps != null)) {
                cpm.releaseWritableControlPointStore(wcps);
            }
            if (ex instanceof ControlPointMediatorException) {
                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateLineBPControlPoint()", "Unexpected ControlPoint Exception\n" + ex.getMessage());
            } else {
                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateLineBPControlPoint()", "\n*** Unexpected exception!\n" + ex.getMessage());
            }
            return false;
        }
        return true;
    }

    /**
     * Address breakpoints target only the projects already recorded in them, with no dialogs. Add
     * reuses or allocates a control point and copies the address, counts, interrupt, range, panel,
     * stopwatch and sequence settings and the enabled state. Remove detaches complex membership
     * and deletes by UUID. Property change updates the existing control point, validates enabling
     * and may warn about resources.
     */
    private synchronized boolean UpdateAddressBPControlPoint(Breakpoint bp, BP_TO_CP_ACTION action) {
        ControlPointMediator cpm = null;
        WritableControlPointStore wcps = null;
        String projectName = "";
        Project prj;

        if (!(bp instanceof AddressBreakpoint)) {
            throw new InvalidParameterException("UpdateAddressBPControlPoint() - Invalid parameter type. AddressBreakpoint type required.");
        }
        AddressBreakpoint abp = (AddressBreakpoint) bp;

        try {
            // A breakpoint that lists no open project touches no store, and the method returns
            // true.
            Collection<Project> projects = getProjectOwnerFromBreakpointPropertyInfo(abp);
            for (Project p : projects) {
                prj = p;

                ProjectInformation prjInfo = prj.getLookup().lookup(ProjectInformation.class);
                if (prjInfo != null) {
                    projectName = prjInfo.getDisplayName();

                }

                Assembly asm = getAssembly(prj);

                if (asm != null) {
                    cpm = asm.getLookup().lookup(ControlPointMediator.class);

                    if (cpm != null) {
                        WritableControlPoint wcp = null;
                        wcps = cpm.getWritableControlPointStore();
                        EmulationCapabilities ec = cpm.getEmulationCapabilities();
                        if (wcps != null) {
                            switch (action) {
                                case ADD_BP:
                                    // A control point still present in the read-only store under
                                    // the recorded UUID is reused rather than reallocated.
                                    if ((cpm.getControlPointStore().getControlPoint(abp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath())) != null)) {
                                        wcp = wcps.getWritableControlPoint(abp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
                                    }
                                    if (wcp == null) {
                                        wcp = wcps.getNewControlPoint();
                                    }
                                    if (wcp != null) {
                                        // The single break address; for range breakpoints it also
                                        // serves as the range start.
                                        wcp.setBreakAddress(Long.valueOf(abp.getAddress()));
                                        wcp.setDelayCount(Integer.valueOf(abp.getDelayCount()));
                                        wcp.setPassCount(Integer.valueOf(abp.getPassCount()));
                                        if (ec.getTriggerOutSupported()) {
                                            wcp.setTriggerOut(Boolean.valueOf(abp.getTriggerOut()));
                                        }

                                        if (ec.getInterruptMatchSupported()) {
                                            if (abp.getBreakInterruptContext() == InterruptContextSettings.BreakInInterrupt) {
                                                wcp.setInterruptMatch(ControlPoint.InterruptMatch.INT_ONLY);
                                            } else if (abp.getBreakInterruptContext() == InterruptContextSettings.BreakInMainline) {
                                                wcp.setInterruptMatch(ControlPoint.InterruptMatch.MAINLINE_ONLY);
                                            } else {
                                                wcp.setInterruptMatch(ControlPoint.InterruptMatch.DONT_CONSIDER);
                                            }
                                        }
                                        if (ec.getBreakOnRangeSupported()) {
                                            // Range start is the breakpoint address and range end
                                            // its end address; a non-range breakpoint clears the
                                            // range flag so a reused control point loses any old
                                            // range.
                                            if (abp.isRangeBP) {
                                                wcp.setBreakOnRange(true);
                                                wcp.setBreakOnRangeStartAddress(Long.valueOf(abp.getAddress()));
                                                wcp.setBreakOnRangeEndAddress(Long.valueOf(abp.getEndAddress()));
                                            } else {
                                                wcp.setBreakOnRange(false);
                                            }
                                        }
                                        if ((ec != null) && (ec.getBreakpointPanelSelectSupported())) {
                                            MdbBreakpoint.PanelBreakContext PBC = abp.getBreakPanel();
                                            if (PBC == PanelBreakContext.EitherPanel) {
                                                wcp.setPanelSelect(PanelSelect.EITHER);
                                            } else if (PBC == PanelBreakContext.PanelOne) {
                                                wcp.setPanelSelect(PanelSelect.ONE);
                                            } else if (PBC == PanelBreakContext.PanelTwo) {
                                                wcp.setPanelSelect(PanelSelect.TWO);
                                            }
                                        }

                                        // Copied as the breakpoint holds it, with no capability
                                        // check.
                                        wcp.setTBLXXBP(abp.getTBLXXBP());

                                        // On add the enabled state is written without
                                        // validateNewEnabled, so no resource warning appears on
                                        // this path.
                                        wcp.setEnabled(abp.isEnabled());
                                        wcp.setStopwatchToggle((abp.getStopwatchToggle() == 0) ? Toggle.START : (abp.getStopwatchToggle() == 1) ? Toggle.STOP : Toggle.NEITHER);
                                        wcp.setHaltOnCondition(abp.getHaltOnCondition());
                                        wcp.setInSequence(Integer.valueOf(abp.getComplexBreakpointComponentSequence()));
                                        wcp.setSequencePosition(Integer.valueOf(abp.getComplexBreakpointComponentSequencePos()));
                                        wcp.setInAnd(Integer.valueOf(abp.getComplexBreakpointComponentAnd()));

                                        abp.setProjectControlUUIDInfo(prj.getProjectDirectory().getPath(), wcp.getUUID());

                                        abp.addProjectUser(projectName);

                                        break;
                                    }
                                    m_logger.logp(Level.FINEST, getClass().getName(), "UpdateAddressBPControlPoint()",
                                            String.format("Unexpected condition! cannot get writeable Control Point from writable CP store.\n"));
                                    break;

                                case REMOVE_BP:
                                    // Complex membership is dissolved first, which may rebuild the
                                    // parent's combiner, before this breakpoint's own control
                                    // point is deleted.
                                    if (bp instanceof ComplexBreakpointComponent) {
                                        deleteComplexBreakpointComponent(bp, wcps, cpm, prj);
                                    }
                                    if (cpm.getControlPointStore().getControlPoint(abp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath())) != null) {
                                        wcps.deleteControlPoint(abp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
                                    }
                                    break;
                                case PROP_CHANGE_EVT_BP:
                                    // Unlike add, a missing control point is not allocated here;
                                    // the case is only logged.
                                    wcp = wcps.getWritableControlPoint(abp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
                                    if (wcp != null) {
                                        wcp.setBreakAddress(Long.valueOf(abp.getAddress()));
                                        wcp.setDelayCount(Integer.valueOf(abp.getDelayCount()));
                                        wcp.setPassCount(Integer.valueOf(abp.getPassCount()));
                                        if (ec.getTriggerOutSupported()) {
                                            wcp.setTriggerOut(Boolean.valueOf(abp.getTriggerOut()));
                                        }
                                        if (ec.getInterruptMatchSupported()) {
                                            if (abp.getBreakInterruptContext() == InterruptContextSettings.BreakInInterrupt) {
                                                wcp.setInterruptMatch(ControlPoint.InterruptMatch.INT_ONLY);
                                            } else if (abp.getBreakInterruptContext() == InterruptContextSettings.BreakInMainline) {
                                                wcp.setInterruptMatch(ControlPoint.InterruptMatch.MAINLINE_ONLY);
                                            } else {
                                                wcp.setInterruptMatch(ControlPoint.InterruptMatch.DONT_CONSIDER);
                                            }
                                        }
                                        if (ec.getBreakOnRangeSupported()) {
                                            if (abp.isRangeBP) {
                                                wcp.setBreakOnRange(true);
                                                wcp.setBreakOnRangeStartAddress(Long.valueOf(abp.getAddress()));
                                                wcp.setBreakOnRangeEndAddress(Long.valueOf(abp.getEndAddress()));
                                            } else {
                                                wcp.setBreakOnRange(false);
                                            }
                                        }
                                        if ((ec != null) && (ec.getBreakpointPanelSelectSupported())) {
                                            MdbBreakpoint.PanelBreakContext PBC = abp.getBreakPanel();
                                            if (PBC == PanelBreakContext.EitherPanel) {
                                                wcp.setPanelSelect(PanelSelect.EITHER);
                                            } else if (PBC == PanelBreakContext.PanelOne) {
                                                wcp.setPanelSelect(PanelSelect.ONE);
                                            } else if (PBC == PanelBreakContext.PanelTwo) {
                                                wcp.setPanelSelect(PanelSelect.TWO);
                                            }
                                        }
                                        wcp.setTBLXXBP(abp.getTBLXXBP());
                                        wcp.setStopwatchToggle((abp.getStopwatchToggle() == 0) ? Toggle.START : (abp.getStopwatchToggle() == 1) ? Toggle.STOP : Toggle.NEITHER);
                                        wcp.setHaltOnCondition(abp.getHaltOnCondition());
                                        wcp.setInSequence(Integer.valueOf(abp.getComplexBreakpointComponentSequence()));
                                        wcp.setSequencePosition(Integer.valueOf(abp.getComplexBreakpointComponentSequencePos()));
                                        wcp.setInAnd(Integer.valueOf(abp.getComplexBreakpointComponentAnd()));

                                        // Validation runs after all settings are in place, so it
                                        // judges the updated control point.
                                        Object ret = wcp.validateNewEnabled(abp.isEnabled());
                                        if (ControlPointMediatorException.FailType.NO_FAIL.equals(ret)) {
                                            // The last-resource warning here depends only on the
                                            // breakpoint being enabled with one program resource
                                            // left.
                                            if (abp.isEnabled() && (cpm.getControlPointStore().getNumberAvailableProgramControlPoints() == 1)) {
                                                String title = NbBundle.getMessage(MdbPersistenceManager.class, "LAST_HW_BP_RESOURCE_WARNING");
                                                String msg = NbBundle.getMessage(MdbPersistenceManager.class, "FORMATTED_ERR_Last_Address_Breakpoint_Resource",
                                                        projectName, abp.getHexFormattedAddress());

                                                int res = DebugPopupMsgUtils.outputProjectSuppressiblePopupDlgMessage(msg, title, prj, "LastBreakpointResourceWarn", "LAST_HW_BP_RESOURCE_WARN",
                                                        19);

                                                if ((0 != res) && (-1 != res)) {
                                                    abp.disable();
                                                } else {
                                                    abp.enable();
                                                }
                                            }
                                            wcp.setEnabled(abp.isEnabled());

                                            break;
                                        }
                                        // Only running out of control points disables the
                                        // breakpoint; other failure types leave the control point
                                        // as it is.
                                        if (ControlPointMediatorException.FailType.OUT_OF_CPS.equals(ret)) {
                                            wcp.setEnabled(false);
                                            abp.setEnableStatus(false, NbBundle.getMessage(MdbPersistenceManager.class, "Breakpoint_Disabled_No_Resources"));
                                            abp.setEnableStatus(false, NbBundle.getMessage(MdbPersistenceManager.class, "Breakpoint_Disabled_No_Resources"));

                                            String title = NbBundle.getMessage(MdbPersistenceManager.class, "BP_RESOURCES_INIT_WARNING");
                                            String msg = NbBundle.getMessage(MdbPersistenceManager.class, "FORMATTED_ERR_Zero_Address_Breakpoint_Resource",
                                                    projectName, abp.getHexFormattedAddress());

                                            DebugPopupMsgUtils.outputProjectSuppressiblePopupDlgMessage(msg, title, prj,
                                                    "LastBreakpointResourceWarn", "LAST_HW_BP_RESOURCE_WARN", 15);
                                        }
                                    } else {
                                        m_logger.logp(Level.FINEST, getClass().getName(), "UpdateAddressBPControlPoint()",
                                                String.format("Unexpected condition! Address BP with UUID=%s not found in control point store\n",
                                                abp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()).toString()));
                                    }
                                    break;
                            }
                            if (wcps != null) {
                                cpm.commitAndReleaseWritableControlPointStore(wcps);
                            } else {
                                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateAddressBPControlPoint()",
                                        "\n*** Unexpected condition!  WritableControlPoint Store object is null! ***\n");
                                throw new java.lang.NullPointerException();
                            }
                        } else {
                            m_logger.logp(Level.FINEST, getClass().getName(), "UpdateAddressBPControlPoint()",
                                    "\n*** Unexpected condition! Unable to get WritableControlPointStore object ***\n");
                            throw new java.lang.NullPointerException();
                        }
                    } else {
                        m_logger.logp(Level.FINEST, getClass().getName(), "UpdateAddressBPControlPoint()",
                                "\n*** Unexpected condition!  Lookup of ControlPointMediator object failed! ***\n");
                        throw new java.lang.NullPointerException();
                    }
                } else {
                    m_logger.logp(Level.FINEST, getClass().getName(), "UpdateAddressBPControlPoint()",
                            "\n*** Unexpected condition!  Assembly object cannot be located! ***\n");
                    throw new java.lang.NullPointerException();
                }
            }
        } catch (Exception ex) {
            if ((cpm != null) && (wcps != null)) {
                cpm.releaseWritableControlPointStore(wcps);
            }
            if (ex instanceof ControlPointMediatorException) {
                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateAddressBPControlPoint()", "Unexpected ControlPoint Exception\n" + ex.getMessage());
            } else {
                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateAddressBPControlPoint()", "\n*** Unexpected exception!\n" + ex.getMessage());
            }
            return false;
        }
        return true;
    }

    /**
     * Data breakpoints use the projects recorded in them. Add reuses or allocates a control point,
     * marks it DATA, and copies the target, counts, interrupt, range, panel, mask, access type,
     * value match, width, bus, stopwatch and sequence settings and the enabled state. Remove
     * detaches complex membership, then deletes by UUID. Property change rewrites an existing
     * control point without allocating one.
     */
    private synchronized boolean UpdateDataBPControlPoint(Breakpoint bp, BP_TO_CP_ACTION action) {
        ControlPointMediator cpm = null;
        WritableControlPointStore wcps = null;
        Project prj;
        String projectName = "";

        if (!(bp instanceof DataBreakpoint)) {
            throw new InvalidParameterException("UpdateDataBPControlPoint() - Invalid parameter type. DataBreakpoint type required.");
        }

        DataBreakpoint dbp = (DataBreakpoint) bp;

        try {
            // With no recorded open project the loop never runs and the result is true.
            Collection<Project> projects = getProjectOwnerFromBreakpointPropertyInfo(dbp);
            for (Project p : projects) {
                prj = p;

                ProjectInformation prjInfo = prj.getLookup().lookup(ProjectInformation.class);
                if (prjInfo != null) {
                    projectName = prjInfo.getDisplayName();

                }

                Assembly asm = getAssembly(prj);

                if (asm != null) {

                    cpm = asm.getLookup().lookup(ControlPointMediator.class);
                }
                if (cpm != null) {
                    WritableControlPoint wcp = null;
                    wcps = cpm.getWritableControlPointStore();
                    EmulationCapabilities ec = cpm.getEmulationCapabilities();
                    if (wcps != null) {
                        switch (action) {
                            case ADD_BP:
                                // The recorded control point is reused when present, so re-adding
                                // during init does not take another resource.
                                if ((cpm.getControlPointStore().getControlPoint(dbp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath())) != null)) {
                                    wcp = wcps.getWritableControlPoint(dbp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
                                }
                                if (wcp == null) {
                                    wcp = wcps.getNewControlPoint();
                                }
                                if (wcp != null) {
                                    // DATA is set on every add, so a reused control point is
                                    // classed as a data break again.
                                    wcp.setBreakType(ControlPoint.BreakType.DATA);
                                    // A non-empty symbol takes precedence over the numeric
                                    // address; with an empty symbol the address is written
                                    // instead.
                                    if (!(dbp.getSymbol().isEmpty())) {
                                        wcp.setSymbolName(dbp.getSymbol());
                                    } else {
                                        wcp.setBreakAddress(Long.valueOf(dbp.getAddress()));
                                    }
                                    wcp.setDelayCount(Integer.valueOf(dbp.getDelayCount()));
                                    wcp.setPassCount(Integer.valueOf(dbp.getPassCount()));
                                    if (ec.getTriggerOutSupported()) {
                                        wcp.setTriggerOut(Boolean.valueOf(dbp.getTriggerOut()));
                                    }
                                    if (ec.getInterruptMatchSupported()) {
                                        if (dbp.getBreakInterruptContext() == InterruptContextSettings.BreakInInterrupt) {
                                            wcp.setInterruptMatch(ControlPoint.InterruptMatch.INT_ONLY);
                                        } else if (dbp.getBreakInterruptContext() == InterruptContextSettings.BreakInMainline) {
                                            wcp.setInterruptMatch(ControlPoint.InterruptMatch.MAINLINE_ONLY);
                                        } else {
                                            wcp.setInterruptMatch(ControlPoint.InterruptMatch.DONT_CONSIDER);
                                        }
                                    }
                                    if (ec.getBreakOnRangeSupported()) {
                                        if (dbp.isRangeBP) {
                                            wcp.setBreakOnRange(true);
                                            wcp.setBreakOnRangeStartAddress(Long.valueOf(dbp.getAddress()));
                                            wcp.setBreakOnRangeEndAddress(Long.valueOf(dbp.getEndAddress()));
                                        } else {
                                            wcp.setBreakOnRange(false);
                                        }
                                    }
                                    if ((ec != null) && (ec.getBreakpointPanelSelectSupported())) {
                                        MdbBreakpoint.PanelBreakContext PBC = dbp.getBreakPanel();
                                        if (PBC == PanelBreakContext.EitherPanel) {
                                            wcp.setPanelSelect(PanelSelect.EITHER);
                                        } else if (PBC == PanelBreakContext.PanelOne) {
                                            wcp.setPanelSelect(PanelSelect.ONE);
                                        } else if (PBC == PanelBreakContext.PanelTwo) {
                                            wcp.setPanelSelect(PanelSelect.TWO);
                                        }
                                    }
                                    // Data only BP data
                                    wcp.setDataValueMask(dbp.getDataValueMask());
                                    wcp.setAccessType(dbp.getAccessType());
                                    // The match flag is always written, so a reused control point
                                    // drops an old value match; the value itself is written only
                                    // when matching is on.
                                    wcp.setMatchBP(dbp.isBreaksOnSpecificValue());
                                    if (dbp.isBreaksOnSpecificValue()) {
                                        wcp.setMatch(dbp.getBreaksOnValue());
                                    }
                                    // Width and bus are written only when the breakpoint defines
                                    // them; otherwise the control point keeps what it had.
                                    if (dbp.breakDataWidth() != null) {
                                        wcp.setDataWidth(dbp.breakDataWidth());
                                    }
                                    if (dbp.breakDataBus() != null) {
                                        wcp.setDataBus(dbp.breakDataBus());
                                    }

                                    wcp.setEnabled(dbp.isEnabled());
                                    wcp.setStopwatchToggle((dbp.getStopwatchToggle() == 0) ? Toggle.START : (dbp.getStopwatchToggle() == 1) ? Toggle.STOP : Toggle.NEITHER);
                                    wcp.setHaltOnCondition(dbp.getHaltOnCondition());
                                    wcp.setInSequence(Integer.valueOf(dbp.getComplexBreakpointComponentSequence()));
                                    wcp.setSequencePosition(Integer.valueOf(dbp.getComplexBreakpointComponentSequencePos()));
                                    wcp.setInAnd(Integer.valueOf(dbp.getComplexBreakpointComponentAnd()));

                                    dbp.setProjectControlUUIDInfo(prj.getProjectDirectory().getPath(), wcp.getUUID());
                                    dbp.addProjectUser(projectName);
                                    break;
                                }
                                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateLineBPControlPoint()",
                                        String.format("Unexpected condition! cannot get writeable Control Point from writable CP store.\n"));
                                break;

                            case REMOVE_BP:
                                if (bp instanceof ComplexBreakpointComponent) {
                                    deleteComplexBreakpointComponent(bp, wcps, cpm, prj);
                                }
                                if (cpm.getControlPointStore().getControlPoint(dbp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath())) != null) {
                                    wcps.deleteControlPoint(dbp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
                                }
                                break;
                            case PROP_CHANGE_EVT_BP:
                                // Property changes rewrite the numeric address, not the symbol,
                                // and only for a control point that already exists.
                                wcp = wcps.getWritableControlPoint(dbp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
                                if (wcp != null) {
                                    wcp.setBreakAddress(Long.valueOf(dbp.getAddress()));
                                    wcp.setDelayCount(Integer.valueOf(dbp.getDelayCount()));
                                    wcp.setPassCount(Integer.valueOf(dbp.getPassCount()));
                                    if (ec.getTriggerOutSupported()) {
                                        wcp.setTriggerOut(Boolean.valueOf(dbp.getTriggerOut()));
                                    }
                                    if (ec.getInterruptMatchSupported()) {
                                        if (dbp.getBreakInterruptContext() == InterruptContextSettings.BreakInInterrupt) {
                                            wcp.setInterruptMatch(ControlPoint.InterruptMatch.INT_ONLY);
                                        } else if (dbp.getBreakInterruptContext() == InterruptContextSettings.BreakInMainline) {
                                            wcp.setInterruptMatch(ControlPoint.InterruptMatch.MAINLINE_ONLY);
                                        } else {
                                            wcp.setInterruptMatch(ControlPoint.InterruptMatch.DONT_CONSIDER);
                                        }
                                    }
                                    if (ec.getBreakOnRangeSupported()) {
                                        if (dbp.isRangeBP) {
                                            wcp.setBreakOnRange(true);
                                            wcp.setBreakOnRangeStartAddress(Long.valueOf(dbp.getAddress()));
                                            wcp.setBreakOnRangeEndAddress(Long.valueOf(dbp.getEndAddress()));
                                        } else {
                                            wcp.setBreakOnRange(false);
                                        }
                                    }
                                    if ((ec != null) && (ec.getBreakpointPanelSelectSupported())) {
                                        MdbBreakpoint.PanelBreakContext PBC = dbp.getBreakPanel();
                                        if (PBC == PanelBreakContext.EitherPanel) {
                                            wcp.setPanelSelect(PanelSelect.EITHER);
                                        } else if (PBC == PanelBreakContext.PanelOne) {
                                            wcp.setPanelSelect(PanelSelect.ONE);
                                        } else if (PBC == PanelBreakContext.PanelTwo) {
                                            wcp.setPanelSelect(PanelSelect.TWO);
                                        }
                                    }
                                    // Data only BP data
                                    wcp.setDataValueMask(dbp.getDataValueMask());
                                    wcp.setAccessType(dbp.getAccessType());
                                    wcp.setMatchBP(dbp.isBreaksOnSpecificValue());
                                    if (dbp.isBreaksOnSpecificValue()) {
                                        wcp.setMatch(dbp.getBreaksOnValue());
                                    }
                                    if (dbp.breakDataWidth() != null) {
                                        wcp.setDataWidth(dbp.breakDataWidth());
                                    }
                                    if (dbp.breakDataBus() != null) {
                                        wcp.setDataBus(dbp.breakDataBus());
                                    }

                                    // Here too the enabled state is written directly, with no
                                    // validation or resource warning.
                                    wcp.setEnabled(dbp.isEnabled());
                                    wcp.setStopwatchToggle((dbp.getStopwatchToggle() == 0) ? Toggle.START : (dbp.getStopwatchToggle() == 1) ? Toggle.STOP : Toggle.NEITHER);
                                    wcp.setHaltOnCondition(dbp.getHaltOnCondition());
                                    wcp.setInSequence(Integer.valueOf(dbp.getComplexBreakpointComponentSequence()));
                                    wcp.setSequencePosition(Integer.valueOf(dbp.getComplexBreakpointComponentSequencePos()));
                                    wcp.setInAnd(Integer.valueOf(dbp.getComplexBreakpointComponentAnd()));
                                    break;
                                }

                                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateDataBPControlPoint()",
                                        String.format("Unexpected condition! Data BP with UUID=%s not found in control point store\n",
                                        dbp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()).toString()));
                                break;
                        }
                        if (wcps != null) {
                            cpm.commitAndReleaseWritableControlPointStore(wcps);
                        } else {
                            m_logger.logp(Level.FINEST, getClass().getName(), "UpdateDataBPControlPoint()",
                                    "\n*** Unexpected condition!  WritableControlPoint Store object is null! ***\n");
                            throw new java.lang.NullPointerException();
                        }
                    } else {
                        m_logger.logp(Level.FINEST, getClass().getName(), "UpdateDataBPControlPoint()",
                                "\n*** Unexpected condition! Unable to get WritableControlPointStore object ***\n");
                        throw new java.lang.NullPointerException();
                    }
                } else {
                    m_logger.logp(Level.FINEST, getClass().getName(), "UpdateDataBPControlPoint()",
                            "\n*** Unexpected condition!  Lookup of ControlPointMediator object failed! ***\n");
                    throw new java.lang.NullPointerException();
                }
            }
        } catch (Exception ex) {
            if ((cpm != null) && (wcps != null)) {
                cpm.releaseWritableControlPointStore(wcps);
            }
            if (ex instanceof ControlPointMediatorException) {
                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateDataBPControlPoint()", "Unexpected ControlPoint Exception\n" + ex.getMessage());
            } else {
                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateDataBPControlPoint()", "\n*** Unexpected exception!\n" + ex.getMessage());
            }
            return false;
        }
        return true;
    }

    /**
     * Event breakpoints map to OTHER control points with one break flag and, for most events, a
     * trigger flag. For each event type both flags are cleared, then set from the BreakAction when
     * the breakpoint is enabled. Example: an enabled sleep breakpoint with TriggerOnly, on a
     * device without trigger-on-sleep support, ends with both flags false while the control point
     * is still enabled.
     */
    private synchronized boolean UpdateEventBPControlPoint(Breakpoint bp, BP_TO_CP_ACTION action) {
        ControlPointMediator cpm = null;
        WritableControlPointStore wcps = null;
        String projectName = "";
        Project prj;
        // Used when the breakpoint reports no action.
        EventBreakpoint.BreakAction Action = EventBreakpoint.BreakAction.BreakOnly;

        if (!(bp instanceof EventBreakpoint)) {
            throw new InvalidParameterException("UpdateEventBPControlPoint() - Invalid parameter type. EventBreakpoint type required.");
        }

        EventBreakpoint ebp = (EventBreakpoint) bp;

        try {
            Collection<Project> projects = getProjectOwnerFromBreakpointPropertyInfo(ebp);
            for (Project p : projects) {
                prj = p;

                ProjectInformation prjInfo = prj.getLookup().lookup(ProjectInformation.class);
                if (prjInfo != null) {
                    projectName = prjInfo.getDisplayName();

                }
                Assembly asm = getAssembly(prj);

                if (asm != null) {

                    cpm = asm.getLookup().lookup(ControlPointMediator.class);
                }
                if (cpm != null) {
                    WritableControlPoint wcp = null;
                    wcps = cpm.getWritableControlPointStore();
                    EmulationCapabilities ec = cpm.getEmulationCapabilities();
                    if (wcps != null) {
                        switch (action) {
                            case ADD_BP:
                                if ((cpm.getControlPointStore().getControlPoint(ebp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath())) != null)) {
                                    wcp = wcps.getWritableControlPoint(ebp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
                                }
                                if (wcp == null) {
                                    wcp = wcps.getNewControlPoint();
                                }
                                if (wcp != null) {
                                    // OTHER marks the control point as an event rather than a
                                    // program or data break.
                                    wcp.setBreakType(ControlPoint.BreakType.OTHER);

                                    if (bp instanceof EventBreakpoint) {
                                        Action = ebp.getBreakAction();
                                    }
                                    // The clock-switch event has no trigger option; its break flag
                                    // simply follows the enabled state.
                                    if (bp instanceof EventClockswitchBreakpoint) {
                                        wcp.setBreakOnClockswitch(ebp.isEnabled());
                                    } else if (bp instanceof EventResetBreakpoint) {
                                        // Clearing both flags first means a reused control point
                                        // keeps no flag from an earlier action, such as a trigger
                                        // left over after switching to BreakOnly.
                                        wcp.setBreakOnReset(false);
                                        if (ec.getTriggerOnResetSupported()) {
                                            wcp.setTriggerOnReset(false);
                                        }
                                        // TriggerOnly and BreakAndTrigger set the trigger flag
                                        // where supported; BreakOnly and BreakAndTrigger set the
                                        // break flag.
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnResetSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnReset(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnReset(true);
                                            }
                                        }
                                    } else if (bp instanceof EventTriggerInBreakpoint) {
                                        wcp.setBreakOnTriggerIn(false);
                                        if (ec.getTriggerOnTriggerInSupported()) {
                                            wcp.setTriggerOnTriggerIn(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnTriggerInSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnTriggerIn(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnTriggerIn(true);
                                            }
                                        }
                                    } else if (bp instanceof EventSleepBreakpoint) {
                                        wcp.setBreakOnSleep(false);
                                        if (ec.getTriggerOnSleepSupported()) {
                                            wcp.setTriggerOnSleep(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnSleepSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnSleep(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnSleep(true);
                                            }
                                        }
                                    } else if (bp instanceof EventMCLRResetBreakpoint) {
                                        wcp.setBreakOnMCLRReset(false);
                                        if (ec.getTriggerOnMCLRResetSupported()) {
                                            wcp.setTriggerOnMCLRReset(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnMCLRResetSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnMCLRReset(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnMCLRReset(true);
                                            }
                                        }
                                    } else if (bp instanceof EventStackBreakpoint) {
                                        wcp.setBreakOnStack(false);
                                        if (ec.getTriggerOnStackSupported()) {
                                            wcp.setTriggerOnStack(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnStackSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnStack(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnStack(true);
                                            }
                                        }
                                    } else if (bp instanceof EventExecOutOfBoundsBreakpoint) {
                                        wcp.setBreakOnExecutionOutOfBounds(false);
                                        if (ec.getTriggerOnExecutionOutOfBoundsSupported()) {
                                            wcp.setTriggerOnExecutionOutOfBounds(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnExecutionOutOfBoundsSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnExecutionOutOfBounds(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnExecutionOutOfBounds(true);
                                            }
                                        }
                                    } else if (bp instanceof EventWakeupBreakpoint) {
                                        wcp.setBreakOnWakeup(false);
                                        if (ec.getTriggerOnWakeupSupported()) {
                                            wcp.setTriggerOnWakeup(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnWakeupSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnWakeup(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnWakeup(true);
                                            }
                                        }
                                    } else if (bp instanceof EventWatchdogBreakpoint) {
                                        wcp.setBreakOnWatchdog(false);
                                        if (ec.getTriggerOnWatchdogSupported()) {
                                            wcp.setTriggerOnWatchdog(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnWatchdogSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnWatchdog(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnWatchdog(true);
                                            }
                                        }
                                    }
                                    // The project is recorded only after all flags are set, and
                                    // only when a control point was obtained.
                                    wcp.setEnabled(ebp.isEnabled());
                                    ebp.setProjectControlUUIDInfo(prj.getProjectDirectory().getPath(), wcp.getUUID());
                                    ebp.addProjectUser(projectName);
                                    break;
                                }
                                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateEventBPControlPoint()",
                                        String.format("Unexpected condition! cannot get writeable Control Point from writable CP store.\n"));
                                break;

                            // Removal just deletes the recorded control point; event breakpoints
                            // get no complex-membership handling here.
                            case REMOVE_BP:
                                if ((cpm.getControlPointStore().getControlPoint(ebp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath())) != null)) {
                                    wcps.deleteControlPoint(ebp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
                                }
                                break;

                            case PROP_CHANGE_EVT_BP:
                                // Property changes redo the same flag mapping on the existing
                                // control point and do not allocate a new one.
                                wcp = wcps.getWritableControlPoint(ebp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
                                if (wcp != null) {
                                    wcp.setBreakType(ControlPoint.BreakType.OTHER);
                                    if (bp instanceof EventBreakpoint) {
                                        Action = ebp.getBreakAction();
                                    }
                                    if (bp instanceof EventClockswitchBreakpoint) {
                                        wcp.setBreakOnClockswitch(ebp.isEnabled());
                                    } else if (bp instanceof EventResetBreakpoint) {
                                        wcp.setBreakOnReset(false);
                                        if (ec.getTriggerOnResetSupported()) {
                                            wcp.setTriggerOnReset(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnResetSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnReset(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnReset(true);
                                            }
                                        }
                                    } else if (bp instanceof EventTriggerInBreakpoint) {
                                        wcp.setBreakOnTriggerIn(false);
                                        if (ec.getTriggerOnTriggerInSupported()) {
                                            wcp.setTriggerOnTriggerIn(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnTriggerInSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnTriggerIn(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnTriggerIn(true);
                                            }
                                        }
                                    } else if (bp instanceof EventSleepBreakpoint) {
                                        wcp.setBreakOnSleep(false);
                                        if (ec.getTriggerOnSleepSupported()) {
                                            wcp.setTriggerOnSleep(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnSleepSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnSleep(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnSleep(true);
                                            }
                                        }
                                    } else if (bp instanceof EventMCLRResetBreakpoint) {
                                        wcp.setBreakOnMCLRReset(false);
                                        if (ec.getTriggerOnMCLRResetSupported()) {
                                            wcp.setTriggerOnMCLRReset(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnMCLRResetSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnMCLRReset(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnMCLRReset(true);
                                            }
                                        }
                                    } else if (bp instanceof EventStackBreakpoint) {
                                        wcp.setBreakOnStack(false);
                                        if (ec.getTriggerOnStackSupported()) {
                                            wcp.setTriggerOnStack(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnStackSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnStack(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnStack(true);
                                            }
                                        }
                                    } else if (bp instanceof EventExecOutOfBoundsBreakpoint) {
                                        wcp.setBreakOnExecutionOutOfBounds(false);
                                        if (ec.getTriggerOnExecutionOutOfBoundsSupported()) {
                                            wcp.setTriggerOnExecutionOutOfBounds(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnExecutionOutOfBoundsSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnExecutionOutOfBounds(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnExecutionOutOfBounds(true);
                                            }
                                        }
                                    } else if (bp instanceof EventWakeupBreakpoint) {
                                        wcp.setBreakOnWakeup(false);
                                        if (ec.getTriggerOnWakeupSupported()) {
                                            wcp.setTriggerOnWakeup(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnWakeupSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnWakeup(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnWakeup(true);
                                            }
                                        }
                                    } else if (bp instanceof EventWatchdogBreakpoint) {
                                        wcp.setBreakOnWatchdog(false);
                                        if (ec.getTriggerOnWatchdogSupported()) {
                                            wcp.setTriggerOnWatchdog(false);
                                        }
                                        if (ebp.isEnabled()) {
                                            if ((ec.getTriggerOnWatchdogSupported())
                                                    && ((Action == EventBreakpoint.BreakAction.TriggerOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger))) {
                                                wcp.setTriggerOnWatchdog(true);
                                            }
                                            if ((Action == EventBreakpoint.BreakAction.BreakOnly) || (Action == EventBreakpoint.BreakAction.BreakAndTrigger)) {
                                                wcp.setBreakOnWatchdog(true);
                                            }
                                        }
                                    }
                                    wcp.setEnabled(ebp.isEnabled());
                                    break;
                                }
                                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateEventBPControlPoint()",
                                        String.format("Unexpected condition! Address BP with UUID=%s not found in control point store\n",
                                        ebp.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()).toString()));
                                break;
                        }

                        if (wcps != null) {
                            cpm.commitAndReleaseWritableControlPointStore(wcps);
                        } else {
                            m_logger.logp(Level.FINEST, getClass().getName(), "UpdateEventBPControlPoint()",
                                    "\n*** Unexpected condition!  WritableControlPoint Store object is null! ***\n");
                            throw new java.lang.NullPointerException();
                        }
                    } else {
                        m_logger.logp(Level.FINEST, getClass().getName(), "UpdateEventBPControlPoint()",
                                "\n*** Unexpected condition! Unable to get WritableControlPointStore object ***\n");
                        throw new java.lang.NullPointerException();
                    }
                } else {
                    m_logger.logp(Level.FINEST, getClass().getName(), "UpdateEventBPControlPoint()",
                            "\n*** Unexpected condition!  Lookup of ControlPointMediator object failed! ***\n");
                    throw new java.lang.NullPointerException();
                }
            }
        } catch (Exception ex) {
            if ((cpm != null) && (wcps != null)) {
                cpm.releaseWritableControlPointStore(wcps);
            }
            if (ex instanceof ControlPointMediatorException) {
                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateEventBPControlPoint()", "Unexpected ControlPoint Exception\n" + ex.getMessage());
            } else {
                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateEventBPControlPoint()", "\n*** Unexpected exception!\n" + ex.getMessage());
            }
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the hardware combiner of a complex breakpoint. It checks combiner capacity, finds
     * or creates the control point carrying the combiner named after the breakpoint, and clears
     * its stages. It adds each component's control point as a stage ordered by position, sets the
     * enabled state, then rebuilds the parent combiner in turn. With no usable components the
     * combiner's control point is deleted. The caller owns the store and must commit it.
     */
    private ControlPointMediatorException.FailType SetupCombiner(final WritableControlPointStore wcps, final ComplexBreakpoint cbp, ControlPointMediator cpm,
            Project prj, boolean Initializing) {
        WritableControlPoint CP1 = null;
        Map<Integer, ControlPoint> CPsToAdd = new HashMap<Integer, ControlPoint>();
        ControlPoint ComponentCP = null;
        Combiner Comb = null;
        Combiner.CombinerType CType;

        ControlPointMediatorException.FailType retVal = ControlPointMediatorException.FailType.NO_FAIL;

        // Counts enabled control points that carry a combiner; these are the combiner resources in
        // use.
        Collection<ControlPoint> ExistingCombiners = wcps.query(new ControlPointQuery() {
            public boolean filter(ControlPoint cp) {
                return cp.getBreakType() == BreakType.COMBINER && cp.getCombiner() != null && cp.getEnabled();
            }
        });
        // Example: maxCombiners is 2 and X and Y are enabled combiners. Enabling Z disables Z and
        // every component and returns OUT_OF_CPS, while rebuilding X passes because X is already
        // counted. The rebuild continues either way.
        if(ExistingCombiners.size() >= cpm.getEmulationCapabilities().getCombinerSupport().maxCombiners && cbp.isEnabled()){
            boolean AlreadyInList = false;
            for(ControlPoint w : ExistingCombiners){
                if (w.getCombiner().getCombinerName().equals(cbp.getName())){
                    AlreadyInList = true;
                    break;
                }
            }
            if(!AlreadyInList){
                cbp.disable();
                for (ComplexBreakpointComponent cbpc : cbp.getComponents()) {
                    cbpc.disable();
                }
                retVal = ControlPointMediatorException.FailType.OUT_OF_CPS;
            }
        }
        // A combiner's own control point is identified solely by the combiner name matching the
        // complex breakpoint's name.
        Collection<ControlPoint> CPs = wcps.query(new ControlPointQuery() {
            public boolean filter(ControlPoint cp) {
                return cp.getCombiner() != null && cp.getCombiner().getCombinerName().equals(cbp.getName());
            }
        });
        // An existing combiner control point is reused; otherwise a new one is allocated from the
        // store.
        if (CPs != null && !CPs.isEmpty()) {
            CP1 = (WritableControlPoint) CPs.iterator().next();
        } else {
            //If the control point that's associated with the combiner isn't currently attached to it, make a
            //new one for it.
            CP1 = wcps.getNewControlPoint();
        }
        if (CP1 != null) {
            // A reused control point keeps its combiner; a fresh one gets a sequence or
            // latched-AND combiner according to the breakpoint.
            Comb = CP1.getCombiner();
            if (Comb == null) {
                //If there isn't a combiner associated with the control point, then make one of the
                //proper type.
                if (cbp.isCombinerSequence()) {
                    Comb = CP1.getNewSequenceCombiner(cbp.getName());
                } else if (cbp.isCombinerLatchedAnd()) {
                    Comb = CP1.getNewLatchAndCombiner(cbp.getName());
                }
            }
            // Stages are cleared so every call rebuilds the combiner fully from the current
            // components.
            Comb.removeStages();

        }

        // Null entries in the component list are skipped.
        for (ComplexBreakpointComponent Component : cbp.getComponents()) {
            if (Component != null) {
                CType = Combiner.CombinerType.Sequence;
                // A component keeps this value, and is skipped, when the breakpoint is neither a
                // sequence nor a latched AND.
                int Pos = Integer.MAX_VALUE; //This will be used as a 'not initialized' value
                // Sequence components are placed by their sequence position and latched-AND
                // components by their AND number. Both are parsed as integers, so a non-numeric
                // value throws to the caller.
                if (cbp.isCombinerSequence()) {
                    //Get the component position, if it's a sequence
                    Pos = Integer.parseInt(Component.cbpcSequencePos);
                } else if (cbp.isCombinerLatchedAnd()) {
                    //If the combiner is a 'latched AND', set the position to the component And number,
                    //and set the type of combiner that will use this component
                    Pos = Integer.parseInt(Component.cbpcAnd);
                    CType = Combiner.CombinerType.LatchAnd;
                }
                ComponentCP = null;
                // A nested complex breakpoint contributes its own combiner's control point, which
                // is created on the spot only during initialization.
                if (Component instanceof ComplexBreakpoint) {
                    //If the component is another complex breakpoint, get the corresponding control point
                    ComponentCP = GetCombinerControPoint(((ComplexBreakpoint) Component).getName(), wcps, Initializing, CType);
                } else {
                    //If the component is an individual breakpoint, get the corresponding control point
                    if ((cpm.getControlPointStore().getControlPoint(Component.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath())) != null)) {
                        ComponentCP = wcps.getWritableControlPoint(Component.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
                        if (ComponentCP == null && Initializing) {
                            ComponentCP = wcps.getWritableControlPoint(Component.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
                        }
                    }
                }
                // Two components with the same position overwrite each other; the later one in
                // component order wins.
                if (ComponentCP != null && Pos != Integer.MAX_VALUE) {
                    //If the position isn't the 'not initialized' value, and the controlpoint isn't null
                    //add it to a list to later add to the combiner.
                    CPsToAdd.put(Pos, ComponentCP);
                }
            }
        }
        if (CPsToAdd.size() > 0) {
            // Stages are added in ascending key order, looking only at keys from 0 up to one less
            // than the map size. Example: positions 0, 1 and 2 become stages 0, 1 and 2.
            for (int Index = 0; Index < CPsToAdd.size(); Index++) {
                if (CPsToAdd.containsKey(Index)) {
                    //Starting from index 0 and going up in order, add all the item associated with
                    //the indexes to the combiner.
                    Comb.addStage(Index, CPsToAdd.get(Index));
                }
            }
            CP1.setCombiner(Comb, true);
            // The combiner's control point follows the breakpoint's enabled state, which the
            // capacity check above may have just cleared.
            if (cbp.isEnabled()) {
                CP1.setEnabled(true);
            } else {
                CP1.setEnabled(false);
            }
            // Changing a child combiner changes a stage of its parent, so the rebuild walks upward
            // until it reaches a breakpoint with no parent.
            if (cbp instanceof ComplexBreakpointComponent) {
                ComplexBreakpoint parent = ((ComplexBreakpointComponent) cbp).getComplexBreakpointParent();
                //If the complex breakpoint has a parent, then the parent's combiner should be updated to reflect the
                //changes that were made to the child.
                if (parent != null) {
                    SetupCombiner(wcps, parent, cpm, prj, Initializing);
                }
            }
        } else if (CP1 != null) {
            //If no components were added to the combiner, delete the control point.
            wcps.deleteControlPoint(CP1);
        }
        return retVal;
    }

    /**
     * Finds the control point carrying the named combiner. When none exists and Initializing is
     * true, it creates and returns a new enabled control point with a new combiner of the given
     * type. Otherwise the result is null and the type argument is unused.
     */
    private ControlPoint GetCombinerControPoint(final String CombinerName, final WritableControlPointStore wcps, boolean Initializing, Combiner.CombinerType Type) {
        WritableControlPoint CP1 = null;
        Collection<ControlPoint> CPs = wcps.query(new ControlPointQuery() {
            public boolean filter(ControlPoint cp) {
                return cp.getCombiner() != null && cp.getCombiner().getCombinerName().equals(CombinerName);
            }
        });
        // When several control points carry the name, the first one returned by the query is used.
        if (CPs != null && CPs.size() > 0) {
            //Get the corresponding control point
            CP1 = (WritableControlPoint) CPs.iterator().next();
        } else if (Initializing) {
            //If the CP doesn't exist and it's being initialized (as opposed to being updated), create it and a combiner
            //with the corresponding name.
            CP1 = wcps.getNewControlPoint();
            CP1.setEnabled(true);
            Combiner Comb = null;
            if (Type == Combiner.CombinerType.Sequence) {
                Comb = CP1.getNewSequenceCombiner(CombinerName);
            } else if (Type == Combiner.CombinerType.LatchAnd) {
                Comb = CP1.getNewLatchAndCombiner(CombinerName);
            }
            CP1.setCombiner(Comb, true);
        }
        return CP1;
    }

    /**
     * WCPS lets a recursive removal share the caller's store. When it is non-null, this call works
     * in it and leaves the commit to the caller, so nested complex breakpoints are removed in one
     * store session.
     */
    private synchronized boolean UpdateComplexBPControlPoint(Breakpoint bp, BP_TO_CP_ACTION action, WritableControlPointStore WCPS) {
        ControlPointMediator cpm = null;
        WritableControlPointStore wcps = null;
        ControlPointMediatorException.FailType CombSetVal = ControlPointMediatorException.FailType.NO_FAIL;


        if (!(bp instanceof ComplexBreakpoint)) {
            throw new InvalidParameterException("UpdateComplexBPControlPoint() - Invalid parameter type. DataBreakpoint type required.");
        }

        ComplexBreakpoint cbp = (ComplexBreakpoint) bp;

        try {
            Collection<Project> projects = getProjectOwnerFromBreakpointPropertyInfo(cbp);
            String projectName = "";
            for (Project prj : projects) {
                Assembly asm = getAssembly(prj);
                ProjectInformation prjInfo = prj.getLookup().lookup(ProjectInformation.class);
                if (prjInfo != null) {
                    projectName = prjInfo.getDisplayName();

                }

                if (asm != null) {
                    cpm = asm.getLookup().lookup(ControlPointMediator.class);
                }
                if (cpm != null) {
                    // Visible MDB breakpoints; their count bounds the child IDs accepted during
                    // initialization.
                    Breakpoint[] allBPs = getBreakpoints();
                    int persistedBPCount = allBPs.length;
                    // A caller-supplied store takes precedence; only without one is a store
                    // obtained here.
                    if (WCPS == null) {
                        wcps = cpm.getWritableControlPointStore();
                    } else {
                        wcps = WCPS;
                    }
                    switch (action) {
                        case ADD_BP:
                        case PROP_CHANGE_EVT_BP:
                            if (cpm.getEmulationCapabilities().getCombinerSupport() != null) {
                                if (wcps != null) {
                                    // Add and property change rebuild the combiner only on devices
                                    // that report combiner support. A top-level complex breakpoint
                                    // left with no components is then removed from the debugger,
                                    // and any exception from that removal is ignored.
                                    CombSetVal = SetupCombiner(wcps, cbp, cpm, prj, false);
                                    //If this complex breakpoint doesn't have a parent and has no components,
                                    //delete it.
                                    if (cbp.getComponents() != null && cbp.getComponents().isEmpty() && cbp.getComplexBreakpointParent() == null) {
                                        try {
                                            DebuggerManager.getDebuggerManager().removeBreakpoint(cbp);
                                        } catch (Exception Ex) {
                                        }
                                    }
                                }
                            }
                            break;
                        // Restores a complex breakpoint's children from the stored breakpoints. On
                        // devices with combiners a child belongs when its containing-combiner name
                        // equals this breakpoint's name; otherwise it belongs when its parent ID
                        // matches. Each child is placed at the index given by its child ID.
                        case INIT_PERSISTED_BP:
                            String parentID = cbp.getComplexBreakpointParentIDAndSync();
                            // One slot per visible breakpoint; slots without a child stay null.
                            // Example: five breakpoints give five slots, and a child with ID "3"
                            // lands in slot 3.
                            ComplexBreakpointComponent[] cbComponents = new ComplexBreakpointComponent[allBPs.length];

                            for (int index = 0; index < allBPs.length; index++) {
                                if (allBPs[index] instanceof ComplexBreakpointComponent) {
                                    ComplexBreakpointComponent cbpc = (ComplexBreakpointComponent) allBPs[index];
                                    // Membership is decided per breakpoint; breakpoints that are
                                    // not complex components are never considered.
                                    boolean Add = false;
                                    if (cpm.getEmulationCapabilities().getCombinerSupport() != null) {
                                        if (cbpc.getComplexBreakpointComponentContainingCombiner().equals(cbp.getName())) {
                                            Add = true;
                                        }
                                    } else {
                                        if (cbpc.getComplexBreakpointParentID().equals(parentID)) {
                                            Add = true;
                                        }
                                    }
                                    if (Add) {
                                        String childIDString = cbpc.getComplexBreakpointChildID();
                                        // A missing child ID is logged and treated as 0.
                                        if (childIDString == null || childIDString.length() == 0) {
                                            m_logger.logp(Level.WARNING, getClass().getName(), "UpdateComplexBPControlPoint()", "\n*** Unexpected condition! A child of a complex breakpoint parent has undefined child id. ***\n");
                                            childIDString = "0";
                                        }
                                        // A non-numeric ID throws here; the catch below then
                                        // releases the store and returns false.
                                        int childID = Integer.valueOf(childIDString);
                                        // Negative IDs are skipped silently. A duplicate ID keeps
                                        // the first child and logs, and an ID above the breakpoint
                                        // count is logged and skipped.
                                        if (childID >= 0) {
                                            if (cbComponents[childID] != null) {
                                                m_logger.logp(Level.WARNING, getClass().getName(), "UpdateComplexBPControlPoint()", "\n*** Unexpected condition! A complex breakpoint parent has children with same child id. ***\n");
                                            } else if (childID > persistedBPCount) {
                                                m_logger.logp(Level.WARNING, getClass().getName(), "UpdateComplexBPControlPoint()", "\n*** Unexpected condition! A complex breakpoint parent has a child with abnormal child id. ***\n");
                                            } else {
                                                cbComponents[childID] = cbpc;
                                            }
                                        }
                                    }
                                }
                            }

                            // Components must be installed before SetupCombiner runs, because it
                            // reads them back from the breakpoint.
                            cbp.initComponents(cbComponents);
                            if (cpm.getEmulationCapabilities().getCombinerSupport() != null) {
                                if ((cbComponents.length > 0)) {
                                    if (wcps != null) {
                                        SetupCombiner(wcps, cbp, cpm, prj, true);
                                    }
                                }
                            }
                            break;
                        // Removal takes components apart one by one. Nested complex breakpoints
                        // recurse with the same store. Plain ones lose their sequence and AND
                        // settings, have their control point deleted, and are removed from the
                        // debugger and from this breakpoint; on combiner devices the combiner's
                        // control point is deleted too.
                        case REMOVE_BP:
                            if (wcps != null) {
                                // On a device with combiners and no components left, only the
                                // combiner's control point is deleted and the empty-breakpoint
                                // cleanup below is skipped.
                                if (cpm.getEmulationCapabilities().getCombinerSupport() == null || !cbp.getComponents().isEmpty()) {
                                    // Nested complex components go through this same removal,
                                    // sharing the store so only the outermost call commits.
                                    for (ComplexBreakpointComponent cbpc : cbp.getComponents()) {
                                        if (cbpc instanceof ComplexBreakpoint) {
                                            UpdateComplexBPControlPoint(cbpc, BP_TO_CP_ACTION.REMOVE_BP, wcps);
                                        } else {
                                            {
                                                WritableControlPoint wcpComponent = wcps.getWritableControlPoint(cbpc.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));
                                                if (wcpComponent != null) {
                                                    int pos = wcpComponent.getSequencePosition();
                                                    // The membership fields are set to Integer.MAX_VALUE
                                                    // before the control point is deleted.
                                                    wcpComponent.setInAnd(Integer.MAX_VALUE);
                                                    wcpComponent.setInSequence(Integer.MAX_VALUE);
                                                    wcpComponent.setSequencePosition(Integer.MAX_VALUE);

                                                    wcps.deleteControlPoint(cbpc.getProjectControlUUIDInfo(prj.getProjectDirectory().getPath()));

                                                    //delete ComplexBreakpointComponent from BP list
                                                    DebuggerManager.getDebuggerManager().removeBreakpoint(cbpc);
                                                    // The debugger removal just above has already made
                                                    // this listener receive breakpointRemoved for the
                                                    // component on the same thread; detaching from the
                                                    // parent follows.
                                                    cbp.removeComponent(cbpc);
                                                    // With the combiner's control point deleted, a later
                                                    // rebuild of this breakpoint allocates a new one.
                                                    if (cpm.getEmulationCapabilities().getCombinerSupport() != null) {
                                                        Collection<ControlPoint> CPs = wcps.query(new ControlPointQuery() {
                                                            public boolean filter(ControlPoint cp) {
                                                                return cp.getCombiner() != null && cp.getCombiner().getCombinerName().equals(cbp.getName());
                                                            }
                                                        });
                                                        if (CPs != null && !CPs.isEmpty()) {
                                                            WritableControlPoint CP1 = (WritableControlPoint) CPs.iterator().next();
                                                            wcps.deleteControlPoint(CP1);
                                                        } else {
                                                            m_logger.logp(Level.FINER, getClass().getName(), "UpdateComplexBPControlPoint()", String.format("Failed to locate combiner while trying to remove a breakpoint from a sequence.\n"));
                                                        }
                                                    }
                                                } else {
                                                    m_logger.logp(Level.FINEST, getClass().getName(), "UpdateComplexBPControlPoint()",
                                                            String.format("Unexpected condition! cannot get writeable Control Point from writable CP store.\n"));
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Collection<ControlPoint> CPs = wcps.query(new ControlPointQuery() {

                                        public boolean filter(ControlPoint cp) {
                                            return cp.getCombiner() != null && cp.getCombiner().getCombinerName().equals(cbp.getName());
                                        }
                                    });
                                    if (CPs != null && !CPs.isEmpty()) {
                                        WritableControlPoint CP1 = (WritableControlPoint) CPs.iterator().next();
                                        if (CP1 != null) {
                                            wcps.deleteControlPoint(CP1);
                                        }
                                    }
                                    break;
                                }


                                //delete ComplexBreakpoint from BP list if it is empty
                                if (cbp.getComponents().isEmpty()) {
                                    // An empty complex breakpoint is detached from its own parent
                                    // and removed from the debugger. Then either the parent's
                                    // combiner is rebuilt or, at top level, its own combiner
                                    // control point is looked up without creating one and deleted.
                                    ComplexBreakpoint Parent = null;
                                    if (cbp instanceof ComplexBreakpointComponent) {
                                        //If the complex breakpoint is a component and has a parent, remove
                                        //it from its parent
                                        Parent = ((ComplexBreakpointComponent) cbp).getComplexBreakpointParent();
                                        if (Parent != null) {
                                            Parent.removeComponent(cbp);
                                        }
                                    }
                                    //Remove the object if it has no components.
                                    try {
                                        DebuggerManager.getDebuggerManager().removeBreakpoint(cbp);
                                    } catch (Exception Ex) {
                                    }
                                    // The parent rebuild's result feeds the out-of-combiner popup
                                    // shown after commit.
                                    if (Parent != null) {
                                        //If a parent exists, update its combiner
                                        CombSetVal = SetupCombiner(wcps, Parent, cpm, prj, false);
                                    } else {
                                        // With Initializing false the combiner type is not used,
                                        // so passing Sequence also finds a latched-AND combiner of
                                        // that name.
                                        ControlPoint controlP = GetCombinerControPoint(cbp.getName(), wcps, false, Combiner.CombinerType.Sequence);
                                        if (controlP != null) {
                                            wcps.deleteControlPoint(controlP);
                                        }
                                    }

                                }
                            } else {
                                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateComplexBPControlPoint()",
                                        "\n*** Unexpected condition! Unable to get WritableControlPointStore object ***\n");
                                throw new java.lang.NullPointerException();
                            }
                            break;
                    }
                    // Commits only when this call obtained the store; nested calls leave the
                    // commit to the outermost one.
                    if (wcps != null) {
                        if (WCPS == null) {
                            cpm.commitAndReleaseWritableControlPointStore(wcps);
                        }
                        // The out-of-combiner popup appears after the commit, once for each
                        // project whose rebuild ran out of combiners.
                        if (CombSetVal == ControlPointMediatorException.FailType.OUT_OF_CPS) {
                            String title = NbBundle.getMessage(MdbPersistenceManager.class, "NO_HW_COMBINER_RESOURCES_WARNING");
                            String msg = NbBundle.getMessage(MdbPersistenceManager.class, "FORMATTED_ERR_Zero_Combiner_Breakpoint_ResourceProject",
                                    projectName, cbp.getName());
                            DebugPopupMsgUtils.outputProjectSuppressiblePopupDlgMessage(msg, title, prj, "NoCombinersResourcesWarn", "NO_HW_COMBINER_RESOURCES_WARNING", 8);
                        }
                    } else {
                        m_logger.logp(Level.FINEST, getClass().getName(), "UpdateComplexBPControlPoint()",
                                "\n*** Unexpected condition!  WritableControlPoint Store object is null! ***\n");
                        throw new java.lang.NullPointerException();
                    }
                } else {
                    m_logger.logp(Level.FINEST, getClass().getName(), "UpdateComplexBPControlPoint()",
                            "\n*** Unexpected condition!  Lookup of ControlPointMediator object failed! ***\n");
                    throw new java.lang.NullPointerException();
                }
            }
        } catch (Exception ex) {
            // Any failure releases the store without commit and reports false.
            if ((cpm != null) && (wcps != null)) {
                cpm.releaseWritableControlPointStore(wcps);
            }
            if (ex instanceof ControlPointMediatorException) {
                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateComplexBPControlPoint()", "Unexpected ControlPoint Exception\n" + ex.getMessage());
            } else {
                m_logger.logp(Level.FINEST, getClass().getName(), "UpdateComplexBPControlPoint()", "\n*** Unexpected exception!\n" + ex.getMessage());
            }
            return false;
        }
        return true;
    }

    /**
     * Detaches a component from its complex parent, using the caller's store. On combiner devices
     * the parent's combiner is rebuilt. If the parent has no components left, its combiner control
     * point is deleted, it is detached from its own parent (whose combiner is then rebuilt), and
     * it is removed from the debugger, which sends breakpointRemoved for it back to this listener.
     */
    private void deleteComplexBreakpointComponent(Breakpoint bp, WritableControlPointStore wcps,
            ControlPointMediator cpm, Project prj) {
        if (bp instanceof ComplexBreakpointComponent) {
            ComplexBreakpointComponent cbpc = (ComplexBreakpointComponent) bp;
            ComplexBreakpoint cbp = cbpc.getComplexBreakpointParent();
            if (cbp != null) {
                cbp.removeComponent(cbpc);
                // Rebuilding right after the removal keeps the hardware stage list in step with
                // the remaining components.
                if (cpm.getEmulationCapabilities().getCombinerSupport() != null) {
                    SetupCombiner(wcps, cbp, cpm, prj, false);
                }
                // An empty parent's combiner is looked up with the parent's actual combiner type;
                // no new one is created because Initializing is false.
                if (cbp.getComponents().size() <= 0) {
                    if (cpm.getEmulationCapabilities().getCombinerSupport() != null) {
                        Combiner.CombinerType CType = Combiner.CombinerType.Sequence;
                        if (cbp.isCombinerLatchedAnd()) {
                            CType = Combiner.CombinerType.LatchAnd;
                        }
                        ControlPoint cp = GetCombinerControPoint(cbp.getName(), wcps, false, CType);
                        if (cp != null) {
                            wcps.deleteControlPoint(cp);
                        }
                    }
                    // A parent that is itself a component is taken out of its own parent next, and
                    // that grandparent's combiner is rebuilt in the same store.
                    if (cbp instanceof ComplexBreakpointComponent) {
                        ComplexBreakpoint pcbp = ((ComplexBreakpointComponent) cbp).getComplexBreakpointParent();
                        if (pcbp != null) {
                            pcbp.removeComponent(cbp);
                            SetupCombiner(wcps, pcbp, cpm, prj, false);
                        }
                    }
                    // Removing the emptied parent through the debugger routes it back through
                    // breakpointRemoved for its own cleanup.
                    deleteBreakpoint(cbp);
                }
            }
        }
    }

    /**
     * Reads the stored array under the debugger/breakpoints node, defaulting to an empty array
     * when nothing was stored. Locking the properties node keeps the read from overlapping other
     * code that locks the same node.
     */
    private Breakpoint[] getPersistedBreakpoints() {
        Breakpoint[] breakpoints = null;
        final Properties p = Properties.getDefault().getProperties("debugger").getProperties("breakpoints");

        synchronized (p) {
            breakpoints = (Breakpoint[]) p.getArray("mdb[gdb]", new Breakpoint[0]);
        }
        return breakpoints;
    }

    /**
     * Removal goes through the debugger manager, so every listener, this one included, receives
     * breakpointRemoved.
     */
    private static void deleteBreakpoint(Breakpoint bp) {
        DebuggerManager.getDebuggerManager().removeBreakpoint(bp);
    }

    /**
     * Returns only the visible MDB breakpoints; hidden ones are left out of storage, init passes
     * and dialogs. The result array has MdbBreakpoint as its component type.
     */
    private static synchronized Breakpoint[] getBreakpoints() {
        /*
     * Note: returns all user-defined mdb breakpoints...
         */
        int i;

        Breakpoint[] bs = DebuggerManager.getDebuggerManager().getBreakpoints();

        int k = bs.length;
        // skip BP for internal debugging puposes -- invisible breakpoints
        List<Breakpoint> bb = new ArrayList<Breakpoint>();

        for (i = 0; i < k; i++) {
            // Non-MDB breakpoints and those flagged hidden are both dropped here.
            if ((bs[i] instanceof MdbBreakpoint) && (!((MdbBreakpoint) bs[i]).isHidden())) {
                bb.add(bs[i]);
            }
        }
        return bb.toArray(new MdbBreakpoint[bb.size()]);
    }

    /**
     * Disables every visible, enabled MDB breakpoint whose control-point map contains the UUID;
     * returns true when at least one was disabled.
     */
    private static boolean disableBreakpoint(UUID cpUID) {
        int i;

        Breakpoint[] bs = DebuggerManager.getDebuggerManager().getBreakpoints();
        int k = bs.length;
        boolean ret = false;
        List<Breakpoint> bb = new ArrayList<Breakpoint>();

        for (i = 0; i < k; i++) {
            if ((bs[i] instanceof MdbBreakpoint) && (((MdbBreakpoint) bs[i]).containsControlPointUUID(cpUID))) {
                if ((!((MdbBreakpoint) bs[i]).isHidden()) && (((MdbBreakpoint) bs[i]).isEnabled())) {
                    bs[i].disable();
                    ret = true;
                }
            }
        }
        return ret;
    }

    // display warning strings -- if not displayable, return NO_OPTION
    // without showing anything
    private Object warn(String msg, boolean confirm, Boolean displayable) {
        Object warnres = NotifyDescriptor.NO_OPTION;

        if (!displayable) {
            return warnres;
        }

        if (confirm) {
            NotifyDescriptor nd = new NotifyDescriptor.Confirmation(msg, 0);
            warnres = DialogDisplayer.getDefault().notify(nd);
        } else {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg));
        }
        return warnres;
    }

    /**
     * The reason for a control-point update; each handler switches on it. INIT_PERSISTED_BP is
     * used for restored and reassigned breakpoints, PROP_CHANGE_EVT_BP for edits, and ADD_BP and
     * REMOVE_BP for the debugger's add and remove events.
     */
    enum BP_TO_CP_ACTION {

        ADD_BP,
        REMOVE_BP,
        PROP_CHANGE_EVT_BP,
        INIT_PERSISTED_BP,
    };

    /**
     * Runs one pass over all visible breakpoints and retries failed passes. The first call creates
     * the task and posts it with zero delay at priority 1. Later calls, and retries from inside
     * the pass, reschedule that same task after Delay milliseconds, so at most one global pass is
     * pending.
     */
    private void DispatchControlPointMediatorInitThread(final int Delay) {
        if (Task == null) {
            Task = RequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    synchronized (DispatchCPMTask) {
                        if (m_logger.isLoggable(Level.FINEST)) {
                            m_logger.logp(Level.FINEST, getClass().getName(), "DispatchControlPointMediatorInitThread()", String.format("Time Stamp ms: %d", System.currentTimeMillis()));
                        }

                        // Set at the start of the pass, so hot.configuration events arriving
                        // during it take the project-based path.
                        m_StartupCPMInitPerformed = true;
                        boolean failedInit = false; // if init failed due to CPM state, will try again at a later time

                        BreakpointsNodeModel bpNode = getBreakpointsNodeModel();
                        for (Breakpoint bp : getBreakpoints()) {
                            // Line and complex breakpoints take the init path, which reuses
                            // recorded control points and rebuilds combiners. The other kinds go
                            // through add, which reuses a recorded control point or allocates one.
                            if ((bp instanceof LineBreakpoint) || (bp instanceof ComplexBreakpoint)) {
                                // A failing update counts only while the retry budget lasts; after
                                // that the pass finishes without rescheduling.
                                if (!UpdateControlPoints(bp, BP_TO_CP_ACTION.INIT_PERSISTED_BP) && m_CPMInitCount <= Max_ControlPoint_Init_Attemtps) {
                                    failedInit = true;
                                }
                            } else if (!UpdateControlPoints(bp, BP_TO_CP_ACTION.ADD_BP) && m_CPMInitCount <= Max_ControlPoint_Init_Attemtps) {
                                failedInit = true;
                            }
                            // Once one breakpoint fails, later ones in the same pass no longer
                            // refresh their view nodes.
                            if (!failedInit && (bp instanceof MdbBreakpoint) && (bpNode != null)) {
                                bpNode.fireNodeChanged((MdbBreakpoint) bp);
                            }
                        }

                        // A failed pass uses up one retry and runs the whole list again, including
                        // breakpoints that succeeded.
                        if (failedInit) {
                            m_CPMInitCount++;
                            // Delay here is the value captured when the task was first created,
                            // not the Delay of later calls.
                            Task.schedule(Delay);
                        }
                    }
                }
            }, 0, 1);
        } else {
            // An existing task is moved to run after Delay milliseconds; a pending run is not
            // duplicated.
            Task.schedule(Delay);
        }
    }
    /**
     * Cached breakpoints-view node model shared by all instances; stays null until a lookup finds
     * one.
     */
    static BreakpointsNodeModel breakpointsNodeModel = null;

    /**
     * Looks up the "BreakpointsView" node models from the debugger manager and caches the first
     * BreakpointsNodeModel. When none is found the result is null and the lookup repeats on the
     * next call.
     */
    private BreakpointsNodeModel getBreakpointsNodeModel() {
        if (breakpointsNodeModel == null) {
            List<? extends NodeModel> l = DebuggerManager.getDebuggerManager().lookup("BreakpointsView", NodeModel.class);
            Iterator iterator = l.iterator();
            while (iterator.hasNext()) {
                NodeModel nm = (NodeModel) iterator.next();
                if (nm instanceof BreakpointsNodeModel) {
                    breakpointsNodeModel = (BreakpointsNodeModel) nm;
                    break;
                }
            }
        }
        return breakpointsNodeModel;
    }

    /**
     * A null project is logged and thrown synchronously to the caller. Otherwise a job is posted
     * after Delay milliseconds. It detaches the project from every stored line breakpoint and
     * reattaches the line breakpoints whose file the project or one of its subprojects owns. It
     * then re-applies the other breakpoints already recorded for the project and stores the array.
     */
    private void DispatchProjectBasedCPMInitThread(final int Delay, final Project project) {
        if (project == null) {
                m_logger.logp(Level.FINEST, getClass().getName(), "DispatchProjectBasedCPMInitThread()", String.format("\n*** Unexpected condition! Unable to determine the active project! ***\n"));
                throw new java.lang.NullPointerException();
        }
        if (PBCPMTask != null) {
            // Every call posts a new job; the shared lock keeps those jobs from overlapping.
            PBCPMTask.post(new Runnable() {

                @Override
                public void run() {
                    synchronized (DispatchPBCPMTask) {
                        //in this case, we do "clean-like" step as we repopulate the
                        //control point resources -- first, remove all projectIDs from
                        //line BPs, then reassign the BPs owned by the project...

                        removeProjectIDFromAllLineBPEntries(project);

                        BreakpointsNodeModel bpNode = getBreakpointsNodeModel();
                        // Only visible MDB breakpoints are reassigned.
                        for (Breakpoint bp : getBreakpoints()) {
                            boolean update = false;
                            if (bp instanceof LineBreakpoint) {

                                LineBreakpoint lbp = (LineBreakpoint) bp;

                                try {
                                    FileObject fo = URLMapper.findFileObject(new URL(((LineBreakpoint) bp).getURL()));
                                    // Ownership comes from the make-project query, with archive
                                    // files standing in for their contents, or from the subproject
                                    // test.
                                    if ((fo != null) && (projectIsOwnerOfLineBPFile(project, lbp) || FileOwnerIsSubproject(project, lbp))) {
                                        // reassigned to the project, whose store was cleared (the restore finds a line
                                        // breakpoint's projects by this entry); UUID 0 is "no control point yet"
                                        lbp.setProjectControlUUIDInfo(project.getProjectDirectory().getPath(), new UUID(0L, 0L));
                                        // The init path then finds this project through the entry
                                        // just written, allocates a control point for it and
                                        // records the new UUID; the view node refreshes only on
                                        // success.
                                        if (UpdateControlPoints(bp, BP_TO_CP_ACTION.INIT_PERSISTED_BP) && (bpNode != null)) {
                                            bpNode.fireNodeChanged((MdbBreakpoint) bp);
                                        }
                                    }
                                } catch (MalformedURLException ex) {
                                }
                            } else if (bp instanceof MdbBreakpoint) {
                                // Other kinds are re-applied only when they already list this
                                // project; they are never newly assigned here.
                                if (((MdbBreakpoint) bp).containsProjectUUID(project.getProjectDirectory().getPath())) {
                                    if (bp instanceof ComplexBreakpoint) {
                                        if (UpdateControlPoints(bp, BP_TO_CP_ACTION.INIT_PERSISTED_BP) && (bpNode != null)) {
                                            bpNode.fireNodeChanged((MdbBreakpoint) bp);
                                        }

                                    } else if (UpdateControlPoints(bp, BP_TO_CP_ACTION.ADD_BP) && (bpNode != null)) {
                                        bpNode.fireNodeChanged((MdbBreakpoint) bp);
                                    }
                                }
                            }
                        }
                        // Stores the array so the rewritten project entries survive a restart.
                        storeBreakpoints();
                    }
                }
            }, Delay, 1);
        }
    }

    private Project getActiveProject() {
        Project prj;
        Project[] projects;

        prj = OpenProjects.getDefault().getMainProject();

        if (prj == null) {
            projects = OpenProjects.getDefault().getOpenProjects();
            if ((projects != null) && (projects.length == 1)) {
                prj = projects[0];
            }

            prj = HotProject.getProject();

            // start a null HOT project -- revert to active HOT project
            if ((prj == null) && (m_mostRecentHotProject != null) && ((projects != null) && (projects.length != 0))) {
                for (Project p : projects) {
                    if (p.equals(m_mostRecentHotProject)) {
                        prj = m_mostRecentHotProject;
                    }
                }
            }
        }

        if (prj == null) {
            m_logger.logp(Level.FINEST, getClass().getName(), "getActiveAssembly()", String.format("\n*** Unexpected condition! Unable to determine the active project! ***\n"));
            throw new java.lang.NullPointerException();
        }
        return prj;
    }

    // if prj is a subproject -- return parent -- otherwise, return null
    private static Project subProjectParent(Project prj) {
        // Returns the first open project whose NativeProject dependencies include prj, or null. A
        // NullPointerException anywhere in the scan, for example from a project with no
        // NativeProject in its lookup, ends the scan and yields null.
        try {
            Project[] projects = OpenProjects.getDefault().getOpenProjects();
            if ((projects != null) && (projects.length != 0)) {
                for (Project p : projects) {

                    NativeProject np = p.getLookup().lookup(NativeProject.class);

                    for (NativeProject subNativeProject : np.getDependences()) {
                        Project subproject = (Project) subNativeProject.getProject();

                        if (subproject.equals(prj)) {
                            return p;
                        }
                    }
                }
            }
        } catch (NullPointerException ex) {
        }
        return null;
    }

    /**
     * True when any project in otherProjects is among parent's NativeProject dependencies. A null
     * or empty list, or a NullPointerException during the check, gives false.
     */
    private static boolean projectIsParentOf(Project parent, ArrayList<Project> otherProjects) {
        if ((otherProjects != null) && (!otherProjects.isEmpty())) {
            try {

                NativeProject np = parent.getLookup().lookup(NativeProject.class);

                for (NativeProject subNativeProject : np.getDependences()) {
                    Project subproject = (Project) subNativeProject.getProject();

                    if (otherProjects.contains(subproject)) {
                        return true;
                    }
                }

            } catch (NullPointerException ex) {
            }
        }
        return false;
    }

    /**
     * Collects every open project that lists prj as a dependency; if a NullPointerException stops
     * the scan, the parents found so far are returned.
     */
    private static ArrayList<Project> subProjectParents(Project prj) {
        ArrayList<Project> Parents = new ArrayList<Project>();
        try {
            Project[] projects = OpenProjects.getDefault().getOpenProjects();
            if ((projects != null) && (projects.length != 0)) {
                for (Project p : projects) {
                    NativeProject np = p.getLookup().lookup(NativeProject.class);

                    for (NativeProject subNativeProject : np.getDependences()) {
                        Project subproject = (Project) subNativeProject.getProject();

                        if (subproject.equals(prj)) {
                            Parents.add(p);
                        }
                    }
                }
            }
        } catch (NullPointerException ex) {
        }

        return Parents;
    }

    /**
     * Projects recorded in the breakpoint. For line breakpoints, the owners of its file that carry
     * the breakpoint's project ID come first. Only when none do are all open projects checked for
     * the ID, so a project recorded for a subproject's file is still found. Other kinds check the
     * open projects directly. The list is empty when no open project is recorded.
     */
    public synchronized Collection<Project> getProjectOwnerFromBreakpointPropertyInfo(MdbBreakpoint mdbBP) {
        Collection<Project> owners = new LinkedList<Project>();

        if (mdbBP instanceof LineBreakpoint) {
            for (Project p : getAllProjectOwnersOfLineBPFile((LineBreakpoint) mdbBP)) {
                if (mdbBP.containsProjectUUID(p.getProjectDirectory().getPath())) {
                    owners.add(p);
                }
            }
            // The fallback runs only when no file owner carries the ID.
            if (owners.isEmpty()) {
                Project[] projects = OpenProjects.getDefault().getOpenProjects();

                if ((projects != null) && (projects.length != 0)) {
                    for (Project p : projects) {
                        if (mdbBP.containsProjectUUID(p.getProjectDirectory().getPath())) {
                            owners.add(p);
                        }
                    }
                }
            }
        } else {
            Project[] projects = OpenProjects.getDefault().getOpenProjects();

            if ((projects != null) && (projects.length != 0)) {
                for (Project p : projects) {
                    if (mdbBP.containsProjectUUID(p.getProjectDirectory().getPath())) {
                        owners.add(p);
                    }
                }
            }
        }
        return owners;
    }

    // returns the projects which can own a line break point as an ordered
    // list: the file owner first, followed by its parent projects
    public static synchronized ArrayList<Project> determineMultImageProjectBPOwners(MdbBreakpoint mdbBP) {
        // Builds the owner-first list. Example: for owner A with parents P1 and P2, the first pass
        // gives [A, P1]. The second removes A, reinserts it at index 0 and appends P2, giving [A,
        // P1, P2].
        ArrayList<Project> owners = new ArrayList<Project>();
        Project owner = null;
        ArrayList<Project> parents = null;

        try {
            FileObject fo = URLMapper.findFileObject(new URL(mdbBP.getURL()));
            owner = FileOwnerQuery.getOwner(fo);
            parents = subProjectParents(owner);
        } catch (MalformedURLException ex) {
            Exceptions.printStackTrace(ex);
        }

        // Each pass moves the owner back to the front and appends the parent once, so parents keep
        // their discovery order.
        if ((parents != null) && !parents.isEmpty()) {
            for (Project p : parents) {
                if (owners.contains(owner)) {
                    owners.remove(owner);
                }
                owners.add(0, owner);
                if (!owners.contains(p)) {
                    owners.add(p);
                }
            }
        } else if (!owners.contains(owner)) {
            owners.add(owner);
        }
        return owners.isEmpty() ? null : owners;
    }

    /**
     * Same owner-first ordering for a known owner: the owner at index 0, then each parent once;
     * with no parents, just the owner.
     */
    public static synchronized ArrayList<Project> determineMultImageProjectBPOwners(Project owner) {
        ArrayList<Project> miOwners = new ArrayList<Project>();
        ArrayList<Project> parents = null;

        parents = subProjectParents(owner);

        if ((parents != null) && !parents.isEmpty()) {
            for (Project p : parents) {
                if (miOwners.contains(owner)) {
                    miOwners.remove(owner);
                }
                miOwners.add(0, owner);
                if (!miOwners.contains(p)) {
                    miOwners.add(p);
                }
            }
        } else {
            miOwners.add(owner);
        }
        return miOwners;
    }

    /**
     * Expands a set of owners with their parents. An owner with parents is moved to the front and
     * its parents are appended; an owner without parents is appended once. Example: owners [A, B]
     * where A has parent P and B has none give [A, P, B]. If B also had parent P, the result would
     * be [B, A, P].
     */
    public static synchronized ArrayList<Project> determineMultImageProjectsBPOwners(Collection<Project> owners) {
        ArrayList<Project> miOwners = new ArrayList<Project>();

        for (Project owner : owners) {
            ArrayList<Project> parents = subProjectParents(owner);

            if ((parents != null) && !parents.isEmpty()) {
                for (Project p : parents) {
                    if (miOwners.contains(owner)) {
                        miOwners.remove(owner);
                    }
                    miOwners.add(0, owner);
                    if (!miOwners.contains(p)) {
                        miOwners.add(p);
                    }
                }
            } else {
                if (!miOwners.contains(owner)) {
                    miOwners.add(owner);
                }
            }
        }
        return miOwners;
    }

    private Assembly getActiveAssembly() {
        Project proj = getActiveProject();

        if (proj != null) {
            return getAssembly(proj);
        }
        return null;
    }

    /**
     * Returns the project's assembly, or null for a null project. A project without an
     * AssemblyProvider, or a provider with no assembly, is logged as severe and raises
     * NullPointerException, which the update handlers turn into a false result.
     */
    private Assembly getAssembly(final Project prj) {
        Assembly asm = null;

        if (prj == null) {
            return null;
        }
        AssemblyProvider assemblyProvider = prj.getLookup().lookup(AssemblyProvider.class);

        if (assemblyProvider != null) {
            asm = assemblyProvider.getAssembly();
            if (asm == null) {
                m_logger.logp(Level.SEVERE, getClass().getName(), "getAssembly()", "\n*** Unexpected condition!  Assembly object cannot be located! ***\n");
                throw new java.lang.NullPointerException();
            }
        } else {
            m_logger.logp(Level.SEVERE, getClass().getName(), "getAssembly()", "\n*** Unexpected condition! Lookup of AssemblyProvider object failed! ***\n");
            throw new java.lang.NullPointerException();
        }
        return asm;
    }
}
