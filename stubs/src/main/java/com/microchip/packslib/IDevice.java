// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * A device described by one pack release.
 */
public interface IDevice {

    String getName();

    String getDescription();

    String getFamilyName();

    String getPackName();

    String getPackVersion();

    String getPackVendor();

    /**
     * @return the pack release folder
     */
    Path getAbsolutePackLocation();

    /**
     * @return edc/&lt;device&gt;.PIC in the pack, or null
     */
    Path getDevicePICLocation();

    /**
     * @return atdf/&lt;device&gt;.atdf in the pack, or null
     */
    Path getDeviceATDFLocation();

    /**
     * @return edc/&lt;device&gt;.AC in the pack, or null
     */
    Path getDeviceACLocation();

    /**
     * @return the .PIC file of the named device in this pack, or null
     */
    Path getDeviceACAsPICLocation(String deviceName);

    List<IProject> getProjectList();

    List<IPrerequisite> getPrerequisiteList();

    boolean meetsPrerequisitesForComponent(String component, String version);

    ICompilerInfo getCompilerInfo();

    IProcessor getProcessor();

    List<Path> getHwTool(String type);

    boolean isDeprecated();

    Optional<String> getDeprecationDate();
}
