package com.microchip.mplab.nbide.embedded.spi;

import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Reads and writes the preprocessor macros set by the user for a configuration.
 */
public interface DefineModifier {

    List<String> getDefines(Project project, ProjectConfiguration projectConf, String itemPath);

    /**
     * Stores defines as the user's list for the configuration; itemPath names the item they apply
     * to.
     */
    void setDefines(Project project, ProjectConfiguration projectConf, String itemPath, List<String> defines);
}
