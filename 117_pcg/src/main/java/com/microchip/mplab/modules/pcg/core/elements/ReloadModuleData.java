/*
 * Describes the data read back for one module when it is reloaded: name, type, mode, display
 * order, whether it was generated, other settings, resources grouped by type, pins and
 * initializers, each reached through an iterator. The nested classes are plain holders filled by
 * the reader. ReloadedInitializer is consumed by Initializer.reloadSettings, and ReloadedPin is a
 * Resource of type "pin" carrying direction, starting value, pull-up, digital state and
 * interrupt-on-change setting.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base interface for ReloadModuleData objects.
 *
 *
 */
public interface ReloadModuleData {
    /**
     * A display order of -1 that callers can compare getDisplayOrder against.
     */
    public static final int NO_DISPLAY_ORDER = -1;

    public String getPinReload();

    public String getType();

    public int getDisplayOrder();

    public String getName();

    public String getMode();

    public boolean wasGenerated();

    public Iterator<String> getOtherSettingsIterator();

    public String getOtherSettingOption(String setting);

    public Iterator<String> getResourcesTypesIterator();

    public Iterator<ReloadModuleData.Resource> getResourceTypeIterator(String type);

    public Iterator<ReloadModuleData.ReloadedPin> getReloadedPinsIterator();

    /**
     * Returns the iterator over initializig settings.
     * @return iterator over initializig settings.
     */
    public Iterator<ReloadModuleData.ReloadedInitializer> getInitializersIterator();

    class ReloadedInterrupt {
        private final String name;
        private final String priority;
        private final String source;

        /**
         * Argument order is name, source, priority, unlike the field order; since all three are
         * strings, swapping the last two still compiles.
         */
        public ReloadedInterrupt(final String interruptName, final String interruptSource, final String priority) {
            this.name = interruptName;
            this.source = interruptSource;
            this.priority = priority;
        }

        public String getName() {
            return name;
        }

        public String getPriority() {
            return priority;
        }

        public String getSource() {
            return source;
        }
    }

    /**
     * Plain settings are this map's own entries (addSetting puts, getOption gets, getSettings
     * iterates the keys), while additional and register-qualified settings live in the two
     * separate maps.
     */
    class ReloadedInitializer extends HashMap<String, String> {
        private String comment;

        private String name;
        Map<String, String> additionalSettings;
        /**
         * Keyed by RegisterSetting, which does not override equals or hashCode, so
         * getOption(RegisterSetting) finds an entry only with the same instance that was added;
         * iterating getRegisterSettings sees all entries.
         */
        Map<RegisterSetting, String> registerSettings;

        public ReloadedInitializer(final String name, final String comment) {
            this.name = name;
            this.comment = comment;
            this.additionalSettings = new HashMap<String, String>();
            this.registerSettings = new HashMap<RegisterSetting, String>();
        }

        public void addAdditionalSetting(final String settingName, final String settingValue) {
            this.additionalSettings.put(settingName, settingValue);
        }

        public void addSetting(final String setting, final String option) {
            put(setting, option);
        }

        public void addRegisterSetting(final RegisterSetting registerSetting, final String option) {
            this.registerSettings.put(registerSetting, option);
        }

        public String getAdditionalSetting(final String settingName) {
            return this.additionalSettings.get(settingName);
        }

        public Iterator<String> getAdditionalSettings() {
            return this.additionalSettings.keySet().iterator();
        }

        /**
         * Returns the live map, not a copy.
         */
        public Map<RegisterSetting, String> getRegisterSettings() {
            return this.registerSettings;
        }

        public String getComment() {
            return comment;
        }

        public String getName() {
            return name;
        }

        public String getOption(final String setting) {
            return get(setting);
        }

        public String getOption(final RegisterSetting setting) {
            return this.registerSettings.get(setting);
        }

        public Iterator<String> getSettings() {
            return keySet().iterator();
        }
    }

    class Resource {
        String name;
        String customName;
        String type;
        String value;

        /**
         * The value defaults to an empty string, not null.
         */
        public Resource(final String name, final String customName, final String type) {
            this.name = name;
            this.customName = customName;
            this.type = type;
            this.value = "";
        }

        public Resource(final String name, final String customName, final String type, final String value) {
            this.name = name;
            this.customName = customName;
            this.type = type;
            this.value = value;
        }

        public String getCustomName() {
            return customName;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }

    class ReloadedPin extends ReloadModuleData.Resource {
        protected boolean digital;
        protected Pin.PinDirection direction;
        protected String function;
        protected int ioc;
        protected boolean startingValue;
        protected boolean wpuEnable;

        /**
         * The module name is held only here, not in the Resource fields.
         */
        private String usingModule;

        /**
         * Direction text goes through Pin.PinDirection.getPinDirection: null or unrecognised text
         * gives INPUT, "false" or "OUTPUT" gives OUTPUT, and "BIDIRECTIONAL" or
         * "BIDIRECTIONAL_OUTPUT" give those values, matched case-sensitively.
         */
        public ReloadedPin(final String usignModule, final String name, final String customName, final String functionName,
                final String direction, final boolean startingValue, final boolean wpuEnable, final boolean digital, final int ioc) {
            // The resource type is always "pin", and the value stays empty.
            super(name, customName, "pin");

            this.usingModule = usignModule;
            this.function = functionName;
            this.direction = Pin.PinDirection.getPinDirection(direction);
            this.startingValue = startingValue;
            this.wpuEnable = wpuEnable;
            this.digital = digital;

            // Stored as given; Pin defines 0 none, 1 positive, 2 negative, 3 both and 4 edgeless.
            this.ioc = ioc;
        }

        public Pin.PinDirection getDirection() {
            return this.direction;
        }

        public String getFunction() {
            return this.function;
        }

        public int getIOC() {
            return ioc;
        }

        public boolean getStartingValue() {
            return this.startingValue;
        }

        public String getUsingModule() {
            return usingModule;
        }

        public boolean getWpuEnable() {
            return wpuEnable;
        }

        public boolean isDigital() {
            return digital;
        }
    }
}
