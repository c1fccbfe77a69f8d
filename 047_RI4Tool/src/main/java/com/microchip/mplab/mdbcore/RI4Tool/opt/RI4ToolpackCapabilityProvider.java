package com.microchip.mplab.mdbcore.RI4Tool.opt;

import java.util.regex.Pattern;

/**
 * Tool pack facts used by the tool options: a tool pack version, as chosen in
 * "toolpack.updateoptions.packversion", is a pack version of the form major.minor.patch
 * (for example 2.0.147).
 */
public class RI4ToolpackCapabilityProvider {

    private static final Pattern VERSION = Pattern.compile("\\d+\\.\\d+\\.\\d+");

    private RI4ToolpackCapabilityProvider() {
    }

    public static boolean isVersionWellFormed(String version) {
        return version != null && VERSION.matcher(version.trim()).matches();
    }
}
