package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

/**
 * The new-project wizard's step of SelectProjectInfoPanel.
 */
public class SelectProjectInfoDescriptorPanel extends SettingsDescriptorPanel {

    @Override
    SettingsPanel createPanel() {
        // Passed in so edits to name, location and the overwrite box re-check validity.
        return new SelectProjectInfoPanel(this);
    }
}
