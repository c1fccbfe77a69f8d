/*
 * Works out per-configuration option properties for the XC8 compiler when the object is built. The
 * constructor runs four steps, and each one writes suppress flags or license facts into the
 * inherited property store through setProperty. The license step caches the owned license per
 * toolchain bin directory in a static map. The other steps hide options by device family,
 * operating system and toolchain version. getLicenseLevelSetting falls back on the license
 * property the constructor stored, so it depends on construction having finished.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.EmbeddedProjectSupport;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LanguageToolRuntimePropertiesAccessor;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.spi.ILicensingInfoProvider;
import com.microchip.mplab.nbide.embedded.spi.LicenseLevel;
import com.microchip.mplab.nbide.toolchainCommon.LTUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.openide.util.Exceptions;
import org.openide.util.Utilities;

public class XC8RuntimeProperties extends LanguageToolRuntimePropertiesAccessor {
    
    /**
     * Resolves the level in three tiers: the project's synthesized "operation-mode" option, then
     * the stored license emission, then "free". A name that LicenseLevel.fromString does not
     * recognize also ends as FREE, so the method never returns null.
     */
    public LicenseLevel getLicenseLevelSetting() {
        String licenseName = null;
        if(null != getConf() &&  null != getDesc() && null != getDesc().getProject()) {
            licenseName = EmbeddedProjectSupport.getSynthesizedOption(getDesc().getProject(), getConf(), "HI-TECH-COMP", "operation-mode", null);
            if(licenseName == null) { // fall back to the license property set at construction
                licenseName = getProperty("opt-xc8-compiler-operation_mode.license");
            }
        } else {
            // Without a configuration, descriptor or project, no lookup is tried and the "free"
            // default below applies.
            MPLABLogger.mplog.log(Level.SEVERE, "XC8SystemDefineProvider::getLicenseLevelSetting, could not retrieve the project object.");
        }
        
        if (null == licenseName) {
            MPLABLogger.mplog.log(Level.SEVERE, "XC8SystemDefineProvider::getLicenseLevelSetting, could not determine the license setting.");
            licenseName = "free"; // presume the default if not set
        }
        LicenseLevel ret = LicenseLevel.fromString(licenseName);
        if (null == ret) {
            MPLABLogger.mplog.log(Level.SEVERE, "XC8SystemDefineProvider::getLicenseLevelSetting, could not determine the license setting.");
            ret = LicenseLevel.FREE; // for unexpected states leave the default
        }
        return ret;
    }
    
    /**
     * Static, so every instance shares it. Nothing here removes entries, so each bin directory is
     * asked for its license only once while the class is loaded.
     */
    private static Map<String, LicenseLevel> mapOfInstallationDirToLicenseType = new HashMap<String, LicenseLevel>();

    public XC8RuntimeProperties(MakeConfigurationBook desc, MakeConfiguration conf) {
        super(desc, conf);
        // super(desc, conf) must come first because it supplies the store and fields that the
        // steps use. The four steps write disjoint keys, so their order among themselves does not
        // change the result.
        suppressBasedOnlyOnLicense(conf);
        suppressBasedOnlyOnFamily(conf);
        supressResponseFileOption(conf);
        suppressStackOptions(conf);
    }
    
    /**
     * The main stack option is always shown. The low-priority interrupt stack option is shown for
     * PIC18 and Midrange, and the high-priority one only for PIC18. For example, a Midrange device
     * gives main=false, low=false and high=true, while a missing assembly or device hides both
     * interrupt options.
     */
    private void suppressStackOptions(MakeConfiguration conf) {
        boolean suppressMain = false;
        boolean suppressLow = true;
        boolean suppressHigh = true;
        if (assembly != null) {
            xPIC dev = assembly.GetDevice();
            if (dev != null) {
                FamilyDefinitions.Family family = dev.getFamily();
                if (family.equals(FamilyDefinitions.Family.PIC18)) {
                    suppressLow = false;
                    suppressHigh = false;
                }
                if (family.equals(FamilyDefinitions.Family.Midrange)) {
                    suppressLow = false;
                }
            }
        }
        setProperty("opt-xc8-main-stack-size.suppress", Boolean.toString(suppressMain));
        setProperty("opt-xc8-interrupt-low-stack-size.suppress", Boolean.toString(suppressLow));
        setProperty("opt-xc8-interrupt-high-stack-size.suppress", Boolean.toString(suppressHigh));
    }
    
    /**
     * Publishes one license as five properties: its emission string, free and non-free flags that
     * are always opposites, and std or pro flags that are set when its code reaches the code of
     * STD or PRO.
     */
    private void suppressBasedOnlyOnLicense(MakeConfiguration conf) {
        String pathToBin = LTUtils.pathToBin(conf);
        LicenseLevel license;
        if(mapOfInstallationDirToLicenseType.containsKey(pathToBin)) {
            license = mapOfInstallationDirToLicenseType.get(pathToBin);
        } else {
            license = getBestOwnedLicense(conf, pathToBin);
            // A miss stores whatever came back, including the FREE fallback after a failed lookup.
            mapOfInstallationDirToLicenseType.put(pathToBin, license);
        }
        setProperty("opt-xc8-compiler-operation_mode.license", license.emission);
        setProperty("opt-xc8-compiler-operation_mode.free_license", Boolean.toString(license == LicenseLevel.FREE));
        setProperty("opt-xc8-compiler-operation_mode.non_free_license", Boolean.toString(license != LicenseLevel.FREE));
        setProperty("opt-xc8-compiler-operation_mode.std_enabled", Boolean.toString(license.code >= LicenseLevel.STD.code));
        setProperty("opt-xc8-compiler-operation_mode.pro_enabled", Boolean.toString(license.code >= LicenseLevel.PRO.code));
    }
    
    /**
     * Any exception while reaching or querying the licensing provider is logged, and FREE is
     * returned instead.
     */
    private LicenseLevel getBestOwnedLicense(MakeConfiguration conf, String pathToBin) {
        LicenseLevel license = LicenseLevel.FREE;
        try {
            ILicensingInfoProvider licInfoProvider = conf.getLanguageToolchain().getToolchain().getLicensingInfoProvider();
            license = licInfoProvider.getBestOwnedLicense();
        }
        catch(Exception ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "HitechRuntimeProperties::suppressBasedOnlyOnLicense, could not determine license type for HI-TECH toolchain: " + pathToBin, ex);
        }
        return license;
    }

    /**
     * On a PIC18, the calibration, backup-reset and managed-stack linker options are hidden. Every
     * other family hides the external memory, errata, default config and peripheral library
     * options. An empty chip name or a DeviceSupportException hides nothing.
     */
    private void suppressBasedOnlyOnFamily(MakeConfiguration conf) {
        String deviceName = XC8ChipDependentProperties.chipname(conf);
        if (!deviceName.isEmpty()) {
            try {
                DeviceSupport deviceSupport = DeviceSupport.getInstance();
                DeviceSupport.Device dev = deviceSupport.getDeviceFromDeviceName(deviceName);
                FamilyDefinitions.Family family = dev.getFamily();
                if (family == FamilyDefinitions.Family.PIC18) {
                    setProperty("opt-xc8-linker-calib_osc.suppress", "true");
                    setProperty("opt-xc8-linker-alt_osc_calib_val.suppress", "true");
                    setProperty("opt-xc8-linker-backup_reset.suppress", "true");
                    setProperty("opt-xc8-linker-managed_stack.suppress", "true");
                } else {
                    setProperty("opt-xc8-global-external_memory.suppress", "true");
                    setProperty("opt-xc8-linker-errata.suppress", "true");
                    setProperty("opt-xc8--default_config.suppress", "true");
                    setProperty("opt-xc8-linker-perif_lib.suppress", "true");
                }
            } catch (DeviceSupportException ex) {
                Exceptions.printStackTrace(ex);
            }
        } else {
            MPLABLogger.mplog.log(Level.SEVERE, "XC8SystemDefineProvider::macroCHIPFAMILY, could not compute the chip name.");
        }
    }

    /**
     * The option stays hidden unless the platform is Windows and the version parses as a float of
     * at least 1.01. For example, "1.12" shows the option, while "1.00" or an unparsable "1.01a"
     * keeps "true".
     */
    private void supressResponseFileOption(MakeConfiguration conf) {
        String value = "true";
        if (Utilities.isWindows()) {
            String version = conf.getLanguageToolchain().getVersion().getValue();
            if (version != null && version.length() > 0) {
                try {
                    Float fVersion = Float.valueOf(version);
                    if (fVersion >= 1.01F) {
                        value = "false";
                    }
                } catch (NumberFormatException ex) {
                }
            }
        }
        setProperty("opt-xc8-linker-response-files.suppress", value);
    }
}
