/*
 * Adds a module's name, type, group, subgroup and version strings to the register and setting
 * lookups of BasicData.
 */
package com.microchip.mplab.modules.pcg.core.elements;

public interface ModuleData extends BasicData {

    public String getModuleName();

    public String getModuleType();

    public String getModuleGroup();

    public String getModuleSubGroup();

    public String getSubVersion();

    public String getVersion();
}
