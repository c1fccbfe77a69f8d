package com.microchip.mplab.mdbcore.RI4Tool.opt;

import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackCapabilitiesProvider;

import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Tool pack facts used by the tool options: a tool pack version, as chosen in
 * "toolpack.updateoptions.packversion", is a pack version of the form major.minor.patch
 * (for example 2.0.147). Named by the RI4 tools' platform-tool documents: these tools take their
 * scripts and tool data from tool packs, the latest one unless the options select a specific one.
 */
public class RI4ToolpackCapabilityProvider implements ToolPackCapabilitiesProvider {

    /**
     * Exactly three dot-separated digit groups, so "2.0" and "2.0.147-rc" do not match.
     */
    private static final Pattern VERSION = Pattern.compile("\\d+\\.\\d+\\.\\d+");

    public RI4ToolpackCapabilityProvider() {
    }

    public static boolean isVersionWellFormed(String version) {
        // Surrounding spaces are ignored. Null is not well formed.
        return version != null && VERSION.matcher(version.trim()).matches();
    }

    @Override
    public boolean isUseToolPacks(Properties primaryContext) {
        return true;
    }

    @Override
    public boolean isUseLatestToolPack(Properties primaryContext) {
        // A specific pack is used only when that option is chosen and its version is well formed.
        // A malformed version falls back to the latest pack instead of failing.
        return primaryContext == null
                || !"toolpack.updateoptions.specifictoolpack".equals(primaryContext.getProperty("toolpack.updateoptions"))
                || !isVersionWellFormed(getToolPackVersion(primaryContext));
    }

    @Override
    public String getToolPackVersion(Properties primaryContext) {
        // Returned as stored, untrimmed and unchecked. Use isVersionWellFormed before relying on
        // it.
        return primaryContext == null ? null : primaryContext.getProperty("toolpack.updateoptions.packversion");
    }
}
