/*
 * Tracks one "hot" project for the IDE and announces changes to it, and to its active
 * configuration, through static listener methods backed by a lazily created singleton. Three
 * monitors compete in priority order: the main project, then a project deduced from the nodes
 * activated in the window system, then the single open embedded project. getHotProject returns the
 * first one that is set and, for the latter two, still open. Each monitor detaches the
 * configuration listener from the current hot project before changing its own field and reattaches
 * it afterwards, so the listener moves with the hot project.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;

public class HotProject {
    
    /**
     * Fired with null old and new values, so listeners must call getProject to learn the current
     * hot project.
     */
    public static final String PROP_HOT_PROJECT_CHANGE = "hot.project";
    public static final String PROP_HOT_CONFIGURATION_CHANGE = "hot.configuration";
    
    public static Project getProject() {
	return getSingleton().getHotProject();
    }
    
    public static void addPropertyChangeListener(PropertyChangeListener listener) {
	getSingleton().pcs.addPropertyChangeListener(listener);
    }
    
    public static void removePropertyChangeListener(PropertyChangeListener listener) {
	getSingleton().pcs.removePropertyChangeListener(listener);
    }

    /*
     * singleton pattern
     */
    
    private static HotProject singleton = null;
    
    /**
     * Lazily created without synchronization. The first call also registers all monitors with
     * OpenProjects and the window registry.
     */
    private static HotProject getSingleton() {
	if(singleton == null) {
	    singleton = new HotProject();
	}
	return singleton;
    }

    /*
     * some handy static helpers
     */

    private static boolean isEmbeddedProject(Project project) {
	return (project instanceof MakeProject) || (project instanceof SuiteProject);
    }
    
    /**
     * Keeps input order; an empty array gives an empty list.
     */
    private static List<Project> isolateEmbeddedProjects(Project[] projects) {
	List<Project> embeddedProjects = new ArrayList<Project>();
	for(int n = 0; n < projects.length; ++n) {
	    if(isEmbeddedProject(projects[n])) embeddedProjects.add(projects[n]);
	}
	return embeddedProjects;
    }

    /*
     * singleton fields and methods
     */
    
    private boolean trace = false;

    private PropertyChangeSupport pcs = null;
    
    private MainProjectMonitor mainProjectMonitor = null;
    private FocusProjectMonitor focusProjectMonitor = null;
    private OnlyProjectMonitor onlyProjectMonitor = null;
    private ActiveConfigurationListener activeConfigurationListener = null;
    
    /**
     * The monitors register themselves in their constructors, so creating the singleton starts the
     * tracking.
     */
    private HotProject() {
	pcs = new PropertyChangeSupport(this);
	mainProjectMonitor = new MainProjectMonitor();
	focusProjectMonitor = new FocusProjectMonitor();
	onlyProjectMonitor = new OnlyProjectMonitor();
	activeConfigurationListener = new ActiveConfigurationListener();
    }

    /**
     * Example: with no main project and a focus project that has since closed, the only-project is
     * checked next, and the result is null if it too is unset or closed.
     */
    public Project getHotProject() {
	if(mainProjectMonitor.getProject() != null) {
	    return mainProjectMonitor.getProject();
	} else if (focusProjectMonitor.getProject() != null && OpenProjects.getDefault().isProjectOpen(focusProjectMonitor.getProject())) {
	    return focusProjectMonitor.getProject();
	} else if (onlyProjectMonitor.getProject() != null && OpenProjects.getDefault().isProjectOpen(onlyProjectMonitor.getProject())) {
	    return onlyProjectMonitor.getProject();
	} else {
	    return null;
	}
    }

    private class MainProjectMonitor implements PropertyChangeListener {

	Project project = null;
	
	public Project getProject() {
	    return project;
	}
	
	public MainProjectMonitor() {
	    OpenProjects.getDefault().addPropertyChangeListener(this);
	}
  
	@Override
	public void propertyChange(PropertyChangeEvent event) {
	    
	    if(!event.getPropertyName().equals(OpenProjects.PROPERTY_MAIN_PROJECT)) return;

	    Project newMainProject = OpenProjects.getDefault().getMainProject();
	    // A non-embedded main project is ignored and the previous value is kept, yet the change
	    // event still fires.
	    if(newMainProject == null || isEmbeddedProject(newMainProject)) {
		detachActiveConfigurationListener();
		project = newMainProject;
		attachActiveConfigurationListener();
	    }
	    
	    if(trace) System.out.println("*** main project changed ***");
	    pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, null, null);
	}
	
    }

    /**
     * Extends ProxyLookup so that the lookups of all activated nodes can be searched as one for
     * projects and data objects.
     */
    private class FocusProjectMonitor extends ProxyLookup implements PropertyChangeListener {

	Project project = null;
	
	public Project getProject() {
	    return project;
	}
	
	private TopComponent.Registry registry = null;
	
	public FocusProjectMonitor() {
	    registry = TopComponent.getRegistry();
	    registry.addPropertyChangeListener(this);
	}
  
	@Override
	public void propertyChange(PropertyChangeEvent event) {
	    
	    /*
	     * if there is a main project then there's no focus project
	     */
	    
	    if(mainProjectMonitor.getProject() != null) return;
	    
	    /*
	     * we only care about a changing activated nodes
	     */
	    
	    if(!TopComponent.Registry.PROP_ACTIVATED_NODES.equals(event.getPropertyName())) return;

	    Node[] nodes = registry.getActivatedNodes();
	    Lookup[] delegates = new Lookup[nodes.length];

	    for (int i=0; i<nodes.length; i++) {
		delegates[i] = nodes[i].getLookup();
	    }
	    // Replaces the delegate set each time, so only the currently activated nodes are searched.
	    setLookups(delegates);
	    
	    /*
	     * harvest projects here and on related opened projects
	     */
	    
	    Set<Project> projects = new HashSet<Project>();

	    for(Project project : lookupAll(Project.class)) {
		if(isEmbeddedProject(project)) projects.add(project);
	    }

	    // A file's owning project counts too, so activating a node for a source file picks that
	    // file's project.
	    for(DataObject dataObject : lookupAll(DataObject.class)) {
		FileObject fileObject = dataObject.getPrimaryFile();
		Project project = FileOwnerQuery.getOwner(fileObject);
		if(project != null && isEmbeddedProject(project)) projects.add(project);
	    }

	    // Detaching before clearing the field matters, because detach finds the old hot project
	    // through getHotProject, which reads this field.
	    detachActiveConfigurationListener();
	    project = null;

	    // With no candidates the focus project stays null, and if no embedded projects are open at
	    // all, the only-project is cleared too.
	    if(projects.size() == 0) {
		Project[] openProjects = OpenProjects.getDefault().getOpenProjects();
		List<Project> openEmbeddedProjects = isolateEmbeddedProjects(openProjects);
		if(openEmbeddedProjects.size() == 0)
		    onlyProjectMonitor.setProject(null);
	    } else if (projects.size() == 1) {
		Project someProject = projects.iterator().next();
		if(OpenProjects.getDefault().isProjectOpen(someProject))
		    project = someProject;
	    }

	    attachActiveConfigurationListener();
	    
	    if(trace) System.out.println("*** focus project changed ***");
	    pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, null, null);
	}
	
    }

    private class OnlyProjectMonitor implements PropertyChangeListener {

	Project project = null;
	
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
	public void propertyChange(PropertyChangeEvent event) {
	    
	    /*
	     * if there is a main project then there's no only project
	     */
	    
	    if(mainProjectMonitor.getProject() != null) return;
	    
	    /*
	     * if there is a focus project then there's no only project
	     */
	    
	    if(focusProjectMonitor.getProject() != null) return;
	    
	    /*
	     * we only care about opened/closed projects
	     */
	    
	    if(!event.getPropertyName().equals(OpenProjects.PROPERTY_OPEN_PROJECTS)) return;

	    // The event's old and new values are the full project arrays from OpenProjects, filtered
	    // here to the embedded ones.
	    List<Project> oldProjects = isolateEmbeddedProjects((Project[])event.getOldValue());
	    List<Project> newProjects = isolateEmbeddedProjects((Project[])event.getNewValue());

	    detachActiveConfigurationListener();

	    // Example: opening a second embedded project next to the first moves the list from one to
	    // two, so the only project becomes null.
	    project =
		newProjects.size() == 1
		? newProjects.get(0)
		: (Project)null;
	    
	    attachActiveConfigurationListener();
	    
	    // Fires only when the count of embedded projects moves onto or off exactly one, for
	    // example 1 to 0, 1 to 3, 0 to 1 or 2 to 1; going from 2 to 3 fires nothing.
	    if(oldProjects.size() == 1) {
		if(newProjects.size() == 0 || newProjects.size() > 1) {
		    if(trace) System.out.println("*** only project changed ***");
		    pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, null, null);
		}
	    } else {
		if(newProjects.size() == 1) {
		    if(oldProjects.size() == 0 || oldProjects.size() > 1) {
			if(trace) System.out.println("*** only project changed ***");
			pcs.firePropertyChange(PROP_HOT_PROJECT_CHANGE, null, null);
		    }
		}
	    }

	}
	
    }

    private class ActiveConfigurationListener implements PropertyChangeListener {
  
	@Override
	public void propertyChange(PropertyChangeEvent event) {

	    // The property name is matched as a literal string, and any other event from the
	    // configuration provider is ignored.
	    if(!"activeConfiguration".equals(event.getPropertyName())) return;

	    if(trace) System.out.println("*** hot configuration change ***");
	    pcs.firePropertyChange(PROP_HOT_CONFIGURATION_CHANGE, null, null);
	}
	
    }

    /**
     * Removes the listener from the MakeProjectConfigurationProvider of whatever getHotProject
     * currently returns. It does nothing when there is no hot project or no such provider.
     */
    private void detachActiveConfigurationListener() {

	Project hotProject = getSingleton().getHotProject();
	if(hotProject == null) return;

	MakeProjectConfigurationProvider mpcp = 
	    hotProject.getLookup().
	    lookup(MakeProjectConfigurationProvider.class);
	if( mpcp == null) return;

	mpcp.removePropertyChangeListener(activeConfigurationListener);
    }

    /**
     * Mirrors detach, so it must run after the monitor has updated its field, so that
     * getHotProject already returns the new hot project.
     */
    private void attachActiveConfigurationListener() {

	Project hotProject = getSingleton().getHotProject();
	if(hotProject == null) return;

	MakeProjectConfigurationProvider mpcp = 
	    hotProject.getLookup().
	    lookup(MakeProjectConfigurationProvider.class);
	if( mpcp == null) return;

	mpcp.addPropertyChangeListener(activeConfigurationListener);
    }

}
