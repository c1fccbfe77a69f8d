/*
 * Gives the fallback system module: a fixed 8 MHz clock, a panel listing every configuration
 * register, and no save or reload configuration data. reloadData restores configuration-bit
 * selections from a map of bit names to option names.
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
import java.util.HashMap;
import java.util.Iterator;

public class DefaultSystemModule extends SystemModule {
	SystemConfigurationPanel viewer;

	public DefaultSystemModule(SystemData data) {
		super(data);
		// The empty list is passed as the panel's second argument, and the panel is built once
		// from the registers.
		viewer = new DefaultViewer(data.getRegisters());
                // The PLL and non-PLL clocks are both set to 8,000,000 Hz with the same label.
                model.setCurrentClockString("8 MHz", 8000000, "8 MHz", 8000000);
	}

	@Override
	public void enable() {
	}

	@Override
	public ManagerSaveConfigurationData getSaveConfiguration() {
		// Callers get null here rather than save data.
		return null;
	}

	@Override
	public SystemConfigurationPanel getViewer() {
		return viewer;
	}

	@Override
	public String reloadConfiguration(ManagerReloadData managerReloadData) {
		return null;
	}

    /**
     * Only bits whose names appear in reloadedConfBits change; bits without a name in the map keep
     * their current option.
     */
    public void reloadData(ReloadModuleData managerReloadData, HashMap<String, String> reloadedConfBits) {
        ConfigurationRegister[] registers = this.model.getConfigurationRegisters();
        for (int i = 0; i < registers.length; i++) {
            ConfigurationRegister reg1 = registers[i];
            Iterator<ConfigurationBit> settingsIterator = reg1.getConfigurationBitIterator();
            while(settingsIterator.hasNext()){
                ConfigurationBit bit = settingsIterator.next();
                String selectedValue = reloadedConfBits.get(bit.getName());
                if(selectedValue!=null){
                    bit.setSelectedOption(selectedValue);
                }
            }
        }

    }

	private static class DefaultViewer extends SystemConfigurationPanel {
		public DefaultViewer(ConfigurationRegister[] configRegisters) {
			super.setConfigurationRegistersTree(configRegisters, new ArrayList<String>());
			// relayout runs after the tree is set so the panel reflects the registers.
			super.relayout();
		}
	}
}
