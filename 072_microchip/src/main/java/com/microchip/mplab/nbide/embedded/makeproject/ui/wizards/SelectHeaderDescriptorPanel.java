package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

/**
 * The new-project wizard's step of SelectHeaderPanel.
 */
public class SelectHeaderDescriptorPanel extends SettingsDescriptorPanel {

    @Override
    SettingsPanel createPanel() {
        // The header panel never changes its validity, so it fires no change events.
        return new SelectHeaderPanel(this);
    }
}
