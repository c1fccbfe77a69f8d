package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.utils.KeyValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Class to represent saved configuration data. It contains lists of initializers,
 * resources (pins and modules), other settings and save properties.
 */
public class SaveConfigurationData{
	/**
	 * Values stored under PROPERTY_SAVE_PINS; PIN_MANUAL is the one every new instance starts
	 * with.
	 */
	public static final String PIN_MANUAL="manual";
	public static final String PIN_AUTO_SAVE_MANUAL_RELOAD="auto_manual";
	public static final String PIN_MANUAL_SAVE_AUTO_RELOAD="manual_auto";
	public static final String PIN_AUTOMATIC="auto";
	/**
	 * Contains the key associated to the pin-save properties
	 * This property defines the way in which pin configuration information must be handled.
	 */
	public static final String PROPERTY_SAVE_PINS="mcc.save.pin";
	
	/**
	 * Contains the key associated to the general save properties
	 */
	public static final String PROPERTY_SAVE="mcc.save";
	public static final String RESOURCE_MODULE="module";
	public static final String RESOURCE_PIN="pin";	
	/**
	 * Fields stay package-visible so subclasses and package code can reach the same lists this
	 * object exposes.
	 */
	List<Initializer> initializers;
	List<KeyValuePair <String,String>> otherSettings;
	List<KeyValuePair> resources;
	private final Map<String,String> properties;
	/**
	 * Shares the source's lists and property map rather than copying them, so additions through
	 * either object are seen by both.
	 */
	protected SaveConfigurationData(SaveConfigurationData source){
		initializers=source.initializers;
		resources=source.resources;
		otherSettings=source.otherSettings;		
		properties=source.properties;
	}	
	/**
	 * The given lists are kept as passed; null lists make the add and iterator methods throw,
	 * except initializers, which getInitializerIterator tolerates.
	 */
	protected SaveConfigurationData(List<Initializer> initializers2,
			List<KeyValuePair> resources2,
			List<KeyValuePair<String, String>> otherSettings2) {
		initializers=initializers2;
		resources=resources2;
		otherSettings=otherSettings2;
		properties= new HashMap<String,String>();
		properties.put(PROPERTY_SAVE_PINS, PIN_MANUAL);
	}
	/**
	 * Starts with empty resource and setting lists, so only initializers may be null here.
	 */
	public SaveConfigurationData(List<Initializer> initializers2) {
		initializers=initializers2;
		otherSettings= new ArrayList<KeyValuePair <String,String>>();
		resources=new ArrayList<KeyValuePair>();
		properties= new HashMap<String,String>();	
		properties.put(PROPERTY_SAVE_PINS, PIN_MANUAL);
	}
	/**
	 * Adds a new resource to the list of resources used by the project.
	 * @param type the type of the resource.
	 * @param name the name of the resource.
	 * @param settings the value of the resource.
	 */
	public void addResource(String type, String name, String settings){
		resources.add(new KeyValuePair(type, name, settings));
	}
	/**
	 * Adds a key/value pair to the collection of other settings.
	 * @param key the name of the setting
	 * @param value the value of the setting
	 */
	public void addSetting(String key, String value){
		otherSettings.add(new KeyValuePair<String, String>(key,value));
	}
	/**
	 * Adds a new Module to the list of resources used by the project.
	 * @param module_name the name of the module to add.
	 */
	public void addUsedModule(String module_name){
		resources.add(new KeyValuePair(RESOURCE_MODULE, module_name, null));
	}
	/**
	 * Adds a new pin to the list of resources used by the project.
	 * @param pin the pin to add.
	 */
	public void addUsedPin(Pin pin, boolean save){
		// Unlike the other resources, a pin entry holds the Pin object and a boolean save flag
		// instead of two strings.
		resources.add(new KeyValuePair(RESOURCE_PIN, pin, save));
	}
	/**
	 * Gets the iterator object to iterate through all the initializers of the configuration.
	 * @return An Iterator<Initializer> object; an empty one if there are no initializers.
	 */
	public Iterator<Initializer> getInitializerIterator(){
		// A null initializer list reads as empty instead of failing.
		if (initializers != null)
			return initializers.iterator();
		else
			return new IteratorImpl();
	}
	public Iterator<KeyValuePair> getResourcesIterator() {
		return resources.iterator();
	}
	/**
	 * Gets a save property from the list of properties.
	 * @param property the property key to search
	 * @return the property with a given key. The value for PROPERTY_SAVE_PINS defaults to PIN_MANUAL. Other properties default to null.
	 */
	public String getSavedProperty(String property) {
		// Only PROPERTY_SAVE_PINS is seeded by the constructors; any other key returns null until
		// setSaveProperty stores it.
		return properties.get(property);
	}
	public Iterator<KeyValuePair<String, String>> getSettingsIterator() {
		return otherSettings.iterator();
	}
	/**
	 * This method is used to add or overwrite the value of a given property.
	 * @param property the property string tag
	 * @param value the value of the property
	 */
	public void setSaveProperty(String property, String value) {
		properties.put(property, value);
	}
	/**
	 * Always-empty iterator; next throws as the Iterator contract requires, and remove does
	 * nothing.
	 */
	private static class IteratorImpl implements Iterator<Initializer> {

		public IteratorImpl() {
		}

		public boolean hasNext() {
			return( false );
		}

		public Initializer next() {
			throw new NoSuchElementException();
		}

		public void remove() {
		}
	
	}
}
