package com.microchip.mplab.nbide.embedded.spi;

/**
 * Names a toolchain's help file, relative to the toolchain's directory.
 */
public interface HelpFileProvider {

    /**
     * No directory is passed in, so callers join this onto the toolchain's directory.
     */
    String getHelpFile();
}
