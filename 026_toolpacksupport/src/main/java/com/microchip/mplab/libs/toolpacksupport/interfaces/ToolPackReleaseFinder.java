/*
 * Service contract, resolved through the lookup in the factory, for finding a tool pack's
 * releases: the latest, one exact version, or all supported ones, mostly scoped by a pack release
 * version string.
 */
package com.microchip.mplab.libs.toolpacksupport.interfaces;

import java.util.List;

public interface ToolPackReleaseFinder {

    ToolPackRelease getLatestToolPackRelease(ToolPack toolPack, String packReleaseVersion);

    ToolPackRelease getLatestToolPackRelease(ToolPack toolPack);

    ToolPackRelease getToolPackRelease(ToolPack toolPack, String packReleaseVersion, String version);

    boolean isToolPackReleasePresent(ToolPack toolPack, String packReleaseVersion);

    List<ToolPackRelease> getSupportedToolPackReleases(ToolPack toolPack, String packReleaseVersion);

    boolean isToolPackReleaseCompatible(ToolPack toolPack, String packReleaseVersion);
}
