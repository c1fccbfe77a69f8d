/*
 * Stores one 16-bit register's settings in a map keyed by setting name, and gives out views,
 * Register16bInterfaceImpl, that record the chosen option for each setting and assemble those
 * choices into a register value. The register keeps the map together with its name and alias. Each
 * view keeps its own map from setting name to selection, filled from the settings' defaults when
 * the view is created, so views made from one register do not share selections. Lookups go through
 * the map by name or by a linear scan over aliases. Iteration goes through SettingsIterator, which
 * turns the map's key iterator into Setting values.
 */
package com.microchip.mplab.modules.pcg.mcu16.elements;

import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.RegisterInterface;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.exceptions.NoSuchSettingException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public class Register16bImpl implements Register {

    /**
     * Keyed by setting name; the constructor stores the caller's map reference, so putSetting
     * writes into that same map.
     */
    private HashMap<String, Setting> settings;
    private String name;
    /**
     * May be null, in which case getAlias returns the name instead.
     */
    private String alias;

    public Register16bImpl(String name, String alias, HashMap<String, Setting> settings) {
        this.name = name;
        this.settings = settings;
        this.alias = alias;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        if(alias != null)
            return alias;
        else
            return name;
    }

    @Override
    public void putSetting(String settingName, Setting setting) {
        settings.put(settingName, setting);
    }

    @Override
    public int getNumberOfSettings() {
        return settings.size();
    }

    @Override
    public boolean containsSetting(String settingName) {
        return settings.containsKey(settingName);
    }

    @Override
    public boolean containsSettingByAlias(String settingAlias) {
        // Linear scan over every setting, comparing each alias with equals and stopping at the
        // first match.
        boolean retVal = false;
        Iterator<Setting> settingsIterator = getSettingsIterator();
        while (settingsIterator.hasNext()) {
            Setting next = settingsIterator.next();
            if(next.getAlias().equals(settingAlias)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    @Override
    public Setting getSetting(String settingName) {
        // A missing name is reported by exception rather than by a null return, so callers need
        // not null-check the result.
        Setting get = settings.get(settingName);
        if(get == null)
            throw new NoSuchSettingException(name, settingName);
        return get;
    }

    @Override
    public Setting getSettingByAlias(String settingAlias) {
        // Scans in HashMap key order, so if two settings share an alias, whichever the map yields
        // first is returned.
        Set<String> keySet = settings.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Setting get = settings.get(iterator.next());
            if(get.getAlias().equals(settingAlias))
                return get;
        }
        throw new NoSuchSettingException(name, alias, true);
    }

    @Override
    public RegisterInterface getRegisterInterface() {
        // Each call builds a fresh view with selections reset to defaults; selections made on an
        // earlier view are not carried over.
        return new Register16bInterfaceImpl(this);
    }

    @Override
    public Iterator<Setting> getSettingsIterator() {
        return new SettingsIterator(settings.keySet().iterator(), this);
    }

    public static class Register16bInterfaceImpl implements RegisterInterface {

        /**
         * Maps setting name to the selected option name or, for a single-option setting, to a
         * decimal number as text; getValue, getComment and the selection getters read it.
         */
        HashMap<String, String> currentSettings = new HashMap<String, String>();
        Register16bImpl register;
        String additionalComment;

        protected Register16bInterfaceImpl(Register16bImpl register) {
            this.register = register;
            // Seeds every setting with its default, so getValue works before any setOption call.
            Iterator<Setting> settingsIterator = register.getSettingsIterator();
            while (settingsIterator.hasNext()) {
                Setting next = settingsIterator.next();
                currentSettings.put(next.getName(), next.getDefaultValue());
            }             
        }
        
        @Override
        public String getName() {
            return register.name;
        }

        @Override
        public String getValue() {
            // Builds the register word by OR-ing each setting's contribution: the selected
            // option's value for multi-option settings, otherwise the stored text parsed as a
            // decimal int.
            int retVal = 0;
            Iterator<Setting> settingsIterator = register.getSettingsIterator();
            while (settingsIterator.hasNext()) {
                int value = -1;
                Setting setting = settingsIterator.next();
                // Settings with more than one option are looked up by the selected option name; if
                // no option is found, the setting adds nothing.
                if(setting.size() > 1) {
                    Option option = setting.getOption(currentSettings.get(setting.getName()));
                    if(option != null) {
                        value = option.getValue();
                        retVal |= value;
                    }
                }
                else {
                    String get = currentSettings.get(setting.getName());
                    if(get != null) {
                        // Text that is not a decimal integer leaves value at -1 and the setting is
                        // skipped; a stored "-1" is skipped the same way.
                        try {
                            value = Integer.parseInt(get);
                        } catch (NumberFormatException nfe) {
                        }
                    }
                    if(value != -1)
                        retVal |= value;
                }
            }
            // Keeps the low 16 bits and prints four uppercase hex digits: option values 0x0010 and
            // 0x0003 give 0x0013, and a combined 0x12345 prints as 0x2345.
            retVal = retVal & 0xFFFF;
            return ("0x" + String.format("%04X", retVal));
        }

        @Override
        public String getComment() {
            // Writes each entry as "name option; " in HashMap order, so the order of settings in
            // the text is not fixed.
            StringBuilder builder = new StringBuilder();
            Set<String> keySet = currentSettings.keySet();
            Iterator<String> it = keySet.iterator();
            while (it.hasNext()) {
                String key = it.next();
                builder.append(key);
                builder.append(" ");
                builder.append(currentSettings.get(key));
                builder.append("; ");
            }
            return builder.toString();
        }

        @Override
        public void setAdditionalComment(String comment) {
            this.additionalComment = comment;
        }

        @Override
        public String getAlias() {
            return register.getAlias();
        }

        @Override
        public boolean containsSetting(String settingName) {
            // Checks the selection map, which holds every setting present when this view was built
            // plus any name later passed to setOption.
            return currentSettings.containsKey(settingName);
        }

        @Override
        public boolean containsSettingByAlias(String settingAlias) {
            return register.containsSettingByAlias(settingAlias);
        }

        @Override
        public void setOption(String setting, String option) {
            // Stores the option name unchecked; for a multi-option setting, a name that matches no
            // option makes getValue skip that setting.
            currentSettings.put(setting, option);
        }

        @Override
        public void setOption(Setting setting, String option) {
            currentSettings.put(setting.getName(), option);
        }

        @Override
        public void setOptionByAlias(String settingAlias, String option) {
            // The alias is resolved to the setting name first, so an unknown alias throws
            // NoSuchSettingException before anything is stored.
            Setting settingByAlias = register.getSettingByAlias(settingAlias);
            setOption(settingByAlias.getName(), option);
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
        public String getSettingValue(String settingName) {
            String optionName = currentSettings.get(settingName);
            int value;
            // getSetting throws NoSuchSettingException for an unknown name before any option
            // lookup.
            Setting setting = register.getSetting(settingName);
            if(setting != null) {
                Option option = setting.getOption(optionName);
                value = option.getValue();
                // %02X prints at least two hex digits and wider values in full, e.g. 0x1F or
                // 0x1234.
                return ("0x" + String.format("%02X", value));            
            }
            else
                throw new NoSuchSettingException(getName(), settingName);
        }

        @Override
        public String getSettingValueByAlias(String settingAlias) {
            // Unknown aliases throw from getSettingByAlias; the value is formatted as in
            // getSettingValue.
            Setting setting = register.getSettingByAlias(settingAlias);
            String settingName = setting.getName();
            String optionName = currentSettings.get(settingName);
            Option option = setting.getOption(optionName);
            int value = option.getValue();
            return ("0x" + String.format("%02X", value));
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
        public Iterator<String> getSettingsNameIterator() {
            // Names come directly from the register's map, not from this view's selection map.
            return register.settings.keySet().iterator();
        }

        @Override
        public Iterator<Setting> getSettingsIterator() {
            return new SettingsIterator(register.settings.keySet().iterator(), register);
        }

        @Override
        public void setMode(String modeName) {
        }

    }

    /**
     * Turns a key iterator over the register's map into Setting values by looking up each key in
     * that map; removal is not allowed.
     */
    private static class SettingsIterator implements Iterator<Setting> {

        final Iterator<String> hashMapIterator;
        final Register16bImpl register;

        SettingsIterator(Iterator<String> iterator, Register16bImpl register) {
            // A null key iterator is rejected only when a register is given; if both are null, the
            // failure comes at the first hasNext call.
            if(iterator == null && register != null)
                throw new NullPointerException("Settinghe hashmap iterator must not be null");
            this.register = register;
            this.hashMapIterator = iterator;
        }

        @Override
        public boolean hasNext() {
            return hashMapIterator.hasNext();
        }

        @Override
        public Setting next() {
            // Checks hasNext itself so that running past the last key raises
            // NoSuchElementException, as the Iterator contract requires.
            if(hashMapIterator.hasNext())
                return register.settings.get(hashMapIterator.next());
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Not allowed to remove Settings");
        }

    }

}
