/*
 * Provides a Build-menu action that downloads a programmable image for a project whose platform
 * tool reports the "programmer-to-go" capability. A NetBeans main-project-sensitive delegate holds
 * the action's name, icon and enabled state, and every Swing Action method here forwards to it.
 * The delegate asks enable(Project) whether the action is available and calls perform(Project) to
 * run it. The constructor subscribes to debugger session changes, hot-project property changes and
 * programmer session events, and these listeners re-run enable on the Swing event thread. As a
 * result, the action turns off while the project has a debug or programming session and can turn
 * back on when that session ends.
 */
package com.microchip.mplab.debugger.mdb.actions;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import com.microchip.mplab.debugger.mdb.MdbProgrammer;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.PlatformToolConfiguration;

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
import org.netbeans.spi.project.ActionProvider;
import org.netbeans.spi.project.ui.support.MainProjectSensitiveActions;
import org.netbeans.spi.project.ui.support.ProjectActionPerformer;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

@ActionID(category = "Debug", id = "com.microchip.mplab.debugger.mdb.actions.DownloadProgrammableImage")
@ActionRegistration(displayName = "#LBL_DownloadProgrammableImageMainProjectAction_Name", lazy = false)
@ActionReference(path = "Menu/BuildProject", position = 110)
public class DownloadProgrammableImage implements Action, ProjectActionPerformer, DebuggerManagerListener {
    /**
     * Built with this object as the performer, so the delegate's enabled state comes from enable
     * and its execution from perform; callers of the Action methods below all see this one shared
     * state.
     */
    private Action delegate = MainProjectSensitiveActions.mainProjectSensitiveAction(this,
            NbBundle.getMessage(DownloadProgrammableImage.class, "LBL_DownloadProgrammableImageMainProjectAction_Name"),
            ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/PTG.gif", false) );

    public DownloadProgrammableImage() {
	// The "iconBase" key gives the platform the resource path from which it derives icon variants;
	// it must match the icon passed to the delegate above.
	delegate.putValue("iconBase", "com/microchip/mplab/debugger/mdb/resources/PTG.gif");
	// Registered only for PROP_SESSIONS, so of the listener callbacks below only sessionAdded and
	// sessionRemoved do any work.
	DebuggerManager.getDebuggerManager().addDebuggerListener(DebuggerManager.PROP_SESSIONS, this);
	// propertyChange receives the events from this registration and from the programmer
	// registration below, and tells them apart by property name.
	HotProject.addPropertyChangeListener(this);
	MdbProgrammer.GetProgrammer().AddProgrammerListener(this);
    }
	
    public Object getValue(String name) {
        return(delegate.getValue(name) );
    }

    public void putValue(String name, Object value) {
        delegate.putValue(name, value);
    }

    public void setEnabled(boolean value) {
	delegate.setEnabled(value);
    }

    public boolean isEnabled() {
	return(delegate.isEnabled() );
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
	delegate.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
	delegate.removePropertyChangeListener(listener);
    }

    public void actionPerformed(ActionEvent e)
    {
	// The action stays disabled after a click until a listener below re-runs enable, for example
	// when a programmer session begins or ends; this blocks repeated clicks in the meantime.
	delegate.setEnabled(false);
	delegate.actionPerformed(e);
    }

    /**
     * Returns true only for a MakeProject whose active configuration's platform tool reports
     * programmer-to-go as TRUE and which has no open debugger session and no programmer session.
     * Any exception in the chain, such as a null configuration or tool, is caught and gives false.
     */
    public boolean enable(Project p) {
	try {
	    if ((null != p) && (p instanceof MakeProject)) {
		MakeProject mp = (MakeProject)p;
		MakeConfiguration mc = mp.getActiveConfiguration();
		PlatformToolConfiguration ptc = mc.getPlatformTool();
		PlatformToolMeta ptm = ptc.getPlatformTool();
		// The capability comes back as a Boolean, and a null answer counts as unsupported.
		Boolean ptg = ptm.hasCapability("programmer-to-go");
		if ((null != ptg) && (ptg.booleanValue() == true)) {
		    // A debugger session is matched to the project through the ProjectActionEvent in its
		    // lookup; an active debug session on this project disables the download.
		    for (org.netbeans.api.debugger.Session s : DebuggerManager.getDebuggerManager().getSessions()) {
			ProjectActionEvent pae = s.lookupFirst(null, ProjectActionEvent.class);
			if (pae.getProject().equals(p)) {
			    return(false);
			}
		    }

		    // The same exclusion applies to the programmer's own sessions, which are matched by
		    // GetProject.
		    for (com.microchip.mplab.debugger.mdb.MdbProgrammer.Session ps : MdbProgrammer.GetProgrammer().GetSessions()) {
			if (ps.GetProject().equals(p)) {
			    return(false);
			}
		    }
		    return(true);
		}
	    }
	    return(false); //default is false
	} catch (Exception ex) {
	    return(false);
	}
    }
	
    /**
     * Runs the "download_image" command through the project's ActionProvider with an empty
     * context; a project without an ActionProvider is silently ignored.
     */
    public void perform(Project p) {
	ActionProvider ap = p.getLookup().lookup(ActionProvider.class);
	if (null != ap) {
	    ap.invokeAction("download_image", Lookup.EMPTY);
	}	
    }

    /**
     * DebuggerManagerListener requires these breakpoint, watch and engine callbacks, but this
     * action has no work for them; initBreakpoints contributes an empty array.
     */
    public Breakpoint[] initBreakpoints() { return(new Breakpoint[0]); }

    public void breakpointAdded(Breakpoint breakpoint) { return; }

    public void breakpointRemoved(Breakpoint breakpoint) { return; }

    public void initWatches()  { return; }

    public void watchAdded(Watch watch)  { return; }

    public void watchRemoved(Watch watch)  { return; }

    /**
     * Only sessions for the current hot project matter. The re-check is posted to the event thread
     * because it changes Swing action state. Example: starting a debug session on the hot project
     * makes enable return false and greys out the action.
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
     * Mirrors sessionAdded: when a session of the hot project ends, enable runs again and can
     * re-enable the action.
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

    public void engineAdded(DebuggerEngine engine) { return; }

    public void engineRemoved(DebuggerEngine engine) { return; }
    
    /**
     * A "hot.configuration" change re-checks the hot project, because a new configuration can
     * select a tool with or without programmer-to-go. Programmer session begin and end events
     * re-check the project of the session carried in the event. All other property names are
     * ignored.
     */
    public void propertyChange(final PropertyChangeEvent pce) {
	String pname = pce.getPropertyName();
	if (pname.equals("hot.configuration") ) {
	    final Project pjt = HotProject.getProject();
	    if (null != pjt) {
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			delegate.setEnabled(enable(pjt) );
		    }
		});
	    }
	} else if (pname.equals(MdbProgrammer.BEGIN_PROGRAM_SESSION) || pname.equals(MdbProgrammer.END_PROGRAM_SESSION)) {
	    // Both the begin and the end event carry the MdbProgrammer.Session as their new value.
	    MdbProgrammer.Session s = (MdbProgrammer.Session) pce.getNewValue();
	    final Project pjt = s.GetProject();
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    delegate.setEnabled(enable(pjt) );
        	}
	    });
	}
    }
}
