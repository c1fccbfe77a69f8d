/*
 * Collects what will be saved for a module: the initializer list passed in, free-form name/value
 * settings, used resources tagged by type string, and a map of save properties. Callers fill it
 * through the add methods and read it back through the iterators. Both list-taking constructors
 * start the pin-save property at PIN_MANUAL.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.utils.KeyValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class SaveConfigurationData {

    /**
     * Candidate values for the PROPERTY_SAVE_PINS property, whose starting value is PIN_MANUAL.
     */
    public static final String PIN_AUTOMATIC = "auto";
    public static final String PIN_AUTO_SAVE_MANUAL_RELOAD = "auto_manual";
    public static final String PIN_MANUAL = "manual";
    public static final String PIN_MANUAL_SAVE_AUTO_RELOAD = "manual_auto";
    public static final String PROPERTY_SAVE = "mcc.save";
    public static final String PROPERTY_SAVE_PINS = "mcc.save.pin";
    public static final String RESOURCE_MODULE = "module";
    public static final String RESOURCE_PIN = "pin";
    /**
     * Held by reference, not copied, so later changes the caller makes to this list show up in
     * getInitializerIterator; it may be null.
     */
    List<Initializer> initializers;
    List<KeyValuePair> otherSettings;
    List<KeyValuePair> resources;
    private final HashMap<String, String> properties;

    public SaveConfigurationData(List<Initializer> initializers) {
        this.initializers = initializers;
        otherSettings = new ArrayList<KeyValuePair>();
        resources = new ArrayList<KeyValuePair>();
        properties = new HashMap<String, String>();
        properties.put(PROPERTY_SAVE_PINS, PIN_MANUAL);
    }

    protected SaveConfigurationData(List<Initializer> initializers, List<KeyValuePair> resources, List<KeyValuePair> otherSettings) {
        this.initializers = initializers;
        this.resources = resources;
        this.otherSettings = otherSettings;
        properties = new HashMap<String, String>();
        properties.put(PROPERTY_SAVE_PINS, PIN_MANUAL);
    }

    /**
     * Shares, rather than copies, the three lists and the property map, so an addResource or
     * setSaveProperty on either object is seen by both.
     */
    protected SaveConfigurationData(SaveConfigurationData data) {
        this.initializers = data.initializers;
        this.resources = data.resources;
        this.otherSettings = data.otherSettings;
        this.properties = data.properties;
    }

    public void addResource(String type, String resourceName, String value) {
        resources.add(new KeyValuePair(type, resourceName, value));
    }

    public void addSetting(String settingName, String settignValue) {
        otherSettings.add(new KeyValuePair(settingName, settignValue));
    }

    /**
     * Stored as a resource of type RESOURCE_MODULE whose value slot is null, unlike addResource
     * where the caller supplies the value.
     */
    public void addUsedModule(Module module) {
        resources.add(new KeyValuePair(RESOURCE_MODULE, module.getModuleName(), null));
    }

    /**
     * The flag is stored as the string "true" or "false" in the value slot of a RESOURCE_PIN
     * entry.
     */
    public void addUsedPin(Pin pin, boolean completeDescription) {
        resources.add(new KeyValuePair(RESOURCE_PIN, pin.getName(), Boolean.toString(completeDescription)));
    }

    /**
     * A null initializer list yields an iterator with no elements instead of null, so callers can
     * loop without a null check.
     */
    public Iterator<Initializer> getInitializerIterator() {
        if (initializers != null) {
            return initializers.iterator();
        }
        return new IteratorImpl();
    }

    public Iterator<KeyValuePair> getResourcesIterator() {
        return resources.iterator();
    }

    public String getSavedProperty(String property) {
        return properties.get(property);
    }

    public Iterator<KeyValuePair> getSettingsIterator() {
        return otherSettings.iterator();
    }

    public void setSaveProperty(String property, String value) {
        properties.put(property, value);
    }

    private static class IteratorImpl implements Iterator<Initializer> {

        public IteratorImpl() {
        }

        @Override
        public boolean hasNext() {
            return false;
        }

        /**
         * Throws NoSuchElementException because hasNext always reports false; remove below does
         * nothing.
         */
        @Override
        public Initializer next() {
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
        }
    }
}
