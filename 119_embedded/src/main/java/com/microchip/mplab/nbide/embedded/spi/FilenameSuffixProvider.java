package com.microchip.mplab.nbide.embedded.spi;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * The file name suffix (e.g. ".elf", ".hex") of what a toolchain builds for a configuration.
 */
public interface FilenameSuffixProvider {

    /**
     * isDebug picks the debug image's suffix rather than the production one.
     */
    String getFilenameSuffix(Project project, ProjectConfiguration projectConf, boolean isDebug);
}
