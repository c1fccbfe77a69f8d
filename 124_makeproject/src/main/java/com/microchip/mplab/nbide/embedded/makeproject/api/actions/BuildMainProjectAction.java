/*
 * Provides the toolbar "build" command for the main project, with every Action method forwarded to
 * a NetBeans main-project command action. The drop-down holds that command plus menu items built
 * from DebugBuildMainProjectAction and CompareBuildMainProjectAction. The constructor registers
 * for two kinds of events: debugger sessions being added or removed, and HotProject property
 * changes whose names start with "hot.". Each of those callbacks queues a task on the Swing event
 * thread that enables the delegate only if a current project exists and no debugger session
 * belongs to it. The delegate owns the enabled state, so the button and the first menu item always
 * show the same state.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.actions;

import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;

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
import org.openide.awt.Actions;
import org.openide.awt.DropDownButtonFactory;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.actions.Presenter;

public class BuildMainProjectAction implements Action, DebuggerManagerListener, Presenter.Toolbar {

    /**
     * The delegate does the real work: invoking it runs the "build" command on the main project.
     * It also holds the enabled flag, display name and icon that every Action method of this class
     * reads or writes.
     */
    Action delegate = MainProjectSensitiveActions.mainProjectCommandAction(
            "build",
            NbBundle.getMessage(BuildMainProjectAction.class, "LBL_BuildMainProjectAction_Name"),
            ImageUtilities.loadImageIcon("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/buildProject.png", false)); //NOI18N

    /**
     * Creates a new instance of BuildMainProjectAction
     */
    public BuildMainProjectAction() {

        // Stores the icon resource path under "iconBase", the key the NetBeans Actions helpers
        // read when they build presenters, alongside the ImageIcon loaded above.
        delegate.putValue("iconBase", "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/buildProject.png"); //NOI18N
        // Subscribes only to PROP_SESSIONS, so sessionAdded and sessionRemoved are the only
        // DebuggerManagerListener callbacks with logic; the breakpoint, watch and engine methods
        // are empty.
        DebuggerManager.getDebuggerManager().addDebuggerListener(DebuggerManager.PROP_SESSIONS, this);
        // Makes propertyChange re-evaluate enablement whenever HotProject reports a change.
        HotProject.addPropertyChangeListener(this);
    }

    /**
     * Returns a drop-down toolbar button offering the build variants.
     */
    @Override
    public Component getToolbarPresenter() {
        JPopupMenu menu = new JPopupMenu();

        // Mirrors the delegate's menu text with the mnemonic marker stripped by cutAmpersand, so
        // "&Build" shows as "Build".
        final JMenuItem item0 = new JMenuItem(Actions.cutAmpersand((String) delegate.getValue("menuText"))); //NOI18N
        item0.setEnabled(delegate.isEnabled());
        // Keeps item0 in step with the delegate afterwards: "enabled" and "menuText" changes are
        // copied to it, and any other property name is ignored. A new listener is attached on each
        // call to this method.
        delegate.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String propName = evt.getPropertyName();
                if ("enabled".equals(propName)) { //NOI18N
                    item0.setEnabled((Boolean) evt.getNewValue());
                } else if ("menuText".equals(propName)) { //NOI18N
                    item0.setText(Actions.cutAmpersand((String) evt.getNewValue()));
                }
            }
        });
        menu.add(item0);
        // Clicking the first item runs the same command as the button body, routed through this
        // action's actionPerformed to the delegate.
        item0.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                BuildMainProjectAction.this.actionPerformed(e);
            }
        });

        JMenuItem item;

        // Each variant item is built by ActionUtils from its own action instance, so that action,
        // not the delegate, owns its enablement and behaviour.
        item = ActionUtils.createMenuItem(new DebugBuildMainProjectAction());
        menu.add(item);

        item = ActionUtils.createMenuItem(new CompareBuildMainProjectAction());
        menu.add(item);

        // Starts from a blank transparent 16x16 image; Actions.connect then binds the button to
        // this action, which supplies the real icon, text, enabled state and click handling
        // through the delegate.
        JButton btn = DropDownButtonFactory.createDropDownButton(new ImageIcon(
                new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)), menu);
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
    public void actionPerformed(ActionEvent ev) {
        delegate.actionPerformed(ev);
    }

    /**
     * @return true if the project is set and no debugger session belongs to it
     */
    public boolean enable(Project pjt) {
        if (pjt == null) {
            return false;
        }
        // Each session is expected to carry a ProjectActionEvent in its lookup. Any session whose
        // project equals pjt disables the action. For example, with project A current and one
        // session running for B, this returns true; once a session for A starts, it returns false.
        for (Session ds: DebuggerManager.getDebuggerManager().getSessions()){
            ProjectActionEvent pae = ds.lookupFirst(null, ProjectActionEvent.class);
            if (pae.getProject().equals(pjt)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Breakpoint[] initBreakpoints() {
        // Contributes no breakpoints, and returns an empty array rather than null.
        return new Breakpoint[0];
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
        // Reads the current project when the event arrives. A session for a different project, or
        // no current project at all, leaves enablement unchanged.
        final Project pjt = HotProject.getProject();
        if (pjt != null) {
            ProjectActionEvent pae = session.lookupFirst(null, ProjectActionEvent.class);
            if ((pae.getProject()).equals(pjt)) {
                // setEnabled fires property changes that reach Swing components (the button and
                // item0), so it is posted to the event dispatch thread rather than run on whatever
                // thread delivered the session event.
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
        // Uses the same filter as sessionAdded. Because enable rescans the sessions when the
        // queued task runs, the action comes back only if no remaining session still belongs to
        // the project.
        final Project pjt = HotProject.getProject();
        if (pjt != null) {
            ProjectActionEvent pae = session.lookupFirst(null, ProjectActionEvent.class);
            if ((pae.getProject()).equals(pjt)) {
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
    }

    @Override
    public void engineRemoved(DebuggerEngine engine) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        final String pname = evt.getPropertyName();
        // Only property names prefixed "hot." trigger a refresh. pjt is captured now and may be
        // null, in which case enable returns false and the action is disabled.
        if (pname.startsWith("hot.")) { //NOI18N
            final Project pjt = HotProject.getProject();
            // this code will be queued in the swing event queue
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        }
    }

}
