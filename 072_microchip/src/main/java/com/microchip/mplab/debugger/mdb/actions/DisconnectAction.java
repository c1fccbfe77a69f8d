/*
 * Disconnects the debug tool for the current hot project on a new background thread. It first
 * sends a kill to every debugger session whose ProjectActionEvent names that project. It then
 * looks up the Debugger through the project's assembly and calls Disconnect. It does nothing when
 * there is no hot project.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;

import org.netbeans.api.debugger.ActionsManager;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.project.Project;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

public class DisconnectAction extends CallableSystemAction {

    @Override
    public boolean isEnabled() {
        // Always enabled, whatever the project or session state.
        return true;
    }

    @Override
    public void performAction() {

        // The kill and disconnect run on their own thread, so the caller returns at once.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                Project pjt = HotProject.getProject();
                if (pjt != null) {

                    for (Session s : DebuggerManager.getDebuggerManager().getSessions()) {
                        // Each session's ProjectActionEvent tells which project it is debugging.
                        ProjectActionEvent pae = s.lookupFirst(null, ProjectActionEvent.class);
                        if (pae.getProject().equals(pjt)) {
                            // Sessions are killed before the tool is disconnected below.
                            s.getCurrentEngine().getActionsManager().doAction(ActionsManager.ACTION_KILL);
                        }
                    }
                    AssemblyProvider assemblyProvider = pjt.getLookup().lookup(AssemblyProvider.class);
                    if (assemblyProvider != null) {
                        Assembly assembly = assemblyProvider.getAssembly();
                        if (assembly != null) {
                            // A missing assembly provider, assembly or Debugger skips the
                            // disconnect silently.
                            Debugger mdb = assembly.getLookup().lookup(Debugger.class);
                            if (mdb != null) {
                                mdb.Disconnect();
                            }
                        }
                    }
                }
            }
        });
        t.start();
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(DisconnectAction.class, "LBL_DisconnectFromDebugToolAction_Name");
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected String iconResource() {
        return "com/microchip/mplab/debugger/mdb/resources/Connect.gif";
    }

    @Override
    protected boolean asynchronous() {
        // Because this returns false, performAction runs on the calling thread; the work itself
        // still goes to the thread started there.
        return false;
    }
}
