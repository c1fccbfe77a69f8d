/*
 * Adapts the pack library's manager to the PackRepoProvider service, so callers can query and
 * change pack repositories through MPLAB wrapper types instead of library types. Most methods
 * forward to the injected IPackManager and wrap the IPack, IPackRelease and IDevice results it
 * returns in MPLABPack, MPLABPackRelease and MPLABDevice. They also turn library PackContext
 * values into MPLABPackContext values. Lookups draw on two sources: the manager's installed packs,
 * and its last known pack information, which includes releases not installed. Device-to-pack
 * resolution with dependencies goes through the ComponentProvider, using queries built from the
 * device name. Many methods catch library exceptions, log them, and return an empty, false or null
 * default instead of rethrowing.
 */
package com.microchip.mplab.libs.packmanagerservice.packrepomanager;

import com.microchip.mplab.libs.packmanagerservice.devicemanager.MPLABDevice;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Component;
import com.microchip.mplab.libs.packmanagerservice.interfaces.ComponentProvider;
import com.microchip.mplab.libs.packmanagerservice.interfaces.ComponentQuery;
import com.microchip.mplab.libs.packmanagerservice.interfaces.ComponentQueryAttribute;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.packmanagerservice.interfaces.MPLABPackContext;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Pack;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRelease;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRepoProvider;
import com.microchip.mplab.libs.packmanagerservice.packmanagerservicefactory.PackManagerService;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.packslib.FilterAttribute;
import com.microchip.packslib.FilterCriteria;
import com.microchip.packslib.IComponent;
import com.microchip.packslib.IDevice;
import com.microchip.packslib.IPack;
import com.microchip.packslib.IPackManager;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.parsers.PackManager;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.openide.util.lookup.ServiceProvider;

/**
 * Implementation for PackRepoProvider interface
 */
@ServiceProvider(service = PackRepoProvider.class)
public class MPLABPackRepoProvider implements PackRepoProvider {

    /**
     * Source for almost every query and change here. The constructors set it, and several public
     * methods still guard against it being null before use.
     */
    private final IPackManager packManager;
    /**
     * The name and vendor used below are the fixed key for the CMSIS pack in
     * getLatestInstalledCMSISPack, getLatestCMSISPack and getCMSISPack.
     */
    private final String CMSIS_PACK_NAME = "CMSIS";
    private final String CMSIS_PACK_VENDOR = "ARM";
    /**
     * Package-private and not final. It is used only by getResolvedPackComponent and
     * getNonDeprecatedPacksFromLatestVersion to resolve a device to its pack and dependents.
     */
    ComponentProvider componentProvider;
    
    public MPLABPackRepoProvider(){
        this.packManager = PackManager.getInstance();  
        this.componentProvider = PackManagerService.getComponentProvider();
    }

    /**
     * Lets code in the same package supply its own pack manager and component provider instead of
     * the global instances.
     */
    MPLABPackRepoProvider(IPackManager packManager,ComponentProvider componentProvider){
        this.packManager = packManager;
        this.componentProvider = componentProvider;
        
    }

    /**
     * Forwards to the manager. A null from the manager is replaced, so this method never returns
     * null.
     */
    @Override
    public Path getSystemRepoLocation() {
        return Optional.ofNullable(packManager.getSystemRepoLocation())
                       .orElse(Paths.get("")); // Return a dummy path so NPE does not happen
    }

    @Override
    public Path getUserRepoLocation() {
        return Optional.ofNullable(packManager.getUserRepoLocation())
                       .orElse(Paths.get("")); // Return a dummy path so NPE does not happen
    }

    /**
     * Collects the version strings of the installed releases of the first installed pack whose
     * name matches packName, ignoring case. Returns an empty list when none matches.
     */
    @Override
    public List<String> getInstalledPackVersions(String packName) {
        List<String> installedPackVersions = new ArrayList<>();
        for (IPack pack : installedPacks()) {
            if (!pack.getName().equalsIgnoreCase(packName)) {
                continue;
            }
            for (IPackRelease release : pack.getListOfInstalledReleases()) {
                installedPackVersions.add(release.getVersion());
            }
            // Stops after the first name match. A second installed pack with the same name, from
            // another vendor, adds no versions.
            break;
        }
        return installedPackVersions;
    }

    /**
     * Shared by the installed-pack queries. It replaces a null list from the manager with an
     * immutable empty list, so loops and streams need no null check.
     */
    private List<IPack> installedPacks() {
        return Optional.ofNullable(packManager.getInstalledPacks())
                       .orElse(Collections.emptyList());
    }

    /**
     * True only when an installed pack has the same name as the context, ignoring case, and one of
     * that pack's installed releases also matches the context's vendor and version.
     */
    @Override
    public Boolean isPackInstalled(MPLABPackContext pack) {
        if (pack == null)
            return false;

        List<IPack> installedPacks = installedPacks();

        // findAny takes one pack with a matching name. If packs from different vendors share a
        // name, only that one pack's releases are checked.
        Optional<IPack> installedPackRelease = installedPacks.stream()
                                                             .filter(p -> p.getName()
                                                                           .equalsIgnoreCase(pack.getName()))
                                                             .findAny();
        if (installedPackRelease.isPresent()) {
            return installedPackRelease.get()
                                       .getListOfInstalledReleases()
                                       .stream()
                                       .anyMatch(pr -> IsPackReleaseEqualsPackContext(pr, pack));
        }
        return false;
    }

    /**
     * Compares vendor and version ignoring case. For example, vendor "microchip" with version
     * "1.2.3" matches a release from "Microchip" at "1.2.3".
     */
    private static boolean IsPackReleaseEqualsPackContext(IPackRelease packRelease, MPLABPackContext pack) {
        return (packRelease.getVendor().equalsIgnoreCase(pack.getVendor()) &&
                packRelease.getVersion().equalsIgnoreCase(pack.getVersion()));
    }

    /**
     * Maps any RuntimeException from validation, install or cache refresh to INSTALLATION_ERROR,
     * after logging it at WARNING. Checked exceptions are not caught here.
     */
    @Override
    public PackRepoProvider.Status downloadAndInstallPack(MPLABPackContext packToInstall) {

        try {
            // A null argument throws NullPointerException. Because that is a RuntimeException, the
            // catch below turns it into INSTALLATION_ERROR rather than letting it reach the
            // caller.
            Objects.requireNonNull(packToInstall,"packToInstalll Cannot be Null");
            if (null == packManager) {
                throw new RuntimeException("From com.microchip.mplab.libs.packmanagerservice.packrepomanager.MPLABPackRepoProvider::downloadAndInstallPack packmanager instance is null");
            }
            PackContext toInstall = constructPackContext(packToInstall);
            packManager.downloadAndInstallPack(toInstall, true);
            // Runs only after the install call returns without throwing. It asks the manager to
            // refresh its cache once the new pack is on disk.
            packManager.updateCache();
        } catch (RuntimeException ex) {
            MPLABLogger.mplog.logp(Level.WARNING, MPLABPackRepoProvider.class.getCanonicalName(), "downloadAndInstallPack", "Failed to download and install pack", ex);
            return PackRepoProvider.Status.INSTALLATION_ERROR;
        }
        
        return PackRepoProvider.Status.SUCCESS;
    }

    /**
     * The argument order here is name, vendor, version. MPLABPackContext's constructor used
     * elsewhere in this class takes name, version, vendor.
     */
    private static PackContext constructPackContext(MPLABPackContext packToInstall) {
        return new PackContext(packToInstall.getName(),
                               packToInstall.getVendor(),
                               packToInstall.getVersion());
    }
    
    /**
     * With a null context, asks for the latest version of the device. Otherwise it asks for the
     * device in the exact pack name, vendor and version given. Returns null when the manager finds
     * nothing.
     */
    private Device getDevice(String deviceName, MPLABPackContext packContext) {
        Device deviceInfo = null;
        IDevice device;
        if (packContext == null) {
            device = packManager.getLatestVersionOfDevice(deviceName);
        } else {
            device = packManager.getVersionOfDevice(deviceName,
                                                    packContext.getName(),
                                                    packContext.getVendor(),
                                                    packContext.getVersion());
        }
        if (device != null) {

            deviceInfo = new MPLABDevice(device);
        }
        return deviceInfo;
    }

    /**
     * Returns the absolute location of the pack that holds the device, or an empty string when the
     * device cannot be found.
     */
    @Override
    public String getPackLocation(String deviceName, MPLABPackContext packContext) {
        Device device = getDevice(deviceName, packContext);
        String packLocation = "";
        if (device != null) {
            packLocation = device.getAbsolutePackLocation().toString();
        }
        return packLocation;
    }

    /* Fetches the location of the CMSIS pack release whose version matches
       the version of the given pack context; empty if there is none.
    */
    @Override
    public String getCMSISPackLocation(MPLABPackContext packContext) {
        // Only the context's version is used. Its name and vendor are ignored, because the CMSIS
        // name and vendor are fixed constants.
        MPLABPackContext cmsisPack = getCMSISPack(packContext.getVersion());
        String packLocation = "";
        if (cmsisPack != null) {
            packLocation = cmsisPack.getLocation();
        }
        return packLocation;
    }

    /**
     * Public entry to the private lookup, so a null pack context means the latest version of the
     * device.
     */
    @Override
    public Device getVersionOfDevice(String deviceName, MPLABPackContext packContext) {
        return getDevice(deviceName, packContext);
    }

    /**
     * Unlike downloadAndInstallPack, a RuntimeException here is mapped to UNINSTALLATION_ERROR
     * without being logged.
     */
    @Override
    public Status uninstallPack(String packName, String vendor, String packVersion) {
        try {
            packManager.uninstallPack(packName, vendor, packVersion);
        } catch (RuntimeException ex) {
            return PackRepoProvider.Status.UNINSTALLATION_ERROR;
        }
        return PackRepoProvider.Status.SUCCESS;
    }

    /**
     * Builds one context per installed release of the device's pack, then appends the resolved
     * pack and its dependents, skipping any already in the list. Returns an empty list when the
     * device is unknown.
     */
    @Override
    public List<MPLABPackContext> getInstalledPacksAndDependencies(String deviceName) {
        List<MPLABPackContext> packs = new ArrayList<>();
        Pack devicePack = getPack(deviceName);
        if (devicePack != null) {
            packs.addAll(devicePack.getListOfInstalledReleases()
                                   .stream()
                                   .map(release -> new MPLABPackContext(devicePack.getName(),
                                                                        release.getVersion(),
                                                                        release.getVendor()))
                                   .collect(Collectors.toList()));

            List<MPLABPackContext> packsWithDependecies = getLatestInstalledPackAndDependencies(deviceName);
            for (MPLABPackContext dependentPack : packsWithDependecies) {
                // Duplicate detection relies on MPLABPackContext.equals. A resolved pack that is
                // already installed is therefore not added twice.
                if (!packs.contains(dependentPack)) {
                    packs.add(dependentPack);
                }
            }
        }
        return packs;
    }

    /**
     * Checks the arguments and the manager first, so a null device name gives
     * IllegalArgumentException and a missing manager gives RuntimeException before any lookup.
     */
    @Override
    public Device getLatestVersionOfDevice(String deviceName) {
        if (deviceName == null){
            throw new IllegalArgumentException("Device name cannot be null");
        }
    
        if (packManager == null) {
            throw new RuntimeException("Failed to get pack manager service");
        }

        return getDevice(deviceName, null);
    }
    
    /**
     * Despite looking only at local data, the answer is true when the manager's last known pack
     * information has a release matching the context's name, vendor and version exactly.
     */
    @Override
    public Boolean isAvailableOnline(MPLABPackContext pack){
        return getIPackReleaseFromLocal(pack).isPresent();
    }

    /**
     * Wraps the exactly matching release from the last known pack information. Returns an empty
     * Optional when no release matches or the lookup logged an error.
     */
    @Override
    public Optional<PackRelease> getPackReleaseFromLocal(MPLABPackContext pack) {
        Optional<PackRelease> packRelease = Optional.empty();
  
        Optional<IPackRelease> iPackReleaseFromIndex = getIPackReleaseFromLocal(pack);
        if (iPackReleaseFromIndex.isPresent()) {
            packRelease = Optional.ofNullable(new MPLABPackRelease(iPackReleaseFromIndex.get()));
        }
        return packRelease;
    }
    
    /**
     * Uses the same exact name, vendor and version match as getPackReleaseFromLocal. The result is
     * the release with the context's version, not a newer one.
     */
    public Optional<PackRelease> getLatestPackReleaseFromLocal(MPLABPackContext pack) {
        Optional<PackRelease> packRelease = Optional.empty();
        Optional<IPackRelease> iPackReleaseFromIndex = getIPackReleaseFromLocal(pack);
        if (iPackReleaseFromIndex.isPresent()) {
            packRelease = Optional.ofNullable(new MPLABPackRelease(iPackReleaseFromIndex.get()));
        }
        return packRelease;
    }


    @Override
    public List<PackRelease> getInstalledReleases(String packName) {
        List<PackRelease> installedPackRelease = new ArrayList<>();
        for (IPack pack : installedPacks()) {
            if (!pack.getName().equalsIgnoreCase(packName)) {
                continue;
            }
            for (IPackRelease release : pack.getListOfInstalledReleases()) {
                installedPackRelease.add(new MPLABPackRelease(release));
            }
            break;
        }
        return installedPackRelease;
    }

    /**
     * Finds the latest version of the device, then looks up its pack by the device's pack name and
     * vendor. Returns null when the device is unknown.
     */
    private Pack getPack(String deviceName) {
        Pack pack = null;
        Device device = getDevice(deviceName, null);
        if (device != null) {
            IPack packInfo = packManager.getPackByNameAndVendor(device.getPackName(), device.getPackVendor());
            pack = new MPLABPack(packInfo);
        }
        return pack;
    }

    /**
     * Flattens the pack-to-dependents map into one list, with each key followed by its dependents.
     * With resolved pack P and dependents [C1, C2], the result is [P, C1, C2]. An unresolved
     * device gives an empty list.
     */
    @Override
    public List<MPLABPackContext> getLatestInstalledPackAndDependencies(String deviceName) {
        List<MPLABPackContext> packs = new ArrayList<>();
        Map<MPLABPackContext, List<MPLABPackContext>> latestInstalledPacksToDependentsMap = getLatestInstalledPacksToDependentsMap(deviceName);
        // The map holds at most one entry, so HashMap iteration order does not affect the result.
        if (!latestInstalledPacksToDependentsMap.isEmpty()) {
            for (Map.Entry<MPLABPackContext, List<MPLABPackContext>> entry : latestInstalledPacksToDependentsMap.entrySet()) {

                packs.add(entry.getKey());
                if (!entry.getValue().isEmpty()) {
                    packs.addAll(entry.getValue());
                }
            }
        }
        return packs;
    }

    @Override
    public List<Pack> getInstalledPacks() {
        List<Pack> allInstalledPacks = new ArrayList<>();

        List<IPack> installedPacks = installedPacks();
        allInstalledPacks = installedPacks.stream()
                                          .map(pack -> new MPLABPack(pack))
                                          .collect(Collectors.toList());

        return allInstalledPacks;
    }

    @Override
    public MPLABPackContext getLatestInstalledCompatibleDFP(String deviceName, String ideName, String ideVersion) {
        MPLABPackContext latestCompatiblePack = null;
        IDevice latestVersionOfCompatibleDevice = packManager.getLatestVersionOfCompatibleDevice(deviceName,ideName,ideVersion);
        
        if (null != latestVersionOfCompatibleDevice) {
            latestCompatiblePack = new MPLABPackContext(latestVersionOfCompatibleDevice.getPackName(),
                                                        latestVersionOfCompatibleDevice.getPackVersion(),
                                                        latestVersionOfCompatibleDevice.getPackVendor());

            latestCompatiblePack.setLocation(latestVersionOfCompatibleDevice.getAbsolutePackLocation().toString());
        }
        return latestCompatiblePack;
    }

    @Override
    public MPLABPackContext getLatestInstalledCMSISPack() {
        MPLABPackContext latestPack = null;
        IPack pack = packManager.getPackByNameAndVendor(CMSIS_PACK_NAME, CMSIS_PACK_VENDOR);

        if (pack == null)
            return latestPack;

        IPackRelease packRelease = pack.getLatestInstalledRelease();
        
        if (packRelease == null)
            return latestPack;

        latestPack = new MPLABPackContext(packRelease.getName(), packRelease.getVersion(), packRelease.getVendor());
        // The location is set only when the release reports a path. Otherwise a warning is logged
        // and the context is returned with no location set.
        if (packRelease.getPath().isPresent()){
            latestPack.setLocation(packRelease.getPath().get().toString());
        }else {
            MPLABLogger.mplog.logp(Level.WARNING, MPLABPackRepoProvider.class.getCanonicalName(), "getLatestInstalledCMSISPack", "Unable to get CMSIS pack location");
        }
        
        return latestPack;
    }
    
    @Override
    public MPLABPackContext getLatestCMSISPack() {
        MPLABPackContext latestPack = null;
        IPack pack = packManager.getPackByNameAndVendor(CMSIS_PACK_NAME, CMSIS_PACK_VENDOR);

        if (pack == null)
            return latestPack;

        IPackRelease packRelease = pack.getLatestRelease();
        
        if (packRelease == null)
            return latestPack;

        latestPack = new MPLABPackContext(packRelease.getName(), packRelease.getVersion(), packRelease.getVendor());
        if (packRelease.getPath().isPresent()){
            latestPack.setLocation(packRelease.getPath().get().toString());
        }else {
            MPLABLogger.mplog.logp(Level.WARNING, MPLABPackRepoProvider.class.getCanonicalName(), "getLatestCMSISPack", "Unable to get CMSIS pack location");
        }
        
        return latestPack;
    }

    @Override
    public MPLABPackContext getCMSISPack(String version) {
        MPLABPackContext result = null;
        IPack pack = packManager.getPackByNameAndVendor(CMSIS_PACK_NAME, CMSIS_PACK_VENDOR);

        if (pack == null)
            return result;

        IPackRelease packRelease = pack.getSpecificRelease(version);
        
        if (packRelease == null)
            return result;

        result = new MPLABPackContext(packRelease.getName(), packRelease.getVersion(), packRelease.getVendor());
        if (packRelease.getPath().isPresent()){
            result.setLocation(packRelease.getPath().get().toString());
        }else {
            MPLABLogger.mplog.logp(Level.WARNING, MPLABPackRepoProvider.class.getCanonicalName(), "getCMSISPack", "Unable to get CMSIS pack location");
        }
        
        return result;
    }


    @Override
    public boolean isPackCompatible(String deviceName, MPLABPackContext pack, String ideName, String ideVersion) {
        boolean isCompatiblePack = false;
        Device device = getVersionOfDevice(deviceName, pack);
        if (device != null) {
            
            isCompatiblePack = device.meetsPrerequisiteForComponent("MPLAB X IDE", ideVersion);
        }
        return isCompatiblePack;
    }

    @Override
    public boolean isPackAvailableOnlineAndCompatible(String deviceName, MPLABPackContext pack, String ideName, String ideVersion) {
        boolean isCompatiblePack = false;
        try {
            Optional<IPackRelease> release = getIPackReleaseFromLocal(pack);
            if (release.isPresent()) {
                Optional<IDevice> deviceByName = Optional.ofNullable(release.get().getDeviceByName(deviceName));
                if (deviceByName.isPresent()) {
                    isCompatiblePack = deviceByName.get().meetsPrerequisitesForComponent(ideName, ideVersion);
                }
            }
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.INFO, String.format("Failed to check if online pack compatible : %s", ex.getMessage()));
        }
        return (isCompatiblePack);
    }
    
    @Override
    public Optional<MPLABPackContext> getLatestCompatiblePackContextFromLocal(String deviceName, String ideName, String ideVersion) {
        if (deviceName == null || ideName == null || ideVersion == null) {
            throw new IllegalArgumentException("Input parameters can not be null");
        }

        if (packManager == null) {
            throw new RuntimeException("Failed to get pack manager service");
        }

        PackContext latestPackContextFromlocal = packManager.getLatestPackContextFromLocal(deviceName, ideName, ideVersion);
        MPLABPackContext packContext = null;
        if (latestPackContextFromlocal != null) {
            packContext = new MPLABPackContext(latestPackContextFromlocal.getPackName(), latestPackContextFromlocal.getPackVersion(), latestPackContextFromlocal.getPackVendor());
        }

        return Optional.ofNullable(packContext);
    }

   @Override
    public Pack getPackByNameAndVendor(String packName, String packVendor) {
        Pack pack = null;
        IPack packInfo = packManager.getPackByNameAndVendor(packName, packVendor);
        if (packInfo != null) {
            pack = new MPLABPack(packInfo);
        }
        return pack;
    }
    
    @Override
    public Device getDevice(String deviceName) {
        MPLABDevice deviceInfo = null;
        IDevice device = packManager.getDevice(deviceName);
        if (device != null) {
            deviceInfo = new MPLABDevice(device);
        }
        return deviceInfo;
    }
    
    @Override
    public MPLABPackContext getReplacementPack(String deprecatedPackName) {
        Pack deprecatedPack = getPackFromLocal(deprecatedPackName);
        MPLABPackContext packReplacement = null;

        if (deprecatedPack != null && deprecatedPack.isDeprecated()) {
            Optional<MPLABPackContext> replacement = deprecatedPack.getReplacement();
            if (replacement.isPresent()) {

                Pack replacementPack = getPackFromLocal(replacement.get().getName());
                if (replacementPack != null) {
                    PackRelease latestRelease = replacementPack.getLatestRelease();
                    // The name comes from the deprecated pack's replacement entry. The version and
                    // vendor come from the latest release of the replacement pack found by that
                    // name.
                    packReplacement = new MPLABPackContext(replacement.get().getName(), latestRelease.getVersion(), latestRelease.getVendor());
                }
            }

        }
        return packReplacement;
    }

    @Override
    public boolean isPackDeprecated(String packName) throws Exception {
        Pack packFromLocal = getPackFromLocal(packName);
        if(packFromLocal == null){
            throw new Exception(packName);
        }
        return packFromLocal.isDeprecated();
    }
    
    @Override
    public boolean isDeviceDeprecated(String deviceName) throws Exception {
        boolean isDeprecated = false;
        IDevice deviceInfo = packManager.getDevice(deviceName);
        if(deviceInfo == null){
            throw new Exception(deviceName);
        }
        isDeprecated = deviceInfo.isDeprecated();
        return (isDeprecated);
    }
    
    /**
     * Forwards to the manager, which is also called after each successful install.
     */
    @Override
    public void updateCache() {
        this.packManager.updateCache();
    }

    @Override
    public boolean isDeviceInPackCompatibleWithCompiler(String deviceName,MPLABPackContext pack, String toolChainName, String toolChainVersion) {
        boolean isCompatible = false;
        if (pack == null)            
            throw new IllegalArgumentException("Pack context cannot be null");

        if (deviceName == null || deviceName.isEmpty() || toolChainName == null || toolChainName.isEmpty() || toolChainVersion == null || 
                toolChainVersion.isEmpty()) 
            return isCompatible;

        // The device is taken from the last known pack information by matching only the context's
        // version. If no pack has that release, or none of those releases holds the device, the
        // result is false.
        IDevice idevice = getDeviceForSpecificPackVersion(deviceName, pack);

        if (idevice != null) {
            Device device = new MPLABDevice(idevice);
            isCompatible = device.isCompatibleWithCompiler(toolChainName, toolChainVersion);
        }
        return isCompatible;
    }
    
    /**
     * Returns the first pack in the last known pack information whose name matches, ignoring case.
     * The vendor is not compared, and null is returned when no name matches.
     */
    private Pack getPackFromLocal(String packName) {
        MPLABPack pack = null;
        Optional<List<IPack>> availablePacks = Optional.ofNullable(this.packManager.getLastKnownPackInformation());
        if (availablePacks.isPresent()) {
            for (IPack availablePack : availablePacks.get()) {
                if (availablePack.getName().equalsIgnoreCase(packName)) {
                    pack = new MPLABPack(availablePack);
                    break;
                }
            }
        }

        return pack;
    }

    /**
     * A null context throws IllegalArgumentException before the search. Unlike the installed-pack
     * lookups, name, vendor and version are compared case-sensitively here.
     */
    private Optional<IPackRelease> getIPackReleaseFromLocal(MPLABPackContext pack) {
        if (pack == null){
            throw new IllegalArgumentException("Pack cannot be null");
        }
        
        Optional<IPackRelease> release = Optional.ofNullable(null);

        try {
            Optional<List<IPack>> optionalListOfAvailablePack = Optional.ofNullable(packManager.getLastKnownPackInformation());
            if (optionalListOfAvailablePack.isPresent()) {
                List<IPack> availablePacksOnline = optionalListOfAvailablePack.get();
                for (IPack packOnline : availablePacksOnline) {
                    List<IPackRelease> allPackReleases = packOnline.getListOfReleases();
                    for (IPackRelease packRelease : allPackReleases) {
                        // The pack name is taken from the outer pack, while vendor and version
                        // come from each release. All three must be equal for a match.
                        if (pack.getName().equals(packOnline.getName()) && pack.getVendor().equals(packRelease.getVendor()) && pack.getVersion().equals(packRelease.getVersion())) {
                            release = Optional.ofNullable(packRelease);
                            break;
                        }
                    }
                    // The inner break only leaves the release loop. This check stops the outer
                    // loop once a match is found, so the first match in list order wins.
                    if (release.isPresent()) {
                        break;
                    }

                }
            }
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.INFO, String.format("Failed to check if pack available online : %s", ex.getMessage()));
        }

        return (release);
    }

    /**
     * Scans every pack that has a release with the context's version and takes a device whose name
     * matches, ignoring case. Later matches overwrite earlier ones, so the last one seen wins. The
     * pack name and vendor in the context are not compared.
     */
    private IDevice getDeviceForSpecificPackVersion(String deviceName, MPLABPackContext pack) {
        IDevice deviceForGivenPackVersion = null;
        
        try {
            List<IPack> remotePacks = this.packManager.getLastKnownPackInformation();
            for (IPack remotePack : remotePacks) {
                IPackRelease packRelease = remotePack.getSpecificRelease(pack.getVersion());
                if (packRelease != null) {
                   List<IDevice> devices = packRelease.getDevices();
                   for (IDevice device : devices) {
                       if (deviceName.equalsIgnoreCase(device.getName())){
                           deviceForGivenPackVersion = device;
                       }
                   }
                   
                }
            }

        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.WARNING, String.format("Failed to get device for given pack version : %s", ex.getMessage()));

        }

        return deviceForGivenPackVersion;
    }
    /**
    * @param ideName String which specifies IDE Name 
    * @param ideVersion String which specifies IDE Version    
    * @return boolean - true , if pack updates are available for the installed packs, otherwise returns false
    */     
    @Override
    public boolean hasUpdatesForInstalledPacks(String ideName, String ideVersion) {
        return packManager.packUpdatesAvailable(ideName, ideVersion);
    }
    
    /**
    * @param ideName String which specifies IDE Name 
    * @param ideVersion String which specifies IDE Version    
    * @return boolean - true , if new pack updates are available otherwise returns false
    */     
    @Override
    public boolean hasNewPackUpdates(String ideName, String ideVersion) {    
        return packManager.newPacksAvailable(ideName, ideVersion);
    }

    @Override
    public Map<MPLABPackContext, List<MPLABPackContext>> getLatestInstalledPacksToDependentsMap(String devicename) {
        Map<MPLABPackContext, List<MPLABPackContext>> packAndDependentsMap = new HashMap<>();
        List<MPLABPackContext> dependentPacks = new ArrayList<>();
        
        Component resolvedPackComponent = getResolvedPackComponent(devicename);
        
        if (resolvedPackComponent != null && resolvedPackComponent.getResolutionStatus().equals(Component.ResolutionStatus.RESOLVED)) {
            MPLABPackContext resolvedPack = new MPLABPackContext(resolvedPackComponent.getPackName(), resolvedPackComponent.getPackVersion(), resolvedPackComponent.getPackVendor());
            // The resolved pack is put with an empty list first, so it stays in the map even when
            // it has no dependents.
            packAndDependentsMap.put(resolvedPack, dependentPacks);

            List<Component> dependentComponents = resolvedPackComponent.getDependentComponents();
            if (dependentComponents != null && !dependentComponents.isEmpty()) {
                dependentPacks = resolvedPackComponent.getDependentComponents().stream()
                                                      .map(comp -> new MPLABPackContext(comp.getPackName(), comp.getPackVersion(), comp.getPackVendor()))
                                                      .collect(Collectors.toList());
                // replace swaps in the dependents' contexts for the empty list under the same key,
                // so the map keeps a single entry.
                packAndDependentsMap.replace(resolvedPack, dependentPacks);
            }
        }     
        return packAndDependentsMap;
    }

    /**
     * Builds a query for the device's startup component and limits resolution to the
     * non-deprecated packs that carry the device in their latest version. A null device name
     * throws NullPointerException.
     */
    private Component getResolvedPackComponent(String deviceName) {
        List<ComponentQuery> filterCriteriaList = new ArrayList<>();
        filterCriteriaList.add(new ComponentQuery(ComponentQueryAttribute.DNAME, Objects.requireNonNull(deviceName, "Device Name cannot be null")));
        
        
        filterCriteriaList.add(new ComponentQuery(ComponentQueryAttribute.CCLASS, "Device")); // CCLASS=Device
        filterCriteriaList.add(new ComponentQuery(ComponentQueryAttribute.CGROUP, "Startup")); // CGROUP=Startup
        List<MPLABPackContext> filterCriteriaPackList = getNonDeprecatedPacksFromLatestVersion(deviceName);
        Component resolvedComponent = componentProvider.resolveComponent(filterCriteriaList, filterCriteriaPackList);
        
        return resolvedComponent;
    }

    /**
     * Collects one context per distinct pack, compared with MPLABPackContext.equals, among the
     * device's components from the latest pack versions. A component is skipped when the pack with
     * its name and vendor is marked deprecated.
     */
    private List<MPLABPackContext> getNonDeprecatedPacksFromLatestVersion(String deviceName) {
        List<ComponentQuery> filterCriteriaList = new ArrayList<>();
        filterCriteriaList.add(new ComponentQuery(ComponentQueryAttribute.DNAME, Objects.requireNonNull(deviceName, "Device Name cannot be null")));
        List<Component> components = componentProvider.getComponentsFromLatestPackVersion(filterCriteriaList);
        List<MPLABPackContext> filterCriteriaPackList = new ArrayList<>();

        if (components != null && !components.isEmpty()) {
            for (Component component : components) {
                Pack pack = getPackByNameAndVendor(component.getPackName(), component.getPackVendor());
                if (!pack.isDeprecated()) {
                    MPLABPackContext mplabPackContext = new MPLABPackContext(component.getPackName(), component.getPackVersion(), component.getPackVendor());
                    if (!filterCriteriaPackList.contains(mplabPackContext)) {
                        filterCriteriaPackList.add(mplabPackContext);
                    }
                }
            }
        }
        return filterCriteriaPackList;
    }   
   
    /**
     * Queries the manager for tool firmware components grouped under MPLABX across every version
     * of every pack. The ideName argument is not used in the query.
     */
    private List<IComponent> getListOfComponents(String ideName){
         List<FilterCriteria> filterCriteria = Arrays.asList(new FilterCriteria(FilterAttribute.CGROUP, "MPLABX")
                                                            ,new FilterCriteria(FilterAttribute.CCLASS, "ToolFirmware"));
         return packManager.getComponentsFromAllPackVersions(filterCriteria);
    }
    
    @Override
    public List<String> getCompatibleToolPacks(String deviceName, String ideName, String ideVersion) {
        if (deviceName == null || deviceName.isEmpty())
            throw new IllegalArgumentException("Device name cannot be null or empty");
        if (ideName == null || ideName.isEmpty())
            throw new IllegalArgumentException("Product or Client name cannot be null or empty");
        if (packManager == null)
            throw new RuntimeException("Failed to get pack manager service");
        
        List<String> listOfPackName = new ArrayList<>();
        
        try {
            listOfPackName = packManager.getCompatibleToolPacks(deviceName, ideName, ideVersion);
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.INFO, String.format("Failed to get getCompatibleToolPacks for Device: %s Due to Exception: %s", deviceName, ex.getMessage()));
        }
        
        return listOfPackName;
    }

    @Override
    public List<MPLABPackContext> getLatestCompatibleToolPacks(String deviceName, String ideName, String ideVersion) {
        if (deviceName == null || deviceName.isEmpty())
            throw new IllegalArgumentException("Device name cannot be null or empty");
        if (ideName == null || ideName.isEmpty())
            throw new IllegalArgumentException("Product or Client name cannot be null or empty");
        if (packManager == null)
            throw new RuntimeException("Failed to get pack manager service");
        
        List<PackContext> packContextList = null;
        List<MPLABPackContext> latestToolPackList = new ArrayList<MPLABPackContext>();
        
        try {
            packContextList = packManager.getLatestCompatibleToolPacks(deviceName, ideName, ideVersion);
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.INFO, String.format("Failed to get getLatestCompatibleToolPacks for Device: %s Due to Exception: %s", deviceName, ex.getMessage()));
        }
        
        if (null != packContextList) {
            for(PackContext packContext : packContextList) {
                latestToolPackList.add(
                        new MPLABPackContext(packContext.getPackName(), 
                                             packContext.getPackVersion(), 
                                             packContext.getPackVendor()));
            }
        }
        
        return latestToolPackList;
    }

    @Override
    public boolean isCompatibleToolPackInstalled(String deviceName, String toolName, String ideName, String ideVersion) {
        if (deviceName == null || deviceName.isEmpty())
            throw new IllegalArgumentException("Device name cannot be null or empty");
        if (toolName == null || toolName.isEmpty())
            throw new IllegalArgumentException("Tool name cannot be null or empty");
        if (ideName == null || ideName.isEmpty())
            throw new IllegalArgumentException("Product or Client name cannot be null or empty");
        
        if (packManager == null)
            throw new RuntimeException("Failed to get pack manager service");
        
        boolean isCompatibleToolPackInstalled = false;
        
        try {
            isCompatibleToolPackInstalled = 
                    packManager.isCompatibleToolPackInstalled(deviceName, toolName, ideName, ideVersion);
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.INFO, String.format("Failed to check isCompatibleToolPackInstalled for Device: %s and Tool: %s Due to Exception: %s", deviceName, toolName, ex.getMessage()));
        }
        
        return isCompatibleToolPackInstalled;
    }
    
    @Override
    public PackRelease getLatestInstalledCompatibleToolPackRelease(String deviceName, String toolName, String ideName, String ideVersion) {
        if (deviceName == null || deviceName.isEmpty())
            throw new IllegalArgumentException("Device name cannot be null or empty");
        if (toolName == null || toolName.isEmpty())
            throw new IllegalArgumentException("Tool name cannot be null or empty");
        if (ideName == null || ideName.isEmpty())
            throw new IllegalArgumentException("Product or Client name cannot be null or empty");
        if (ideVersion == null || ideVersion.isEmpty())
            throw new IllegalArgumentException("Product or Client version cannot be null or empty");
        
        if (packManager == null)
            throw new RuntimeException("Failed to get pack manager service");
        
        PackRelease latestInstalledCompatibleToolPackRelease = null;
        IPackRelease latestInstalledCompatibleToolIPack = null;
        
        try {
            latestInstalledCompatibleToolIPack = 
                    packManager.getLatestInstalledCompatibleToolPackRelease(deviceName, toolName, ideName, ideVersion);
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.INFO, String.format("Failed to get getLatestInstalledCompatibleToolPackRelease for Device: %s and Tool: %s Due to Exception: %s", deviceName, toolName, ex.getMessage()));
        }
        
        if (null != latestInstalledCompatibleToolIPack)
            latestInstalledCompatibleToolPackRelease = new MPLABPackRelease(latestInstalledCompatibleToolIPack);
                        
        return latestInstalledCompatibleToolPackRelease;
    }

    @Override
    public MPLABPackContext getLatestCompatibleToolPack(String deviceName, String toolName, String ideName, String ideVersion) {
        if (deviceName == null || deviceName.isEmpty())
            throw new IllegalArgumentException("Device name cannot be null or empty");
        if (toolName == null || toolName.isEmpty())
            throw new IllegalArgumentException("Tool name cannot be null or empty");
        if (ideName == null || ideName.isEmpty())
            throw new IllegalArgumentException("Product or Client name cannot be null or empty");
        
        if (packManager == null)
            throw new RuntimeException("Failed to get pack manager service");
        
        MPLABPackContext mplabPackContext = null;
        PackContext packContext = null;
        
        try {
            packContext = 
                    packManager.getLatestCompatibleToolPack(deviceName, toolName, ideName, ideVersion);
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.INFO, String.format("Failed to get getLatestCompatibleToolPack for Device: %s and Tool: %s Due to Exception: %s", deviceName, toolName, ex.getMessage()));
        }
        
        if (null != packContext) {
            mplabPackContext = new MPLABPackContext(packContext.getPackName(), 
                                                    packContext.getPackVersion(), 
                                                    packContext.getPackVendor());
        }
        
        return mplabPackContext;
    }
    @Override
    public boolean isToolPackAvailableForTool(String toolName) {
        if (toolName == null || toolName.isEmpty())
            throw new IllegalArgumentException("Tool name cannot be null or empty");
        
        return packManager.isToolPackAvailableForTool(toolName);
    }
    
    @Override
    public PackRelease getSpecificToolPackRelease(String deviceName, String toolName, String packVersion) {
        if (deviceName == null || deviceName.isEmpty())
            throw new IllegalArgumentException("Device name cannot be null or empty");
        if (toolName == null || toolName.isEmpty())
            throw new IllegalArgumentException("Tool name cannot be null or empty");
        
        MPLABPackRelease packRelease = null;
        IPackRelease toolPackRelease = packManager.getSpecificToolPackRelease(deviceName, toolName, packVersion);
        if (toolPackRelease != null) {
            packRelease = new MPLABPackRelease(toolPackRelease);
        }
        return packRelease;
    }

    /**
     * Plain forward to the manager, with no argument checks and no exception handling.
     */
    @Override
    public boolean isCompatibleSupportInstalled(String deviceName, String toolName, String ideName, String ideVersion) {
        return packManager.isCompatibleSupportInstalled(deviceName, toolName, ideName, ideVersion);
    }

    @Override
    public boolean isCompatibleSupportInstalled(String deviceName, String ideName, String ideVersion) {
        return packManager.isCompatibleSupportInstalled(deviceName, ideName, ideVersion);
    }

    @Override
    public List<MPLABPackContext> getLatestCompatibleSupport(String deviceName, String toolName, String ideName, String ideVersion) {
        List<MPLABPackContext> mplabPackContext = new ArrayList<>();
        
        try {
            mplabPackContext = packManager.getLatestCompatibleSupport(deviceName, toolName, ideName, ideVersion)
                                          .stream()
                                          .map(pack -> new MPLABPackContext(pack.getPackName(), pack.getPackVersion(), pack.getPackVendor()))
                                          .collect(Collectors.toList());
            
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.INFO, String.format("Failed to get getLatestCompatibleSupport for Device: %s and Tool: %s due to Exception: %s", deviceName, toolName, ex.getMessage()));
        }
        
        return mplabPackContext;
    }

    @Override
    public List<MPLABPackContext> getLatestCompatibleSupport(String deviceName, String ideName, String ideVersion) {
        List<MPLABPackContext> mplabPackContext = new ArrayList<>();
        
        try {
            mplabPackContext = packManager.getLatestCompatibleSupport(deviceName, ideName, ideVersion)
                                          .stream()
                                          .map(pack -> new MPLABPackContext(pack.getPackName(), pack.getPackVersion(), pack.getPackVendor()))
                                          .collect(Collectors.toList());
            
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.INFO, String.format("Failed to get getLatestCompatibleSupport for Device: %s due to Exception: %s", deviceName, ex.getMessage()));
        }
        
        return mplabPackContext;
    }

    @Override
    public boolean isCompatibleDfpInstalled(String deviceName, String component, String version) {
        return packManager.isCompatibleDfpInstalled(deviceName, component, version);
    }

    @Override
    public boolean areCompatibleToolPacksInstalled(String deviceName, String component, String version) {
        return packManager.areCompatibleToolPacksInstalled(deviceName, component, version);
    }
}
