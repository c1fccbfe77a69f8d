package com.microchip.mplab.nbide.embedded.makeproject.api.runprofiles;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.IntConfiguration;

/**
 * How a configuration's image is run: its run folder, the console it runs in (0 the IDE's output
 * window, 2 an outside terminal) and that terminal's program.
 */
public class RunProfile {

    private final String runDirectory;
    private final IntConfiguration consoleType = new IntConfiguration(null, 0);

    /**
     * runDirectory: the folder the image runs in (the project folder).
     */
    public RunProfile(String runDirectory) {
        this.runDirectory = runDirectory;
    }

    public String getRunDirectory() {
        return runDirectory;
    }

    public IntConfiguration getConsoleType() {
        return consoleType;
    }

    /**
     * The terminal program for console type 2: none is chosen, so null (the system's default).
     */
    public String getTerminalPath() {
        return null;
    }
}
