/*
 * Keeps one hardware debug tool in use by only one open project at a time, recording for each
 * project the tool ID it connected to. When a project asks for a tool that another project holds,
 * the user is asked to confirm; on yes, that project's debug session is killed and awaited before
 * its tool is disconnected and its entry dropped. The manager also listens for closed projects and
 * hot-configuration changes, and disconnects the affected tools then.
 */
package com.microchip.mplab.debugger.mdb;

import com.microchip.mplab.debugger.mdb.ui.DebugPopupMsgUtils;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.platformtool.util.PlatformMPLABCommStringParser;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerEngine;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.DebuggerManagerListener;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.debugger.Watch;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

public class ToolConnectionManager implements PropertyChangeListener {
    /**
     * Shared instance, created lazily by getManager.
     */
    private static ToolConnectionManager tcm = null;
    // is used to track the active connections to hardware tools and what
    // projects they belong to.
    private HashMap<Project,String> connections;
    /**
     * Monitor on which getTool waits until the listener sees the killed session removed.
     */
    private final Object finishLock = "session end lock";

    public ToolConnectionManager() {
        connections = new HashMap();
        // Registered so propertyChange sees the open-project list change and can disconnect tools
        // of closed projects.
        OpenProjects.getDefault().addPropertyChangeListener(this);

        // Also receives the "hot.configuration" event handled in propertyChange.
        HotProject.addPropertyChangeListener(this);
    }
    /**
     * Synchronized so two threads making the first call don't each build an instance.
     */
    public synchronized static ToolConnectionManager getManager() {
        if (tcm == null)
            tcm = new ToolConnectionManager();

        return tcm;
    }
    //Function returns program tool for specific project. (opens connecion for project, when necessary)
    public Debugger getTool(Project prj, Debugger.CONNECTION_TYPE type) throws Exception {
        Debugger dbg=null;
        // The project already holds a tracked connection, so its own debugger is reused; Connect
        // is still called at the end.
        if (connections.containsKey(prj)){
            dbg=getTool(getAssembly(prj));
        }else{
            Assembly asm = getAssembly(prj);
            // Another project holds this tool ID: its entry is found so the tool can be taken
            // over.
            if (connections.containsValue(asm.GetToolID())){ // get sure about exclusive use of tool
                for (Map.Entry<Project,String> me: connections.entrySet()) { //Iterate through connections to find out, what tool is used
                    if (me.getValue().equals(asm.GetToolID())) {
                        Project cntprj=me.getKey();
                        Debugger cntdbg=getTool(getAssembly(cntprj));
                        String name = PlatformMPLABCommStringParser.getProductIDString(asm.GetToolID());
                        name=name.replace("(www.microchip.com)", "");
                        name=name.replace(" tm ", "");
                        String msg;
                        // Whether that project has a running session picks the dialog text,
                        // session or idle connection.
                        Session active=findActiveSession(cntprj);
                        if (active!=null){
                            msg=String.format(NbBundle.getMessage(ToolConnectionManager.class, "MSG_Tool_Conflict_Session"), ((MakeProject)cntprj).getName(), name);
                        } else{
                            msg=String.format(NbBundle.getMessage(ToolConnectionManager.class, "MSG_Tool_Conflict_Connection"), name, ((MakeProject)cntprj).getName());
                        }
                        // Any answer other than 0 aborts with an exception and leaves the other
                        // project's connection as it was.
                        if (DebugPopupMsgUtils.InfoConfirmationDlgYesNo(NbBundle.getMessage(ToolConnectionManager.class, "CTL_Tool_Conflict_Title"), msg)!=0){
                            throw new Exception(String.format(NbBundle.getMessage(MdbProgrammer.class, "ERR_ToolInUse"), asm.GetToolName(), ((MakeProject)cntprj).getName()));
                        }else if (active!=null){
                            // The listener is added before the kill so the removal of the active
                            // session can't be missed; it wakes the waiting thread and then
                            // unregisters itself.
                            DebuggerManager.getDebuggerManager().addDebuggerListener("sessions", new DebuggerManagerListener() {
                                @Override
                                public Breakpoint[] initBreakpoints() {
                                    return new Breakpoint[0];
                                }
                                @Override
                                public void breakpointAdded(Breakpoint bpnt) {
                                }
                                @Override
                                public void breakpointRemoved(Breakpoint bpnt) {
                                }
                                @Override
                                public void initWatches() {
                                }
                                @Override
                                public void watchAdded(Watch wtch) {
                                }
                                @Override
                                public void watchRemoved(Watch wtch) {
                                }
                                @Override
                                public void sessionAdded(Session sn) {
                                }
                                @Override
                                public void sessionRemoved(Session sn) {
                                    // Taking finishLock here means notifyAll runs only once
                                    // getTool has released the lock by entering wait.
                                    synchronized(finishLock) {
                                        if (sn==active){
                                            finishLock.notifyAll();
                                            DebuggerManager.getDebuggerManager().removeDebuggerListener("sessions", this); //remove listener
                                        }
                                    }
                                }
                                @Override
                                public void engineAdded(DebuggerEngine de) {
                                }
                                @Override
                                public void engineRemoved(DebuggerEngine de) {
                                }
                                @Override
                                public void propertyChange(PropertyChangeEvent pce) {
                                }
                            });
                            // killing session
                            synchronized(finishLock) {
                                try {
                                    // The session is killed, then this thread blocks until
                                    // sessionRemoved reports it gone; an interruption is only
                                    // logged, and the disconnect below still runs.
                                    active.kill();
                                    finishLock.wait();
                                } catch (InterruptedException ex) {
                                    Exceptions.printStackTrace(ex);
                                }
                            }
                        }
                        // The entry is removed while iterating, so the loop must stop here;
                        // continuing the HashMap iteration after remove would throw
                        // ConcurrentModificationException.
                        cntdbg.Disconnect();
                        connections.remove(cntprj);
                        break;
                    }
                }
            }

            dbg=getTool(asm);
            // Simulator connections are not recorded, so they never cause a tool conflict.
            if (!asm.GetToolFlavor().equalsIgnoreCase("simulator")) { //Simulator connections are not tracked
                connections.put(prj, asm.GetToolID());
            }
            
        }
        // Connect is called on every request with the requested type, whether the connection was
        // new or reused.
        if (dbg!=null) dbg.Connect(type);
        return dbg;
    }
    
    //Releases specified tool, but only in case KEEP_HARDWARE_TOOL_CONNECTED option is not set.
    public void release(Project prj) {
            // assume it is false, if it was never set...
            if (!NbPreferences.root().getBoolean("KEEP_HARDWARE_TOOL_CONNECTED", false)){
                remove(prj);
            }
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        String pname=pce.getPropertyName();
        // A hot-configuration change disconnects the hot project's tool and drops its entry.
        if(pname.equals("hot.configuration")){ //HOT configuration!!!
            remove(HotProject.getProject());
        }else if(pname.equals(OpenProjects.PROPERTY_OPEN_PROJECTS)){
            Project[] nps=(Project[])pce.getNewValue();
            Project[] ops=(Project[])pce.getOldValue();
            // Only a shrinking list is handled; closed projects are the old list minus the new
            // one, so old [A,B,C] and new [A,C] disconnect B.
            if(nps.length < ops.length){//Some projects has been closed!!!
                //Find out, what shich connection have to be closed
                ArrayList<Project> prjs=new ArrayList<Project>(Arrays.asList(ops));
                prjs.removeAll(Arrays.asList(nps));
                for(Project prj:prjs){
                    remove(prj);
                }
            }
        }
    }
    /**
     * Disconnect failures, including a project with no assembly or debugger, are ignored so the
     * map entry is still dropped.
     */
    private void remove(Project prj) {
        try {
            getTool(getAssembly(prj)).Disconnect();
        } catch (Exception e) {
        }
        connections.remove(prj);
    }
    /**
     * Fails with the project's name in the message when the project has no assembly provider or
     * the provider has no assembly.
     */
    private Assembly getAssembly(Project prj) throws Exception {
        AssemblyProvider assemblyProvider = prj.getLookup().lookup(AssemblyProvider.class);
            if (assemblyProvider == null) {
                throw new Exception(String.format(NbBundle.getMessage(ToolConnectionManager.class, "ERR_ProjectInfo"), ((MakeProject)prj).getName()));
            }
            Assembly assembly = assemblyProvider.getAssembly();
            if (assembly == null) {
                throw new Exception(String.format(NbBundle.getMessage(ToolConnectionManager.class, "ERR_ProjectInfo"), ((MakeProject)prj).getName()));
            }
            
            return assembly;
    }
    /**
     * The debugger comes from the assembly's lookup; its absence is reported with the tool name.
     */
    private Debugger getTool(Assembly asm) throws Exception{
        Debugger debugger;
        debugger = asm.getLookup().lookup(Debugger.class);
            if (debugger == null) {
                throw new Exception(String.format(NbBundle.getMessage(ToolConnectionManager.class, "ERR_ProgrammerSoftware"), asm.GetToolName()));
            }
        return debugger;
    }
    /**
     * Returns the first debugger session whose ProjectActionEvent names this project, or null when
     * none does.
     */
    private Session findActiveSession(Project prj){
        for(Session s:DebuggerManager.getDebuggerManager().getSessions()){
            ProjectActionEvent pae=s.lookupFirst(null, ProjectActionEvent.class);
            if(pae.getProject().equals(prj)){
                return s;
            }
        }
        return null;
    }
}
