/*
 * Toggle action that holds the hot project's target in reset or releases it through MdbProgrammer.
 * Its label, tooltip and icon switch between the hold and release forms together with the boolean
 * state. Unlike the delegate-based actions, it extends BooleanStateAction and computes its own
 * availability in shouldBeEnabled. initialize starts it in the not-held state and subscribes to
 * debugger sessions, programmer sessions and hot-project properties. Each of these re-evaluates
 * availability on the Swing event thread, except that a new debug session on the hot project
 * simply disables the toggle.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.MdbProgrammer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.EmbeddedProjectSupport;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerEngine;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.DebuggerManagerListener;
import org.netbeans.api.debugger.Watch;
import org.netbeans.api.project.Project;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.actions.BooleanStateAction;

public class HoldInResetAction extends BooleanStateAction implements DebuggerManagerListener {

    @Override
    protected void initialize() {
        super.initialize();
        // Starts unpressed, so getName and iconResource first offer the hold form.
        setBooleanState(false);
        DebuggerManager.getDebuggerManager().addDebuggerListener(DebuggerManager.PROP_SESSIONS, this);
	MdbProgrammer.GetProgrammer().AddProgrammerListener(this);
	HotProject.addPropertyChangeListener(this);
	
    }

    /**
     * A true state means the target is held, so the name offers release; a false state offers
     * hold.
     */
    @Override
    public String getName() {
        if (getBooleanState()) {
            return NbBundle.getMessage(HoldInResetAction.class, "LBL_ReleaseFromReset_Name");
        } else {
            return NbBundle.getMessage(HoldInResetAction.class, "LBL_HoldInReset_Name");
        }
    }

    /**
     * Uses the same mapping as getName: true gives the release icon and false gives the hold icon.
     */
    protected String iconResource() {
        if (getBooleanState()) {
            return "com/microchip/mplab/debugger/mdb/resources/reset-release.gif";
        } else {
            return "com/microchip/mplab/debugger/mdb/resources/reset-hold.gif";
        }
    }

    public org.openide.util.HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Always judges the current hot project, not a project passed in. It returns false when there
     * is no hot project, for embedded members, library configurations and simulator assemblies,
     * and for projects with an open programmer or debugger session.
     */
    private boolean shouldBeEnabled() {
	Project p = HotProject.getProject();
	if (p == null) {
	    return(false);
	}
	// A missing configuration does not disable the action; only a library configuration does
	if (EmbeddedProjectSupport.isEmbeddedMemberProject(p) ||
	    (p instanceof MakeProject &&
	     ((null != ((MakeProject)p).getActiveConfiguration()) &&
	      ((MakeProject)p).getActiveConfiguration().isLibraryConfiguration()))) {
	    return(false);
	}
	AssemblyProvider ap = p.getLookup().lookup(AssemblyProvider.class);
	if (ap != null) {
	    Assembly a = ap.getAssembly();
	    // A case-insensitive match on "simulator" disables the toggle; a null assembly or a null
	    // provider skips this check.
	    if ((a != null) &&(a.GetToolFlavor().equalsIgnoreCase("simulator"))) {
		return(false);
	    }
	}
	for (com.microchip.mplab.debugger.mdb.MdbProgrammer.Session ps : MdbProgrammer.GetProgrammer().GetSessions()) {
	    if (ps.GetProject().equals(p)) {
		return(false);
	    }
	}
	for (org.netbeans.api.debugger.Session ds : DebuggerManager.getDebuggerManager().getSessions()) {
	    ProjectActionEvent pae = ds.lookupFirst(null, ProjectActionEvent.class);
	    if (pae.getProject().equals(p)) {
		return(false);
	    }
	}
	return(true);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // BooleanStateAction's actionPerformed flips the state first, so getBooleanState below
        // already holds the new choice: true means hold now and false means release now.
        super.actionPerformed(ev);
	Project pjt = HotProject.getProject();
	// With no hot project the state still flips, but the programmer is not called and the tooltip
	// and icon stay as they were.
	if (pjt != null) {
		if (getBooleanState()) {
		    MdbProgrammer.GetProgrammer().HoldReset(pjt);
		    // After holding, the tooltip and icon offer release; the else branch restores the hold
		    // form after releasing.
		    putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(HoldInResetAction.class, "LBL_ReleaseFromReset_Name"));
		    setIcon(ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/reset-release.gif", false));
		} else {
		    MdbProgrammer.GetProgrammer().ReleaseReset(pjt);
		    putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(HoldInResetAction.class, "LBL_HoldInReset_Name"));
		    setIcon(ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/reset-hold.gif", false));
		}
        }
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
     * A debug session starting on the hot project disables the toggle directly, without running
     * shouldBeEnabled.
     */
    public void sessionAdded(org.netbeans.api.debugger.Session session) {
	final Project pjt = HotProject.getProject();
	if (null != pjt) {
	    ProjectActionEvent pae = session.lookupFirst(null, ProjectActionEvent.class);
	    if (pae.getProject().equals(pjt)) {
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			setEnabled(false);
		    }
		});
            }
        }
    }

    /**
     * When a debug session of the hot project ends, the full shouldBeEnabled check decides whether
     * the toggle comes back.
     */
    public void sessionRemoved(org.netbeans.api.debugger.Session session) {
	final Project pjt = HotProject.getProject();
	if (null != pjt) {
	    ProjectActionEvent pae = session.lookupFirst(null, ProjectActionEvent.class);
	    if (pae.getProject().equals(pjt)) {
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			setEnabled(shouldBeEnabled() );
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
     * Hot project changes, configuration changes and programmer session begin or end all trigger
     * the same full re-check. Unlike the other actions, it ignores the event's session and always
     * judges the hot project.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent pce) {
	String pname = pce.getPropertyName();
	if (pname.equals("hot.project") ||
	    pname.equals("hot.configuration") ||
	    pname.equals(MdbProgrammer.BEGIN_PROGRAM_SESSION) ||
	    pname.equals(MdbProgrammer.END_PROGRAM_SESSION)) {
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			setEnabled(shouldBeEnabled() );
		    }
		});
	}
    }
}
