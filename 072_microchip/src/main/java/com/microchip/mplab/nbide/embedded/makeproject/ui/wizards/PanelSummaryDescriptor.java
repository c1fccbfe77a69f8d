package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

/**
 * The import wizards' last step: what the import will make of the project.
 */
public class PanelSummaryDescriptor extends SettingsDescriptorPanel {

    @Override
    SettingsPanel createPanel() {
        // The summary panel fires no change events, so it takes no descriptor.
        return new PanelSummary();
    }
}
