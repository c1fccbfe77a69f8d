package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.WizardProperty;

/**
 * Wizard step: the project a new member project is copied from.
 */
public class SelectSourceProjectDescriptorPanel extends SettingsDescriptorPanel {

    @Override
    SettingsPanel createPanel() {
        // Made once, on the step's first getComponent call; later visits reuse the same panel.
        return new SelectPathPanel(this, "SelectSourceProjectName", WizardProperty.SOURCE_PROJECT_DIR, true, true);
    }
}
