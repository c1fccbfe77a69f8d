package com.microchip.mplab.mdbcore.registerview.sfr;

import org.netbeans.api.debugger.Properties;

/**
 * Static helpers that keep register view settings in the debugger Properties store, under the
 * "RegisterViewResolver" node.
 */
public final class PropertyUtils {
	
	/**
	 * Package-private so code outside this package does not create instances; all members are
	 * static.
	 */
	PropertyUtils() {		
	}

	
	/**
	 * 
	 * @param uniqueID name value of property
	 * @param propertyName to assign
	 * @param value to assign
	 */
	public static void setIdBasedProperty(String uniqueID, String propertyName, String value) {
		// Each ID gets its own child node, so one property name can hold different values for
		// different IDs.
		Properties p = Properties.getDefault().getProperties("RegisterViewResolver").getProperties(uniqueID);
		p.setString(propertyName, value);
	}

	
	/**
	 * 
	 * @param uniqueID name value of property
	 * @param propertyName to assign
	 * @param defaultValue when property does not exist yet.
	 * @return value associated with a particular property for a unique identifier
	 */
	public static String getIdBasedProperty(String uniqueID, String propertyName, String defaultValue) {
		Properties p = Properties.getDefault().getProperties("RegisterViewResolver").getProperties(uniqueID);
		// The default is returned while the property has never been set for this ID.
		return p.getString(propertyName, defaultValue);
	}

	
	/**
	 * 
	 * @param symbolName to assign
	 * @param propertyName to assign
	 * @param value to assign
	 */
	public static void setProperty(String symbolName, String propertyName, String value) {
		// Same node layout as the ID-based setters, keyed by symbol name; an ID equal to a symbol
		// name shares its settings.
		Properties p = Properties.getDefault().getProperties("RegisterViewResolver").getProperties(symbolName);
		p.setString(propertyName, value);
	}
		

	/**
	 * 
	 * @param symbolName value of property
	 * @param propertyName to assign
	 * @param defaultValue when property does not exist yet.
	 * @return value associated with the property for the symbol
	 */
	public static String getProperty(String symbolName, String propertyName, String defaultValue) {
		Properties p = Properties.getDefault().getProperties("RegisterViewResolver").getProperties(symbolName);
		return p.getString(propertyName, defaultValue);
	}


	/**
	 * 
	 * @param symbolName to assign
	 * @param propertyName to assign
	 * @param value int value assigned
	 */
	public static void setIntProperty(String symbolName, String propertyName, int value) {
		Properties p = Properties.getDefault().getProperties("RegisterViewResolver").getProperties(symbolName);
		// Stored as an int; read it back with getIntProperty.
		p.setInt(propertyName, value);
	}
		

	/**
	 * 
	 * @param symbolName value of property
	 * @param propertyName to assign
	 * @param defaultValue when property does not exist yet.
	 * @return int value assigned..
	 */
	public static int getIntProperty(String symbolName, String propertyName, int defaultValue) {
		// Returns the default while the property has never been set for this symbol.
		Properties p = Properties.getDefault().getProperties("RegisterViewResolver").getProperties(symbolName);
		return p.getInt(propertyName, defaultValue);
	}

	
}
