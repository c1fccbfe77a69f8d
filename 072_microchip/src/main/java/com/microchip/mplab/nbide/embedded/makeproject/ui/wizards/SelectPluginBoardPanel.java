/*
 * Lets the user pick a plugin board; read hands the combo to WizardProjectConfiguration with the
 * settings, and store hands it back.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import java.awt.GridBagLayout;

import javax.swing.JComboBox;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

/**
 * Wizard step: the plugin board (the iterator shows it only for a RealICE with boards for the device).
 */
@SuppressWarnings("serial")
public class SelectPluginBoardPanel extends SettingsPanel {

    private final JComboBox pluginBoardCombo = new JComboBox();

    public SelectPluginBoardPanel(SettingsDescriptorPanel panel) {
        setName(NbBundle.getMessage(SelectPluginBoardPanel.class, "SelectPluginBoardName"));
        setLayout(new GridBagLayout());
        SelectDevicePanel.addRow(this, 0, NbBundle.getMessage(SelectPluginBoardPanel.class, "SelectPluginBoardPanel.board"), pluginBoardCombo);
    }

    @Override
    void read(WizardDescriptor settings) {
        WizardProjectConfiguration.readPluginBoard(settings, pluginBoardCombo);
    }

    @Override
    void store(WizardDescriptor settings) {
        WizardProjectConfiguration.storePluginBoard(settings, pluginBoardCombo);
    }

    @Override
    boolean valid(WizardDescriptor settings) {
        // No message is passed, so this step adds no condition of its own.
        return setError(settings, null);
    }
}
