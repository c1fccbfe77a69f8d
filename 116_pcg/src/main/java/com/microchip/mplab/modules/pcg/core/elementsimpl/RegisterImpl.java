/*
 * Models a register as a map from setting name to Setting and builds its value as a hex string.
 * RegisterImpl holds the fixed definition and answers lookups by name or alias.
 * getRegisterInterface creates a RegisterInterfaceImpl that copies each setting's default into its
 * own selection map. Callers change selections by name or alias, and getValue ORs the chosen
 * values into one masked hex string. SettingsIterator turns the map's keys into Setting objects
 * and refuses removal.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.configuration.ConfigurationMigrator;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.RegisterInterface;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.exceptions.NoSuchSettingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class RegisterImpl implements Register {

    private String alias;
    private String name;
    /**
     * Keyed by setting name. The wildcard type lets this class read settings but not put new ones
     * through this field.
     */
    private Map<String, ? extends Setting> settings;

    public RegisterImpl(String name, String alias, Map<String, ? extends Setting> settings) {
        this.name = name;
        this.settings = settings;
        this.alias = alias;
    }

    @Override
    public boolean containsSetting(String settingName) {
        return settings.containsKey(settingName);
    }

    @Override
    public boolean containsSettingByAlias(String settingAlias) {
        Iterator<Setting> settingsIterator = getSettingsIterator();
        while (settingsIterator.hasNext()) {
            Setting next = settingsIterator.next();
            String nextAlias = next.getAlias();
            if (nextAlias != null && nextAlias.equals(settingAlias)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getAlias() {
        return alias != null ? alias : name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getNumberOfSettings() {
        return settings.size();
    }

    @Override
    public RegisterInterfaceImpl getRegisterInterface() {
        return new RegisterInterfaceImpl(this);
    }

    @Override
    public Setting getSetting(String settingName) {
        Setting retVal = settings.get(settingName);
        if (retVal == null) {
            throw new NoSuchSettingException(name, settingName);
        }
        return retVal;
    }

    @Override
    public Setting getSettingByAlias(String settingAlias) {
        Setting retVal;
        Set<String> keySet = settings.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            retVal = settings.get(iterator.next());
            String retValAlias = retVal.getAlias();
            if (retValAlias != null && retValAlias.equals(settingAlias)) {
                return retVal;
            }
        }
        throw new NoSuchSettingException(name, settingAlias, true);
    }

    @Override
    public Iterator<Setting> getSettingsIterator() {
        return new SettingsIterator(settings.keySet().iterator(), this);
    }

    Map<String, ? extends Setting> getSettings() {
        return settings;
    }

    /**
     * A working copy of one register. currentSettings maps each setting name to its selected
     * option name, or to numeric text for settings with at most one option. Each entry starts at
     * the setting's default.
     */
    public static class RegisterInterfaceImpl implements RegisterInterface {

        String additionalComment;

        HashMap<String, String> currentSettings = new HashMap<>();
        RegisterImpl register;
        /**
         * Set through setMode and read only in getValue, to choose between options that share a
         * name in SPI modes.
         */
        String modeName;

        protected RegisterInterfaceImpl(RegisterImpl register) {
            this.register = register;
            Iterator<Setting> settingsIterator = register.getSettingsIterator();
            while (settingsIterator.hasNext()) {
                Setting next = settingsIterator.next();
                currentSettings.put(next.getName(), next.getDefaultValue());
            }
        }

        @Override
        public boolean containsSetting(String settingName) {
            return currentSettings.containsKey(settingName);
        }

        @Override
        public boolean containsSettingByAlias(String settingAlias) {
            return register.containsSettingByAlias(settingAlias);
        }

        @Override
        public void setAdditionalComment(String comment) {
            additionalComment = comment;
        }

        @Override
        public String getAlias() {
            return register.getAlias();
        }

        @Override
        public String getComment() {
            Set<String> keySet = currentSettings.keySet();
            StringBuilder builder;
            if (additionalComment != null) {
                builder = new StringBuilder(additionalComment + "; ");
            } else {
                builder = new StringBuilder("");
            }


            for (String key : keySet) {
                builder.append(key);
                builder.append(" ");
                builder.append(currentSettings.get(key));
                builder.append("; ");
            }

            return builder.toString();
        }

        @Override
        public String getName() {
            return register.name;
        }

        @Override
        public String getSelectedOption(String setting) {
            return currentSettings.get(setting);
        }

        @Override
        public String getSelectedOption(Setting setting) {
            return currentSettings.get(setting.getName());
        }

        @Override
        public String getSelectedOptionByAlias(String settingAlias) {
            Setting setting = register.getSettingByAlias(settingAlias);
            return currentSettings.get(setting.getName());
        }

        @Override
        public Setting getSetting(String settingName) {
            return register.getSetting(settingName);
        }

        @Override
        public Setting getSettingByAlias(String aliasName) {
            return register.getSettingByAlias(aliasName);
        }

        @Override
        public String getSettingValue(String settingName) {
            String optionName = currentSettings.get(settingName);
            Setting setting = register.getSetting(settingName);
            if (setting != null) {
                Option option = setting.getOption(optionName);
                int value = option.getValue();
                return "0x" + String.format(PCGManager.INT_FORMAT, value);
            } else {
                throw new NoSuchSettingException(getName(), settingName);
            }
        }

        @Override
        public String getSettingValueByAlias(String settingAlias) {
            Setting setting = register.getSettingByAlias(settingAlias);
            String settingName = setting.getName();
            String optionName = currentSettings.get(settingName);
            Option option = setting.getOption(optionName);
            int value = option.getValue();
            return "0x" + String.format(PCGManager.INT_FORMAT, value);
        }

        @Override
        public Iterator<Setting> getSettingsIterator() {
            return new SettingsIterator(register.settings.keySet().iterator(), register);
        }

        @Override
        public Iterator<String> getSettingsNameIterator() {
            return register.settings.keySet().iterator();
        }

        @Override
        public String getValue() {
            int retVal = 0;
            Iterator<Setting> settingsIterator = register.getSettingsIterator();
            while (settingsIterator.hasNext()) {
                Setting setting = settingsIterator.next();
                // More than one option means the selection is an option name, not a number.
                if (setting.size() > 1) {
                    String optionName = currentSettings.get(setting.getName());
                    Option option = setting.getOption(optionName);
                    if (option != null) {
                        // In SPI modes several options may share this name; take the one whose mode is closest
                        if (modeName != null && modeName.toLowerCase(Locale.ENGLISH).contains("spi") && option.hasMode() &&
                                option.getName().equals(optionName) && option.getName().contains("SSPxADD")) {
                            // Gathers every option that carries the selected name. Only when there
                            // are several does the loop below pick one, namely the one whose mode
                            // has the smallest Levenshtein distance to modeName.
                            Option[] optionsAsArray = setting.getOptionsAsArray();
                            List<Option> options = new ArrayList<>();
                            for (Option currentOption : optionsAsArray) {
                                if (optionName.equals(currentOption.getName())) {
                                    options.add(currentOption);
                                }
                            }
                            if (options.size() > 1) {
                                int bestSoFar = Integer.MAX_VALUE;
                                for (Option currentOption : options) {
                                    int distance = ConfigurationMigrator.levenshteinDistance(modeName, currentOption.getMode());
                                    // Strict less-than keeps the earliest option when two
                                    // distances tie.
                                    if (distance < bestSoFar) {
                                        bestSoFar = distance;
                                        option = currentOption;
                                    }
                                }
                                options.clear();
                            }
                        }

                        retVal |= option.getValue();
                    }

                } else {
                    String get = currentSettings.get(setting.getName());
                    // -1 means there is no usable number. A missing selection or non-numeric text
                    // adds nothing, and so does a selection of exactly "-1".
                    int number = -1;
                    if (get != null) {
                        try {
                            number = Integer.parseInt(get);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    if (number != -1) {
                        if (setting.hasDisplacement()) {
                            int mask = 1;
                            // For width 4 this gives (1 << 4) - 1 = 0xF, which keeps the number
                            // within its field before the shift.
                            mask = (mask << setting.getFieldWidth()) - 1;
                            retVal |= (mask & number) << setting.getRegisterDisplacement();
                        } else {
                            // With no mask, the number is ORed in as it is, without masking or
                            // shifting.
                            retVal |= number;
                        }
                    }
                }
            }
            // Cuts the combined bits down to PCGManager.INT_MASK before formatting, so wider
            // option values cannot spill into the result.
            retVal &= PCGManager.INT_MASK;
            return "0x" + String.format(PCGManager.INT_FORMAT, retVal);
        }

        @Override
        public void setMode(String modeName) {
            this.modeName = modeName;
        }

        @Override
        public void setOption(String setting, String option) {
            currentSettings.put(setting, option);
        }

        @Override
        public void setOption(Setting setting, String option) {
            currentSettings.put(setting.getName(), option);
        }

        @Override
        public void setOptionByAlias(String settingAlias, String option) {
            Setting settingByAlias = register.getSettingByAlias(settingAlias);
            setOption(settingByAlias.getName(), option);
        }
    }

    /**
     * Turns a key iterator into Setting values by looking up each key in the register's map.
     */
    private static class SettingsIterator implements Iterator<Setting> {

        final Iterator<String> hashMapIterator;
        final RegisterImpl register;

        SettingsIterator(Iterator<String> iterator, RegisterImpl register) {
            // A null iterator is rejected only when a register is also given.
            if (iterator == null && register != null) {
                throw new NullPointerException("The hashmap iterator must not be null");
            }
            this.register = register;
            this.hashMapIterator = iterator;
        }

        @Override
        public boolean hasNext() {
            return hashMapIterator.hasNext();
        }

        @Override
        public Setting next() {
            // Checks hasNext explicitly, so running past the end throws NoSuchElementException as
            // the Iterator contract requires.
            if (hashMapIterator.hasNext()) {
                return register.settings.get(hashMapIterator.next());
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Not allowed to remove Settings");
        }
    }

}
