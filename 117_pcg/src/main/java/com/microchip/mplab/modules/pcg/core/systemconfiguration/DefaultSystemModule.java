/*
 * Provides a system module whose viewer is a configuration-register tree built from the given
 * system data, and whose model clock starts at 8 MHz. The save and reload-configuration hooks
 * return null, and enable does nothing. reloadData copies saved option names back onto the model's
 * configuration bits, matching them by bit name.
 */
package com.microchip.mplab.modules.pcg.core.systemconfiguration;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.ManagerReloadData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerSaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ConfigurationRegister;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SystemData;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.ui.SystemConfigurationPanel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 	This class is the default implementation of the 
 *  {@link SystemModule} abstract class.
 */
public class DefaultSystemModule extends SystemModule {

  SystemConfigurationPanel viewer;

  public DefaultSystemModule(SystemData data) {
    super(data);
    viewer = new DefaultViewer(data.getRegisters());
    // The superclass constructor has already built the model from data, so the model can be used
    // here; both clock descriptions are "8 MHz" with 8000000 Hz.
    model.setCurrentClockString("8 MHz", 8000000L, "8 MHz", 8000000L);
  }

  @Override
  public void enable() {
    // empty
  }

  @Override
  public ManagerSaveConfigurationData getSaveConfiguration() {
    return null;
  }

  @Override
  public SystemConfigurationPanel getViewer() {
    return viewer;
  }

  @Override
  public String reloadConfiguration(ManagerReloadData data) {
    return null;
  }

  /**
   * The data argument is not read. A bit with no entry in the map keeps its current option, and a
   * map entry that names no bit is ignored.
   */
  public void reloadData(ReloadModuleData data, Map<String,String> reloadedConfBits) {
    ConfigurationRegister[] configurationRegisters = model.getConfigurationRegisters();
    for (int i=0; i<configurationRegisters.length; i++) {
      ConfigurationRegister register = configurationRegisters[i];
        Iterator<ConfigurationBit> settingsIterator = register.getConfigurationBitIterator();
        while (settingsIterator.hasNext()) {
          ConfigurationBit bit = settingsIterator.next();
          String selectedValue = reloadedConfBits.get(bit.getName());
          if (selectedValue != null) {
            bit.setSelectedOption(selectedValue);
          }
        }
    }

  }

  private static class DefaultViewer extends SystemConfigurationPanel {
    public DefaultViewer(ConfigurationRegister[] configRegisters) {
      // The tree is built before relayout so that the layout includes the registers.
      super.setConfigurationRegistersTree(configRegisters, new ArrayList<>());
      super.relayout();
    }
  }
}
