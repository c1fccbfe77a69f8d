/*
 * Holds one named initializer: a list of register interfaces whose settings carry the selected
 * options, a free-text comment, and a map of extra string settings kept outside any register.
 * Option reads and writes first find a register, either by register name or alias ignoring case or
 * by asking each register in list order whether it holds the setting, and then delegate to it. The
 * getOption and setOption variants throw NoSuchSettingException when no register is found, while
 * the comment setters do nothing. reloadSettings replays a ReloadModuleData.ReloadedInitializer
 * onto registers already added with add, so registers must be present before reloading.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.exceptions.NoSuchSettingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An initializer is represented by the object of this class used to set
 * the desired module settings and register-setting combinations and option values.
 */


public class Initializer {
    /**
     * A HashMap, so getAdditionalSettingsIterator yields its keys in no fixed order.
     */
    private Map<String, String> additionalSettings;
    private String initializerComment;
    private String name;
    List<RegisterInterface> registerInterfaces;

    /**
     * Checks if the provided initializer string contains only letters, numbers and underscores.
     * Replaces all the spaces with underscores.
     *
     * @param initName the name to be checked
     *
     * @return null if the string is empty or contains illegal characters; otherwise the string
     * without leading and trailing whitespace and with underscores instead of inner spaces
     */
    public static String checkInitializerName(String initName) {
        // replace all the leading and trailing whitespaces with nothing
        initName = initName.replaceAll("\\s+$", "");
        initName = initName.replaceAll("^\\s+", "");


        // replace all the spaces with underscores
        initName = initName.replaceAll(" ", "_");


        // check if the string is empty or contains any illegal character
        if (initName.isEmpty()) {
            // An input of only whitespace ends here, since trimming leaves an empty string.
            return null;
        }

        // Only spaces became underscores, so a tab or other inner whitespace fails this check;
        // Character.isLetterOrDigit also accepts non-ASCII letters. Example: "  my pwm " becomes
        // "my_pwm", while "pwm-1" returns null at the hyphen.
        for (int index = 0; index < initName.length(); index++) {
            if (!Character.isLetterOrDigit(initName.charAt(index))) {
                if (initName.charAt(index) != '_') {
                    return null;
                }
            }
        }

        return initName;

    }

    /**
     * Returns the initializer name that is unique in the set of passed initializers.
     *
     * @param nameFormat   desired format of the unique name
     * @param otherInit    initializers
     *
     * @return unique name; the last tried name if no unique name was found
     */
    public static String getInitializerUniqueName(final String nameFormat,
            final List<Initializer> otherInit) {
        String returnName = null;

        boolean exists = false;

        // Uses equals, so names that differ only in case count as distinct.
        for (int counter = 0; counter < otherInit.size(); counter++) {
            if (otherInit.get(counter).getCustomName().equals(nameFormat)) {
                exists = true;
                break;
            }
        }

        if (exists) {
            // Appends 0, 1, 2 and so on to nameFormat until a name is free; with existing names
            // PWM and PWM0 and format PWM, PWM0 is taken and PWM1 is returned. Each try rescans
            // the whole list.
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                returnName = nameFormat + i;

                exists = false;
                for (int counter = 0; counter < otherInit.size(); counter++) {
                    if (otherInit.get(counter).getCustomName().equals(returnName)) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    return returnName;
                }
            }
        } else {
            returnName = nameFormat;
        }

        return returnName;
    }

    /**
     * Creates an empty initializer with the given name and no comment.
     *
     * @param name the name of the initializer
     */
    public Initializer(final String name) {
        this.name = name;
        // Starts as an empty string rather than null; setComment keeps that by mapping null to "".
        this.initializerComment = "";

        // Both collections start empty; registers must be added with add before any lookup or
        // reloadSettings can find their settings.
        registerInterfaces = new ArrayList<RegisterInterface>();
        additionalSettings = new HashMap<String, String>();
    }

    public void add(final RegisterInterface registerInterface) {
        registerInterfaces.add(registerInterface);
    }

    /**
     * True when any added register reports the setting by name; unlike getOption, a missing
     * setting gives false instead of an exception.
     */
    public boolean containsSetting(final String settingName) {
        boolean ret = false;

        ret = getRegisterInterfaceForSetting(settingName) != null;

        return ret;
    }

    public String getAdditionalSettingOption(final String settingName) {
        return additionalSettings.get(settingName);
    }

    /**
     * Iterates the live key set of the map, not a copy.
     */
    public Iterator<String> getAdditionalSettingsIterator() {
        return additionalSettings.keySet().iterator();
    }

    public String getComment() {
        return initializerComment;
    }

    public void setComment(final String initializerComment) {
        if (initializerComment != null) {
            this.initializerComment = initializerComment;
        } else {
            this.initializerComment = "";
        }
    }

    public String getCustomName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Uses the first register in list order that contains the setting; if two registers hold the
     * same setting name, the later one is never read.
     */
    public String getOption(final String settingName) {
        RegisterInterface register = getRegisterInterfaceForSetting(settingName);

        if (register != null) {
            return register.getSelectedOption(settingName);
        }

        throw new NoSuchSettingException(settingName);
    }

    /**
     * A missing register also throws NoSuchSettingException, carrying the setting name rather than
     * the register name.
     */
    public String getOption(final String registerName,
            final String settingName) {
        RegisterInterface register = getRegister(registerName);

        if (register != null) {
            return register.getSelectedOption(settingName);
        }

        throw new NoSuchSettingException(settingName);
    }

    /**
     * Alias counterpart of getOption: the register is found by setting alias, and the exception is
     * built with the alias and true.
     */
    public String getOptionByAlias(final String settingAlias) {
        RegisterInterface register = getRegisterInterfaceForSettingByAlias(settingAlias);

        if (register != null) {
            return register.getSelectedOptionByAlias(settingAlias);
        }

        throw new NoSuchSettingException(settingAlias, true);
    }

    public String getOptionByAlias(final String registerName, final String settingAlias) {
        RegisterInterface register = getRegister(registerName);

        if (register != null) {
            return register.getSelectedOptionByAlias(settingAlias);
        }

        throw new NoSuchSettingException(settingAlias, true);
    }

    /**
     * Returns the first register whose name equals registerName ignoring case, or null; it also
     * tolerates a null list.
     */
    public RegisterInterface getRegister(final String registerName) {
        if (registerInterfaces != null) {
            for (RegisterInterface reg : registerInterfaces) {
                if (reg.getName().equalsIgnoreCase(registerName)) {
                    return reg;
                }
            }
        }

        return null;
    }

    /**
     * Same first-match search as getRegister, on the register alias ignoring case.
     */
    public RegisterInterface getRegisterByAlias(final String registerAlias) {
        if (registerInterfaces != null) {
            for (RegisterInterface reg : registerInterfaces) {
                if (reg.getAlias().equalsIgnoreCase(registerAlias)) {
                    return reg;
                }
            }
        }

        return null;
    }

    /**
     * Same case-insensitive first-match search as getRegister, without the null-list check.
     */
    public RegisterInterface getRegisterInterface(final String registerName) {
        for (int i = 0; i < registerInterfaces.size(); i++) {
            RegisterInterface register = registerInterfaces.get(i);

            if (register.getName().equalsIgnoreCase(registerName)) {
                return register;
            }
        }

        return null;
    }

    /**
     * Alias form of getRegisterInterface, also without the null-list check.
     */
    public RegisterInterface getRegisterInterfaceByAlias(final String registerAlias) {
        for (int i = 0; i < registerInterfaces.size(); i++) {
            RegisterInterface register = registerInterfaces.get(i);

            if (register.getAlias().equalsIgnoreCase(registerAlias)) {
                return register;
            }
        }

        return null;
    }

    /**
     * Returns the register that contains setting searched by name.
     *
     * @param setting name of the setting
     * @return       defined register; null if there is no such register
     */
    public RegisterInterface getRegisterInterfaceForSetting(final String setting) {
        for (int i = 0; i < registerInterfaces.size(); i++) {
            RegisterInterface register = registerInterfaces.get(i);

            if (register.containsSetting(setting)) {
                return register;
            }
        }

        return null;
    }

    /**
     * Returns the register that contains setting searched by alias.
     *
     * @param settingAlias alias name of the setting
     * @return             defined register; null if there is no such register
     */
    public RegisterInterface getRegisterInterfaceForSettingByAlias(final String settingAlias) {
        for (int i = 0; i < registerInterfaces.size(); i++) {
            RegisterInterface register = registerInterfaces.get(i);

            if (register.containsSettingByAlias(settingAlias)) {
                return register;
            }
        }

        return null;
    }

    /**
     * Returns the live list, so changes made by the caller affect this initializer.
     */
    public List<RegisterInterface> getRegisters() {
        return this.registerInterfaces;
    }

    /**
     * Applies the reloaded data in order: comment, settings found by name in any register,
     * settings addressed to a named register, then additional settings. A reloaded setting that no
     * register holds throws NoSuchSettingException and stops the remaining steps, leaving the
     * earlier ones applied.
     */
    public void reloadSettings(final ReloadModuleData.ReloadedInitializer reloadedInitializer) {
        setComment(reloadedInitializer.getComment());

        Iterator<String> settings = reloadedInitializer.getSettings();

        while (settings.hasNext()) {
            String settingName = settings.next();
            setOption(settingName, reloadedInitializer.getOption(settingName));
        }

        Map<RegisterSetting, String> regSettings = reloadedInitializer.getRegisterSettings();

        // Each RegisterSetting key supplies the register name and the setting name; the register
        // is matched ignoring case through getRegister.
        for (Iterator<RegisterSetting> keys = regSettings.keySet().iterator(); keys.hasNext();) {
            RegisterSetting key = keys.next();
            String option = regSettings.get(key);
            setOption(key.register, key.getSetting(), option);
        }

        Iterator<String> addSettings = reloadedInitializer.getAdditionalSettings();

        while (addSettings.hasNext()) {
            String settingName = addSettings.next();
            // Merges into the existing map: keys already present are overwritten, and keys absent
            // from the reloaded data are kept.
            additionalSettings.put(settingName, reloadedInitializer.getAdditionalSetting(settingName));
        }
    }

    /**
     * Returns the removed value, or null when the setting was absent.
     */
    public String removeAdditionalSettingOption(final String settingName) {
        return additionalSettings.remove(settingName);
    }

    /**
     * An unknown register is ignored; the comment is set on the register, not on this initializer.
     */
    public void setAdditionalComment(final String registerName, final String comment) {
        RegisterInterface register = getRegisterInterface(registerName);
        if (register != null) {
            register.setAdditionalComment(comment);
        }
    }

    public void setAdditionalCommentByAlias(final String registerAlias, final String comment) {
        RegisterInterface register = getRegisterInterfaceByAlias(registerAlias);
        if (register != null) {
            register.setAdditionalComment(comment);
        }
    }

    /**
     * The comment is set on the register that holds the setting, not on the setting itself; an
     * unknown setting is ignored.
     */
    public void setAdditionalCommentForSetting(final String setting, final String comment) {
        RegisterInterface register = getRegisterInterfaceForSetting(setting);
        if (register != null) {
            register.setAdditionalComment(comment);
        }
    }

    public void setAdditionalCommentForSettingByAlias(final String setting, final String comment) {
        RegisterInterface register = getRegisterInterfaceForSettingByAlias(setting);
        if (register != null) {
            register.setAdditionalComment(comment);
        }
    }

    public void setAdditionalSetting(final String settingName, final String value) {
        additionalSettings.put(settingName, value);
    }

    /**
     * Unlike setAdditionalCommentForSetting, an unknown setting throws NoSuchSettingException
     * here.
     */
    public void setOption(final String settingName, final String option) {
        RegisterInterface register = getRegisterInterfaceForSetting(settingName);

        if (register != null) {
            register.setOption(settingName, option);
        } else {
            throw new NoSuchSettingException(settingName);
        }
    }

    /**
     * The register is found by name ignoring case; a missing register is reported as a missing
     * setting.
     */
    public void setOption(final String registerName, final String settingName, final String option) {
        RegisterInterface register = getRegister(registerName);

        if (register != null) {
            register.setOption(settingName, option);
        } else {
            throw new NoSuchSettingException(settingName);
        }
    }


    /**
     * Register chosen by which one holds the alias; a miss throws with the alias and true.
     */
    public void setOptionByAlias(final String settingAlias, final String option) {
        RegisterInterface register = getRegisterInterfaceForSettingByAlias(settingAlias);

        if (register != null) {
            register.setOptionByAlias(settingAlias, option);
        } else {
            throw new NoSuchSettingException(settingAlias, true);
        }
    }

    /**
     * Register chosen by name ignoring case, then the setting is addressed by alias inside it.
     */
    public void setOptionByAlias(final String registerName, final String settingAlias,
            final String option) {
        RegisterInterface register = getRegister(registerName);

        if (register != null) {
            register.setOptionByAlias(settingAlias, option);
        } else {
            throw new NoSuchSettingException(settingAlias, true);
        }
    }

}
