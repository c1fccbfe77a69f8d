/*
 * Wraps the NetBeans main-project "build" command action and adds a toolbar drop-down button whose
 * popup offers that build and a debug build. Every Action method forwards to the delegate, so its
 * enabled state, values and listeners are the ones that matter. The constructor registers this
 * object for debugger session events and HotProject property changes. On each relevant event, the
 * Swing event thread recomputes whether the hot project has an open debug session, and the build
 * is disabled while it has one.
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
     * Holds all real Action state; this class keeps none of its own and only forwards to it.
     */
    Action delegate = MainProjectSensitiveActions.mainProjectCommandAction (
        "build",
        NbBundle.getMessage(BuildMainProjectAction.class, "LBL_BuildMainProjectAction_Name"),
        ImageUtilities.loadImageIcon("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/buildProject.png", false)
    );

    public BuildMainProjectAction() {
        // Stores the icon's resource path under "iconBase", the key NetBeans presenters read to
        // load an action's icon by path.
        this.delegate.putValue("iconBase","com/microchip/mplab/nbide/embedded/makeproject/ui/resources/buildProject.png");
        // Subscribed only to PROP_SESSIONS, so sessionAdded and sessionRemoved are the callbacks
        // doing work here.
        DebuggerManager.getDebuggerManager().addDebuggerListener(DebuggerManager.PROP_SESSIONS,this);
        // HotProject changes arrive in propertyChange below, which recomputes enablement.
        HotProject.addPropertyChangeListener(this);
    }
    
    @Override
    public Component getToolbarPresenter() {
        // Each call builds a new popup, a new debug action and new listeners on both actions;
        // nothing here removes those listeners.
        JPopupMenu menu = new JPopupMenu();

        // cutAmpersand drops the "&" mnemonic marker that menu text may carry.
        final JMenuItem item1 = new JMenuItem(Actions.cutAmpersand((String)delegate.getValue("menuText")));
        item1.setEnabled(delegate.isEnabled());
        // Copies the delegate's state once above, then follows later "enabled" and "menuText"
        // changes so the item stays in step.
        delegate.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String propName = evt.getPropertyName();
                if("enabled".equals(propName)) {
                    item1.setEnabled((Boolean)evt.getNewValue());
                }
                else if("menuText".equals(propName)) {
                    item1.setText(Actions.cutAmpersand((String)evt.getNewValue()));
                }
            }
        });
        menu.add(item1);
        item1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Routes through this class's actionPerformed, which runs the delegate's build.
                BuildMainProjectAction.this.actionPerformed(e);
            }     
        });

        // The second item mirrors this action's enablement and text the same way the first mirrors
        // the delegate.
        final Action action = new DebugBuildMainProjectAction();
        final JMenuItem item2 = new JMenuItem(Actions.cutAmpersand((String)action.getValue("menuText")));
        item2.setEnabled(action.isEnabled());
        action.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String propName = evt.getPropertyName();
                if("enabled".equals(propName)) {
                    item2.setEnabled((Boolean)evt.getNewValue());
                }
                else if("menuText".equals(propName)) {
                    item2.setText(Actions.cutAmpersand((String)evt.getNewValue()));
                }
            }
        });
        menu.add(item2);
        item2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                action.actionPerformed(e);
            }     
        });

        // The blank 16x16 ARGB image only satisfies the icon argument; Actions.connect on the next
        // line binds the button to this action.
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

    @Override
    public void actionPerformed(ActionEvent event) {
        delegate.actionPerformed(event);
    }


    /**
     * Returns false for a null project, or as soon as a session's ProjectActionEvent names the
     * same project; otherwise true. Example: with sessions for A and C, enable(A) is false and
     * enable(B) is true.
     */
    public boolean enable(Project project) {
        if(project == null) return false;
        DebuggerManager dbgman = DebuggerManager.getDebuggerManager();
        for(Session session : dbgman.getSessions()) {
            ProjectActionEvent pae = session.lookupFirst(null, ProjectActionEvent.class);
            if(pae.getProject().equals(project)) {
                return false;
            }
        }
        return true;
    }


    // ====================================================
    // DebuggerManagerListener iface
    // ====================================================

    @Override
    public Breakpoint[] initBreakpoints() {
        // An empty array means this listener adds no breakpoints of its own.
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
        // The hot project is read at event time; with none set there is nothing to update.
        final Project pjt = HotProject.getProject();
        if (pjt == null) {
            return;
        }
        ProjectActionEvent pae = session.lookupFirst(null, ProjectActionEvent.class);
        if(pae.getProject().equals(pjt)) {
            // The change is posted to the Swing event thread because the delegate's enabled state
            // drives buttons and menu items.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Rather than forcing false, this rescans all sessions through enable.
                    delegate.setEnabled(enable(pjt));
                }
            });
        }
    }

    @Override
    public void sessionRemoved(Session session) {
        final Project pjt = HotProject.getProject();
        if (pjt == null) {
            return;
        }
        ProjectActionEvent pae = session.lookupFirst(null, ProjectActionEvent.class);
        // Only sessions for the hot project trigger a recheck; enable then scans the sessions
        // still listed, so the build stays off if another session for that project remains.
        if(pae.getProject().equals(pjt)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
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
        String pname = evt.getPropertyName();
        // Only property names starting with "hot." are handled. The project is captured now but
        // checked later on the event thread, and a null project yields disabled.
        if(pname.startsWith("hot.") ) {
            final Project pjt = HotProject.getProject();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        }
    }

}
