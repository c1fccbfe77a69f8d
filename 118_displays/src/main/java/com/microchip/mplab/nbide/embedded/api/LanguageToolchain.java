/*
 * Holds a toolchain name and version that cannot change after construction; toString returns only
 * the name, so anything displaying it through toString shows the name alone.
 */
package com.microchip.mplab.nbide.embedded.api;

/**
 * An installed compiler toolchain: its name and version.
 */
public class LanguageToolchain {

    private final String name;
    private final String version;

    public LanguageToolchain(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return name;
    }
}
