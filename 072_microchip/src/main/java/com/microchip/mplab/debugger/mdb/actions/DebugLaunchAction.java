/*
 * Toolbar and menu action that launches a debug session for the main project. Every Action method
 * forwards to a delegate built by MainProjectSensitiveActions, and that delegate calls back enable
 * and perform with the main project. The class also listens to HotProject and, when a property
 * whose name starts with hot. changes, re-runs enable on the event thread and pushes the result
 * into the delegate.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.MdbProgrammer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ActionProvider;
import org.netbeans.spi.project.ui.support.MainProjectSensitiveActions;
import org.netbeans.spi.project.ui.support.ProjectActionPerformer;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public class DebugLaunchAction implements Action, ProjectActionPerformer, PropertyChangeListener {

    private Action delegate;

    public DebugLaunchAction() {
        delegate = MainProjectSensitiveActions.mainProjectSensitiveAction(
                this,
                NbBundle.getMessage(DebugLaunchAction.class, "LBL_LaunchDebuggerMainProjectAction_Name"),
                ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/DebugNewSession.gif", false));

            // The icon is also stored by resource path under the iconBase key, alongside the
            // loaded image.
            delegate.putValue("iconBase", "com/microchip/mplab/debugger/mdb/resources/DebugNewSession.gif");

        HotProject.addPropertyChangeListener(this);

    }

    @Override
    public Object getValue(String key) {
        return delegate.getValue(key);
    }

    @Override
    public void putValue(String key, Object value) {
        delegate.putValue(key, value);
    }

    @Override
    public void setEnabled(boolean b) {
        delegate.setEnabled(b);
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        delegate.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        delegate.removePropertyChangeListener(listener);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        delegate.actionPerformed(e);
    }
    /**
     * Returns false for a null project, a MakeProject with no active configuration or with a
     * library configuration, an assembly whose tool flavor is programmer in any letter case, or a
     * project that already has an open programmer session; any other project can launch.
     */
    @Override
    public boolean enable(Project project) {
        Project prj = project;

        if (prj == null) {
            return false;
        }
        
        if (prj instanceof MakeProject) {
            MakeConfiguration pc = ((MakeProject) prj).getActiveConfiguration();
            if (pc == null || pc.isLibraryConfiguration()) {
                return false;
            }
        }
         AssemblyProvider ap = prj.getLookup().lookup(AssemblyProvider.class);
        if (ap != null)
        {
            Assembly assembly = ap.getAssembly();
            if ((assembly != null) && (assembly.GetToolFlavor().equalsIgnoreCase("programmer") == true))
            {
                return false;
            }
        }   
        // Not available while a programmer session is open on the same project
        for (MdbProgrammer.Session s : MdbProgrammer.GetProgrammer().GetSessions()) {
            if (s.GetProject().equals(prj)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hands the launch to the project's own ActionProvider with the debug_launch command; a
     * project without an ActionProvider does nothing.
     */
    @Override
    public void perform(Project project) {

        ActionProvider ap = project.getLookup().lookup(ActionProvider.class);
        if (ap != null) {
            ap.invokeAction("debug_launch", Lookup.EMPTY);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Re-evaluate enablement whenever a hot project property changes
        String pname = evt.getPropertyName();
        if (pname.startsWith("hot.")) {
            // The project is read when the event arrives, but enable runs later on the event
            // thread, so the delegate is updated from Swing's thread.
            final Project pjt = HotProject.getProject();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        delegate.setEnabled(enable(pjt));
                    }
                });
        }
    }
}
