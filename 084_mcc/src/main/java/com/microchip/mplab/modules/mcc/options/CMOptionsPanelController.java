/*
 * Registers the MCC page under the Embedded category of the Options dialog and links the dialog to
 * CMPanel. The panel is built on the first getPanel call and reused afterwards. update loads
 * stored preferences into the panel and clears the changed flag. Each edit in the panel calls
 * changed(). applyChanges stores the values, clears the flag and then calls
 * PCGManager.globalOptionsChanged.
 */
package com.microchip.mplab.modules.mcc.options;

import com.microchip.mplab.modules.pcg.core.PCGManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

@OptionsPanelController.SubRegistration(
        location = CMOptionsPanelController.SUBREGISTRATION_LOCATION,
        displayName = CMOptionsPanelController.SUBREGISTRATION_DISPLAY_NAME,
        keywords = CMOptionsPanelController.SUBREGISTRATION_KEYWORDS,
        keywordsCategory = CMOptionsPanelController.SUBREGISTRATION_KEYWORDS_CATEGORY,
        id = CMOptionsPanelController.SUBREGISTRATION_ID)
public final class CMOptionsPanelController extends OptionsPanelController {
    /**
     * These are constants because the SubRegistration annotation attributes above must be
     * compile-time constants.
     */
    public static final String SUBREGISTRATION_DISPLAY_NAME = "MPLAB\u00ae Code Configurator";
    public static final String SUBREGISTRATION_LOCATION = "Embedded";
    public static final String SUBREGISTRATION_KEYWORDS_CATEGORY = "Embedded/Code Configurator";
    public static final String SUBREGISTRATION_KEYWORDS = "Code Configurator,Code";
    public static final String SUBREGISTRATION_ID = "MCCOptions";
    
    /**
     * Preference keys that CMPanel reads and writes under NbPreferences.forModule(CMPanel.class).
     */
    public static final String CM_OPTION_REMOVE_FILES = "CMRemoveFiles";
    public static final String CM_OPTION_DELETE_FILES = "CMDeleteFiles";
    public static final String CM_OPTION_REMOVE_MODULE = "CMRemoveModule";
    public static final String CM_OPTION_REMOVE_PIN = "CMRemovePin";
    
    private CMPanel panel;
    
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private boolean changed;
    
    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }
    
    @Override
    public void applyChanges() {
        getPanel().store();
        changed = false;
        // This runs after store, so the new values are already in the preferences when PCGManager
        // is notified.
        PCGManager.globalOptionsChanged();
    }
    
    @Override
    public void cancel() {
        // need not do anything special, if no changes have been persisted yet
    }
    
    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }
    
    @Override
    public HelpCtx getHelpCtx() {
        // Returning null means the page offers no help topic.
        return null;
    }
    
    @Override
    public boolean isChanged() {
        return changed;
    }
    
    @Override
    public boolean isValid() {
        // Validity is decided by the panel.
        return getPanel().valid();
    }
    
    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }
    
    @Override
    public void update() {
        getPanel().load();
        changed = false;
    }
    
    /**
     * PROP_CHANGED fires only on the first edit after update or applyChanges. PROP_VALID fires on
     * every edit, so the dialog re-checks isValid each time.
     */
    void changed() {
        if (!changed) {
            changed = true;
            pcs.firePropertyChange(PROP_CHANGED, false, true);
        }
        pcs.firePropertyChange(OptionsPanelController.PROP_VALID, null, null);
    }
    
    private CMPanel getPanel() {
        if (panel == null) {
            // Passing this lets the panel report edits back through changed().
            panel = new CMPanel(this);
        }
        return panel;
    }
    
}
