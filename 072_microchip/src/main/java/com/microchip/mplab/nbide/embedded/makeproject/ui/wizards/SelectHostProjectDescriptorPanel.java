package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.WizardProperty;

/**
 * Wizard step: the host (suite) project of a new member project.
 */
public class SelectHostProjectDescriptorPanel extends SettingsDescriptorPanel {

    @Override
    SettingsPanel createPanel() {
        // Folders only, stored as an absolute path string rather than a File.
        return new SelectPathPanel(this, "SelectHostProjectName", WizardProperty.HOST_PROJECT_DIR, true, true);
    }
}
