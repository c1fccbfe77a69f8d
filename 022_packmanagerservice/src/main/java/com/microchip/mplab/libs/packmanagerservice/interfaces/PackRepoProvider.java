/*
 * Declares operations on pack repositories: finding repository and pack locations, devices and
 * installed packs, installing and uninstalling releases, checking online availability, and
 * choosing packs compatible with a device and a toolchain name and version. Most methods name a
 * pack release by MPLABPackContext. The exceptions are uninstallPack, which takes name, vendor and
 * version as separate strings, and getCMSISPack, which takes only a version string. Install and
 * uninstall report a Status, while the other methods return contexts, packs, releases, devices or
 * flags.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface PackRepoProvider {

    /**
     * Only SUCCESS marks a completed operation; each of the other four values names where a
     * failure arose.
     */
    public enum Status {

        CONNECTION_ERROR,
        INSTALLATION_ERROR,
        UNINSTALLATION_ERROR,
        UNKNOWN_ERROR,
        SUCCESS;
    }

    public Path getSystemRepoLocation();
    public Path getUserRepoLocation();
    void updateCache();

    public String getPackLocation(String deviceName, MPLABPackContext context);

    public String getCMSISPackLocation(MPLABPackContext context);
    
    public Device getDevice(String deviceId);
    /**
     * Returns the version of the device found in the given pack context.
     ***/
    public Device getVersionOfDevice(String deviceName, MPLABPackContext context);

    public Device getLatestVersionOfDevice(String deviceName);

    /**
     * <p>Uninstalls the given pack release.</p>
     * 
     * @param packName
     * @param packVendor
     * @param packVersion
     * @return the status of the uninstallation
     */
    public PackRepoProvider.Status uninstallPack(String packName, String packVendor, String packVersion);
    
    /**
     * isPackInstalled, like isAvailableOnline, returns a boxed Boolean, so using the result
     * directly in a condition unboxes it and needs it to be non-null.
     */
    public Boolean isPackInstalled(MPLABPackContext context);
    /**
     * <p>Installs particular pack release</p>
     * 
     * @param context 
     */
    public Status downloadAndInstallPack(MPLABPackContext context);

    public List<String> getInstalledPackVersions(String packName);

    public List<MPLABPackContext> getInstalledPacksAndDependencies(final String deviceName);
    public List<MPLABPackContext> getLatestInstalledPackAndDependencies(final String deviceName);
    public List<Pack> getInstalledPacks();

    MPLABPackContext getLatestInstalledCompatibleDFP(String deviceName, String toolchain, String toolchainVersion);
    
    MPLABPackContext getLatestInstalledCMSISPack();
    
    MPLABPackContext getLatestCMSISPack();

    MPLABPackContext getCMSISPack(String aCurrentPackVersion);

    boolean isPackCompatible(String pBoardDeviceName, MPLABPackContext pkc, String toolchain, String toolchainVersion);

    boolean isPackAvailableOnlineAndCompatible(String dfp, MPLABPackContext dfpMapContext, String toolchain, String toolchainVersion);

    Optional<MPLABPackContext> getLatestCompatiblePackContextFromLocal(String deviceFamily, String toolchain, String toolchainVersion);

    Boolean isAvailableOnline(MPLABPackContext context);

    Optional<PackRelease> getPackReleaseFromLocal(MPLABPackContext context);

    List<PackRelease> getInstalledReleases(String packName);

    public Pack getPackByNameAndVendor(String packName, String packVendor);

    public MPLABPackContext getReplacementPack(String packName);

    /**
     * Both deprecation checks declare throws Exception, so every caller must catch or rethrow a
     * checked exception.
     */
    public boolean isPackDeprecated(String packName) throws Exception;

    public boolean isDeviceDeprecated(String deviceName) throws Exception;

    public boolean isDeviceInPackCompatibleWithCompiler(String pBoardDeviceName, MPLABPackContext aMPLABPackContext, String aToolName, String aToolVersion);

    public boolean hasUpdatesForInstalledPacks(String packName, String packVendor);

    public boolean hasNewPackUpdates(String packName, String packVendor);

    /**
     * Map keys are MPLABPackContext objects, which match by name, version and vendor while
     * ignoring case and location.
     */
    public Map<MPLABPackContext,List<MPLABPackContext>> getLatestInstalledPacksToDependentsMap(String deviceName);

    List<String> getCompatibleToolPacks(String deviceName, String toolchain, String toolchainVersion);
    public List<MPLABPackContext> getLatestCompatibleToolPacks(String deviceName, String toolchain, String toolchainVersion);
    
    boolean isCompatibleToolPackInstalled(String toolName, String deviceName, String toolchain, String toolchainVersion);

    public PackRelease getLatestInstalledCompatibleToolPackRelease(String packName, String deviceName, String toolName, String toolVersion);
    public MPLABPackContext getLatestCompatibleToolPack(String deviceName, String packName, String toolName, String toolVersion);

    public boolean isToolPackAvailableForTool(String toolName);
    public PackRelease getSpecificToolPackRelease(String packName, String packVendor, String packVersion);

    /**
     * isCompatibleSupportInstalled and getLatestCompatibleSupport each come as two overloads, one
     * taking a pack name before the device name and one without it.
     */
    public boolean isCompatibleSupportInstalled(String pName, String deviceName, String toolchain, String toolchainVersion);
    public boolean isCompatibleSupportInstalled(String deviceName, String toolchain, String toolchainVersion);
    public List<MPLABPackContext> getLatestCompatibleSupport(String pName, String deviceName, String toolchain, String toolchainVersion);
    public List<MPLABPackContext> getLatestCompatibleSupport(String deviceName, String toolchain, String toolchainVersion);
    
    /**
     * Checks if a newer DFP is installed which meets the pre-requisites for a device
     * @param deviceName - device for which compliance with newer DFP is check
     * @return true if compliant DFP is found otherwise false
     */
    public boolean isCompatibleDfpInstalled(String deviceName, String toolchain, String toolchainVersion);
            
    public boolean areCompatibleToolPacksInstalled(String deviceName, String toolchain, String toolchainVersion);
    
}
