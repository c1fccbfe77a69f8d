package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorException;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;

import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ui.OpenProjects;

/**
 * Provides the context in which the breakpoints are being used. Useful in
 * multiple contexts, it determines the active project, its assembly and
 * other useful information.
 *
 */

public class BreakpointEnvironment {

    /**
     * Shared by every caller; all fields here are static, so one active-project view serves the
     * whole IDE.
     */
    private static MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb");

    /**
     * Holds the result of the last initControlPointMediator call, and null when that lookup
     * failed, because each call clears it first.
     */
    private static ControlPointMediator cpm = null;
    /**
     * Last project directory path seen by getActiveProjectUUID or getActiveAssembly. A later
     * failed lookup leaves it unchanged, so it may still name an earlier project.
     */
    private static String projectUUID = null;
    private static Project m_mostRecentHotProject = null;  // Backup method to determine active project if we can't get it directly
    /**
     * While set, this overrides the hot project in getActiveProject.
     */
    private static Project m_userSelectedProject = null;

    // Stores the most recently known hot project, used as a last resort when determining the active project.
    public static void setHotProject(Object client, Project proj) {
        // A null project is ignored, so the previously stored hot project survives.
        if (proj != null) {
            // Only MdbPersistenceManager may record the hot project; calls from other clients have
            // no effect.
            if (client instanceof MdbPersistenceManager) {
                m_mostRecentHotProject = proj;
            }
        }
    }
    
    // Stores a project which is used as the active project (ex at breakpoint node creation).  Reset after panel closes.
    public static void setUserSelectedProject(Object client, Project proj) {
        if (proj != null && (client instanceof DataBreakpointPanel) || (client instanceof LineBreakpointPanel) || (client instanceof AddressBreakpointPanel) || (client instanceof EventBreakpointPanel) ||(client instanceof FunctionBreakpointPanel)) {
            m_userSelectedProject = proj;
        }
    }
    
    // Reset.
    public static void clearUserSelectedProject(Object client) {
        // Only the breakpoint panels can clear the selection; calls from any other client leave it
        // in place.
        if ((client instanceof DataBreakpointPanel) || (client instanceof LineBreakpointPanel) || (client instanceof AddressBreakpointPanel) || (client instanceof EventBreakpointPanel) ||(client instanceof FunctionBreakpointPanel)) {
                m_userSelectedProject = null;
        }
    }
    
    /**
     * This is used if we need the ControlPointMediator after we've been up and
     * running for a while. For instance, when updating the Window components,
     * after having waited for them to be visible.
     *
     * @return the ControlPointMediator of the active assembly, or null if it could not be found
     */
    public static ControlPointMediator initControlPointMediator() {

        try {
            // Clearing first means a failed lookup returns null rather than the mediator of a
            // previously active project.
            cpm = null; // clear from last time in case this get destroyed then recreated in same project

            // getActiveAssembly throws NullPointerException when no project, provider or assembly
            // is found; the catch below turns that into a null return.
            Assembly asm = getActiveAssembly();
            // Lookup ControlPointMediator from the active assembly
            if (asm != null) {
                cpm = asm.getLookup().lookup(ControlPointMediator.class);
            }
            if (cpm == null) {
                m_logger.logp(Level.INFO, "BreakpointEnvironment", "initControlPointMediator()", // NOI18N
                        "\n*** Unexpected condition!  Lookup of ControlPointMediator object failed! ***\n"); // NOI18N


            }
        } catch (Exception ex) {

            // A NullPointerException here is the expected signal of a missing project or assembly
            // and is not logged. Other exception types, apart from ControlPointMediatorException,
            // are also swallowed without a log entry.
            if (ex instanceof NullPointerException) {
                //ignore
            }
            if (ex instanceof ControlPointMediatorException) {
                m_logger.logp(Level.INFO, "BreakpointEnvironment", "initControlPointMediator()", // NOI18N
                        "Unexpected ControlPoint Exception\n" + ex.getMessage()); // NOI18N
            }
        }

        return cpm;
    }
    
    /**
     * This is used if we need the most recently known projectUUID.  
     *
     */
    public static String getInitializedProjectUUID() {
        return projectUUID;
    }
    
    /**
     * This is used if we need the ProjectUUID after we've been up and running
     * for a while. For instance, when updating the Window components,
     * after having waited for them to be visible.
     *
     * @return  the project directory path of the active project, used as its UUID
     */
    public static String getActiveProjectUUID() {

        // Refreshes projectUUID as a side effect. On failure the previous value is returned
        // unchanged, and null if no project was ever found.
        try {
            Project prj = getActiveProject();
            if (prj != null) {
                projectUUID = prj.getProjectDirectory().getPath();
            }
        } catch (Exception ex) {

            if (ex instanceof NullPointerException) {
                //don't care if this isn't found
            }

        }
        return projectUUID;
    }
    
    /**
     * Used to get the name of the active project.
     *
     * @return  name of the active project
     */
    public static String getActiveProjectName() {
        // Returns an empty string, not null, when no project or ProjectInformation is found.
        String projectName = "";
        try {
            Project prj = getActiveProject();
            if (prj != null) {
                ProjectInformation prjInfo = prj.getLookup().lookup(ProjectInformation.class);
                if (prjInfo != null) {
                    projectName = prjInfo.getDisplayName();
                }
            }

        } catch (Exception ex) {
            if (ex instanceof NullPointerException) {
                //don't care if this isn't found
            }
        }
        return projectName;
    }
    
    
//    Primary method to identify the active project.
//    Basic steps to identify the active project.  Use whichever one works first.
//    1.  User selected project, otherwise HotProject
//    2.  MainProject
//    3.  First OpenProject IF only one OpenProject
//    4.  Backup method if the above fail.  Use the most recently stored hot project if it is still open
    private static Project getActiveProject() throws NullPointerException {
        
        Project prj = null;
        prj = HotProject.getProject();
        
        // If the user has opened any panels (not the docked ones), then they may have selected a project,
        // which populates the m_userSelectedProject variable.
        if (m_userSelectedProject != null) {
            prj = m_userSelectedProject;
        }
        
        // Use main project if the HotProject wasn't found or if it's just null
        if (prj == null) {
            prj = OpenProjects.getDefault().getMainProject();
        }
        // If neither HotProject or MainProject were found and if there is only one open project, then chose the one open.
        if (prj == null) {
            Project[] projects = OpenProjects.getDefault().getOpenProjects();
            if (projects.length == 1) {
                prj = projects[0];
            }
             // As a last resort - use the most recently stored hot project
            if (prj ==null) { 
                // The stored hot project is accepted only while it is still among the open
                // projects, so a closed project is never returned.
                if ((m_mostRecentHotProject!=null)&&(projects!=null)&&(projects.length!=0)) {
                    for (Project p:projects){
                        if (p.equals(m_mostRecentHotProject)) {
                            prj = m_mostRecentHotProject;
                            break;
                        }
                    }
                }
                
            }
        }
        if (prj == null) {
            m_logger.logp(Level.INFO, "BreakpointEnvironment", "getActiveAssembly()", // NOI18N
                    String.format("\n*** Unexpected condition! Unable to determine the active project! ***\n")); // NOI18N
            // getActiveProject therefore never returns null; callers must handle the exception
            // instead.
            throw new NullPointerException();
        }
        return prj;
    }
    
    /** The centralized way to retrieve the Active Assembly object and associated lookups
     *
     * @return the Active Assembly object
     */
    public static Assembly getActiveAssembly() throws NullPointerException {

        // Get/set the project name for persisting breakpoints.
        Project prj = getActiveProject();
        if (prj != null) {
            // Side effect: every assembly lookup also refreshes projectUUID, which names the
            // project for persisting breakpoints.
            projectUUID = prj.getProjectDirectory().getPath();
        }
        return getAssembly(prj);
    }

    
    // Tries to find the project associated with this ControlPointMediator.  Should only be called when an existing cpm is available.
    public static Project getProjectFromCPM(ControlPointMediator cpm) throws NullPointerException {
        // Matches with equals against each open project's mediator and returns null when none
        // match. An open project lacking a provider or assembly makes getAssembly throw, which
        // ends the search with that exception.
        ControlPointMediator pcpm = null;
        Assembly assembly = null;
        
        // Compare against the ControlPointMediator of each open project's assembly
        for (Project p : OpenProjects.getDefault().getOpenProjects()) {
            assembly = getAssembly(p);
            if (assembly != null) {
                pcpm = assembly.getLookup().lookup(ControlPointMediator.class);
                if (pcpm != null) {
                    if (pcpm.equals(cpm)) {
                        return p;
                    }
                }
            }
        }
        return null;
    }
    
    
    // Tries to find the assembly associated with this project.
    private static Assembly getAssembly(Project prj) throws NullPointerException {
        Assembly asm = null;
        // prj must be non-null. This method never returns null: a missing provider and a missing
        // assembly both log and throw NullPointerException.
        AssemblyProvider assemblyProvider = prj.getLookup().lookup(AssemblyProvider.class);

        if (assemblyProvider != null) {
            asm = assemblyProvider.getAssembly();
            if (asm == null) { // Now something is wrong
                m_logger.logp(Level.INFO, "BreakpointEnvironment", "getAssembly()", // NOI18N
                        "\n*** Unexpected condition!  Assembly object cannot be located! ***\n"); // NOI18N
                throw new NullPointerException();
            }
            return asm;
        } else { // Now something is wrong
            m_logger.logp(Level.INFO, "BreakpointEnvironment", "getAssembly()", // NOI18N
                    "\n*** Unexpected condition! Lookup of AssemblyProvider object failed! ***\n"); // NOI18N
            throw new NullPointerException();
        }

    }
    
}
