/*
 * Keeps the chosen plugin board's internal name in a StringConfiguration and turns it into a
 * display name by matching it against the boards DeviceSupport lists for a given device. assign
 * copies the name from another instance and records in a dirty flag whether it changed. clone
 * gives the copy its own StringConfiguration.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;

import org.openide.util.Exceptions;

public class PluginBoardConfiguration {
    private StringConfiguration pluginboardName;

    private boolean isDirty = false;

    /**
     * Clones the name so the two objects do not share state; the copy starts with isDirty false.
     */
    private PluginBoardConfiguration(PluginBoardConfiguration other) {
        this.pluginboardName = other.pluginboardName.clone();
    }

    public PluginBoardConfiguration() {
        this.pluginboardName = new StringConfiguration(null, "");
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

    /**
     * Returns the raw stored name, not a display name.
     */
    public String getName() {
        return pluginboardName.getValue();
    }

    public String getDisplayName(String device) {
        return getDisplayName(device, false);
    }

    /**
     * Returns the display name of the first board whose name equals the stored value. It returns
     * "" when there is no DeviceSupport instance, when the device has no boards, when nothing
     * matches, or when DeviceSupportException is thrown; only the last case prints a trace.
     * displayIfNotFound has no effect on the result.
     */
    public String getDisplayName(String device, boolean displayIfNotFound) {
        try {
            String displayName = "";

            DeviceSupport devS = DeviceSupport.getInstance();
            if (devS != null) {
                DeviceSupport.PluginBoard[] pluginboards = devS.getPluginBoardsForDevice(device);
                if (pluginboards == null || pluginboards.length == 0) {
                    return displayName;
                }

                for (DeviceSupport.PluginBoard pluginboard : pluginboards) {
                    // The stored value must be non-null here, since equals is called on it; the
                    // match is exact and case-sensitive.
                    if (pluginboardName.getValue().equals(pluginboard.getName())) {
                        displayName = pluginboard.getDisplayName();
                        return displayName;
                    }
                }
            }

            return displayName;
        } catch (DeviceSupportException ex) {
            Exceptions.printStackTrace(ex);
            return "";
        }
    }

    /**
     * True only when a non-null new name differs from the old one; any other assign clears the
     * flag. The new name is stored even when it is null.
     */
    public void assign(PluginBoardConfiguration conf) {
        String oldName = getValue();
        String newName = conf.getValue();
        setDirty(newName!=null && !newName.equals(oldName));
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
