/*
 * Stores per-symbol settings as string or int entries in one user preferences node, under keys
 * made by joining an ID (or symbol name) and a property name with a dot. Every accessor is static
 * and gets the node from LazyHolder.getPrefs. That method asks the NbPreferences.Provider found in
 * the default Lookup for the node of SymbolViewDefault. If no provider is registered, it uses a
 * fallback node built through java.util.prefs from that class's package.
 */
package com.microchip.mplab.mdbcore.symbolview;

import java.util.prefs.Preferences;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

/**
 * Extend default preferences <b>wrapper</b> class using defined utility functions.<br>
 * Default preferences node uses class package name.
 */
public final class PropertyUtils 
{   
    /**
     * Nested holder whose static fields are set up the first time getPrefs is called, not when
     * PropertyUtils itself is loaded.
     */
    static class LazyHolder {
        private static final NbPreferences.Provider PROVIDER = Lookup.getDefault().lookup(NbPreferences.Provider.class);
        private static final Preferences INSTANCE;
        static {
            // This anonymous provider is built only to resolve the user node for
            // SymbolViewDefault's package once, and INSTANCE is computed even when PROVIDER
            // exists.
            INSTANCE = new NbPreferences.Provider() {
                public Preferences preferencesForModule(Class clazz) {
                    return Preferences.userNodeForPackage(clazz);
                }
                public Preferences preferencesRoot() {
                    return Preferences.userRoot();
                }
            }.preferencesForModule(SymbolViewDefault.class);
        }
        static Preferences getPrefs() {
            // PROVIDER is null when the default Lookup holds no NbPreferences.Provider.
            if( PROVIDER == null) return INSTANCE;
            return PROVIDER.preferencesForModule(SymbolViewDefault.class);
        }
    }

    public static void remove(String uniqueID, String propertyName) 
    {
        LazyHolder.getPrefs().remove(makeUniquePropertyAndID(uniqueID, propertyName));
    }

    /**
     * For example ("U1", "color") gives "U1.color"; neither part is escaped, so ("a.b", "c") and
     * ("a", "b.c") address the same entry.
     */
    private static String makeUniquePropertyAndID(String Id, String Property) 
    {
        return Id + "." + Property;
    }

    public static void setIdBasedProperty(String uniqueID, String propertyName, String value) 
    {        
        LazyHolder.getPrefs().put(makeUniquePropertyAndID(uniqueID, propertyName), value);
    }

    public static String getIdBasedProperty(String uniqueID, String propertyName, String defaultValue) 
    {
        return LazyHolder.getPrefs().get(makeUniquePropertyAndID(uniqueID, propertyName), defaultValue);
    }

    /**
     * Builds keys the same way as the ID-based methods, so both pairs read and write the same
     * entries.
     */
    public static void setProperty(String symbolName, String propertyName, String value) {
        
        LazyHolder.getPrefs().put(makeUniquePropertyAndID(symbolName, propertyName), value);
    }

    public static String getProperty(String symbolName, String propertyName, String defaultValue) {
        
        return LazyHolder.getPrefs().get(makeUniquePropertyAndID(symbolName, propertyName), defaultValue);
    }

    public static void setIntProperty(String symbolName, String propertyName, Integer value) 
    {
        LazyHolder.getPrefs().putInt(makeUniquePropertyAndID(symbolName, propertyName), value);
    }
    
    /**
     * An entry that is absent or cannot be read as an int yields defaultValue; a null
     * defaultValue, or a null value in setIntProperty, fails on unboxing with
     * NullPointerException.
     */
    public static int getIntProperty(String symbolName, String propertyName, Integer defaultValue) 
    {
        return LazyHolder.getPrefs().getInt(makeUniquePropertyAndID(symbolName, propertyName), defaultValue);
    }
}
