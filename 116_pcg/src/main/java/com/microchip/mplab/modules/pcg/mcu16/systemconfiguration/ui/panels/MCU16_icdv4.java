/*
 * Builds an "ICD" panel with one combo box for the ICS configuration bit. The constructor lays out
 * placeholder items, and initializeConfigurationSettings replaces them with the bit's option
 * descriptions from the model and selects the current one. After that, a change the user makes is
 * mapped to its option name. It is then sent to each MCU16SystemListner as a CFG_SET event holding
 * a Pair of "ICS" and that name.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.panels;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemEvent;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemListner;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemPanelInterface;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.event.EventListenerList;

/**
 * Receives item events only from its own combo box and tells user edits apart by focus, not by
 * source.
 */
public class MCU16_icdv4 extends JPanel implements MCU16SystemPanelInterface, ItemListener {

  /**
   * Used both to look up the bit in the model and as the first element of every CFG_SET pair.
   */
  private static String CFG_BIT_ICS = "ICS";

  private SystemModuleModel module;
  private EventListenerList eventList = null;

  /**
   * Creates new form MCU16_icdv4
   */
  public MCU16_icdv4() {
    //add the icd components then add the component group on this.
    initComponents();

    // Created after initComponents, since nothing can fire before initializeConfigurationSettings
    // attaches the item listener.
    eventList = new EventListenerList();
  }

  @Override
  public String getTreeNodeName() {
    return "ICD";
  }

  @Override
  public void initializeConfigurationSettings(SystemModuleModel module) {
    // Items must be added before setEmatorPinSelector runs, because setSelectedItem can select
    // only an item already in the list.
    this.module = module;
    addItemsEmatorPinSelector();
    setEmatorPinSelector();
  }

  @Override
  public ArrayList<String> getConfigBitList() {
    // A new list is built on each call, so a caller's changes do not affect later calls.
    ArrayList<String> configList = new ArrayList<String>();

    configList.add(CFG_BIT_ICS);
    return configList;
  }


  private void addItemsEmatorPinSelector() {
    ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_ICS);
    Option[] options = configBit.getOptionsAsArray();
    // Removes the "Item 1" to "Item 4" placeholders set up by initComponents.
    ematorPinSelector.removeAllItems();
    for (int i = 0; i < options.length; i++) {
      ematorPinSelector.addItem(options[i].getDescription());
    }
    // The listener is attached after filling, so the selection made next in setEmatorPinSelector
    // also reaches itemStateChanged, where the focus check drops it.
    ematorPinSelector.addItemListener(this);
  }

  private void setEmatorPinSelector() {
    ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_ICS);
    String selectedOption = configBit.getSelectedOptionDescription();
    ematorPinSelector.setSelectedItem(selectedOption);
  }


  @Override
  public void itemStateChanged(ItemEvent evt) {
    // Only changes made while the combo box has keyboard focus count as user edits; selections set
    // in code without focus are ignored.
    if (ematorPinSelector.hasFocus()) {
      try {
        // A selection equal to the model's current description makes the helper throw, and the
        // catch below swallows it, so no CFG_SET is sent for it.
        String selectedOption = getGUIConfigBitOptionSelection(module.
                getConfigurationBit(CFG_BIT_ICS), (String) ematorPinSelector.
                getSelectedItem());
        fireSystemEvent(MCU16SystemEvent.Action.CFG_SET,
                        new Pair(CFG_BIT_ICS, selectedOption));

      } catch (IllegalArgumentException e){
      }
    }
  }

  /*
   * retrieves the option name of the configBit whose description matches
   * parameter selectedDiscription.
   */
  private String getGUIConfigBitOptionSelection(ConfigurationBit configBit,
                                                String selectedDiscription) {
    // Example: picking the second option's description returns that option's name; the current
    // selection or a description matching no option throws IllegalArgumentException instead.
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
    throw new IllegalArgumentException("can't fine the selection");
  }


  @Override
  public void addSystemListner(MCU16SystemListner l) {
    eventList.add(MCU16SystemListner.class, l);
  }

  @Override
  public void removeSystemListner(MCU16SystemListner l) {
    eventList.remove(MCU16SystemListner.class, l);
  }

  @Override
  public ArrayList<String> getSupportedModuleNames() {
    return new ArrayList<String>();
  }

  /**
   * One event object is shared by all listeners, which run synchronously on the calling thread.
   */
  private void fireSystemEvent(MCU16SystemEvent.Action action, Object data) {
    if (eventList != null && eventList.getListenerCount(MCU16SystemListner.class)
                             > 0) {
      Object[] listeners = eventList.getListeners(MCU16SystemListner.class);
      MCU16SystemEvent event = new MCU16SystemEvent(this, action, data);

      for (int i = 0; i < listeners.length; i++) {
        ((MCU16SystemListner) listeners[i]).mcu16EventAction(event);
      }
    }
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    // Runs from the constructor before any model exists, so the components get 12-point plain
    // Tahoma text and a titled "ICD" border but only placeholder data.
    jLabel1 = new JLabel();
    ematorPinSelector = new JComboBox<>();

    setBorder(BorderFactory.createTitledBorder("ICD"));

    jLabel1.setFont(new Font("Tahoma", 0, 12)); // NOI18N
    jLabel1.setText("Emulator Pin Placement");

    ematorPinSelector.setFont(new Font("Tahoma", 0,
                                       12)); // NOI18N
    // Placeholder entries only; addItemsEmatorPinSelector clears them once a model is supplied.
    ematorPinSelector.setModel(new DefaultComboBoxModel<>(
            new String[]{"Item 1", "Item 2",
                         "Item 3", "Item 4"}));

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // Horizontally the label is followed by an unrelated-size gap and then the combo box at its
    // preferred width, with the rest of the width left as trailing space.
    layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addGroup(layout.createSequentialGroup().
                     addContainerGap().
                     addComponent(jLabel1).
                     addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).
                     addComponent(ematorPinSelector, javax.swing.GroupLayout.PREFERRED_SIZE,
                                  javax.swing.GroupLayout.DEFAULT_SIZE,
                                  javax.swing.GroupLayout.PREFERRED_SIZE).
                     addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    // Vertically the label and combo box share a text baseline, with a bottom gap of at least 19
    // pixels.
    layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addGroup(layout.createSequentialGroup().
                     addContainerGap().
                     addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                              addComponent(jLabel1).
                              addComponent(ematorPinSelector, javax.swing.GroupLayout.PREFERRED_SIZE,
                                           javax.swing.GroupLayout.DEFAULT_SIZE,
                                           javax.swing.GroupLayout.PREFERRED_SIZE)).
                     addContainerGap(19, Short.MAX_VALUE))
    );
  } // </editor-fold>//GEN-END:initComponents

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JComboBox ematorPinSelector;
  private JLabel jLabel1;
  // End of variables declaration//GEN-END:variables

}
