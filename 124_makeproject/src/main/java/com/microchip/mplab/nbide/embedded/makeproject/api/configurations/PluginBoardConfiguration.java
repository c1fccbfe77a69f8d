/*
 * Stores the plug-in board name chosen for a configuration in a StringConfiguration. It resolves
 * that name to a display name using the board list that DeviceSupport reports for a device and
 * tool. assign copies another instance's name and sets the dirty flag from whether the name
 * changed.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;

import org.openide.util.Exceptions;

public class PluginBoardConfiguration {
    
	private StringConfiguration pluginboardName;

	/**
	 * Clones the name wrapper so the copy is independent; the dirty flag starts false.
	 */
	private PluginBoardConfiguration(PluginBoardConfiguration other) {
		pluginboardName = other.pluginboardName.clone();
	}

	public PluginBoardConfiguration() {
		pluginboardName = new StringConfiguration(null, "");
	}

	public String getValue() {
		return pluginboardName.getValue();
	}
    
	public void setValue(String name) {
		pluginboardName.setValue(name);
	}

	public StringConfiguration getpluginboardName() {
		return pluginboardName;
	}

	public void setpluginboardName(StringConfiguration name) {
		pluginboardName = name;
	}
    
  public String getName() {
		return pluginboardName.getValue();
  }

  public String getDisplayName(String device, String toolID) {
		return getDisplayName(device, toolID, false);
  }
  
  /**
   * Returns the display name of the first board whose name equals the stored name. It returns ""
   * when DeviceSupport is unavailable, no boards are listed, or none match. It also returns ""
   * when DeviceSupportException is thrown; that exception is reported through
   * Exceptions.printStackTrace.
   */
  public String getDisplayName(String device, String toolID, boolean displayIfNotFound) {
    try {
      String displayName = "";
      DeviceSupport devS = DeviceSupport.getInstance();
      if(devS == null) {
        return displayName;
      }
      DeviceSupport.PluginBoard pluginBoards[] = devS.getPluginBoards(device, toolID);
      if(pluginBoards == null || pluginBoards.length == 0){
        return displayName;
      }
      for (DeviceSupport.PluginBoard pluginboard : pluginBoards) {
        if (pluginboardName.getValue().equals(pluginboard.getName())) {
          displayName = pluginboard.getDisplayName();
          return displayName;
        }
      }
      
      return displayName;
    } catch (DeviceSupportException ex) {
        Exceptions.printStackTrace(ex);
    }
    return "";
	}
	private boolean isDirty = false;
    
	public void assign(PluginBoardConfiguration conf) {
		String oldName = getValue();
		String newName = conf.getValue();
		// Unlike the other configurations' assign, this overwrites the flag: true only when the
		// new name is non-null and differs, otherwise false. The value is set even when the new
		// name is null.
		setDirty(newName != null && !newName.equals(oldName));
		setValue(newName);
	}

	@Override
	public PluginBoardConfiguration clone() {
		return new PluginBoardConfiguration(this);
	}

	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	public boolean isDirty() {
		return isDirty;
	}
}
