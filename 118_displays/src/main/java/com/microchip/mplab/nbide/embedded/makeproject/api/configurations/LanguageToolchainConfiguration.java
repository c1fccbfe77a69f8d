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
