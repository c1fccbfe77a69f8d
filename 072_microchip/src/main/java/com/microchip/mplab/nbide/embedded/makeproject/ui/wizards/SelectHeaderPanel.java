/*
 * Lets the user pick the device's debug header; read hands the combo and the note label to
 * WizardProjectConfiguration, and store hands back the combo.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

/**
 * Wizard step: the debug header of the device (the iterator skips it when the device has none).
 */
@SuppressWarnings("serial")
public class SelectHeaderPanel extends SettingsPanel {

    private final JComboBox headerCombo = new JComboBox();
    private final JLabel lblRequiredHeader = new JLabel(NbBundle.getMessage(SelectHeaderPanel.class, "SelectHeaderPanel.required"));

    public SelectHeaderPanel(SettingsDescriptorPanel panel) {
        setName(NbBundle.getMessage(SelectHeaderPanel.class, "SelectHeaderName"));
        setLayout(new GridBagLayout());
        SelectDevicePanel.addRow(this, 0, NbBundle.getMessage(SelectHeaderPanel.class, "SelectHeaderPanel.header"), headerCombo);
        // The empty label string puts the note in the field column, under the combo.
        SelectDevicePanel.addRow(this, 1, "", lblRequiredHeader);
    }

    @Override
    void read(WizardDescriptor settings) {
        WizardProjectConfiguration.readDebugHeader(settings, headerCombo, lblRequiredHeader);
    }

    @Override
    void store(WizardDescriptor settings) {
        WizardProjectConfiguration.storeDebugHeader(settings, headerCombo);
    }

    @Override
    boolean valid(WizardDescriptor settings) {
        // No message is passed, so this step adds no condition of its own.
        return setError(settings, null);
    }
}
