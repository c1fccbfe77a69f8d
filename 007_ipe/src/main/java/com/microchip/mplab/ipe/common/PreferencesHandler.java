/*
 * Lazily created singleton that owns the user and core preference objects and keeps a Properties
 * copy of the core settings. The fetch methods build fresh preference objects, and the core fetch
 * also loads every stored core key into the Properties cache. The save, clear and setCoreProps
 * methods dereference these fields, so a fetch or set call must come first. setCoreProps writes
 * entries into the core node without flushing them; saveCorePreferences performs the flush.
 */
package com.microchip.mplab.ipe.common;

import java.util.Map;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.openide.util.Exceptions;

public class PreferencesHandler {

    private static PreferencesHandler thisInstance;
    private UserPreferences userPrefs;
    private CorePreferences corePrefs;
    /**
     * Cache of core settings: starts empty, gains entries on each core fetch and is replaced
     * outright by setCoreProps.
     */
    private Properties coreProps = new Properties();

    private PreferencesHandler() {
    }

    public static PreferencesHandler getSingletonInstance() {
        if (thisInstance != null) {
            return thisInstance;
        }
        thisInstance = new PreferencesHandler();
        return thisInstance;
    }

    public boolean saveUserPreferences() {
        boolean retVal;
        try {
            // flush() pushes pending changes to the backing store; only BackingStoreException
            // becomes false, and any other exception propagates.
            userPrefs.getPreferences().flush();
            retVal = true;
        } catch (BackingStoreException ex) {
            retVal = false;
        }
        return retVal;
    }

    public boolean saveCorePreferences() {
        boolean retVal;
        try {
            corePrefs.getPreferences().flush();
            retVal = true;
        } catch (BackingStoreException ex) {
            retVal = false;
        }
        return retVal;
    }

    public UserPreferences fetchUserPreferencesInst() {
        userPrefs = new UserPreferences();
        return this.userPrefs;
    }

    public CorePreferences fetchCorePreferencesInst() {
        // Each call discards the previous core object and creates a new one.
        corePrefs = new CorePreferences();
        Preferences prefsList = corePrefs.getPreferences();

        String[] keysList = null;

        try {
            keysList = prefsList.keys();
        } catch (BackingStoreException ex) {
            Exceptions.printStackTrace(ex);
        }

        for (String key : keysList) {
            // The default passed is the key itself, so a key that vanished after keys() maps to
            // its own name, e.g. "a" -> "a"; entries add to the existing cache, and keys from
            // earlier loads stay until clearCoreProps.
            coreProps.put(key, prefsList.get(key, key));
        }

        return this.corePrefs;
    }

    public void setCoreProps(Properties props) {
        // The passed object itself becomes the cache; each entry is stored as strings in the core
        // node, while keys in the node that are absent from props are left untouched.
        coreProps = props;
        if (!props.isEmpty()) {
            for (Map.Entry<Object, Object> e : props.entrySet()) {
                corePrefs.getPreferences().put(e.getKey().toString(), e.getValue().toString());
            }
        }
    }

    public void ClearSettings() {
        try {
            // User settings are cleared first, so a failure there leaves core settings uncleared;
            // clear() removes this node's keys but not child nodes, and nothing is flushed here.
            userPrefs.getPreferences().clear();
            corePrefs.getPreferences().clear();
        } catch (BackingStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public Properties getCoreProps() {
        return coreProps;
    }

    public void clearCoreProps() {
        if ((coreProps != null) && !coreProps.isEmpty()) {
            coreProps.clear();
        }
    }

    public void setUserPreferencesInstance(UserPreferences obj) {
        userPrefs = obj;
    }

    public UserPreferences getUserPreferencesInstance() {
        return userPrefs;
    }

    public void setCorePreferencesInstance(CorePreferences obj) {
        corePrefs = obj;
    }

    public CorePreferences getCorePreferencesInstance() {
        return corePrefs;
    }
}
