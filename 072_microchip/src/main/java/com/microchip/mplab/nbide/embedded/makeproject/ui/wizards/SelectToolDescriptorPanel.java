package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

/**
 * The new-project wizard's step of SelectToolPanel.
 */
public class SelectToolDescriptorPanel extends SettingsDescriptorPanel {

    @Override
    SettingsPanel createPanel() {
        // Passes this step so the tool selector's listener can fire its change events.
        return new SelectToolPanel(this);
    }
}
