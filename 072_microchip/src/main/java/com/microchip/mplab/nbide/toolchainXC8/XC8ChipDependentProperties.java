/*
 * Puts the device name, minus any leading "PIC", into the make property PROCESSOR_NAME when
 * constructed. chipname reads the name from the configuration's device and falls back to an empty
 * string. chipnameShort builds on chipname to strip the prefix.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;
import java.util.logging.Level;

/**
 * Wrapper for chip dependent Make var/value pairs for inclusion manufacturer
 * pre-compiled files in the build process.
 *
 */
public class XC8ChipDependentProperties {
    
    public XC8ChipDependentProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        commandLineProperties.put("PROCESSOR_NAME", chipnameShort(conf));
    }

    /**
     * Never returns null: a missing device name is logged as severe and replaced by an empty
     * string, so callers can apply string methods to the result.
     */
    public static String chipname(MakeConfiguration projectConf) {
	String deviceName = projectConf.getDevice().getName();
        if(null == deviceName) {
            MPLABLogger.mplog.log(Level.SEVERE, "XC8ChipDependentProperties::chipname, could not get the chip name");
            deviceName = "";
        }
	
        return deviceName;
    }
    
    /**
     * Removes only a leading "PIC", for example turning "PIC18F4520" into "18F4520"; other names
     * and the empty fallback pass through unchanged.
     */
    public static String chipnameShort(MakeConfiguration projectConf) {
        String deviceName = chipname(projectConf);
        if (deviceName.startsWith("PIC"))
            deviceName = deviceName.substring(3);
        return deviceName;
    }

}
