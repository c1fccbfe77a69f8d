/*
 * Lists the version strings of the tool pack releases that support one device on a given tool
 * platform, with both values fixed at construction.
 */
package com.microchip.mplab.ipelib;

import com.microchip.mplab.libs.toolpacksupport.factory.ToolPackManager;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPack;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;

import java.util.List;
import java.util.stream.Collectors;

public class ToolPackFinder {
    private final String platformID;
    private final String device;

    public ToolPackFinder(String platformID, String device) {
        this.platformID = platformID;
        this.device = device;
    }

    public List<String> getListOfToolPacks() {
        ToolPack toolPack = ToolPackManager.createMicrochipToolPack(this.platformID);
        // Each call builds a new tool pack for the platform and asks the release finder again, so
        // the result is not cached.
        List<ToolPackRelease> toolPackReleases = ToolPackManager.getToolPackReleaseFinder().getSupportedToolPackReleases(toolPack, this.device);
        return toolPackReleases.stream().map((release) -> {
            return release.getVersion();
        }).collect(Collectors.toList());
    }
}
