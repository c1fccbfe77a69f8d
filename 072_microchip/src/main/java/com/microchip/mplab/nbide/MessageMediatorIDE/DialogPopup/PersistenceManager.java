/*
 * Stores and reads string settings through the NetBeans debugger Properties tree, placing each
 * value in a child node named after the property and keyed by that same name. The first pair roots
 * that node at "MessageHandler"; the deprecated pair roots it at a module name the caller gives.
 */
package com.microchip.mplab.nbide.MessageMediatorIDE.DialogPopup;

import org.netbeans.api.debugger.Properties;

public class PersistenceManager {
    
    public static void setPersistedValue(String propertyName, String Value)
    {
        Properties p = Properties.getDefault().getProperties("MessageHandler").getProperties(propertyName);
        p.setString(propertyName, Value);
       
    }
    
    public static String getPersistedValue(String propertyName,String defaultValue)
    {
        Properties p = Properties.getDefault().getProperties("MessageHandler").getProperties(propertyName);
        // Returns defaultValue when nothing is stored; the dialog code passes "false", so an unset
        // opt-out reads as not opted out.
        return p.getString(propertyName, defaultValue);
    }    

    @Deprecated
    public static void setPersistedOptOut(String moduleName, String propertyName, String Value)
    {
        Properties p = Properties.getDefault().getProperties(moduleName).getProperties(propertyName);
        p.setString(propertyName, Value);
    }
    
    @Deprecated
    public static String getPersistedOptOut(String moduleName, String propertyName)
    {
        Properties p = Properties.getDefault().getProperties(moduleName).getProperties(propertyName);
        // An unset value reads as "false".
        return p.getString(propertyName, "false");
    }    
    
}
