package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

/**
 * The new-project wizard's step of SelectCompilerPanel.
 */
public class SelectCompilerDescriptorPanel extends SettingsDescriptorPanel {

    @Override
    SettingsPanel createPanel() {
        // Passed in so a change of toolchain selection fires this step's change event.
        return new SelectCompilerPanel(this);
    }
}
