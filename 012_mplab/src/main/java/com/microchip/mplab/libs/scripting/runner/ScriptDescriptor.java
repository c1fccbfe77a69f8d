package com.microchip.mplab.libs.scripting.runner;

import java.util.Locale;

/**
 *
 * ScriptDescriptor holds the tool, device and script names, in lower case.
 */
public class ScriptDescriptor {
    
    /**
     * Tool name (platform) that the script is tailored to.
     */
    public final String toolName;
    
    /**
     * The device on which the script would run.
     */
    public final String deviceName;
    
    /**
     * The name of the script.
     */
    public final String scriptName;
    
    /**
     * Sets a script descriptor for the custom script.
     * @param tool The tool for which the script is optimized (e.g. PKOB4)
     * @param device The device on which the script would run (e.g. PIC32MZ2048EFH100)
     * @param scriptName The name of the script as per the ScriptFinder algo
     */
    public ScriptDescriptor(String tool, String device, String scriptName)
        {
        // All three names are lowercased with the ENGLISH locale so comparisons do not depend on
        // the default locale; for example, Turkish would turn "I" into a dotless i. A null
        // argument throws.
        toolName = tool.toLowerCase(Locale.ENGLISH);
        deviceName = device.toLowerCase(Locale.ENGLISH);
        this.scriptName = scriptName.toLowerCase(Locale.ENGLISH);
        }
    
}
