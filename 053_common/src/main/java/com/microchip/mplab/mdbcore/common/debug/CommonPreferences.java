/*
 * Stores string, int, long and boolean settings in one java.util.prefs node named
 * "CommonPreferences", under keys built from an id, a dot and a property name. Every accessor asks
 * LazyHolder.getPrefs() for the node on each call. When that yields null, the resulting
 * NullPointerException is caught, so setters and remove do nothing and getters return the caller's
 * default.
 */
package com.microchip.mplab.mdbcore.common.debug;

import java.util.prefs.Preferences;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

public final class CommonPreferences {

    // Lazy holder so the preferences are only looked up on first use.
    private static class LazyHolder {

        private static final NbPreferences.Provider PROVIDER = Lookup.getDefault().lookup(NbPreferences.Provider.class);
        /**
         * Only preferencesRoot() of this anonymous provider is called, so the fallback node is the
         * "CommonPreferences" child of the user root; it is created when LazyHolder is first
         * initialized, whether or not a registered provider exists.
         */
        private static final Preferences INSTANCE = new NbPreferences.Provider() {

            @Override
            public Preferences preferencesForModule(Class cls) {
                return Preferences.userNodeForPackage(cls).node("CommonPreferences");
            }

            @Override
            public Preferences preferencesRoot() {
                return Preferences.userRoot();
            }
        }.preferencesRoot().node("CommonPreferences");

        // May return null when no provider is registered and default
        // persistence is disabled; callers catch the resulting NullPointerException.
        static Preferences getPrefs() {
            if (PROVIDER == null) {
            // Let system property override default behavior.
            String disable = System.getProperty("com.microchip.mdbcore.disable.default.persistence", "false");
            // The property is read on every call; any casing of "false", which is also the default
            // when unset, selects the fallback node, and any other value, such as "true", disables
            // storage.
            if (disable.compareToIgnoreCase("false") == 0) {
                return INSTANCE;
            }
            return null;
            }
            // With a registered provider, the node is the provider's node for this class's module,
            // with a further "CommonPreferences" child.
            return PROVIDER.preferencesForModule(CommonPreferences.class).node("CommonPreferences");
        }
    }

    // Keep the naming and class relationship scoped and distinct to prevent collisions.
    private static String makeUniquePropertyAndID(String Id, String Property) {
        // For example ("watches", "MDBWatchDefaulValueFormat") gives
        // "watches.MDBWatchDefaulValueFormat"; since the dot is not escaped, ("a.b", "c") and
        // ("a", "b.c") map to the same key.
        return Id + "." + Property;
    }

    public static void remove(String uniqueID, String propertyName) {
        try {
            LazyHolder.getPrefs().remove(makeUniquePropertyAndID(uniqueID, propertyName));
        } catch (java.lang.NullPointerException ex) {
            // Do nothing
        }
    }

    public static void setProperty(String uniqueID, String propertyName, String value) {
        try {
            // Preferences.put also throws NullPointerException for a null value, so a null value
            // is silently dropped by the same catch; keys longer than Preferences.MAX_KEY_LENGTH
            // throw IllegalArgumentException, which is not caught.
            LazyHolder.getPrefs().put(makeUniquePropertyAndID(uniqueID, propertyName), value);
        } catch (java.lang.NullPointerException ex) {
            // Do nothing
        }
    }

    // Falls back to the default value when no preferences are available.
    public static String getProperty(String uniqueID, String propertyName, String defaultValue) {
        try {
            return LazyHolder.getPrefs().get(makeUniquePropertyAndID(uniqueID, propertyName), defaultValue);
        } catch (java.lang.NullPointerException ex) {
            // Do nothing
        }
        // Reached only after the catch, when no node is available.
        return defaultValue;
    }

    public static void setIntProperty(String uniqueID, String propertyName, int value) {
        try {
            LazyHolder.getPrefs().putInt(makeUniquePropertyAndID(uniqueID, propertyName), value);
        } catch (java.lang.NullPointerException ex) {
            // Do nothing
        }
    }

    public static int getIntProperty(String uniqueID, String propertyName, int defaultValue) {
        try {
            // A stored string that does not parse as an int also makes getInt return defaultValue.
            return LazyHolder.getPrefs().getInt(makeUniquePropertyAndID(uniqueID, propertyName), defaultValue);
        } catch (java.lang.NullPointerException ex) {
            // Do nothing
        }
        return defaultValue;
    }

    public static void setLongProperty(String uniqueID, String propertyName, long value) {
        try {
            LazyHolder.getPrefs().putLong(makeUniquePropertyAndID(uniqueID, propertyName), value);
        } catch (java.lang.NullPointerException ex) {
            // Do nothing
        }
    }

    public static long getLongProperty(String uniqueID, String propertyName, long defaultValue) {
        try {
            return LazyHolder.getPrefs().getLong(makeUniquePropertyAndID(uniqueID, propertyName), defaultValue);
        } catch (java.lang.NullPointerException ex) {
            // Do nothing
        }
        return defaultValue;
    }

    public static void setBooleanProperty(String uniqueID, String propertyName, boolean value) {
        try {
            LazyHolder.getPrefs().putBoolean(makeUniquePropertyAndID(uniqueID, propertyName), value);
        } catch (java.lang.NullPointerException ex) {
            // Do nothing
        }
    }

    public static boolean getBooleanProperty(String uniqueID, String propertyName, boolean defaultValue) {
        try {
            // getBoolean recognizes only "true" or "false", ignoring case; any other stored string
            // returns defaultValue.
            return LazyHolder.getPrefs().getBoolean(makeUniquePropertyAndID(uniqueID, propertyName), defaultValue);
        } catch (java.lang.NullPointerException ex) {
            // Do nothing
        }
        return defaultValue;
    }
}
