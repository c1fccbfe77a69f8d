/*
 * Builds an "Others" panel with one labelled combo box for each configuration bit name passed to
 * the constructor, filled from the SystemModuleModel given to initializeConfigurationSettings.
 * When the user picks an entry, its description is mapped back to the option name. A CFG_SET event
 * carrying a Pair of bit name and option name then goes to every registered MCU16SystemListner.
 * initializeConfigurationSettings must run before the panel is shown, because the components are
 * built only there and they read the model.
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
import java.awt.GridLayout;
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
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

/**
 * Serves as the item listener of each combo box it creates; check-box actions are turned into ON
 * or OFF settings.
 */
public class MCU16_general extends JPanel implements MCU16SystemPanelInterface, ActionListener,
                                                     ItemListener{

  //all the config bit names saved in this cath for more handy use
  private ArrayList<String> configBitList;
  /**
   * Set by initializeConfigurationSettings and read both when building rows and when translating a
   * selection, so it must be set before either happens.
   */
  private SystemModuleModel module;

  private EventListenerList eventList = null;

  private static String CFG_BIT_SETTING_ON  = "ON";
  private static String CFG_BIT_SETTING_OFF = "OFF";


  /**
   * Keeps the caller's list itself rather than a copy, so later changes to that list show up in
   * getConfigBitList and in the rows initComponents builds.
   */
  public MCU16_general(ArrayList<String> configList)
  {
    eventList = new EventListenerList();
    configBitList = configList;

    this.setBorder(BorderFactory.createTitledBorder("Others"));
  }

  @Override
  public void addSystemListner(MCU16SystemListner l) {
    eventList.add(MCU16SystemListner.class, l);
  }

  @Override
  public void removeSystemListner(MCU16SystemListner l) {
    eventList.remove(MCU16SystemListner.class, l);
  }

  /**
   * Builds one event, shares it among all listeners and calls them synchronously on the calling
   * thread; with no listeners no event is created.
   */
  private void fireSystemEvent(MCU16SystemEvent.Action action, Object data) {
    if(eventList != null && eventList.getListenerCount(MCU16SystemListner.class) > 0)
    {
      Object[] listeners = eventList.getListeners(MCU16SystemListner.class);
      MCU16SystemEvent event = new MCU16SystemEvent(this, action, data);

      for(int i = 0; i < listeners.length; i++)
      {
        ((MCU16SystemListner)listeners[i]).mcu16EventAction(event);
      }
    }
  }

  @Override
  public ArrayList<String> getSupportedModuleNames() {
    // Returns a new empty list, so this panel names no supported modules.
    return new ArrayList<String>();
  }

  @Override
  public void initializeConfigurationSettings(SystemModuleModel module) {
    // The model has to be stored first because initComponents looks up every bit in it.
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

  private void initComponents()
  {
    JPanel collectionPanel = new JPanel();
    // Zero rows with one column lets the grid grow by one row per bit, with 3 pixels between rows.
    collectionPanel.setLayout(new GridLayout(0, 1, 0, 3));

    for(String configBitName : configBitList){

      JPanel comboBoxPanel = new JPanel();
      comboBoxPanel.setLayout(new GridLayout(1, 2));
      // A 1-pixel black line along the bottom of each row separates one bit from the next.
      comboBoxPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
                                                              Color.BLACK));

      ConfigurationBit configBit = module.getConfigurationBit(configBitName);

      //select its own created ComboBox type
      MCUConfigurationComboBox comboBox = new MCUConfigurationComboBox(
              configBitName);

      //initialize the combo box item list
      Option[] options = configBit.getOptionsAsArray();
      // Clears the "Nothing" placeholder the combo box starts with, so only real options remain.
      comboBox.removeAllItems();
      for (Option opt : options) {
        comboBox.addItem(opt.getDescription());
      }
      // The model's current option is selected before the listener is attached on the next line.
      // Neither this selection nor the automatic selection of the first added item therefore sends
      // a CFG_SET event.
      comboBox.setSelectedItem(configBit.getSelectedOptionDescription());
      comboBox.addItemListener(this);

      //add label and combo box to this row
      comboBoxPanel.add(new JLabel(configBit.getDescription(),
                                   SwingConstants.LEFT));
      comboBoxPanel.add(comboBox);

      //add this row(comboBoxPanel) to the panel
      collectionPanel.add(comboBoxPanel);

    }

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);

    GroupLayout.ParallelGroup parallelGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING, false);
    // The grid may stretch horizontally up to Short.MAX_VALUE, while the vertical group holds it
    // at its preferred height.
    parallelGroup.addComponent(collectionPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);

    // Horizontally the grid sits between a default leading gap and a trailing gap of at least 23
    // pixels.
    layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addGroup(layout.createSequentialGroup().
                     addContainerGap().
                     addGroup(parallelGroup).
                     addContainerGap(23, Short.MAX_VALUE))
    );

    GroupLayout.SequentialGroup sequentialGroup = layout.createSequentialGroup();
    sequentialGroup.addComponent(collectionPanel, GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
    sequentialGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);

    layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addGroup(sequentialGroup));

  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    // A selected check box sends "ON" under its bit name and a cleared one sends "OFF".
    if(source instanceof MCUConfigurationCheckBox)
    {
      MCUConfigurationCheckBox chkBox = (MCUConfigurationCheckBox)source;
      String setting = MCU16_general.CFG_BIT_SETTING_OFF;

      if(chkBox.isSelected()) {setting = MCU16_general.CFG_BIT_SETTING_ON;}

      //use getCondfigurationBitName method we create on MCUConfigurationCheckBox class
      fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair(chkBox.getCondfigurationBitName(), setting));
    }
  }



  @Override
  public void itemStateChanged(ItemEvent e) {
    Object source = e.getSource();
    // Swing sends a DESELECTED and then a SELECTED event for one change, and both read the current
    // selection. When the model already holds that description, the helper throws, the exception
    // is swallowed here and no event is sent for that call.
    if(source instanceof MCUConfigurationComboBox)
    {
      try{

        MCUConfigurationComboBox cmboBox = (MCUConfigurationComboBox) source;
        String name = cmboBox.getCondfigurationBitName();
        String selectedOption = getGUIConfigBitOptionSelection(module.
                getConfigurationBit(name), (String) cmboBox.getSelectedItem());
        fireSystemEvent(MCU16SystemEvent.Action.CFG_SET,
                        new Pair(name, selectedOption));

      }catch(IllegalArgumentException ex){
      }
    }
  }

  /*
   * retrieves the option name of the configBit whose description matches
   * parameter selectedDiscription.
   */
  private String getGUIConfigBitOptionSelection(ConfigurationBit configBit,
                                            String selectedDiscription) {
    // Example: if the model's selected description is "A" and the user picks "B", the loop returns
    // the name of the option described as "B"; picking "A" throws here.
    if (selectedDiscription.equals(configBit.getSelectedOptionDescription())) {
      throw new IllegalArgumentException("The selection is already set");
    } else {
      Option[] options = configBit.getOptionsAsArray();
      for (int i = 0; i < options.length; i++) {
        if (options[i].getDescription().equals(selectedDiscription)) {
          return options[i].getName();
        }
      }
    }
    // Reached only when no option's description equals the selection.
    throw new IllegalArgumentException("can't fine the selection");
  }


}
