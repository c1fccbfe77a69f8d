package com.microchip.mplab.nbide.embedded.ui.options;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * The Generic Settings page of the Embedded options category: the IDE-wide settings that
 * GenericSettingsPanel loads from and stores to the root preferences node.
 */
@OptionsPanelController.SubRegistration(
        location = "Embedded",
        displayName = "#AdvancedOption_DisplayName_GenericSettings",
        keywords = "#AdvancedOption_Keywords_GenericSettings",
        keywordsCategory = "Embedded/GenericSettings",
        id = "GenericSettings")
public final class GenericSettingsOptionsPanelController extends OptionsPanelController {

    /**
     * Made on first use and kept, so load, store and valid all act on one panel.
     */
    private GenericSettingsPanel panel;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    @Override
    public void update() {
        // The dialog calls this each time the page opens, so edits that were never applied are
        // replaced by the stored values.
        getPanel().load();
    }

    @Override
    public void applyChanges() {
        getPanel().store();
    }

    @Override
    public void cancel() {
        // nothing is stored before applyChanges
    }

    @Override
    public boolean isValid() {
        return getPanel().valid();
    }

    /**
     * The panel's fields and option table report no edits, so each Apply stores the whole page.
     */
    @Override
    public boolean isChanged() {
        return true;
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    public HelpCtx getHelpCtx() {
        // No help topic for this page.
        return null;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    private GenericSettingsPanel getPanel() {
        if (panel == null) {
            panel = new GenericSettingsPanel(this);
        }
        return panel;
    }
}
