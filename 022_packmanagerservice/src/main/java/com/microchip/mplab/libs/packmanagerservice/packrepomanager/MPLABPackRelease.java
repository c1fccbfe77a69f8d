/*
 * Adapts a packslib IPackRelease to the PackRelease interface by delegating each query to the
 * wrapped release. Device lists and replacement info are converted into the service's own
 * MPLABDevice and MPLABPackContext types. This means callers, including those that get releases
 * through MPLABPack, never receive packslib objects.
 */
package com.microchip.mplab.libs.packmanagerservice.packrepomanager;

import com.microchip.mplab.libs.packmanagerservice.devicemanager.MPLABDevice;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.packmanagerservice.interfaces.MPLABPackContext;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRelease;
import com.microchip.packslib.IDevice;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackContext;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class MPLABPackRelease implements PackRelease {

    /**
     * Set once by the constructor and only read afterwards.
     */
    private IPackRelease release;

    public MPLABPackRelease(IPackRelease release) {
        this.release = release;
    }

    @Override
    public String getVendor() {
        return release.getVendor();
    }

    @Override
    public String getVersion() {
        return release.getVersion();
    }

    @Override
    public boolean isInstalled() {
        return release.isInstalled();
    }

    @Override
    public String getDescription() {
        return release.getDescription();
    }

    @Override
    public boolean isPartOfSystemRepo() {
        return release.isPartOfSystemRepo();
    }

    @Override
    public boolean isPartOfUserRepo() {
        return release.isPartOfUserRepo();
    }

    @Override
    public List<Device> getDevices() {
        List<IDevice> devices = release.getDevices();
        // Each call builds a fresh list holding a new MPLABDevice per device, in the source order.
        // An empty device list yields an empty list.
        return devices.stream().map(device -> new MPLABDevice(device)).collect(Collectors.toList());
    }

    @Override
    public boolean isDeprecated() {
        return release.isDeprecated();
    }

    @Override
    public Optional<MPLABPackContext> getReplacement() {
        Optional<PackContext> replacement = release.getReplacement();
        // An absent replacement returns early as an empty Optional.
        if (!replacement.isPresent()) {
            return Optional.empty();
        }
        // Unlike the pack-level replacement in MPLABPack, this context keeps the replacement's
        // version, so it carries name, version and vendor.
        MPLABPackContext replacementPack = new MPLABPackContext(replacement.get().getPackName(),
                replacement.get().getPackVersion(),
                replacement.get().getPackVendor()
        );
        return Optional.ofNullable(replacementPack);
    }

    @Override
    public Optional<String> getDeprecationDate() {
        return release.getDeprecationDate();
    }

    @Override
    public String getName() {
        return release.getName();
    }

}
