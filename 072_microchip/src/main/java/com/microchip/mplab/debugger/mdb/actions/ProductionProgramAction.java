/*
 * Offers a main-project-sensitive menu and toolbar action that asks the main project to run its
 * "production_program" action. The support object created in the constructor does the real work
 * and calls back enable and perform with the main project, and every Action method forwards to it.
 * The action is disabled while a programmer or debugger session exists for the project, for
 * simulator tools and for library configurations. It is re-evaluated on the Swing thread after
 * session, programmer and hot-project events.
 */
package com.microchip.mplab.debugger.mdb.actions;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.awt.ActionReferences;
import com.microchip.mplab.debugger.mdb.MdbProgrammer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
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
import org.netbeans.api.debugger.Session;
import org.netbeans.api.debugger.Watch;
import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ActionProvider;
import org.netbeans.spi.project.ui.support.MainProjectSensitiveActions;
import org.netbeans.spi.project.ui.support.ProjectActionPerformer;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

@ActionID(category = "Debug", id = "com.microchip.mplab.debugger.mdb.actions.ProductionProgramAction")
@ActionRegistration(displayName = "#LBL_ProductionProgramTargetMainProjectAction_Name", lazy = false)
@ActionReferences({
    @ActionReference(path = "Menu/BuildProject", position = 100),
    @ActionReference(path = "Toolbars/Build", position = 300)
})
public class ProductionProgramAction implements Action, ProjectActionPerformer,
        DebuggerManagerListener {
    // Support-created action that holds enabled state, values and listeners; this class forwards
    // to it.
    private Action delegate;

    public ProductionProgramAction() {
        delegate = MainProjectSensitiveActions.mainProjectSensitiveAction(
            this, NbBundle.getMessage(ProductionProgramAction.class,
                "LBL_ProductionProgramTargetMainProjectAction_Name"),
            ImageUtilities.loadImageIcon(
                "com/microchip/mplab/debugger/mdb/resources/Program.gif",
                false));
        // Stores the icon path under the "iconBase" key in addition to the loaded icon.
        delegate.putValue("iconBase",
                "com/microchip/mplab/debugger/mdb/resources/Program.gif");
        // Three registrations drive re-evaluation: debugger session changes, programmer begin and
        // end events, and hot-project property changes.
        DebuggerManager.getDebuggerManager().addDebuggerListener("sessions",
                this);
        MdbProgrammer.GetProgrammer().AddProgrammerListener(this);
        HotProject.addPropertyChangeListener((PropertyChangeListener)this);
    }

    public Object getValue(String key) {
        return delegate.getValue(key);
    }

    public void putValue(String key, Object value) {
        delegate.putValue(key, value);
    }

    public void setEnabled(boolean b) {
        delegate.setEnabled(b);
    }

    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        delegate.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        delegate.removePropertyChangeListener(listener);
    }

    public void actionPerformed(ActionEvent e) {
        // Disabled before delegating so a second click cannot start another run. A later session,
        // programmer or hot-project event restores the state through enable.
        delegate.setEnabled(false);
        delegate.actionPerformed(e);
    }


    // Returns false for a null project, a MakeProject with no active configuration or a library
    // one, a simulator tool, or an existing programmer or debugger session for the project, and
    // true otherwise. Projects without an assembly provider skip the simulator check.
    public boolean enable(Project project) {
        if (project == null) return false;

        if (project instanceof MakeProject) {
            MakeProject makeProject = (MakeProject)project;
            MakeConfiguration config = makeProject.getActiveConfiguration();
            if (config == null || config.isLibraryConfiguration()) return false;
        }

        AssemblyProvider assemblyProvider =
                project.getLookup().
                lookup(AssemblyProvider.class);
        if (assemblyProvider != null) {
            Assembly assembly = assemblyProvider.getAssembly();
            if (assembly != null &&
                    assembly.GetToolFlavor().equalsIgnoreCase("simulator")) {
                return false;
            }
        }

        // don't enable it while a programming or debug session exists for the project
        for (MdbProgrammer.Session ps :
                MdbProgrammer.GetProgrammer().GetSessions()) {
            // Sessions are matched by project equality, so one active session for the project is
            // enough to disable.
            if (ps.GetProject().equals(project)) return false;
        }
        for (Session ds :
                DebuggerManager.getDebuggerManager().getSessions()) {
            ProjectActionEvent pae =
                    ds.lookupFirst(null, ProjectActionEvent.class);
            if (pae.getProject().equals(project)) return false;
        }

        return true;
    }

    public void perform(Project project) {
        ActionProvider ap =
                project.getLookup().
                lookup(ActionProvider.class);
        if (ap != null) {
            // Does nothing when the project has no ActionProvider.
            ap.invokeAction("production_program", Lookup.EMPTY);
        }
    }

    // DebuggerManagerListener implementation methods
    public Breakpoint[] initBreakpoints() {
        // No breakpoints to contribute; an empty array is returned.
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
    
    public void sessionAdded(Session session) {
        // Only sessions for the current hot project matter; a null hot project skips the update.
        final Project pjt = HotProject.getProject();
        if (pjt == null) return;
        ProjectActionEvent pae =
                session.lookupFirst(null, ProjectActionEvent.class);
        if (pae.getProject().equals(pjt)) {
            // Enablement is recomputed later on the Swing thread, where both enable and setEnabled
            // run.
            SwingUtilities.invokeLater(new Runnable () {
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        }
    }

    public void sessionRemoved(Session session) {
        // Mirrors sessionAdded, so the action becomes available again once enable finds no session
        // left for the project.
        final Project pjt = HotProject.getProject();
        if (pjt == null) return;
        ProjectActionEvent pae =
                session.lookupFirst(null, ProjectActionEvent.class);
        if (pae.getProject().equals(pjt)) {
            SwingUtilities.invokeLater(new Runnable () {
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        }
    }

    public void engineAdded(DebuggerEngine engine) {
    }

    public void engineRemoved(DebuggerEngine engine) {
    }

    // PropertyChangeListener implementation methods
    public void propertyChange(PropertyChangeEvent evt) {
        final String pname = evt.getPropertyName();
        if (pname.equals(MdbProgrammer.BEGIN_PROGRAM_SESSION) ||
            pname.equals(MdbProgrammer.END_PROGRAM_SESSION)) {
            // Begin and end programmer events carry the session as the new value. Its project is
            // re-evaluated, which need not be the hot project.
            MdbProgrammer.Session s = (MdbProgrammer.Session)evt.getNewValue();
            final Project pjt = s.GetProject();
            SwingUtilities.invokeLater(new Runnable () {
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        } else if (pname.startsWith("hot.")) {
            // Any property prefixed "hot." re-evaluates the current hot project; a null project
            // makes enable return false.
            final Project pjt = HotProject.getProject();
            SwingUtilities.invokeLater(new Runnable () {
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        }
    }
}
