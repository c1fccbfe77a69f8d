package com.microchip.mplab.nbide.embedded.makeproject;

import java.io.File;

/**
 * Found in a project's lookup: the folder of the suite the project belongs to, or null (or an
 * empty path) when it is in none.
 */
public interface SuiteProvider {

    /**
     * Treat null and an empty path alike as no suite.
     */
    File getSuiteDirectory();
}
