package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Iterator;

/**
 *
 * Interface for a module's special register.
 *
 */

public interface Register {
    public String getName();

    public String getAlias();

    /**
     * Returns the number of settings that can be changed within this register.
     */
    public int getNumberOfSettings();

    /**
     * Checks if register contains the setting identified by the given name.
     */
    public boolean containsSetting(String settingName);

    /**
     * Same check as containsSetting but by the setting's alias instead of its name.
     */
    public boolean containsSettingByAlias(String settingAlias);

    /**
     * Returns the setting identified by the given name.
     */
    public Setting getSetting(String settingName);

    public Setting getSettingByAlias(String settingAlias);

    /**
     * Stores the setting under the given name; the shown code does not say what happens to an
     * existing entry with that name.
     */
    public void putSetting(String settingName, Setting setting);

    public RegisterInterface getRegisterInterface();

    /**
     * Returns iterator of settings present in this register.
     */
    public Iterator<Setting> getSettingsIterator();
}
