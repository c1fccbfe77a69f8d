/*
 * Adds a Run Project menu entry that sends the "debug_program" command to the main project's
 * ActionProvider. It follows the same delegate pattern as the Debug toolbar action, with three
 * differences. enable also rejects the "simulator" tool flavor. Clicking disables the action
 * before firing it. The class also listens to MdbProgrammer, so the start or end of a programming
 * session re-checks the session's project on the Swing event thread.
 */
package com.microchip.mplab.debugger.mdb.actions;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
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

@ActionID(category = "Debug", id = "com.microchip.mplab.debugger.mdb.actions.DebugProgramAction")
@ActionRegistration(displayName = "#LBL_DebugProgramTargetMainProjectAction_Name", lazy = false)
@ActionReference(path = "Menu/RunProject", position = 300)
public class DebugProgramAction implements Action, ProjectActionPerformer, PropertyChangeListener {

    /**
     * The platform main-project-sensitive action that holds all Action state and calls enable and
     * perform back.
     */
    private Action delegate;

    public DebugProgramAction() {
        super();
        delegate = MainProjectSensitiveActions.mainProjectSensitiveAction(this,
                NbBundle.getMessage(DebugProgramAction.class, "LBL_DebugProgramTargetMainProjectAction_Name"),
                ImageUtilities.loadImageIcon(
                    "com/microchip/mplab/debugger/mdb/resources/DebugProgram.gif", false)    //NOI18N

        );
        // Stores the icon path under "iconBase" so presenters can load it by path.
        delegate.putValue("iconBase", "com/microchip/mplab/debugger/mdb/resources/DebugProgram.gif");
        // The programmer listener delivers the BEGIN_PROGRAM_SESSION and END_PROGRAM_SESSION
        // events handled in propertyChange.
        MdbProgrammer.GetProgrammer().AddProgrammerListener(this);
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
        // Disabling first stops a second click from firing the command again; the action stays
        // disabled until a later event re-runs enable.
        delegate.setEnabled(false);
        delegate.actionPerformed(e);
    }

    public boolean enable(Project project) {
        if (project == null) {
            return false;
        }
        if (project instanceof MakeProject) {
            MakeConfiguration config = ((MakeProject) project).getActiveConfiguration();
            if (config == null) {
                return false;
            }
            if (config.isLibraryConfiguration()) {
                return false;
            }
        }
        AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
        if (assemblyProvider != null) {
            Assembly assembly = assemblyProvider.getAssembly();
            if (assembly != null) {
                // Both simulator and programmer flavors disable this entry, unlike the toolbar
                // debug action, which rejects only programmer.
                if (assembly.GetToolFlavor().equalsIgnoreCase("simulator") || assembly.GetToolFlavor().equalsIgnoreCase("programmer")) {
                    return false;
                }
            }
        }
        for (MdbProgrammer.Session ps : MdbProgrammer.GetProgrammer().GetSessions()) {
           if (ps.GetProject().equals(project)) {
               return false;
           }
        }
        return true;
    }

    @Override
    public void perform(Project project) {

        ActionProvider ap = project.getLookup().lookup(ActionProvider.class);
        if (ap != null) {
            // Sends the command by its string name; a provider that does not recognise it gets the
            // request all the same.
            ap.invokeAction("debug_program", Lookup.EMPTY);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String pname = evt.getPropertyName();

        // Events that are not session events are handled only when their names start with "hot.",
        // and then the current hot project is checked.
        if (!pname.equals(MdbProgrammer.BEGIN_PROGRAM_SESSION) && !pname.equals(MdbProgrammer.END_PROGRAM_SESSION)) {
            if (pname.startsWith("hot.")) {
                final Project pjt = HotProject.getProject();
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        delegate.setEnabled(enable(pjt));
                    }
                });
            }
        } else {
            // Session events carry the Session as their new value, and enable is run for that
            // session's project rather than for the hot project.
            MdbProgrammer.Session s = (MdbProgrammer.Session) evt.getNewValue();
            final Project pjt = s.GetProject();
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        }

    }
}
