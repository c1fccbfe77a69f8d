/*
 * Lists the version strings of tool pack releases that support one device on one platform ID, both
 * fixed when the finder is constructed.
 */
package com.microchip.mplab.ipe.utils;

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

	public List<String> getListOfToolPacks() {
		// Builds the pack for the platform, asks the release finder which releases support the
		// device, and maps each release to its version string, keeping the finder's order.
		final ToolPack toolPack = ToolPackManager.createMicrochipToolPack(platformID);
		return ToolPackManager.getToolPackReleaseFinder().getSupportedToolPackReleases(toolPack, device)
                .stream().map(t -> t.getVersion()).collect(Collectors.toList());
	}
}
