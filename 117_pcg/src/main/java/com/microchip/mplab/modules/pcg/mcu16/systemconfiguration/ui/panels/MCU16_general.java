/*
 * Builds an "Others" panel with one labelled combo box per configuration bit name given at
 * construction, and turns user choices into CFG_SET events for registered listeners.
 * initializeConfigurationSettings must be called before the panel is used: it stores the module
 * model and then builds the rows, and both the row building and the item handler read that model.
 * A changed combo selection is mapped from its option description back to the option name and sent
 * as a (bit name, option name) pair. actionPerformed does the same for checkbox sources, sending
 * ON or OFF.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.panels;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemEvent;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemListner;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemPanelInterface;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.component.MCUConfigurationCheckBox;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.component.MCUConfigurationComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.event.EventListenerList;

/**
 * Panel containing general settings
 */
public class MCU16_general extends JPanel implements MCU16SystemPanelInterface, ActionListener, ItemListener {

    /**
     * Setting values sent in checkbox events: ON when the box is selected, otherwise OFF.
     */
    private static String CFG_BIT_SETTING_ON = "ON";
    private static String CFG_BIT_SETTING_OFF = "OFF";
    private EventListenerList eventList = null;
    /**
     * Bit names to show, one row per name in list order; getConfigBitList returns this same list
     * object.
     */
    private ArrayList<String> configBitList;
    /**
     * Null until initializeConfigurationSettings runs; initComponents and itemStateChanged both
     * dereference it.
     */
    private SystemModuleModel module;

    /**
     * Creates new MCU16_general
     *
     * @param configList - list of supported config bits
     */
    public MCU16_general(ArrayList<String> configList) {
        eventList = new EventListenerList();
        configBitList = configList;
        setBorder(BorderFactory.createTitledBorder("Others"));
    }

    @Override
    public void addSystemListner(MCU16SystemListner l) {
        eventList.add(MCU16SystemListner.class, l);
    }

    @Override
    public void removeSystemListner(MCU16SystemListner l) {
        eventList.remove(MCU16SystemListner.class, l);
    }

    private void fireSystemEvent(MCU16SystemEvent.Action action, Object data) {
        // Builds no event when nobody is listening; otherwise every listener receives the same
        // event object, in the order getListeners returns them.
        if ((eventList != null) && (eventList.getListenerCount(MCU16SystemListner.class) > 0)) {
            Object[] listeners = eventList.getListeners(MCU16SystemListner.class);
            MCU16SystemEvent event = new MCU16SystemEvent(this, action, data);
            for (int i = 0; i < listeners.length; i++) {
                ((MCU16SystemListner) listeners[i]).mcu16EventAction(event);
            }
        }
    }

    @Override
    public ArrayList<String> getSupportedModuleNames() {
        // Returns a new empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public void initializeConfigurationSettings(SystemModuleModel module) {
        this.module = module;
        initComponents();
    }

    @Override
    public String getTreeNodeName() {
        return "Others";
    }

    @Override
    public ArrayList<String> getConfigBitList() {
        return configBitList;
    }

    /**
     * Initialize active MCU16 controller settings for general configurations
     */
    private void initComponents() {
        JPanel collectionPanel = new JPanel();
        collectionPanel.setLayout(new java.awt.GridLayout(0, 1, 0, 3));

        for (String configBitName : configBitList) {
            JPanel comboBoxPanel = new JPanel();
            comboBoxPanel.setLayout(new java.awt.GridLayout(1, 2));
            comboBoxPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));

            // Items are added as option descriptions in array order, so the index from
            // getSelectedOptionIndex points at the matching description.
            ConfigurationBit configBit = module.getConfigurationBit(configBitName);
            MCUConfigurationComboBox comboBox = new MCUConfigurationComboBox(configBitName);

            Option[] options = configBit.getOptionsAsArray();

            comboBox.removeAllItems();
            for (Option opt : options) {
                comboBox.addItem(opt.getDescription());
            }
            // The initial selection is set before this panel registers as item listener, so
            // filling the box sends no CFG_SET event.
            comboBox.setSelectedIndex(configBit.getSelectedOptionIndex());
            comboBox.addItemListener(this);

            comboBoxPanel.add(new JLabel(configBit.getDescription(), JLabel.LEFT));
            comboBoxPanel.add(comboBox);
            collectionPanel.add(comboBoxPanel);
        }

        // create panel layout and add elements
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The false flag keeps this group from resizing, while the collection panel itself may
        // stretch horizontally up to Short.MAX_VALUE.
        GroupLayout.ParallelGroup parallelGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING, false);
        parallelGroup.addComponent(collectionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(parallelGroup)
                        .addContainerGap(23, Short.MAX_VALUE)));
        GroupLayout.SequentialGroup sequentialGroup = layout.createSequentialGroup();
        // The vertical size is pinned to the preferred size, so rows keep their height instead of
        // stretching with the panel.
        sequentialGroup.addComponent(collectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(sequentialGroup));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source instanceof MCUConfigurationCheckBox) {
            MCUConfigurationCheckBox chkBox = (MCUConfigurationCheckBox) source;

            String setting = CFG_BIT_SETTING_OFF;
            if (chkBox.isSelected()) {
                setting = CFG_BIT_SETTING_ON;
            }
            // The event data pairs the checkbox's bit name with the ON or OFF text chosen above.
            this.fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair<>(chkBox.getCondfigurationBitName(), setting));
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        // The state change type is not checked, so this runs for every item event on a combo box;
        // only the equality check in getGUIConfigBitOptionSelection stops an event when the model
        // already holds the shown description.
        if (source instanceof MCUConfigurationComboBox) {
            try {
                MCUConfigurationComboBox cmboBox = (MCUConfigurationComboBox) source;
                String name = cmboBox.getCondfigurationBitName();
                String selectedOption = getGUIConfigBitOptionSelection(module.getConfigurationBit(name), (String) cmboBox.getSelectedItem());
                this.fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair<>(name, selectedOption));
            } catch (IllegalArgumentException ex) {
                // If the selection is already set or not found - then don't fire system event
            }
        }
    }

    /**
     * Maps a shown description to its option name, throwing IllegalArgumentException when it
     * equals the current selection or matches no option. Example: with options (name "ON",
     * description "Enabled") and (name "OFF", description "Disabled") and "Disabled" selected,
     * passing "Enabled" returns "ON". A null description throws NullPointerException, which the
     * caller does not catch.
     */
    private String getGUIConfigBitOptionSelection(ConfigurationBit configBit, String selectedDiscription) {
        if (selectedDiscription.equals(configBit.getSelectedOptionDescription())) {
            throw new IllegalArgumentException("The selection is already set");
        }
        Option[] options = configBit.getOptionsAsArray();
        for (int i = 0; i < options.length; i++) {
            // Descriptions are compared with equals in array order, so when two options share a
            // description the first one's name is returned.
            if (options[i].getDescription().equals(selectedDiscription)) {
                return options[i].getName();
            }
        }
        throw new IllegalArgumentException("can't fine the selection");
    }
}
