/*
 * Adapts a packslib IPack to the service's Pack interface so callers never handle packslib types
 * directly. Simple queries delegate straight to the wrapped pack. Each release it returns is
 * wrapped in a new MPLABPackRelease on every call, and nothing is cached.
 */
package com.microchip.mplab.libs.packmanagerservice.packrepomanager;

import com.microchip.mplab.libs.packmanagerservice.interfaces.MPLABPackContext;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Pack;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRelease;
import com.microchip.packslib.IPack;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * A pack represents all the releases of a pack
 *
 */
public class MPLABPack implements Pack {

    /**
     * Set in the constructor and never reassigned; every method reads it.
     */
    private IPack pack;

    public MPLABPack(IPack pack) {
        this.pack = pack;
    }

    @Override
    public String getName() {
        return pack.getName();
    }

    @Override
    public List<PackRelease> getListOfInstalledReleases() {
        // Builds a new ArrayList on each call, so callers can change it without affecting the
        // wrapped pack.
        List<IPackRelease> packReleases = pack.getListOfInstalledReleases();
        List<PackRelease> releases = new ArrayList<>();
        packReleases.forEach(release -> releases.add(new MPLABPackRelease(release)));
        return releases;
    }

    @Override
    public PackRelease getLatestInstalledRelease() {
        IPackRelease packRelease = pack.getLatestInstalledRelease();
        return new MPLABPackRelease(packRelease);
    }

    @Override
    public List<PackRelease> getListOfReleases() {
        // Releases are mapped in the same order as the wrapped list. An empty source gives an
        // empty result.
        List<IPackRelease> packReleases = pack.getListOfReleases();
        List<PackRelease> releases = Collections.emptyList();
        releases = packReleases.stream().map((release) -> new MPLABPackRelease(release)).collect(Collectors.toList());
        return releases;
    }

    @Override
    public List<String> getReleaseVersions() {
        return pack.getReleaseVersions();
    }

    @Override
    public PackRelease getLatestRelease() {
        return new MPLABPackRelease(pack.getLatestRelease());
    }

    @Override
    public boolean isDeprecated() {
        return pack.isDeprecated();
    }

    @Override
    public Optional<MPLABPackContext> getReplacement() {
        Optional<MPLABPackContext> packContext = Optional.ofNullable(null);
        // Only name and vendor are carried over from a pack-level replacement, and the version
        // argument is an empty string. When there is no replacement, the method returns an empty
        // Optional.
        Optional<PackContext> replacement = pack.getReplacement();
        if(replacement.isPresent()){
            packContext = Optional.ofNullable(new MPLABPackContext(replacement.get().getPackName(), "", replacement.get().getPackVendor()));
        }
        return packContext;
    }

}
