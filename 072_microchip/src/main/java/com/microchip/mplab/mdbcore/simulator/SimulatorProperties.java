/*
 * Caches the assembly's tool properties as strings: updateValues copies them into a map that the
 * get methods read, and set writes a change to both the map and the assembly's Properties. Until
 * updateValues or set runs, the cache is empty.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * this class keeps a cached copy of the assembly's tool properties
 * and writes changes back to them
 */
public class SimulatorProperties {
    private Assembly assembly;

    private Map<String,String> values = new HashMap();

    public SimulatorProperties(Assembly assembly) {
        this.assembly = assembly;
    }

    public void updateValues() {
        Properties properties = null;
        if (assembly != null)
            properties = assembly.GetToolProperties();
        if (properties != null) {
            Enumeration propNames = properties.propertyNames();
            if (propNames != null) {
                // Cleared only once a name enumeration exists, so a missing assembly or Properties
                // keeps the previous cache.
                values.clear();
                while (propNames.hasMoreElements()) {
                    String key = (String) propNames.nextElement();
                    String value = properties.getProperty(key);
                    values.put(key, value);
                }
            }
        }
    }

    public String get(String key) {
        return values.get(key);
    }

    public String get(String key, String defaultVal) {
        String retVal = defaultVal;
        // A key that is absent or maps to null yields defaultVal.
        if(values.containsKey(key)) {
            retVal = values.get(key);
            if(retVal == null) {
                retVal = defaultVal;
            }
        }
        return retVal;
    }

    public void set(String key, String newVal) {
        Properties properties = null;
        if (assembly != null)
            properties = assembly.GetToolProperties();
        // Without an assembly or its Properties, the change is left out of the cache too.
        if (properties != null) {
            values.put(key, newVal);
            properties.setProperty(key, newVal);
        }
    }
}
