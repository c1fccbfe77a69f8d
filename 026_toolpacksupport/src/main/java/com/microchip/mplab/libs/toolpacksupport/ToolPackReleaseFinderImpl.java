/*
 * Answers queries about installed tool pack releases. It filters DeviceSupport's support entries
 * by component sub-identifier, and in some queries also by device or version. It then wraps the
 * chosen entry's version and file paths in a ToolPackReleaseImpl. The two "latest" lookups sort
 * their matches with CompareToolPackSupportInfo and take the last one. When LocalFileSupplier
 * reports a redirect, the three single-release lookups skip DeviceSupport and build a release from
 * the supplier's file list. The class registers itself as the ToolPackReleaseFinder service
 * through the NetBeans lookup annotation.
 */
package com.microchip.mplab.libs.toolpacksupport;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.toolpacks.ToolPackSupportInfo;
import com.microchip.mplab.libs.MPLABDocumentLocator.LocalFileSupplier;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPack;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackReleaseFinder;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.packslib.IResourceFile;

import org.openide.util.lookup.ServiceProvider;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@ServiceProvider(service = ToolPackReleaseFinder.class)
public class ToolPackReleaseFinderImpl implements ToolPackReleaseFinder {
    
    /**
     * Stays null if getInstance fails, and any query that then reaches it throws
     * NullPointerException. Redirected lookups return before touching it.
     */
    private DeviceSupport deviceSupport;
    
    public ToolPackReleaseFinderImpl() {
        try {
            deviceSupport = DeviceSupport.getInstance();
        } catch (DeviceSupportException ex) {
            MPLABLogger.mplog.severe("ToolPackReleaseFinderImpl.ToolPackReleaseFinderImpl could not create DeviceSupport");
        }
    }
    
    /**
     * Produces one absolute path per resource file, in the same order.
     */
    private List<Path> fromResourceFilesListToPathList(List<IResourceFile> listOfResourcFiles) {
        List<Path> list = new ArrayList<>();
        for (IResourceFile resourceFile : listOfResourcFiles) {
            list.add(resourceFile.getAbsolutePath());
        }
        return list;
    }

    @Override
    public ToolPackRelease getLatestToolPackRelease(ToolPack toolPack, String device) {
        if (LocalFileSupplier.isRedirect()) {
            return createRedirectedToolPackRelease(toolPack);
        }
        // Keeps entries that support the device and whose component sub-identifier equals the tool
        // pack's. equals is called on the component's value.
        List<ToolPackSupportInfo> supportedToolPacks = deviceSupport.getToolPackSupportInfo()
                .stream()
                .filter(tps -> tps.isDeviceSupported(device))
                .filter(t -> t.getComponent().getCsub().equals(toolPack.getCSub()))
                .collect(Collectors.toList());
        
        if (supportedToolPacks.size() < 1) {
            MPLABLogger.mplog.severe(String.format("ToolPackReleaseFinderImpl.getLatestToolPackRelease:  no component found for tool pack %s and device %s", toolPack.getCSub(), device));
            return null;
        }
        // The sort is ascending and stable, so the last element has the highest version. When
        // versions are equal, the entry that comes last depends on the input order.
        Collections.sort(supportedToolPacks, new CompareToolPackSupportInfo());
        ToolPackSupportInfo tpsi = supportedToolPacks.get(supportedToolPacks.size() - 1);
        return new ToolPackReleaseImpl(toolPack, 
                                       tpsi.getComponent().getCversion(), 
                                       fromResourceFilesListToPathList(tpsi.getComponent().getFileList()));
    }

    @Override
    public ToolPackRelease getLatestToolPackRelease(ToolPack toolPack) {
        if (LocalFileSupplier.isRedirect()) {
            return createRedirectedToolPackRelease(toolPack);
        }
        
        // Same as the device-specific lookup, but it considers every installed entry for the tool
        // pack regardless of device.
        List<ToolPackSupportInfo> supportedToolPacks = deviceSupport.getToolPackSupportInfo()
                .stream()
                .filter(t -> t.getComponent().getCsub().equals(toolPack.getCSub()))
                .collect(Collectors.toList());
        
        if (supportedToolPacks.size() < 1) {
            MPLABLogger.mplog.severe(String.format("ToolPackReleaseFinderImpl.getLatestToolPackRelease:  no component found for tool pack %s", toolPack.getCSub()));
            return null;
        }
        
        Collections.sort(supportedToolPacks, new CompareToolPackSupportInfo());
        ToolPackSupportInfo tpsi = supportedToolPacks.get(supportedToolPacks.size() - 1);
        return new ToolPackReleaseImpl(toolPack, 
                                       tpsi.getComponent().getCversion(), 
                                       fromResourceFilesListToPathList(tpsi.getComponent().getFileList()));
    }

    @Override
    public ToolPackRelease getToolPackRelease(ToolPack toolPack, String version, String device) {
        if (LocalFileSupplier.isRedirect()) {
            return createRedirectedToolPackRelease(toolPack);
        }
        
        List<ToolPackSupportInfo> supportedToolPacks = deviceSupport.getToolPackSupportInfo()
                .stream()
                .filter(tps -> tps.isDeviceSupported(device))
                .filter(t -> t.getComponent().getCsub().equals(toolPack.getCSub()))
                .collect(Collectors.toList());
        
        // Versions must match as exact strings, so "1.2" does not find "1.2.0". If several entries
        // match, findAny may return any one of them.
        ToolPackSupportInfo supportedToolPackWithVersion = supportedToolPacks.
                stream()
                .filter(tpsi -> tpsi.getComponent().getCversion().equals(version))
                .findAny()
                .orElse(null);
        if (supportedToolPackWithVersion == null) {
            return null;
        }
        return new ToolPackReleaseImpl(toolPack, 
                supportedToolPackWithVersion.getComponent().getCversion(), 
                fromResourceFilesListToPathList(supportedToolPackWithVersion.getComponent().getFileList()));
    }
    
    @Override
    public boolean isToolPackReleasePresent(ToolPack toolPack, String version) {
        // Checks only version and sub-identifier, with no device filter and no redirect check.
        ToolPackSupportInfo tp = deviceSupport.getToolPackSupportInfo()
                .stream()
                .filter(tpsi -> tpsi.getComponent().getCversion().equals(version))
                .filter(t -> t.getComponent().getCsub().equals(toolPack.getCSub()))
                .findAny()
                .orElse(null);
        return tp != null;
    }

    @Override
    public List<ToolPackRelease> getSupportedToolPackReleases(ToolPack toolPack, String device) {
        // Builds one release per matching entry, unsorted, in DeviceSupport's order. The result is
        // an empty list, not null, when nothing matches.
        return deviceSupport.getToolPackSupportInfo()
                .stream()
                .filter(t -> t.getComponent().getCsub().equals(toolPack.getCSub()))
                .filter(t -> t.isDeviceSupported(device))
                .map(t -> new ToolPackReleaseImpl(toolPack,
                        t.getComponent().getCversion(),
                        fromResourceFilesListToPathList(t.getComponent().getFileList())))
                .collect(Collectors.toList());
    }

    public ToolPackRelease createRedirectedToolPackRelease(ToolPack toolPack) {
            // Uses a fixed version string rather than one read from a component, and takes its
            // files as given from LocalFileSupplier.
            return new ToolPackReleaseImpl(toolPack, "9.9.9", LocalFileSupplier.getListOfFiles());
    }

    @Override
    public boolean isToolPackReleaseCompatible(ToolPack toolpack, String version) {
        // Leaves the compatibility decision entirely to DeviceSupport, passing only the
        // sub-identifier and version.
        return deviceSupport.isToolSupportCompatible(toolpack.getCSub(), version);
    }
    
}
