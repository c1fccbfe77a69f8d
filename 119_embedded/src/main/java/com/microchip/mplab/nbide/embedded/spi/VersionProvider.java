package com.microchip.mplab.nbide.embedded.spi;

/**
 * Tells the version of the toolchain installed in a directory (a toolchain plug-in names its
 * provider class in its toolchain description).
 */
public interface VersionProvider {

    /** The version of the toolchain in the directory path; "" when it can't be told. */
    String getVersion(String path);
}
