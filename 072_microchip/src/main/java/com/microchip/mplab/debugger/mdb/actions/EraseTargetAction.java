/*
 * Provides a Run-menu action that erases the main project's target through MdbProgrammer. A
 * main-project-sensitive delegate owns the action state: it calls enable(Project) for availability
 * and perform(Project) to erase, and every Action method forwards to it. Availability is
 * recomputed on the Swing event thread when a debugger or programmer session starts or ends for
 * the relevant project. It is also recomputed when any property whose name starts with "hot."
 * changes.
 */
package com.microchip.mplab.debugger.mdb.actions;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import com.microchip.mplab.debugger.mdb.MdbProgrammer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.EmbeddedProjectSupport;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerEngine;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.DebuggerManagerListener;
import org.netbeans.api.debugger.Watch;
import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ui.support.MainProjectSensitiveActions;
import org.netbeans.spi.project.ui.support.ProjectActionPerformer;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

@ActionID(category = "Debug", id = "com.microchip.mplab.debugger.mdb.actions.EraseTargetAction")
@ActionRegistration(displayName = "#LBL_EraseTargetMainProjectAction_Name", lazy = false)
@ActionReference(path = "Menu/RunProject", position = 760)
public class EraseTargetAction implements Action, ProjectActionPerformer,
        DebuggerManagerListener {

    /**
     * Built with this object as the performer; enable supplies the delegate's enabled state and
     * perform its execution, and all state changes below go through this field.
     */
    Action delegate = MainProjectSensitiveActions.mainProjectSensitiveAction(
            this, NbBundle.getMessage(EraseTargetAction.class, "LBL_EraseTargetMainProjectAction_Name"),
            ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/Erase.gif", false));

    public EraseTargetAction() {
        // The "iconBase" key points the platform at the same Erase.gif resource that is given to
        // the delegate, so it can derive icon variants.
        delegate.putValue("iconBase", "com/microchip/mplab/debugger/mdb/resources/Erase.gif");
        DebuggerManager.getDebuggerManager().addDebuggerListener(DebuggerManager.PROP_SESSIONS, this);
	// propertyChange receives the events from both of these registrations and separates them by
	// property name.
	MdbProgrammer.GetProgrammer().AddProgrammerListener(this);
	HotProject.addPropertyChangeListener(this);
    }

    @Override
    public Object getValue(String string) {
        return (delegate.getValue(string));
    }

    @Override
    public void putValue(String string, Object o) {
        delegate.putValue(string, o);
    }

    @Override
    public void setEnabled(boolean bln) {
        delegate.setEnabled(bln);
    }

    @Override
    public boolean isEnabled() {
        return (delegate.isEnabled());
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pl) {
        delegate.addPropertyChangeListener(pl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pl) {
        delegate.removePropertyChangeListener(pl);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
	// Disabled before delegating, so the action cannot fire again until a listener re-evaluates
	// enable, for example when a programmer session begins or ends.
	delegate.setEnabled(false);
	delegate.actionPerformed(ae);
    }

    /**
     * Each check can return false: a null project, a member of an embedded project, a MakeProject
     * with no active configuration or with a library configuration, a simulator assembly, or any
     * programmer or debugger session already on this project. A project without an
     * AssemblyProvider skips the simulator check.
     */
    public boolean enable(Project p) {
        if (p == null) {
	    return(false);
	}
	// A missing active configuration disables erase here, whereas HoldInResetAction lets such a
	// project through.
	if (EmbeddedProjectSupport.isEmbeddedMemberProject(p) ||
	    (p instanceof MakeProject &&
	     ((null == ((MakeProject)p).getActiveConfiguration()) ||
	      ((MakeProject)p).getActiveConfiguration().isLibraryConfiguration()))) {
	    return(false);
	}
	AssemblyProvider ap = p.getLookup().lookup(AssemblyProvider.class);
	if (ap != null) {
	    Assembly a = ap.getAssembly();
	    // The flavor comparison ignores case, so "Simulator" and "SIMULATOR" both disable the
	    // action; a null assembly skips the check.
	    if ((a != null) &&(a.GetToolFlavor().equalsIgnoreCase("simulator"))) {
		return(false);
	    }
	}
	// A programmer session already bound to this project blocks the erase.
	for (com.microchip.mplab.debugger.mdb.MdbProgrammer.Session ps : MdbProgrammer.GetProgrammer().GetSessions()) {
	    if (ps.GetProject().equals(p)) {
		return(false);
	    }
	}
	// Debugger sessions are tied to projects through the ProjectActionEvent in their lookup.
	for (org.netbeans.api.debugger.Session ds : DebuggerManager.getDebuggerManager().getSessions()) {
	    ProjectActionEvent pae = ds.lookupFirst(null, ProjectActionEvent.class);
	    if (pae.getProject().equals(p)) {
		return(false);
	    }
	}
	return(true);
    }

    public void perform(Project p)
    {
	// Hands the project directly to the programmer singleton; the erase itself runs there.
	MdbProgrammer.GetProgrammer().Erase(p);
    }
	
    public Breakpoint[] initBreakpoints() {
        return new Breakpoint[0];
    }

    public void breakpointAdded(Breakpoint breakpoint) {
    }

    public void breakpointRemoved(Breakpoint breakpoint) {
    }

    public void initWatches() {
    }

    public void watchAdded(Watch watch) {
    }

    public void watchRemoved(Watch watch) {
    }

    /**
     * Reacts only when the new session belongs to the hot project, then re-evaluates enable on the
     * event thread, where Swing action state is changed.
     */
    public void sessionAdded(org.netbeans.api.debugger.Session session) {
	final Project pjt = HotProject.getProject();
	if (null != pjt) {
	    ProjectActionEvent pae = session.lookupFirst(null, ProjectActionEvent.class);
	    if (pae.getProject().equals(pjt)) {
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			delegate.setEnabled(enable(pjt) );
		    }
		});
            }
        }
    }

    /**
     * Mirrors sessionAdded, so the end of a hot project's debug session can re-enable erase.
     */
    public void sessionRemoved(org.netbeans.api.debugger.Session session) {
	final Project pjt = HotProject.getProject();
	if (null != pjt) {
	    ProjectActionEvent pae = session.lookupFirst(null, ProjectActionEvent.class);
	    if (pae.getProject().equals(pjt)) {
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			delegate.setEnabled(enable(pjt) );
		    }
		});
            }
        }
    }

    public void engineAdded(DebuggerEngine engine) {
    }

    public void engineRemoved(DebuggerEngine engine) {
    }

    /**
     * Programmer session events re-check the project of the session carried as the event's new
     * value. Any property starting with "hot.", such as "hot.project" or "hot.configuration",
     * re-checks the hot project. In that branch a null hot project is passed on, and enable
     * returns false for it.
     */
    public void propertyChange(PropertyChangeEvent evt) {
	String pname = evt.getPropertyName();
	if (pname.equals(MdbProgrammer.BEGIN_PROGRAM_SESSION) || pname.equals(MdbProgrammer.END_PROGRAM_SESSION)) {
	    MdbProgrammer.Session s = (MdbProgrammer.Session) evt.getNewValue();
	    final Project pjt = s.GetProject();
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    delegate.setEnabled(enable(pjt) );
        	}
	    });
	} else if (pname.startsWith("hot.")) {
	    final Project pjt = HotProject.getProject();
	    SwingUtilities.invokeLater(new Runnable() {
        	public void run() {
		    delegate.setEnabled(enable(pjt) );
    	        }
    	    });
    	}
    }
}
