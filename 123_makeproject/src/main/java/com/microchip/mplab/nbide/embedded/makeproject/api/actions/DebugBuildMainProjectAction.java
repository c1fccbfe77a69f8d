package com.microchip.mplab.nbide.embedded.makeproject.api.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

import org.netbeans.spi.project.ui.support.MainProjectSensitiveActions;
import org.openide.util.NbBundle;

/**
 * Builds the main project's debug image (the second entry of the Build Main Project button's
 * drop-down): the main project's "build for debugging" command, its label, enabled state and
 * "menuText" those of the platform's main-project action it wraps.
 */
public class DebugBuildMainProjectAction implements Action {

    /** The project command: a build of the active configuration's debug image. */
    public static final String COMMAND = "build_for_debug"; //NOI18N

    /**
     * Every Action method goes to this delegate, so the label, enabled state and values are always
     * the platform action's.
     */
    private final Action delegate;

    public DebugBuildMainProjectAction() {
        this(COMMAND, "LBL_DebugBuildMainProjectAction_Name");
    }

    protected DebugBuildMainProjectAction(String command, String labelKey) {
        // The label is looked up in this class's bundle, so a subclass's key must be there as
        // well; the action has no icon.
        delegate = MainProjectSensitiveActions.mainProjectCommandAction(command, NbBundle.getMessage(DebugBuildMainProjectAction.class, labelKey), null);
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
}
