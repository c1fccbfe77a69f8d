/*
 * Uploads for the main project through its debug session's MdbDebugger when that can upload,
 * otherwise through the programmer, then raises a load notification. A main-project-sensitive
 * delegate holds the Action state and calls enable and perform, and actionPerformed disables it
 * before forwarding. The toolbar presenter is a drop-down button whose menu offers this action, an
 * UploadTargetToFileAction and an UploadEEDataToFileAction. Enablement is recomputed on the Swing
 * event thread when a debug session of the hot project is added or removed, an MdbDebugger's state
 * changes, a programmer session begins or ends, or a hot-project property changes.
 */
package com.microchip.mplab.debugger.mdb.actions;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.awt.ActionReferences;
import com.microchip.mplab.debugger.mdb.Callback;
import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.MdbProgrammer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.EmbeddedProjectSupport;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.loader.LoadNotification;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerEngine;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.DebuggerManagerListener;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.debugger.Watch;
import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ui.support.MainProjectSensitiveActions;
import org.netbeans.spi.project.ui.support.ProjectActionPerformer;
import org.openide.awt.DropDownButtonFactory;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.actions.Presenter;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

/**
 * Registered in the Run Project menu and the Build toolbar; lazy = false has the platform use this
 * class itself, including its toolbar presenter.
 */
@ActionID(category = "Debug", id = "com.microchip.mplab.debugger.mdb.actions.UploadTargetAction")
@ActionRegistration(displayName = "#LBL_UploadTargetMainProjectAction_Name", lazy = false)
@ActionReferences({
    @ActionReference(path = "Menu/RunProject", position = 700),
    @ActionReference(path = "Toolbars/Build", position = 320)
})
public class UploadTargetAction implements Action, Presenter.Toolbar,
        ProjectActionPerformer, DebuggerManagerListener {

    // Holds enabled state, menuText and icon for this action; every Action method forwards to it,
    // and it calls back into enable and perform.
    private Action delegate;

    // Three registrations feed the enable recomputation: the debugger manager for session and
    // engine events, the programmer for session begin and end, and HotProject for hot properties.
    public UploadTargetAction() {
        delegate = MainProjectSensitiveActions.mainProjectSensitiveAction(
                this,
                NbBundle.getMessage(UploadTargetAction.class, "LBL_UploadTargetMainProjectAction_Name"), // NOI18N
                ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/Read.gif", false)); // NOI18N
        delegate.putValue("iconBase", "com/microchip/mplab/debugger/mdb/resources/Read.gif"); // NOI18N

        DebuggerManager.getDebuggerManager().addDebuggerListener(this);
        MdbProgrammer.GetProgrammer().AddProgrammerListener(this);
        HotProject.addPropertyChangeListener(this);
    }

    @Override
    public Component getToolbarPresenter() {
        JPopupMenu menu = new JPopupMenu();

        // cutAmpersand removes the mnemonic marker from the menu text.
        final JMenuItem item1 = new JMenuItem(org.openide.awt.Actions.cutAmpersand((String)delegate.getValue("menuText")));
        item1.setEnabled(delegate.isEnabled());
        delegate.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String propName = evt.getPropertyName();
                // An enabled event sets the item's enabled flag and a menuText event its label;
                // other properties are ignored.
                if ("enabled".equals(propName)) {
                    item1.setEnabled((Boolean)evt.getNewValue());
                } else if ("menuText".equals(propName)) {
                    item1.setText(org.openide.awt.Actions.cutAmpersand((String)evt.getNewValue()));
                }
            }
        });
        menu.add(item1);
        item1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Routed through this class's actionPerformed so the delegate is disabled before
                // it runs.
                UploadTargetAction.this.actionPerformed(e);
            }
        });

        // Second entry follows a separate action instance the same way as the first.
        final Action action2 = new UploadTargetToFileAction();
        final JMenuItem item2 = new JMenuItem(org.openide.awt.Actions.cutAmpersand((String)action2.getValue("menuText")));
        item2.setEnabled(action2.isEnabled());
        action2.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String propName = evt.getPropertyName();
                if ("enabled".equals(propName)) {
                    item2.setEnabled((Boolean)evt.getNewValue());
                } else if ("menuText".equals(propName)) {
                    item2.setText(org.openide.awt.Actions.cutAmpersand((String)evt.getNewValue()));
                }
            }
        });
        menu.add(item2);
        item2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                action2.actionPerformed(e);
            }
        });

        // Third entry asks for a HEX file before uploading, then saves EEData or FlashData to it.
        final Action action3 = new UploadEEDataToFileAction();
        final JMenuItem item3 = new JMenuItem(org.openide.awt.Actions.cutAmpersand((String)action3.getValue("menuText")));
        item3.setEnabled(action3.isEnabled());
        action3.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String propName = evt.getPropertyName();
                if ("enabled".equals(propName)) {
                    item3.setEnabled((Boolean)evt.getNewValue());
                } else if ("menuText".equals(propName)) {
                    item3.setText(org.openide.awt.Actions.cutAmpersand((String) evt.getNewValue()));
                }
            }
        });
        menu.add(item3);
        item3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                action3.actionPerformed(e);
            }
        });

        // The button gets an empty 16x16 ARGB image; Actions.connect then binds it to this action,
        // so a click runs actionPerformed and its state follows the delegate.
        JButton btn = DropDownButtonFactory.createDropDownButton(new ImageIcon(new BufferedImage(16, 16,
                BufferedImage.TYPE_INT_ARGB)), menu);
        org.openide.awt.Actions.connect(btn, this);
        return btn;

    }

    // These Action methods forward to the delegate.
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
        delegate.setEnabled(false);
        delegate.actionPerformed(e);
    }

    @Override
    public boolean enable(Project project) {
        if (project == null)
            return false;

        if (EmbeddedProjectSupport.isEmbeddedMemberProject(project))
            return false;

        if (project instanceof MakeProject) {
            final MakeConfiguration config = ((MakeProject)project).getActiveConfiguration();
            if (config == null || config.isLibraryConfiguration()) return false;
        }

        final AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
        if (assemblyProvider != null) {
            final Assembly assembly = assemblyProvider.getAssembly();
            if (assembly != null) {
                if (assembly.GetToolFlavor().equalsIgnoreCase("simulator"))
                    return false;
            }
        }

        for (MdbProgrammer.Session ps : MdbProgrammer.GetProgrammer().GetSessions())
            if (ps.GetProject().equals(project))
                return false;

        for (Session ds : DebuggerManager.getDebuggerManager().getSessions()) {
            ProjectActionEvent pae = ds.lookupFirst(null, ProjectActionEvent.class);
            if (pae.getProject().equals(project)) {
                final MdbDebugger dbg = ds.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
                if (dbg == null || (dbg.getState() != MCDebugger.State.STOPPED &&
                        dbg.getState() != MCDebugger.State.READY) || !dbg.canUpload())
                    return false;
            }
        }

        return true;
    }

    @Override
    public void perform(final Project project) {
        Callback done = new Callback() {
            @Override
            public void Do(int code) {
                LoadNotification note = Lookup.getDefault().lookup(LoadNotification.class);
                if (note != null)
                    note.Notify(new ProjectActionEvent(project, ProjectActionEvent.PredefinedType.LOAD, "Upload", null, null, null, false, true));
            }
        };

        MdbDebugger dbg = getDebugger(project);
        if (dbg != null && dbg.canUpload())
            dbg.upload(done);
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    final InputOutput io = IOProvider.getDefault().getIO(NbBundle.getMessage(
                            UploadTargetAction.class, "CTL_UploadTabName"), false); // NOI18N
                    MdbProgrammer.GetProgrammer().Upload(project, io, done);
                }
            });
        }
    }

    // Breakpoint and watch callbacks have no effect here; initBreakpoints returns an empty array.
    @Override
    public Breakpoint[] initBreakpoints() {
        return new Breakpoint[] {};
    }

    @Override
    public void breakpointAdded(Breakpoint breakpoint) {
    }

    @Override
    public void breakpointRemoved(Breakpoint breakpoint) {
    }

    @Override
    public void initWatches() {
    }

    @Override
    public void watchAdded(Watch watch) {
    }

    @Override
    public void watchRemoved(Watch watch) {
    }

    @Override
    public void sessionAdded(Session session) {
        final Project pjt = HotProject.getProject();
        if (pjt != null) {
            final ProjectActionEvent pae = session.lookupFirst(null, ProjectActionEvent.class);
            if (pae.getProject().equals(pjt)) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        delegate.setEnabled(enable(pjt));
                    }
                });
            }
        }
    }

    @Override
    public void sessionRemoved(Session session) {
        final Project pjt = HotProject.getProject();
        if (pjt != null) {
            final ProjectActionEvent pae = session.lookupFirst(null, ProjectActionEvent.class);
            if (pae.getProject().equals(pjt)) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        delegate.setEnabled(enable(pjt));
                    }
                });
            }
        }
    }

    @Override
    public void engineAdded(DebuggerEngine engine) {
        final MdbDebugger dbg = engine.lookupFirst(null, MdbDebugger.class);
        if (dbg != null) {
            dbg.addPropertyChangeListener(this);
        }
    }

    @Override
    public void engineRemoved(DebuggerEngine engine) {
        final MdbDebugger dbg = engine.lookupFirst(null, MdbDebugger.class);
        if (dbg != null) {
            dbg.removePropertyChangeListener(this);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        final String pname = evt.getPropertyName();

        if (pname.equals("state")) { // NOI18N
            final Project pjt = MdbDebugger.getCurrentDebugSessionProject();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        }
        else if (pname.equals(MdbProgrammer.BEGIN_PROGRAM_SESSION) || pname.equals(MdbProgrammer.END_PROGRAM_SESSION)) {
            final MdbProgrammer.Session s = (MdbProgrammer.Session)evt.getNewValue();
            final Project pjt = s.GetProject();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        }
        else if (pname.startsWith("hot.")) { // NOI18N
            final Project pjt = HotProject.getProject();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        }
    }

    // Returns the MdbDebugger of the first debug session whose ProjectActionEvent names prj, null
    // when that engine has none or no session matches.
    private MdbDebugger getDebugger(Project prj) {
        for (Session s : DebuggerManager.getDebuggerManager().getSessions()) {
            ProjectActionEvent p = s.lookupFirst(null, ProjectActionEvent.class);
            if (p.getProject().equals(prj)) {
                return s.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
            }
        }

        return null;
    }
}
