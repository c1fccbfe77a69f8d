/*
 * Lets the user pick a device family and a device. WizardProjectConfiguration sets up both combo
 * boxes and handles each family or device change, and every change fires a change event so the
 * wizard checks valid again. The class also holds addRow, the label-and-field row layout the other
 * wizard steps share.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

/**
 * Wizard step: the device family and the device of the new project.
 */
@SuppressWarnings("serial")
public class SelectDevicePanel extends SettingsPanel {

    private final SettingsDescriptorPanel panel;
    private final JComboBox familyCombo = new JComboBox();
    private final JComboBox deviceCombo = new JComboBox();

    public SelectDevicePanel(SettingsDescriptorPanel panel) {
        this.panel = panel;
        setName(NbBundle.getMessage(SelectDevicePanel.class, "SelectDeviceName"));
        setLayout(new GridBagLayout());
        addRow(this, 0, NbBundle.getMessage(SelectDevicePanel.class, "SelectDevicePanel.family"), familyCombo);
        addRow(this, 1, NbBundle.getMessage(SelectDevicePanel.class, "SelectDevicePanel.device"), deviceCombo);
        WizardProjectConfiguration.populateComboBoxes(deviceCombo, familyCombo, true);
        familyCombo.addItemListener(e -> {
            // Item listeners are called for both the deselected and the selected item; acting on
            // SELECTED alone handles each change once.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                WizardProjectConfiguration.changeFamily(e, deviceCombo);
                panel.fireChangeEvent();
            }
        });
        deviceCombo.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                // changeDevice receives the wizard descriptor, so it can act on the pick right
                // away rather than waiting for store.
                WizardProjectConfiguration.changeDevice(panel.getWizardDescriptor(), e);
                panel.fireChangeEvent();
            }
        });
    }

    /**
     * Puts a label and its component in row y of a GridBagLayout panel, the component filling the
     * rest of the row.
     */
    static void addRow(java.awt.Container c, int y, String label, java.awt.Component comp) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = y;
        gc.insets = new Insets(4, 4, 4, 4);
        gc.anchor = GridBagConstraints.WEST;
        JLabel l = new JLabel(label);
        l.setLabelFor(comp);
        c.add(l, gc);
        // The same constraints object is reused for the component; this works because
        // GridBagLayout copies the constraints when a component is added, so the label keeps its
        // own settings.
        gc.gridx = 1;
        // Weight 1 and horizontal fill give all spare width to the component; an empty label still
        // takes column 0, which indents the component under the fields above.
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        c.add(comp, gc);
    }

    @Override
    void read(WizardDescriptor settings) {
        WizardProjectConfiguration.readDevice(settings, deviceCombo);
    }

    @Override
    void store(WizardDescriptor settings) {
        WizardProjectConfiguration.storeDeviceSelection(settings, deviceCombo);
    }

    @Override
    boolean valid(WizardDescriptor settings) {
        Object device = deviceCombo.getSelectedItem();
        // An empty combo or a blank device name both count as no device chosen.
        if (device == null || device.toString().isEmpty()) {
            return setError(settings, NbBundle.getMessage(SelectDevicePanel.class, "SelectDevicePanel.noDevice"));
        }
        return setError(settings, null);
    }
}
