package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;

/**
 * The compiler toolchain a configuration uses: its display name ("(...)" while unresolved), its
 * version and the toolchain itself when it is installed.
 */
public class LanguageToolchainConfiguration {

    private final String displayName;
    private final StringConfiguration version;
    private final LanguageToolchain toolchain;

    public LanguageToolchainConfiguration(String displayName, StringConfiguration version, LanguageToolchain toolchain) {
        this.displayName = displayName;
        this.version = version;
        this.toolchain = toolchain;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The same as the display name.
     */
    public String getName() {
        return getDisplayName();
    }

    /**
     * The toolchain id: the display name ("ID (vVERSION) [DIR]") up to its version or folder part.
     */
    public String getValue() {
        int end = displayName.length();
        int paren = displayName.indexOf(" (");
        if (paren > 0) {
            end = paren;
        }
        int bracket = displayName.indexOf(" [");
        if (bracket > 0 && bracket < end) {
            end = bracket;
        }
        return displayName.substring(0, end);
    }

    public StringConfiguration getVersion() {
        return version;
    }

    /**
     * The installed toolchain, or null when it is not found.
     */
    public LanguageToolchain findToolchain() {
        return toolchain;
    }
}
