/*
 * Static helpers that derive device facts for XC16 builds: the device object from the project's
 * assembly, the device name from a make configuration, a shorter name with the family prefix
 * removed, the chip family through a DeviceSupport lookup, and whether a device is a DSP part.
 * When a lookup fails, the helper logs it as severe and returns null, an empty string or false
 * instead of throwing.
 */
package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

import java.util.logging.Level;

import org.netbeans.api.project.Project;

public class XC16LanguageToolchain {
    
    public XC16LanguageToolchain() {
        super();
    }

    /**
     * Returns null when the project is null or has no AssemblyProvider or Assembly; only the last
     * two cases are logged.
     */
    public static xPIC getPic(Project project) {
        xPIC pic = null;
        if (null != project) {
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (provider == null) {
                /* got no chip object */
                MPLABLogger.mplog.log(Level.SEVERE, "XC16LanguageToolchain::getPic, could not get the AssemblyProvider.");
            }
            else {
                Assembly assembly = provider.getAssembly();
                if(assembly == null) {
                    /* got no chip object */
                    MPLABLogger.mplog.log(Level.SEVERE, "XC16LanguageToolchain::getPic, could not get the Assembly.");
                }
                else {
                    pic = assembly.GetDevice();
                }
            }
        }

        return pic;
    }

    /**
     * A null device name becomes an empty string, so callers such as chipnameShort can call string
     * methods on the result.
     */
    public static String chipname(MakeConfiguration projectConf) {
        String deviceName = projectConf.getDevice().getName();
        if (null == deviceName) {
            MPLABLogger.mplog.log(Level.SEVERE, "XC16LanguageToolchain::chipname, could not get the chip name");
            deviceName = "";
        }
        
        return deviceName;
    }

    /**
     * The prefix tests ignore case. "PIC24FJ128GA010" becomes "24FJ128GA010". "dsPIC33FJ256GP710"
     * does not start with "PIC", so it reaches the DSPIC branch and becomes "33FJ256GP710". A name
     * that matches no prefix, the empty name included, is logged and returned unchanged.
     */
    public static String chipnameShort(MakeConfiguration projectConf) {
        String deviceName = chipname(projectConf);
        if (deviceName.toUpperCase().startsWith("RFPIC")) {
            deviceName = deviceName.substring(8);
        }
        else if (deviceName.toUpperCase().startsWith("PIC")) {
            deviceName = deviceName.substring(3);
        }
        else if (deviceName.toUpperCase().startsWith("DSPIC")) {
            deviceName = deviceName.substring(5);
        }
        else {
            MPLABLogger.mplog.log(Level.SEVERE, "XC16LanguageToolchain::chipnameShort, unexpected device name: {0}", deviceName);
        }

        return deviceName;
    }

    /**
     * A null or empty name, or a name DeviceSupport does not know, gives null after logging. A
     * DeviceSupportException is caught and also yields null.
     */
    public static FamilyDefinitions.Family family(String deviceName) {
        FamilyDefinitions.Family family = null;
        if (null == deviceName || deviceName.isEmpty()) {
            MPLABLogger.mplog.log(Level.SEVERE, "XC16LanguageToolchain::family, no device name provided.");
        }
        else {
            try {
                DeviceSupport deviceSupport = DeviceSupport.getInstance();
                DeviceSupport.Device dev = deviceSupport.getDeviceFromDeviceName(deviceName);
                if (null != dev) {
                    family = dev.getFamily();
                }
                else {
                    MPLABLogger.mplog.log(Level.SEVERE, "XC16LanguageToolchain::family, unknown device name: {0}", deviceName);
                }
            }
            catch (DeviceSupportException ex) {
                MPLABLogger.mplog.log(Level.SEVERE, "XC16LanguageToolchain::family, could not compute the chip family.", ex);
            }
        }

        return family;
    }

    /**
     * True when the device name starts with "DSP" in any case, so "dsPIC33..." counts. A null name
     * is logged and gives false.
     */
    public static boolean isDSP(xPIC xPic) {
        String name = xPic.getName();
        if (null == name) {
            MPLABLogger.mplog.log(Level.SEVERE, "XC16LanguageToolchain::hasDSP, could not get the chip name");
            return false;
        }
        return name.toUpperCase().startsWith("DSP");
    }
}
