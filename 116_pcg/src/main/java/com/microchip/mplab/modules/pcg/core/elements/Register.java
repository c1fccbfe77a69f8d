package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Iterator;

/**
 * This class holds the basic register info plus handles the setting details.
 */
public interface Register {
    
    /**
     * Returns the name of the register
     *
     * @return name of the register
     */
    public String getName();

    /**
     * Returns the alias of the register
     *
     * @return alias of the register
     */
    public String getAlias();

    /**
     * Returns the number of settings the register has
     *
     * @return number of settings the register has
     */
    public int getNumberOfSettings();

    /**
     * Checks if register contains the specified setting name
     *
     * @param setting name of the setting to be searched
     * @return true if setting is found in the register, false otherwise
     */
    public boolean containsSetting(String setting);

    /**
     * Checks if register contains the specified setting alias
     *
     * @param settingAlias alias of the setting to be searched
     * @return true if setting alias is found in the register, false otherwise
     */
    public boolean containsSettingByAlias(String settingAlias);

    /**
     * Returns the specified setting instance
     *
     * @param setting name of the setting to be retrieved
     * @return setting if found in the register, null otherwise
     */
    public Setting getSetting(String setting);

    /**
     * Returns the specified setting instance
     *
     * @param settingAlias alias of the setting to be retrieved
     * @return setting if found in the register, null otherwise
     */
    public Setting getSettingByAlias(String settingAlias);

    /**
     * Returns the RegisterInterface representation of this register
     *
     * @return RegisterInterface of this register
     */
    public RegisterInterface getRegisterInterface();

    /**
     * Returns the list of settings present in the register
     *
     * @return Iterator of settings (Setting) present in the register
     */
    public Iterator<Setting> getSettingsIterator();
}
