package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Iterator;

/**
 * Read-only view of a module's registers, settings, properties and interrupts. Lookups either go
 * by name or by alias.
 */
public interface BasicData {
    
    Iterator<String> getRegistersNamesIterator();
    
    /**
     * Returns the list of all registers
     *
     * @return Iterator of registers present in the module
     */
    Iterator<Register> getRegistersIterator();

    /**
     * Returns the number of registers present in the module
     *
     * @return number of registers present in the module
     */
    int getNumberOfRegisters();

    /**
     * Retrieves the register with the specified name
     *
     * @param registerName name of the register to be retrieved
     * @return register with the specified name, null if not found
     */
    Register getRegister(String registerName);

    /**
     * Checks if module contains the specified register
     *
     * @param registerName name of the register to be searched
     * @return true if register is found, false otherwise
     */
    boolean containsRegister(String registerName);

    /**
     * Checks if module contains the specified register by alias
     *
     * @param registerAlias alias of the register to be searched
     * @return true if register is found, false otherwise
     */
    boolean containsRegisterByAlias(String registerAlias);

    /**
     * Retrieves the register with the specified alias
     *
     * @param registerAlias alias of the register to be retrieved
     * @return register with the specified alias, null if not found
     */
    Register getRegisterByAlias(String registerAlias);

    /**
     * Returns the register that holds the named setting.
     */
    public Register getRegisterForSetting(String setting);

    /**
     * Same as getRegisterForSetting, but the setting is found by alias.
     */
    public Register getRegisterForSettingByAlias(String settingAlias);

    public Setting getSetting(String setting);

    public Setting getSettingByAlias(String settingAlias);

    /**
     * Retrieves the property with specified name. Properties are classified by
     * property type
     *
     * @param propertyType name of the {@link Property} type
     * @param propertyName name of the {@link Property}
     * @return Property with the specified name and type
     */
    Property getProperty(String propertyType, String propertyName);

    /**
     * Checks for presence of the specified property type
     *
     * @param propertyType name of the {@link Property} type queried
     * @return true if specified property type is found, false otherwise
     */
    boolean containsPropertyType(String propertyType);

    /**
     * Checks for presence of the specified property
     *
     * @param propertyName name of the {@link Property} queried
     * @return true if specified property is found, false otherwise
     */
    boolean containsProperty(String propertyName);

    /**
     * True when any register holds a setting with this name.
     */
    boolean containsSetting(String setting);

    boolean containsSettingByAlias(String settingAlias);

    /**
     * Returns the list of all property types. Properties are classified by
     * property type
     *
     * @return Iterator of all {@link Property} types
     */
    Iterator<String> getPropertyTypeIterator();

    /**
     * Returns the list of all properties for some property type. Properties
     * are classified by property type
     *
     * @param propertyType name of property type that is queried
     * @return Iterator of all {@link Property} objects of that type
     */
    Iterator<Property> getPropertyIterator(String propertyType);

    /**
     * Returns the interrupt with the given name.
     */
    Interrupt getInterrupt(String name);

    boolean containsInterrupt(String name);

    /**
     * Returns the list of all the interrupts in the module.
     *
     * @return The list of interrupts as an Iterator
     */
    Iterator<Interrupt> getInterruptIterator();
}
