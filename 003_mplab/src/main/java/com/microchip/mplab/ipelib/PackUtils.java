/*
 * Answers device family pack questions for a named device through the pack manager service's
 * repository provider: whether the device or its latest installed compatible pack is deprecated,
 * which pack replaces it, and which installed releases are compatible. The deprecation and
 * replacement queries both go through getInstalledLatestCompatibleDFP, which passes the IDE
 * version from getMPLABXVersion. Most methods catch any exception, log it at INFO and return a
 * default such as false, "NA", null or the list built so far. One shared instance is created on
 * first use and also holds a pack context stored by SetPackInfo.
 */
package com.microchip.mplab.ipelib;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.packmanagerservice.interfaces.DeviceProvider;
import com.microchip.mplab.libs.packmanagerservice.interfaces.MPLABPackContext;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRelease;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRepoProvider;
import com.microchip.mplab.libs.packmanagerservice.packmanagerservicefactory.PackManagerService;
import com.microchip.mplab.logger.MPLABLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

public final class PackUtils {

    private final PackRepoProvider packRepoProvider = PackManagerService.getPackRepoProvider();
    private final DeviceProvider deviceProvider = PackManagerService.getDeviceProvider();
 
    /**
     * Stays null until SetPackInfo is called, so GetPackInfo returns null before then.
     */
    private MPLABPackContext pack = null;

    private static PackUtils packUtils;
    
    private PackUtils(){
        
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PackUtils getPackUtils() {
        if (packUtils != null) {
            return packUtils;
        } else {
            packUtils = new PackUtils();
            return packUtils;
        }
    }
    
    
    public boolean isDeviceDeprecated(String deviceName) {
        // The lookup is outside the try, but if it returns null, the NullPointerException from
        // isDeprecated is caught and the method returns false.
        Device device = packRepoProvider.getDevice(deviceName);
        boolean result = false;
        try {
            result = device.isDeprecated();

        } catch (Exception e) {
            MPLABLogger.mplog.log(Level.INFO, e.toString());
        }
        return result;
    }

    public boolean isPackDeprecated(String deviceName) {
        boolean result = false;

        // When no compatible pack is installed this is null, so getName throws inside the try and
        // the result stays false.
        MPLABPackContext toInstall = getInstalledLatestCompatibleDFP(deviceName);

        try {
            result = packRepoProvider.isPackDeprecated(toInstall.getName());
        } catch (Exception e) {
            MPLABLogger.mplog.log(Level.INFO, e.toString());
        }
        return result;
    }

    public String getReplacementForDeprecatedPack(String deviceName) {
        String result = "NA";

        MPLABPackContext toInstall = getInstalledLatestCompatibleDFP(deviceName);

        // Returns "NA" when there is no installed compatible pack or the repository reports no
        // replacement for it.
        if (toInstall != null) {
            MPLABPackContext replacementPack = packRepoProvider.getReplacementPack(toInstall.getName());
            if (replacementPack != null) {
                result = replacementPack.getName();
            }
        }
        return result;
    }

    public MPLABPackContext getInstalledLatestCompatibleDFP(String deviceName) {
        MPLABPackContext result = null;

        try {
            // Uses the fixed tool name "MPLAB X IDE" with the version reported by the IDE, and
            // returns null if the lookup throws.
            result = packRepoProvider.getLatestInstalledCompatibleDFP(deviceName, "MPLAB X IDE", getMPLABXVersion());
        } catch (Exception e) {
            MPLABLogger.mplog.log(Level.INFO, e.toString());
        }
        return result;
    }

    public String getMPLABXVersion() {
        String version = "0.0";
        // Falls back to "0.0" when no version entry is present; the entry's value is the version
        // and its key is the name read by getMPLABXName.
        Optional<Map.Entry<String, String>> MPLABIPEVersionInfo = DeviceSupport.getMPLABIPEVersionInfo();
        if (MPLABIPEVersionInfo.isPresent()) {
            if (!"0.0".equalsIgnoreCase(MPLABIPEVersionInfo.get().getValue())) {
                version = MPLABIPEVersionInfo.get().getValue();
            }
        }
        return version;
    }

    public String getMPLABXName() {
        String name = "";
        Optional<Map.Entry<String, String>> MPLABIPEVersionInfo = DeviceSupport.getMPLABIPEVersionInfo();
        if (MPLABIPEVersionInfo.isPresent()) {
            if (!MPLABIPEVersionInfo.get().getKey().isEmpty()) {
                name = MPLABIPEVersionInfo.get().getKey();
            }
        }
        return name;
    }

    public List<PackRelease> getInstalledCompatiblePackReleases(String deviceName, String packType) {

        List<PackRelease> installedRelaseNames = new ArrayList<>();
        List<PackRelease> installedCompatibleReleases = new ArrayList<>();
        try {
            installedRelaseNames = packRepoProvider.getInstalledReleases(deviceName);
            for (PackRelease release : installedRelaseNames) {
                MPLABPackContext iPack = new MPLABPackContext(deviceName, release.getVersion(), release.getVendor());
                // Each release becomes a pack context built from the device name, version and
                // vendor, and it is kept only if the repository finds it compatible with packType
                // and the current IDE name and version.
                if (packRepoProvider.isPackCompatible(packType, iPack, getMPLABXName(), getMPLABXVersion())) {
                    installedCompatibleReleases.add(release);
                }
            }
        } catch (Exception e) {
            // An exception partway through the loop returns only the releases accepted before it.
            MPLABLogger.mplog.log(Level.INFO, e.toString());
        }
        return installedCompatibleReleases;
    }

    public void UpdateCache() {
        try {
            packRepoProvider.updateCache();
        } catch (Exception e) {
            MPLABLogger.mplog.log(Level.INFO, e.toString());
        }
    }
    
    public void SetPackInfo (String name, String version, String vendor) {
        pack = new MPLABPackContext(name, version, vendor);
    }
    
    public MPLABPackContext GetPackInfo () {
        return pack;
    }

}
