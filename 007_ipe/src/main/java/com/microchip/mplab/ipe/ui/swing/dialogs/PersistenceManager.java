package com.microchip.mplab.ipe.ui.swing.dialogs;

import org.netbeans.api.debugger.Properties;

/**
 * Static access to the debugger Properties store; all non-deprecated values sit under the single
 * "MessageHandler" node, keyed only by property name.
 */
public class PersistenceManager {
    public static void setPersistedValue(String propertyName, String Value) {
        Properties p = Properties.getDefault().getProperties("MessageHandler");
        p.setString(propertyName, Value);
    }
    public static String getPersistedValue(String propertyName, String defaultValue) {
        Properties p = Properties.getDefault().getProperties("MessageHandler");
        // Returns defaultValue when the key is unset; callers compare the text, so "false" must be
        // stored exactly to mean not opted out.
        return p.getString(propertyName, defaultValue);
    }

    /**
     *
     * @param moduleName
     * @param propertyName
     * @param Value
     * Obsolete!  Replace with setPersistedValue()
     */
    @Deprecated
    public static void setPersistedOptOut(String moduleName, String propertyName, String Value) {
        // The name is used twice, as a child node and as the key inside it, so values live at
        // module/name/name; the get must use the same path to find them.
        Properties p = Properties.getDefault().getProperties(moduleName).getProperties(propertyName);
        p.setString(propertyName,Value);
    }

    /**
     *
     * @param moduleName
     * @param propertyName
     * @return the persisted opt-out value, "false" if none is set
     * Obsolete!  Replace with getPersistedValue()
     */
    @Deprecated
    public static String getPersistedOptOut(String moduleName, String propertyName) {
        Properties p = Properties.getDefault().getProperties(moduleName).getProperties(propertyName);
        return p.getString(propertyName, "false");
    }
}
