package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

/**
 * The operating system of a configuration's host: 2 Linux, 3 Windows, 4 macOS, 5 any other.
 */
public class PlatformInfo {

    /**
     * Tested in this order, so a name containing "win" is Windows before "mac" or "linux" are
     * checked.
     */
    public int getPlatform() {
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            return 3;
        } else if (os.contains("mac")) {
            return 4;
        } else if (os.contains("linux")) {
            return 2;
        }
        return 5;
    }
}
