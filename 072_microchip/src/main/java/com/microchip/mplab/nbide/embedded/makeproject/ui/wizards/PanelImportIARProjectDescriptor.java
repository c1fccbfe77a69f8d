/*
 * Builds the wizard step that asks for the IAR project file through a SelectPathPanel bound to the
 * PROJECT_FILENAME wizard property.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.WizardProperty;

/**
 * Wizard step: the IAR project file to import.
 */
public class PanelImportIARProjectDescriptor extends SettingsDescriptorPanel {

    @Override
    SettingsPanel createPanel() {
        return new SelectPathPanel(this, "PanelImportIARProjectName", WizardProperty.PROJECT_FILENAME, false, false);
    }
}
