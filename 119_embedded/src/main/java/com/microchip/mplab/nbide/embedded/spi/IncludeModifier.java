package com.microchip.mplab.nbide.embedded.spi;

import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Reads and writes the include directories set by the user for a configuration.
 */
public interface IncludeModifier {

    List<String> getIncludes(Project project, ProjectConfiguration projectConf, String itemPath);

    /**
     * Stores includes as the user's list for the configuration; itemPath names the item they apply
     * to.
     */
    void setIncludes(Project project, ProjectConfiguration projectConf, String itemPath, List<String> includes);
}
