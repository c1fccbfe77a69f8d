package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

/**
 * One build configuration of a project: its debug/programming tool and its compiler toolchain,
 * and whether it only loads a prebuilt image.
 */
public class MakeConfiguration {

    private final PlatformToolConfiguration platformTool;
    private final LanguageToolchainConfiguration languageToolchain;
    private final boolean prebuiltImage;
    private final StringConfiguration device = new StringConfiguration(null, "");

    public MakeConfiguration(PlatformToolConfiguration platformTool, LanguageToolchainConfiguration languageToolchain,
            boolean prebuiltImage) {
        this.platformTool = platformTool;
        this.languageToolchain = languageToolchain;
        this.prebuiltImage = prebuiltImage;
    }

    public PlatformToolConfiguration getPlatformTool() {
        return platformTool;
    }

    public LanguageToolchainConfiguration getLanguageToolchain() {
        return languageToolchain;
    }

    /**
     * The target device name.
     */
    public StringConfiguration getDevice() {
        return device;
    }

    public boolean isPrebuiltImageConfiguration() {
        return prebuiltImage;
    }
}
