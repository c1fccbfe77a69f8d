/*
 * Reads tool pack settings from a context's properties; both flags default to false, leaving only
 * the version for implementers to supply.
 */
package com.microchip.mplab.libs.toolpacksupport.interfaces;

import java.util.Properties;

public interface ToolPackCapabilitiesProvider {

    default boolean isUseToolPacks(Properties primaryContext) {
        return false;
    }

    default boolean isUseLatestToolPack(Properties primaryContext) {
        return false;
    }

    String getToolPackVersion(Properties primaryContext);
}
