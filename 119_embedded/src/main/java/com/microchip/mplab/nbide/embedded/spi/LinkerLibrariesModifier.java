package com.microchip.mplab.nbide.embedded.spi;

import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Reads and writes the linker libraries set by the user for a configuration.
 */
public interface LinkerLibrariesModifier {

    List<String> getLinkerLibraries(Project project, ProjectConfiguration projectConf, String itemPath);

    /**
     * Stores the list as the user's libraries for the configuration; itemPath names the item asked
     * about.
     */
    void setLinkerLibraries(Project project, ProjectConfiguration projectConf, String itemPath, List<String> linkerLibraries);
}
