/*
 * View of one register inside an initializer: its settings are read and changed by name, by alias
 * or by Setting object, and it reports its value and comment and can take an extra comment.
 * Initializer finds the first RegisterInterface whose containsSetting accepts a setting and then
 * calls setOption or getSelectedOption on it, so those calls must agree with containsSetting.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Iterator;

public interface RegisterInterface {
    
    public String getName();
    
    public String getValue();
    
    public String getComment();
    
    public String getAlias();
    
    public boolean containsSetting(String setting);
    
    public boolean containsSettingByAlias(String settingAlias);
   
    public void setMode(String mode);
    
    public void setOption(String setting, String option);
    
    public void setOption(Setting setting, String option);
    
    public void setOptionByAlias(String settingAlias, String option);
    
    public String getSelectedOption(String setting);
    
    public String getSelectedOption(Setting setting);
    
    public String getSelectedOptionByAlias(String settingAlias);
    
    public String getSettingValue(String setting);
    
    public String getSettingValueByAlias(String settingAlias);
    
    public Setting getSetting(String setting);
    
    public Setting getSettingByAlias(String settingAlias);
    
    /**
     * Initializer routes its setAdditionalComment calls here once it has found the register by
     * name, by alias or by a setting it contains.
     */
    public void setAdditionalComment(String comment);
    
    /**
     * Returns the list of the settings names.
     *
     * @return An Iterator of settings names.
     */
    public Iterator<String> getSettingsNameIterator();

    /**
     * Returns the list of settings.
     *
     * @return An Iterator of settings (Setting).
     */
    public Iterator<Setting> getSettingsIterator();
}
