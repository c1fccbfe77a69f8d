/*
 * Lists the version strings of the tool-pack releases that ToolPackManager reports for one device
 * on one platform ID, both fixed when the finder is built.
 */
package com.microchip.mplab.ipecmd.commandline;

import com.microchip.mplab.libs.toolpacksupport.factory.ToolPackManager;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPack;

import java.util.List;
import java.util.stream.Collectors;

public class ToolPackFinder {

    private final String platformID;
    private final String device;

    public ToolPackFinder(String platformID, String device) {
        this.platformID = platformID;
        this.device = device;
    }

    /**
     * Creates the platform's tool pack and asks the release finder which releases support the
     * device. It maps each release to its version, in the returned order; no releases gives an
     * empty list.
     */
    public List<String> getListOfToolPacks() {

        ToolPack devicePack = ToolPackManager.createMicrochipToolPack(platformID);
        return ToolPackManager.getToolPackReleaseFinder().
                getSupportedToolPackReleases(devicePack, device).stream()
                .map(release -> release.getVersion())
                .collect(Collectors.toList());
    }
}
