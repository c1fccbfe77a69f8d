// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * One version of a pack.
 */
public interface IPackRelease {

    String getName();

    String getVendor();

    String getVersion();

    String getDescription();

    boolean isInstalled();

    boolean isPartOfSystemRepo();

    boolean isPartOfUserRepo();

    /**
     * @return the release folder, when installed
     */
    Optional<Path> getPath();

    List<IDevice> getDevices();

    /**
     * @return the device of that name (ignoring case), or null
     */
    IDevice getDeviceByName(String deviceName);

    boolean isDeprecated();

    Optional<String> getDeprecationDate();

    Optional<PackContext> getReplacement();
}
