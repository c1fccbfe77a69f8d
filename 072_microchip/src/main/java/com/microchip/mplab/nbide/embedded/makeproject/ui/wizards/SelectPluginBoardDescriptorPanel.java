package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

/**
 * The new-project wizard's step of SelectPluginBoardPanel.
 */
public class SelectPluginBoardDescriptorPanel extends SettingsDescriptorPanel {

    @Override
    SettingsPanel createPanel() {
        // The plugin board panel never changes its validity, so it fires no change events.
        return new SelectPluginBoardPanel(this);
    }
}
