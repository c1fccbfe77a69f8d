/*
 * Adds a Debug toolbar button for the main project. Its enabled state and its click handling come
 * from a platform main-project-sensitive action kept in delegate. The class forwards every Action
 * method to that delegate and supplies the enable and perform callbacks the delegate calls with
 * the project it picks. enable turns the button off for a null project, a make project with no
 * active or a library configuration, an assembly whose tool flavor is "programmer", or a project
 * that already has a programmer session. HotProject events named "hot.*" re-run enable on the
 * Swing event thread.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.MdbProgrammer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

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

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ActionProvider;
import org.netbeans.spi.project.ui.support.MainProjectSensitiveActions;
import org.netbeans.spi.project.ui.support.ProjectActionPerformer;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;
import org.openide.awt.Actions;
import org.openide.awt.DropDownButtonFactory;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.actions.Presenter;

@ActionID(category = "Debug", id = "com.microchip.mplab.debugger.mdb.actions.DebugMainProjectAction")
@ActionRegistration(displayName = "#LBL_DebugMainProjectAction_Name", lazy = false)
// the Debug menu has the platform's Debug Main Project
@ActionReferences({
    @ActionReference(path = "Toolbars/Debug", position = 50)
})
public class DebugMainProjectAction implements Action, Presenter.Toolbar,
        ProjectActionPerformer, PropertyChangeListener {

    // Created once in the constructor; every piece of Action state (name, icon, enabled flag,
    // listeners) lives here, so this object keeps none of its own.
    Action delegate;

    public DebugMainProjectAction() {

        // Passing this lets the delegate call back enable and perform with the project it has
        // chosen.
        delegate = MainProjectSensitiveActions.mainProjectSensitiveAction(
                this,
                NbBundle.getMessage(DebugMainProjectAction.class,
                    "LBL_DebugMainProjectAction_Name"),
                ImageUtilities.loadImageIcon(
                    "com/microchip/mplab/debugger/mdb/resources/debugProject.png", false) //NOI18N

        );
        // The resource path is also stored under "iconBase" so a presenter bound through
        // Actions.connect, such as the toolbar button below, can load the icon by path.
        delegate.putValue("iconBase", "com/microchip/mplab/debugger/mdb/resources/debugProject.png");
        // Subscribes to HotProject changes so propertyChange can re-evaluate enablement when the
        // hot project changes.
        HotProject.addPropertyChangeListener(this);
    }

    @Override
    public Component getToolbarPresenter() {
        // A new popup menu and button are built on every call; the menu holds this action and a
        // DebugLaunchAction.
        JPopupMenu menu = new JPopupMenu();
        // The item copies the delegate's label with the mnemonic ampersand removed, and the
        // listener below keeps its enabled flag and text in step with the delegate.
        final JMenuItem item1 = new JMenuItem(Actions.cutAmpersand((String) delegate.getValue ("menuText")));
        item1.setEnabled(delegate.isEnabled());
        delegate.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    String propName = evt.getPropertyName();
                    // Only "enabled" and "menuText" changes are mirrored; the enabled value is
                    // cast to Boolean, so the source must send one.
                    if("enabled".equals(propName)) {
                        item1.setEnabled((Boolean)evt.getNewValue());
                    } else if("menuText".equals(propName)) {
                        item1.setText(Actions.cutAmpersand((String) evt.getNewValue()));
                    }
                }
                });
        menu.add(item1);
        item1.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Choosing this item takes the same path as clicking the button itself.
                    DebugMainProjectAction.this.actionPerformed(e);
                }});
        // The second item wraps a separate DebugLaunchAction and mirrors its state in the same way
        // as the first.
        final Action action = new DebugLaunchAction();
        final JMenuItem item2 = new JMenuItem(Actions.cutAmpersand((String) action.getValue ("menuText")));
        item2.setEnabled(action.isEnabled());
        action.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    String propName = evt.getPropertyName();
                    if("enabled".equals(propName)) {
                        item2.setEnabled((Boolean)evt.getNewValue());
                    } else if("menuText".equals(propName)) {
                        item2.setText(Actions.cutAmpersand((String) evt.getNewValue()));
                    }
                }
                });
        menu.add(item2);
        item2.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    action.actionPerformed(e);
                }});
	// The 16x16 transparent image is only a blank starting icon; Actions.connect then binds the
	// button to this action, which provides its enabled state and, through iconBase, its real
	// icon.
	JButton btn = DropDownButtonFactory.createDropDownButton(new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)), menu);
	Actions.connect(btn, this);
        return btn;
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
    public void setEnabled(boolean enabled) {
        delegate.setEnabled(enabled);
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

    // The delegate resolves the target project and calls perform with it.
    @Override
    public void actionPerformed(ActionEvent e) {
        delegate.actionPerformed(e);
    }

    @Override
    public boolean enable(Project project) {
        if (project == null) {
            return false;
        }
        if (project instanceof MakeProject) {
            MakeConfiguration config = ((MakeProject) project).getActiveConfiguration();
            if (config == null || config.isLibraryConfiguration()) {
                return false;
            }
        }
        AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
        if (assemblyProvider != null) {
            Assembly assembly = assemblyProvider.getAssembly();
            if (assembly != null) {
                // The tool flavor is compared case-insensitively, so "Programmer" and "PROGRAMMER"
                // also disable the action.
                if (assembly.GetToolFlavor().equalsIgnoreCase("programmer")) {
                    return false;
                }
            }
        }
        // Any open programmer session on this same project keeps debugging disabled.
        for (MdbProgrammer.Session ps : MdbProgrammer.GetProgrammer().GetSessions()) {
           if (ps.GetProject().equals(project)) {
               return false;
           }
        }
        return true;
    }

    @Override
    public void perform(Project project) {
        // Nothing happens if the project has no ActionProvider in its lookup; Lookup.EMPTY passes
        // no selection context with the command.
        ActionProvider ap = project.getLookup().lookup(ActionProvider.class);
        if (ap != null) {
            ap.invokeAction(ActionProvider.COMMAND_DEBUG, Lookup.EMPTY);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String pname = evt.getPropertyName();

        // Only properties whose names start with "hot." matter. The project is read when the event
        // arrives, while enable and setEnabled run later on the Swing event thread.
        if (pname.startsWith("hot.")) {
            final Project pjt = HotProject.getProject();
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        }
    }
}
