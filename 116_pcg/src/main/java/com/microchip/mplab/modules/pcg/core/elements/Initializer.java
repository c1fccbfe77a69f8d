package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.exceptions.NoSuchSettingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Named set of register values plus free-form additional settings.
 */
public class Initializer {

    /**
     * Trims surrounding whitespace and turns inner spaces into underscores. Only letters, digits
     * and '_' are allowed after that. Returns null for an empty or invalid name. Example: "  my
     * init " gives "my_init"; "a-b" gives null.
     */
    public static String checkInitializerName(String initName) {
        initName = initName.replaceAll("\\s+$", "");
        initName = initName.replaceAll("^\\s+", "");
        // Only plain spaces are replaced. Tabs inside the name remain and then fail the character
        // check.
        initName = initName.replaceAll(" ", "_");
        if (initName.isEmpty()) {
            return null;
        }
        for (int i = 0; i < initName.length(); i++) {
            if (!(Character.isLetterOrDigit(initName.charAt(i)) || initName.charAt(i) == '_')) {
                return null;
            }
        }
        return initName;
    }

    /**
     * Returns nameFormat if it is free. Otherwise it appends the smallest free integer suffix
     * starting at 0. Example: with "init" and "init0" already taken, it returns "init1".
     * Comparison is case-sensitive, and each initializer in the list must have a non-null name.
     */
    public static String getInitializerUniqueName(String nameFormat, List<Initializer> otherInit) {
        String returnName = null;
        boolean exists = false;
        for (int i = 0; i < otherInit.size(); i++) {
            if (otherInit.get(i).getCustomName().equals(nameFormat)) {
                exists = true;
                break;
            }
        }
        if (exists) {
            // Each candidate rescans the whole list, so cost grows with the number of taken
            // suffixes.
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                returnName = nameFormat + i;
                exists = false;
                for (int j = 0; j < otherInit.size(); j++) {
                    if (otherInit.get(j).getCustomName().equals(returnName)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    break;
                }
            }
        } else {
            returnName = nameFormat;
        }

        return returnName;
    }
    private String name;
    private String initializerComment;
    /**
     * Registers are searched in insertion order, and the first match wins in every lookup below.
     */
    ArrayList<RegisterInterface> registerInterfaces;

    /**
     * Additional settings are kept apart from the registers and are not checked against them.
     */
    private HashMap<String, String> additionalSettings = new HashMap<>();

    public Initializer(String name) {
        this.name = name;
        initializerComment = "";
        registerInterfaces = new ArrayList<>();
    }

    /**
     * Adds a register in the Initializer
     *
     * @param reg Register object based on {@link RegisterInterface}
     */
    public void add(RegisterInterface reg) {
        this.registerInterfaces.add(reg);
    }

    /**
     * Checks if module contains the specified setting
     *
     * @param setting name of the setting to be searched
     * @return true if setting is found, false otherwise
     */
    public boolean containsSetting(String setting) {
        boolean ret = false;
        return this.getRegisterInterfaceForSetting(setting) != null;
    }

    /**
     * Returns saved additional setting option with specified name
     *
     * @param settingName name of setting
     * @return additional setting option
     */
    public String getAdditionalSettingOption(String settingName) {
        return additionalSettings.get(settingName);
    }

    /**
     * Returns iterator for the list of names of additional setting options
     *
     * @return iterator for the list of names of additional setting options
     */
    public Iterator<String> getAdditionalSettingsIterator() {
        return additionalSettings.keySet().iterator();
    }

    public String getComment() {
        return initializerComment;
    }

    /**
     * Null is stored as "", so getComment never returns null.
     */
    public void setComment(String comment) {
        if (comment != null) {
            this.initializerComment = comment;
        } else {
            this.initializerComment = "";
        }
    }

    /**
     * Returns the initializer name.
     *
     * @return The initializer name.
     */
    public String getCustomName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the selected option for the specified setting name.
     *
     * @param setting The name of the setting to be searched.
     *
     * @return The selected option for the specified setting name, if the
     * setting is not found in the initializer then an exception is thrown.
     */
    public String getOption(String setting) {
        RegisterInterface register = null;
        register = this.getRegisterInterfaceForSetting(setting);
        if (register != null) {
            return register.getSelectedOption(setting);
        } else {
            throw new NoSuchSettingException(setting);
        }
    }

    /**
     * Returns the selected option for the specified setting alias.
     *
     * @param settingAlias The alias of the setting to be searched.
     *
     * @return The selected option for the specified setting alias, if the
     * setting is not found in the initializer then an exception is thrown.
     */
    public String getOptionByAlias(String settingAlias) {
        RegisterInterface register = null;
        register = this.getRegisterInterfaceForSettingByAlias(settingAlias);
        if (register != null) {
            return register.getSelectedOptionByAlias(settingAlias);
        } else {
            throw new NoSuchSettingException(settingAlias, true);
        }
    }

    /**
     * Same lookup as getRegisterInterface: the name match ignores case.
     */
    public RegisterInterface getRegister(String registerName) {
        RegisterInterface reg;
        if (this.registerInterfaces != null) {
            Iterator<RegisterInterface> l = registerInterfaces.iterator();
            while (l.hasNext() == true) {
                reg = l.next();
                if (reg.getName().equalsIgnoreCase(registerName)) {
                    return reg;
                }
            }
        }
        return null;
    }

    public RegisterInterface getRegisterByAlias(String registerAlias) {
        RegisterInterface reg;
        if (this.registerInterfaces != null) {
            Iterator<RegisterInterface> l = registerInterfaces.iterator();
            while (l.hasNext() == true) {
                reg = l.next();
                if (reg.getAlias().equalsIgnoreCase(registerAlias)) {
                    return reg;
                }
            }
        }
        return null;
    }

    /**
     * Returns the interface for the register with the specified name.
     *
     * @param registerName The name of the register.
     *
     * @return The register interface, if no register with the specified name is
     * found, null will be returned.
     */
    public RegisterInterface getRegisterInterface(String registerName) {
        RegisterInterface register;

        for (int i = 0; i < this.registerInterfaces.size(); i++) {
            register = this.registerInterfaces.get(i);
            if (register.getName().equalsIgnoreCase(registerName)) {
                return register;
            }
        }

        return null;
    }

    /**
     * Returns the interface for the register with the specified alias.
     *
     * @param registerAlias The alias of the register.
     *
     * @return The register interface, if no register with the specified alias is
     * found, null will be returned.
     */
    public RegisterInterface getRegisterInterfaceByAlias(String registerAlias) {
        RegisterInterface register;

        for (int i = 0; i < this.registerInterfaces.size(); i++) {
            register = this.registerInterfaces.get(i);
            if (register.getAlias().equalsIgnoreCase(registerAlias)) {
                return register;
            }
        }

        return null;
    }

    /**
     * Returns the RegisterInterface where the setting is located.
     *
     * @param setting The name of the setting to be searched.
     *
     * @return The RegisterInterface where the setting is located, null if the
     * setting is not found.
     */
    public RegisterInterface getRegisterInterfaceForSetting(String setting) {
        RegisterInterface register;

        for (int i = 0; i < this.registerInterfaces.size(); i++) {
            register = this.registerInterfaces.get(i);
            if (register.containsSetting(setting)) {
                return register;
            }
        }

        return null;
    }

    /**
     * Returns the RegisterInterface where the setting is located.
     *
     * @param settingAlias The alias of the setting to be searched.
     *
     * @return The RegisterInterface where the setting is located, null if the
     * setting is not found.
     */
    public RegisterInterface getRegisterInterfaceForSettingByAlias(String settingAlias) {
        RegisterInterface register;

        for (int i = 0; i < this.registerInterfaces.size(); i++) {
            register = this.registerInterfaces.get(i);
            if (register.containsSettingByAlias(settingAlias)) {
                return register;
            }
        }

        return null;
    }

    /**
     * Returns the register list.
     *
     * @return The list of registers for this initializer.
     */
    public ArrayList<RegisterInterface> getRegisters() {
        // Returns the live list, so changes made by the caller change this initializer.
        return this.registerInterfaces;
    }

    /**
     * Resets the initializer's settings to the received settings taken from the
     * registers.
     *
     * @param reloadedInitializer reloadedInitializer with the settings will be
     * reloaded.
     */
    public void reloadSettings(ReloadModuleData.ReloadedInitializer reloadedInitializer) {
        Iterator<String> settings = reloadedInitializer.getSettings();
        String settingName;

        // The comment is set before the settings, so it is already updated even if a later
        // setOption throws.
        setComment(reloadedInitializer.getComment());

        while (settings.hasNext() == true) {
            settingName = settings.next();
            setOption(settingName, reloadedInitializer.getOption(settingName));
        }

        Iterator<String> addSettings = reloadedInitializer.getAdditionalSettings();
        while (addSettings.hasNext()) {
            settingName = addSettings.next();
            additionalSettings.put(settingName, reloadedInitializer.getAdditionalSetting(settingName));
        }
    }

    /**
     * Removes additional setting option with specified name
     *
     * @param settingName name of setting
     * @return removed additional setting option, null if not present
     */
    public String removeAdditionalSettingOption(String settingName) {
        return additionalSettings.remove(settingName);
    }

    /**
     * Sets an additional comment in a specified register with the specified
     * name.
     *
     * @param register The name of the register to be searched.
     * @param additionalComment additional comment to set in the register.
     */
    public void setAdditionalComment(String register, String additionalComment) {
        // An unknown register name is silently ignored, as in the other setAdditionalComment
        // variants.
        RegisterInterface registerInterface;

        registerInterface = this.getRegisterInterface(register);

        if (registerInterface != null) {
            registerInterface.setAdditionalComment(additionalComment);
        }
    }

    /**
     * Sets an additional comment in a specified register with the specified
     * alias.
     *
     * @param registerAlias The alias of the register to be searched.
     * @param additionalComment additional comment to set in the register.
     */
    public void setAdditionalCommentByAlias(String registerAlias, String additionalComment) {
        RegisterInterface registerInterface;

        registerInterface = this.getRegisterInterfaceByAlias(registerAlias);

        if (registerInterface != null) {
            registerInterface.setAdditionalComment(additionalComment);
        }
    }

    /**
     * Sets an additional comment in a specified setting name.
     *
     * @param setting The name of the setting to be searched.
     * @param additionalComment additional comment to set in the register.
     */
    public void setAdditionalCommentForSetting(String setting, String additionalComment) {
        RegisterInterface registerInterface;

        registerInterface = this.getRegisterInterfaceForSetting(setting);

        if (registerInterface != null) {
            registerInterface.setAdditionalComment(additionalComment);
        }
    }

    /**
     * Sets an additional comment in a specified setting name.
     *
     * @param settingAlias The alias of the setting to be searched.
     * @param additionalComment additional comment to set in the register.
     */
    public void setAdditionalCommentForSettingByAlias(String settingAlias, String additionalComment) {
        RegisterInterface registerInterface;

        registerInterface = this.getRegisterInterfaceForSettingByAlias(settingAlias);

        if (registerInterface != null) {
            registerInterface.setAdditionalComment(additionalComment);
        }
    }

    /**
     * Add/Edit setting option with specified name
     *
     * @param settingName name of setting
     * @param option option of the setting to be added to initializer
     */
    public void setAdditionalSetting(String settingName, String option) {
        // Overwrites any existing option with the same name.
        additionalSettings.put(settingName, option);
    }

    /**
     * Sets a desired option for the specified setting name.
     *
     * @param setting The name of the setting to be searched.
     * @param selectedOption The option to be selected for the specified setting
     * name.
     */
    public void setOption(String setting, String selectedOption) {
        RegisterInterface register = null;

        register = this.getRegisterInterfaceForSetting(setting);
        if (register != null) {
            register.setOption(setting, selectedOption);
        } else {
            throw new NoSuchSettingException(setting);
        }
    }

    /**
     * Sets a desired selectedOption for the specified setting alias.
     *
     * @param settingAlias The alias of the setting to be searched.
     * @param selectedOption The option to be selected for the specified setting
     * alias.
     */
    public void setOptionByAlias(String settingAlias, String selectedOption) {
        RegisterInterface register = null;

        register = this.getRegisterInterfaceForSettingByAlias(settingAlias);
        if (register != null) {
            register.setOptionByAlias(settingAlias, selectedOption);
        } else {
            throw new NoSuchSettingException(settingAlias, true);
        }
    }
}
