package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

/**
 * The new-project wizard's step of SelectDevicePanel.
 */
public class SelectDeviceDescriptorPanel extends SettingsDescriptorPanel {

    @Override
    SettingsPanel createPanel() {
        // Passed in so combo changes fire change events and reach its wizard descriptor.
        return new SelectDevicePanel(this);
    }
}
