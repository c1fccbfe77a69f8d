/*
 * Check box that shows a description as its label and carries the name of the configuration bit it
 * edits, read back through getCondfigurationBitName.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.component;

import javax.swing.JCheckBox;

public class MCUConfigurationCheckBox extends JCheckBox
{
  private String configBit;


  public MCUConfigurationCheckBox(String configBit, String description)
  {
    super(description);

    this.configBit = configBit;
  }



  public String getCondfigurationBitName()
  {
    return configBit;
  }


}
