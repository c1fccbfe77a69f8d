/*
 * Persists string and int settings in the NetBeans debugger's default Properties, nested first
 * under the fixed node "SymbolViewResolver" and then under a caller-supplied symbol name or unique
 * id. Every method looks the node up again on each call, so the class holds no state and calls
 * need no particular order.
 */
package com.microchip.mplab.mdbcore.symbolview;

import org.netbeans.api.debugger.Properties;

public final class PropertyUtils {

    /**
     * Package-private and empty, since every member is static.
     */
    PropertyUtils() {
    }

    /** Stores a string property under the given unique id.
     * @param uniqueID
     * @param propertyName
     * @param value
     */
    public static void setIdBasedProperty(String uniqueID, String propertyName, String value) {
        Properties p = Properties.getDefault().getProperties("SymbolViewResolver").getProperties(uniqueID);
        p.setString(propertyName, value);
    }

    /** Retrieves a string property stored under the given unique id.
     * @param uniqueID
     * @param propertyName
     * @param defaultValue
     */
    public static String getIdBasedProperty(String uniqueID, String propertyName, String defaultValue) {
        Properties p = Properties.getDefault().getProperties("SymbolViewResolver").getProperties(uniqueID);
        return p.getString(propertyName, defaultValue);
    }

    /**
     * Uses the same node path as setIdBasedProperty, so a symbol named "x" and an id "x" read and
     * write the same entries.
     */
    public static void setProperty(String symbolName, String propertyName, String value) {
        Properties p = Properties.getDefault().getProperties("SymbolViewResolver").getProperties(symbolName);
        p.setString(propertyName, value);
    }

    public static String getProperty(String symbolName, String propertyName, String defaultValue) {
        Properties p = Properties.getDefault().getProperties("SymbolViewResolver").getProperties(symbolName);
        return p.getString(propertyName, defaultValue);
    }

    public static void setIntProperty(String symbolName, String propertyName, int value) {
        Properties p = Properties.getDefault().getProperties("SymbolViewResolver").getProperties(symbolName);
        p.setInt(propertyName, value);
    }

    /**
     * Returns defaultValue when no int is stored under propertyName for this symbol.
     */
    public static int getIntProperty(String symbolName, String propertyName, int defaultValue) {
        Properties p = Properties.getDefault().getProperties("SymbolViewResolver").getProperties(symbolName);
        return p.getInt(propertyName, defaultValue);
    }
}
