/*
 * Tracks which embedded project (a MakeProject or SuiteProject) the IDE treats as "hot" and
 * broadcasts changes to listeners registered through the static methods. A lazily created
 * singleton owns three monitors that rank candidates: the main project, then the single embedded
 * project owning the activated nodes, then the single open embedded project. Every monitor falls
 * back to the shared recentHotProject. Before a monitor changes its project it detaches the
 * configuration, item and library listeners from the current system hot project, and it
 * re-attaches them afterwards, so those listeners follow whichever project currently wins. A
 * debugger listener also sets recentHotProject when a new session's name contains an open
 * MakeProject's directory path.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.Watch;
import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.modules.cnd.api.project.NativeProject;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;

public class HotProject {
    public static final String PROP_HOT_PROJECT_CHANGE = "hot.project";
    public static final String PROP_HOT_PROJECT_CONTENT_CHANGE = "hot.project.content";
    public static final String PROP_HOT_PROJECT_SUBPROJECT_CHANGE = "hot.project.subproject";
    public static final String PROP_HOT_CONFIGURATION_CHANGE = "hot.configuration";

    /**
     * Shared fallback for all three monitors and the debugger listener, returned whenever a
     * monitor has no project of its own; volatile so a write made in one callback is seen by reads
     * on other threads.
     */
    private static volatile Project recentHotProject = null;
    /**
     * Last embedded main project, kept so that when the main project is cleared while still open
     * it becomes recentHotProject exactly once; it is nulled after that use.
     */
    private static volatile Project lastMainProject = null;

    /**
     * Static entry point; the first call of this or the listener methods builds the singleton,
     * whose constructor registers every monitor with the IDE.
     */
    public static Project getProject() {
        return getSingleton().getHotProject();
    }

    /**
     * Listeners receive events named by the PROP_ constants above; the same listener added twice
     * is notified twice by PropertyChangeSupport.
     */
    public static void addPropertyChangeListener(PropertyChangeListener l) {
        getSingleton().pcs.addPropertyChangeListener(l);
    }

    public static void removePropertyChangeListener(PropertyChangeListener l) {
  	getSingleton().pcs.removePropertyChangeListener(l);
    }


    /**
     * Holder idiom: INSTANCE is built on the first call of getSingleton, and JVM class
     * initialization guarantees it is constructed only once.
     */
    private static class LazyHolder {
        private static final HotProject INSTANCE = new HotProject();
    }

    private static HotProject getSingleton() {
        return LazyHolder.INSTANCE;
    }

    /**
     * A null argument yields false, since instanceof is false for null.
     */
    private static boolean isEmbeddedProject(Project proj) {
        return ((proj instanceof MakeProject) || (proj instanceof SuiteProject));
    }

    /**
     * Keeps the input order and returns an empty list when nothing matches; a null array throws
     * NullPointerException at projects.length.
     */
    private static List<Project> isolateEmbeddedProjects(Project[] projects) {
        List<Project> embeddedProjects = new ArrayList<Project>();
        for (int n = 0; n < projects.length; n++) {
            if (isEmbeddedProject(projects[n])) {
                embeddedProjects.add(projects[n]);
            }
        }
        return embeddedProjects;
    }


    /**
     * Gates the console tracing in every callback; nothing in this class sets it to true.
     */
    private boolean trace = false;

    private PropertyChangeSupport pcs = null;

    private MainProjectMonitor mainProjectMonitor = null;
    private FocusProjectMonitor focusProjectMonitor = null;
    private OnlyProjectMonitor onlyProjectMonitor = null;

    private ActiveConfigurationListener activeConfigurationListener = null;
    private org.netbeans.modules.cnd.api.project.NativeProjectItemsListener projectItemsListener = null;
    private LibraryItemsListener libraryItemsListener = null;
    private LoadableItemsListener loadableItemsListener = null;
    private DebugManagerSessionListener debugMgrListener = null;

    /**
     * Each monitor and listener constructor that registers itself does so immediately, so
     * listening starts as soon as the singleton exists.
     */
    private HotProject() {
        pcs = new java.beans.PropertyChangeSupport(this);

        mainProjectMonitor = new MainProjectMonitor();
        focusProjectMonitor = new FocusProjectMonitor();
        onlyProjectMonitor = new OnlyProjectMonitor();

        activeConfigurationListener = new ActiveConfigurationListener();
        projectItemsListener = new ProjectItemsListener();
        libraryItemsListener = new LibraryItemsListener();
        loadableItemsListener = new LoadableItemsListener();
        debugMgrListener = new DebugManagerSessionListener();
    }

    /**
     * Because the main monitor already falls back to recentHotProject, the effective order is main
     * project, then recentHotProject, then focus project, then only project; e.g. with no main
     * project and recentHotProject set to B, B wins even if a focus project exists.
     */
    public Project getHotProject() {
        if (mainProjectMonitor.getHotProject() != null) return mainProjectMonitor.getHotProject();
        if (focusProjectMonitor.getHotProject() != null) return focusProjectMonitor.getHotProject();
        if (onlyProjectMonitor.getHotProject() != null) return onlyProjectMonitor.getHotProject();
        return null;
    }

    /**
     * Unlike getHotProject, ignores recentHotProject; this is the project whose configuration and
     * item listeners are attached, so attach and detach always target the monitor that currently
     * owns a project.
     */
    private Project getSystemHotProject() {
        if (mainProjectMonitor.getProject() != null) return mainProjectMonitor.getProject();
        if (focusProjectMonitor.getProject() != null) return focusProjectMonitor.getProject();
        if (onlyProjectMonitor.getProject() != null) return onlyProjectMonitor.getProject();
        return null;
    }

    /**
     * Follows the IDE main project; while it holds a project, the other two monitors ignore their
     * events.
     */
    private class MainProjectMonitor implements java.beans.PropertyChangeListener {
        Project project = null;

        public Project getHotProject() {
            return (project==null) ? recentHotProject : project;
        }

        public Project getProject() {
            return project;
        }
    
        public MainProjectMonitor() {
            OpenProjects openProjects = OpenProjects.getDefault();
            openProjects.addPropertyChangeListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // OpenProjects also reports other properties such as openProjects, which
            // OnlyProjectMonitor handles.
            if (!e.getPropertyName().equals("MainProject")) return;
            // Captured before any update so the fired event carries the before and after values.
            Project oldproj = getHotProject();
            Project newMainProject = OpenProjects.getDefault().getMainProject();
            // A non-embedded main project leaves project unchanged, keeping the previous embedded
            // choice; detach runs before the assignment because it resolves the system hot
            // project, which is this project while it is non-null.
            if ((newMainProject == null) || isEmbeddedProject(newMainProject)) {
                detachActiveConfigurationListener();
                project = newMainProject;
                attachActiveConfigurationListener();
            }
            // Example: main project A is cleared while A is still open, so recentHotProject
            // becomes A and lastMainProject null; a second clear then falls to the first open
            // project.
            if (project != null) {
                lastMainProject = recentHotProject = project;
            } else {
                Project[] openProjects = OpenProjects.getDefault().getOpenProjects();
                if ((openProjects == null) || (openProjects.length < 1)) {
                    // nothing open: keep the recent hot project
                } else if ((lastMainProject != null) && OpenProjects.getDefault().isProjectOpen(lastMainProject)) {
                    // special handling for (project->expand) ceremony
                    recentHotProject = lastMainProject;
                    lastMainProject = null;
                } else {
                    recentHotProject = openProjects[0];
                }
            }
            if (trace) System.out.println("*** main project changed ***");
            pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, oldproj, getHotProject());
        }
    }

    /**
     * Extends ProxyLookup so the lookups of all activated nodes can be merged and queried as one.
     */
    private class FocusProjectMonitor extends ProxyLookup implements java.beans.PropertyChangeListener {
        Project project = null;
        private org.openide.windows.TopComponent.Registry registry = null;

        public Project getHotProject() {
            return (project==null) ? recentHotProject : project;
        }

        public Project getProject() {
            return project;
        }

        public FocusProjectMonitor() {
            registry = TopComponent.getRegistry();
            registry.addPropertyChangeListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Main project takes priority, so focus changes are ignored while one is set.
            if (mainProjectMonitor.getProject() != null) return;
            if (!("activatedNodes".equals(e.getPropertyName()))) return;
            Project oldproj = getHotProject();
            Node[] nodes = registry.getActivatedNodes();
            // setLookups replaces the previous delegates, so the merged lookup always reflects
            // only the current activation.
            Lookup[] delegates = new Lookup[nodes.length];
            for (int i = 0; i < nodes.length; ++i) {
                delegates[i] = nodes[i].getLookup();
            }
            setLookups(delegates);
            // Embedded projects are gathered from nodes directly and from the owners of their data
            // objects' primary files; the set removes duplicates, so two files of the same project
            // count once.
            Set<Project> projects = new HashSet<Project>();
            for (Project p : lookupAll(Project.class)) {
                if (isEmbeddedProject(p))
                    projects.add(p);
            }
            for (DataObject dobj : lookupAll(DataObject.class)) {
                FileObject fileObject = dobj.getPrimaryFile();
                Project p = FileOwnerQuery.getOwner(fileObject);
                if ((p != null) && isEmbeddedProject(p))
                    projects.add(p);
            }
            // Detach runs while project still holds the old focus project, because detach resolves
            // its target through getSystemHotProject.
            detachActiveConfigurationListener();
            detachProjectItemsListener();
            project = null;
            // With no candidates, the hot state is cleared only if no embedded project is open at
            // all; otherwise project stays null and recentHotProject is kept. Two or more
            // candidates are ambiguous and also leave project null.
            if (projects.size() == 0) {
                Project[] openProjects = OpenProjects.getDefault().getOpenProjects();
                List<Project> openEmbeddedProjects = isolateEmbeddedProjects(openProjects);
                if ((openEmbeddedProjects.size() == 0)) {
                    onlyProjectMonitor.setProject(null);
                    recentHotProject = null;
                }
            } else if (projects.size() == 1) {
                Project someProject = projects.iterator().next();
                // A candidate found through a node but not currently open is rejected.
                if (OpenProjects.getDefault().isProjectOpen(someProject)) {
                    project = someProject;
                }
            }
            // Attaches to the new system hot project, which is this focus project or, failing
            // that, the only-project monitor's project.
            attachProjectItemsListener();
            attachActiveConfigurationListener();
            if (project != null) recentHotProject = project;
            if (trace) System.out.println("*** focus project changed ***");
            pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, oldproj, getHotProject());
        }
    }

    /**
     * Lowest-priority monitor: picks a project only when exactly one embedded project is open.
     */
    private class OnlyProjectMonitor implements java.beans.PropertyChangeListener {
        Project project = null;

        public Project getHotProject() {
            return (project==null) ? recentHotProject : project;
        }

        public Project getProject() {
            return project;
        }

        public void setProject(Project project) {
            this.project = project;
        }

        public OnlyProjectMonitor() {
            OpenProjects.getDefault().addPropertyChangeListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Acts only while neither a main nor a focus project is set.
            if (mainProjectMonitor.getProject() != null) return;
            if (focusProjectMonitor.getProject() != null) return;
            if (!e.getPropertyName().equals("openProjects")) return;
            Project oldproj = getHotProject();
            // For the openProjects property, OpenProjects supplies Project arrays as the old and
            // new values, hence the casts.
            List<Project> oldProjects = isolateEmbeddedProjects((Project[]) e.getOldValue());
            List<Project> newProjects = isolateEmbeddedProjects((Project[]) e.getNewValue());
            detachActiveConfigurationListener();
            // Exactly one open embedded project becomes the project; zero or several leave none.
            if (newProjects.size() == 1) {
                project = newProjects.get(0);
            } else {
                project = null;
            }
            attachActiveConfigurationListener();
            // Fires only when the count crosses the exactly-one boundary: 1 to 0, 1 to 2, 0 to 1
            // or 2 to 1 fire, while 2 to 3 or 1 to 1 do not, even if the single project was
            // swapped.
            if (oldProjects.size() == 1) {
                if ((newProjects.size() == 0) || (newProjects.size() > 1)) {
                    if (trace) System.out.println("*** only project changed ***");
                    pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, oldproj, getHotProject());
                }
            } else if (newProjects.size() == 1) {
                if ((oldProjects.size() == 0) || (oldProjects.size() > 1)) {
                    if (trace) System.out.println("*** only project changed ***");
                    pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, oldproj, getHotProject());
                }
            }
            // Updated after firing; when a project is set, getHotProject already returned it for
            // the event, so the order does not change the reported value.
            if (project != null) recentHotProject = project;
        }
    }


    /**
     * Does nothing without a system hot project or a configuration provider; callers must invoke
     * it before changing their project so it removes the listener from the same project that
     * attach added it to.
     */
    private void detachActiveConfigurationListener() {
        Project hotProject = HotProject.getSingleton().getSystemHotProject();
        if (hotProject == null) return;
        MakeProjectConfigurationProvider mpcp;
        mpcp = hotProject.getLookup().lookup(MakeProjectConfigurationProvider.class);
        if (mpcp == null) return;
        mpcp.removePropertyChangeListener(activeConfigurationListener);
    }

    private void attachActiveConfigurationListener() {
        Project hotProject = HotProject.getSingleton().getSystemHotProject();
        if (hotProject == null) return;
        MakeProjectConfigurationProvider mpcp;
        mpcp = hotProject.getLookup().lookup(MakeProjectConfigurationProvider.class);
        if (mpcp == null) return;
        mpcp.addPropertyChangeListener(activeConfigurationListener);
    }

    /**
     * Forwards only activeConfiguration changes from the hot project's provider, keeping their old
     * and new values.
     */
    private class ActiveConfigurationListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (!"activeConfiguration".equals(e.getPropertyName())) return;
            if (trace) System.out.println("*** hot configuration change ***");
            pcs.firePropertyChange(PROP_HOT_CONFIGURATION_CHANGE, e.getOldValue(),e.getNewValue());
        }
    }


    /**
     * The native items listener is removed independently of the configuration book; a missing book
     * provider or book ends the method after that step.
     */
    private void detachProjectItemsListener() {
        Project hotProject = HotProject.getSingleton().getSystemHotProject();
        if (hotProject == null) return;
        NativeProject nativeProject = hotProject.getLookup().lookup(NativeProject.class);
        if (nativeProject != null) nativeProject.removeProjectItemsListener(projectItemsListener);
        ConfigurationBookProvider confBookProvider;
        confBookProvider = hotProject.getLookup().lookup(ConfigurationBookProvider.class);
        if (confBookProvider == null) return;
        MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
        if (makeConfBook == null) return;
        makeConfBook.removeLibraryItemsChangeListener(libraryItemsListener);
        makeConfBook.removeLoadableItemsChangeListener(loadableItemsListener);
    }

    private void attachProjectItemsListener() {
        Project hotProject = HotProject.getSingleton().getSystemHotProject();
        if (hotProject == null) return;
        NativeProject nativeProject = hotProject.getLookup().lookup(NativeProject.class);
        if (nativeProject != null) nativeProject.addProjectItemsListener(projectItemsListener);
        ConfigurationBookProvider confBookProvider;
        confBookProvider = hotProject.getLookup().lookup(ConfigurationBookProvider.class);
        if (confBookProvider == null) return;
        MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
        if (makeConfBook == null) return;
        makeConfBook.addLibraryItemsChangeListener(libraryItemsListener);
        makeConfBook.addLoadableItemsChangeListener(loadableItemsListener);
    }

    //
    // For our purposes, the only element of NativeProjectItemsListener that matters is
    // fileRenamed, which is reported as a hot project content change.
    //

    private class ProjectItemsListener implements org.netbeans.modules.cnd.api.project.NativeProjectItemsListener {
        // this implementation is like the Null Object design pattern
        // whenever we implement a new listener, just add the event
        // to the correct element of the PROP_HOT_PROJECT_xxx_CHANGE type
		@Override
		public void fileAdded(org.netbeans.modules.cnd.api.project.NativeFileItem nativeFileItem) {}
		@Override
		public void filesAdded(List<org.netbeans.modules.cnd.api.project.NativeFileItem> list) {}
		@Override
		public void fileRemoved(org.netbeans.modules.cnd.api.project.NativeFileItem nativeFileItem) {}
		@Override
		public void filesRemoved(List<org.netbeans.modules.cnd.api.project.NativeFileItem> list) {}
		@Override
		public void filePropertiesChanged(org.netbeans.modules.cnd.api.project.NativeFileItem nativeFileItem) {}
		@Override
		public void filesPropertiesChanged(List<org.netbeans.modules.cnd.api.project.NativeFileItem> list) {}
		@Override
		public void filesPropertiesChanged() {}
		/**
		 * PropertyChangeSupport fires when both values are null, so listeners receive this content
		 * change even though it carries no data.
		 */
		@Override
		public void fileRenamed(String string, org.netbeans.modules.cnd.api.project.NativeFileItem nativeFileItem) {
            if (trace) System.out.println("*** hot project content change ***");
            pcs.firePropertyChange(PROP_HOT_PROJECT_CONTENT_CHANGE, null, null);
        }
		@Override
		public void projectDeleted(org.netbeans.modules.cnd.api.project.NativeProject nativeProject) {}
    }

    /**
     * The cast assumes the configuration book only sends LibraryItemChangeEvent here; any other
     * ChangeEvent would throw ClassCastException. Only project-type items produce a subproject
     * change, with the event passed as the new value.
     */
    private class LibraryItemsListener implements javax.swing.event.ChangeListener {
		@Override
        public void stateChanged(ChangeEvent e) {
            MakeConfigurationBook.LibraryItemChangeEvent lim;
            lim = (MakeConfigurationBook.LibraryItemChangeEvent) e;
            if (!lim.isProject()) return;
            if (trace) System.out.println("*** hot project subproject change ***");
            pcs.firePropertyChange(PROP_HOT_PROJECT_SUBPROJECT_CHANGE, null, e);
        }
    }

    /**
     * Same pattern as LibraryItemsListener, for loadable items: only project-type items fire, and
     * other event types would fail the cast.
     */
    private class LoadableItemsListener implements javax.swing.event.ChangeListener {
		@Override
        public void stateChanged(ChangeEvent e) {
            MakeConfigurationBook.LoadableItemChangeEvent lim;
            lim = (MakeConfigurationBook.LoadableItemChangeEvent) e;
            if (!lim.isProject()) return;
            if (trace) System.out.println("*** hot project subproject change ***");
            pcs.firePropertyChange(PROP_HOT_PROJECT_SUBPROJECT_CHANGE, null, e);

        }
    }

    // We monitor the session property of the debugger, and at the beginning
    // of each debug session, we look to determine which project (if any) is
    // being serviced by the debug session.

    private class DebugManagerSessionListener implements org.netbeans.api.debugger.DebuggerManagerListener {

        /**
         * Registers only for the current-session property, so the breakpoint and watch callbacks
         * below are not what drives this listener.
         */
        DebugManagerSessionListener() {
            org.netbeans.api.debugger.DebuggerManager debuggerManager;
            debuggerManager = org.netbeans.api.debugger.DebuggerManager.getDebuggerManager();
            debuggerManager.addDebuggerListener(org.netbeans.api.debugger.DebuggerManager.PROP_CURRENT_SESSION, this);
        }

        @Override
        public void propertyChange(java.beans.PropertyChangeEvent pce) {
            if (!pce.getPropertyName().equals(org.netbeans.api.debugger.DebuggerManager.PROP_CURRENT_SESSION)) return;
            String sessionName = null;
            // The new value is null when the current session ends, in which case nothing happens.
            if (pce.getNewValue() instanceof org.netbeans.api.debugger.Session) {
                org.netbeans.api.debugger.Session session = (org.netbeans.api.debugger.Session) pce.getNewValue();
                sessionName = session.getName();
                Project[] openProjects = OpenProjects.getDefault().getOpenProjects();
                List<Project> openEmbeddedProjects = isolateEmbeddedProjects(openProjects);
                // The first open MakeProject whose directory path occurs in the session name wins;
                // SuiteProjects are skipped. Its old value is null, so the event fires even when
                // recentHotProject did not change.
                if ((sessionName != null) && (openEmbeddedProjects != null)) {
                    for (Project proj : openEmbeddedProjects) {
                        if (proj instanceof MakeProject) {
                            FileObject fo = proj.getProjectDirectory();
                            if ((fo != null) && sessionName.contains(fo.getPath())) {
                                // special handling for start debugging ceremony
                                recentHotProject = proj;
                                pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, null, recentHotProject);
                                break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns no initial breakpoints; every other callback is a no-op because only the session
         * property matters here.
         */
        @Override
        public Breakpoint[] initBreakpoints() { return new Breakpoint[] {}; }
        @Override
        public void breakpointAdded(Breakpoint b) {}
        @Override
        public void breakpointRemoved(Breakpoint b) {}
        @Override
        public void initWatches() {}
        @Override
        public void watchAdded(Watch w) {}
        @Override
        public void watchRemoved(Watch w) {}
        @Override
        public void sessionAdded(org.netbeans.api.debugger.Session s) {}
        @Override
        public void sessionRemoved(org.netbeans.api.debugger.Session s) { }
        @Override
        public void engineAdded(org.netbeans.api.debugger.DebuggerEngine de) {}
        @Override
        public void engineRemoved(org.netbeans.api.debugger.DebuggerEngine de) {}
    };    
}
