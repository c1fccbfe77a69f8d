/*
 * Combo box tagged with the name of the configuration bit it edits; it starts with one placeholder
 * item, which callers replace with the bit's option descriptions.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class MCUConfigurationComboBox extends JComboBox
{
  private String configBit;

  public MCUConfigurationComboBox(String configBit)
  {
    super();
    this.configBit = configBit;
    this.setModel(new DefaultComboBoxModel(new String[]{"Nothing"}));

  }


  public String getCondfigurationBitName()
  {
    return configBit;
  }

}
