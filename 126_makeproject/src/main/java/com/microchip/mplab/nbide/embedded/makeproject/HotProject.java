/*
 * Tracks one "hot" project for the IDE by asking three monitors in priority order: the main
 * project, the single embedded project behind the activated nodes, and the single embedded project
 * among the open ones. Each monitor listens to a platform source (OpenProjects or the TopComponent
 * registry), keeps its own project field and fires PROP_HOT_PROJECT_CHANGE through the shared
 * PropertyChangeSupport. Around each change of its field, a monitor detaches the configuration
 * (and, for the focus monitor, item) listeners from the current system hot project and reattaches
 * them afterwards. Static recentHotProject is the fallback each monitor returns when its own field
 * is null. Configuration, file rename and subproject changes on the hot project, and debugger
 * session switches, are forwarded as further events. The singleton is built lazily on the first
 * static call, and building it registers every listener.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerEngine;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.DebuggerManagerListener;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.debugger.Watch;
import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.modules.cnd.api.project.NativeFileItem;
import org.netbeans.modules.cnd.api.project.NativeProject;
import org.netbeans.modules.cnd.api.project.NativeProjectItemsListener;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;

public class HotProject {

    //properties:
    public static final String PROP_HOT_PROJECT_CHANGE = "hot.project";
    public static final String PROP_HOT_PROJECT_CONTENT_CHANGE = "hot.project.content";
    public static final String PROP_HOT_PROJECT_SUBPROJECT_CHANGE = "hot.project.subproject";
    public static final String PROP_HOT_CONFIGURATION_CHANGE = "hot.configuration";

    //persistence keys
    final static String PERSISTANCE_RECENT_HOT_PROJECT = "recent.hot.project";
    final static String PERSISTENCE_PROP_HOT_PROJECT = "project";
    /**
     * Node for the persisted hot project path, assigned in the constructor, so it is only usable
     * once the singleton exists.
     */
    private static java.util.prefs.Preferences preferences = null;
    /**
     * Fallback returned by every monitor's getHotProject when that monitor has no project of its
     * own; volatile so writes made in one listener callback are seen by readers on other threads.
     */
    private static volatile Project recentHotProject = null;
    /**
     * Last embedded main project, kept so that clearing the main project can fall back to it while
     * it is still open.
     */
    private static volatile Project lastMainProject = null;
    

    /**
     * Initialization-on-demand holder: INSTANCE is created when getSingleton first touches this
     * class, and JVM class initialization runs that exactly once.
     */
    private static class LazyHolder {

        private static final HotProject INSTANCE = new HotProject();
    }

    private static HotProject getSingleton() {
        return LazyHolder.INSTANCE;
    }

    /** project filter **/
    private static boolean isEmbeddedProject(Project project) {
        // Embedded means a MakeProject instance; every monitor filters candidate projects through
        // this test.
        return (project instanceof MakeProject);
    }

    /**
     * Returns a new list keeping the input order; a null array throws NullPointerException on
     * projects.length.
     */
    private static ArrayList<Project> isolateEmbeddedProjects(Project[] projects) {

        ArrayList<Project> embeddedProjects = new ArrayList<Project>();

        for (int n = 0; n < projects.length; n++) {
            if (isEmbeddedProject(projects[n])) {
                embeddedProjects.add(projects[n]);
            }
        }

        return embeddedProjects;
    }

    static boolean trace = false; //use trace statements to view project property changes
    private PropertyChangeSupport pcs = null;
    private MainProjectMonitor mainProjectMonitor = null;
    private FocusProjectMonitor focusProjectMonitor = null;
    private OnlyProjectMonitor onlyProjectMonitor = null;
    private ActiveConfigurationListener activeConfigurationListener = null;
    private NativeProjectItemsListener projectItemsListener = null;
    private LibraryItemsListener libraryItemsListener = null;
    private LoadableItemsListener loadableItemsListener = null;
    private DebugManagerSessionListener debugMgrListener = null;

    /**
     * Each monitor and the debug listener registers itself with its event source in its own
     * constructor, so constructing the singleton is what starts monitoring; the configuration and
     * item listeners are only created here and are attached later by the monitors.
     */
    private HotProject() {

        preferences = NbPreferences.forModule(HotProject.class).node(PERSISTANCE_RECENT_HOT_PROJECT);
        pcs = new PropertyChangeSupport(this);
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
     * Returns the first non-null monitor answer. Each monitor's getHotProject already falls back
     * to recentHotProject, so once that fallback is set, the main monitor returns it and the later
     * rules are not reached. With no main project and an empty fallback, the focus monitor's call
     * loads the persisted project from the open ones and returns it.
     */
    public Project getHotProject() {
        if (mainProjectMonitor.getHotProject() != null) { /** rule 1 : main project */
            return mainProjectMonitor.getHotProject();
        } else if (focusProjectMonitor.getHotProject() != null) { /** rule 2 : focus project */
            return focusProjectMonitor.getHotProject();
        } else if (onlyProjectMonitor.getHotProject() != null) { /** rule 3 : only project */
            return onlyProjectMonitor.getHotProject();
        }

        return null;
    }

    /**
     * Same priority as getHotProject, but uses only the monitors' own fields with no fallback;
     * this is the project whose listeners are attached, so the detach and attach helpers must run
     * on either side of any change to those fields.
     */
    private Project getSystemHotProject() {
        if (mainProjectMonitor.getProject() != null) { /** rule 1 : main project */
            return mainProjectMonitor.getProject();
        } else if (focusProjectMonitor.getProject() != null) { /** rule 2 : focus project */
            return focusProjectMonitor.getProject();
        } else if (onlyProjectMonitor.getProject() != null) { /** rule 3 : only project */
            return onlyProjectMonitor.getProject();
        }

        return null;
    }

    /**
     * Compares the stored directory path with the directory path of each embedded project in the
     * list and returns the first match. It returns null when no path is stored or nothing matches,
     * and also when any NullPointerException occurs, for example with a null list.
     */
    public Project getPersistedHotProject(Project[] projectList) {
        try {
                String projPath;
                /**Verify if previous project is still valid**/
                if ((projPath = preferences.get(PERSISTENCE_PROP_HOT_PROJECT, null)) != null) {

                    if (trace) {
                        System.out.println("getPersistedHostProject() -  Found recent hot project path: " + projPath);
                    }
                    for (Project proj : isolateEmbeddedProjects(projectList)) {

                        if (proj.getProjectDirectory().getPath().equals(projPath)) {
                            if (trace) {
                                System.out.println("HotProject.OnlyProjectMonitor() -  Matched recent hot project preference to open project: " + projPath);
                            }
                            return proj;
                        }
                    }
                }
            } catch (NullPointerException ex) {
                //invalid preference settings
            }
        return null;
    }

   
    /**
     * Main project monitor definition
     */
    private class MainProjectMonitor implements PropertyChangeListener {

        /**
         * Current main project when it is embedded; null after the main project is cleared. A
         * non-embedded main project leaves it unchanged.
         */
        Project project = null;

        public Project getHotProject() {
            return project==null?recentHotProject:project;
        }

        public Project getProject() {
            return project;
        }

        public MainProjectMonitor() {
            OpenProjects.getDefault().addPropertyChangeListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent event) {

            // Open-project list changes arrive on the same source but are handled by
            // OnlyProjectMonitor.
            if (!event.getPropertyName().equals(OpenProjects.PROPERTY_MAIN_PROJECT)) {
                return; /** not interested */
            }

            // Captured before any state changes so the fired event carries the previous hot
            // project.
            Project oldproj = getHotProject();

            Project newMainProject = OpenProjects.getDefault().getMainProject();

            // A null main project clears the field; a non-embedded one leaves field and listeners
            // untouched.
            if ((newMainProject == null) || (isEmbeddedProject(newMainProject))) { /** filter out non-embedded projects */

                // Must run while the old value is still in place, because getSystemHotProject
                // reads this field to find which provider to detach from.
                detachActiveConfigurationListener();

                this.project = newMainProject;

                /** Configurations Manager: replace listener */
                attachActiveConfigurationListener();

            }

            // When the main project is cleared and projects remain open, the fallback returns to
            // the last main project if it is still open (and then forgets it), otherwise it takes
            // the first open project, which need not be embedded. If nothing is open,
            // recentHotProject keeps its value.
            if (project!=null) {
                lastMainProject= recentHotProject = project;
            } else {
                Project[] openProjects = OpenProjects.getDefault().getOpenProjects();
                if (openProjects != null && openProjects.length >= 1) {
                    if (lastMainProject!=null && OpenProjects.getDefault().isProjectOpen(lastMainProject)){
                        recentHotProject = lastMainProject;
                        lastMainProject = null;
                    } else {
                        recentHotProject = openProjects[0];  //reset hot project to first open project
                    }
                }
            }

            if (trace) {
                System.out.println("*** main project changed ***");
            }
            // PropertyChangeSupport skips the event when old and new are equal and non-null.
            pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, oldproj, getHotProject());
        }
    }

  

    /**
     * Focus project monitor definition
     */
    private class FocusProjectMonitor extends ProxyLookup implements PropertyChangeListener {

        /**
         * Set only when the activated nodes resolve to exactly one open embedded project.
         */
        Project project = null;
        private TopComponent.Registry registry = null; //embedded nodes registry

        /**
         * Unlike the other monitors, this one fills an empty fallback from the persisted path
         * matched against the open projects, so a plain read can change recentHotProject.
         */
        public Project getHotProject() {
            if (project == null && recentHotProject == null) {
                Project[] openProjects = OpenProjects.getDefault().getOpenProjects();
                recentHotProject = HotProject.getSingleton().getPersistedHotProject(openProjects);
             }
            return project==null?recentHotProject:project;
        }

        public Project getProject() {
            return project;
        }

        public FocusProjectMonitor() {
            registry = TopComponent.getRegistry();
            registry.addPropertyChangeListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent event) {

            // While a main project exists, focus changes leave state and listeners alone.
            if (mainProjectMonitor.getProject() != null) {
                return; /** rule 1 violation */
            }

            if (!TopComponent.Registry.PROP_ACTIVATED_NODES.equals(event.getPropertyName())) {
                return; /** not interested */
            }

            // Built from the fields directly, so unlike getHotProject it never triggers the
            // persisted lookup.
            Project oldproj = (project == null) ? recentHotProject : project;

            /*** get active nodes from registry ***/
            Node[] nodes = registry.getActivatedNodes();

            //see super
            Lookup[] delegates = new Lookup[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                delegates[i] = nodes[i].getLookup();
            }
            // After this, lookupAll on this ProxyLookup searches the lookups of all activated
            // nodes together.
            setLookups(delegates);

            // A set, so a project reached through several nodes or files counts once.
            Set<Project> projects = new HashSet<Project>();

            /*** looking for embedded projects instances  ***/
            for (Project project : lookupAll(Project.class)) {
                if (isEmbeddedProject(project)) {
                    projects.add(project);
                }
            }

            /*** looking for embedded files data objects, trying to find the owner  ***/
            for (DataObject dataObject : lookupAll(DataObject.class)) {
                // Files are mapped to their owning project; files outside any project give null
                // and are dropped.
                FileObject fileObject = dataObject.getPrimaryFile();
                Project project = FileOwnerQuery.getOwner(fileObject);
                if (project != null && isEmbeddedProject(project)) {
                    projects.add(project);
                }
            }

            // Detached before the field is cleared below, while getSystemHotProject still names
            // the old project.
            detachActiveConfigurationListener();
            detachProjectItemsListener();

            /*** process different cases 	***/
            this.project = null;
            // No candidate keeps the fallback, unless no embedded project is open at all, in which
            // case both the only-project monitor and the fallback are reset.
            if (projects.size() == 0) {

                /**
                 * firePropertyChange() is in external handled context
                 */
                Project[] openProjects = OpenProjects.getDefault().getOpenProjects();
                List<Project> openEmbeddedProjects = HotProject.isolateEmbeddedProjects(openProjects);
                if (openEmbeddedProjects.size() == 0) {
                    onlyProjectMonitor.setProject(null); // no project at all, let's reset
                    recentHotProject = null;
                }

            } else if (projects.size() == 1) {

                // Exactly one candidate is taken only if it is still open. Two or more candidates
                // leave the field null, so the hot project falls to the next rule or the fallback.
                Project someProject = projects.iterator().next();
                if (OpenProjects.getDefault().isProjectOpen(someProject)) {
                    this.project = someProject;
                }

            }
            
            // Attaches to the new system hot project, which may be the only-project monitor's
            // project when this field stayed null.
            attachProjectItemsListener();            
            attachActiveConfigurationListener();

            // The path is stored so a later session can match it again through
            // getPersistedHotProject; a NullPointerException while storing is ignored and the
            // fallback is still updated.
            if (project != null) {
                try {
                    preferences.put(PERSISTENCE_PROP_HOT_PROJECT, project.getProjectDirectory().getPath());
                } catch(NullPointerException ex){
                    //invalid preference settings
                }
                recentHotProject=project;
            }


            if (trace) {
                System.out.println("*** focus project changed ***");
            }
            pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, oldproj, getHotProject());
        }
    }

    /**
     * Pure Embedded project monitor definition for when there is only one embedded projects
     *
     * project opened/closed , or externally induced changes
     */
    private class OnlyProjectMonitor implements PropertyChangeListener {

        /**
         * Set when the open-project list holds exactly one embedded project.
         */
        Project project = null;

        public Project getHotProject() {
            return project==null?recentHotProject:project;
        }

        public Project getProject() {
            return project;
        }

        /**
         * Called by the focus monitor to clear this project when no embedded project is open.
         */
        public void setProject(Project project) {
            this.project = project;
        }

        public OnlyProjectMonitor() {
            OpenProjects.getDefault().addPropertyChangeListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent event) {

            // Events are ignored while a higher rule has a project of its own.
            if (mainProjectMonitor.getProject() != null) {
                return; /** rule 1 violation */
            }

            if (focusProjectMonitor.getProject() != null) {
                return; /** rule 2 violation */
            }

            if (!event.getPropertyName().equals(OpenProjects.PROPERTY_OPEN_PROJECTS)) {
                return; /** not interested */
            }

            Project oldproj = getHotProject();
            
            // The event's old and new values are cast to Project arrays and filtered to embedded
            // projects so the cases below count only those.
            ArrayList<Project> oldProjects = isolateEmbeddedProjects((Project[]) event.getOldValue());

            ArrayList<Project> newProjects = isolateEmbeddedProjects((Project[]) event.getNewValue());

            // Must run before the field changes below, for the same reason as in the other
            // monitors.
            detachActiveConfigurationListener();

            if (newProjects.size() == 1) {
                this.project = newProjects.get(0); // rule 3 case 1 sub-case 1
            } else {
                this.project = null; // rule 3 case 1 sub-case 2
            }

            attachActiveConfigurationListener();

            // An event fires only when the embedded count moves to or from exactly one: old 1 and
            // new 2, or old 2 and new 1, fire, while old 2 and new 3 does not.
            if (oldProjects.size() == 1) {

                /** CASE :1 */

                if (newProjects.size() == 0 || newProjects.size() > 1) {
                    if (trace) {
                        System.out.println("*** only project changed ***");
                    }
                    pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, oldproj, getHotProject());
                }

            } else if (newProjects.size() == 1) {

                /** CASE :2 */

                if (oldProjects.size() == 0 || oldProjects.size() > 1) {
                    if (trace) {
                        System.out.println("*** only project changed ***");
                    }
                    pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, oldproj, getHotProject());
                }

            } else if (oldProjects.size() == 0 && newProjects.size() > 0) {

                /** CASE :3 */

                  if (trace) {
                    System.out.println("*** no only project. Defaulting to first project  ***"); // rule 3 case 3 sub-case 1
                }
                
                /**
                 * Verify if previous project is still valid
                **/
                project = getSingleton().getPersistedHotProject((Project[]) event.getNewValue());
                
                // Reached only when no embedded project was open before and two or more are now,
                // since a new count of one is handled by case 2. The persisted project is
                // preferred; otherwise the first embedded project in the new list is taken.
                if (project == null){
                     if (trace) {
                        System.out.println("HotProject.OnlyProjectMonitor() - Project not found in open projects following check for recent hot project property!");
                    }
                    project = newProjects.get(0);
                    pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, oldproj, project); // forcing focus on open project
                }
                
                if (project != null) {
                    if (trace) {
                        System.out.println("HotProject.OnlyProjectMonitor() -  Fire Property change for recent hot project! "+project.getProjectDirectory().getPath());
                    }
                    pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, oldproj, project); // forcing focus on open project
                }
        
            }
            
            // Any chosen only-project also becomes the fallback for later reads.
            if (project!=null){
                recentHotProject=project;
            }
        }
    }

    /**
     * Removes the configuration listener from the provider of the current system hot project; it
     * does nothing when there is no such project or provider.
     */
    private void detachActiveConfigurationListener() {

        Project hotProject = getSingleton().getSystemHotProject();
        if (hotProject == null) {
            return;
        }

        /** Configurations Manager: remove old listener */
        MakeProjectConfigurationProvider mpcp = hotProject.getLookup().lookup(MakeProjectConfigurationProvider.class);
        if (mpcp == null) {
            return;
        }

        mpcp.removePropertyChangeListener(activeConfigurationListener);
    }

    /**
     * Counterpart of the detach helper, reading the system hot project after the monitor has
     * changed its field.
     */
    private void attachActiveConfigurationListener() {

        Project hotProject = getSingleton().getSystemHotProject();
        if (hotProject == null) {
            return;
        }

        /** ConfigurationsProvider: attach listener */
        MakeProjectConfigurationProvider mpcp = hotProject.getLookup().lookup(MakeProjectConfigurationProvider.class);
        if (mpcp == null) {
            return;
        }

        mpcp.addPropertyChangeListener(activeConfigurationListener);
    }

    /**
     * Forwards only "activeConfiguration" changes from the attached provider, keeping the
     * provider's old and new values.
     */
    private class ActiveConfigurationListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent event) {

            if (!"activeConfiguration".equals(event.getPropertyName())) {
                return; /** not interested */
            }

            if (trace) {
                System.out.println("*** hot configuration change ***");
            }
            pcs.firePropertyChange(PROP_HOT_CONFIGURATION_CHANGE, event.getOldValue(), event.getNewValue());
        }
    }

    /**
     * Removes the item, library and loadable listeners from the current system hot project; only
     * the focus monitor calls this pair.
     */
    private void detachProjectItemsListener() {

        Project hotProject = getSingleton().getSystemHotProject();
        if (hotProject == null) {
            return;
        }

        /** NativeProjectItemsListener : remove old listener */
        NativeProject nativeProject = hotProject.getLookup().lookup(NativeProject.class);
        if (nativeProject != null) {
            nativeProject.removeProjectItemsListener(projectItemsListener);
        }

        ConfigurationBookProvider confBookProvider = hotProject.getLookup().lookup(ConfigurationBookProvider.class);
        if (confBookProvider != null) {
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
            if (makeConfBook != null) {
                makeConfBook.removeLibraryItemsChangeListener(libraryItemsListener);
                makeConfBook.removeLoadableItemsChangeListener(loadableItemsListener);
            }
        }

    }

    /**
     * Attaches to whatever getSystemHotProject names now, so it must follow the focus monitor's
     * field update.
     */
    private void attachProjectItemsListener() {

        Project hotProject = getSingleton().getSystemHotProject();
        if (hotProject == null) {
            return;
        }

        /** NativeProjectItemsListener : attach listener */
        NativeProject nativeProject = hotProject.getLookup().lookup(NativeProject.class);
        if (nativeProject != null) {
            nativeProject.addProjectItemsListener(projectItemsListener);
        }

        ConfigurationBookProvider confBookProvider = hotProject.getLookup().lookup(ConfigurationBookProvider.class);
        if (confBookProvider != null) {
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
            if (makeConfBook != null) {
                makeConfBook.addLibraryItemsChangeListener(libraryItemsListener);
                makeConfBook.addLoadableItemsChangeListener(loadableItemsListener);
            }
        }
    }

    /**
     * Of all callbacks, only a rename produces an event; other file changes are ignored or only
     * traced.
     */
    private class ProjectItemsListener implements NativeProjectItemsListener {

        public void fileAdded(NativeFileItem fileItem) {
        }

        public void filesAdded(List<NativeFileItem> fileItem) {
        }

        public void fileRemoved(NativeFileItem fileItem) {
        }

        public void filesRemoved(List<NativeFileItem> fileItems) {
        }

        public void filePropertiesChanged(NativeFileItem fileItem) {
        }

        public void filesPropertiesChanged(List<NativeFileItem> fileItems) {
        }

        public void filesPropertiesChanged() {
        }

        @Override
        public void fileRenamed(String oldPath, NativeFileItem newFileItem) {

            if (trace) {
                System.out.println("*** hot project content change ***");
            }
            // With both values null, PropertyChangeSupport always delivers the event.
            pcs.firePropertyChange(PROP_HOT_PROJECT_CONTENT_CHANGE, null, null);
        }

        public void projectDeleted(NativeProject nativeProject) {
        }

        public void fileOperationsStarted(NativeProject nativeProject) {

            if (trace) {
                System.out.println("*** hot project fileOperationsStarted() ***");
            }
        }

        public void fileOperationsFinished(NativeProject nativeProject) {

            if (trace) {
                System.out.println("*** hot project fileOperationsFinished() ***");
            }
        }
    }

    private class LibraryItemsListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent event) {

            // The cast assumes the book delivers LibraryItemChangeEvent; any other ChangeEvent
            // would throw ClassCastException.
            MakeConfigurationBook.LibraryItemChangeEvent libraryChangeEvent = (MakeConfigurationBook.LibraryItemChangeEvent) event;
            if (libraryChangeEvent.isProject() == false) {
                return;
            }

            if (trace) {
                System.out.println("*** hot project subproject change ***");
            }
            // Only project-type library items are forwarded, with the original event as the new
            // value.
            pcs.firePropertyChange(PROP_HOT_PROJECT_SUBPROJECT_CHANGE, null, event);
        }
    }

     private class LoadableItemsListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent event) {

            // Same cast assumption, with LoadableItemChangeEvent.
            MakeConfigurationBook.LoadableItemChangeEvent loadableChangeEvent = (MakeConfigurationBook.LoadableItemChangeEvent) event;
            if (loadableChangeEvent.isProject() == false) {
                return;
            }

            if (trace) {
                System.out.println("*** hot project subproject change ***");
            }
            // Only project-type loadable items are forwarded, with the original event as the new
            // value.
            pcs.firePropertyChange(PROP_HOT_PROJECT_SUBPROJECT_CHANGE, null, event);
        }
    }
    
    private class DebugManagerSessionListener implements DebuggerManagerListener {
        DebugManagerSessionListener(){
            // Registered for the current-session property only, so the other callbacks below are
            // not expected to do work.
            DebuggerManager.getDebuggerManager().addDebuggerListener(DebuggerManager.PROP_CURRENT_SESSION, this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            // A new current session selects the first open embedded project whose directory path
            // occurs in the session name. Only the fallback is changed, so a main or focus project
            // still takes priority in getHotProject.
            if (pce.getPropertyName().equals(DebuggerManager.PROP_CURRENT_SESSION)){
                String sessionName = null;

                if (pce.getNewValue() instanceof Session){
                    sessionName = ((Session)pce.getNewValue()).getName();
                    Project[] openProjects = OpenProjects.getDefault().getOpenProjects();
                    List<Project> openEmbeddedProjects = HotProject.isolateEmbeddedProjects(openProjects);

                    if (sessionName != null && openEmbeddedProjects != null){
                        for (Project proj : openEmbeddedProjects){
                            if (proj instanceof MakeProject){
                                FileObject fo = proj.getProjectDirectory();
                                if (fo != null && sessionName.contains(fo.getPath())){
                                    recentHotProject = proj;
                                    // A null old value makes the event fire even when the project
                                    // did not change.
                                    pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, null, recentHotProject); // forcing focus switch
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public Breakpoint[] initBreakpoints() {
            // No breakpoints are contributed; the remaining callbacks are empty.
            return new Breakpoint[0];
        }

        @Override
        public void breakpointAdded(Breakpoint breakpoint) {

        }

        @Override
        public void breakpointRemoved(Breakpoint breakpoint) {

        }

        @Override
        public void initWatches() {

        }

        @Override
        public void watchAdded(Watch watch) {

        }

        @Override
        public void watchRemoved(Watch watch) {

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
    }

    /**
     * @see java.beans
     * @param listener
     */
    public static void addPropertyChangeListener(PropertyChangeListener listener) {
        // The first call through any static method builds the singleton and starts all monitoring.
        getSingleton().pcs.addPropertyChangeListener(listener);
    }

    /**
     * @see java.beans
     * @param listener
     */
    public static void removePropertyChangeListener(PropertyChangeListener listener) {
        getSingleton().pcs.removePropertyChangeListener(listener);
    }

    /**
     * get current hot project
     *
     * @return
     */
    public static Project getProject() {

        return getSingleton().getHotProject();
    }
}
