/*
 * Declares what a system panel provides: system listener registration, supported module names, a
 * tree node name, a configuration bit list, and setup from a SystemModuleModel.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration;

import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;

import java.util.ArrayList;

public interface MCU16SystemPanelInterface {

  public void addSystemListner(MCU16SystemListner listner);

  public void removeSystemListner(MCU16SystemListner listner);
  
  public ArrayList<String> getSupportedModuleNames();
  
  public void initializeConfigurationSettings(SystemModuleModel model);
  
  public String getTreeNodeName();
  
  public ArrayList<String> getConfigBitList();
}
