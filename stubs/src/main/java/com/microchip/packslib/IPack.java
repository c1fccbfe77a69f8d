// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

import java.util.List;
import java.util.Optional;

/**
 * A pack with all its known releases.
 */
public interface IPack {

    String getName();

    List<IPackRelease> getListOfReleases();

    List<IPackRelease> getListOfInstalledReleases();

    /**
     * @return the newest installed release, or null
     */
    IPackRelease getLatestInstalledRelease();

    /**
     * @return the newest release, or null
     */
    IPackRelease getLatestRelease();

    /**
     * @return the release with exactly this version, or null
     */
    IPackRelease getSpecificRelease(String version);

    List<String> getReleaseVersions();

    boolean isDeprecated();

    Optional<PackContext> getReplacement();
}
