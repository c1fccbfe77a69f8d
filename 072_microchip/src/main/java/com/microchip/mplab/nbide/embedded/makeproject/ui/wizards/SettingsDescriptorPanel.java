/*
 * Lazily builds one SettingsPanel as this wizard step's component, through the subclass hook
 * createPanel, and passes the wizard's readSettings, storeSettings and isValid calls on to that
 * panel. The descriptor last passed in is kept, so the panel's validity check can put its error
 * message into the right wizard. Change listeners are kept in a set; fireChangeEvent notifies a
 * copy of it, so the wizard re-asks isValid whenever the subclass reports a change.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import java.awt.Component;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * A wizard step over one SettingsPanel: the step's name is the panel's name, and the wizard asks
 * the panel whether the settings are valid each time the panel reports a change.
 */
public abstract class SettingsDescriptorPanel implements WizardDescriptor.Panel<WizardDescriptor> {

    /**
     * Touched only while synchronized on the set itself, in add, remove and fire.
     */
    private final Set<ChangeListener> listeners = new HashSet<ChangeListener>(1);
    /**
     * Null until the first getComponent call, then created once and reused.
     */
    private SettingsPanel component;
    /**
     * The descriptor from the latest readSettings or storeSettings; before either, isValid hands
     * the panel null.
     */
    private WizardDescriptor wizardDescriptor;

    abstract SettingsPanel createPanel();

    @Override
    public Component getComponent() {
        if (component == null) {
            component = createPanel();
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid() {
        // Creates the panel if the wizard asks for validity before showing the step.
        getComponent();
        return component.valid(wizardDescriptor);
    }

    @Override
    public void readSettings(WizardDescriptor settings) {
        wizardDescriptor = settings;
        // The panel must exist before read is called on it.
        getComponent();
        component.read(settings);
    }

    @Override
    public void storeSettings(WizardDescriptor settings) {
        wizardDescriptor = settings;
        // Unlike readSettings, this does not create the panel, so getComponent or readSettings
        // must have run first or component is null.
        component.store(settings);
    }

    public WizardDescriptor getWizardDescriptor() {
        return wizardDescriptor;
    }

    @Override
    public final void addChangeListener(ChangeListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    @Override
    public final void removeChangeListener(ChangeListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    protected final void fireChangeEvent() {
        Iterator<ChangeListener> it;
        synchronized (listeners) {
            // Copies under the lock and notifies outside it, so a listener that adds or removes
            // listeners during the event does not change the set being iterated.
            it = new HashSet<ChangeListener>(listeners).iterator();
        }
        // One event, with this step as source, is shared by all listeners.
        ChangeEvent ev = new ChangeEvent(this);
        while (it.hasNext()) {
            it.next().stateChanged(ev);
        }
    }
}
