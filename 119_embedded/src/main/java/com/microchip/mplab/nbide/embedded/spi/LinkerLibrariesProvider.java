package com.microchip.mplab.nbide.embedded.spi;

import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Libraries the linker adds for a configuration.
 */
public interface LinkerLibrariesProvider {

    /**
     * Libraries for the configuration; itemPath names the item asked about.
     */
    List<String> getLinkerLibraries(Project project, ProjectConfiguration projectConf, String itemPath);
}
