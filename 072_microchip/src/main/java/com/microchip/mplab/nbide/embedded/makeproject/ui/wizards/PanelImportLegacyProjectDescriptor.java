package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

/**
 * The import wizard's first step: the legacy (.mcp) project to import.
 */
public class PanelImportLegacyProjectDescriptor extends SettingsDescriptorPanel {

    @Override
    SettingsPanel createPanel() {
        // Passes itself so every edit of the path can fire this step's change event.
        return new PanelImportLegacyProject(this);
    }
}
