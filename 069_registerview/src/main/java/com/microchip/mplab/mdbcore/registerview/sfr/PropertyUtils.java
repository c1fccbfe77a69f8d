package com.microchip.mplab.mdbcore.registerview.sfr;

import com.microchip.mplab.mdbcore.registerview.RegisterViewDefault;

import java.util.prefs.Preferences;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

public final class PropertyUtils {

    /**
     * Holder idiom: the provider is resolved on the first getPrefs call, not when PropertyUtils
     * loads.
     */
    static class LazyHolder
        {
        /**
         * Null when no provider is registered in the default Lookup.
         */
        private static final NbPreferences.Provider PROVIDER =
                Lookup.getDefault().lookup(NbPreferences.Provider.class);

        /**
         * Fallback used when no provider is registered; it stores under the user preferences node
         * for the package of RegisterViewDefault.
         */
        private static final Preferences INSTANCE =
                new NbPreferences.Provider() {
                    public Preferences preferencesForModule(
                            Class arg0) {
                            return Preferences.userNodeForPackage(arg0);
                        }

                    public Preferences preferencesRoot() {
                            return Preferences.userRoot();
                        }
                }.preferencesForModule(RegisterViewDefault.class);

        static Preferences getPrefs() {
            if (PROVIDER == null) {
                return INSTANCE;
            } else {
                return PROVIDER.preferencesForModule(RegisterViewDefault.class);
            }
        }
    }

    /**
     * Removes a property stored for a unique ID
     */

    public static void remove(String uID,String prop){
        LazyHolder.getPrefs().remove(makeUniquePropertyAndID(uID,prop));
    }

    private static String makeUniquePropertyAndID(String ID, String property)
    {
        // Keys are not escaped, so ID "a.b" with property "c" and ID "a" with property "b.c" share
        // the key "a.b.c".
        return (ID + "." + property);
    }

    /**
     * storing properties and associate them with unique IDs
     */
    public static void setIdBasedProperty(String ID, String property, String value)
    {
        // setIdBasedProperty and setProperty write the same key, so either getter reads values
        // stored by either setter.
        LazyHolder.getPrefs().put(makeUniquePropertyAndID(ID, property), value);

    }

    /**
     * get a given property for a unique ID
     * return defaultVal if ID is not found or property is not defined for this ID
     */
    public static String getIdBasedProperty(String ID, String property, String defaultVal)
    {
        return (LazyHolder.getPrefs().get(makeUniquePropertyAndID(ID, property), defaultVal));
    }

    /**
     * Allows storing properties and associate them with unique IDs
     */
    public static void setProperty(String ID, String property, String value)
    {
        LazyHolder.getPrefs().put(makeUniquePropertyAndID(ID, property), value);

    }

    /**
     * get a property for a unique ID
     * return defaultVal if ID is not found or property is not defined for this ID
     */
    public static String getProperty(String ID, String property, String defaultVal)
    {
        return (LazyHolder.getPrefs().get(makeUniquePropertyAndID(ID, property), defaultVal));
    }

    /**
     * The Integer is unboxed, so a null value throws NullPointerException; getIntProperty likewise
     * needs a non-null default.
     */
    public static void setIntProperty(String id, String property, Integer value) {
        LazyHolder.getPrefs().putInt(makeUniquePropertyAndID(id, property), value);
    }

    public static int getIntProperty(String id, String property, Integer defaultValue) {
        return LazyHolder.getPrefs().getInt(makeUniquePropertyAndID(id, property), defaultValue);
    }
}
