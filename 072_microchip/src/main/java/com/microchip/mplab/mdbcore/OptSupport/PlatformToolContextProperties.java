/*
 * A Properties set that also carries an Assembly, which subclasses read through the protected
 * field.
 */
package com.microchip.mplab.mdbcore.OptSupport;

import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Properties;

public class PlatformToolContextProperties extends Properties {
    
    protected Assembly assembly;
    
    public void setAssembly(Assembly val)
    {
        assembly=val;
    }
    
    public Assembly getAssembly()
    {
        return assembly;
    }   
}
