/*
 * Declares the read side of a module configuration reloaded from saved data. An implementation
 * hands out iterators over named initializers, over other settings, over resources grouped by type
 * string and over reloaded pins. It also exposes the module's name, type, mode, pin-reload value
 * and display order. Resource is the base record for a named item with a custom name, a type and a
 * value. ReloadedPin is a resource that also carries direction, function, interrupt-on-change,
 * starting value, pull-up and digital flags, plus the module using it, while ReloadedInterrupt is
 * a separate immutable triple of name, source and priority.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.HashMap;
import java.util.Iterator;

public interface ReloadModuleData {

	  /**
	   * Implicitly public, static and final, like every interface field, so all implementations
	   * share this one value.
	   */
	  int NO_DISPLAY_ORDER = -1;

    /**
     * Always created with the resource type "pin", the same string as
     * SaveConfigurationData.RESOURCE_PIN; the inherited value stays empty because the
     * three-argument Resource constructor is used.
     */
    public static class ReloadedPin extends Resource {

        protected boolean digital;
        protected Pin.PinDirection direction;
        protected String function;
        protected int ioc; // interrupt-on-change setting
        protected boolean startingValue;
        protected boolean wpuEnable;
        private String usingModule;

        public ReloadedPin(String usignModule, String name, String customName, String functionName, String direction,
                           boolean startingValue, boolean wpuEnable, boolean digital, int ioc) {
            super(name, customName, "pin");
            this.usingModule = usignModule;
            this.function = functionName;
            // The direction text is converted once here through Pin.PinDirection.getPinDirection,
            // so getDirection returns the enum and the original string is not kept.
            this.direction = Pin.PinDirection.getPinDirection(direction);
            this.startingValue = startingValue;
            this.wpuEnable = wpuEnable;
            this.digital = digital;
            this.ioc = ioc;
        }

        public Pin.PinDirection getDirection() {
            return direction;
        }

        public String getFunction() {
            return function;
        }

        public int getIOC() {
            return ioc;
        }

        public boolean getStartingValue() {
            return startingValue;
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

    /**
     * The primary settings live in the map this class itself is, keyed by setting name with the
     * chosen option as value; additionalSettings is a second, independent map, so the same key can
     * exist in both without clashing.
     */
    public static class ReloadedInitializer extends HashMap<String, String> {

        HashMap<String, String> additionalSettings;
        private String comment;
        private String name;

        public ReloadedInitializer(String name, String comment) {
            super();
            this.name = name;
            this.comment = comment;
            this.additionalSettings = new HashMap<String, String>();
        }

        public void addAdditionalSetting(String settingName, String settingValue) {
            additionalSettings.put(settingName, settingValue);
        }

        /**
         * Delegates to HashMap.put, so adding a setting name a second time replaces its earlier
         * option.
         */
        public void addSetting(String setting, String option) {
            this.put(setting, option);
        }

        public String getAdditionalSetting(String settingName) {
            return additionalSettings.get(settingName);
        }

        /**
         * Iteration follows HashMap key order, which is not insertion order; fetch each value with
         * getAdditionalSetting.
         */
        public Iterator<String> getAdditionalSettings() {
            return additionalSettings.keySet().iterator();
        }

        public String getComment() {
            return comment;
        }

        public String getName() {
            return name;
        }

        public String getOption(String setting) {
            return get(setting);
        }

        /**
         * Returns the keys of this map itself, so it covers only settings added through addSetting
         * and never the additional settings.
         */
        public Iterator<String> getSettings() {
            return this.keySet().iterator();
        }
    }

    public static class ReloadedInterrupt {

        private final String name;
        private final String priority;
        private final String source;

        public ReloadedInterrupt(String interruptName, String interruptSource, String priority) {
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
     * Fields are package-private and not final, so classes in this package can read and change
     * them directly.
     */
    public static class Resource {

        String customName;
        String name;
        String type;
        String value;

        /**
         * Sets value to the empty string rather than null, so getValue on a resource built this
         * way returns "" when no value is given.
         */
        public Resource(String name, String customName, String type) {
            this.name = name;
            this.customName = customName;
            this.type = type;
            this.value = "";
        }

        public Resource(String name, String customName, String type, String value) {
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

    public Iterator<ReloadedInitializer> getInitializersIterator();

	  public int getDisplayOrder();

    public Iterator<String> getOtherSettingsIterator();

    public String getOtherSettingOption(String settingName);

    public String getPinReload();

    public Iterator<String> getResourcesTypesIterator();

    public Iterator<Resource> getResourceTypeIterator(String type);

    public Iterator<ReloadedPin> getReloadedPinsIterator();

    public String getMode();

    public String getName();

    public String getType();

    public boolean wasGenerated();
}
