// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

import java.nio.file.Path;
import java.util.List;

/**
 * Queries on the installed packs: devices, components, tool packs.
 */
public interface IPackManager {

    Path getSystemRepoLocation();

    Path getUserRepoLocation();

    void updateCache();

    List<IPack> getInstalledPacks();

    /**
     * @return every pack known, installed or listed in the last pack index read
     */
    List<IPack> getLastKnownPackInformation();

    IPack getPackByNameAndVendor(String packName, String packVendor);

    void downloadAndInstallPack(PackContext pack, boolean installDependencies);

    void uninstallPack(String packName, String packVendor, String packVersion);

    IDevice getDevice(String deviceName);

    IDevice getLatestVersionOfDevice(String deviceName);

    IDevice getVersionOfDevice(String deviceName, String packName, String packVersion);

    IDevice getVersionOfDevice(String deviceName, String packName, String packVendor, String packVersion);

    IDevice getLatestVersionOfCompatibleDevice(String deviceName, String ideName, String ideVersion);

    PackContext getLatestPackContextFromLocal(String deviceName, String ideName, String ideVersion);

    List<IComponent> getComponentsWithPackContext(List<FilterCriteria> filters, List<PackContext> packs);

    IComponent resolveComponentWithPackContext(List<FilterCriteria> filters, List<PackContext> packs);

    List<IComponent> getComponentsFromAllPackVersions(List<FilterCriteria> filters);

    IComponent resolveComponent(List<FilterCriteria> filters);

    List<IComponent> getComponentsFromLatestPackVersions(List<FilterCriteria> filters);

    IComponent resolveComponentFromLatestPackVersions(List<FilterCriteria> filters);

    List<String> getCompatibleToolPacks(String deviceName, String ideName, String ideVersion);

    List<PackContext> getLatestCompatibleToolPacks(String deviceName, String ideName, String ideVersion);

    boolean isCompatibleToolPackInstalled(String deviceName, String toolName, String ideName, String ideVersion);

    IPackRelease getLatestInstalledCompatibleToolPackRelease(String deviceName, String toolName, String ideName, String ideVersion);

    PackContext getLatestCompatibleToolPack(String deviceName, String toolName, String ideName, String ideVersion);

    boolean isToolPackAvailableForTool(String toolName);

    IPackRelease getSpecificToolPackRelease(String deviceName, String toolName, String packVersion);

    boolean isCompatibleSupportInstalled(String deviceName, String toolName, String ideName, String ideVersion);

    boolean isCompatibleSupportInstalled(String deviceName, String ideName, String ideVersion);

    List<PackContext> getLatestCompatibleSupport(String deviceName, String toolName, String ideName, String ideVersion);

    List<PackContext> getLatestCompatibleSupport(String deviceName, String ideName, String ideVersion);

    boolean isCompatibleDfpInstalled(String deviceName, String ideName, String ideVersion);

    boolean areCompatibleToolPacksInstalled(String deviceName, String ideName, String ideVersion);

    boolean packUpdatesAvailable(String ideName, String ideVersion);

    boolean newPacksAvailable(String ideName, String ideVersion);
}
